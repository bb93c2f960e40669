/* Stand-in for the Noah SDK's GUID listener (jp.noahapps.sdk), an ad service not rebuilt here. */
package jp.noahapps.sdk;

public interface ag {
    void onGUID(int status);
}
