/*
 * Shares text or an image with the messaging app whose package id is checked here. shareToLine
 * parses the URI and requires exactly one query parameter. A "text" parameter opens a msg/text
 * link. An "image" parameter is URL-decoded, Base64-decoded, checked by its first byte, written to
 * a file in app storage and opened through a msg/image link. If the app is missing, its store page
 * opens instead.
 */
package jp.co.jalmevik.android.line;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;

import jp.co.jalmevik.android.security.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LineShareHelper {

	private Context context;
	/**
	 * The singleton keeps the Context from the first getInstance call; later contexts are ignored.
	 */
	private static LineShareHelper instance;
	
	/**
	 * Set by decodeImage as a side effect and read by sendImage right after, so the two must run
	 * in that order.
	 */
	private String imageName;
	
	private LineShareHelper(final Context context) {
		this.context = context;
	}
	
	public static synchronized LineShareHelper getInstance(final Context context) {
		if (instance == null) {
			instance = new LineShareHelper(context);
		}
		return instance;
	}
	
	private boolean isLineInstalled() {
		boolean ret = false;

		try {
		    // Throws NameNotFoundException when the package is absent, which is the only way this
		    // method returns false.
		    context.getPackageManager().getApplicationInfo("jp.naver.line.android", 0);
		    ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.verbose(this, "jp.naver.line.androidis not installed");
		}
		
		return ret;
	}
	
	private void openLineInstallPage() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.naver.line.android"));
		context.startActivity(intent);
	}
	
	private void sendText(String text) {
		String url = "line://msg/text/";

		// Percent-encodes the text so spaces and reserved characters survive inside the link path.
		url += Uri.encode(text);
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	private void sendImage(String image) {
		byte[] data = decodeImage(image);
		String url = "line://msg/image/";
		FileOutputStream fos;
		
		if (data != null) {
			try {
				// The file is written under a fixed name per format, so each share overwrites the
				// previous image of that type.
				String path = context.getFilesDir().getPath() + "/" + imageName;
				fos = context.openFileOutput(imageName, Context.MODE_WORLD_READABLE);
				fos.write(data);
				fos.flush();
				fos.close();
					
				url += path;
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        context.startActivity(intent);
			} catch (Exception e) {
				Logger.verbose(this, "sendImageToLine Exception" + e.getMessage());
			}
		}
	}

	private byte[] decodeImage(String image) {
		byte[] data = null;
		
		try {
	        // The payload may arrive URL-encoded, so it is URL-decoded before Base64 decoding; an
	        // empty result makes decoded[0] throw, which is caught and returns null.
	        byte[] decoded = Base64.decode(URLDecoder.decode(image, "UTF-8"), Base64.DEFAULT);
	        Logger.verbose(this, "data[0] = " + decoded[0]);
	        // the first byte identifies the image format
	        switch(decoded[0]) {
	        case (byte)0x89:
	        	Logger.verbose(this, "uudecode png");
	        	imageName = "line_temp.png";
	        	break;
	        case (byte)0xFF:
	        	Logger.verbose(this, "uudecode jpeg");
	        	imageName = "line_temp.jpeg";
	        	break;
	        case (byte)0x47:
	        	Logger.verbose(this, "uudecode gif");
	        	imageName = "line_temp.gif";
	        	break;
	        default:
	        	return data;
	        }
	        data = decoded;
		} catch (Exception e) {
			Logger.verbose(this, "uudecode Exception" + e.getMessage());
		}

		return data;
	}

	public void shareToLine(String uri) {
		URI u;
        List<NameValuePair> params;

		try {
			if (!isLineInstalled()) {
				openLineInstallPage();
			} else {
				u = new URI(uri);
				params = URLEncodedUtils.parse(u, "UTF-8");
		        // Zero or several parameters, or a key other than "text" or "image", do nothing.
		        if (params.size() == 1) {
		        	NameValuePair pair = params.get(0);
		        	String key = pair.getName();
		        	if (key.equals("text")) {
		        		sendText(pair.getValue());
		        	} else if (key.equals("image")) {
		        		uri = uri.replace("linepaste:///?image=","");
		        		sendImage(uri);
		        	}
		        }
			}
		} catch (Exception e) {
			Logger.verbose(this, "sendToLine Exception" + e.getMessage());
		}
	}
}
