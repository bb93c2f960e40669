/*
 * Runs AppHandler.initPreferences; startup posts it right after HideViewsTask, so it runs second.
 */
package jp.co.jalmevik.android.app;

class InitPreferencesTask
    implements Runnable
{

    final AppHandler handler;

    InitPreferencesTask(AppHandler appHandler)
    {
        handler = appHandler;
    }

    @Override
    public void run()
    {
        handler.initPreferences();
    }
}
