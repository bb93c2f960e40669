/*
 * Sends message 1, which AppHandler treats as the main side being ready.
 */
package jp.co.jalmevik.android.app;

class MainReadyTask
    implements Runnable
{

    final MainActivity activity;

    MainReadyTask(MainActivity mainActivity)
    {
        activity = mainActivity;
    }

    @Override
    public void run()
    {
        activity.sendMessage(1);
    }
}
