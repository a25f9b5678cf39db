package com.torvovan.util;

public class StringUtils {

    /**
     * True when the string is not null and not "". Blank text such as " " counts as not empty.
     */
    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
