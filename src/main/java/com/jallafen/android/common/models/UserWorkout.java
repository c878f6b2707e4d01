/*
 * Sends logged workouts to the API. create posts the params and update puts them, both as a JSON
 * body. Both wrap Api's callback in a jdeferred promise through callback.
 */
package com.jallafen.android.common.models;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.services.Api;

import java.io.Serializable;
import java.util.Map;

import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * A workout the user logged.
 */
public class UserWorkout implements Serializable {

    //////////////////////////  REST CALLS  //////////////////////////

    /**
     * POST /user_workouts. Resolves with the ApiResponse; failures reject with the error.
     */
    public static Promise create(Map<String, Object> params) {
        Deferred deferred = new DeferredObject();
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/user_workouts";
        Api.getInstance().post(urlString, params, callback(deferred));
        return deferred.promise();
    }

    /**
     * PUT /user_workouts/{id}.
     */
    public static Promise update(Long id, Map<String, Object> params) {
        Deferred deferred = new DeferredObject();
        String urlString = Application.getInstance().getString(R.string.api_base_url) + "/user_workouts/" + id;
        Api.getInstance().put(urlString, params, callback(deferred));
        return deferred.promise();
    }

    /**
     * Shared by create and update. An error rejects with the Throwable; for Api that includes
     * non-2xx statuses and unparsable bodies. Otherwise the promise resolves with the ApiResponse,
     * whose result stays unset here.
     */
    private static Api.ApiResolvedCallback callback(final Deferred deferred) {
        return new Api.ApiResolvedCallback() {
            @Override
            public void onResolved(Throwable error, Api.ApiResponse apiResponse) {
                if (error != null) {
                    deferred.reject(error);
                } else {
                    deferred.resolve(apiResponse);
                }
            }
        };
    }
}
