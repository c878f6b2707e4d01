// Stand-in for the fuzz UI/util toolkit (not served by any registry): toolkit debug switch.
package com.fuzz.android.util;

public class FZConfig {
    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }
}
