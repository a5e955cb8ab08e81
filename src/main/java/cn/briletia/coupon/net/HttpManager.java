/*
 * Sends API requests through BaseHttpsManager and turns the HTTP replies into typed JSON beans or
 * exceptions, optionally serving results from a preference cache keyed by request URL. processApi
 * and the boolean processApiWithCache overload both reduce to the timed processApiWithCache. That
 * method reads the cache with getCacheResult, decides whether to hit the network, parses the reply
 * with parseApiResponse and writes successfully parsed bodies back with a timestamp. A static
 * server-minus-local clock offset is refreshed from the Server-Time header on each request and
 * from the Date header on 4xx replies. CRequestParam builds the shared POST parameters: device,
 * app, push id, location, city and saved credentials.
 */
package cn.briletia.coupon.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.exception.JSONParseException;
import cn.briletia.common.json.JSONBean;
import cn.briletia.common.json.JSONUtils;
import cn.briletia.common.location.CityHolder;
import cn.briletia.common.location.ICity;
import cn.briletia.common.location.LocationHolder;
import cn.briletia.common.net.ApiRequestParam;
import cn.briletia.common.net.BaseHttpsManager;
import cn.briletia.common.net.HttpResp;
import cn.briletia.common.net.ServerApi;
import cn.briletia.common.util.Dog;
import cn.briletia.common.util.NTPTime;
import cn.briletia.common.util.PackageUtils;
import cn.briletia.common.util.PreferenceHelper;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.coupon.exception.APIException;
import cn.briletia.coupon.manager.OfferWallDataManager;
import cn.briletia.coupon.model.OldApiRespMsg;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.util.MiPushManager;

import java.util.Date;

public class HttpManager extends BaseHttpsManager {
    /**
     * 72 hours in ms. This is the longest a cached entry may be read, either as a fallback after
     * an unusable reply or through the getCacheResult default.
     */
    public static final long DEFAULT_DATA_VALID_TIME = 72 * 3600 * 1000;
    /**
     * One hour in ms. A cached entry younger than this is returned without any request.
     */
    public static final long DEFAULT_REQUEST_VALID_TIME = 3600 * 1000;

    /*
     * The offset time between server and local.
     */
    private static long mServerTimeOffset = 0;

    /**
     * Tries the Date header in three spellings and passes the first non-empty one to
     * setServerTimeOffset(String). It returns true once such a header is found, even if that
     * string then fails to parse. Any exception is logged and gives false.
     */
    public static boolean updateTimeOffset(HttpResp resp) {
        boolean res = false;
        try {
            if (resp != null) {
                String strNetTime = resp.getHeader("Date");
                if (StringUtils.isEmpty(strNetTime)) {
                    strNetTime = resp.getHeader("DATE");
                }
                if (StringUtils.isEmpty(strNetTime)) {
                    strNetTime = resp.getHeader("date");
                }
                if (!StringUtils.isEmpty(strNetTime)) {
                    setServerTimeOffset(strNetTime);
                    res = true;
                }
            }
        } catch (Exception e) {
            Log.d("BaseHttpsManager", "", e);
        }
        return res;
    }

    public synchronized static long getServerTimeOffset() {
        return mServerTimeOffset;
    }

    /**
     * Offset is server time minus NTPTime's local time. For example, server 1,000,500 and local
     * 1,000,000 give +500, so local time plus the offset estimates server time.
     */
    public synchronized static void setServerTimeOffset(long nowServerTime) {
        long localTime = NTPTime.currentTimeMillis();
        mServerTimeOffset = nowServerTime - localTime;
    }

    /**
     * Only a positive parsed time updates the offset. A zero or negative result leaves the
     * previous offset in place.
     */
    public static void setServerTimeOffset(String nowServerTimeStr) {
        long serverTime = TimeUtils.TIME_HTTP_GMT_strToTime(nowServerTimeStr);
        if (serverTime > 0) {
            setServerTimeOffset(serverTime);
        }
    }

