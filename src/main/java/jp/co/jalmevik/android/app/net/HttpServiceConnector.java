/*
 * Binds an Activity to HttpService and forwards fetch, fetchParsed and downloadResources to it.
 * Calls made before the binding completes are wrapped in runnables and queued in pending. They run
 * in onServiceConnected once service is set. The constructor starts cookie syncing for the WebView
 * before it binds.
 */
package jp.co.jalmevik.android.app.net;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.security.Logger;

public class HttpServiceConnector implements ServiceConnection {
	HttpService service;
	/**
	 * Set as soon as a bind is requested, before the service is connected; service stays null
	 * until onServiceConnected.
	 */
	private boolean bound = false;
	private List pending = new ArrayList();
	private Activity activity;

	public HttpServiceConnector(Activity activity) {
		this.activity = activity;
		initCookies();
		bindService();
	}

	private void initCookies() {
		CookieSyncManager.createInstance(activity);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
	}

	private void bindService() {
		Logger.verbose(this, "bind http Service");
		activity.bindService(new Intent(activity, HttpService.class), this,
				Context.BIND_AUTO_CREATE);
		bound = true;
	}

	/**
	 * Returns true only when bound and service is set. If not bound, it requests a new bind and
	 * returns false. While a bind is still pending it also returns false, so the caller queues its
	 * work.
	 */
	private boolean ensureConnected() {
		if (!bound) {
			bindService();
		} else if (service != null) {
			return true;
		}
		return false;
	}

	public void unbind() {
		activity.unbindService(this);
	}

	public void fetchParsed(String url, String entity, Class parserClass,
			ResponseCallback listener) {
		if (ensureConnected()) {
			service.fetchParsed(url, entity, parserClass, listener);
		} else {
			pending.add(new ParsedFetchRunnable(this, url, entity, parserClass,
					listener));
		}
	}
	public void fetch(String url, ResponseCallback listener) {
		if (ensureConnected()) {
			service.fetch(url, listener);
		} else {
			pending.add(new FetchRunnable(this, url, listener));
		}
	}

	public void downloadResources(ArrayList files, DownloadListener listener) {
		if (ensureConnected()) {
			service.downloadResources(files, listener);
		} else {
			pending.add(new DownloadRunnable(this, files, listener));
		}
	}
	@Override
	public void onServiceConnected(ComponentName comp, IBinder binder) {
		Logger.verbose(this, "http Service onServiceConnected");
		ServiceBinder serviceBinder = (ServiceBinder) binder;
		// service is set before the queue runs because each runnable reads connector.service.
		service = serviceBinder.getService();
		// Queued calls run in the order they were added, once: a later reconnect does not run them
		// again.
		for (Object r : pending) {
			((Runnable) r).run();
		}
		pending.clear();
	}
	@Override
	public void onServiceDisconnected(ComponentName comp) {
		// Clearing bound makes the next call through ensureConnected request a new bind.
		service = null;
		bound = false;
	}
}
