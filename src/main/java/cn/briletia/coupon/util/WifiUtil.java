/*
 * Reads the Wi-Fi state through the system WifiManager, and stores a per-city boolean preference
 * once a city is marked unsupported.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/** The device's Wi-Fi for the MC Wi-Fi screen, and the cities the portal told unsupported. */
public class WifiUtil {

	private static WifiManager manager(Context ctx) {
		// Uses the application context to get the system service.
		return (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWifiEnabled(Context ctx) {
		return manager(ctx).isWifiEnabled();
	}

	/** The network the device is on, without quotes ("" when none). */
	public static String getSsid(Context ctx) {
		WifiInfo info = manager(ctx).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// A missing SSID or a placeholder in angle brackets such as <unknown ssid> gives "";
		// otherwise the surrounding quotes are stripped.
		return ssid == null || ssid.startsWith("<") ? "" : ssid.replace("\"", "");
	}

	public static boolean isCitySupported(Context ctx, int cityId) {
		// A city counts as supported until setCityUnsupported stores its flag; nothing here clears
		// it.
		return !DefaultProperties.getBoolPref(ctx, "wifi_unsupported_" + cityId, false);
	}

	public static void setCityUnsupported(Context ctx, int cityId) {
		DefaultProperties.setBoolPref(ctx, "wifi_unsupported_" + cityId, true);
	}

	/** Drops the current association and joins again (after a failed portal login). */
	public static void resetWifi(Context ctx) {
		manager(ctx).disconnect();
		manager(ctx).reconnect();
	}
}
