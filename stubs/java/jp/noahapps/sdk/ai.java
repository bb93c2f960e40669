/* Stand-in for the Noah SDK's commit listener (jp.noahapps.sdk), an ad service not rebuilt here. */
package jp.noahapps.sdk;

public interface ai {
    void onCommit(int status, String offerItemId);
}
