/*
 * Keeps a capped, file-backed list of debug log rows, each holding a timestamp in ms, a level
 * number, a key and a text, shared through one lazily created instance. The constructor loads the
 * saved JSON from the app files directory. add appends a row and trims the oldest ones. Every
 * change goes through save, which delays the disk write on a Handler, so a burst of calls ends in
 * a single write. A missing or unreadable file gives an empty list rather than an error.
 */
package com.jallafen.android.common.services;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.crashlytics.android.Crashlytics;
import com.jallafen.android.common.app.Application;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Debug {
	public static final String filename = "debug.v1.json";
	private static final Integer MAXIMUM_NUMBER_OF_LINES = 2000;
	private static final String TAG = "Debug";
	/**
	 * Built on the first getInstance call, so its Handler is tied to the Looper of the thread
	 * making that call.
	 */
	private static Debug instance;

	public static synchronized Debug getInstance() {
		if (instance == null) {
			instance = new Debug();
			Log.i(TAG, "Debug");
		}

		return instance;
	}

	private Handler handler = new Handler();

	private List<List<Object>> logs = new ArrayList<>();

	private Debug() {
		logs = load();
	}

	/**
	 * Returns the live list, not a copy, and reset swaps in a new list, so a caller holding an
	 * earlier result keeps the old rows.
	 */
	public List<List<Object>> getLogs() {
		return logs;
	}

	public void add(Level level, String key, String text) {
		Long timestamp = System.currentTimeMillis();

		if (text == null) {
			text = "";
		}

		// Longer text keeps only its first 1000 chars, e.g. a 1500-char message is stored as 1000.
		if (text.length() > 1000) {
			text = text.substring(0, 1000);
		}

		// Arrays.asList gives a fixed-size row, so its four fields can't be added to or removed.
		List<Object> row = Arrays.asList(timestamp, level.getValue(), key, text);

		logs.add(row);

		// Remove items over max line limit.
		while (logs.size() > MAXIMUM_NUMBER_OF_LINES) {
			// With the cap at 2000, adding a 2001st row drops index 0, the oldest, leaving 2000.
			logs.remove(0);
		}

		save();
	}

	public void reset() {
		logs = new ArrayList<>();
		save();
	}

	private List<List<Object>> load() {
		File filesDir = Application.getInstance().getFilesDir();
		File localFile = new File(filesDir, filename);
		int numLines = 0;
		StringBuilder json = new StringBuilder();

		try {
			BufferedReader br = new BufferedReader(new FileReader(localFile));
			String line;

			// This cap counts text lines of the file, not rows; saveDebounced writes one
			// unformatted JSON string, so the whole array normally arrives on one line.
			while((line = br.readLine()) != null && numLines < MAXIMUM_NUMBER_OF_LINES) {
				json.append(line);
				json.append('\n');
				numLines++;
			}
			br.close();

			// An empty file skips parsing and falls through to a new empty list.
			if (json.length() > 0) {
				return (List<List<Object>>)JSON.parse(json.toString());
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "" + e.getStackTrace());

			Crashlytics.log("" + e.getMessage());
			Crashlytics.log("" + e.getStackTrace());
		}

		return new ArrayList<>();
	}

	private void save() {
		// Debounce writes to disk.
		handler.removeCallbacksAndMessages(null);
		// Cancelling every pending message first means each change restarts the 5 s wait, so the
		// file is written 5 s after the last change.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				saveDebounced();
			}
		}, 5000L);
	}

	private void saveDebounced() {
		try {
			String jsonString = JSON.toJSONString(logs, SerializerFeature.WriteMapNullValue);

			File filesDir = Application.getInstance().getFilesDir();
			File localFile = new File(filesDir, filename);
			FileOutputStream os = new FileOutputStream(localFile);
			try {
				os.write(jsonString.getBytes());
			}
			finally {
				os.close();
			}
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage());
			Log.e(TAG, "" + e.getStackTrace());

			Crashlytics.log("" + e.getMessage());
			Crashlytics.log("" + e.getStackTrace());
		}
	}

	public enum Level {
		debug(1), info(2), warning(3), error(4);

		/**
		 * Reverse lookup from stored number to constant, filled once when the enum loads;
		 * valueOf(5), or any unmapped number, returns null.
		 */
		private static Map<Integer, Level> map = new HashMap<>();
		static {
			for (Level l : values()) {
				map.put(l.value, l);
			}
		}

		private int value;

		Level(int value) {
			this.value = value;
		}

		public static Level valueOf(int l) {
			return map.get(l);
		}

		public int getValue() {
			return value;
		}
	}
}
