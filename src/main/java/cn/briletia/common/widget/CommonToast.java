/*
 * Static toast factory that hands every call to MyToast, so both classes build identical toasts.
 */
package cn.briletia.common.widget;

import android.content.Context;
import android.widget.Toast;

public class CommonToast {
    public static Toast makeText(Context context, String text) {
        return MyToast.makeText(context, text);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return MyToast.makeText(context, text, duration);
    }
}
