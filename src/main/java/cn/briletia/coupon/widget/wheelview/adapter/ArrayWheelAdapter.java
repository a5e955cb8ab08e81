/*
 * Serves rows from a held array, with a settable text size that defaults to 24 sp.
 */
package cn.briletia.coupon.widget.wheelview.adapter;

import android.content.Context;

/**
 * Wheel rows from an array; each row shows its item's toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] mItems;
	private int mTextSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		// The array is kept as given, so changes to its elements appear when the wheel next draws.
		mItems = items;
	}

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	@Override
	public int getTextSize() {
		return mTextSize;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Out-of-range indexes and null elements give null, which WheelView skips.
		return index >= 0 && index < getItemsCount() && mItems[index] != null ? mItems[index].toString() : null;
	}
}
