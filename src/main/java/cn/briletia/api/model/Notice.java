package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * A notice for the notice box; url is opened when it is tapped.
 */
public class Notice implements JSONBean {
	private static final long serialVersionUID = -1733693146447307911L;
	public int id;
	public String title;
	public String message;
	public String url;
	public String time;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}
}
