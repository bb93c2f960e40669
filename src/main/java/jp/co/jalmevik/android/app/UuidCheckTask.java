package jp.co.jalmevik.android.app;

/**
 * Runs uuidManager.checkResult on the thread that executes this task.
 */
class ExecuteTask
    implements Runnable
{

    final MainActivity activity;

    ExecuteTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public void run()
    {
        activity.uuidManager.checkResult();
    }
}
