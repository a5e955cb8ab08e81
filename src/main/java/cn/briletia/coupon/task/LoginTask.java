/*
 * Sends one request through TAuthTask with its default cache flags, adding nothing else.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class LoginTask extends TAuthTask {

    public LoginTask(Context context, ApiRequestParam params) {
        super(context, params);
    }
}
