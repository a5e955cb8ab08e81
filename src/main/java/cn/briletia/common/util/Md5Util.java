/*
 * Alias for CodecUtils.md5Hex: returns lower-case hex, or null for null input.
 */
package cn.briletia.common.util;

public class Md5Util {
    public static String md5(String text) {
        return CodecUtils.md5Hex(text);
    }
}
