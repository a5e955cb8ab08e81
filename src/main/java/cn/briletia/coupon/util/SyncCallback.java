/*
 * Each run() starts a new task that sends the installed version code to the "version" call. On a
 * result of 1, it stores the returned version in AppDataManager, which also writes it to
 * preferences. Only the application context is kept.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import cn.briletia.api.model.VersionInfo;
import cn.briletia.common.util.PackageUtils;
import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/**
 * The periodic sync of the older screens: fetches the newest version into AppDataManager.
 */
public class SyncCallback implements Runnable {
	private final Context mContext;

	public SyncCallback(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	public void run() {
		new CouponTask(mContext) {
			@Override
			protected Object load() throws Exception {
				JSONObject json = request("version", "version=" + PackageUtils.getVersionCode(context));
				int result = json.getIntValue("result");
				if (result == 1) {
					AppDataManager.getInstance(context).setVersionInfo(
							json.getObject("data", VersionInfo.class));
				}
				return result;
			}
		}.execute();
	}
}
