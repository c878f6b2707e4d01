/*
 * Parses one calendar entry from a fastjson object into a serializable model, and offers static
 * calls that list, add, remove and move calendar entries through the shared Api singleton. The
 * constructor first gives every field a non-null default, then overwrites each one only when its
 * key is present, so the getters return no null for a parsed event. Each REST call builds its URL
 * from the api_base_url string resource, wraps the Api callback in a jdeferred Deferred and
 * returns the promise at once. That promise is rejected with the callback's error or resolved with
 * the ApiResponse.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Event implements Serializable {
    protected Long ownerId;
    protected Long objectId;
    protected String objectType;
    protected String text;
    protected String imageUrl;
    protected JSONObject data;
    protected LocalDate date;
    protected Map<String, EventAction> actions;

    /**
     * Keys missing from json keep these defaults: zeros, empty strings, an empty data object, an
     * empty actions map and a date built from epoch millisecond 0.
     */
    public Event(JSONObject json) {
        ownerId = 0L;
        objectId = 0L;
        objectType = "";
        text = "";
        imageUrl = "";
        data = new JSONObject();
        date = new LocalDate(0L);
        actions = new HashMap<>();

        if (json.getLong("owner_id") != null) {
            this.ownerId = json.getLong("owner_id");
        }
        if (json.getLong("object_id") != null) {
            this.objectId = json.getLong("object_id");
        }
        if (json.getString("object_type") != null) {
            this.objectType = json.getString("object_type");
        }
        if (json.getString("text") != null) {
            this.text = json.getString("text");
        }
        if (json.getString("image") != null) {
            this.imageUrl = json.getString("image");
        }
        if (json.getJSONObject("data") != null) {
            this.data = json.getJSONObject("data");
        }

        // The date arrives as Unix seconds, so it is multiplied by 1000 to get Joda milliseconds
        // and read in UTC; for example 86400 becomes 1970-01-02 whatever the device's time zone.
        if (json.getLong("date") != null) {
            this.date = new LocalDate(json.getLong("date") * 1000L, DateTimeZone.UTC);
        }
        // Parsing of actions is left to EventAction.entitiesWithJson, whose map replaces the empty
        // default.
        if (json.getJSONObject("actions") != null) {
            this.actions = EventAction.entitiesWithJson(json.getJSONObject("actions"));
        }
    }

    //////////////////////////  GETTERS  //////////////////////////

    public Long getOwnerId() { return ownerId; }
    public Long getObjectId() { return objectId; }
    public String getObjectType() { return objectType; }
    public String getText() { return text; }
    public String getImageUrl() { return imageUrl; }
    public LocalDate getDate() { return date; }
    public Map<String, EventAction> getActions() { return actions; }

    //////////////////////  INSTANCE METHODS  /////////////////////

    public Long planWorkoutId() {
        // getLongValue yields 0 when data has no plan_workout_id key, so an event without a linked
        // workout reports 0 rather than null.
        return data.getLongValue("plan_workout_id");
    }

    /**
     * formatString is a Joda pattern applied to the stored date; with "yyyy-MM-dd", a date parsed
     * from 86400 prints as 1970-01-02.
     */
    public String formatEventDate(String formatString) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(formatString).withZoneUTC();
        return fmt.print(date);
    }

    //////////////////////////  REST CALLS  //////////////////////////

    public static Promise index(Map<String, Object> params, Api.HTTPCachePolicy httpCachePolicy) {
        final Deferred deferred = new DeferredObject();
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/calendar";
        Api.getInstance().get(urlString, params, httpCachePolicy, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    // The body is cast to JSONArray, so /calendar must return an array here; the
                    // parsed Event list is stored as the response result, while the resolved value
                    // is still the ApiResponse itself.
                    JSONArray json = (JSONArray) apiResponse.getJson();
                    apiResponse.setResult(Api.jsonArrayToList(json, Event.class));
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise create(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        // Sends params as a POST to /calendar/add and resolves the ApiResponse untouched, with no
        // Event parsed from it.
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/calendar/add";
        Api.getInstance().post(urlString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise delete(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        // Sends params as a DELETE to /calendar/remove; as with create, success resolves the raw
        // ApiResponse.
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/calendar/remove";
        Api.getInstance().delete(urlString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

    public static Promise move(Map<String, Object> params) {
        final Deferred deferred = new DeferredObject();
        // Sends the caller's params as a PUT to /calendar/move and resolves the raw ApiResponse.
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/calendar/move";
        Api.getInstance().put(urlString, params, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    deferred.resolve(apiResponse);
                }
            }
        });
        return deferred.promise();
    }

}
