// Stand-in for ViewPagerIndicator's TabPageIndicator (its apklib does not compile on SDK 35): one tab per page title.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends LinearLayout {
	private ViewPager pager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The real TabPageIndicator throws IllegalStateException when the pager has no adapter and
	 * returns at once if the same pager is bound again; this stub rebuilds the tabs every time.
	 */
	public void setViewPager(ViewPager view) {
		pager = view;
		removeAllViews();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			final int page = i;
			TextView tab = new TextView(getContext());
			tab.setText(view.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 16, 0, 16);
			tab.setOnClickListener(v -> setCurrentItem(page));
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		view.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		select(view.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
		select(item);
	}

	private void select(int item) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
			getChildAt(i).setBackgroundColor(i == item ? 0xFFFF8C1A : 0);
		}
	}
}
