/*
 * Draws a circular progress button: a start icon or a loading icon centred in the padded content
 * area, a faint full ring behind, and a coloured arc whose sweep follows the progress fraction.
 * setLoading and setProgress only store state and invalidate, so the change shows on the next
 * draw.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.DisplayUtils;
import cn.briletia.coupon.R;

public class ProgressButton extends View {
	private Paint mPaint;
	private float mProgress;
	private Drawable mStartImage;
	private Drawable mPauseImage;
	private boolean mLoading = false;
	/**
	 * Replaced in init by the real screen density, which also scales the 2.5 stroke width to
	 * pixels.
	 */
	private float mDensity = 1.5f;
	private float mStrokeWidth = 2.5f;
	private int mStrokeColor = 0xFFF6EEDB;
	public ProgressButton(Context context) {
		super(context);
		init(context);
	}
	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ProgressButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void setLoading(boolean loading) {
		mLoading = loading;
		invalidate();
	}
	
	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}
	
	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mStartImage = context.getResources().getDrawable(R.drawable.ic_start);
		mPauseImage = context.getResources().getDrawable(R.drawable.ic_download);	
		boundCenter(mStartImage);
		boundCenter(mPauseImage);
		mDensity = DisplayUtils.getDensity(context);
		mStrokeWidth *= mDensity;
	}
	
	/**
	 * Centres the drawable on the origin so draw can paint it after moving the canvas to the
	 * content centre; a 48x48 icon gets bounds (-24,-24,24,24). Returns null for a null drawable.
	 */
	private Rect boundCenter(Drawable d) {
		Rect r;
		
		if (d == null) {
			r = null;
		} else {
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();
			r = new Rect(-w / 2, -h / 2, w / 2, h / 2);
			d.setBounds(r);
		}
		
		return r;
	}
	
	@Override
	public void draw(Canvas canvas) {
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingBottom() - getPaddingTop();	
		// Radius is 90% of half the shorter content side, e.g. 100x80 content gives 36.
		float r = Math.min(contentWidth, contentHeight) * 0.9f / 2;
		canvas.translate(getPaddingLeft() + contentWidth / 2, getPaddingTop() + contentHeight / 2);
		if (mLoading) {
			mPauseImage.draw(canvas);
		} else {
			mStartImage.draw(canvas);
		}
		mPaint.setStrokeWidth(mStrokeWidth);
		RectF rect = new RectF(-r, -r, r, r);
		// faint full ring as background, then the progress arc on top
		mPaint.setColor(0x20E0E0E0);
		// Starting at 270 degrees puts the arc start at the top of the circle.
		canvas.drawArc(rect, 270, 360, false, mPaint);
		mPaint.setColor(mStrokeColor);
		// Progress is a fraction: 0.25 sweeps 90 degrees clockwise from the top, and 1 draws the
		// whole ring.
		canvas.drawArc(rect, 270, 360f * mProgress, false, mPaint);
	}
}
