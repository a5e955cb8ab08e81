/*
 * Builds toasts on the application context when there is one, falling back to the given context,
 * and shows a null text as an empty string.
 */
package cn.briletia.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts from any context (Activity, Service or Application).
 */
public class MyToast {
    public static Toast makeText(Context context, String text) {
        // The short form always uses Toast.LENGTH_SHORT.
        return makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text, int duration) {
        Context ctx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return Toast.makeText(ctx, text == null ? "" : text, duration);
    }
}
