/*
 * Shows the discover page with two entries: one opens the wifi connection screen and one opens the
 * more-apps screen. On creation it also schedules two jobs that run once a day. initViews sends
 * clicks on both entries to this activity, and onClick chooses the target by comparing the clicked
 * view with the stored fields. onResume sets the wifi entry's arrow and icon again each time the
 * page returns to the front.
 */
package cn.briletia.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.coupon.R;
import cn.briletia.coupon.task.PeriodicTask;
import cn.briletia.coupon.util.AppUtil;
import cn.briletia.coupon.widget.TwoLineView;

public class DiscoverActivity extends BaseActivity {
	private TwoLineView wifiEntry, moreEntry;
	
	@Override
	protected void initViews() {
		super.initViews();
		wifiEntry = (TwoLineView) findViewById(R.id.discover_wifi);
		moreEntry = (TwoLineView) findViewById(R.id.discover_more);
		wifiEntry.setOnClickListener(this);
		moreEntry.setOnClickListener(this);
		
		TextView titleView = wifiEntry.getTitleView();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
		params.addRule(RelativeLayout.LEFT_OF, -1);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.discover_activity;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == wifiEntry) {
			startActivity(new Intent(this, McWifiActivity.class));
		} else if (v == moreEntry) {
			startActivity(new Intent(this, MoreActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// schedule tasks
		scheduleTasks();
	}
	
	private void scheduleTasks() {
		PeriodicTask task = new PeriodicTask(this, new CategoryPrefetchJob(this));
		// 24 * 60 * 60 * 1000L is 86,400,000 ms, one day, and both tasks use it. The L suffix
		// makes the product a long.
		task.setPeriod(24 * 60 * 60 * 1000L);
		task.execute();
		
		task = new PeriodicTask(this, new LocationRefreshJob(this));
		task.setPeriod(24 * 60 * 60 * 1000L);
		task.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume rather than once in initViews. That way the icon follows the
		// first-entry flag after the user comes back from McWifiActivity, which marks that flag on
		// the first visit.
		wifiEntry.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_gray, 0);
		if (AppUtil.isFirstWifiEntry(this)) {
			wifiEntry.setIcon(R.drawable.discovery_wifi_arrow);
		} else {
			wifiEntry.setIcon(R.drawable.discovery_wifi);
		}
	}
}
