/*
 * A single shared entry point for cached coupon data, forwarding each read and write to one of
 * three database handlers keyed by a string id: CouponList by shop id, SortShopList by sort id and
 * SubShopList by coupon id. The handlers are built once, from the Context passed to the first
 * getIns call, and later calls reuse them whatever Context they pass. No data is held here, so
 * every get goes straight to its handler's query and every insert straight to its handler.
 */
package cn.briletia.coupon.manager;

import android.content.Context;

import cn.briletia.coupon.db.CouponHandler;
import cn.briletia.coupon.db.ShopListHandler;
import cn.briletia.coupon.db.SortCouponHandler;
import cn.briletia.coupon.model.CouponList;
import cn.briletia.coupon.model.SortShopList;
import cn.briletia.coupon.model.SubShopList;

public class CouponDataManager {
	private static CouponDataManager mIns;

	/**
	 * The check and assignment are not synchronized, so two threads calling this first at the same
	 * time may each build an instance, and only the last assignment is kept.
	 */
	public static CouponDataManager getIns(Context context) {
		if (mIns == null)
			mIns = new CouponDataManager(context);
		return mIns;
	}

	/**
	 * Stored as passed in, without taking the application context, and held for as long as the
	 * singleton lives.
	 */
	private Context mContext;
	private CouponHandler mCouponHandler;
	private ShopListHandler mShopListHandler;
	private SortCouponHandler mSortCouponHandler;

	private CouponDataManager(Context context) {
		mContext = context;
		mCouponHandler = new CouponHandler(mContext);
		mShopListHandler = new ShopListHandler(mContext);
		mSortCouponHandler = new SortCouponHandler(mContext);
	}

	/**
	 * 获取某个shopID的CouponList 缓存
	 * 
	 * @param shopId
	 */
	public CouponList getCouponListByShopId(String shopId) {
		return mCouponHandler.queryCouponListByShopId(shopId);
	}

	/**
	 * 缓存网络返回的CouponList
	 * 
	 * @param couponList
	 *            该shopId对应的couponList
	 * @param shopId
	 */
	public void insertCouponList(CouponList couponList, String shopId) {
		mCouponHandler.insert(couponList, shopId);
	}

	/**
	 * 获取某个sortId的SortShopList 缓存
	 * 
	 * @param sortId
	 */
	public SortShopList getSortCouponListBySortId(String sortId) {
		return mSortCouponHandler.querySortCouponListBySortId(sortId);
	}

	/**
	 * 缓存网络返回的SortShopList
	 * 
	 * @param sortCouponList
	 *            该sortId对应的sortShopList
	 * @param sortId
	 */
	public void insertSortCouponList(SortShopList sortCouponList, String sortId) {
		mSortCouponHandler.insert(sortCouponList, sortId);
	}

	/**
	 * 获取某个couponID的SubShopList 缓存
	 * 
	 * @param couponId
	 */
	public SubShopList getSubShopListByCouponId(String couponId) {
		return mShopListHandler.querySubShopListByCouponId(couponId);
	}

	/**
	 * 缓存网络返回的SubShopList
	 * 
	 * @param subShopList
	 *            该couponId对应的subShopList
	 * @param couponId
	 */
	public void insertSubShopList(SubShopList subShopList, String couponId) {
		mShopListHandler.insert(subShopList, couponId);
	}

}
