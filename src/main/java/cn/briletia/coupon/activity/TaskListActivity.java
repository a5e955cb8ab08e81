/*
 * Hosts two swipeable pages, a download-task list and a sign-in task list, in a ViewPager with two
 * text tabs above it. Tab clicks and page swipes both go through refreshTabState, which keeps
 * mCurrIndex, the visible page and the tabs' selected state in step. The pager adapter reads
 * straight from mFragmentList, so initElement fills that list before it attaches the adapter.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.briletia.coupon.R;

import java.util.ArrayList;

public class TaskListActivity extends BaseFrameActivity implements View.OnClickListener {

	private ViewPager mPager;
	private ArrayList<Fragment> mFragmentList;
	private int mCurrIndex = 0;
	private TextView mDownloadList;
	private TextView mSignList;

	private static final int DOWNLOAD_TAB = 0;
	private static final int SIGN_TAB = 1;

	@Override
	protected int getLayout() {
		return R.layout.activity_task_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("极速任务");
		initElement();
	}

	private void initElement() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mDownloadList = (TextView) findViewById(R.id.tv_download_list);
		mSignList = (TextView) findViewById(R.id.tv_sign_list);
		mDownloadList.setOnClickListener(this);
		mSignList.setOnClickListener(this);
		
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new DownloadTaskListFragment());
		mFragmentList.add(new SignInTaskListFragment());
		
		mPager.setAdapter(mAdapter);
		// The starting state is set directly rather than through refreshTabState: page 0 is shown
		// and only the download tab is marked selected.
		mPager.setCurrentItem(0);
		mDownloadList.setSelected(true);
		mPager.setOnPageChangeListener(new OnPageChangeListener());
	}
	
	private void refreshTabState(int index) {
		mCurrIndex = index;
		// When a swipe triggers this through onPageSelected, the pager is already on this page, so
		// this call does not move it.
		mPager.setCurrentItem(index);
		if (mCurrIndex == DOWNLOAD_TAB) {
			mSignList.setSelected(false);
			mDownloadList.setSelected(true);
		} else {
			mDownloadList.setSelected(false);
			mSignList.setSelected(true);
		}
	}

	private class OnPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Only the two known page indexes update the tabs; any other position is ignored.
			if (position == DOWNLOAD_TAB || position == SIGN_TAB) {
				refreshTabState(position);
			}
		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Serves fragments by index from mFragmentList, so the page count is that list's size, which
	 * is 2 once initElement has run.
	 */
	private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_download_list:
			refreshTabState(DOWNLOAD_TAB);
			break;
		case R.id.tv_sign_list:
			refreshTabState(SIGN_TAB);
			break;
		default:
			// Clicks on any other view are passed to the base class's handler.
			super.onClick(v);
		}
	}
}
