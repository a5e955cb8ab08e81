/*
 * Requests the "cities" call with no parameters. On a result of 1 it stores the reply's data array
 * in the task's items and, as a copy, in AppDataManager's cached list. The result code is returned
 * either way.
 */
package cn.briletia.coupon.util;

import android.content.Context;

import cn.briletia.coupon.task.CouponTask;

import com.alibaba.fastjson.JSONObject;

/**
 * Loads the list of cities the server serves into AppDataManager's cached list.
 */
public class CityListTask extends CouponTask {

	public CityListTask(Context context) {
		super(context);
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("cities", "");
		int result = json.getIntValue("result");
		if (result == 1) {
			items = json.getJSONArray("data");
			AppDataManager.getInstance(context).setCachedList(items);
		}
		return result;
	}
}
