// Stand-in for the Facebook sign-in SDK (not rebuilt; the real one calls Facebook's servers).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
