/*
 * An immutable pair of source URL and destination folder; enqueueDownload rejects it when either
 * value is null or the URL is empty.
 */
package cn.briletia.coupon.download;

/**
 * A download request: the file at url is saved into the folder dir.
 */
public class LoadReq {
	private String mUrl;
	private String mDir;

	public LoadReq(String url, String dir) {
		mUrl = url;
		mDir = dir;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getDir() {
		return mDir;
	}
}
