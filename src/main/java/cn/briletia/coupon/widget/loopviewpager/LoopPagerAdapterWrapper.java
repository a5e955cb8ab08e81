/*
 * Maps looped pager positions onto the real adapter's positions and forwards page creation,
 * destruction and update calls to it. With more than one page, inner positions 0 and n+1 stand for
 * the last and first real pages; with one page or none, positions pass through unchanged.
 */
package cn.briletia.coupon.widget.loopviewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter of n pages (n > 1) as n + 2 pages: a copy of the last page before the first and a copy
 * of the first after the last, so LoopViewPager can jump between them unseen. An adapter implementing
 * BoundrayItemLife makes those two copies itself.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {

	/**
	 * The two copies map to the same real positions as inner n and 1, so an adapter implementing
	 * this can make separate objects for them; isFirst is true for inner position 0.
	 */
	public interface BoundrayItemLife {
		Object instantiateBoundrayItem(ViewGroup container, int position, boolean isFirst);

		void destroyBoundrayItem(ViewGroup container, int position, boolean isFirst, Object object);
	}

	private final PagerAdapter mAdapter;

	public LoopPagerAdapterWrapper(PagerAdapter adapter) {
		mAdapter = adapter;
	}

	public PagerAdapter getRealAdapter() {
		return mAdapter;
	}

	public int getRealCount() {
		return mAdapter.getCount();
	}

	boolean isLooping() {
		return getRealCount() > 1;
	}

	public int toRealPosition(int position) {
		int real = getRealCount();
		// e.g. n = 3: inner 0 gives 2, inner 1 gives 0, inner 4 gives 0; adding real keeps the sum
		// non-negative at inner 0.
		return isLooping() ? (position - 1 + real) % real : position;
	}

	public int toInnerPosition(int realPosition) {
		// Always targets the middle copy, never a boundary, e.g. real 2 becomes inner 3 when n =
		// 3.
		return isLooping() ? realPosition + 1 : realPosition;
	}

	private boolean isBoundary(int position) {
		// Adapters without BoundrayItemLife get the boundary positions through their normal
		// instantiateItem and destroyItem.
		return isLooping() && (position == 0 || position == getRealCount() + 1)
				&& mAdapter instanceof BoundrayItemLife;
	}

	@Override
	public int getCount() {
		return isLooping() ? getRealCount() + 2 : getRealCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (isBoundary(position)) {
			return ((BoundrayItemLife) mAdapter).instantiateBoundrayItem(container, toRealPosition(position),
					position == 0);
		}
		return mAdapter.instantiateItem(container, toRealPosition(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (isBoundary(position)) {
			((BoundrayItemLife) mAdapter).destroyBoundrayItem(container, toRealPosition(position), position == 0,
					object);
		} else {
			mAdapter.destroyItem(container, toRealPosition(position), object);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Delegated because every object, boundary copies included, comes from the real adapter.
		return mAdapter.isViewFromObject(view, object);
	}

	@Override
	public void startUpdate(ViewGroup container) {
		mAdapter.startUpdate(container);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		mAdapter.finishUpdate(container);
	}
}
