/*
 * Holds one reply in public fields that BaseHttpsManager fills; the case-insensitive TreeMap lets
 * getHeader("content-type") find "Content-Type".
 */
package cn.briletia.common.net;

import java.util.Map;
import java.util.TreeMap;

/**
 * A server reply: status, headers (names in any case) and body text (filled for every status, 4xx/5xx too).
 */
public class HttpResp {
    public int mStatusCode;
    public Map<String, String> mHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    public String mBodyContent;

    public String getHeader(String name) {
        return mHeaders == null ? null : mHeaders.get(name);
    }
}
