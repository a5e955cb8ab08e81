/*
 * Returns System.currentTimeMillis. TimeUtils and the preference stores read the time through this
 * method.
 */
package cn.briletia.common.util;

/**
 * The app clock (ms).
 */
public class NTPTime {
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
