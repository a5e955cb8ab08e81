/*
 * Sends one request through TAuthTask with its default cache flags, adding nothing else.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class CheckUpdateTask extends TAuthTask {

    public CheckUpdateTask(Context context, ApiRequestParam params) {
        super(context, params);
    }
}
