/*
 * Shows a list of brands near the device and keeps it in step with the device location. On each
 * resume it empties the cached list if the last load had no location or was made more than 100 m
 * from the current one, posts a refresh to the UI thread, and registers two LocationService
 * listeners plus a receiver for the selected-city broadcast; onPause removes all three. Every load
 * goes through a new BrandLoader kept in the loader field, and that loader's location is what the
 * next resume compares against. Empty-result tips pick their text and click action from the result
 * code, and item clicks record the tapped brand.
 */
package cn.briletia.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.briletia.common.location.City;
import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.location.LocationUpdateListener;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.AppInfo;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.CouponManager;
import cn.briletia.coupon.util.CouponRecordUtil;
import cn.briletia.coupon.util.CouponRequest;
import cn.briletia.coupon.util.PreferenceHelper;
import cn.briletia.coupon.widget.TipsView;

import java.util.List;

public class NearbyBrands extends BaseDataActivity implements AdapterView.OnItemClickListener {

	/**
	 * The listeners and the receiver are fields because the same objects must be passed both to
	 * add or register and to remove or unregister. Android throws on unregistering a receiver it
	 * does not know.
	 */
	private BroadcastReceiver cityChangeReceiver = new CityChangeReceiver(this);
	private LocationUpdateListener locationListener = new NearbyLocationListener(this);
	private LocationListener cityListener = new NearbyCityListener(this);

	TextView headerText;

	@Override
	protected BaseAdapter createAdapter(List list) {
		return new BrandAdapter(this, this, list);
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added,
	 * so a direct cast to BrandAdapter would fail without this unwrap.
	 */
	private Adapter unwrapAdapter(AdapterView av) {
		Adapter adapter = av.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}

	@Override
	protected void initViews() {
		super.initViews();
		headerText = (TextView) findViewById(R.id.nearby_header);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void showEmptyTips(int result, TipsView tipsView) {
		super.showEmptyTips(result, tipsView);
		// For code 18 the tip depends on device state. If both location providers are off, it
		// links to the system location settings. Otherwise, with no SIM serial, it shows a hint
		// and clears the click action. Otherwise it offers a retry.
		if (result == 18) {
			final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Both providers must be off to get the settings prompt. For example, GPS off but
			// network on falls through to the SIM check.
			if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				tipsView.setContent("您未开启系统wifi/gps定位功能");
				tipsView.setTips("点击去开启定位功能");
				tipsView.setOnClickIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			} else {
				if (AppInfo.getSimSerial(this) == null) {
					tipsView.setContent("没有安装sim卡会降低定位成功率");
					tipsView.setTips("插上sim卡试试吧");
					tipsView.setOnClickListener(null);
				} else {
					tipsView.setContent("暂时获取不到您的位置");
					tipsView.setTips("请稍后刷新重试");
					tipsView.setOnClickListener(new RetryClickListener(this));
				}
			}
		} else if (result == 312) {
			LocationManager2 lm = LocationManager2.getInstance(this);
			City selectedCity = (City) lm.getSelectedCity();
			City locatedCity = (City) lm.getLocatedCity();
			// If either city is null, or the two are equal, the tips set by super.showEmptyTips
			// stay unchanged.
			if (selectedCity != null && locatedCity != null && !locatedCity.equals(selectedCity)) {
				tipsView.setContent("您选择的城市[" + selectedCity.getName() + "]和定位城市[" + locatedCity.getName() + "]不一致");
				tipsView.setTips("点击切换到定位城市");
				tipsView.setOnClickListener(new CitySwitchClickListener(this, lm, locatedCity));
			}
		} else if (result == BaseListActivity.RESULT_EMPTY) {
			tipsView.setContent("附近暂时没有支持的商铺");
			tipsView.setTips("去查看其他的店铺吧");
			tipsView.setOnClickListener(new ShopMissingClickListener(this));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.brand_list;
	}

	/**
	 * Replaced on every createLoader call and null until the first one. clearIfLocationMoved reads
	 * its location to decide whether the cached list is stale.
	 */
	BrandLoader loader;

	@Override
	protected void onRefreshData() {
		super.onRefreshData();
	}

	// Drops the cached brands when no location was used yet or the user moved more than 100 m.
	private void clearIfLocationMoved() {
		Location newLocation = LocationService.getInstance(this).getLocation();
		Location oldLocation = null;
		if (loader != null) {
			oldLocation = loader.getLocation();
		}
		// Worked cases: no previous loader or location clears the list; a move of 150 m clears it;
		// a move of 80 m keeps it. With an old location but a null new one, the && short-circuits
		// and nothing is cleared.
		if (oldLocation == null || newLocation != null && newLocation.distanceTo(oldLocation) > 100.0F) {
			if (dataList != null)
				dataList.clear();
		}
	}

	@Override
	protected List getDataSource() {
		return createRequest();
	}

	@Override
	protected void onTitleLeftAction() {
		bindBackButton(titleBar.getLeftButton());
	}

	@Override
	protected CouponRequest createRequest() {
		return CouponManager.getInstance().getRequest(-101);
	}

	@Override
	public BaseTask createLoader() {
		// A fresh loader is made for each load, so the loader field always holds the location of
		// the most recent request.
		loader = new BrandLoader(this, pageInfo.getPageKey());
		// Code messages are turned off only for a load that starts with an empty list; loads onto
		// an existing list keep the loader's default.
		if (dataList.size() == 0) {
			loader.setShowCodeMsg(false);
		}
		loader.setCallback(new BrandLoadCallback(this));
		return loader;
	}

	final void refreshOnUiThread() {
		runOnUiThread(new UiRefreshTask(this));
	}

	private void registerListeners() {
		LocationService.getInstance(this).addListener(locationListener);
		LocationService.getInstance(this).addListener(cityListener);
		IntentFilter filter = new IntentFilter("action.briletia.selected_city_changed");
		this.registerReceiver(cityChangeReceiver, filter, RECEIVER_NOT_EXPORTED);
	}

	private void unregisterListeners() {
		LocationService.getInstance(this).removeListener(locationListener);
		LocationService.getInstance(this).removeListener(cityListener);
		this.unregisterReceiver(cityChangeReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation: clears the first-visit flag and announces the open with a
		// broadcast.
		PreferenceHelper.getInstance(this).setBoolean("is_first_nearby", false);
		NearbyBrands.this.sendBroadcast(new Intent("cn.briletia.action.on_nearby_click"));
	}

	@Override
	protected void onResume() {
		// The stale check runs before super.onResume, so any refresh the base class starts on
		// resume already sees the emptied list.
		clearIfLocationMoved();
		super.onResume();
		refreshOnUiThread();
		// Listeners are added on every resume and removed on every pause, so location and city
		// updates reach this screen only while it is in the foreground.
		registerListeners();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == listView) {
			// Header rows shift positions. With one header, a click at position 1 becomes brand 0,
			// and a click on the header becomes -1, which the bounds check ignores.
			position -= listView.getHeaderViewsCount();
			BrandAdapter adapter = (BrandAdapter) unwrapAdapter(parent);
			if (position >= 0 && position < adapter.getCount()) {
				CouponRecordUtil.record(this, adapter.getBrand(position));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterListeners();
	}

}
