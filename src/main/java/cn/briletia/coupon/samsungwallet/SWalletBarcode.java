/*
 * Serializable triple of value, type and caption. The only constructor overwrites the empty-string
 * initializers, so a null argument leaves that field null. The class is package-private, so only
 * this package can build barcodes.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

class SWalletBarcode implements Serializable {
	private String value = new String();
	private String type = new String();
	private String caption = new String();
	
	public SWalletBarcode(String value, String type, String caption) {
		this.value = value;
		this.type = type;
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}
	public String getType() {
		return type;
	}
	public String getValue() {
		return value;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
