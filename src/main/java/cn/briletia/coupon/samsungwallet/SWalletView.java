package cn.briletia.coupon.samsungwallet;

import java.io.Serializable;

public class SWalletView implements Serializable{
	
	private String id;
	private SWalletImage image;
	private SWalletText text;
	private SWalletBarcode barcode;

	public SWalletView() {
		id = new String();
		image = new SWalletImage();
		text = new SWalletText(null, null, null);
		barcode = new SWalletBarcode(null, null, null);
	}
	
	public SWalletView(String id, SWalletImage image, SWalletText text, SWalletBarcode barcode) {
		this.id = id;
		this.image = image;
		this.text = text;
		this.barcode = barcode;
	}
	
	public SWalletBarcode getBarcode() {
		return barcode;
	}

	public String getId() {
		return id;
	}

	public SWalletImage getImage() {
		return image;
	}
	public SWalletText getText() {
		return text;
	}

	public void setBarcode(SWalletBarcode barcode) {
		this.barcode = barcode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(SWalletImage image) {
		this.image = image;
	}

	public void setText(SWalletText text) {
		this.text = text;
	}
}
