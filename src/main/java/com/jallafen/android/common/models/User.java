/*
 * Models the user parsed from API JSON and keeps one current user for the process. currentUser
 * reads it lazily from the "user" preferences. refreshCurrent fetches it from the API and replaces
 * both the memory copy and the stored JSON before resolving. Concurrent callers of refreshCurrent
 * share one pending promise.
 */
package com.jallafen.android.common.models;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.HashMap;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * The signed-in user. The current user is stored, so it is known again after the app restarts.
 */
public class User implements Serializable {
    private static final String PREFERENCES = "user";
    private static final String CURRENT = "current";
    private static User current;
    /**
     * The last refresh promise. It is reused only while still pending, so a finished or failed
     * refresh leads to a new request.
     */
    private static Promise refreshing;

    protected Long userId;
    protected String name;
    protected Boolean isTrainer;

    public User(JSONObject json) {
        this.userId = 0L;
        this.name = "";
        this.isTrainer = false;

        if (json.getLong("id") != null) {
            this.userId = json.getLong("id");
        }
        if (json.getString("name") != null) {
            this.name = json.getString("name");
        }
        if (json.getBoolean("is_trainer") != null) {
            this.isTrainer = json.getBoolean("is_trainer");
        }
    }

    public Long getUserId() { return userId; }
    public String getName() { return name; }
    public Boolean getIsTrainer() { return isTrainer; }

    /**
     * Null until a user has been fetched on this device.
     */
    public static synchronized User currentUser() {
        if (current == null) {
            // Once loaded, current is kept in memory. Later changes reach it only through
            // refreshCurrent, which sets both the field and the preference.
            String json = preferences().getString(CURRENT, null);
            if (json != null) {
                current = new User(JSON.parseObject(json));
            }
        }
        return current;
    }

    /**
     * GET /users/current, stored as the current user. A refresh already under way is shared.
     */
    public static synchronized Promise refreshCurrent() {
        if (refreshing != null && refreshing.isPending()) {
            return refreshing;
        }
        final Deferred deferred = new DeferredObject();
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/users/current";
        // With PriorityFresh, a cached body for this URL still resolves the promise when the
        // network fails.
        Api.getInstance().get(urlString, new HashMap<String, Object>(), Api.HTTPCachePolicy.PriorityFresh, new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    JSONObject json = (JSONObject) apiResponse.getJson();
                    // The callback runs through the Application handler while currentUser may run
                    // elsewhere, so the assignment takes the same class lock the synchronized
                    // statics hold.
                    synchronized (User.class) {
                        current = new User(json);
                        preferences().edit().putString(CURRENT, json.toJSONString()).apply();
                    }
                    // Callers get the parsed User as the response result and the raw JSON through
                    // getJson.
                    apiResponse.setResult(current);
                    deferred.resolve(apiResponse);
                }
            }
        });
        refreshing = deferred.promise();
        return refreshing;
    }

    private static SharedPreferences preferences() {
        return Application.getInstance().getSharedPreferences(PREFERENCES, 0);
    }
}
