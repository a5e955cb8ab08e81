package cn.briletia.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AppInfo {
    public static String getVersionName(Context context) {
        return PackageUtils.getVersionName(context);
    }

    /** The SIM serial, or null when there is no SIM or it may not be read. */
    public static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }
}
