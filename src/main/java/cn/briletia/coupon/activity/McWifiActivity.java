/*
 * Drives the wifi connection screen as a small state machine kept in currentState. setState clears
 * the container, hides every section and then shows and inflates only the views for the new state.
 * onStart runs an initial WifiConnectTask while the screen is still in state 0. The start button
 * plays a looping sound and runs WifiPreCheckTask, and checkWifiStatus starts at most one
 * WifiStatusTask at a time. The first visit also opens a three-image user guide and records the
 * entry.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.briletia.common.location.LocationManager2;
import cn.briletia.coupon.R;
import cn.briletia.coupon.manager.EventStats;
import cn.briletia.coupon.share.ShareDialogBuilder;
import cn.briletia.coupon.share.ShareListener;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.util.WifiUtil;

public class McWifiActivity extends BaseActivity {
	// 0 init, 1 connecting, 2 checking status, 3 fail, 4 server error, 5 gprs on, 6 unsupported city, 7 success
	private int currentState = 0;
	private TextView statusText, progressText;
	private ViewGroup wifiContainer;
	private Button actionButton;
	private View startView, loadingView, searchingView, retryView;
	private MediaPlayer mediaPlayer;
	/**
	 * Kept in a field for two reasons: a repeated checkWifiStatus does not start a parallel task,
	 * and startSuccessActivity can read its wifi user.
	 */
	private WifiStatusTask wifiStatusTask;
	Handler handler = new Handler();
	
	@Override
	protected void initViews() {
		super.initViews();
		statusText = (TextView) findViewById(R.id.wlan_text);
		actionButton = (Button) findViewById(R.id.share_bt);
		loadingView = findViewById(R.id.wlan_loading);
		progressText = (TextView) findViewById(R.id.wlan_progress_text);
		wifiContainer = (ViewGroup) findViewById(R.id.wifi_container);
		searchingView = findViewById(R.id.wifi_searching);
		startView = findViewById(R.id.wifi_start);
		retryView = findViewById(R.id.wifi_retry);
		
		statusText.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.wlan;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_bt:
			// Any state other than 0 means this press is a retry after a failure, so it is logged
			// under a different event name.
			if (currentState == 0) { // 在连接前按下的连接按钮
				EventStats.getInstance(this).onEvent("first_page_wifi_click", null);
			} else {
				EventStats.getInstance(this).onEvent("retry_button ", null);
			}
			playSound();
			startConnect();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onRightButtonClick() {
		// Sharing is blocked only in states 1 and 2, while a connection attempt is under way.
		if (currentState != 1 && currentState != 2) { // not while connecting
			ShareDialogBuilder.create(this, "分享到", new ShareListener(this)).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showUserGuideIfNeeded();
		
		int cityId = LocationManager2.getInstance(this).getSelectedCity().getId();
		// The checks run in order: wifi off (state 5) wins over an unsupported city (state 6),
		// which wins over the normal start (state 0).
		if (!WifiUtil.isWifiEnabled(this)) { // gprs模式
			setState(5);
		} else if (!WifiUtil.isCitySupported(this, cityId)) { // 不支持城市
			setState(6);
		} else {
			setState(0);
		}
		EventStats.getInstance(this).onEvent("wifi_start_from", "discoverytab");
	}
	
	private void showUserGuideIfNeeded() {
		if (AppUtil.isFirstWifiEntry(this)) { // 首次进入wifi连接界面时
			// The flag is marked before the guide starts, so the guide appears only once.
			// DiscoverActivity's icon and MainTabHost's discover dot read the same flag.
			AppUtil.markWifiEntered(this); // 记录首次点击
			Intent intent = new Intent(this, UserGuideActivity.class); // 跳转用户引导界面
			intent.putExtra("EXTRA_IMGS", new int[] { R.drawable.help1, R.drawable.help2, R.drawable.help3 });
			startActivity(intent);
		}
	}
	
	// 显示连接wifi时的进度
	final void showProgress(int progress) {
		progressText.setText(progress + "%");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground. Limiting the check to state 0 keeps it
		// from running again once the user has started connecting or reached an error.
		if (currentState == 0) { // only in the initial state
			startWifiCheck();
		}
	}
	
	private void playSound() {
		try {
			// The player is created on first use. If it is already playing, it is stopped,
			// released and replaced, so each press restarts the sound.
			if (mediaPlayer == null) {
				mediaPlayer = MediaPlayer.create(this, R.raw.wifi_sound);
			}
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = MediaPlayer.create(this, R.raw.wifi_sound);
			}
			// The sound loops until setState reaches one of states 3 to 7, which call pauseSound,
			// or until onDestroy releases the player.
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (Exception e) {
		}
	}
	
	private void pauseSound() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
		}
	}
	
	private void startWifiCheck() {
		WifiConnectTask task = new WifiConnectTask(this, this);
		task.setCallback(new WifiConnectCallback(this, task));
		task.execute();
	}

	private void startConnect() { // 按下连接wifi按钮
		setState(1);
		WifiPreCheckTask task = new WifiPreCheckTask(this, this);
		task.setCallback(new WifiPreCheckCallback(this));
		task.execute();
	}
	
	final void checkWifiStatus() {
		setState(2);
		// start task
		if (wifiStatusTask == null || wifiStatusTask.getStatus() != AsyncTask.Status.RUNNING) { // 当前没有在执行
			wifiStatusTask = new WifiStatusTask(this, this);
			wifiStatusTask.setCallback(new WifiStatusCallback(this));
			wifiStatusTask.execute();
		}
	}
	
	void setState(int state) {
		currentState = state;
		// Removing the old children first matters because every state inflates into this same
		// container; without it, layouts would pile up.
		wifiContainer.removeAllViews();
		actionButton.setText("开  始");
		// Everything is hidden first and then each case shows only its own views. A value with no
		// case, such as 8, leaves all of them hidden.
		setViewsVisibility(View.INVISIBLE, startView, searchingView, retryView, wifiContainer, loadingView, titleBar.getRightButton());
		
		switch (state) {
		case 0: // init
			setViewsVisibility(View.VISIBLE, startView, loadingView, titleBar.getRightButton());
			break;
			
		case 1: // connecting
			setViewsVisibility(View.VISIBLE, wifiContainer, searchingView);
			inflateLayout(R.layout.wifi_searching);
			break;
			
		case 2: // checking status
			setViewsVisibility(View.VISIBLE, wifiContainer, retryView);
			inflateLayout(R.layout.wifi_retry);
			break;
			
		// show error layout
		case 5: // gprs on
			pauseSound();
			setViewsVisibility(View.VISIBLE, wifiContainer);
			inflateLayout(R.layout.error_gprsisopen);
			break;
			
		case 7: // success
			pauseSound();
			startSuccessActivity();
			// Runs WifiRetryRunnable on this handler 1000 ms after the success screen has been
			// started.
			handler.postDelayed(new WifiRetryRunnable(this), 1000L);
			break;
			
		case 6: // unsupported city
			pauseSound();
			setViewsVisibility(View.VISIBLE, wifiContainer);
			inflateLayout(R.layout.error_unsupport_city);
			break;

		// show error layout and retry button
		case 3: // fail
			EventStats.getInstance(this).onEvent("connect_fail", "wifioff");
			// Both failure states log an event and reset wifi before showing their error layout
			// and the "重新连接" (reconnect) button. Pressing that button takes onClick's retry path.
			WifiUtil.resetWifi(this);
			pauseSound();
			setViewsVisibility(View.VISIBLE, wifiContainer, startView);
			inflateLayout(R.layout.error_wlan);
			actionButton.setText("重新连接");
			break;
		case 4: // server error
			EventStats.getInstance(this).onEvent("connect_fail", "user_account_wifion");
			WifiUtil.resetWifi(this);
			pauseSound();
			setViewsVisibility(View.VISIBLE, wifiContainer, startView);
			inflateLayout(R.layout.wifi_server_error);
			actionButton.setText("重新连接");
			break;
		default:
			break;
		}
	}
	
	private void setViewsVisibility(int visibility, View...views) {
		for (View view : views) {
			view.setVisibility(visibility);
		}
	}
	
	private void inflateLayout(int id) {
		LayoutInflater inflater = getLayoutInflater();
		// Passing wifiContainer as the root attaches the inflated views to it straight away.
		inflater.inflate(id, wifiContainer);
	}
	
	private void startSuccessActivity() {
		Intent intent = new Intent(this, MCWifiSuccess.class);
		// Without a status task the extra is left out, and MCWifiSuccess then reads null.
		if (wifiStatusTask != null) {
			intent.putExtra("extra_wifi_user", wifiStatusTask.getWifiUser());
		}
		startActivity(intent);
	}
	
	void showConnectedCount(int count) {
		statusText.setVisibility(View.VISIBLE);
		SpannableStringBuilder b = new SpannableStringBuilder();
		b.append("已有 ");
		// pos marks where the count starts, so only the number is coloured. For a count of 12, "已有
		// " is 3 characters and the span covers positions 3 to 5.
		int pos = b.length();
		b.append("" + count);
		int color = getResources().getColor(R.color.green);
		b.setSpan(new ForegroundColorSpan(color), pos, b.length(), 0);
		b.append(" 人成功联网");
		statusText.setText(b);
	}
}
