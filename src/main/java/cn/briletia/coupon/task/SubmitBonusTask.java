/*
 * Picks a random bonus amount inside the configured range and submits it. If the shared manager
 * holds no basic config, user info is fetched and stored before the basic config is requested.
 */
package cn.briletia.coupon.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.net.APIHelper;
import cn.briletia.coupon.net.HttpManager;
import cn.briletia.common.util.StringUtils;

import java.util.Locale;

public class SubmitBonusTask extends AuthTask {

    private OldApiRespMsg mResp;
    private BasicConfig mConfig;
    private String mBonus = "";
    private OfferWallDataManager mOfferWallDataManager;

    public SubmitBonusTask(Context context) {
        super(context);
        this.mOfferWallDataManager = OfferWallDataManager.getIns(context);
    }

    @Override
    protected Object process() throws APIException, CustomException {
        mConfig = mOfferWallDataManager.getBasic();
        if (mConfig == null) {
            mOfferWallDataManager.getUserInfo();
            UserInfo info = HttpManager.processApi(APIHelper.getUserInfoParam());
            mOfferWallDataManager.updateUserInfo(info);

            mConfig = HttpManager.processApi(APIHelper.getBasicParam());
        }

        mBonus = getRandom(mConfig);

        // An empty string means there was no config or no bonus range, so nothing is submitted.
        if (StringUtils.isEmpty(mBonus))
            return -1;

        mResp = HttpManager.processApi(APIHelper.getSubmitBonusRequest(mBonus));

        // A null response counts as failure.
        return mResp != null ? 1 : -1;
    }

    public OldApiRespMsg getResp() {
        return mResp;
    }

    public String getBonus() {
        return mBonus;
    }

    /**
     * Returns an empty string when the config or its bonus is null.
     */
    private String getRandom(BasicConfig config) {
        String s = "";

        if (config != null && config.bonus != null) {
            double min = mConfig.bonus.min;
            double max = mConfig.bonus.max;
            // For min 1, max 5 and random 0.9: 5*0.9=4.5, 4.5 % 4=0.5, plus 1 gives 1.5, formatted
            // "1.50"; results fall in [min, max), and min is used when max is not above it.
            double d = max > min ? max * Math.random() % (max - min) + min : min;
            s = String.format(Locale.getDefault(), "%.2f", d);
        }

        return s;
    }

}
