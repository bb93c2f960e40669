package jp.co.jalmevik.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.co.jalmevik.android.app.animation.LayoutHelper;
import jp.co.jalmevik.android.app.appInfo.LoginInfo;
import jp.co.jalmevik.android.app.appInfo.ResourceData;
import jp.co.jalmevik.android.app.net.DownloadListener;
import jp.co.jalmevik.android.app.net.DownloadProgress;
import jp.co.jalmevik.android.app.net.HttpService;
import jp.co.jalmevik.android.app.net.PublicationClient;
import jp.co.jalmevik.android.security.CacheFileManager;
import jp.co.jalmevik.android.security.UserIdStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void undecryptableStoredUuidIsDropped() {
        app.getSharedPreferences("sangoku_jp", 0).edit().putString("uuid", "garbage").commit();
        assertEquals("", UserIdStore.getUuid(app));
        assertNull(app.getSharedPreferences("sangoku_jp", 0).getString("uuid", null));
    }

    @Test
    public void downloadSkipsFreshFilesAndStartsForStaleOnes() throws Exception {
        CacheFileManager.init(app);
        HttpService service = Robolectric.buildService(HttpService.class).create().get();
        File cached = new File(app.getFilesDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[10]);
        ResourceData fresh = new ResourceData();
        fresh.source = "/img/a.png";
        fresh.storepath = "";
        fresh.size = 10;
        fresh.timestamp = cached.lastModified() / 1000 - 60;
        List<String> calls = new ArrayList<String>();
        DownloadListener listener = new DownloadListener() {
            public void onError() { calls.add("error"); }
            public void onStart(DownloadProgress p) { calls.add("start " + p.count); }
            public void onCanceled() { calls.add("canceled"); }
            public void onProgress(DownloadProgress p) { }
            public void onFinish(DownloadProgress p) { calls.add("finish " + (p == null ? "none" : p.count)); }
        };

        service.downloadResources(new ArrayList<Object>(List.of(fresh)), listener);
        assertEquals("[finish none]", calls.toString());

        fresh.timestamp = cached.lastModified() / 1000 + 60;
        calls.clear();
        service.downloadResources(new ArrayList<Object>(List.of(fresh)), listener);
        assertEquals("start 1", calls.get(0));
    }

    @Test
    public void loginReplyParsesResourcesAndContainersOrFailsWhole() throws Exception {
        String json = new String(Files.readAllBytes(new File(System.getProperty("stub.dir"), "server-data/login.json").toPath()), "UTF-8");
        LoginInfo info = LoginInfo.parse(json);
        assertEquals(1, info.resourcesInfo.size());
        assertEquals("/img/logo.png", ((ResourceData) info.resourcesInfo.get(0)).source);
        assertEquals(1, info.header.size());
        assertEquals(2, info.layoutsInfo.size());
        assertNull(LoginInfo.parse("{\"uicontainers\": 5}"));
    }

    @Test
    public void uuidRequestThatCannotConnectOffersTheRetry() throws Exception {
        List<Integer> results = new ArrayList<Integer>();
        PublicationClient client = new PublicationClient(app);
        client.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                results.add(message.what);
            }
        });
        // Nothing listens on port 1, so the connection is refused.
        client.startRequest("http://localhost:1/init", true);
        AppRun.waitFor("result", () -> !results.isEmpty());
        assertEquals("[2]", results.toString());
    }

    @Test
    public void densityWithNoLevelOfItsOwnScalesByItself() {
        LayoutHelper.setScale(2.625f);
        assertEquals(26.25f, LayoutHelper.scaleDimension(10f), 0.001f);
    }
}
