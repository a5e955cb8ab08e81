/*
 * Supplies three PurchasedListFragment pages and passes each its index as tab. The fragment uses
 * that index into PurchasedCoupons.allStatuses, so that array must be in the same order as TITLES.
 * FragmentPagerAdapter calls getItem only when it has no fragment for that position.
 */
package cn.briletia.coupon.activity.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The three tabs of the purchased coupons: unused, used, expired. */
class CouponPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = { "未使用", "已使用", "已过期" };

    CouponPagerAdapter(PurchasedCoupons activity, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = new PurchasedListFragment();
        Bundle args = new Bundle();
        args.putInt("tab", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
