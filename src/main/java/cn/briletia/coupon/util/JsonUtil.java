/*
 * Wraps fastjson's parse so that text which fails to parse yields null instead of an exception;
 * callers must handle null.
 */
package cn.briletia.coupon.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {
	/** The bean the JSON text describes, or null when it can't be read. */
	public static <T> T fromJson(Class<T> cls, String json) {
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			return null;
		}
	}
}
