/*
 * Callback given the list, the tapped header view and its group index.
 */
package cn.briletia.coupon.widget;

import android.view.View;

/** A tap on a group header of a GridListView. */
public interface OnGroupClickListener {
	boolean onGroupClick(GridListView parent, View v, int groupPosition);
}
