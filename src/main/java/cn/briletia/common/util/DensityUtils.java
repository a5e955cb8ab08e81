/*
 * Two names for the same conversion. Both delegate to DisplayUtils.dipToPx, so their rounding is
 * identical.
 */
package cn.briletia.common.util;

import android.content.Context;

public class DensityUtils {
    public static int dipToPx(Context context, float dip) {
        return DisplayUtils.dipToPx(context, dip);
    }

    public static int dip2px(Context context, float dip) {
        return DisplayUtils.dipToPx(context, dip);
    }
}
