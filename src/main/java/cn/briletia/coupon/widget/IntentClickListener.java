/*
 * Starts the stored Intent when the tips link is tapped.
 */
package cn.briletia.coupon.widget;

import android.view.View;
import android.content.Intent;

/** The tips link of a TipsView that opens an Intent. */
class IntentClickListener implements View.OnClickListener {
	private final TipsView view;
	private final Intent intent;

	IntentClickListener(TipsView view, Intent intent) {
		this.view = view;
		this.intent = intent;
	}

	@Override
	public void onClick(View v) {
		// Starts it from the TipsView's context, not from the clicked view's.
		view.context.startActivity(intent);
	}
}
