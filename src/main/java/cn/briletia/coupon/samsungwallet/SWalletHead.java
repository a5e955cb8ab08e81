/*
 * Header of the outgoing JSON payload. It carries a protocol version, the serial that
 * SWalletHandler links to a ticket id, and a skin id that starts as SWalletUtil.SkinID. It also
 * holds a storable flag (true by default), an optional validUntil date and a raw keyword list.
 */
package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;
import java.util.ArrayList;

public class SWalletHead implements Serializable {

	/**
	 * Matches the X-TKT-Protocol-Version header that SWalletTask sends.
	 */
	private String version = "1.1";
	private String serial = new String();
	private String skinId = SWalletUtil.SkinID;

	private boolean storable = true ;
	private SWalletDate validUntil;
	private ArrayList keywords = new ArrayList();
	public String getVersion() {
		return version;
	}
	public String getSerial() {
		return serial;
	}
	public String getSkinId() {
		return skinId;
	}
	public boolean getStorable() {
		return storable;
	}
	public SWalletDate getValidUntil() {
		return validUntil;
	}
	public ArrayList getKeywords() {
		return keywords;
	}
	public void setKeywords(ArrayList keywords) {
		this.keywords = keywords;
	}
	public void setSerial(String serial) {
		this.serial = serial;
	}
	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}
	public void setStorable(boolean storable) {
		this.storable = storable;
	}
	public void setValidUntil(SWalletDate validUntil) {
		this.validUntil = validUntil;
	}
	public void setVersion(String version) {
		this.version = version;
	}


}
