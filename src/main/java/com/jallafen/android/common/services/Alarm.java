package com.jallafen.android.common.services;

import android.content.Context;

/**
 * The app's alarm service; created at start.
 */
public class Alarm {
    private static Alarm instance;

    public static synchronized Alarm getInstance(Context context) {
        if (instance == null) {
            instance = new Alarm();
        }
        return instance;
    }
}
