/* Stand-in for the Noah SDK's banner listener (jp.noahapps.sdk), an ad service not rebuilt here. */
package jp.noahapps.sdk;

public interface af {
    void onBanner(int result);
}
