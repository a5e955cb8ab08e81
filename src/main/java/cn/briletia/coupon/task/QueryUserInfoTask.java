/*
 * Sends one request through TAuthTask with the progress dialog turned off.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class QueryUserInfoTask extends TAuthTask {

    public QueryUserInfoTask(Context context, ApiRequestParam param) {
        super(context, param);
        setShowProgessDialog(false);
    }

}
