/*
 * Holds the fixed name of the app's folder. getAppDirName ignores its context and always returns
 * APP_DIR.
 */
package cn.briletia.common.util;

import android.content.Context;

public class PathUtil {
    public static final String APP_DIR = "briletia_coupon";

    /** The app's folder name on external storage. */
    public static String getAppDirName(Context context) {
        return APP_DIR;
    }
}
