/*
 * Sends the workouts saved by UserWorkoutFormObject to the server, one at a time. Uploads start
 * when the singleton is built and again whenever NetworkReceiver reports a connection. Each pass
 * takes the first saved workout and removes it from the stored queue before sending. It creates or
 * updates the workout depending on workout_id. Success schedules the next pass; failure puts the
 * workout back at the end and schedules a retry. isUploading keeps passes from overlapping and is
 * cleared when the request settles either way.
 */
package com.jallafen.android.common.services;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.crashlytics.android.Crashlytics;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.receivers.NetworkReceiver;

import java.util.List;
import java.util.Map;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class Offline implements NetworkReceiver.InternetConnectionChangedListener {
	private static final String TAG = "Offline";
	private static Offline instance;

	public static synchronized Offline getInstance() {
		if (instance == null) {
			instance = new Offline();
			Log.i(TAG, "Offline");
		}

		return instance;
	}

	/**
	 * Set before a request starts and cleared only in the always callbacks, so a pass that finds
	 * it set returns without touching the queue.
	 */
	private Boolean isUploading = false;
	private Handler handler = new Handler();


	private Offline() {
		// Listen for connectivity changes.
		NetworkReceiver.getSharedReceiver().addInternetConnectionChangedListener(this);

		upload();
	}

	private void upload() {
		upload(0);
	}

	private void upload(int delay) {
		// Clearing all pending runnables collapses repeated triggers into the latest one; delay is
		// in milliseconds, as postDelayed takes it.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				uploadDelayed();
			}
		}, delay);
	}

	private void uploadDelayed() {
		if (isUploading) {
			return;
		}

		List<Map<String, Object>> saved = UserWorkoutFormObject.saved();

		// Don't upload less than one workout item.
		if (saved.size() < 1) {
			return;
		}

		isUploading = true;

		final Map<String, Object> offlineWorkout = saved.get(0);
		// The workout is removed and the shorter queue saved before the request, so until fail
		// re-adds it the workout exists only in memory.
		saved.remove(offlineWorkout);
		UserWorkoutFormObject.save(saved);
		Long workoutId = 0L;

		if (offlineWorkout.get("workout_id") != null) {
			// The value is turned into a Long through its string form, e.g. 42 becomes 42L and
			// leads to update. A missing key leaves 0 and leads to create, as does a stored 0.
			workoutId = new Long("" + offlineWorkout.get("workout_id"));
		}

		final JSONObject params = new JSONObject();
		params.put("workout", offlineWorkout);

		String paramsJSONString = JSON.toJSONString(params, SerializerFeature.WriteMapNullValue);

		// Records the full request body with Crashlytics as a non-fatal exception.
		Crashlytics.logException(new Exception("workout " + workoutId + ": " + paramsJSONString));

		Log.i(TAG, "params: " + params);

		if (workoutId == 0) {
			UserWorkout.create(params).done(new DoneCallback<Api.ApiResponse>() {
				@Override
				public void onDone(Api.ApiResponse result) {
					// Success schedules another pass, so the queue keeps draining until it is
					// empty.
					upload(1);
				}
			}).fail(new FailCallback<Object>() {
				@Override
				public void onFail(Object result) {
					Log.e(TAG, "" + result);

					// Add workout back to the end of the list.
					List<Map<String, Object>> saved = UserWorkoutFormObject.saved();
					// Appended at the end, so a failing workout does not hold up the ones queued
					// behind it.
					saved.add(offlineWorkout);
					UserWorkoutFormObject.save(saved);

					// Retry upload shortly.
					upload(5);
				}
			}).always(new AlwaysCallback<Api.ApiResponse, Object>() {
				@Override
				public void onAlways(Promise.State state, Api.ApiResponse resolved, Object rejected) {
					isUploading = false;
				}
			});
		}
		else {
			UserWorkout.update(workoutId, params).done(new DoneCallback<Api.ApiResponse>() {
				@Override
				public void onDone(Api.ApiResponse result) {
					upload(1);
				}
			}).fail(new FailCallback<Object>() {
				@Override
				public void onFail(Object result) {
					Log.e(TAG, "" + result);

					// Add workout back to the end of the list.
					List<Map<String, Object>> saved = UserWorkoutFormObject.saved();
					saved.add(offlineWorkout);
					UserWorkoutFormObject.save(saved);

					// Retry upload shortly.
					upload(5);
				}
			}).always(new AlwaysCallback<Api.ApiResponse, Object>() {
				@Override
				public void onAlways(Promise.State state, Api.ApiResponse resolved, Object rejected) {
					isUploading = false;
				}
			});
		}
	}

	@Override
	public void internetConnectionChanged(boolean isConnected) {
		if (isConnected) {
			upload();
		}
	}
}
