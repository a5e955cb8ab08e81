/*
 * Paints a red disc with white centred text, its square size taken once from the text view's text
 * size.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** A round dot with a number, sized to its text view's text. */
class DotDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private String text = "";

	DotDrawable(TextView view, Context context) {
		// The size is fixed at construction, so later text size changes on the view do not resize
		// the dot.
		size = (int) view.getTextSize();
		// Text is 70% of the disc's size, e.g. a 20px disc gets 14px text.
		paint.setTextSize(size * 0.7f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	void setText(String text) {
		this.text = text;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setColor(0xFFD9453B);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setColor(0xFFFFFFFF);
		// Puts the text baseline three quarters of the way down, e.g. at 15px for a 20px dot.
		canvas.drawText(text, size / 2f, size * 0.75f, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the corners around the disc stay unpainted.
		return PixelFormat.TRANSLUCENT;
	}
}
