/*
 * Runs the app's startup and movie-redirect sequence on a Handler driven by numbered messages.
 * Messages 1 and 2 mark the main and web sides ready, and whichever arrives second loads resources
 * and runs startup, which posts view hiding and then preference setup. Message 6 plays a movie
 * named by a URL's file parameter and holds its redirect_path until message 7 or a failure loads
 * it under secureBaseUrl. The readiness, loading and redirect flags are static and shared, and
 * each constructor call resets them. The context must be a MainActivity, or the casts throw.
 */
package jp.co.jalmevik.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.Map;
import java.util.Timer;

import jp.co.jalmevik.android.app.animation.PollingTask;
import jp.co.jalmevik.android.app.media.MovieController;
import jp.co.jalmevik.android.app.media.SoundManager;
import jp.co.jalmevik.android.app.view.BillingDialogManager;
import jp.co.jalmevik.android.app.view.MainWebView;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.UrlParser;

public final class AppHandler extends Handler
{
    public static boolean mainReady;
    public static boolean webReady;
    public static boolean initialized;
    public static boolean loading;
    public static boolean redirecting;
    Context context;
    private MovieController movieController;
    private String pendingUrl;
    /**
     * Set only by scheduleDelayedStart; cancelDelay cancels it and clears the field.
     */
    private Timer delayTimer;

    public AppHandler(Context context)
    {
        this.initialize(context);
    }

    private void startup()
    {
        initialized = true;
        post(new HideViewsTask(this));
        post(new InitPreferencesTask(this));
    }

    /**
     * Runs a PollingTask on the movie controller once after the given seconds, e.g. 1.5 gives 1500
     * ms; each call puts a new Timer in delayTimer.
     */
    private void scheduleDelayedStart(float seconds)
    {
        PollingTask pollingTask = new PollingTask(movieController);
        delayTimer = new Timer();
        delayTimer.schedule(pollingTask, (long)(1000F * seconds));
    }

    private void initialize(Context context)
    {
        this.context = context;
        movieController = MovieController.getInstance(this.context);
        mainReady = false;
        webReady = false;
        initialized = false;
        loading = false;
        redirecting = false;
        pendingUrl = "";
    }

    private void startDirection(String url)
    {
        redirecting = true;
        String path = "";
        try
        {
            // The redirect target is stored before the file is resolved, so an empty path or an
            // exception still loads it through resetDirection.
            pendingUrl = UrlParser.getStringQueryParameter(Uri.parse(url), "redirect_path");
            path = DrawableLoader.resolvePath(UrlParser.getStringQueryParameter(Uri.parse(url), "file"));

            Logger.verbose(this, "startDirection path = " + path);

            if (path.isEmpty())
            {
                resetDirection();
            }
            else
            {
                movieController.play(path, 7, 2131099701);
                applySkipDelay(url);
            }
        }
        catch (Exception e)
        {
            resetDirection();
            Logger.error(this, "startDirection path = " + path + "Exception : " + e.getMessage());
        }
    }

    private void tryStart(boolean loginSuccess)
    {
        if (loginSuccess)
        {
            ((MainActivity)context).loadResources();
            startup();
        }
    }

    final void hideLoadingViews()
    {
        ((MainActivity)context).findViewById(R.id.progress_circular).setVisibility(View.GONE);
        ((MainActivity)context).findViewById(R.id.title_logo).setVisibility(View.GONE);
        ((MainActivity)context).findViewById(R.id.background).setVisibility(View.GONE);
    }

    /**
     * A skipdelay below zero leaves playback alone, exactly zero resets the movie text, and a
     * positive value arms the delayed PollingTask.
     */
    @SuppressWarnings("static-access")
	private void applySkipDelay(String url)
    {
        float delay = UrlParser.getFloatQueryParameter(Uri.parse(url), "skipdelay");

        if (delay < 0.0F)
        {
            return;
        }
        else if (delay == 0.0F)
        {
            movieController.resetText();
            return;
        }
        else
        {
            scheduleDelayedStart(delay);
            return;
        }
    }

    final void initPreferences()
    {
        SharedPreferences preferences = context.getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
        Map prefMap = preferences.getAll();

        // If either key is missing, both are written as true, so a stored false for the other key
        // is reset.
        if (prefMap.get("bgm") == null || prefMap.get("se") == null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("bgm", true);
            editor.putBoolean("se", true);
            editor.commit();
        }

        SoundManager.getInstance(context).playBGM(AppConfig.defaultChannel.intValue(), -1);
    }

    private void cancelDelay()
    {
        if (delayTimer != null)
        {
            delayTimer.cancel();
            delayTimer = null;
            return;
        }
        else
        {
            return;
        }
    }

    private void showPendingPage()
    {
        if (!pendingUrl.isEmpty())
        {
            ((MainWebView)((MainActivity)context).findViewById(R.id.web_view)).loadPage(AppConfig.secureBaseUrl + pendingUrl, true);
            pendingUrl = "";
            return;
        }
        else
        {
            return;
        }
    }

    /**
     * Used when startDirection cannot play the movie: it clears the flag, loads the held page and
     * stops any pending timer.
     */
    private void resetDirection()
    {
        redirecting = false;
        showPendingPage();
        cancelDelay();
    }

    private void showNotice()
    {
        BillingDialogManager.getInstance(context).showLoginErrorDialog();
    }

    @Override
    public void handleMessage(Message msg)
    {
        Logger.verbose(this, (new StringBuilder("AppHandler msg : ")).append(msg.what).toString());
        switch (msg.what)
        {
            // Startup runs when the second readiness message arrives; a repeat of either message
            // after both are set runs it again.
            case 1:
                mainReady = true;
                tryStart(webReady);
                break;
            case 2:
                webReady = true;
                tryStart(mainReady);
                break;

            case 3:
                showNotice();
                break;
            case 4:
                loading = true;
                post(new HideLoadingTask(this));
                break;
            // Message 5 starts directly, skipping the readiness check and loadResources.
            case 5:
                startup();
                break;
            // msg.obj must be the URL string; any other type throws ClassCastException here.
            case 6:
                String url = (String)msg.obj;
                startDirection(url);
                break;
            // Message 7 ends a redirect: it stops the timer before hiding the loading views and
            // loading the held page.
            case 7:
                redirecting = false;
                cancelDelay();
                hideLoadingViews();
                showPendingPage();
                break;
            default:
                break;
        }
    }
}
