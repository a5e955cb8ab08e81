/*
 * Shows the splash layout for three seconds, then opens MainActivity and finishes; removing the
 * pending run in onDestroy means leaving early never launches the main screen.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.briletia.coupon.R;

/**
 * 启动界面
 * 
 */
public class SplashActivity extends BaseActivity implements Runnable {

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mHandler = new Handler();
		mHandler.postDelayed(this, 3 * 1000);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	public void run() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
