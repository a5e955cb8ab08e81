/*
 * Wraps any adapter in LoopPagerAdapterWrapper and converts positions both ways, so callers and
 * the outer listener only see real positions. An internal page listener, registered in the
 * constructor, translates the callbacks and, when scrolling stops on a boundary copy, jumps
 * without animation to the matching middle page. Touch scrolling can be switched off, and the
 * scroll duration replaced through the pager's scroller.
 */
package cn.briletia.coupon.widget.loopviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that loops: after the last page comes the first again. Positions given to and reported by it
 * are the adapter's own; scrolling by touch can be turned off, and the scroll duration set.
 */
public class LoopViewPager extends ViewPager {
	private LoopPagerAdapterWrapper mWrapper;
	/**
	 * The single listener set through setOnPageChangeListener; it receives real positions.
	 */
	private OnPageChangeListener mOuterListener;
	private boolean mScrollingEnable = true;

	private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (mOuterListener != null && mWrapper != null) {
				mOuterListener.onPageSelected(mWrapper.toRealPosition(position));
			}
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			if (mOuterListener != null && mWrapper != null) {
				mOuterListener.onPageScrolled(mWrapper.toRealPosition(position), offset, offsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// At rest on a boundary copy, jump to the page it copies.
			if (state == SCROLL_STATE_IDLE && mWrapper != null && mWrapper.isLooping()) {
				// Uses the superclass getter because the overridden one already returns real
				// positions.
				int position = LoopViewPager.super.getCurrentItem();
				if (position == 0 || position == mWrapper.getCount() - 1) {
					// e.g. n = 3: resting on inner 4 jumps to inner 1, and resting on inner 0
					// jumps to inner 3.
					LoopViewPager.super.setCurrentItem(mWrapper.toInnerPosition(mWrapper.toRealPosition(position)),
							false);
				}
			}
			if (mOuterListener != null) {
				mOuterListener.onPageScrollStateChanged(state);
			}
		}
	};

	public LoopViewPager(Context context) {
		this(context, null);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(mInnerListener);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// A null adapter clears the wrapper, after which positions pass through unchanged.
		mWrapper = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
		super.setAdapter(mWrapper);
		if (mWrapper != null) {
			// Starts on the first real page, inner 1 when looping, instead of on the leading copy.
			super.setCurrentItem(mWrapper.toInnerPosition(0), false);
		}
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItem(item, true);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Before an adapter is set, the index is passed on as given.
		super.setCurrentItem(mWrapper == null ? item : mWrapper.toInnerPosition(item), smoothScroll);
	}

	@Override
	public int getCurrentItem() {
		return mWrapper == null ? super.getCurrentItem() : mWrapper.toRealPosition(super.getCurrentItem());
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Replaces the outer listener instead of adding another; the internal listener stays
		// registered.
		mOuterListener = listener;
	}

	public void scrollToNextPage() {
		if (mWrapper != null && mWrapper.getCount() > 1) {
			// Steps forward in inner positions: from the last real page it moves onto the trailing
			// copy, and the idle jump then returns to the first page.
			super.setCurrentItem((super.getCurrentItem() + 1) % mWrapper.getCount(), true);
		}
	}

	public void setScrollingEnable(boolean enable) {
		mScrollingEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling off, touches are neither intercepted nor consumed here, so they reach the
		// pages and the parents.
		return mScrollingEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollingEnable && super.onTouchEvent(ev);
	}

	/** Sets how long a page change scrolls, in ms. */
	public void setScrollDuration(final int duration) {
		try {
			// Swaps ViewPager's private mScroller by reflection for one that ignores the requested
			// duration and always uses the given one; any failure is caught below.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, new Scroller(getContext(), (Interpolator) null) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			// keeps the default duration
		}
	}
}
