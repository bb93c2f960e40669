package jp.co.jalmevik.android.app;

/**
 * Runs uuidManager.checkResult on the thread that executes this task.
 */
class UuidCheckTask
    implements Runnable
{

    final MainActivity activity;

    UuidCheckTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public void run()
    {
        activity.uuidManager.checkResult();
    }
}
