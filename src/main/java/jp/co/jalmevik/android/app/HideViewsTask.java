/*
 * Runs AppHandler.hideLoadingViews; startup posts it before the preferences task.
 */
package jp.co.jalmevik.android.app;

class HideViewsTask
    implements Runnable
{

    final AppHandler handler;

    HideViewsTask(AppHandler appHandler)
    {
        handler = appHandler;
    }

    @Override
    public void run()
    {
        handler.hideLoadingViews();
    }
}
