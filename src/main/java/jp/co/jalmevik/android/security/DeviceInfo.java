/*
 * Reads a fixed set of device identifiers once, in the constructor, and exposes them through
 * getters; nothing is refreshed afterwards. The values are the secure Android ID, the telephony
 * device and subscriber IDs, the Wi-Fi MAC address and a root flag built from RootDetector.
 */
package jp.co.jalmevik.android.security;

import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	private String androidId;
	private String deviceId;
	private String subscriberId;
	private String macAddress;
	private String rootedFlag;

	public DeviceInfo(Context ctx) {
		loadDeviceInfo(ctx);
	}

	private void loadDeviceInfo(Context ctx) {
		ContentResolver cr = ctx.getContentResolver();
		this.androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);

		TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tManager.getDeviceId();
		this.subscriberId = tManager.getSubscriberId();

		WifiManager wManager = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wManager.getConnectionInfo();
		this.macAddress = wInfo.getMacAddress();

		RootDetector rooted = new RootDetector(ctx);
		// Because of short-circuiting, the shell check runs only when no known package is found.
		// The flag is "1" if either check hits; a -1 from a failed shell check falls to "0".
		if (rooted.hasSuPackage() || rooted.runSuCheck() == 1) {
			this.rootedFlag = "1";
		} else {
			this.rootedFlag = "0";
		}
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getRootedFlag() {
		return rootedFlag;
	}
}
