/*
 * Sends one request through TAuthTask with its default cache flags and adds no behaviour.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.net.ApiRequestParam;

public class QueryRecordDetailListTask extends TAuthTask {

    public QueryRecordDetailListTask(Context context, ApiRequestParam params) {
        super(context, params);
    }
}
