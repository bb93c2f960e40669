package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.Map;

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
}
