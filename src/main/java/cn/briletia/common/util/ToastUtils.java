/*
 * Forwards to CommonToast.makeText and shows the toast at once.
 */
package cn.briletia.common.util;

import android.content.Context;

import cn.briletia.common.widget.CommonToast;

public class ToastUtils {
    public static void show(Context context, String text) {
        CommonToast.makeText(context, text).show();
    }
}
