/*
 * Converts dip to pixels using the screen density from the context's resources.
 */
package cn.briletia.common.util;

import android.content.Context;

public class DisplayUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds the result: 10 dip at density 1.5 gives 15.5, which
        // truncates to 15.
        return (int) (dip * getDensity(context) + 0.5f);
    }
}
