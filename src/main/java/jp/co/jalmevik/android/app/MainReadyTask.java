package jp.co.jalmevik.android.app;

/**
 * Posts main readiness, message 1, through the activity.
 */
class StageOneTask
    implements Runnable
{

    final MainActivity activity;

    StageOneTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public void run()
    {
        activity.sendMessage(1);
    }
}
