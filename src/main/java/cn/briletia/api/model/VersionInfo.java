package cn.briletia.api.model;

import cn.briletia.common.json.JSONBean;

/**
 * The newest version the server offers; updateFlag (the update type) is 0 when no update is
 * needed.
 */
public class VersionInfo implements JSONBean {
	private static final long serialVersionUID = -6064526395536040217L;
	public int updateFlag;
	public String version;
	public String description;
	public String downloadUrl;

	public int getUpdateType() {
		return updateFlag;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
