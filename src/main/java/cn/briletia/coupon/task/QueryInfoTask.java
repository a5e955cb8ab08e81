/*
 * Gathers user info, news feed, money and basic config. User info comes from the shared
 * OfferWallDataManager when present, else from an extra request. Each given request is then sent
 * without cache, and its result is sorted by type into the matching field.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.json.JSONBean;
import cn.briletia.common.net.ApiRequestParam;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.NewsFeed;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.model.UserMoney;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.net.HttpManager;

public class QueryInfoTask extends AuthTask {

    private ApiRequestParam[] mParams;
    private UserInfo mUserInfo;
    private NewsFeed mNewFeed;
    private UserMoney mUserMoney;
    private BasicConfig mBasicConfig;
    private OfferWallDataManager mOfferWallDataManager;

    public QueryInfoTask(Context context, ApiRequestParam... params) {
        super(context);
        this.mParams = params;
        this.mOfferWallDataManager = OfferWallDataManager.getIns(context);
    }

    @Override
    protected Object process() throws APIException, CustomException {
        mUserInfo = mOfferWallDataManager.getUserInfo();

        // Only when no user info is held does an extra user-info request go out before the given
        // ones.
        if (mUserInfo == null) {
            // 获取用户信息
            JSONBean b = HttpManager.processApi(APIHelper.getUserInfoParam());
            initJSONBean(b);
        }

        for (int i = 0; i < mParams.length; i++) {
            JSONBean bean = HttpManager.processApi(mParams[i]);
            initJSONBean(bean);
        }
        // Succeeds if any of the four results is non-null; a null bean matches no type and is
        // ignored.
        if (mUserInfo == null && mNewFeed == null && mUserMoney == null && mBasicConfig == null) {
            return -1;
        } else {
            return 1;
        }
    }

    private void initJSONBean(JSONBean bean) {
        if (bean instanceof UserInfo) {
            mUserInfo = (UserInfo) bean;
            // Writes fresh user info back so later tasks find it without a request.
            OfferWallDataManager.getIns(mContext).updateUserInfo(mUserInfo);
        }

        if (bean instanceof NewsFeed)
            mNewFeed = (NewsFeed) bean;

        if (bean instanceof UserMoney)
            mUserMoney = (UserMoney) bean;

        if (bean instanceof BasicConfig)
            mBasicConfig = (BasicConfig) bean;
    }

    /**
     * The getters stay null for types that no request returned.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public NewsFeed getNewsFeed() {
        return mNewFeed;
    }

    public UserMoney getUserMoney() {
        return mUserMoney;
    }

    public BasicConfig getBasicConfig() {
        return mBasicConfig;
    }

}
