/*
 * Reads device identifiers through TelephonyManager and package facts through PackageManager.
 * Every failure becomes null, an empty string, 0 or false instead of an exception. The version
 * getters share packageInfo, which looks up the app's own package. The MAC address is delegated to
 * NetUtil.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.briletia.common.net.NetUtil;

/**
 * Device and package facts. The device ids need permissions newer Android no longer grants: they give null then.
 */
public class PackageUtils {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI(Context context) {
        try {
            // getSystemService may return null, and the resulting NullPointerException is caught
            // like a refused permission, giving null.
            return telephony(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        return NetUtil.getWifiMacAddress(context);
    }

    /** The UMENG_CHANNEL meta-data of the application, or null. */
    public static String getUmengChannel(Context context) {
        try {
            // Without GET_META_DATA the metaData bundle stays null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            // A numeric manifest value comes back as a number, not a String, so String.valueOf is
            // used. For example, 1001 is returned as "1001".
            return channel == null ? null : String.valueOf(channel);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns an empty string, never null, on any failure. AppInfo.getVersionName returns this
        // same value.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 marks a failed lookup.
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false without asking PackageManager.
        if (StringUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
