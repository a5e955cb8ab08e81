package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * An order to pay with Alipay: the order text and the server's signature of it.
 */
public class AlipayInfo implements JSONBean {
	private static final long serialVersionUID = -8150937620367113302L;
	public String orderId;
	public String orderString;
	public String sign;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderString() {
		return orderString;
	}

	public String getSign() {
		return sign;
	}
}
