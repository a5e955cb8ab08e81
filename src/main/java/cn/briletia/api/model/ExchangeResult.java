package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

import java.util.List;

/**
 * The "more apps" page: method 0 shows the exchange SDK's view, 1 the app list.
 */
public class ExchangeResult implements JSONBean {
	private static final long serialVersionUID = 6651934201882914375L;
	public int method;
	public List<ExchangeItem> apps;

	public int getMethod() {
		return method;
	}

	public List<ExchangeItem> getApps() {
		return apps;
	}
}
