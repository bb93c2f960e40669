/*
 * Runs the game's single screen. onCreate builds the web view, overlay, handler and helper
 * objects, stores display and storage figures in static fields, and then posts MainReadyTask and
 * UuidCheckTask to the handler. login() puts those statics and the encrypted UUID into a register
 * URL and fetches a LoginInfo. startGame then binds the layout, billing and push registration.
 * pauseGame and resumeGame share the static isStopped and isResumed flags, and the lifecycle
 * callbacks use them to pause and resume sound, video and the web view. Later server data reaches
 * the loginInfo field through applyHeaderFooter, parseLayouts and loadResources.
 */
package jp.co.jalmevik.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import com.google.android.gcm.GCMRegistrar;

import jp.appAdForce.android.AdManager;
import jp.appAdForce.android.AnalyticsManager;
import jp.appAdForce.android.LtvManager;
import jp.co.jalmevik.android.app.appInfo.FooterInfo;
import jp.co.jalmevik.android.app.appInfo.HeaderInfo;
import jp.co.jalmevik.android.app.appInfo.LayoutsInfo;
import jp.co.jalmevik.android.app.appInfo.LoginInfo;
import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.animation.LayoutRegistry;
import jp.co.jalmevik.android.app.animation.PartsManager;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.app.media.MovieController;
import jp.co.jalmevik.android.app.media.SoundManager;
import jp.co.jalmevik.android.app.net.HttpServiceConnector;
import jp.co.jalmevik.android.app.view.FooterBar;
import jp.co.jalmevik.android.app.view.HeaderBar;
import jp.co.jalmevik.android.app.view.LoadingDialog;
import jp.co.jalmevik.android.app.view.MainWebView;
import jp.co.jalmevik.android.app.view.OverlayView;
import jp.co.jalmevik.android.app.webview.NoahBridge;
import jp.co.jalmevik.android.billing.BillingManager;
import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.DrawableLoader;
import jp.co.jalmevik.android.security.FileCleaner;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.ResponseHeaderParser;
import jp.co.jalmevik.android.security.RootDetector;
import jp.co.jalmevik.android.security.UserIdStore;
import jp.co.jalmevik.android.security.UuidManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private OverlayView overlayView;
	private Handler messageHandler;
	private HttpServiceConnector httpClient;
	private MovieController movieController;

	UuidManager uuidManager;
	/**
	 * Assigned outside this class's shown methods and null until then. applyHeaderFooter and
	 * parseLayouts return early while it is null; loadResources dereferences it without a check.
	 */
	LoginInfo loginInfo;

	private LoadingDialog loadingDialog;
	private MainWebView webView;

	private BillingManager billingHelper;
	private AdManager adManager;
	private LtvManager ltvManager;

	/**
	 * Static, so the values outlive this instance; pauseGame reads isStopped to skip a second
	 * pause.
	 */
	public static boolean isStopped;
	public static boolean isResumed;

    /**
     * Real display height minus usable height in pixels, or 0 when it cannot be measured; sent as
     * system_ui_height at login.
     */
    public static int systemUiHeight;

    /**
     * 1 when the external storage path is not one of the two primary-user paths, otherwise 0; sent
     * as use_subaccount.
     */
    public static int externalStorageMode;

    public static String userAgent;
    /**
     * 0 or 1 from checkRooted, stored during login and sent as is_rooted.
     */
    public static int rootedStatus;

    public static boolean useHardwareAcceleration;
	
	/**
	 * Sends what=4 to messageHandler before dismissing. A null dialog, or one that is not showing,
	 * is skipped, but the message is still sent.
	 */
	void dismissProgress(ProgressDialog progressDialog){
		sendMessage(4);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Uses the same "sangoku_jp" preferences file as sendInstallReferral; commit() writes
	 * synchronously before returning.
	 */
	void setVoiceEnabled(boolean enable){
		SharedPreferences prefs = getSharedPreferences("sangoku_jp", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("use_voice", enable);
		editor.commit();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void resumeGame() {
		isResumed = true;
		isStopped = false;
		
		movieController.resumeVideo();

		SoundManager.getInstance(this).resumeBgm();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (webView != null){
				webView.onResume();
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void pauseGame() {
		isResumed = false;
		if (isStopped) {
			return;
		}
		
		isStopped = true;

		SoundManager.getInstance(this).pauseBgm();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (webView != null){
				webView.onPause();
			}
		}
	}
	
	/**
	 * Called from onDestroy. Nulling billingHelper makes onActivityResult fall through to super
	 * and makes initBilling build a fresh manager.
	 */
	private void releaseResources() {
		if (httpClient != null){
			httpClient.unbind();
		}

		SoundManager.getInstance(this).release();

		if (movieController != null){
			movieController.release();
		}
		
		if (billingHelper != null){
			billingHelper.dispose();
			billingHelper = null;
		}
	}
	
	/**
	 * Works out the UI scale from the width in dp (widthPixels / density). Example: 1080 px at
	 * density 3 and scaledDensity 3 gives 360 dp, so scale = 360/320 * 3 = 3.375. Widths above 720
	 * dp are capped at 2.25 * scaledDensity, which equals 720/320, and also set scaleReady.
	 */
	private void setupDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        float dp = (float) widthPixels
                / (float) getResources().getDisplayMetrics().density;
        if (dp > 720) {
            LayoutHelper.scale = 2.25f * displayMetrics.scaledDensity;
            LayoutHelper.scaleReady = true;
        } else {
            LayoutHelper.scale = (dp / 320) * displayMetrics.scaledDensity;
        }
        LayoutHelper.setScale(displayMetrics.scaledDensity);
        Logger.verbose(this, "=====px =" + widthPixels);
        Logger.verbose(this, "=====get SCALED_DENSITY ="
                + LayoutHelper.scale);
	}

	/**
	 * Back is ignored while the loading dialog shows. Hiding a visible overlay does not end the
	 * press: the smoke check still runs, and clearing smoke takes the place of web navigation.
	 */
	private void handleBack() {
		if (loadingDialog.isShowing()) {
			return;
		}
		if (overlayView.isOverlayShown()) {
			overlayView.setVisible(false);
		}
		if (overlayView.hasSmoke()) {
			overlayView.clearSmoke();
		} else {
			webView.goBack();
		}
	}
	
	/**
	 * The order matters. setContentView must come before initComponents looks up views, and
	 * initComponents creates messageHandler before initSdks and postInitTasks use it.
	 */
	private void initApp() {
		setContentView(R.layout.activity_main);
		initComponents();
		initSdks();
		computeDensityDpi();

        computeSystemUiHeight();

        computeSubaccountMode();

	    postInitTasks();

        NoahBridge.getInstance().attach(this);

		jp.co.lorneto.cropro.CroproFacade.postConfig(this);
	}

    /**
     * Sends the conversion once per install. The flag is written only after sendConversion
     * returns, so any exception leaves it false and the next login tries again.
     */
    private void sendInstallReferral() {
        try {
            SharedPreferences prefs = getSharedPreferences("sangoku_jp",
                    Context.MODE_PRIVATE);
            if (!prefs.getBoolean("FoxInstallReceived", false)) {
                SharedPreferences.Editor editor = prefs.edit();

                String uid = UserIdStore.getEncryptedUuid(this);
                Logger.verbose(this, "Encrypted UUID: " + uid);
                adManager.sendConversion("default",
                        URLEncoder.encode(uid, "UTF-8"));

                editor.putBoolean("FoxInstallReceived", true);
                editor.commit();
            }
        } catch (Exception e) {
            Logger.verbose(this, "setInsRef Error: " + e.getMessage());
        }
    }
	
	/**
	 * Relies on initComponents having created messageHandler, which ResponseHeaderParser receives.
	 */
	private void initSdks() {
		CacheFileManager.init(this);
		DrawableLoader.init(this);
		FileCleaner.init(this);
		ResponseHeaderParser.init(this, messageHandler);
		LayoutRegistry.registerViews(this);
	}
	
	private void initComponents() {
		webView = (MainWebView) findViewById(R.id.web_view);
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog);

		overlayView = (OverlayView) findViewById(R.id.overlay_view);

		messageHandler = new AppHandler(this);
		httpClient = new HttpServiceConnector(this);

		movieController = MovieController.getInstance(this);

		uuidManager = new UuidManager(this);
		adManager = new AdManager(this);
		ltvManager = new LtvManager(adManager);
	}
	
	/**
	 * Clamps the dp width to 720, then floors 51200 / width and caps the result at 160. Examples:
	 * 360 dp gives floor(142.2) = 142; 720 dp or wider gives 71; 320 dp or narrower gives 160.
	 */
	private void computeDensityDpi() {
		Resources resource = getResources();
		DisplayMetrics metrics = resource.getDisplayMetrics();
		float widthRes = (float) metrics.widthPixels
				/ (float) metrics.density;
		if (widthRes > 720) {
			widthRes = 720;
		}
		double ddpi = (320 * 160) / widthRes;
		ddpi = Math.floor(ddpi);
		if (ddpi > 160) {
			ddpi = 160;
		}
		LayoutHelper.densityDpi = ddpi;
		Logger.verbose(this, "========densitydpi=" + ddpi);
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void computeSystemUiHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int displayHeight = metrics.heightPixels;

        Point p = new Point(0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(p);
            systemUiHeight = p.y - displayHeight;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            try {
                Method getRawW = Display.class.getMethod("getRawWidth");
                Method getRawH = Display.class.getMethod("getRawHeight");
                p.set(((Integer) getRawW.invoke(display)).intValue(),
                        ((Integer) getRawH.invoke(display)).intValue());
                systemUiHeight = p.y - displayHeight;
            } catch (Exception e) {
                Logger.error(this, "getSysUIHeight Exception" + e);
                systemUiHeight = 0;
            }
        } else {
            systemUiHeight = 0;
        }
        Logger.verbose(this, "========mSystemUIHeight=" + systemUiHeight);
    }

    /**
     * Before API 18 it always reports 0. Later, any other path, for example one under another
     * user's storage, gives 1.
     */
    private void computeSubaccountMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            externalStorageMode = 0;
        } else {
            if (!Environment.getExternalStorageDirectory().toString()
                    .equals("/storage/emulated/0")
                    && !Environment.getExternalStorageDirectory().toString()
                            .equals("/storage/sdcard0")) {
                externalStorageMode = 1; // サブアカウント
            } else {
                externalStorageMode = 0; // 親アカウント
            }
        }
    }

    private void postInitTasks() {
	    // Both tasks go to the same handler, so MainReadyTask always runs before UuidCheckTask.
	    messageHandler.post(new MainReadyTask(this));
	    messageHandler.post(new UuidCheckTask(this));
    }

	/**
	 * Binds the views, then sets up billing and GCM, and finally hands the encrypted UUID to
	 * NoahBridge as its guid.
	 */
	final void startGame() {
		Logger.verbose(this, "startGame ");
		
		initLayout();
		
		initBilling();
		
		setupGcm();

        NoahBridge.getInstance().setGuid(UserIdStore.getEncryptedUuid(this));
	}
	
	/**
	 * Any exception while binding is logged and swallowed, so startGame still goes on to billing
	 * and GCM. The local overlayView shadows the field but looks up the same view id.
	 */
	private void initLayout() {
		try {
			webView.init(httpClient, loadingDialog, messageHandler);
			HeaderBar headerBar = (HeaderBar)findViewById(R.id.main_header);
			headerBar.bindViews();
			FooterBar footerBar = (FooterBar)findViewById(R.id.main_footer);
			footerBar.bindViews();
			OverlayView overlayView = (OverlayView)findViewById(R.id.overlay_view);
			overlayView.findViews();
		} catch (Exception e) {
			Logger.error(this, "initLayout Exception : " + e.getMessage());
		}    
	}
	
	/**
	 * An existing manager is kept only if it reports billing ready; otherwise a new one with
	 * notifications off and the shared ltvManager replaces it.
	 */
	private void initBilling() {
		if (billingHelper == null || !billingHelper.isBillingReady()) {
			billingHelper = new BillingManager(this, webView, true, 1754);
			billingHelper.setNotifyUi(false);
			billingHelper.setLtvManager(ltvManager);
			billingHelper.init();
		}
	}
	
	/**
	 * Registers only when GCM has no stored registration id (an empty string). Failures, including
	 * from the device and manifest checks, are logged and do not stop startGame.
	 */
	private void setupGcm() {
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String oldRegId = GCMRegistrar.getRegistrationId(this);
			if (oldRegId.equals("")) {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			}
		} catch (Exception e) {
			Logger.error(this, "setGCM Exception : " + e);
		}
	}

    /**
     * Gives 1 if the su check returns 1 or an su package is found, otherwise 0.
     */
    private int checkRooted() {
        RootDetector rd = new RootDetector(this);
        int suCheck = rd.runSuCheck();
        boolean isSUPresent = rd.hasSuPackage();

        if (suCheck == 1 || isSUPresent) {
            return 1;
        }
        return 0;
    }

	/**
	 * Sends the install referral first, then builds the register URL. Every value that goes into
	 * it is URL-encoded or numeric, so "login/register" is sent as login%2Fregister.
	 */
	public void login() {
	    sendInstallReferral();
		try {
			// A missing package throws NameNotFoundException, which is caught below and turned
			// into message 3.
			PackageInfo pKInfo = getPackageManager().getPackageInfo("jp.co.jalmevik.android.sangoku", PackageManager.GET_META_DATA);
			String uuid = URLEncoder.encode(UserIdStore.getEncryptedUuid(getApplicationContext()), "UTF-8");
	        Logger.verbose(this, "ENCRYPTED UUID : " + uuid);
			String urlPara = URLEncoder.encode("login/register", "UTF-8");

            userAgent = webView.getSettings().getUserAgentString();
            Logger.verbose(this, "Got user_agent : " + userAgent);

            rootedStatus = checkRooted();
            Logger.verbose(this, "Got iSRooted : " + rootedStatus);
	        
	        String url = AppConfig.baseUrl + "/login/register/?social_id=" + uuid + "&urlpara=" + urlPara + "&app_version="+ pKInfo.versionName
	        							+ "&densitydpi=" + LayoutHelper.densityDpi + "&system_ui_height=" + systemUiHeight
	        							+ "&use_subaccount=" + externalStorageMode + "&is_rooted=" + rootedStatus;
	
	        // The query string is everything after the first '?', passed alongside the full URL to
	        // fetchParsed.
	        String queryString = url.split("\\?")[1];
	        httpClient.fetchParsed(url, queryString, LoginInfo.class, new LoginResultHandler(this));
		} catch (Exception e) {
			Logger.verbose(this, "login" + e.getMessage());
			// Any failure while building or sending the request is reported to the activity's
			// handler as what=3.
			sendMessage(3);
		}
	}

	/**
	 * A new Message is built each time; it is handled later on the handler's looper, not inside
	 * this call.
	 */
	public void sendMessage(int message){
		Message msg = new Message();
		msg.what = message;
		messageHandler.sendMessage(msg);
	}

	public void sendMessageWithObject(int message, Object params){
		Message msg = new Message();
		msg.what = message;
		msg.obj = params;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Posting delays the layout change until the handler's queue reaches it, after the current
	 * work finishes.
	 */
	public void loadPageLayout(String pageLayoutUrl){
		PartsManager partsManager = PartsManager.getInstance(this);
		messageHandler.post(new ChangeLayoutTask(this, partsManager, pageLayoutUrl));
	}
	
	/**
	 * Keys starting with "header" become HeaderInfo entries and keys starting with "footer" become
	 * FooterInfo entries. Any other key is ignored, and a repeated key overwrites the earlier
	 * entry. Invalid JSON throws before anything is changed.
	 */
	public void applyHeaderFooter(String jsonString, String pageLayoutUrl) throws JSONException {
		if(loginInfo == null){
			return;
		}

		JSONObject header_and_footer = new JSONObject(jsonString);
		if(loginInfo.header == null)
		{
			loginInfo.header = new HashMap<String, HeaderInfo>();
		}
		if(loginInfo.footer == null)
		{
			loginInfo.footer = new HashMap<String, FooterInfo>();
		}
		Iterator<String> iterator = header_and_footer.keys();
		while(iterator.hasNext())
		{	
			String key = iterator.next();
			if(key.startsWith("header"))
			{
				HeaderInfo headerInfo = HeaderInfo.parse(JsonUtils.getObject(header_and_footer, key));
				loginInfo.header.put(key, headerInfo);
			}
			else if(key.startsWith("footer"))
			{
				FooterInfo footerInfo = FooterInfo.parse(JsonUtils.getObject(header_and_footer, key));
				loginInfo.footer.put(key, footerInfo);
			}
		}

		loadPageLayout(pageLayoutUrl);
	}

	public void loadResources() {
		httpClient.downloadResources(loginInfo.resourcesInfo, new DownloadDialogListener(this));
	}

	/**
	 * Replaces loginInfo.layoutsInfo as a whole with the newly parsed data rather than merging.
	 */
	public void parseLayouts(String jsonString) throws JSONException {
		if(loginInfo == null){
			return;
		}

		JSONArray layouts = new JSONArray(jsonString);
		LayoutsInfo layoutsInfo = LayoutsInfo.parse(layouts);
		loginInfo.layoutsInfo = layoutsInfo.layoutData;
	}

	/**
	 * Starts the launch intent and then kills this process, so the relaunched activity runs in a
	 * fresh process.
	 */
	public void restartApp() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public BillingManager getBillingHelper() {
		return billingHelper;
	}
	
	public LoginInfo getLoginInfo(){
		return loginInfo;
	}

	// --------------------------------------------
	//
	//  Activityのライフサイクル
	//
	// --------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The loading dialog is dismissed for every result. billingHelper gets the first chance,
		// and only results it does not handle go to super.
		if (loadingDialog != null){
			loadingDialog.dismiss();
		}
		
		if (billingHelper == null
				|| !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Logger.verbose(this,"onActivityResult handled by billing IABHELper");
		}
	}

	@Override
	public void onAttachedToWindow() {
		Logger.verbose(this, "onAttachedToWindow");

		super.onAttachedToWindow();
		// Display metrics are read here, once the window is attached, rather than in onCreate.
		setupDisplayMetrics();
	}

	@Override
	public void onBackPressed() {
		Logger.verbose(this, "onBackPressed");
		handleBack();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(this, "onCreate");
		
		super.onCreate(savedInstanceState);
		
		initApp();
	}

	@Override
	public void onDestroy() {
		Logger.verbose(this, "onDestroy");

		super.onDestroy();
		// Resources are released after super.onDestroy.
		releaseResources();
	}

	@Override
	public void onPause() {
		Logger.verbose(this, "onPause");

		super.onPause();
		pauseGame();
        NoahBridge.getInstance().onPause();
	}

	@Override
	public void onRestart() {
		Logger.verbose(this, "onRestart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		Logger.verbose(this, "onResume");

		super.onResume();
		// A failure to start the analytics session is logged so that resumeGame still runs.
		try {
			AnalyticsManager.sendStartSession(this);
		} catch (Exception e) {
			Logger.error(this, "Analytics Manager sendStartSession Error: " + e.getMessage());
		}
		resumeGame();
        NoahBridge.getInstance().onResume();

		jp.co.lorneto.cropro.CroproFacade.initialize(this);
	}

	@Override
	public void onStart() {
		Logger.verbose(this, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.verbose(this, "onStop");
		super.onStop();
		// Repeats the pause from onPause; the isStopped check in pauseGame makes this cheap.
		pauseGame();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onTrimMemory(int level) {
		Logger.verbose(this, "onTrimMemory level : " + level);

		// Only TRIM_MEMORY_MODERATE requests a GC; every level is still passed to super.
		if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			System.gc();
		}

		super.onTrimMemory(level);
	}
}
