/*
 * Holds one lazily created ExerciseManager; the synchronized getter stops concurrent first calls
 * from creating two.
 */
package com.jallafen.android.common.database;

/**
 * The exercise store; created at start.
 */
public class ExerciseManager {
    private static ExerciseManager sharedInstance;

    public static synchronized ExerciseManager getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ExerciseManager();
        }
        return sharedInstance;
    }
}
