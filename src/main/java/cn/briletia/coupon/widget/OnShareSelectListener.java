/*
 * Bridges the share sheet's generic click callback to a share-specific one.
 */
package cn.briletia.coupon.widget;

/**
 * A host of the share sheet (ShareDialogFragment) told which share option was picked; flag is
 * the option's view id (R.id.weixin, friend_circle, weibo, qq). The sheet reports through
 * CustomDialogClickListener, which this listener answers.
 */
public interface OnShareSelectListener extends ShareDialogFragment.CustomDialogClickListener {
	void onShareSelected(int flag);

	@Override
	default void onDialogClick(int id) {
		// Passes the clicked view id through unchanged, so implementers only write
		// onShareSelected.
		onShareSelected(id);
	}
}
