package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * An exercise that may stand in for a block exercise.
 */
public class AltExercise implements Serializable {
    protected Long exerciseId;

    public AltExercise(JSONObject json) {
        this.exerciseId = 0L;

        if (json.getLong("exercise_id") != null) {
            this.exerciseId = json.getLong("exercise_id");
        }
    }

    public Long getExerciseId() { return exerciseId; }
}
