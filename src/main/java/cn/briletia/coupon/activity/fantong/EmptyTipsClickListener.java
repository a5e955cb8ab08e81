/*
 * Tapping the empty-list hint finishes FantongActivity, returning to the screen beneath it in the
 * back stack.
 */
package cn.briletia.coupon.activity.fantong;

import android.view.View;

/** "去查看其他的店铺吧": back to the other shops. */
class EmptyTipsClickListener implements View.OnClickListener {
	private final FantongActivity activity;

	EmptyTipsClickListener(FantongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
