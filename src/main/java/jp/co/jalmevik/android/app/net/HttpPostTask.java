/*
 * Performs a form-encoded POST with params[0] as the URL and params[1] as the body, and returns
 * the response body decoded as UTF-8. prepareRequest runs before sending, and saveCookies runs
 * only after a 200 response. Subclasses use these two points to add headers and keep cookies.
 */
package jp.co.jalmevik.android.app.net;

import java.io.IOException;

import jp.co.jalmevik.android.app.MainActivity;
import jp.co.jalmevik.android.security.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class HttpPostTask extends BaseHttpTask {

	public HttpPostTask(ResponseCallback listener,  Class parserClass, CookieStore cookieStore, String userAgent) {
        super(listener, parserClass,cookieStore,userAgent);
	}

	@Override
	protected String executeRequest(DefaultHttpClient client, Object[] params) throws IOException {
		// The array given to execute must be a String[] of at least two elements. Otherwise the
		// cast or the read of params[1] throws, and doInBackground reports a failure.
		return executePost(client, (String[])params);
	}

	protected String executePost(DefaultHttpClient client,  final String... params) throws IOException {
		final String url = params[0];
		final HttpPost post = new HttpPost(url);
		Logger.verbose(HttpPostTask.class, "http Post start url: " + url + " entity: " + params[1]);
		final StringEntity entity = new StringEntity(params[1]);
		entity.setChunked(false);
		entity.setContentType("application/x-www-form-urlencoded");
		post.setEntity(entity);
		prepareRequest(post,url);

        try {
            // Overwrites whatever user agent doInBackground set from the constructor argument.
            client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, MainActivity.userAgent);
        }catch(Exception e){
            Logger.error(this, "UserAgent Error: " + e.getMessage());
        }

		final HttpResponse response = client.execute(post);
		int status = response.getStatusLine().getStatusCode();

		Logger.verbose(HttpPostTask.class, "http Post end url: " + url + " entity: " + params[1] + " status: " + status);

		// A non-200 status cancels the task, so the listener gets onFailure and saveCookies is
		// skipped.
		if (status != HttpStatus.SC_OK) {
			Logger.error(this, "POSTリクエスト失敗！ url: "+ url + " entity: "+ params[1] + "status: " + status);
			cancel(true);
			return null;
		}
		saveCookies(client);

		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
