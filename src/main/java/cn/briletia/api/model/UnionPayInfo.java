package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * An order to pay with UnionPay: the plug-in's request xml.
 */
public class UnionPayInfo implements JSONBean {
	private static final long serialVersionUID = 5536264932167740419L;
	public String orderId;
	public String xml;

	public String getOrderId() {
		return orderId;
	}

	public String getXml() {
		return xml;
	}
}
