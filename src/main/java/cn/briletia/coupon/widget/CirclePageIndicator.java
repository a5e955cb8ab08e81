/*
 * Draws page dots centred in the view, with sizes and colours from layout attributes; the host
 * sets the page count and current page, and each setter redraws.
 */
package cn.briletia.coupon.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.coupon.R;

/**
 * A row of dots, one per page, the current one in the selected colour.
 */
public class CirclePageIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mInterval;
	private int mColor;
	private int mSelectedColor;
	private int mPageCount;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		// Defaults are a 3dp radius and an 8dp gap between dot edges, converted with the screen
		// density.
		mRadius = a.getDimension(R.styleable.CirclePageIndicator_circle_radius, 3 * density);
		mInterval = a.getDimension(R.styleable.CirclePageIndicator_circle_interval, 8 * density);
		// Unselected dots default to half-transparent white, the selected one to opaque white.
		mColor = a.getColor(R.styleable.CirclePageIndicator_circle_color, 0x80FFFFFF);
		mSelectedColor = a.getColor(R.styleable.CirclePageIndicator_circle_selected_color, 0xFFFFFFFF);
		mPageCount = a.getInt(R.styleable.CirclePageIndicator_page_count, 0);
		a.recycle();
	}

	public void setPageCount(int count) {
		mPageCount = count;
		invalidate();
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn for zero or one page.
		if (mPageCount <= 1) {
			return;
		}
		// step is the distance between dot centres, and the first centre is placed so the row sits
		// centred, e.g. width 100, radius 3, gap 8, 3 pages: step 14, x = (100 - 28) / 2 = 36,
		// centres at 36, 50 and 64.
		float step = mRadius * 2 + mInterval;
		float x = (getWidth() - step * (mPageCount - 1)) / 2;
		for (int i = 0; i < mPageCount; i++) {
			// A current page outside 0 to count-1 leaves every dot unselected.
			mPaint.setColor(i == mCurrentPage ? mSelectedColor : mColor);
			canvas.drawCircle(x + i * step, getHeight() / 2f, mRadius, mPaint);
		}
	}
}
