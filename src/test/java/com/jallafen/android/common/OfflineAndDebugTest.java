/*
 * Exercises the offline upload queue of UserWorkoutFormObject and the Debug log's trimming,
 * delayed save and reload, under Robolectric against a StandInApi server on the port of
 * R.string.api_base_url. Time is driven by hand: the main looper is idled for set spans or through
 * idleUntil. In the second test, uploads are set off by a CONNECTIVITY_ACTION broadcast. Results
 * on the server side are read back through loggedThatDay. A test that starts a server stops it
 * once its checks pass, which frees the port for the next test.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.ApiTest.await;
import static com.jallafen.android.common.ApiTest.params;
import static com.jallafen.android.common.app.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.app.TestApplication;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.objects.forms.UserWorkoutFormObject;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Debug;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInApi;

@RunWith(RobolectricTestRunner.class)
public class OfflineAndDebugTest {
    /**
     * A day start in Unix seconds, the unit StandInApi also falls back to (currentTimeMillis /
     * 1000) for a workout without a date. Every workout saved here is dated DAY, so it lands
     * inside the window loggedThatDay asks for.
     */
    private static final long DAY = 1767571200L; // 2026-01-05

    /**
     * StandInApi answers GET /calendar with events where start <= date <= end and whose type is
     * listed. A workout dated DAY is therefore found, while one dated DAY + 3601 would not be.
     */
    private static List<Event> loggedThatDay() {
        return (List<Event>) await(Event.index(params("start", DAY, "end", DAY + 3600, "object_type", "logged-workout"),
                Api.HTTPCachePolicy.PriorityFresh));
    }

    @Test
    public void queuedWorkoutsUploadOneAfterTheOtherFromTheStart() throws Exception {
        // nextId starts at 1 in each new StandInApi, which is why the second form can name
        // workout_id 1.
        StandInApi standIn = TestApplication.startStandIn();
        // The first upload creates user workout 1 on the stand-in; the second updates it.
        UserWorkoutFormObject.save(Arrays.asList(params("plan_workout_id", 101, "date", DAY),
                params("workout_id", 1, "plan_workout_id", 101, "name", "Full Body A, heavier", "date", DAY)));
        // If the update went out before the create, PUT /user_workouts/1 would get a 404, because
        // no workout 1 exists yet; so this also checks upload order.
        idleUntil(() -> UserWorkoutFormObject.saved().isEmpty());

        List<Event> logged = loggedThatDay();
        // One event, not two: the PUT rewrites the existing logged-workout event in place rather
        // than adding another.
        assertEquals(1, logged.size());
        assertEquals("Full Body A, heavier", logged.get(0).getText());
        // The update merges into the stored workout with putAll, so plan_workout_id 101 from the
        // first upload survives and reappears in the event's data.
        assertEquals(Long.valueOf(101), logged.get(0).planWorkoutId());
        standIn.stop();
    }

    @Test
    public void aQueuedWorkoutWaitsForTheNetworkAndAFailedUploadIsRequeued() throws Exception {
        StandInApi standIn = TestApplication.startStandIn();
        shadowOf(Looper.getMainLooper()).idle(); // the start-up upload finds nothing queued
        UserWorkoutFormObject.save(Arrays.asList(params("name", "Yoga", "date", DAY)));
        // A full second of looper time without a network broadcast leaves the form queued, showing
        // that saving alone does not upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, UserWorkoutFormObject.saved().size());
        Application.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> UserWorkoutFormObject.saved().isEmpty());
        assertEquals(1, loggedThatDay().size());

        // With the server stopped, the next uploads fail to connect.
        standIn.stop();
        UserWorkoutFormObject.save(Arrays.asList(params("name", "Morning run", "date", DAY), params("name", "Evening swim", "date", DAY)));
        Application.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The failed request ends off the main thread, so real time must pass before the looper
        // can run the code that puts the forms back in the queue.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, Object>> queued = UserWorkoutFormObject.saved();
        // The requeued forms come back in reverse of the order they were saved.
        assertEquals(Arrays.asList("Evening swim", "Morning run"), Arrays.asList(queued.get(0).get("name"), queued.get(1).get("name")));
    }

    @Test
    public void debugRowsAreCutCappedSavedAfterAQuietSpellAndReadBack() {
        Debug debug = Debug.getInstance();
        char[] longText = new char[1500];
        Arrays.fill(longText, 'x');
        debug.add(Debug.Level.warning, "upload", new String(longText));
        debug.add(Debug.Level.info, "start", "second");
        // The 1500-character text is cut to 1000; index 3 of a row holds the text.
        assertEquals(1000, ((String) debug.getLogs().get(0).get(3)).length());
        // Index 1 holds the level's number (info is 2) and index 2 holds the tag.
        assertEquals(Arrays.asList(2, "start", "second"), debug.getLogs().get(1).subList(1, 4));

        File file = new File(Application.getInstance().getFilesDir(), Debug.filename);
        // 4900 ms of looper time writes nothing; after 200 ms more (5100 ms in all) the file
        // exists, so the write waits for roughly 5 s without new rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(file.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(file.exists());

        // Clearing the singletons' statics makes Debug.getInstance build anew from the saved file,
        // so row 1 is read back.
        TestApplication.resetStatics();
        assertEquals("second", Debug.getInstance().getLogs().get(1).get(3));
        for (int i = 0; i < 2000; i++) {
            Debug.getInstance().add(Debug.Level.debug, "row", "" + i);
        }
        // Two rows were read back and 2000 were added, 2002 in all; the count staying at 2000 with
        // "0" first shows the oldest rows are dropped at a cap of 2000.
        assertEquals(2000, Debug.getInstance().getLogs().size());
        assertEquals("0", Debug.getInstance().getLogs().get(0).get(3));
        Debug.getInstance().reset();
        assertTrue(Debug.getInstance().getLogs().isEmpty());
    }
}
