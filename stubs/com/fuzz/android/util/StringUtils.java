// Stand-in for the fuzz UI/util toolkit (not served by any registry).
package com.fuzz.android.util;

public class StringUtils {
    public static boolean stringNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
