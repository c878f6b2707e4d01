// Stand-in for the app's data-store library (not served by any registry): the shared manager.
package com.activeandroid.manager;

public class SingleDBManager {
    private static SingleDBManager sInstance;

    public static synchronized SingleDBManager getSharedInstance() {
        if (sInstance == null) {
            sInstance = new SingleDBManager();
        }
        return sInstance;
    }
}
