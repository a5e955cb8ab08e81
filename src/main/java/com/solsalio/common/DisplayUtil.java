/*
 * Three device checks: whether a network is connected, whether external storage is mounted, and
 * dip-to-pixel conversion.
 */
package com.solsalio.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

public class DisplayUtil {
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when no network is active, and that counts as
		// unavailable.
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dipToPx(int dip, Context context) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
