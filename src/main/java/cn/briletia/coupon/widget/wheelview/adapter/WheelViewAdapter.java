/*
 * Supplies a WheelView with the row count, the text for each row and the text size.
 */
package cn.briletia.coupon.widget.wheelview.adapter;

/**
 * The rows of a WheelView.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);

	/** text size in sp */
	int getTextSize();
}
