// Stand-in for the fuzz UI/util toolkit (not served by any registry): dp to px.
package com.fuzz.android.device;

import android.content.Context;
import android.util.TypedValue;

public class DeviceInfo {
    public static int dip(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
