/*
 * Sends one request through TAuthTask with its default cache flags and adds no behaviour.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class UpdateUserInfoTask extends TAuthTask {

    public UpdateUserInfoTask(Context context, ApiRequestParam params) {
        super(context, params);
    }
}
