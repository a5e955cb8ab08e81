/*
 * Serializable text item of value, color and alignment. The sole constructor overwrites the
 * defaults (empty strings and "middle"), so passing null leaves that field null rather than
 * falling back to a default.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

public class SWalletText implements Serializable{
	private String value = new String();
	private String color = new String();
	private String align = "middle";

	public SWalletText(String value, String color, String align) {
		this.value = value;
		this.color = color;
		this.align = align;
	}
	public String getAlign() {
		return align;
	}
	public String getColor() {
		return color;
	}
	public String getValue() {
		return value;
	}
	public void setAlign(String align) {
		this.align = align;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
