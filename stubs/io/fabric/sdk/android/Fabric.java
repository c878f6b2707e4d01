// Stand-in for the crash-reporting SDK's kit loader (a hosted service, not rebuilt).
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "crash reporting stand-in: " + kits.length + " kit(s), reports go to logcat");
    }
}
