/*
 * Hides the progress_web view through the handler's context, which must be a MainActivity or the
 * cast throws.
 */
package jp.co.jalmevik.android.app;

import android.view.View;

/**
 * Posted by AppHandler on message 4.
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
        ((MainActivity)handler.context).findViewById(R.id.progress_web).setVisibility(View.GONE);
    }
}
