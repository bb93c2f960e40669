/*
 * Performs a GET for the first String in the task's parameters, with 20-second connect and read
 * timeouts, and returns the body decoded as UTF-8. A LocationRedirectHandler records any redirect
 * target in location. Because of that, the response headers are parsed against the final URL
 * rather than the one requested.
 */
package jp.co.jalmevik.android.app.net;

import android.text.TextUtils;

import java.io.IOException;

import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.security.Logger;
import jp.co.jalmevik.android.security.ResponseHeaderParser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpGetTask extends BaseHttpTask {
	String location;

	public HttpGetTask(ResponseCallback listener, Class parserClass, CookieStore cookieStore, String userAgent) {
		super(listener, parserClass,cookieStore,userAgent);
	}

	@Override
	protected String executeRequest(DefaultHttpClient client, Object[] params) throws IOException {
		// The cast needs the array passed to execute to be a String[] itself, as in execute(new
		// String[]{url}). Separate arguments arrive as an Object[], and the resulting
		// ClassCastException becomes a failure in doInBackground.
		return executeGet(client, (String[])params);
	}

	protected String executeGet(DefaultHttpClient client, String... params) throws IOException {
		final String url = params[0];
		Logger.verbose(HttpService.class, "http Get start url: " + url);
		HttpGet get = new HttpGet(url);
		get.setHeader("Connection", "Keep-Alive");
		HttpParams httparams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httparams, 20000);
		HttpConnectionParams.setSoTimeout(httparams, 20000);
		get.setParams(httparams);

        try {
            // Overwrites whatever user agent doInBackground set from the constructor argument.
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, MainActivity.userAgent);
        }catch(Exception e){
            Logger.error(this, "UserAgent Error: " + e.getMessage());
        }

		client.setRedirectHandler(new LocationRedirectHandler(this));
		HttpResponse response = client.execute(get);
		int status = response.getStatusLine().getStatusCode();

		Logger.verbose(HttpService.class, "http Get end url: " + url + " status: " + status);

		if (status != HttpStatus.SC_OK) {
			Logger.error(this, "GETリクエスト失敗！ url: "+ url + " status: " + status);
			// Any final status other than 200 cancels the task, so AsyncTask reports through
			// onCancelled and the listener gets onFailure whatever the null return then leads to.
			cancel(true);
			return null;
		}
		// location stays empty when no redirect happened. After a chain of redirects it holds the
		// last Location seen.
		if (TextUtils.isEmpty(location)) {
			ResponseHeaderParser.parseResponseHeaders(response, url);
		} else {
			ResponseHeaderParser.parseResponseHeaders(response, location);
		}
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
