/*
 * Keeps the encoded image and its format side by side; both start as null, and nothing checks that
 * value matches type.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

/**
 * Image of a ticket view: value is the encoded image, type its format (e.g. "png;base64").
 */
public class SWalletImage implements Serializable {
	private String value;
	private String type;

	public String getType() {
		return type;
	}
	public String getValue() {
		return value;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
