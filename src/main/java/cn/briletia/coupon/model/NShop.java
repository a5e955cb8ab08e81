/*
 * Extends Brand with a distance and the nearby branches; the three fields are public and are also
 * read through plain getters.
 */
package cn.briletia.coupon.model;

import cn.briletia.api.model.Brand;
import cn.briletia.api.model.SubShop;

import java.util.List;

/**
 * A brand near the user: how far its nearest branch is and its branches nearby.
 */
public class NShop extends Brand {
	private static final long serialVersionUID = -6207361843027145012L;
	public int distance;// 米
	/**
	 * Set apart from nearSubShops, so it need not equal that list's size; the list is null until
	 * it is filled.
	 */
	public int nearSubShopsCount;
	public List<SubShop> nearSubShops;

	public int getDistance() {
		return distance;
	}

	public int getNearSubShopsCount() {
		return nearSubShopsCount;
	}

	public List<SubShop> getNearSubShops() {
		return nearSubShops;
	}
}
