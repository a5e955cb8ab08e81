/*
 * Reply of news_feed: an array of title/url entries. With no initialiser, news stays null until it
 * is filled.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class NewsFeed implements JSONBean {
	private static final long serialVersionUID = -3179046224526871262L;
	public News[] news;

	public static class News implements JSONBean {
		private static final long serialVersionUID = 1796125460718046553L;
		public String title;
		public String url;
	}
}
