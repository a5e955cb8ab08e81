/*
 * Callback given the list, the tapped cell, and its group and child index.
 */
package cn.briletia.coupon.widget;

import android.view.View;

/** A tap on a cell of a GridListView. */
public interface OnChildClickListener {
	boolean onChildClick(GridListView parent, View v, int groupPosition, int childPosition);
}
