/*
 * Delegates to PathUtil, so the result is the fixed APP_DIR whatever the context.
 */
package cn.briletia.common.util;

import android.content.Context;

public class GlobalProperties {
    /** The app's folder name on external storage. */
    public static String getRootPath(Context context) {
        return PathUtil.getAppDirName(context);
    }
}
