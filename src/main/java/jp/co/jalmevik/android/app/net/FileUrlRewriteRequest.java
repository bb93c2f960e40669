package jp.co.jalmevik.android.app.net;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.Logger;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * キャッシュ済みリソースがあれば取得時に file:// に置換する
 */
class FileUrlRewriteRequest extends HttpGetTask {
    final HttpService service;

    FileUrlRewriteRequest(HttpService service, ResponseCallback nextRequest,
            Class classType, CookieStore cookieStore, String userAgent) {
        super(nextRequest, classType, cookieStore, userAgent);
        this.service = service;
    }

    @Override
    protected String executeGet(DefaultHttpClient httpClient, String... url) throws java.io.IOException {
        String html = super.executeGet(httpClient, url);
        if (html == null) {
            // The GET failed and was cancelled; there is nothing to rewrite.
            return null;
        }
        // Group 1 is any double-quoted text that starts with "/" and holds at least one dot; for
        // "/img/a.png" it is /img/a.png, while "/api" without a dot does not match.
        Pattern pattern = Pattern.compile("\"(/[^\"]*\\.[^\"]*)\"");
        Matcher matcher = pattern.matcher(html);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            File file = CacheFileManager.resolveFile(matcher.group(1));
            Logger.verbose(service, "match url: " + matcher.group(1) + " file: " + file.getAbsolutePath()
                +" exists: " + file.exists() + " start: " + matcher.start() + " end: " + matcher.end());
            // When the file is missing, appendReplacement is skipped, so the original quoted path
            // is copied unchanged by the next appendReplacement or by appendTail.
            if (file.exists()) {
                String fileUrl = "\"file://" + file.getAbsolutePath() + "\"";
                // quoteReplacement is needed because appendReplacement would read a "$" or "\" in
                // the file path as a group reference or escape.
                matcher.appendReplacement(buffer, Matcher.quoteReplacement(fileUrl));
                Logger.verbose(service, "match replace " + fileUrl);
            }
        }
        // This copies everything after the last replacement; with no replacements, the buffer ends
        // up holding the whole page.
        matcher.appendTail(buffer);
        return buffer.toString();
    }
}
