/*
 * Serializable date entry: a value string, a pattern that defaults to year/month/day with slashes,
 * and a minutes offset that is 0 unless set. SWalletHead.validUntil and Partner.validUntil each
 * hold one.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

public class SWalletDate implements Serializable {
	private String value;
	private String format = "yyyy/MM/dd";
	private int beforeinmin;

	public int getBeforeinmin() {
		return beforeinmin;
	}
	public String getFormat() {
		return format;
	}
	public String getValue() {
		return value;
	}
	public void setBeforeinmin(int beforeinmin) {
		this.beforeinmin = beforeinmin;
	}
	public void setFormat(String format) {
		this.format = format;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
