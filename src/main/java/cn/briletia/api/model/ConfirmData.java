package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * The "confirmDatas" parameter of a notice link: the coupon and the code to confirm.
 */
public class ConfirmData implements JSONBean {
	private static final long serialVersionUID = 2112879050934716003L;
	public int couponId;
	public String code;

	public int getCouponId() {
		return couponId;
	}

	public String getCode() {
		return code;
	}
}
