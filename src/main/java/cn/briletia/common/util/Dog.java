/*
 * Log wrappers that write to android.util.Log only while the static DEBUG flag is true.
 */
package cn.briletia.common.util;

import android.util.Log;

/**
 * The debug logger; {@link #DEBUG} off silences it.
 */
public class Dog {
    /**
     * Public and mutable: setting it to false anywhere silences every later call in the process.
     */
    public static boolean DEBUG = true;
    private static final String TAG = "Dog";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" instead of passing null on.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
