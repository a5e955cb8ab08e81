/*
 * Feeds a ViewPager with one BrandDetailFragment per coupon. Each fragment gets its coupon and,
 * inside CouponDetailsSlider, that activity's brand. Live fragments are tracked by position as the
 * pager attaches and removes pages, so callers can reach the fragment of a kept page.
 */
package cn.briletia.coupon.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

/**
 * One BrandDetailFragment per coupon; getFragment gives the page's fragment while it exists.
 */
class CouponPagerAdapter extends FragmentStatePagerAdapter {
	private final Context context;
	private final List coupons;
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	CouponPagerAdapter(Context context, FragmentManager manager, List coupons) {
		super(manager);
		this.context = context;
		this.coupons = coupons;
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Fragment getItem(int position) {
		Bundle args = new Bundle();
		// Each coupon must be Serializable, or this cast fails.
		args.putSerializable("extra_coupon", (Serializable) coupons.get(position));
		// Any other host leaves "extra_brand" out of the arguments.
		if (context instanceof CouponDetailsSlider) {
			args.putSerializable("extra_brand", ((CouponDetailsSlider) context).brand);
		}
		return Fragment.instantiate(context, BrandDetailFragment.class.getName(), args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Fragments are recorded here rather than in getItem because the pager also calls this for
		// fragments restored from saved state, which getItem never builds.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The entry is removed before the superclass drops the page, so getFragment returns null
		// for any page outside the pager's kept range.
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
