/*
 * Reacts only to the special clear-history entry in the account drop-down. Choosing it has already
 * put that entry's text into the field, so the text is emptied before the activity asks to clear
 * the history.
 */
package cn.briletia.coupon.activity.profile;

import android.view.View;
import android.widget.AdapterView;

import cn.briletia.coupon.adapter.AutoTextAdapter;

/** The "clear history" entry asks to clear the account history. */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {
    private final LoginActivity activity;

    HistoryItemClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (AutoTextAdapter.clearHistory.equals(parent.getItemAtPosition(position))) {
            activity.accountInput.setText("");
            activity.clearLoginHistory();
        }
    }
}
