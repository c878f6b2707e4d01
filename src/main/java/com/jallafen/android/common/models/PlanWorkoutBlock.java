/*
 * Parses one block of a planned workout, with its ordered exercises, from a fastjson object and
 * derives display data from it. allExerciseIds gathers main and alternate exercise ids,
 * blockStates tags an exercise with its position in the block, and blockSummary turns name, rounds
 * and time into one line of text. The constructor gives every field a zero or empty default before
 * parsing, which blockSummary relies on when it compares rounds and time.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlanWorkoutBlock implements Serializable {
    protected Long planWorkoutBlockId;
    /**
     * Seconds: blockSummary multiplies time by 1000 before passing it to DateUtils.getTimerTime.
     */
    protected Long time;
    protected Long rounds;
    protected String name;
    protected String blockType;
    protected List<PlanWorkoutBlockExercise> exercises;

    public PlanWorkoutBlock(JSONObject json) {
        this.planWorkoutBlockId = 0L;
        this.time = 0L;
        this.rounds = 0L;
        this.name = "";
        this.blockType = "";
        this.exercises = new ArrayList<PlanWorkoutBlockExercise>();

        if (json.getLong("id") != null) {
            this.planWorkoutBlockId = json.getLong("id");
        }
        if (json.getLong("time") != null) {
            this.time = json.getLong("time");
        }
        if (json.getLong("rounds") != null) {
            this.rounds = json.getLong("rounds");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("block_type") != null) {
            this.blockType = json.getString("block_type");
        }
        if (json.get("exercises") != null) {
            this.exercises = new ArrayList<PlanWorkoutBlockExercise>();
            JSONArray exercisesArray = json.getJSONArray("exercises");
            for (int i = 0; i < exercisesArray.size(); i++) {
                JSONObject exerciseJson = exercisesArray.getJSONObject(i);
                this.exercises.add(new PlanWorkoutBlockExercise(exerciseJson));
            }
        }
    }

    //////////////////////////  GETTERS  //////////////////////////

    public Long getPlanWorkoutBlockId() { return planWorkoutBlockId; }
    public Long getTime() { return time; }
    public Long getRounds() { return rounds; }
    public String getName() { return name; }
    public String getBlockType() { return blockType; }
    public List<PlanWorkoutBlockExercise> getExercises() { return exercises; }

    //////////////////////  INSTANCE METHODS  /////////////////////

    public List<Long> allExerciseIds() {
        Set<Long> allIds = new HashSet<>();
        for(PlanWorkoutBlockExercise exercise : exercises) {
            allIds.add(exercise.getExerciseId());
            // Each alternate's id is added alongside its main exercise's id, and the set collapses
            // repeats across exercises.
            for (AltExercise altExercise : exercise.getAlternateExercises()) {
                allIds.add(altExercise.getExerciseId());
            }
        }
        return new ArrayList<>(allIds);
    }

    public EnumSet<PlanWorkoutBlockExercise.BlockCellState> blockStates(PlanWorkoutBlockExercise blockExercise) {
        // MEMBER is always present. FIRST and LAST come from a reference comparison with the
        // list's ends, so an equal but distinct object gets neither, and a block of one exercise
        // marks it with all three.
        EnumSet<PlanWorkoutBlockExercise.BlockCellState> states = EnumSet.of(PlanWorkoutBlockExercise.BlockCellState.MEMBER);

        if (exercises != null && blockExercise == exercises.get(0)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.FIRST);
        }
        if (exercises != null && blockExercise == exercises.get(exercises.size()-1)) {
            states.add(PlanWorkoutBlockExercise.BlockCellState.LAST);
        }
        return states;
    }

    public String blockSummary() {
        String summary = "";

        // Truncate string if it's long
        String truncatedName = name;
        // A name longer than 15 characters keeps its first 15 and gains an ellipsis, so "Upper
        // Body Strength" becomes "Upper Body Stre…".
        if (truncatedName != null && truncatedName.length() > 15) {
            truncatedName = truncatedName.substring(0, 15) + "…";
        }

        // Include block name (if not null or empty)
        if (truncatedName != null && truncatedName.length() > 0) {
            summary += truncatedName;
            // The colon is added only when rounds or time text follows, so a block with only a
            // name summarises as just the name.
            if (rounds>0 || time>0) {
                summary += ": ";
            }
        }

        // Human-readable time
        String timeString = DateUtils.getTimerTime(time*1000);

        // Round pluralization
        String roundLabel = (rounds == 1) ? "rd" : "rds";
        // Exactly one round reads "rd" and any other count "rds"; "ea" follows the time only for
        // more than one round.
        String timeSuffix = (rounds > 1) ? "ea" : "";

        // With the name "Core": 3 rounds and 60 seconds give "Core: 3 rds @ " plus the timer text
        // and "ea"; 1 round alone gives "Core: 1 rd"; time alone gives "Core: Max circuits for "
        // plus the timer text; neither gives "Core".
        if (rounds>0 && time>0) {
            summary += rounds + " " + roundLabel + " @ " + timeString + timeSuffix;
        }
        else if (rounds>0) {
            summary += rounds + " " + roundLabel;
        }
        else if (time>0) {
            summary += "Max circuits for " + timeString;
        }
        return summary;
    }
}
