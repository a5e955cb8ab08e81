/*
 * Keeps the offer-wall state (user info, basic config, news feed, money and record details) in
 * memory fields backed by two database handlers. Getters for the first four return the field if it
 * is set and otherwise read the handler on every call without keeping the result. A null field
 * therefore means "ask the database". Update methods set the field and then write through to the
 * handler. The detail list differs: it is loaded into memory on its first read and served from
 * there afterwards.
 */
package cn.briletia.coupon.manager;

import android.content.Context;

import cn.briletia.coupon.db.OfferWallDataHandler;
import cn.briletia.coupon.db.RecordsHandler;
import cn.briletia.coupon.model.BasicConfig;
import cn.briletia.coupon.model.NewsFeed;
import cn.briletia.coupon.model.RecordDetailList;
import cn.briletia.coupon.model.UserInfo;
import cn.briletia.coupon.model.UserMoney;

public class OfferWallDataManager {
	private static OfferWallDataManager mIns;

	/**
	 * Not synchronized, so concurrent first calls may build two instances; the application context
	 * comes from whichever Context arrives first.
	 */
	public static OfferWallDataManager getIns(Context context) {
		if (mIns == null) {
			mIns = new OfferWallDataManager(context);
		}
		return mIns;
	}

	private Context mContext;
	private OfferWallDataHandler mOfferWallDataHandler;
	private RecordsHandler mRecordHandler;

	private BasicConfig mBasicConfigCache;
	private NewsFeed mNewsFeedCache;
	private UserMoney mUserMoneyCache;
	private UserInfo mUserInfo;
	private RecordDetailList mRecordDetailList;

	private OfferWallDataManager(Context context) {
		// Using the application context keeps the singleton from holding an Activity or another
		// short-lived Context.
		mContext = context.getApplicationContext();
		mOfferWallDataHandler = new OfferWallDataHandler(mContext);
		mRecordHandler = new RecordsHandler(mContext);
	}

	/**
	 * @return true if any crucial data missing.
	 */
	public boolean isEmpty() {
		// Each getter can fall through to a database read, so one call may query up to four times.
		return getBasic() == null || getUserInfo() == null
				|| getMoney() == null || getNews() == null;
	}

	public UserInfo getUserInfo() {
		if (mUserInfo != null) {
			return mUserInfo;
		}
		// The database result is not kept in mUserInfo, so after a cold start
		// updateUserInfo(userId, pwd) builds a fresh UserInfo instead of editing the stored one.
		return mOfferWallDataHandler.getUserInfo();
	}

	public void updateUserInfo(String userId, String pwd) {
		if (mUserInfo == null) {
			mUserInfo = new UserInfo();
		}
		mUserInfo.setUsername(userId);
		mUserInfo.setPwd(pwd);
		// 登录账户变更时重置dispatch
		mUserInfo.setDispatch(0);
		mOfferWallDataHandler.updateSign(mUserInfo);
	}

	public BasicConfig getBasic() {
		if (mBasicConfigCache != null)
			return mBasicConfigCache;
		return mOfferWallDataHandler.getBasic();
	}

	public void updateBasic(BasicConfig basic) {
		mBasicConfigCache = basic;
		mOfferWallDataHandler.updateBasic(mBasicConfigCache);
	}

	public void updateUserInfo(UserInfo userInfo) {
		mUserInfo = userInfo;
		mOfferWallDataHandler.updateSign(mUserInfo);
	}

	public NewsFeed getNews() {
		if (mNewsFeedCache != null)
			return mNewsFeedCache;
		return mOfferWallDataHandler.getNews();
	}

	public void updateNews(NewsFeed news) {
		mNewsFeedCache = news;
		mOfferWallDataHandler.updateNews(mNewsFeedCache);
	}

	public UserMoney getMoney() {
		if (mUserMoneyCache != null) {
			return mUserMoneyCache;
		}
		return mOfferWallDataHandler.getMoney();
	}

	public void updateCachedMoney(UserMoney userMoney) {
		mUserMoneyCache = userMoney;
		mOfferWallDataHandler.updateMoney(userMoney);
	}

	/**
	 * A null argument leaves its cached field unchanged, but all four arguments, nulls included,
	 * go to the handler in one call.
	 */
	public synchronized void updateAll(UserInfo info, BasicConfig basic,
			NewsFeed newsFeed, UserMoney money) {
		if (basic != null)
			mBasicConfigCache = basic;
		if (newsFeed != null)
			mNewsFeedCache = newsFeed;
		if (money != null)
			mUserMoneyCache = money;
		if (info != null)
			mUserInfo = info;
		mOfferWallDataHandler.updateAll(info, basic, newsFeed, money);
	}

	public synchronized RecordDetailList getDetailList() {
		// Queried only while the field is null; if the handler returns null, the next call queries
		// again.
		if (mRecordDetailList == null) {
			mRecordDetailList = mRecordHandler.getDetailsList();
		}
		return mRecordDetailList;
	}

	public synchronized void updateDetailList(RecordDetailList list) {
		// Passing null clears the memory copy, so the next getDetailList reads the database again.
		mRecordDetailList = list;
		mRecordHandler.update(list);
	}
}
