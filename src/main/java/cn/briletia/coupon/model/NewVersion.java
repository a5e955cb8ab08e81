/*
 * Reply of check_version (APIHelper.getCheckVersionParam) with need_update, download_url and
 * release_note; the boolean getter uses the is prefix, so its property is need_update.
 */
package cn.briletia.coupon.model;

import cn.briletia.common.json.JSONBean;

public class NewVersion implements JSONBean {
	private static final long serialVersionUID = -1623458800427416117L;
	public boolean need_update;
	public String download_url;
	public String release_note;

	public boolean isNeed_update() {
		return need_update;
	}

	public String getDownload_url() {
		return download_url;
	}

	public String getRelease_note() {
		return release_note;
	}
}
