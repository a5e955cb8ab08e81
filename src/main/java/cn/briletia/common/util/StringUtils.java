/*
 * String checks and filters that accept null input.
 */
package cn.briletia.common.util;

import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Must match the whole string: "1" followed by exactly ten digits. "12345678901" passes, while
     * a ten-digit string fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** @return true when the text holds something besides white space */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** @return the text with every character that is neither Chinese nor a Latin letter removed */
    public static String removeNoneChiAndEng(String s) {
        return s == null ? null : s.replaceAll("[^\\u4e00-\\u9fa5a-zA-Z]", "");
    }

    /** A Chinese mobile number: 11 digits starting with 1. */
    public static boolean isValidPhoneNumber(String s) {
        // Spaces around the number are trimmed first, so " 12345678901 " passes.
        return s != null && PHONE.matcher(s.trim()).matches();
    }
}
