/*
 * Confirming the dialog empties the adapter behind the account field's drop-down, so the earlier
 * accounts no longer show.
 */
package cn.briletia.coupon.activity.profile;

import android.content.DialogInterface;

class ClearHistoryListener implements DialogInterface.OnClickListener {
    private final LoginActivity activity;

    ClearHistoryListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.historyAdapter.clear();
    }
}
