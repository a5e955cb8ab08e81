/*
 * Serializable partner entry: an id plus a Partner holding banner, link and validity date. Partner
 * is an inner, non-static class, so each instance needs an enclosing SWalletPartner and is built
 * as outer.new Partner(...). The package-private constructor stores the given Partner as is.
 * Partner's fields are public and also have accessors, so either path changes the same values.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

public class SWalletPartner implements Serializable {
	SWalletPartner(String id, Partner partner) {
		this.id = id;
		this.partner = partner;
	}
	
	private String id;
	private Partner partner;
	public class Partner implements Serializable {
		public Partner(String banner, String link, SWalletDate validUntil) {
			this.banner = banner;
			this.link = link;
			this.validUntil = validUntil;
		}
		public String banner;
		public String link;
		public SWalletDate validUntil;
		public String getBanner() {
			return banner;
		}
		public String getLink() {
			return link;
		}
		public SWalletDate getValidUntil() {
			return validUntil;
		}
		public void setBanner(String banner) {
			this.banner = banner;
		}
		public void setLink(String link) {
			this.link = link;
		}
		public void setValidUntil(SWalletDate validUntil) {
			this.validUntil = validUntil;
		}
	}
	public String getId() {
		return id;
	}
	public Partner getPartner() {
		return partner;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPartner(Partner partner) {
		this.partner = partner;
	}
	
}
