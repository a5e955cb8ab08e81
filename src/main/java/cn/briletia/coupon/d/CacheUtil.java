/*
 * A static URL-to-answer map that never evicts, so entries live until the process ends.
 */
package cn.briletia.coupon.d;

import java.util.HashMap;
import java.util.Map;

/**
 * The last answer of each invite-screen call, kept under its URL for the process's life.
 */
public class CacheUtil {
	private static final Map<String, Object> mCache = new HashMap<String, Object>();

	/**
	 * Both methods lock the class, so threads reading and writing the map at the same time never
	 * see it half-changed.
	 */
	public static synchronized Object get(String url) {
		return mCache.get(url);
	}

	public static synchronized void put(String url, Object data) {
		mCache.put(url, data);
	}
}
