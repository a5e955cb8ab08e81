/*
 * Holds two pieces of server data behind one lock. The city list is kept only in memory: it is
 * replaced by a copy and read by appending it to a caller's list. The version record is written to
 * the "app_data" preferences as JSON and read back when an instance is built.
 */
package cn.briletia.coupon.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.briletia.api.model.VersionInfo;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The older screens' cached server data: the city list (CityListTask) and the newest version
 * (SyncCallback); the version survives a restart.
 */
public class AppDataManager {
	private static final String KEY_VERSION = "pref_key_version_info";
	private static AppDataManager mIns;

	public static synchronized AppDataManager getInstance(Context context) {
		// A new instance is built whenever the caller's application context differs; it re-reads
		// the stored version but starts with an empty city list.
		if (mIns == null || mIns.mContext != context.getApplicationContext()) {
			mIns = new AppDataManager(context.getApplicationContext());
		}
		return mIns;
	}

	private final Context mContext;
	private SharedPreferences mPrefs;
	private List mCachedList = new ArrayList();
	private VersionInfo mVersionInfo;

	private AppDataManager(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
		String json = mPrefs.getString(KEY_VERSION, null);
		if (json != null) {
			mVersionInfo = JSON.parseObject(json, VersionInfo.class);
		}
	}

	/** Adds the cached list's items to list. */
	public synchronized void fillList(List list) {
		list.addAll(mCachedList);
	}

	public synchronized void setCachedList(List list) {
		// Copies the list so later changes to the caller's list don't reach the cache; null
		// becomes an empty list.
		mCachedList = list == null ? new ArrayList() : new ArrayList(list);
	}

	public synchronized VersionInfo getVersionInfo() {
		return mVersionInfo;
	}

	public synchronized void setVersionInfo(VersionInfo info) {
		mVersionInfo = info;
		// commit() writes synchronously, so the version is on disk when this returns.
		mPrefs.edit().putString(KEY_VERSION, JSON.toJSONString(info)).commit();
	}
}
