package jp.co.jalmevik.android.app;

/**
 * Posted by AppHandler on message 4. Visibility 8 is View.GONE.
 */
class HideLoadingTask
    implements Runnable
{

    final AppHandler handler;

    HideLoadingTask(AppHandler appHandler)
    {
        handler = appHandler;
    }

    @Override
    public void run()
    {
        ((MainActivity)handler.context).findViewById(R.id.progress_web).setVisibility(8);
    }
}
