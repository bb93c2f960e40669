package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import jp.co.jalmevik.android.app.appInfo.OverlayInfo;
import jp.co.jalmevik.android.app.json.JsonUtils;
import jp.co.jalmevik.android.security.UrlParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchemeRulesTest {

    @Test
    public void missingOrBadQueryValuesFallBackToDefaults() {
        Uri uri = Uri.parse("movie://?file=/m.mp4&skipdelay=soon");
        assertEquals(0.0f, UrlParser.getFloatQueryParameter(uri, "skipdelay"), 0f);
        assertEquals(0.0f, UrlParser.getFloatQueryParameter(uri, "missing"), 0f);
        assertEquals(2.5f, UrlParser.getFloatQueryParameter(Uri.parse("movie://?skipdelay=2.5"), "skipdelay"), 0f);
    }

    @Test
    public void whitelistCodesMatchPrefixWholeSuffixAndDomain() {
        assertTrue(UrlParser.urlMatches("http://app.game.example/shop", Map.of("http://app.game.example/", 11)));
        assertFalse(UrlParser.urlMatches("http://app.game.example/shop", Map.of("http://app.game.example/", 12)));
        assertTrue(UrlParser.urlMatches("http://x.example/a.pdf", Map.of(".pdf", 13)));
        assertTrue(UrlParser.urlMatches("https://www.twitter.com/share", Map.of("twitter.com", 21)));
        assertFalse(UrlParser.urlMatches("http://evil.example/", Map.of("twitter.com", 21, "http://app", 11)));
    }

    @Test
    public void jsonReadersGiveDefaultsAndListsKeepTheirOrder() throws Exception {
        JSONObject json = new JSONObject("{\"n\":null,\"s\":\"x\",\"o\":{\"a\":{}}}");
        assertEquals("", JsonUtils.getString(json, "n"));
        assertEquals(0, JsonUtils.getInt(json, "s"));
        assertNull(JsonUtils.getObject(json, "missing"));
        assertEquals(0, JsonUtils.getArray(json, "s").length());
        assertNull(JsonUtils.parseObjects(null, OverlayInfo.class));
        assertEquals(1, JsonUtils.parseObjects(JsonUtils.getObject(json, "o"), jp.co.jalmevik.android.app.appInfo.OverlayButtonData.class).size());
    }

    @Test
    public void signatureCoversThePathWholeAndASpaceEncodedOnce() throws Exception {
        String header = OAuthSigner.buildAuthorization("http://app.game.example/login/login/?name=Kan%20u");
        Map<String, String> params = new TreeMap<String, String>();
        for (String part : header.substring("OAuth ".length()).split(", ")) {
            String value = part.substring(part.indexOf('=') + 2, part.length() - 1);
            params.put(part.substring(0, part.indexOf('=')), URLDecoder.decode(value, "UTF-8"));
        }
        String signature = params.remove("oauth_signature");
        params.put("name", "Kan%20u");
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            joined.append(joined.length() == 0 ? "" : "&").append(param.getKey()).append('=').append(param.getValue());
        }
        // OAuth 1.0: POST&url&params, each percent-encoded, signed with "secret&token secret".
        String base = "POST&" + URLEncoder.encode("http://app.game.example/login/login/", "UTF-8") + "&"
                + URLEncoder.encode(joined.toString(), "UTF-8");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_CONSUMER_SECRET&YOUR_TOKEN_SECRET".getBytes(), "HmacSHA1"));
        assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes())), signature);
    }
}
