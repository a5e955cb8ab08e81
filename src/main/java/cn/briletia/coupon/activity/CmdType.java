/*
 * Recognises app command links and maps their host to one of the listed commands; any other link
 * yields null.
 */
package cn.briletia.coupon.activity;

import android.net.Uri;

/** An app command link: couponcmd://NAME?params (NAME matched ignoring case); CmdHandler runs it. */
public enum CmdType {
	CallNumber, OpenHDImagePage, AddMsg, OpenShop, OpenNotice, CouponWeb, Redirect, DownloadElement, MultiCmd;

	public static final String SCHEME = "couponcmd";

	/** The command of the link, or null when it is none. */
	public static CmdType fromUri(Uri uri) {
		if (uri != null && SCHEME.equalsIgnoreCase(uri.getScheme()) && uri.getHost() != null) {
			for (CmdType t : values()) {
				if (t.name().equalsIgnoreCase(uri.getHost())) {
					return t;
				}
			}
		}
		return null;
	}

	public static CmdType parse(String url) {
		// A null url returns null without being parsed.
		return url == null ? null : fromUri(Uri.parse(url));
	}

	public static boolean isCommand(String url) {
		return parse(url) != null;
	}
}
