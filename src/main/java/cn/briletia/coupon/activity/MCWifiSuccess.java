/*
 * Shows the wifi success page with a share button. Only the share button's id opens the share
 * dialog; other clicks reach just the base handler. On creation it starts a WifiUserTask for the
 * user in "extra_wifi_user", wrapped in a PeriodicTask with a one-hour period.
 */
package cn.briletia.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.share.ShareDialogBuilder;
import cn.briletia.coupon.share.ShareListener;
import cn.briletia.coupon.task.PeriodicTask;

public class MCWifiSuccess extends BaseActivity {
	TextView resultText;
	
	@Override
	protected void initViews() {
		super.initViews();
		resultText = (TextView) findViewById(R.id.wifi_success_result_text);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wlan_success;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_bt:
			showShareDialog();
			break;
		default:
			break;
		}
	}
	
	private void showShareDialog() {
		ShareDialogBuilder.create(this, "分享到", new ShareListener(this)).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadWifiUser();
	}
	
	private void loadWifiUser() {
		// The extra is absent, so this is null, when McWifiActivity had no status task. The value
		// is passed to WifiUserTask as it is.
		String wifiUser = getIntent().getStringExtra("extra_wifi_user");
		WifiUserTask task = new WifiUserTask(this, this, wifiUser);
		PeriodicTask periodicTask = new PeriodicTask(this, task);
		// 60 * 60 * 1000L is 3,600,000 ms, one hour.
		periodicTask.setPeriod(60 * 60 * 1000L);
		periodicTask.execute();
	}
}
