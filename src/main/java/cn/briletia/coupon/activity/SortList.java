/*
 * Home list of sorts, each shown as a group of brands in a GridListView. Creation and every
 * restart call loadSortList, which sets sortListLoaded and starts a CityListTask. List data comes
 * from CouponManager's sorts and from SortListLoader. The city button shows the selected city's
 * name and is refreshed on resume. A receiver for the selected-city and banner broadcasts is
 * registered in onResume and removed in onPause. Group clicks open SortBrands only when a sort has
 * more brands than its limit, and child clicks record the brand.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.briletia.api.model.Sort;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.task.BaseTask;
import cn.briletia.coupon.R;
import cn.briletia.coupon.activity.profile.MyPocket;
import cn.briletia.coupon.util.AppDataManager;
import cn.briletia.coupon.util.CityListTask;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.util.EmailSettingsHelper;
import cn.briletia.coupon.util.PreferenceHelper;
import cn.briletia.coupon.widget.GridListView;
import cn.briletia.coupon.widget.OnChildClickListener;
import cn.briletia.coupon.widget.OnGroupClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SortList extends BaseListActivity implements OnChildClickListener, OnGroupClickListener {

	// Set once the sort list has been requested.
	static boolean sortListLoaded = false;

	/**
	 * One receiver instance is kept so the same object is unregistered in onPause.
	 */
	private BroadcastReceiver cityReceiver = new SortCityReceiver(SortList.this);

	GridListView gridView;
	private Button cityButton;
	private SortAdapter adapter;

	final void loadSortList() {
		sortListLoaded = true;
		List sorts = new ArrayList();
		AppDataManager.getInstance(SortList.this).fillList(sorts);
		CityListTask task = new CityListTask(SortList.this);
		task.execute();
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.briletia.selected_city_changed");
		filter.addAction("cn.briletia.action.on_banner_get");
		this.registerReceiver(cityReceiver, filter, RECEIVER_NOT_EXPORTED);
	}

	private void unregisterReceivers() {
		this.unregisterReceiver(cityReceiver);
	}

	final void updateCityName() {
		ICity city = LocationManager2.getInstance(this).getSelectedCity();
		// The button text changes only when both the city and its name are non-null; otherwise the
		// old text stays.
		if (city != null) {
			String cityName = city.getName();
			if (cityName != null) {
				cityButton.setText(cityName);
			}
		}
	}

	private void showGuideIfFirst() {
		// The flag defaults to true, so a fresh install sees the email dialog once. The flag is
		// cleared before the dialog is shown, so it won't appear again however the dialog ends.
		if (PreferenceHelper.getInstance(this).getBoolean("app_is_first", true)) {
			PreferenceHelper.getInstance(this).setBoolean("app_is_first", false);
			EmailSettingsHelper.show(this);
		}
	}

	@Override
	protected BaseAdapter createAdapter(List list) {
		adapter = new SortAdapter(this, list);
		return gridView.createAdapter(adapter);
	}

	@Override
	protected void initViews() {
		super.initViews();
		gridView = (GridListView) listView;
		gridView.setDivider(null);
		gridView.setDividerHeight(0);
		gridView.setOnGroupClickListener(this);
		gridView.setOnChildClickListener(this);
		gridView.setOnRefreshListener(new SortRefreshListener(this));
		cityButton = (Button) findViewById(R.id.switch_city);
		cityButton.setOnClickListener(this);
	}

	@Override
	public boolean onGroupClick(GridListView parent, View v, int groupPosition) {
		Sort sort = adapter.getSort(groupPosition);
		// For example, a brand count of 12 with a limit of 8 opens SortBrands for that sort id,
		// while equal counts do nothing. The click is consumed either way.
		if (sort.getBrandCount() > sort.getLimit()) {
			Intent intent = new Intent(this, SortBrands.class);
			intent.putExtra("extra_sort_id", sort.getId());
			startActivity(intent);
		}
		return true;
	}

	@Override
	public boolean onChildClick(GridListView parent, View v, int groupPosition, int childPosition) {
		CouponRecordUtil.record(this, adapter.getBrand(groupPosition, childPosition));
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.sort_list;
	}

	@Override
	protected void onTitleLeftAction() {
	}

	@Override
	protected void onTitleRightAction() {
		// Stores today's day of year (1 to 366) under credit_pocket, then starts MyPocket from the
		// parent activity when there is one, otherwise from this activity.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		PreferenceHelper.getInstance(this).setInt("credit_pocket", today);
		((getParent() != null) ? getParent() : SortList.this).startActivity(new Intent(this, MyPocket.class));
	}

	@Override
	protected void refreshList() {
		super.refreshList();
	}

	@Override
	protected List getDataSource() {
		return CouponManager.getInstance().getSorts();
	}

	@Override
	public BaseTask createLoader() {
		// The loading flag is set before the loader is handed back.
		setLoading(true);
		return new SortListLoader(this, this, getRequestUrl());
	}

	@Override
	public void onClick(android.view.View v) {
		super.onClick(v);
		if (v == cityButton) {
			startActivity(new Intent(SortList.this, SwitchCity.class));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The first-run dialog and loadSortList both run before super.onCreate.
		showGuideIfFirst();
		loadSortList();
		super.onCreate(savedInstanceState);
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		updateCityName();
		// Ends any refresh state left on the grid each time the screen returns.
		gridView.finishRefresh();
		registerReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceivers();
	}

	@Override
	protected void onRestart() {
		// loadSortList runs again on each restart, before super.onRestart.
		loadSortList();
		super.onRestart();
	}
}
