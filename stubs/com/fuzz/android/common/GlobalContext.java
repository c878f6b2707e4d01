// Stand-in for the fuzz UI/util toolkit (not served by any registry): holds the app context.
package com.fuzz.android.common;

import android.content.Context;

public class GlobalContext {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
