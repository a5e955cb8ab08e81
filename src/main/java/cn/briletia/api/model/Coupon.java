/*
 * Holds one coupon as JSONUtils fills it from the server's JSON, each key setting the field of the
 * same name; the getters only read fields, and getCouponId returns the same id as getId.
 */
package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

import java.util.Map;

/**
 * A coupon of a brand. Times are epoch milliseconds; dates are "yyyy-MM-dd".
 */
public class Coupon implements JSONBean {
	private static final long serialVersionUID = -2964104537285305417L;
	public int id;
	public int shopId;// 所属品牌
	public String name;
	public String imageUrl;
	public String thumbnailUrl;
	public String price;
	public String originalPrice;
	public String startDate;
	public String endDate;
	public int type;// 券的类型, 见CouponRecordUtil.getMode
	public int useLimit;// 每人可用次数, 0为不限
	public long expireTime;
	public long saleEndTime;
	/**
	 * JSONUtils builds this as a LinkedHashMap in the order the JSON keys come; since the value
	 * type is Object, nested objects become maps and arrays become lists.
	 */
	public Map<String, Object> extras;// "details": 使用说明

	public int getId() {
		return id;
	}

	public int getCouponId() {
		return id;
	}

	public int getShopId() {
		return shopId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any useLimit of zero or below reads as no limit: 0 gives false, 2 gives true.
	 */
	public boolean hasUseLimit() {
		return useLimit > 0;
	}

	public int getUseLimit() {
		return useLimit;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public long getSaleEndTime() {
		return saleEndTime;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}
}
