/*
 * String checks: isNull and notNull look only at null and length, while isEmpty also trims and
 * treats the text "null" in any case as empty, so " NULL " counts.
 */
package com.mirezo.freemeso.util;

public class StringUtil {

    /**
     * null or empty
     */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean notNull(String str) {
        return !isNull(str);
    }

    /**
     * null, empty, blank or the text "null"
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
