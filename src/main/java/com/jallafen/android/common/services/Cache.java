/*
 * Keeps one response body per key as a file in the "api" folder of the cache dir. get and put are
 * synchronized, so reads and writes through this instance do not overlap.
 */
package com.jallafen.android.common.services;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stores API response bodies by request in the app's cache dir, for Api's cache policies.
 */
public class Cache {
    private static Cache instance;

    public static synchronized Cache getInstance(Context context) {
        if (instance == null) {
            // The first context passed in fixes the directory for the rest of the process.
            instance = new Cache(new File(context.getCacheDir(), "api"));
        }
        return instance;
    }

    private final File dir;

    private Cache(File dir) {
        this.dir = dir;
        // A mkdirs failure is ignored; later writes then fail and are only logged.
        dir.mkdirs();
    }

    /**
     * Returns null when nothing is stored for the key.
     */
    public synchronized String get(String key) {
        try {
            return new String(Files.readAllBytes(file(key).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, String body) {
        try {
            Files.write(file(key).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w("Cache", e);
        }
    }

    private File file(String key) {
        // A name-based UUID of the key: the same URL always maps to the same file name, one made
        // only of hex digits and dashes.
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
