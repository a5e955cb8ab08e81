/*
 * Finishing the print screen is the whole action; the user lands on the screen below it.
 */
package cn.briletia.coupon.activity.print;

import android.view.View;

/** "去查看其他的店铺吧": back to the other shops. */
class EmptyTipsListener implements View.OnClickListener {
	private final PrintActivity activity;

	EmptyTipsListener(PrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
