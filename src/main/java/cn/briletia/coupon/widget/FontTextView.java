/*
 * Text view that applies a font named by the text_font attribute and can shrink its text size
 * until the text fits a pixel width limit, optionally cutting it to a maximum character count
 * first. setTextWithLimit truncates, then asks decideTextSize for a smaller size, which measures
 * candidates with a private Paint given the view's current typeface.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import cn.briletia.common.util.DisplayUtils;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.TypefaceManager;

public class FontTextView extends TextView {
	private Paint mPaint;
	private float mWidthLimit;
	private float mDensity = 1.0f;
	private int mMaxEms = 0;

	public FontTextView(Context context) {
		super(context);
		init(context, null);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mPaint = new Paint();
		mDensity = DisplayUtils.getDensity(context);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.FontTextView, 0, 0);
			String font = a.getString(R.styleable.FontTextView_text_font);
			// Default -1 means no limit; resizing happens only while the limit is positive.
			mWidthLimit = a.getDimension(R.styleable.FontTextView_text_width_limit, -1f);
			// Counted in characters, not ems: longer text is cut to this many characters plus an
			// ellipsis, and -1 disables it.
			mMaxEms = a.getInt(R.styleable.FontTextView_maxEms, -1);
			a.recycle();
			Typeface tf = TypefaceManager.getIns(context).getFont(font);
			if (tf != null) {
				setTypeface(tf);
			}
		}
	}

	public void setTextWidthLimit(int limitInPixel) {
		mWidthLimit = limitInPixel;
		if (mWidthLimit > 0) {
			setTextWithLimit(getText());
		}
	}

	public void setTextWithLimit(CharSequence text) {
		if (text != null) {
			if (mMaxEms > 0 && text.length() > mMaxEms) {
				// For example, a limit of 4 turns "abcdef" into "abcd...".
				text = text.subSequence(0, mMaxEms) + "...";
			}
			if (mWidthLimit <= 0 || text.length() <= 0) {
				super.setText(text);
			} else {
				float textSize = decideTextSize(text);
				setText(text);
				// A result of -1 means the text already fits or no positive size fits, so the
				// current size is kept.
				if (textSize > 0) {
					setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				}
			}
		}
	}

	private float decideTextSize(CharSequence text) {
		float textSize = -1f;
		if (mWidthLimit > 0 && text != null) {
			textSize = getTextSize();
			float width = getTextWidth(textSize, text);
			if (width <= mWidthLimit) {
				return -1f;
			}
			// Steps are two device pixels per density unit, e.g. density 2 tries 30px, then 26px,
			// 22px and so on.
			float sizeStep = 2 * mDensity;
			float size = textSize;
			// Ends even if nothing fits, because getTextWidth returns 0 once the size reaches zero
			// or below.
			while (width > mWidthLimit) {
				size -= sizeStep;
				width = getTextWidth(size, text);
			}
			// The last step can overshoot below zero, in which case no usable size was found and
			// -1 is returned.
			if (size >= 0) {
				textSize = size;
			} else {
				textSize = -1f;
			}
		}
		return textSize;
	}

	private float getTextWidth(float sizeInPix, CharSequence text) {
		float width = 0f;
		// A non-positive size measures as 0 width, which keeps the shrink loop from running
		// forever.
		if (text != null && sizeInPix > 0) {
			mPaint.setTextSize(sizeInPix);
			mPaint.setTypeface(getTypeface());
			width = mPaint.measureText("" + text);
		}
		return width;
	}
}
