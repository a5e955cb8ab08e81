/*
 * Thin aliases that forward to IntentUtil.startWeb and PhoneUtils.dial, keeping their checks for
 * null and empty input.
 */
package cn.briletia.common.util;

import android.content.Context;

public class IntentUtils {
    public static void openBrowser(Context context, String url) {
        IntentUtil.startWeb(context, url);
    }

    public static void callNumber(Context context, String number) {
        PhoneUtils.dial(context, number);
    }
}
