/*
 * Builds the API URLs: apiUrl("shop_list") is baseUrl() plus /coupon3.7/api/shop_list, and api
 * pairs that URL with the bean class of the reply.
 */
package cn.briletia.coupon.net;

import cn.briletia.common.json.JSONBean;

/**
 * The one place the server's address is read: every request of the app builds its URL from
 * {@link #baseUrl()}.
 */
public class ServerApi {
	public static final String API_PATH = "/coupon3.7/api/";

	/** The server root, without a trailing slash. */
	public static String baseUrl() {
		// Read anew on each call, so changing coupon.server takes effect on the next request.
		return System.getProperty("coupon.server", "http://127.0.0.1:8080");
	}

	public static String apiUrl(String name) {
		return baseUrl() + API_PATH + name;
	}

	public static cn.briletia.common.net.ServerApi api(String name,
			Class<? extends JSONBean> response) {
		return new cn.briletia.common.net.ServerApi(apiUrl(name), response);
	}
}
