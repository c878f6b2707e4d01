package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action offered on a calendar event, keyed by its name in the event's "actions" object.
 */
public class EventAction implements Serializable {
    protected String title;

    public EventAction(JSONObject json) {
        this.title = "";

        if (json.getString("title") != null) {
            this.title = json.getString("title");
        }
    }

    public String getTitle() { return title; }

    public static Map<String, EventAction> entitiesWithJson(JSONObject json) {
        Map<String, EventAction> actions = new LinkedHashMap<>();
        for (String key : json.keySet()) {
            actions.put(key, new EventAction(json.getJSONObject(key)));
        }
        return actions;
    }
}
