/*
 * Holds one branch as JSONUtils fills it from JSON, key by field name; SubShop extends it, so its
 * fields come from the same keys.
 */
package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * A branch of a brand with its place.
 */
public class Shop implements JSONBean {
	private static final long serialVersionUID = 1606325861942807731L;
	public int id;
	public String name;
	public String address;
	public String phone;
	/**
	 * A JSON number or numeric string is read as a double; an empty string gives 0.0, and a
	 * missing key leaves 0.0.
	 */
	public double latitude;
	public double longitude;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
