/*
 * Fetches a task list with cache use on and skip-first set, and lets callers read the cached copy
 * before or after running.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;
import cn.briletia.coupon.model.TaskInfoList;
import cn.briletia.coupon.net.HttpManager;

public class QuerySignTaskListTask extends TAuthTask {

    private ApiRequestParam mParams;

    public QuerySignTaskListTask(Context context, ApiRequestParam params) {
        super(context, params);
        mParams = params;
        setCacheMode(true, true);
    }

    /**
     * Returns the cached result for this request without any network call.
     */
    public TaskInfoList getCacheData() {
        return HttpManager.getCacheResult(mParams);
    }
}
