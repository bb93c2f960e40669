package jp.co.jalmevik.android.app;

import jp.co.jalmevik.android.app.animation.PartsManager;

/**
 * Defers callback.changeLayoutByUrl(url) to whichever thread runs this, e.g. through a Handler
 * post.
 */
class StringCallbackTask
    implements Runnable
{

    final MainActivity activity;
    final PartsManager callback;
    final String url;

    StringCallbackTask(MainActivity activity, PartsManager callback, String url)
    {
        this.activity = activity;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public void run()
    {
        callback.changeLayoutByUrl(url);
    }
}
