/*
 * Opens the dialler with a number filled in. ACTION_DIAL only fills in the number and does not
 * place a call.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PhoneUtils {
    /** Opens the dialler with the number filled in. */
    public static void dial(Context context, String number) {
        if (context == null || StringUtils.isEmpty(number)) {
            return;
        }
        // trim removes spaces around the number, and IntentUtil.start adds NEW_TASK when the
        // context is not an Activity.
        IntentUtil.start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }
}
