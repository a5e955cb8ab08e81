/*
 * A TAuthTask built for one URL: the constructor turns the URL into a request, the process step
 * stores the parsed result in CacheUtil under the full URL, and a wrapper around the caller's
 * callback runs any end actions once that callback has returned. Because the cache key includes
 * the query, level_list?type=0 and level_list?type=1 are cached separately.
 */
package cn.briletia.coupon.e;

import android.content.Context;
import android.net.Uri;

import cn.briletia.common.asynctask.HandlerMessageTask;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.json.JSONBean;
import cn.briletia.common.net.ServerApi;
import cn.briletia.coupon.d.CacheUtil;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.net.HttpManager;
import cn.briletia.coupon.task.TAuthTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one invite-screen URL (its query becomes request parameters), keeps the answer in
 * CacheUtil under the URL, and runs the end actions (LoadingHelper's) after the callback.
 */
public abstract class BaseLoadTask extends TAuthTask {
	private final String mUrl;
	private final List<Runnable> mEndActions = new ArrayList<Runnable>();

	protected BaseLoadTask(Context context, String url, Class<? extends JSONBean> bean) {
		super(context, createParam(context, url, bean));
		mUrl = url;
	}

	/**
	 * For .../level_list?type=1 the request goes to .../level_list with the parameter type=1; the
	 * path is cut by hand at the first question mark, and the names come from Uri.
	 */
	private static HttpManager.CRequestParam createParam(Context context, String url, Class<? extends JSONBean> bean) {
		Uri uri = Uri.parse(url);
		String path = url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
		HttpManager.CRequestParam param = new HttpManager.CRequestParam(context, new ServerApi(path, bean));
		// Names come as a set and getQueryParameter gives only the first value, so a repeated name
		// sends one value.
		for (String name : uri.getQueryParameterNames()) {
			param.addNameValuePair(name, uri.getQueryParameter(name), true);
		}
		return param;
	}

	public void addEndAction(Runnable action) {
		mEndActions.add(action);
	}

	@Override
	public void setCallback(final Callback callback) {
		// End actions run after the caller's callback on both success and failure, and also when
		// callback is null.
		super.setCallback(new Callback() {
			@Override
			public void onSuccess(HandlerMessageTask task, Object result) {
				if (callback != null) callback.onSuccess(task, result);
				end();
			}

			@Override
			public void onFail(HandlerMessageTask task, Object result) {
				if (callback != null) callback.onFail(task, result);
				end();
			}
		});
	}

	private void end() {
		// End actions run in the order they were added and are kept after running.
		for (Runnable r : mEndActions) {
			r.run();
		}
	}

	@Override
	protected Object process() throws APIException, CustomException {
		Object res = super.process();
		// Only a non-null result is cached, so a failed load leaves the previous answer for that
		// URL in place.
		if (getResult() != null) {
			CacheUtil.put(mUrl, getResult());
		}
		return res;
	}
}
