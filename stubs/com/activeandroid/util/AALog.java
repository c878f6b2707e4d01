// Stand-in for the app's data-store library (not served by any registry): its log switch.
package com.activeandroid.util;

public class AALog {
    private static boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
