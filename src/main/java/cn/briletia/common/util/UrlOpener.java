/*
 * Alias for IntentUtil.startWeb, keeping its checks for null context and empty URL.
 */
package cn.briletia.common.util;

import android.content.Context;

public class UrlOpener {
    public static void open(Context context, String url) {
        IntentUtil.startWeb(context, url);
    }
}
