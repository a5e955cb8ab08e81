/*
 * Settings screen built from TwoLineView rows, two checkboxes and an update badge. The activity
 * itself listens for clicks on every row and for changes to both checkboxes. Tapping the Wi-Fi or
 * push row only toggles its checkbox, and the checkbox listener alone writes the preference
 * through AppUtil, so row and box share one path. onResume refreshes the city name, update status,
 * feedback email and unread notice count every time. Changes made in the screens this page opens,
 * such as the city switch, notice box or email dialog, therefore show when the user returns.
 */
package cn.briletia.coupon.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.util.AppInfo;
import cn.briletia.common.widget.CommonToast;
import cn.briletia.coupon.R;
import cn.briletia.coupon.util.AppDataManager;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.util.EmailSettingsHelper;
import cn.briletia.coupon.widget.TwoLineView;

public class SettingPage extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox wifiCheckBox;
	private CheckBox pushCheckBox;
	private TwoLineView noticeItem;
	private TwoLineView pushItem;
	private TwoLineView wifiItem;
	private TwoLineView cityItem;
	private TwoLineView feedbackItem;
	private TwoLineView clearCacheItem;
	private TwoLineView updateItem;
	private TwoLineView helpItem;
	private TwoLineView contactItem;
	private TwoLineView aboutItem;
	private ImageView updateBadge;
	private View guideItem;

	/**
	 * A null or empty address shows a prompt to set one; otherwise the row shows the stored
	 * address.
	 */
	final void refreshEmail() {
		String email = AppUtil.getEmail(this);
		if (email == null || email.equals("")) {
			feedbackItem.setContent("点击设置邮箱地址");
		} else {
			feedbackItem.setContent(email);
		}
	}

	private void refreshNoticeCount() {
		// For example, a count of 3 shows "3条新信息" in blue. Zero or any lower value shows the
		// no-news text in dark grey.
		int count = CouponDao.getInstance(this).getUnreadCount();
		String text = "";
		if (count > 0) {
			text = count + "条新信息";
			noticeItem.setContentTextColor(this.getResources().getColor(R.color.blue));
		} else {
			text = "暂无新消息";
			noticeItem.setContentTextColor(this.getResources().getColor(R.color.grey_dark));
		}
		noticeItem.setContent(text);
	}

	private void refreshUpdateStatus() {
		VersionInfo latest = AppDataManager.getInstance(this).getVersionInfo();
		// When no VersionInfo is known, the row looks the same as when the app is up to date:
		// badge hidden and "latest version" text.
		if (latest != null) {
			// Version names are compared part by part as numbers. The same rule is used in onClick
			// for updateItem, so change both together.
			if (AppInfo.compareVersions(AppInfo.getVersionName(this), latest.getVersion()) < 0) {
				updateBadge.setVisibility(View.VISIBLE);
				updateItem.setContent("可以开始更新了");
			} else {
				updateBadge.setVisibility(View.GONE);
				updateItem.setContent("当前已是最新版本");
			}
		} else {
			updateBadge.setVisibility(View.GONE);
			updateItem.setContent("当前已是最新版本");
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		noticeItem = (TwoLineView) findViewById(R.id.item_notice);
		cityItem = (TwoLineView) findViewById(R.id.item_city);
		feedbackItem = (TwoLineView) findViewById(R.id.item_feedback);
		wifiItem = (TwoLineView) findViewById(R.id.item_wifi);
		wifiCheckBox = (CheckBox) findViewById(R.id.wifi_check);
		wifiCheckBox.setOnCheckedChangeListener(this);
		// The listener is attached before setChecked. If the stored state differs from the
		// layout's initial state, onCheckedChanged fires here and writes the value just read back
		// to AppUtil. The Wi-Fi box shows the inverse of the wifi-off flag.
		wifiCheckBox.setChecked(!AppUtil.isWifiOff(this));
		pushItem = (TwoLineView) findViewById(R.id.item_push);
		pushCheckBox = (CheckBox) findViewById(R.id.push_check);
		pushCheckBox.setOnCheckedChangeListener(this);
		pushCheckBox.setChecked(AppUtil.isPushOn(this));
		clearCacheItem = (TwoLineView) findViewById(R.id.item_clear_cache);
		updateItem = (TwoLineView) findViewById(R.id.item_update);
		updateBadge = (ImageView) findViewById(R.id.update_badge);
		helpItem = (TwoLineView) findViewById(R.id.item_help);
		contactItem = (TwoLineView) findViewById(R.id.item_contact);
		aboutItem = (TwoLineView) findViewById(R.id.item_about);
		guideItem = findViewById(R.id.guide_shadow);

		guideItem.setOnClickListener(this);
		noticeItem.setOnClickListener(this);
		cityItem.setOnClickListener(this);
		wifiItem.setOnClickListener(this);
		// Wi-Fi and push descriptions are limited to one line.
		wifiItem.getContentView().setLines(1);
		pushItem.setOnClickListener(this);
		pushItem.getContentView().setLines(1);
		feedbackItem.setOnClickListener(this);
		clearCacheItem.setOnClickListener(this);
		updateItem.setOnClickListener(this);
		helpItem.setOnClickListener(this);
		contactItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_page;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == wifiCheckBox) {
			// The stored flag is inverted: unchecking the box calls setWifiOff(true).
			AppUtil.setWifiOff(this, !isChecked);
		} else if (buttonView == pushCheckBox) {
			AppUtil.setPushOn(this, isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view. After that, v is matched against each row by
		// identity.
		super.onClick(v);
		if (v == guideItem) {
			Intent intent = new Intent(this, UserGuideActivity.class);
			// The guide opens UserGuideActivity with three help images passed in EXTRA_IMGS.
			intent.putExtra("EXTRA_IMGS", new int[] { R.drawable.store_help1, R.drawable.store_help2, R.drawable.store_help3 });
			startActivity(intent);
		} else if (v == noticeItem) {
			startActivity(new Intent(this, NoticeBox.class));
		} else if (v == cityItem) {
			startActivity(new Intent(this, SwitchCity.class));
		} else if (v == feedbackItem) {
			EmailSettingsHelper.show(this, new EmailSetCallback(this));
		} else if (v == wifiItem) {
			// Toggling here goes through onCheckedChanged, which stores the new value.
			wifiCheckBox.setChecked(!wifiCheckBox.isChecked());
		} else if (v == pushItem) {
			pushCheckBox.setChecked(!pushCheckBox.isChecked());
		} else if (v == clearCacheItem) {
			new AlertDialog.Builder(this).setTitle("重要").setIcon(android.R.drawable.ic_dialog_alert).setMessage("是否清除图片缓存？").setPositiveButton("确定", new ClearImageCacheClickListener(this)).setNegativeButton("取消", null).show();
		} else if (v == updateItem) {
			// Version info is read again at click time rather than taken from onResume, so an
			// update found after the screen opened is acted on.
			VersionInfo latest = AppDataManager.getInstance(this).getVersionInfo();
			if (latest != null) {
				if (AppInfo.compareVersions(AppInfo.getVersionName(this), latest.getVersion()) < 0) {
					startActivity(new Intent(this, UpdateActivity.class));
				} else {
					CommonToast.makeText(this, "暂无更新").show();
				}
			} else {
				CommonToast.makeText(this, "暂无更新").show();
			}
		} else if (v == helpItem) {
			startActivity(new Intent(this, Feedback.class));
		} else if (v == contactItem) {
			startActivity(new Intent(this, ContactActivity.class));
		} else if (v == aboutItem) {
			startActivity(new Intent(this, AboutActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ICity selectedCity = LocationManager2.getInstance(this).getSelectedCity();
		// Without a selected city, the row keeps whatever text it already had.
		if (selectedCity != null) {
			cityItem.setContent("当前城市：" + selectedCity.getName());
		}
		refreshUpdateStatus();
		refreshEmail();
		refreshNoticeCount();
	}
}
