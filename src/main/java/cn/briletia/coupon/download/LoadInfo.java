/*
 * A mutable record that DownloadManager updates directly through package-private fields; other
 * code reads it only through getters. toJson and fromJson turn it into and out of the JSON line
 * that is stored, and the status constants are stored as plain ints.
 */
package cn.briletia.coupon.download;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The record of one download: where it comes from, where it goes, its state and how much of it
 * has arrived. Kept as one JSON line in PackageInfoHandler.
 */
public class LoadInfo {
	/**
	 * These numbers are written to storage, so changing them would give records from an earlier
	 * run a different meaning.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_LOADING = 1;
	public static final int STATUS_FINISHED = 2;
	public static final int STATUS_PAUSE = 3;
	public static final int STATUS_FAILED = 4;

	String mUrl;
	String mPath;
	int mStatus;
	long mContentSize;
	long mLoadedSize;

	LoadInfo(String url, String path) {
		mUrl = url;
		mPath = path;
	}

	/**
	 * Records without a URL are skipped when DownloadManager loads its stored records.
	 */
	public boolean isEmpty() {
		return mUrl == null || mUrl.length() == 0;
	}

	public boolean isLoadFinished() {
		return mStatus == STATUS_FINISHED;
	}

	public int getStatus() {
		return mStatus;
	}

	public long getContentSize() {
		return mContentSize;
	}

	public long getLoadedSize() {
		return mLoadedSize;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getPath() {
		return mPath;
	}

	String toJson() {
		try {
			return new JSONObject().put("url", mUrl).put("path", mPath).put("status", mStatus)
					.put("content_size", mContentSize).put("loaded_size", mLoadedSize).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A missing url or path becomes "", which isEmpty rejects; missing numbers become 0, which
	 * reads as STATUS_WAITING. Text that is not valid JSON gives null.
	 */
	static LoadInfo fromJson(String s) {
		try {
			JSONObject o = new JSONObject(s);
			LoadInfo info = new LoadInfo(o.optString("url"), o.optString("path"));
			info.mStatus = o.optInt("status");
			info.mContentSize = o.optLong("content_size");
			info.mLoadedSize = o.optLong("loaded_size");
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public String toString() {
		return "LoadInfo[" + mUrl + " -> " + mPath + ", status=" + mStatus + ", " + mLoadedSize + "/"
				+ mContentSize + "]";
	}
}
