/*
 * Applies a detail page's mark change to PrintDetailActivity the same way BrandCouponAdapter does
 * for list rows: it stores the flag at its position, recounts, and shows the tip only when a
 * coupon was marked.
 */
package cn.briletia.coupon.activity.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** "hint_print": a detail page's mark changed. */
class PrintReceiver extends BroadcastReceiver {
	private final PrintDetailActivity activity;

	PrintReceiver(PrintDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean printed = intent.getBooleanExtra("printed", false);
		activity.printedFlags[intent.getIntExtra("position", 0)] = printed;
		activity.updateCount();
		if (printed) {
			activity.showAddedTip();
		}
	}
}
