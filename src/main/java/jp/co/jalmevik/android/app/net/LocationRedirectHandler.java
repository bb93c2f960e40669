/*
 * Redirect handler for HttpGetTask. On each redirect it stores the first Location header on the
 * task and reports it to the task's listener through onText. Resolving the target URI is then left
 * to DefaultRedirectHandler.
 */
package jp.co.jalmevik.android.app.net;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

class LocationRedirectHandler extends DefaultRedirectHandler {
	final HttpGetTask task;

	LocationRedirectHandler(HttpGetTask task) {
		this.task = task;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
		final Header[] locations = response.getHeaders("Location");
		if (locations.length > 0) {
			task.location = locations[0].getValue();
            task.listener.onText(task.location);
		}
		return super.getLocationURI(response, context);
	}
}
