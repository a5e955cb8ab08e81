/*
 * Small app and device lookups: the version name through PackageUtils, a numeric comparison of
 * version names, and the SIM serial.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class AppInfo {
    public static String getVersionName(Context context) {
        return PackageUtils.getVersionName(context);
    }

    /** Compares version names part by part as numbers ("1.9" is below "1.10"); a missing part counts as 0. */
    public static int compareVersions(String a, String b) {
        // Splits on literal dots. For example, compareVersions("1.2", "1.2.0") walks three parts,
        // counts the missing third part as 0, and returns 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The digits of part i as a number; a missing part or one without digits gives 0. */
    private static long versionPart(String[] parts, int i) {
        // The "0" prefix keeps an all-letter part such as "beta" parseable as 0. A part such as
        // "2rc1" loses its letters and reads as 21.
        return i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D", "")) : 0;
    }

    /** The SIM serial, or null when there is no SIM or it may not be read. */
    public static String getSimSerial(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, such as a refused permission, gives null.
            return tm == null ? null : tm.getSimSerialNumber();
        } catch (Exception e) {
            return null;
        }
    }
}
