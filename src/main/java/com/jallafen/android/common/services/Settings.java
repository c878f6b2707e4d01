/*
 * Gives one shared reader over the private "settings" preferences file; each call reads the
 * trainer flag afresh, and it is false when unset.
 */
package com.jallafen.android.common.services;

import android.content.SharedPreferences;

import com.jallafen.android.common.app.Application;

/**
 * The user's stored settings.
 */
public class Settings {
    private static final String PREFERENCES = "settings";
    private static final String TRAINER_MODE = "trainer_mode";
    private static Settings instance;

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    /**
     * Runs when the singleton is first built, so Application.getInstance() must already exist by
     * then.
     */
    private final SharedPreferences preferences = Application.getInstance().getSharedPreferences(PREFERENCES, 0);

    public boolean getTrainerMode() {
        return preferences.getBoolean(TRAINER_MODE, false);
    }
}
