/*
 * Builds the API settings for the SDK from the app manifest's meta-data. create reads the app id
 * and consumer secret from the package's ApplicationInfo and joins a fixed https host with the
 * caller's path into baseUrl. When the required keys are missing it still returns an instance,
 * filled with placeholder credentials, so callers never get null.
 */
package jp.co.lorneto.cropro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import jp.co.lorneto.cropro.util.Logger;

public class ApiConfig {
    private final String appId;
    private final String secret;
    private final String baseUrl;

    private ApiConfig(String appId, String secret, String domain, String path) {
        this.appId = appId;
        this.secret = secret;
        this.baseUrl = "https://" + domain + path;
    }

    public static ApiConfig create(Context context, String path) {
        return createFromMetaData(context, "api.cropro.jp", path);
    }

    private static ApiConfig createFromMetaData(Context context, String domain, String path) {
        Logger.debug("runnning DEBUG_MODE with " + domain);
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                                                     PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        // A secret is required, plus at least one of the two id keys; a failed package lookup
        // leaves appInfo null and also lands here.
        if (appInfo == null || appInfo.metaData == null
                || !appInfo.metaData.containsKey("jp.cropro.consumer.secret")
                || (!appInfo.metaData.containsKey("jp.cropro.consumer.key")
                    && !appInfo.metaData.containsKey("jp.cropro.app.id")
                    )
                ) {
            Logger.warn("meta-data is not defined");
            return new ApiConfig("not set", "not set", "api.cropro.jp", path);
        } else {
            String appId;
            // When both id keys exist, consumer.key wins; getInt yields 0 for a key whose value is
            // not stored as an int.
            if (appInfo.metaData.containsKey("jp.cropro.consumer.key")) {
                appId = String.valueOf(appInfo.metaData.getInt("jp.cropro.consumer.key"));
            } else {
                appId = Integer.toString(appInfo.metaData.getInt("jp.cropro.app.id"));
            }
            String secret = appInfo.metaData.getString("jp.cropro.consumer.secret");
            return new ApiConfig(appId, secret, domain, path);
        }
    }

    public String getSecret() {
        return secret;
    }

    /**
     * Prefixes the given path with the fixed https host, independent of the baseUrl built in the
     * constructor.
     */
    public String buildUrl(String path) {
        return "https://api.cropro.jp" + path;
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }


}
