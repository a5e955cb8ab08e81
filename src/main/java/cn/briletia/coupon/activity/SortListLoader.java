/*
 * Fetches the category list with no parameters. On result 1 the same list goes both to the
 * CouponManager singleton and to items, so callers see it either way. Any other result leaves both
 * untouched and is returned for the callback to judge.
 */
package cn.briletia.coupon.activity;

import android.content.Context;

import cn.briletia.api.model.Sort;
import cn.briletia.common.task.TaskCallback;
import cn.briletia.coupon.task.CouponTask;
import cn.briletia.coupon.util.CouponManager;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Loads the selected city's categories, each with its first brands, into CouponManager. */
class SortListLoader extends CouponTask {
	SortListLoader(Context context, TaskCallback callback, String url) {
		super(context);
		setCallback(callback);
	}

	@Override
	protected Object load() throws Exception {
		JSONObject json = request("sorts", "");
		int result = json.getIntValue("result");
		if (result == 1) {
			List sorts = json.getJSONArray("data").toJavaList(Sort.class);
			CouponManager.getInstance().setSorts(sorts);
			items = sorts;
		}
		return result;
	}
}
