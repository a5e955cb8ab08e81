/*
 * TextView that draws a numbered dot to the left of its text, in room added to the left padding.
 * The dot is a drawable from attributes, or else a DotDrawable labelled with the dot id. onDraw
 * moves the canvas into that room and centers the dot against the text height, shifted down by
 * bottomOffset.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.briletia.common.util.DensityUtils;
import cn.briletia.coupon.R;

public class DotTextView extends TextView {
	private Drawable dotDrawable;
	private Context context;
	private float textPadding = 0, textHeight = 0;
	private float bottomOffset;

	public DotTextView(Context context) {
		this(context, null);
	}

	public DotTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DotTextView, defStyle, 0);
		dotDrawable = a.getDrawable(R.styleable.DotTextView_dtv_1_dot_drawable);
		int dotId = a.getInteger(R.styleable.DotTextView_dtv_0_dot_id, 0);
		if (dotDrawable == null) {
			createDotDrawable(dotId);
		}
		// Bounds are set to the intrinsic size because getDrawableWidth and onDraw read getBounds.
		dotDrawable.setBounds(0, 0, dotDrawable.getIntrinsicWidth(),
				dotDrawable.getIntrinsicHeight());

		textPadding = a
				.getDimension(R.styleable.DotTextView_dtv_2_text_padding, 0f);

		// Dimensions come in pixels; only the 5dp default is converted.
		bottomOffset = a
				.getDimension(R.styleable.DotTextView_dtv_3_bottom_offset, DensityUtils.dipToPx(this.context, 5));
		a.recycle();
		// Widens the current left padding by the dot's room. The override would keep a non-zero
		// left padding unchanged, so this goes to the superclass directly.
		super.setPadding(getPaddingLeft() + getDrawableWidth(), getPaddingTop(), getPaddingRight(),
				getPaddingBottom());
	}

	private void createDotDrawable(int dotId) {
		DotDrawable d = new DotDrawable(this, getContext());
		d.setText(dotId + "");
		dotDrawable = d;
	}

	private int getDrawableWidth() {
		// For example, a 20 px dot with 6 px textPadding reserves 26 px.
		return dotDrawable == null ? 0 : (int) (dotDrawable.getBounds().width() + textPadding);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Before setText has measured any text, the font size stands in for the text height.
		if (textHeight == 0) {
			textHeight = getTextSize();
		}
		int offsetY = (int) bottomOffset;
		if (dotDrawable != null) {
			// For example, a text height of 30 and a dot height of 20 move the dot down by 5 plus
			// bottomOffset.
			offsetY += (int) ((textHeight - dotDrawable.getBounds().height()) / 2);
		}
		// Subtracting the dot room from the widened left padding puts x at the original padding
		// edge.
		canvas.translate(getPaddingLeft() - getDrawableWidth(), offsetY
				+ getPaddingTop());
		dotDrawable.draw(canvas);
		canvas.restore();
		super.onDraw(canvas);
	}

	public void setDotDrawableText(int number) {
		// Only a DotDrawable can change its label. Any other drawable is just redrawn.
		if (dotDrawable instanceof DotDrawable) {
			((DotDrawable) dotDrawable).setText("" + number);
		}
		invalidate();
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// A non-zero left equal to the current padding is taken as already widened. Any other
		// value, including 0, gets the dot room added.
		if (left != 0 && left == getPaddingLeft())
			;
		else
			left += getDrawableWidth();
		super.setPadding(left, top, right, bottom);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		Rect rect = new Rect();
		getPaint()
				.getTextBounds(getText().toString(), 0, getText().length(), rect);
		// Uses the glyph bounds of the current text. Empty text gives 0, and onDraw then falls
		// back to the text size.
		textHeight = rect.height();
	}

}
