/*
 * Receives an intent launched from a URI, maps the URI's host to a known target screen, forwards
 * to that screen, and then finishes itself. A host it does not recognise produces a toast instead
 * of a launch. Because onNewIntent also re-runs initParams, a reused instance handles each new URI
 * the same way.
 */
package cn.briletia.coupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.MyToast;

import java.util.EnumSet;
import java.util.Locale;

public class RedirectActivity extends Activity {

	public static final String EXTRA_TITLE = "extra_title";
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initParams();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		initParams();
	}
	
	private void initParams() {
		Uri data = getIntent().getData();
		// The title extra is read before the URI is handled so that getCouponIntent can pass it on
		// as "extra_title".
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		if (data != null) {
			String dest = data.getHost();
			boolean fromWeb = true;
			CustomUrl url = CustomUrl.getUrlByName(dest);
			
			Intent intent = null;
			// unknown hosts leave intent null and fall through to the "unsupported" toast
			if (url != null) {
				switch (url) {
				case couponopenshop:
					intent = getCouponIntent(data);
					break;
				case cashopenTaskById:
					intent = getTaskIntent(data);
					break;
				default:
					break;
				}
			}
			// The activity finishes before launching the target, so it does not stay on the back
			// stack. Exceptions from the launch or the toast are only logged.
			finish();
			try {
				if (intent != null) {
					if (fromWeb) {
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					startActivity(intent);
				} else {
					MyToast.makeText(RedirectActivity.this, "您当前版本不支持此连接，请升级至最新版本").show();
				}
			} catch (Exception e) {
				if (e != null) {
					Log.e("coupon", String.valueOf(e.getMessage()));
				}
			}
		}
	}
	
	/**
	 * Opens MainActivity. CLEAR_TOP together with SINGLE_TOP reuses an existing instance brought
	 * to the top instead of stacking a new one. The taskid query value is added only when it is
	 * non-empty.
	 */
	private Intent getTaskIntent(Uri data) {
		Intent intent = new Intent(this, MainActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			String taskid = data.getQueryParameter("taskid");
			if (StringUtils.isNotEmpty(taskid)) {
				intent.putExtra(MainActivity.EXTRA_TASK_ID, taskid);
			}
		} catch (Exception e) {

		}
		return intent;
	}
	
	private Intent getCouponIntent(Uri data) {
		Intent intent = new Intent(this, CouponListActivity.class);	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		try {
			String shopId = data.getQueryParameter("shopid");
			if (StringUtils.isNotEmpty(shopId)) {
				intent.putExtra("extra_shop_id", shopId);
			}
			intent.putExtra("extra_title", mTitle);
		} catch (Exception e) {
		
		}
		return intent;
	}
	
	public enum CustomUrl {
		couponopenshop,//打开优惠券列表
		cashopenTaskById,//打开任务详情
		;
		/**
		 * Matches without regard to case and ignores underscores in the host, so
		 * "cash_open_task_by_id" becomes "cashopentaskbyid" and matches cashopenTaskById. A null
		 * or unmatched name returns null.
		 */
		public static CustomUrl getUrlByName(String name) {
			if (name != null) {
				name = name.toLowerCase(Locale.getDefault()).replace("_", "");
				EnumSet<CustomUrl> set = EnumSet.allOf(CustomUrl.class);
				for (CustomUrl type : set) {
					if (type.name().toLowerCase(Locale.getDefault()).equals(name)) {
						return type;
					}
				}
			}
			return null;
		}
	}
	
	
}
