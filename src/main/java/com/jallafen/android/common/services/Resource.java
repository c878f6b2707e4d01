package com.jallafen.android.common.services;

/**
 * The app's resource service; created at start.
 */
public class Resource {
    private static Resource instance;

    public static synchronized Resource getInstance() {
        if (instance == null) {
            instance = new Resource();
        }
        return instance;
    }
}
