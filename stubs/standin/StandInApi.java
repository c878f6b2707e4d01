// Stand-in for the app's REST API server, which can't be had here: a small in-memory HTTP server
// on a loopback port, seeded from stubs/standin/seed.json, serving the endpoints the app calls.
// Run it alone with its main (see README); tests and the start command start and stop it.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInApi {
    public static final int DEFAULT_PORT = 47321;
    private static final Path HOME = Paths.get("stubs", "standin");

    /** The seed data: "user" and "plan_workouts". */
    public final JSONObject data;
    private final List<JSONObject> events = new ArrayList<>();
    private final Map<Long, JSONObject> userWorkouts = new HashMap<>();
    private final HttpServer server;
    private final String imageBase;
    private long nextId = 1;

    private StandInApi(int port) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(HOME.resolve("seed.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::exchange);
        imageBase = "http://localhost:" + port + "/images/";
    }

    public static StandInApi start(int port) throws IOException {
        StandInApi api = new StandInApi(port);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in API listening on http://localhost:" + port);
    }

    private static class Status extends Exception {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        int code = 200;
        byte[] body;
        String type = "application/json";
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                Path image = HOME.resolve("images").resolve(Paths.get(path.substring(8)).getFileName());
                if (!Files.isRegularFile(image)) {
                    throw new Status(404, "no image " + path);
                }
                body = Files.readAllBytes(image);
                type = "image/png";
            } else {
                body = JSON.toJSONString(handle(exchange.getRequestMethod(), path, query(exchange), body(exchange)))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status e) {
            code = e.code;
            body = JSON.toJSONString(error(e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 400;
            body = JSON.toJSONString(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized Object handle(String method, String path, Map<String, String> query, JSONObject body) throws Status {
        String route = method + " " + path.replaceAll("/\\d+$", "/{id}");
        switch (route) {
            case "GET /users/current":
                return data.getJSONObject("user");
            case "GET /calendar": {
                long start = Long.parseLong(query.get("start"));
                long end = Long.parseLong(query.get("end"));
                List<String> types = Arrays.asList(query.get("object_type").split(","));
                JSONArray found = new JSONArray();
                for (JSONObject event : events) {
                    long date = event.getLongValue("date");
                    if (start <= date && date <= end && types.contains(event.getString("object_type"))) {
                        found.add(event);
                    }
                }
                return found;
            }
            case "POST /calendar/add": {
                JSONObject plan = planWorkout(body.getLongValue("plan_workout_id"));
                JSONObject actions = new JSONObject();
                actions.put("move", title("Move"));
                actions.put("remove", title("Remove"));
                JSONObject event = event("workout", plan.getLongValue("id"), plan.getString("name"), body.getLongValue("date"), plan.getLong("id"));
                event.put("actions", actions);
                events.add(event);
                return event;
            }
            case "DELETE /calendar/remove": {
                JSONObject event = scheduled(body.getLongValue("object_id"), body.getLongValue("date"));
                events.remove(event);
                return event;
            }
            case "PUT /calendar/move": {
                JSONObject event = scheduled(body.getLongValue("object_id"), body.getLongValue("date"));
                event.put("date", body.getLongValue("new_date"));
                return event;
            }
            case "GET /plan_workouts/{id}":
                return planWorkout(id(path));
            case "POST /user_workouts": {
                JSONObject workout = body.getJSONObject("workout");
                workout.put("id", nextId++);
                userWorkouts.put(workout.getLong("id"), workout);
                events.add(loggedEvent(workout, new JSONObject()));
                return workout;
            }
            case "PUT /user_workouts/{id}": {
                JSONObject workout = userWorkouts.get(id(path));
                if (workout == null) {
                    throw new Status(404, "no user workout " + path);
                }
                workout.putAll(body.getJSONObject("workout"));
                workout.put("id", id(path));
                for (JSONObject event : events) {
                    if (event.getString("object_type").equals("logged-workout") && event.getLong("object_id").equals(id(path))) {
                        loggedEvent(workout, event);
                    }
                }
                return workout;
            }
            default:
                throw new Status(404, "no route " + method + " " + path);
        }
    }

    private JSONObject loggedEvent(JSONObject workout, JSONObject event) {
        Long planWorkoutId = workout.getLong("plan_workout_id");
        String name = workout.getString("name");
        if (name == null) {
            name = planWorkoutId == null ? "Workout" : planWorkout(planWorkoutId, "Workout");
        }
        long date = workout.containsKey("date") ? workout.getLongValue("date") : System.currentTimeMillis() / 1000;
        event.putAll(event("logged-workout", workout.getLongValue("id"), name, date, planWorkoutId));
        return event;
    }

    private JSONObject event(String type, long objectId, String text, long date, Long planWorkoutId) {
        JSONObject event = new JSONObject();
        event.put("owner_id", data.getJSONObject("user").getLong("id"));
        event.put("object_id", objectId);
        event.put("object_type", type);
        event.put("text", text);
        event.put("image", imageBase + "workout.png");
        event.put("date", date);
        JSONObject eventData = new JSONObject();
        if (planWorkoutId != null) {
            eventData.put("plan_workout_id", planWorkoutId);
        }
        event.put("data", eventData);
        return event;
    }

    private JSONObject scheduled(long objectId, long date) throws Status {
        for (JSONObject event : events) {
            if (event.getString("object_type").equals("workout") && event.getLongValue("object_id") == objectId
                    && Math.floorDiv(event.getLongValue("date"), 86400) == Math.floorDiv(date, 86400)) {
                return event;
            }
        }
        throw new Status(404, "no scheduled workout " + objectId + " on " + date);
    }

    private JSONObject planWorkout(long id) throws Status {
        for (Object plan : data.getJSONArray("plan_workouts")) {
            if (((JSONObject) plan).getLongValue("id") == id) {
                return (JSONObject) plan;
            }
        }
        throw new Status(404, "no plan workout " + id);
    }

    private String planWorkout(long id, String otherwise) {
        try {
            return planWorkout(id).getString("name");
        } catch (Status e) {
            return otherwise;
        }
    }

    private static long id(String path) {
        return Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
    }

    private static JSONObject title(String title) {
        JSONObject action = new JSONObject();
        action.put("title", title);
        return action;
    }

    private static JSONObject error(String message) {
        JSONObject error = new JSONObject();
        error.put("error", message);
        return error;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONObject body = JSON.parseObject(bytes.toString("UTF-8"));
        return body == null ? new JSONObject() : body;
    }
}
