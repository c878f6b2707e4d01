// Stand-in for the fuzz UI/util toolkit (not served by any registry): cookie module debug switch.
package com.fuzz.android.powercookiemonster;

public class FuzzyConfig {
    public static boolean DEBUG_ON = false;
}
