/* Stand-in for the Noah SDK's connected listener (jp.noahapps.sdk), an ad service not rebuilt here. */
package jp.noahapps.sdk;

public interface ad {
    void onConnect(int status);
}
