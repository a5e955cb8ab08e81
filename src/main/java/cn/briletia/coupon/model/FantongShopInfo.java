/*
 * A bean holding a picture URL and an introduction text, read through getters.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

/**
 * A restaurant brand's booking page: its picture and introduction.
 */
public class FantongShopInfo implements JSONBean {
	private static final long serialVersionUID = 8817723061839410632L;
	public String picUrl;
	public String introduction;

	public String getPicUrl() {
		return picUrl;
	}

	public String getIntroduction() {
		return introduction;
	}
}
