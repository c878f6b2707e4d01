package com.jallafen.android.common.objects.forms;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A logged workout's form. Workouts not yet uploaded wait in a queue kept in the app's files dir,
 * in order, each as the "workout" params of the upload.
 */
public class UserWorkoutFormObject {
    private static final String TAG = "UserWorkoutFormObject";
    public static final String filename = "offline_workouts.v1.json";

    /**
     * The queue as stored; an empty list when nothing is queued.
     */
    public static synchronized List<Map<String, Object>> saved() {
        List<Map<String, Object>> saved = new ArrayList<>();
        File file = file();
        if (file.exists()) {
            try {
                for (Object item : JSON.parseArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) {
                    saved.add((Map<String, Object>) item);
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
        return saved;
    }

    public static synchronized void save(List<Map<String, Object>> workouts) {
        try {
            Files.write(file().toPath(), JSON.toJSONString(workouts).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    private static File file() {
        return new File(Application.getInstance().getFilesDir(), filename);
    }
}
