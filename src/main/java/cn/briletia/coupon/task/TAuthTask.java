/*
 * Base for single-request tasks: process() sends the one ApiRequestParam through HttpManager's
 * cached call, stores the bean in mData and reports 1 or -1. Callers tune caching with
 * setCacheMode before running, then read the bean with getResult().
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.json.JSONBean;
import cn.briletia.common.net.ApiRequestParam;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.net.HttpManager;

public abstract class TAuthTask extends AuthTask {
    private JSONBean mData = null;
    private ApiRequestParam mParams;
    private boolean mUseCache = false;
    private boolean mSkipCacheAtFirst = false;
    /**
     * Both times default to -1; setting either to zero or more switches process() to the
     * time-based cache call.
     */
    private long mRequestValidTime = -1;
    private long mDataValidTime = -1;

    public TAuthTask(Context context) {
        super(context);
        mContext = context;
        setShowCodeMsg(false);
    }

    public TAuthTask(Context context, ApiRequestParam params) {
        super(context);
        mParams = params;
        mContext = context;
        setShowCodeMsg(true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getResult() {
        try {
            return mData == null ? null : (T) mData;
        } catch (Throwable e) {

        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResult(Class<T> rawClass) {
        try {
            return mData == null ? null : (T) mData;
        } catch (Throwable e) {

        }

        return null;
    }

    @Override
    protected Object process() throws APIException, CustomException {

        if(mRequestValidTime < 0 && mDataValidTime < 0){
            mData = HttpManager.processApiWithCache(mParams, mUseCache, mSkipCacheAtFirst);
        }
        else{
            mData = HttpManager.processApiWithCache(mParams, mRequestValidTime, mDataValidTime);
        }

        // A null bean returned without an exception is reported as failure.
        return mData != null ? 1 : -1;
    }

    public void setCacheMode(boolean useCache, boolean skipCacheAtFirst) {
        this.mUseCache = useCache;
        this.mSkipCacheAtFirst = skipCacheAtFirst;
    }

    public void setCacheMode(long requestValidTime, long dataValidTime) {
        this.mRequestValidTime = requestValidTime;
        this.mDataValidTime = dataValidTime;
    }

    /**
     * Changes only the skip flag and leaves useCache as it was set.
     */
    public void setSkipCache(boolean skipCacheAtFirst){
        this.mSkipCacheAtFirst = skipCacheAtFirst;
    }
}
