/*
 * Reads one block exercise from its JSON object. Each field is taken only when present; otherwise
 * the ids stay zero and the alternates list stays empty.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One exercise of a plan workout block, with its alternates.
 */
public class PlanWorkoutBlockExercise implements Serializable {
    protected Long planWorkoutBlockExerciseId;
    protected Long exerciseId;
    protected List<AltExercise> alternateExercises;

    public enum BlockCellState { MEMBER, FIRST, LAST }

    public PlanWorkoutBlockExercise(JSONObject json) {
        this.planWorkoutBlockExerciseId = 0L;
        this.exerciseId = 0L;
        this.alternateExercises = new ArrayList<AltExercise>();

        if (json.getLong("id") != null) {
            this.planWorkoutBlockExerciseId = json.getLong("id");
        }
        if (json.getLong("exercise_id") != null) {
            this.exerciseId = json.getLong("exercise_id");
        }
        // Each element of alternate_exercises becomes an AltExercise, in array order. An absent
        // key leaves the list empty but not null.
        if (json.get("alternate_exercises") != null) {
            JSONArray alternatesArray = json.getJSONArray("alternate_exercises");
            for (int i = 0; i < alternatesArray.size(); i++) {
                this.alternateExercises.add(new AltExercise(alternatesArray.getJSONObject(i)));
            }
        }
    }

    public Long getExerciseId() { return exerciseId; }
    public List<AltExercise> getAlternateExercises() { return alternateExercises; }
}
