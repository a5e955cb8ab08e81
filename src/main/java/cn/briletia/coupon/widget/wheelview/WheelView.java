/*
 * Draws the current row and its neighbours around a marked centre band and turns the wheel by
 * touch. Row height is twice the adapter's text size in pixels, so the view's height is that times
 * the visible row count, plus padding. A drag builds up an offset that shifts the drawn rows; each
 * full row height moves the current index by one, and lifting the finger drops the rest of the
 * offset.
 */
package cn.briletia.coupon.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.coupon.widget.wheelview.adapter.WheelViewAdapter;

/**
 * A vertical picker: the adapter's rows on a wheel, the current one in the middle. Dragging turns
 * it a row per row height; without cyclic it stops at the first and last row.
 */
public class WheelView extends View {
	private WheelViewAdapter mAdapter;
	/**
	 * Rows that size the view's height; onDraw also paints one extra row above and below for
	 * partly visible rows, e.g. 7 rows for 5.
	 */
	private int mVisibleItems = 5;
	private boolean mCyclic;
	private int mCurrentItem;
	private float mLastY;
	/**
	 * Drag distance not yet turned into whole rows, positive when the finger has moved down.
	 */
	private float mDragged;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFE44438);
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		// The adapter's size is in sp and is converted to pixels here; the adapter must not be
		// null.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, adapter.getTextSize(),
				getResources().getDisplayMetrics()));
		// Re-clamps the current index to the new row count.
		setCurrentItem(mCurrentItem);
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			mCurrentItem = 0;
		} else if (mCyclic) {
			// Wraps negatives too, e.g. count 5: index -1 gives 4 and index 7 gives 2.
			mCurrentItem = ((index % count) + count) % count;
		} else {
			// e.g. count 5: -1 gives 0 and 7 gives 4.
			mCurrentItem = Math.max(0, Math.min(index, count - 1));
		}
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private int getItemHeight() {
		// e.g. 48px text gives 96px rows.
		return (int) (mPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// The two lines bound the centre row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, mLinePaint);
		for (int i = -mVisibleItems / 2 - 1; i <= mVisibleItems / 2 + 1 && count > 0; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = mAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			// Only the centre row gets the dark colour; the rest are grey.
			mPaint.setColor(i == 0 ? 0xFF333333 : 0xFFAAAAAA);
			// Subtracting half of descent plus ascent centres the text on its slot, and mDragged
			// moves every row with the finger.
			float y = centerY + i * itemHeight + mDragged - (mPaint.descent() + mPaint.ascent()) / 2;
			canvas.drawText(text.toString(), x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps parents such as scroll views from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			mDragged += event.getY() - mLastY;
			mLastY = event.getY();
			int itemHeight = getItemHeight();
			while (Math.abs(mDragged) >= itemHeight) {
				// A downward drag moves to earlier rows, e.g. 100px down with 96px rows selects
				// the previous row and leaves 4px.
				int step = mDragged > 0 ? -1 : 1;
				int before = mCurrentItem;
				setCurrentItem(mCurrentItem + step);
				mDragged += step * itemHeight;
				if (before == mCurrentItem) {
					mDragged = 0; // an end of a non-cyclic wheel
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting discards any partial drag, so the wheel snaps back to the current row
			// without animation.
			mDragged = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
