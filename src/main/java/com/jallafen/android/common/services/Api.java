/*
 * Runs HTTP requests for the app on a cached thread pool and hands results back through
 * Application's handler. get builds a sorted query string and applies a cache policy through
 * Cache. post, put and delete send the params as a JSON body through send. Every path ends in
 * resolve, which parses the body as JSON and calls the callback once, with either an error or an
 * ApiResponse.
 */
package com.jallafen.android.common.services;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallafen.android.common.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON client of the app's REST API. Requests run off the main thread; callbacks run on the main
 * thread. GET params go in the query, other params as a JSON body. A non-2xx status is an error.
 */
public class Api {
    private static final String TAG = "Api";
    private static Api instance;

    public static synchronized Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    public enum HTTPCachePolicy {
        /** Answer from the cache only. */
        Exclusive,
        /** Answer from the network and store it; answer from the cache when the network fails. */
        PriorityFresh
    }

    public interface ApiResolvedCallback {
        void onResolved(Throwable error, ApiResponse r);
    }

    /**
     * Wraps the parsed JSON, an object or an array as fastjson returns it. result stays empty
     * until a caller, such as User.refreshCurrent, puts a model there.
     */
    public static class ApiResponse {
        private final Object json;
        private Object result;

        public ApiResponse(Object json) {
            this.json = json;
        }

        public Object getJson() { return json; }
        public Object getResult() { return result; }
        public void setResult(Object result) { this.result = result; }
    }

    /**
     * Unbounded cached pool: a request that finds no idle thread gets a new one.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public void get(String url, Map<String, Object> params, final HTTPCachePolicy httpCachePolicy, final ApiResolvedCallback callback) {
        StringBuilder query = new StringBuilder();
        try {
            // Sorting by key through TreeMap makes the same params give the same URL, and so the
            // same cache file. For {b: 2, a: "x y"} the query is ?a=x+y&b=2.
            for (Map.Entry<String, Object> param : new TreeMap<>(params).entrySet()) {
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is a required charset in Java, so this only turns the checked exception into
            // an unchecked one.
            throw new IllegalStateException(e);
        }
        // The full URL with its query is also the cache key.
        final String urlString = url + query;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Cache cache = Cache.getInstance(Application.getInstance());
                String body = null;
                Throwable error = null;
                // Exclusive never touches the network; a missing entry resolves with an
                // IOException.
                if (httpCachePolicy == HTTPCachePolicy.Exclusive) {
                    body = cache.get(urlString);
                    if (body == null) {
                        error = new IOException("not cached: " + urlString);
                    }
                } else {
                    try {
                        body = request("GET", urlString, null);
                        // Only 2xx bodies reach put, since request throws for any other status.
                        cache.put(urlString, body);
                    } catch (IOException e) {
                        // On a network or HTTP failure, a cached body answers with no error;
                        // without one, the original IOException is passed on.
                        body = cache.get(urlString);
                        error = body == null ? e : null;
                    }
                }
                resolve(callback, error, body);
            }
        });
    }

    public void post(String url, Map<String, Object> params, ApiResolvedCallback callback) {
        send("POST", url, params, callback);
    }

    public void put(String url, Map<String, Object> params, ApiResolvedCallback callback) {
        send("PUT", url, params, callback);
    }

    public void delete(String url, Map<String, Object> params, ApiResolvedCallback callback) {
        send("DELETE", url, params, callback);
    }

    private void send(final String method, final String url, Map<String, Object> params, final ApiResolvedCallback callback) {
        // Params are serialized on the calling thread before the request is queued, so later
        // changes to the map do not reach the body.
        final String json = JSON.toJSONString(params);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    resolve(callback, null, request(method, url, json));
                } catch (IOException e) {
                    resolve(callback, e, null);
                }
            }
        });
    }

    /**
     * Blocks until the response is read; it is called only from executor tasks.
     */
    private static String request(String method, String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Error statuses read the error stream, which may be null, so an error body can be
            // empty.
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of stream; the loop also stops on 0.
                    for (int n; (n = stream.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            String text = body.toString("UTF-8");
            if (status / 100 != 2) {
                // The message carries the method, URL, status and body text, for example "GET url:
                // HTTP 404" followed by the body.
                throw new IOException(method + " " + url + ": HTTP " + status + " " + text);
            }
            return text;
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            connection.disconnect();
        }
    }

    private static void resolve(final ApiResolvedCallback callback, final Throwable error, final String body) {
        // Every outcome is posted through the handler, so callbacks do not run on the executor
        // thread.
        Application.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    Log.w(TAG, error.getMessage());
                    callback.onResolved(error, null);
                    return;
                }
                Object json;
                try {
                    // A body that is not JSON reaches the callback as its error instead of
                    // propagating.
                    json = JSON.parse(body);
                } catch (RuntimeException e) {
                    callback.onResolved(e, null);
                    return;
                }
                callback.onResolved(null, new ApiResponse(json));
            }
        });
    }

    /**
     * Builds one T per object of the array through T's JSONObject constructor.
     */
    public static <T> List<T> jsonArrayToList(JSONArray json, Class<T> type) {
        // A missing public JSONObject constructor, or one that throws, becomes an
        // IllegalArgumentException, and no partial list is returned.
        List<T> list = new ArrayList<>();
        try {
            for (int i = 0; i < json.size(); i++) {
                list.add(type.getConstructor(JSONObject.class).newInstance(json.getJSONObject(i)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return list;
    }
}
