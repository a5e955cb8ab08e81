/*
 * Sends one request through TAuthTask with cache use off and the skip-first flag set.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class GetCodeTask extends TAuthTask {

    public GetCodeTask(Context context, ApiRequestParam params) {
        super(context, params);
        setCacheMode(false, true);
    }
}
