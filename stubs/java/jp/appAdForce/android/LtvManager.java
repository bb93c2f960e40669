/*
 * Stand-in for the ad-tracking SDK's LtvManager (jp.appAdForce.android): it gathers the
 * parameters it is given and records them with each LTV conversion in AdManager.SENT.
 */
package jp.appAdForce.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class LtvManager {

    private final AdManager adManager;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public void sendLtvConversion(int ltvId, String buid) {
        AdManager.SENT.add("ltv " + ltvId + " " + buid + " " + params);
        params.clear();
    }
}
