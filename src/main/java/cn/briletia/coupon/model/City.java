/*
 * A JSON bean describing one city for vehicle lookups: its id, name and pinyin, the lengths
 * expected for engine, body and document numbers, the licence-plate prefixes, whether it is
 * supported, and its province. Each field has one getter and one setter that copy values in and
 * out with no validation. Names keep the underscored form and the spelling "avaliable" as they
 * stand, so any code that reads or writes these members by name must use them unchanged.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

/**
 * Every int field defaults to 0 and every boolean to false when the data does not set it.
 */
public class City implements JSONBean {
	private static final long serialVersionUID = -8194489052531892628L;
	private int city_id;// integer 城市ID
	private String name; // string 城市名称
	private String city_pinyin; // string 城市名称拼音
	/**
	 * A length of 0 is also what an unset value holds, so 0 cannot be told apart from a missing
	 * length.
	 */
	private int engine_length; // integer 发动机号长度
	private int body_length; // integer 车身号长度
	private int document_length; // integer 证件号长度
	/**
	 * The array is stored and returned by reference, so a caller that edits the returned array
	 * changes this city's prefixes.
	 */
	private String[] license_prefixes; // string[] 车牌号前缀
	private boolean is_support; // boolean 是否支持
	private String province_name; // string 省份名
	/**
	 * The pinyin counterpart of province_name, set and read like the other string fields.
	 */
	private String province_pinyin;
	private boolean parking_violation_address_avaliable;

	/**
	 * Returns false both when the value is false and when it was never set.
	 */
	public boolean isParking_violation_address_avaliable() {
		return parking_violation_address_avaliable;
	}

	public void setParking_violation_address_avaliable(
			boolean parking_violation_address_avaliable) {
		this.parking_violation_address_avaliable = parking_violation_address_avaliable;
	}

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity_pinyin() {
		return city_pinyin;
	}

	public void setCity_pinyin(String city_pinyin) {
		this.city_pinyin = city_pinyin;
	}

	public int getEngine_length() {
		return engine_length;
	}

	public void setEngine_length(int engine_length) {
		this.engine_length = engine_length;
	}

	public int getBody_length() {
		return body_length;
	}

	public void setBody_length(int body_length) {
		this.body_length = body_length;
	}

	public int getDocument_length() {
		return document_length;
	}

	public void setDocument_length(int document_length) {
		this.document_length = document_length;
	}

	public String[] getLicense_prefixes() {
		return license_prefixes;
	}

	public void setLicense_prefixes(String[] license_prefixes) {
		this.license_prefixes = license_prefixes;
	}

	public boolean isIs_support() {
		return is_support;
	}

	public void setIs_support(boolean is_support) {
		this.is_support = is_support;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getProvince_pinyin() {
		return province_pinyin;
	}

	public void setProvince_pinyin(String province_pinyin) {
		this.province_pinyin = province_pinyin;
	}
}
