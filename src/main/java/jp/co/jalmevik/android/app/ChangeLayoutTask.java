package jp.co.jalmevik.android.app;

import jp.co.jalmevik.android.app.animation.PartsManager;

/**
 * Defers partsManager.changeLayoutByUrl(url) to whichever thread runs this, e.g. through a Handler
 * post.
 */
class ChangeLayoutTask
    implements Runnable
{

    final MainActivity activity;
    final PartsManager partsManager;
    final String url;

    ChangeLayoutTask(MainActivity activity, PartsManager partsManager, String url)
    {
        this.activity = activity;
        this.partsManager = partsManager;
        this.url = url;
    }

    @Override
    public void run()
    {
        partsManager.changeLayoutByUrl(url);
    }
}
