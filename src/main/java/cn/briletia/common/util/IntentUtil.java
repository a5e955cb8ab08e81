/*
 * Starts activities from any Context. startWeb opens a URL with ACTION_VIEW, and start adds the
 * flag a non-Activity context needs and logs a missing handler instead of throwing. PhoneUtils
 * reuses start.
 */
package cn.briletia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class IntentUtil {

    /** Opens the URL in the external browser. */
    public static void startWeb(Context context, String url) {
        // A null context or an empty URL does nothing; a blank but non-empty URL is still sent.
        if (context == null || StringUtils.isEmpty(url)) {
            return;
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openUrl(Context context, String url) {
        startWeb(context, url);
    }

    static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Android requires NEW_TASK when starting an activity from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught and logged; any other exception still reaches the
            // caller.
            Log.d("IntentUtil", "no activity for " + intent, e);
        }
    }
}
