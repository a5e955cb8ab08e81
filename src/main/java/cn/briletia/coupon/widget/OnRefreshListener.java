/*
 * Callback the list calls when a pull-to-refresh is released past the threshold.
 */
package cn.briletia.coupon.widget;

/** A GridListView pulled down far enough and released. */
public interface OnRefreshListener {
	void onRefresh();
}
