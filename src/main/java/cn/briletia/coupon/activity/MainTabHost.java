/*
 * Hosts the app's four tabs (coupons, nearby, discover, settings) and keeps their badges,
 * background sync and listeners up to date. onCreate checks the located city once per process,
 * schedules a sync every three hours and may start the notice service. onResume registers a
 * broadcast receiver and a location listener, which onPause removes again, then refreshes the
 * badges and may show a one-time upgrade dialog. Back key events are counted instead of closing
 * the screen, and the tab views at indexes 1 to 3 are kept so the badge methods can reach their
 * tab_badge views.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.common.activity.TabBaseActivity;
import cn.briletia.common.location.City;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.util.AppInfo;
import cn.briletia.common.util.PrefsManager;
import cn.briletia.coupon.R;
import cn.briletia.coupon.app.AppComponents;
import cn.briletia.coupon.manager.EventStats;
import cn.briletia.coupon.service.NoticeService;
import cn.briletia.coupon.task.CouponSyncTask;
import cn.briletia.coupon.task.PeriodicTask;
import cn.briletia.coupon.util.AppDataManager;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.util.PreferenceHelper;
import cn.briletia.coupon.util.SyncCallback;

import java.util.List;

public class MainTabHost extends TabBaseActivity {
	/**
	 * Counts Back key events since the last resume. onResume resets it to 0.
	 */
	private int backPressCount = 0;
	private View nearbyTab, discoverTab, settingTab;
	private BroadcastReceiver messageReceiver = new NewMessageReceiver(this);
	private LocationListener locationListener = new LocationChangeListener(this);
	
	/**
	 * Static, so its value survives recreation of this activity within the same process. The city
	 * check in ensureLocation therefore runs at most once per process.
	 */
	static boolean firstLocationCheck = true;
	
	@Override
	protected int getLayoutId() {
		return R.layout.tab_host;
	}
	
	@Override
	protected View createTabView(int index) {
		return getLayoutInflater().inflate(R.layout.tab, null);
	}
	
	@Override
	protected void onTabViewCreated(int index, View tabView) {
		super.onTabViewCreated(index, tabView);
		// Index 0 is not stored. Badges use indexes 1 to 3 in initTabs order: 1 nearby, 2
		// discover, 3 setting.
		if (index == 3) {
			settingTab = tabView;
		} else if (index == 2) {
			discoverTab = tabView;
		} else if (index == 1) {
			nearbyTab = tabView;
		}
	}

	@Override
	protected void initTabs() {
		// The four arrays are indexed by tab position, so tabCount, icons, titles and intents must
		// keep the same length and order.
		tabCount = 4;
		tabIcons = new int[tabCount];
		tabTitles = new CharSequence[tabCount];
		tabIntents = new Intent[tabCount];
		
		tabIcons[0] = R.drawable.tab_coupon;
		tabIcons[1] = R.drawable.tab_nearby;
		tabIcons[2] = R.drawable.tab_discover;
		tabIcons[3] = R.drawable.tab_setting;
		
		tabTitles[0] = "优惠券";
		tabTitles[1] = "附近";
		tabTitles[2] = "发现";
		tabTitles[3] = "设置";
		
		tabIntents[0] = new Intent(this, SortList.class);
		tabIntents[1] = new Intent(this, NearbyBrands.class);
		tabIntents[2] = new Intent(this, DiscoverActivity.class);
		tabIntents[3] = new Intent(this, SettingPage.class);
	}
	
	private void scheduleSync() {
		SyncCallback callback = new SyncCallback(this);
		PeriodicTask task = new PeriodicTask(this, callback);
		// 3 * 60 * 60 * 1000L is 10,800,000 ms, three hours.
		task.setPeriod(3 * 60 * 60 * 1000L);
		task.execute();
	}
	
	private void startNoticeService() {
		PreferenceHelper pref = PreferenceHelper.getInstance(this);
		// The service starts only when the stored "sys_is_notice_on" value is false (false also
		// when the key is missing) and AppUtil reports notices enabled.
		if (!pref.getBoolean("sys_is_notice_on", false) && AppUtil.isNoticeEnabled(this)) {
			startService(new Intent(this, NoticeService.class));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureLocation();
		scheduleSync();
		startNoticeService();
	}
	
	protected void registerListeners() {
		// listen to new message and nearby click broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.briletia.action.on_new_message");
		filter.addAction("cn.briletia.action.on_nearby_click");
		// RECEIVER_NOT_EXPORTED stops other apps from sending these two actions to this receiver.
		registerReceiver(messageReceiver, filter, RECEIVER_NOT_EXPORTED);
		
		// listen to location change
		LocationService.getInstance(this).addListener(locationListener);
	}
	
	protected void unregisterListeners() {
		// This must stay paired with registerListeners, because unregistering a receiver that is
		// not registered throws IllegalArgumentException. onResume and onPause keep the two calls
		// balanced.
		unregisterReceiver(messageReceiver);
		
		LocationService.getInstance(this).removeListener(locationListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CouponDao.getInstance(this).close(); // close database
		
		CouponSyncTask task = CouponSyncTask.getInstance(this);
		// Only a task whose status is RUNNING is cancelled. cancel(true) allows its worker thread
		// to be interrupted.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// stop listening
		unregisterListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		backPressCount = 0; // reset backPressCount
		
		registerListeners();
		
        // refresh the setting and discover tab badges
        refreshCouponBadge();
        refreshNearbyBadge();
        
        showUpgradeDialog();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Every Back event is consumed here, both key down and key up, so one physical press
			// adds 2 to the count.
			onBackPressedCount();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}
	
	final void refreshCouponBadge() {
		if (settingTab == null) {
			return; // to avoid null pointer
		}
		TextView badge = (TextView) settingTab.findViewById(R.id.tab_badge);
		
        // number decides two things below: whether a sync starts and what the settings badge
        // shows.
        int number = CouponDao.getInstance(this).getCount();
        // sync coupons
        if (number > 0) {
        	List coupons = CouponDao.getInstance(this).getCoupons();
        	CouponSyncTask task = CouponSyncTask.getInstance(this);
        	// Skips starting a second sync while the shared task is RUNNING.
        	if (task.getStatus() != AsyncTask.Status.RUNNING) {
        		task.setCoupons(coupons);
        		task.execute();
        	}
        }

        VersionInfo info = AppDataManager.getInstance(this).getVersionInfo();
        // Any update type other than 0 counts as a new version.
        boolean hasNewVersion = info != null && info.getUpdateType() != 0;
        // A new version takes priority and shows "N". Otherwise the coupon count decides: 0 hides
        // the badge, 5 shows "5", and 12 shows "N" because counts above 9 are not written out.
        if (hasNewVersion) {
        	badge.setVisibility(View.VISIBLE);
        	badge.setText("N");
        } else if (number == 0) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.VISIBLE);
			if (number > 9) {
				badge.setText("N");
			} else {
				badge.setText(String.valueOf(number));
			}
		}
        
        // refresh discover tab badge
        TextView discoverBadge = (TextView) discoverTab.findViewById(R.id.tab_badge);
        // Clearing the text, setting a 4sp size and using the small background turn the discover
        // badge into a dot. The dot is visible only while the wifi screen has never been entered.
        discoverBadge.setText("");
        discoverBadge.setTextSize(4.0F);
		discoverBadge.setBackgroundResource(R.drawable.tab_badge_small);
        boolean hasNew = AppUtil.isFirstWifiEntry(this);
        if (hasNew) {
        	discoverBadge.setVisibility(View.VISIBLE);
        } else {
        	discoverBadge.setVisibility(View.GONE);
        }
	}
	
	final void refreshNearbyBadge() {
		if (nearbyTab == null) {
			return;
		}
		TextView badge = (TextView) nearbyTab.findViewById(R.id.tab_badge);
		PreferenceHelper pref = PreferenceHelper.getInstance(this);
		// The value defaults to true, so the nearby badge shows "N" until false is stored under
		// "is_first_nearby".
		boolean isFirst = pref.getBoolean("is_first_nearby", true);
		if (isFirst) {
			badge.setVisibility(View.VISIBLE);
			badge.setText("N");
		} else {
			badge.setVisibility(View.GONE);
		}
	}
	
	private void showUpgradeDialog() {
		VersionInfo version = AppDataManager.getInstance(this).getVersionInfo();
		PrefsManager prefs = PrefsManager.getInstance(this);
		String shown = prefs.getValue("pre_key_new_version_dialog");
		// Versions compare part by part as numbers; e.g. "1.9" < "1.10" shows the dialog.
		if (version != null && shown == null && AppInfo.compareVersions(AppInfo.getVersionName(this), version.getVersion()) < 0) { // 当软件当前版本小于最新版时
			// The flag is stored before the dialog opens, so the dialog appears at most once, even
			// if the user leaves without choosing.
			prefs.markValue("pre_key_new_version_dialog");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("升级提示");

			StringBuffer strb = new StringBuffer();
			strb.append("V" + version.getVersion() + "更新日志\n");
			strb.append(version.getDescription());
			builder.setMessage(strb.toString());
			
			builder.setPositiveButton("更新", new UpgradeConfirmListener(this));
			builder.setNegativeButton("取消", new UpgradeCancelListener(this));
			builder.show();
		}
	}
	
	final void ensureLocation() {
		LocationManager2 lmgr = LocationManager2.getInstance(this);
		// This needs a located position. If there is none yet, firstLocationCheck stays true and a
		// later call can still run the check.
		if (lmgr.isLocated() && firstLocationCheck) {
			firstLocationCheck = false;
			runOnUiThread(new CityCheckRunnable(this));
		}
	}
	
	final void showCitySwitchDialog() {
		City selectedCity = (City) LocationManager2.getInstance(this).getSelectedCity();
		City locatedCity = (City) LocationManager2.getInstance(this).getLocatedCity();

		// Nothing is shown when either city is unknown or when City.equals reports them the same.
		if (selectedCity != null && locatedCity != null && !locatedCity.equals(selectedCity)) {
			// 定位城市与当前城市不同时
			String msg = "您当前选择的城市[" + selectedCity.getName() + "]和当前的定位城市[" + locatedCity.getName() + "]不符，是否切换到定位城市？";
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提醒");
			builder.setMessage(msg);
			builder.setPositiveButton("切换", new CitySwitchConfirmListener(this, locatedCity));
			builder.setNegativeButton("取消", new CitySwitchCancelListener(this));
			builder.show();
		}
	}
	
	private void onBackPressedCount() {
		backPressCount++;
		// One press gives down then up, which is count 1 then 2, and 2 shows the toast. A second
		// press gives 3 then 4, which releases resources and finishes.
		if (backPressCount >= 4) {
			releaseResources();
			finish();
		} else if (backPressCount % 2 == 0) {
			Toast.makeText(this, "再次点击后退键退出程序", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Stops the location service, shared components, event stats and coupon sync before the screen
	 * finishes on the fourth Back event.
	 */
	private void releaseResources() {
		LocationService.getInstance(this).stop();
		AppComponents.getInstance(this).release();
		EventStats.getInstance(this).release();
		
		CouponSyncTask task = CouponSyncTask.getInstance(this);
		task.stopSync();
	}
}
