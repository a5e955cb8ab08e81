/*
 * Acts as a splash screen: it shows the version text, then after two seconds decides where to go.
 * With no selected city it opens SwitchCity for a result, and that result leads to the tab host.
 * Otherwise it goes straight to the tab host. The delayed run is removed in onDestroy so it cannot
 * fire after the screen is gone.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import cn.briletia.common.location.LocationManager2;
import cn.briletia.common.util.AppInfo;
import cn.briletia.common.util.PrefsManager;
import cn.briletia.coupon.R;

public class Main extends BaseActivity implements Runnable {
	private Handler handler = new Handler();
	private TextView versionText;
	
	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		versionText = (TextView) findViewById(R.id.main_version_text);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		com.c.a.a_2.c(this);
		showVersion();
		
		// Posts this Runnable to the main thread's handler, so run() executes on the UI thread
		// after 2000 ms.
		handler.postDelayed(this, 2000L);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 0 is the city picker started in run(). resultCode is not read, so any
		// return from the picker continues to the tab host.
		case 0:
			gotoMainTab();
			break;
		}
	}
	
	private void showVersion() {
		String versionName = AppInfo.getVersionName(this);
		String version = "V " + versionName;
		version += " \n" + "样例工作室出品";
		versionText.setText(version);
	}
	
	private void checkUserGuide() {
		PrefsManager prefs = PrefsManager.getInstance(this);
		// A null flag means the guide has never been shown. Marking the flag right after starting
		// the guide makes it a one-time step.
		if (prefs.getFlag("_show_user_guide") == null) {
			startActivity(new Intent(this, UserGuideActivity.class));
			prefs.markFlag("_show_user_guide");
		}
	}
	
	private void gotoMainTab() {
		startActivity(new Intent(this, MainTabHost.class));
		// finish() takes the splash off the back stack, so Back in the tab host does not return
		// here.
		finish();
	}
	
	@Override
	public void run() {
		LocationManager2 manager = LocationManager2.getInstance(this);
		
		if (manager.getSelectedCity() == null) {
			Intent intent = new Intent(this, SwitchCity.class);
			intent.putExtra("extra_title", "初次使用，请选择城市");
			startActivityForResult(intent, 0);
		} else {
			gotoMainTab();
		}
		
		checkUserGuide();
	}
}
