/*
 * Builds a serializable planned workout, with its ordered list of PlanWorkoutBlock objects, from a
 * fastjson object, and fetches one by id through the shared Api. The constructor defaults every
 * field, overwrites those whose keys are present, then parses each block in order while working
 * out hasSpecialBlocks. show wraps the Api callback in a jdeferred promise that resolves with the
 * ApiResponse, which carries the parsed PlanWorkout as its result. allExerciseIds merges the ids
 * gathered by each block into one list without duplicates.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class PlanWorkout implements Serializable {
    protected Long planWorkoutId;
    protected Long planId;
    protected Long groupId;
    protected Long sortOrder;
    protected String name;
    protected String workoutDescription;
    protected List<PlanWorkoutBlock> blocks;
    protected Boolean hasSpecialBlocks;

    public PlanWorkout(JSONObject json) {
        this.planWorkoutId = 0L;
        this.planId = 0L;
        this.groupId = 0L;
        this.sortOrder = 0L;
        this.name = "";
        this.workoutDescription = "";
        this.blocks = new ArrayList<PlanWorkoutBlock>();
        this.hasSpecialBlocks = false;

        if (json.getLong("id") != null) {
            this.planWorkoutId = json.getLong("id");
        }
        if (json.getLong("workout_plan_id") != null) {
            this.planId = json.getLong("workout_plan_id");
        }
        if (json.getLong("group_id") != null) {
            this.groupId = json.getLong("group_id");
        }
        if (json.getLong("sort_order") != null) {
            this.sortOrder = json.getLong("sort_order");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getString("workout_description") != null) {
            this.workoutDescription = json.getString("workout_description");
        }
        // A present blocks key rebuilds the list; each element is parsed as a PlanWorkoutBlock and
        // appended, keeping server order.
        if (json.get("blocks") != null) {
            this.blocks = new ArrayList<PlanWorkoutBlock>();
            JSONArray blocksArray = json.getJSONArray("blocks");
            for (int i = 0; i < blocksArray.size(); i++) {
                JSONObject blockJson = blocksArray.getJSONObject(i);
                PlanWorkoutBlock block = new PlanWorkoutBlock(blockJson);
                this.blocks.add(block);

                // Once any block has a non-empty block type or summary, the flag stays true and
                // blockSummary is not called for later blocks. For example, an untyped block with
                // 3 rounds summarises as "3 rds" and sets the flag, while a block with no name,
                // type, rounds or time leaves it false.
                if (!hasSpecialBlocks) {
                    hasSpecialBlocks = block.getBlockType().length() > 0 || block.blockSummary().length() > 0;
                }
            }
        }
    }

    //////////////////////////  GETTERS  //////////////////////////

    public Long getPlanWorkoutId() { return planWorkoutId; }
    public Long getPlanId() { return planId; }
    public Long getGroupId() { return groupId; }
    public Long getSortOrder() { return sortOrder; }
    public String getName() { return name; }
    public String getWorkoutDescription() { return workoutDescription; }
    public List<PlanWorkoutBlock> getBlocks() { return blocks; }

    //////////////////////////  REST CALLS  //////////////////////////

    public static Promise show(Object id, Map<String, Object> params, Api.HTTPCachePolicy httpCachePolicy) {
        final Deferred deferred = new DeferredObject();
        // Null params become an empty map, so the Api call is given a map.
        if (params == null) {
            params = new HashMap<>();
        }
        // id is joined by string concatenation, so any object works through its toString; an id of
        // 42 requests /plan_workouts/42 under the base URL.
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/plan_workouts/" + id;
        Api.getInstance().get(urlString, params, httpCachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The body is cast to JSONObject, so a single workout object is expected here.
                    JSONObject json = (JSONObject) apiResponse.getJson();
                    apiResponse.setResult(new PlanWorkout(json));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    /////////////////////  INSTANCE METHODS  /////////////////////

    public Boolean getHasSpecialBlocks() {
        return hasSpecialBlocks;
    }

    public List<Long> allExerciseIds() {
        // A HashSet drops ids shared by several blocks: blocks with ids [5, 7] and [7, 9] give 5,
        // 7 and 9 once each, in the set's order rather than block order.
        Set<Long> allIds = new HashSet<>();
        for (PlanWorkoutBlock block : blocks) {
            allIds.addAll(block.allExerciseIds());
        }
        return new ArrayList<>(allIds);
    }

}
