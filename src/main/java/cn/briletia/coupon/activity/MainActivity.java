/*
 * Hosts three tab fragments in one container and switches them by show and hide rather than
 * replace, so each fragment keeps its state. initViews adds all three once, tagged by class name,
 * and selectTab then shows one and marks its tab. A task id in the starting or a later intent
 * switches to the task wall and opens the task list. A successful city pick is passed to every
 * added fragment that implements RefreshFragment, and the settings fragment's flags drive one
 * badge through onSettingInfoUpdate.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.briletia.coupon.R;

/**
 * 主界面: three tabs (coupons, task wall, settings) over one fragment container.
 */
public class MainActivity extends BaseActivity implements SettingFragment.SettingInfoUpdateListener {

	public static final String EXTRA_TASK_ID = "extra_task_id";
	public static final int TAB_COUPON = 0;
	public static final int TAB_OFFERWALL = 1;
	public static final int TAB_SETTING = 2;

	/**
	 * Index i here matches mTabs[i], mSelectedMarks[i] and the TAB_* constants, and the class
	 * names also serve as fragment tags, so all of these must keep the same order.
	 */
	private static final Class<?>[] TAB_FRAGMENTS = { CouponFragment.class, OfferWallFragment.class,
			SettingFragment.class };
	private View[] mTabs;
	private View[] mSelectedMarks;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void initViews() {
		mTabs = new View[] { findViewById(R.id.rl_coupon), findViewById(R.id.rl_offerwall),
				findViewById(R.id.rl_setting) };
		mSelectedMarks = new View[] { findViewById(R.id.iv_coupon_seleceted),
				findViewById(R.id.iv_offer_seleceted), findViewById(R.id.iv_setting_seleceted) };
		for (View tab : mTabs) {
			tab.setOnClickListener(this);
		}
		// All tabs are added at once (the others hidden), so the settings tab reports its dots early.
		FragmentManager fm = getSupportFragmentManager();
		// After re-creation the fragment manager restores the tagged fragments, and adding them
		// again would duplicate them, so the add runs only when the first tag is missing.
		if (fm.findFragmentByTag(TAB_FRAGMENTS[0].getName()) == null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Class<?> c : TAB_FRAGMENTS) {
				ft.add(R.id.container, Fragment.instantiate(this, c.getName()), c.getName());
			}
			// commitNow makes the fragments findable by tag at once; selectTab, right below, looks
			// them up and would get null after a pending commit.
			ft.commitNow();
		}
		selectTab(TAB_COUPON);
		openTask(getIntent());
	}

	public void selectTab(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAB_FRAGMENTS.length; i++) {
			Fragment f = fm.findFragmentByTag(TAB_FRAGMENTS[i].getName());
			if (i == index) {
				ft.show(f);
			} else {
				ft.hide(f);
			}
			mTabs[i].setSelected(i == index);
			mSelectedMarks[i].setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
		}
		// Allowing state loss lets onNewIntent switch tabs even after the activity's state has
		// been saved.
		ft.commitNowAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				selectTab(i);
				return;
			}
		}
		super.onClick(v);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		openTask(intent);
	}

	/** A task link (RedirectActivity, "cashopenTaskById") opens the task wall and its task list. */
	private void openTask(Intent intent) {
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra(EXTRA_TASK_ID))) {
			selectTab(TAB_OFFERWALL);
			startActivity(new Intent(this, TaskListActivity.class).putExtra(EXTRA_TASK_ID,
					intent.getStringExtra(EXTRA_TASK_ID)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ChooseSelectedCity (started by SettingFragment through this activity) has stored the city.
		if (requestCode == SettingFragment.REQUEST_CITY_CODE && resultCode == RESULT_OK) {
			for (Class<?> c : TAB_FRAGMENTS) {
				Fragment f = getSupportFragmentManager().findFragmentByTag(c.getName());
				if (f instanceof RefreshFragment && f.isAdded()) {
					((RefreshFragment) f).refresh();
				}
			}
		}
	}

	@Override
	public void onSettingInfoUpdate(boolean... isNew) {
		boolean show = false;
		// Any true flag shows the badge; with no arguments it stays hidden.
		for (boolean b : isNew) {
			show |= b;
		}
		findViewById(R.id.iv_setting_new).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
