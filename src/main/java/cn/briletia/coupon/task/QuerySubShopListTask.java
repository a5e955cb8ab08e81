/*
 * Sends one request through TAuthTask and turns on the progress dialog while it runs.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class QuerySubShopListTask extends TAuthTask {

    public QuerySubShopListTask(Context context, ApiRequestParam params) {
        super(context, params);
        setShowProgessDialog(true);
    }


}
