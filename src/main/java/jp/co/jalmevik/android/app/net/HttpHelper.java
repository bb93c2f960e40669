/*
 * Blocking HTTP helpers. post sends a form-encoded body with an Authorization header from
 * OAuthSigner.buildAuthorization, using a cookie store shared by every instance, and copies one
 * matching cookie into the WebView CookieManager. download streams a GET response into a file.
 * Neither method throws: post returns null on any failure and download only logs.
 */
package jp.co.jalmevik.android.app.net;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import jp.co.jalmevik.android.app.AppConfig;
import jp.co.jalmevik.android.app.OAuthSigner;
import jp.co.jalmevik.android.security.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Static, so every HttpHelper shares it. post replaces it with the client's store after each
	 * 200 response, so later posts send the cookies received.
	 */
	static CookieStore cookieStore;

    /**
     *  POSTリクエスト時に使用される
     */
    public String post(String url,String BodyData){
        try{
        	HttpPost post = new HttpPost(url);
        	DefaultHttpClient httpClient = new DefaultHttpClient();
        	CookieManager cookieManager=CookieManager.getInstance();
        	StringEntity entity = new StringEntity(BodyData);
        	// The body is sent with a fixed length rather than chunked.
        	entity.setChunked(false);
        	entity.setContentType("application/x-www-form-urlencoded");
        	post.setEntity(entity);

        	httpClient.setCookieStore(cookieStore);
        	post.setHeader("Authorization", OAuthSigner.buildAuthorization(url));
            HttpResponse response = httpClient.execute(post);
            if(response.getStatusLine().getStatusCode() != 200){
                // Any status other than 200 is routed into the catch, so the caller gets null just
                // as for a network error.
                throw new Exception("");
            }else{
            	cookieStore = httpClient.getCookieStore();
            	List<Cookie> cookies =  cookieStore.getCookies();

            	// Cookie類をCookieManagerにセットし、CookieSyncManagerを同期させる
            	for( Cookie cookie : cookies){
            		// Only the first cookie whose domain equals AppConfig.domain exactly is
            		// copied, as name=value without its attributes. The break leaves any other
            		// cookies for that domain out of the WebView.
            		if(AppConfig.domain.equals(cookie.getDomain())){
            			String cookieString = cookie.getName() + "=" + cookie.getValue();
            	    	cookieManager.setCookie(AppConfig.domain, cookieString);
                    	CookieSyncManager.getInstance().sync();
            			break;
            		}
            	}

            	return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        }catch(Exception e){
        	Logger.verbose(this, "post Exception : " + e.getMessage());
            return null;
        }
    }

	// ファイルダウンロード
	public void download(String fileUrl, String downloadPath) {

		//アドレス
		Logger.verbose(this, "fileDownload url : " + fileUrl);

		//ファイル名
		Logger.verbose(this, "fileDownload fileName : " + downloadPath);

		try{
			HttpGet get = new HttpGet(fileUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			get.setHeader("Connection", "Keep-Alive");
			HttpResponse res = httpClient.execute(get);
			int status = res.getStatusLine().getStatusCode();

			//ステータスコード
			Logger.verbose(this, "fileDownload status : " + Integer.toString(status));

			// A non-200 status writes nothing and returns without an error, leaving the target
			// path untouched.
			if (status == HttpStatus.SC_OK) {
				File file = new File(downloadPath);
				File dir = file.getParentFile();
				// A path with no parent directory gives a null dir, and the exception that follows
				// is handled by the catch below.
				if(!dir.exists() && !dir.mkdirs()){
					Logger.error(this, "ディレクトリ作成失敗！");
					return;
				}
				FileOutputStream out = new FileOutputStream(file);
				InputStream in = res.getEntity().getContent();
				BufferedInputStream bufferedInputStream = new BufferedInputStream(in, 10*1024);
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out, 10*1024);

				// バイナリデータの取り出し、バッファサイズ：10KB
				byte[] buff = new byte[10*1024];
				int len;
				// Copies in 10 KB chunks until read returns -1 at end of stream. len can be
				// smaller than the buffer on any pass, so only len bytes are written each time.
				while ((len = bufferedInputStream.read(buff)) != -1) {
					bufferedOutputStream.write(buff, 0, len);
				}
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
				bufferedInputStream.close();
			}
		}catch(Exception e){
			Logger.verbose(this, "fileDownload Exception : " + e.getMessage());
			// No partial file stays for the caller to open as the download.
			new File(downloadPath).delete();
		}
	}
}
