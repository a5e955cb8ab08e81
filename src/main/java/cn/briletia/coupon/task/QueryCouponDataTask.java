/*
 * Loads a coupon config and a shop list for several requests. Both are prefilled from cache in the
 * constructor and refreshed from the network in process(). Each response is routed by its runtime
 * type, so a later bean of the same type replaces an earlier one.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.json.JSONBean;
import cn.briletia.common.net.ApiRequestParam;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.model.CouponConfig;
import cn.briletia.coupon.model.ShopList;
import cn.briletia.coupon.net.HttpManager;

public class QueryCouponDataTask extends AuthTask {

    private ApiRequestParam[] mParams;
    private CouponConfig mCouponConfig;
    private ShopList mShopList;

    public QueryCouponDataTask(Context context) {
        super(context);
    }

    /**
     * Fills the fields from cached results right away, so the getters can return cached data
     * before the task runs.
     */
    public QueryCouponDataTask(Context context, ApiRequestParam... params) {
        super(context);

        this.mParams = params;
        for (int i = 0; i < mParams.length; i++) {
            JSONBean bean = HttpManager.getCacheResult(mParams[i]);
            initJSONBean(bean);
        }
    }

    @Override
    protected Object process() throws APIException, CustomException {
        for (int i = 0; i < mParams.length; i++) {
            JSONBean bean = HttpManager.processApiWithCache(mParams[i], true, true);
            initJSONBean(bean);
        }
        // Reports success if either type arrived, even when the other is still null.
        if (mCouponConfig == null && mShopList == null) {
            return -1;
        } else {
            return 1;
        }
    }

    private void initJSONBean(JSONBean bean) {
        if (bean instanceof ShopList) {
            mShopList = (ShopList) bean;
        }
        if (bean instanceof CouponConfig) {
            mCouponConfig = (CouponConfig) bean;
        }
    }

    public CouponConfig getCouponConfig() {
        return mCouponConfig;
    }

    public ShopList getShopList() {
        return mShopList;
    }
}
