// Stand-in for the fuzz UI/util toolkit (not served by any registry): bundling option switch.
package com.fuzz.android.powerinflater.bundle;

public class Bundler {
    private static boolean sUseConstraints;

    public static void setsUseConstraints(boolean useConstraints) {
        sUseConstraints = useConstraints;
    }
}
