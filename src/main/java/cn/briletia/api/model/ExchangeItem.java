package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * An app recommended on the "more apps" page.
 */
public class ExchangeItem implements JSONBean {
	private static final long serialVersionUID = -3552185622434208790L;
	public String name;
	public String icon;
	public String description;
	public String packageName;
	public String url;// apk地址
}
