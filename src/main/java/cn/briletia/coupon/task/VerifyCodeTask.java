/*
 * Sends one request through TAuthTask and turns on the progress dialog while it runs.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class VerifyCodeTask extends TAuthTask {

    public VerifyCodeTask(Context context, ApiRequestParam params) {
        super(context, params);
        setShowProgessDialog(true);
    }

}