    /**
     * A negative window disables its stage. requestValidTime decides whether a cached entry is
     * returned without a request. dataValidTime decides whether the cache is read at all and
     * whether it may stand in for an unusable fresh reply.
     */
    public static <T extends JSONBean> T processApiWithCache(
            ApiRequestParam reqParam, long requestValidTime, long dataValidTime)
            throws APIException, CustomException {
        String tag = reqParam.getParam().getUrl();
        Class<? extends JSONBean> respClass = reqParam.getServerApi()
                .getResponse();

        // Cache writes happen when either window is non-negative, even if reads are disabled.
        boolean useCache = (requestValidTime >= 0 || dataValidTime >= 0);

        // dateResp receives the cached entry's stored time, so the delta below is the entry's age.
        // If the read is skipped, it stays at now and the age is about zero.
        Date dateResp = new Date();
        T respData = getCacheResult(reqParam, dataValidTime, dateResp);
        long deltaTimeAfterResp = NTPTime.currentTimeMillis()
                - dateResp.getTime();

        // REQUEST_VALID_TIME
        if (respData != null && deltaTimeAfterResp < requestValidTime) {
            // Reached when a cached entry is younger than requestValidTime. For example, with the
            // one-hour default a 20-minute-old entry is returned and no request is sent.
            Log.v("BaseHttpsManager", "load from cache : " + tag);
        } else {
            HttpResp resp = executeRequest(reqParam.getParam());
            Dog.e("TAG", reqParam.toUrlWithParam(true, false));
            try {
                // Server-Time is read as seconds and scaled to ms. A missing or non-numeric header
                // throws here and is swallowed, keeping the old offset.
                String serverTimeHeader = resp.mHeaders.get("Server-Time");
                long servertime = Long.parseLong(serverTimeHeader);
                servertime = servertime * 1000;
                setServerTimeOffset(servertime);
            } catch (Exception e) {

            }
            // Non-2xx/3xx statuses and API errors throw out of this method and skip the code
            // below. A 3xx reply or a body that fails to parse gives null.
            T tmpRspData = parseApiResponse(resp, respClass);
            // An API with no response class returns null, with no cache write and no error.
            if (respClass == null) {
                respData = null;
            } else {
                // Only a body that parsed is stored, under the URL with a write time. Storage
                // errors are ignored.
                if (tmpRspData != null && useCache) {
                    try {
                        PreferenceHelper.getHelper(mContext)
                                .writePreferenceWithDate(tag,
                                        resp.mBodyContent);
                    } catch (Exception e) {
                    }
                }
                // DATA_VALID_TIME
                if (tmpRspData == null && respData != null
                        && deltaTimeAfterResp < dataValidTime) {
                    // A fresh reply that gave nothing falls back to the cached object if it is
                    // still younger than dataValidTime.
                    tmpRspData = respData;
                }
                if (tmpRspData == null) {
                    // With neither fresh nor usable cached data, the failure surfaces as
                    // CustomException(-1).
                    throw new CustomException(-1);
                }
                respData = tmpRspData;
            }
        }
        return respData;
    }

    /**
     * Same cache read, but without reporting the entry's stored time.
     */
    public static <T extends JSONBean> T getCacheResult(
            ApiRequestParam reqParam, long maxDataDurationValidTimeIfUseCache) {
        return getCacheResult(reqParam, maxDataDurationValidTimeIfUseCache,
                null);
    }

    /**
     * Uses the 72-hour default window.
     */
    public static <T extends JSONBean> T getCacheResult(
            ApiRequestParam reqParam) {
        long maxDataDurationValidTimeIfUseCache = DEFAULT_DATA_VALID_TIME;
        return getCacheResult(reqParam, maxDataDurationValidTimeIfUseCache,
                null);
    }

    /**
     * Returns the cached bean for the request URL only if it exists, is younger than the window
     * and parses. A negative window returns null without touching storage. outDate, when given,
     * receives the entry's stored time.
     */
    public static <T extends JSONBean> T getCacheResult(
            ApiRequestParam reqParam,
            long maxDataDurationValidTimeIfUseCache, Date outDate) {
        T result = null;
        if (maxDataDurationValidTimeIfUseCache < 0) {
            result = null;
        } else {
            String tag = reqParam.getParam().getUrl();
            Class<? extends JSONBean> respClass = reqParam.getServerApi()
                    .getResponse();

            Date theDate = new Date();
            // theDate is handed in to receive the entry's save time, which the age check below
            // reads.
            String values = PreferenceHelper.getHelper(mContext)
                    .readPreferenceAndDate(tag, theDate);
            if (outDate != null) {
                outDate.setTime(theDate.getTime());
            }
            long deltaTimeAfterResp = NTPTime.currentTimeMillis()
                    - theDate.getTime();
            // The window is exclusive: an entry exactly as old as the limit is rejected. A parse
            // failure is logged and gives null.
            if (values != null
                    && deltaTimeAfterResp < maxDataDurationValidTimeIfUseCache) {
                try {
                    result = (T) JSONUtils.parseJSONToObject(respClass, values);
                } catch (Exception e) {
                    Log.v("BaseHttpsManager", "cached data parse failed", e);
                }
            }
        }
        return result;
    }

    /**
     * Maps flags to windows. Without useCache both are -1, so the call is network only. With
     * skipCacheAtFirst it always requests, but still writes the cache and falls back to entries
     * under 72 hours. Otherwise it also returns entries under one hour without a request.
     */
    public static <T extends JSONBean> T processApiWithCache(
            ApiRequestParam reqParam, boolean useCache,
            boolean skipCacheAtFirst) throws APIException, CustomException {
        long REQUEST_VALID_TIME = -1;
        long DATA_VALID_TIME = -1;
        if (useCache) {
            if (skipCacheAtFirst) {
                REQUEST_VALID_TIME = -1;
            } else {
                REQUEST_VALID_TIME = DEFAULT_REQUEST_VALID_TIME;
            }
            DATA_VALID_TIME = DEFAULT_DATA_VALID_TIME;
        }
        return processApiWithCache(reqParam, REQUEST_VALID_TIME,
                DATA_VALID_TIME);

    }

