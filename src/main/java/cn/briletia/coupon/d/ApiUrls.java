/*
 * Builds the invite screens' call addresses by handing an endpoint name to ServerApi.apiUrl.
 */
package cn.briletia.coupon.d;

import cn.briletia.coupon.net.ServerApi;

/**
 * Addresses of the invite screens' server calls, on the one server base.
 */
public class ApiUrls {

	private static String api(String name) {
		return ServerApi.apiUrl(name);
	}

	public static String inviteInfo() {
		return api("invite_info");
	}

	public static String discipleRank() {
		return api("disciple_rank");
	}

	/** type 0: member levels, 1: disciple levels */
	public static String levelList(int type) {
		// The type is sent in the query string, so levelList(1) ends in ?type=1 and each type has
		// its own address.
		return api("level_list") + "?type=" + type;
	}
}
