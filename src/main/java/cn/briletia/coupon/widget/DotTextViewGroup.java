/*
 * Vertical list that splits its text at line breaks into DotTextView rows numbered from 1, then
 * applies group-wide style attributes to each row. setText removes every row and rebuilds the list
 * from the new text.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import cn.briletia.coupon.R;

import java.util.ArrayList;
import java.util.List;

public class DotTextViewGroup extends LinearLayout {
	private int textAppearance;
	private float textSize;
	private int textColor;
	private CharSequence text;
	private float padding;

	public DotTextViewGroup(Context context) {
		// This constructor does not set vertical orientation or read attributes, so rows appear
		// only after setText and stack horizontally.
		super(context, null);
	}

	public DotTextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DotTextViewGroup, 0, 0);
		textAppearance = a.getResourceId(
				R.styleable.DotTextViewGroup_dtvg_1_text_appearance, 0);
		textSize = a
				.getDimensionPixelSize(R.styleable.DotTextViewGroup_dtvg_2_text_size,
						0);
		textColor = a.getColor(R.styleable.DotTextViewGroup_dtvg_3_text_color, 0);
		text = a.getText(R.styleable.DotTextViewGroup_dtvg_0_text);
		padding = a.getDimensionPixelSize(R.styleable.DotTextViewGroup_dtvg_4_padding,
				0);
		a.recycle();
		setText(text);
		setOrientation(LinearLayout.VERTICAL);
	}

	private List createDotViews() {
		List dotViews = new ArrayList();
		if (text != null) {
			String t = text.toString();
			// Splits on each \n or \r on its own, so "a\r\nb" gives three rows with an empty
			// middle one. String.split drops trailing empty strings.
			String[] lines = t.split("[\n\r]");
			int size = lines.length;
			for (int i = 0; i < size; i++) {
				DotTextView dtv = new DotTextView(getContext());
				dtv.setDotDrawableText(i + 1);
				dtv.setText(lines[i]);
				dotViews.add(dtv);
				addView(dtv);
			}
		}
		return dotViews;
	}

	private void applyStyles(List list) {
		for (Object o : list) {
			DotTextView tv = (DotTextView) o;
			// Zero means unset. The appearance is applied first so that an explicit size or color
			// overrides it.
			if (textAppearance > 0) {
				tv.setTextAppearance(getContext(), textAppearance);
			}
			if (textSize > 0) {
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			if (textColor != 0) {
				tv.setTextColor(textColor);
			}
			if (padding > 0) {
				// Padding is split evenly, for example 10 px becomes 5 top and 5 bottom. A left of
				// 0 still gets the dot room from DotTextView.setPadding.
				tv.setPadding(0, (int) (padding / 2), 0, (int) (padding / 2));
			}
		}
	}

	public void setText(CharSequence text) {
		this.text = text;
		removeAllViews();
		List dotViews = createDotViews();
		applyStyles(dotViews);
	}

}
