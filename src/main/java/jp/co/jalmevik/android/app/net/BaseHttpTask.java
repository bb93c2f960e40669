/*
 * Runs one HTTP request off the main thread and reports the outcome to a ResponseCallback.
 * doInBackground builds a fresh DefaultHttpClient and applies the cookie store and user agent
 * given to the constructor. It then leaves the request itself to executeRequest in a subclass. The
 * response text is either returned as is or passed to a static parse(String) on parserClass. An
 * exception, or a subclass cancelling the task, ends in listener.onFailure, and a non-null result
 * ends in onSuccess.
 */
package jp.co.jalmevik.android.app.net;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.reflect.Method;

import jp.co.jalmevik.android.security.Logger;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

abstract public class BaseHttpTask extends AsyncTask<Object, Void, Object> {
	protected ResponseCallback listener;
    private Class parserClass;
    private CookieStore cookieStore;
    private boolean failed;

    private String userAgent;
    public BaseHttpTask(ResponseCallback listener,  Class parserClass, CookieStore cookieStore, String userAgent) {
		this.listener = listener;
        this.parserClass = parserClass;
        this.cookieStore = cookieStore;
        this.userAgent = userAgent;
        this.failed = false;
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Every exception thrown inside the try, from the request, the cast in a subclass or the
	 * reflective parse, is caught here, so the task never fails without telling the listener.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		DefaultHttpClient client = new DefaultHttpClient();
        if (cookieStore != null) {
            client.setCookieStore(cookieStore);
        }
        if (userAgent != null) {
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }

        Object parsedObj = null;
		try {
            String html = executeRequest(client,params);
            if (parserClass != null) {
			    // parserClass must declare a public static parse(String). invoke is given a null
			    // receiver, so an instance method or a missing method throws, and the catch turns
			    // that into a failure.
			    Method parse = parserClass.getMethod("parse", String.class);
			    parsedObj = parse.invoke(null, html);
            }else{
                parsedObj = html;
            }
		} catch (Exception e) {
			Logger.logException(this, "http中に例外", e);
			failed = true;
			// Cancelling makes AsyncTask deliver onCancelled instead of onPostExecute, so the
			// listener gets onFailure from there.
			cancel(true);
			parsedObj = null;
		}
		return parsedObj;
	}

	@Override
	protected void onCancelled() {
		listener.onFailure();
	}

	@Override
	protected void onPostExecute(Object parsedObj) {
		if (failed || parsedObj == null) {
			listener.onFailure();
		} else {
			listener.onSuccess(parsedObj);
		}
	}

	abstract protected String executeRequest(DefaultHttpClient client, Object... params) throws IOException;

    protected void prepareRequest(HttpPost post, String url) {

    }

   protected void saveCookies(DefaultHttpClient client) {

   }
}