    /**
     * Network only: both windows are negative, so there is no cache read, write or fallback.
     */
    public static <T extends JSONBean> T processApi(ApiRequestParam reqParam)
            throws APIException, CustomException {
        long REQUEST_VALID_TIME = -1;
        long DATA_VALID_TIME = -1;
        return processApiWithCache(reqParam, REQUEST_VALID_TIME,
                DATA_VALID_TIME);
    }

    public static <T extends JSONBean> T parseApiResponse(HttpResp resp,
            Class<? extends JSONBean> respClass) throws APIException,
            CustomException {
        if (resp == null) {
            throw new CustomException(-1);
        }
        T result = null;
        // Hundreds digit of the status picks the branch. For example, 404 % 1000 / 100 = 4 and 200
        // gives 2.
        int firstCode = (resp.mStatusCode % 1000 / 100);
        String respBody = resp.mBodyContent;
        Dog.e("TAG", "resp.mBodyContent=====" + resp.mBodyContent);
        Dog.e("TAG", "statusCodeType=====" + firstCode);
        switch (firstCode) {
        case 2:
            // succeed
            if (respClass == null) {
                result = null;
            } else {
                try {
                    // A 2xx body is first probed as OldApiRespMsg. A non-empty errormsg together
                    // with result 0 is raised as APIException despite the HTTP success. A body
                    // that does not fit OldApiRespMsg is ignored here and parsed as respClass
                    // below.
                    OldApiRespMsg resultMsg = JSONUtils.parseJSONToObject(
                            OldApiRespMsg.class, respBody);
                    if (resultMsg != null) {
                        if (!StringUtils.isEmpty(resultMsg.getErrormsg())) {
                            if (resultMsg.getResult() == 0) {
                                throw new APIException(resultMsg);
                            }
                        }
                    }
                } catch (JSONParseException e) {
                }
                try {
                    result = (T) JSONUtils.parseJSONToObject(respClass,
                            respBody);
                } catch (Exception e) {
                    Log.v("BaseHttpsManager", "parse resp failed.", e);
                }
            }
            break;
        // 3xx returns null without an exception.
        case 3:
            // goto other
            break;
        case 4:
            // 4xx: the clock offset is refreshed from the Date header, then the body is raised as
            // an API error.
            updateTimeOffset(resp);
            OldApiRespMsg respMsg = JSONUtils.parseJSONToObject(
                    OldApiRespMsg.class, respBody);
            throw new APIException(respMsg);
        // 1xx, 5xx and any other code become CustomException(-1).
        default:
            throw new CustomException(-1);
        }
        return result;
    }

    /**
     * POST parameter set for API calls. It carries IMEI, IMSI and MAC, platform and app version,
     * channel, push registration id, last known location, current city id and saved username and
     * pwd.
     */
    public static class CRequestParam extends ApiRequestParam.ApiNVPairParam {
        private OfferWallDataManager mOfferWallDataManager;

        /**
         * Uses the class-level mContext.
         */
        public CRequestParam(ServerApi serverApi) {
            this(mContext, serverApi);
        }

        @SuppressLint("NewApi")
        public CRequestParam(Context ctx, ServerApi serverApi) {
            super(serverApi);
            mOfferWallDataManager = OfferWallDataManager.getIns(ctx);
            setHttpMethod(HTTP_POST);
            addNameValuePair("imei", PackageUtils.getIMEI(ctx));
            addNameValuePair("imsi", PackageUtils.getIMSI(ctx));

            addNameValuePair("mac", PackageUtils.getMacAddress(ctx));

            addNameValuePair("platform", "Android");
            addNameValuePair("platform_model", Build.MODEL);
            addNameValuePair("version", PackageUtils.getVersionCode(ctx), true);
            addNameValuePair("system_version", Build.VERSION.RELEASE);
            addNameValuePair("app_name", ctx.getPackageName());
            addNameValuePair("channel", PackageUtils.getUmengChannel(ctx), true);
            addNameValuePair("device_token", MiPushManager.getIns(ctx)
                    .getRegistrationId());
            Location location = LocationHolder.getSingleton(ctx)
                    .getLatestLocation(false);
            // With no known location, latitude and longitude are sent as 0.
            double latitude = 0;
            double longitude = 0;
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            addNameValuePair("latitude", latitude);
            addNameValuePair("longitude", longitude);
            ICity city = CityHolder.getInstance(ctx).getCurrentDefaultCity();
            // City id falls back to 1 when no default city is set.
            addNameValuePair("city_id", city == null ? 1 : city.getId());
            setUsrInfo();
        }

        /**
         * Reads the user from OfferWallDataManager. With no user, username and pwd are both added
         * as null.
         */
        public void setUsrInfo() {
            UserInfo usrInfo = mOfferWallDataManager.getUserInfo();
            String username = null;
            String pwd = null;
            if (usrInfo != null) {
                username = usrInfo.getUsername();
                pwd = usrInfo.getPwd();
            }
            addNameValuePair("username", username);
            addNameValuePair("pwd", pwd);
        }

    }
}
