/*
 * Robolectric tests of the API-backed models against a StandInApi that is started before each test
 * and stopped after it. await blocks on a jdeferred promise by idling until it settles. It unwraps
 * an Api.ApiResponse to its result and otherwise returns the raw rejection, so tests detect
 * failures with instanceof Throwable. params builds request maps from alternating keys and values;
 * DashboardTest reuses both helpers.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.app.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.app.TestApplication;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.PlanWorkout;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jdeferred.Promise;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInApi;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Seconds in a day, since event dates are sent as epoch seconds; monday + 6 * DAY is the
     * Sunday that closes the same week.
     */
    private static final long DAY = 86400;
    private StandInApi standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = TestApplication.startStandIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Waits for the promise; its result, or the rejection when rejected. */
    static Object await(Promise promise) {
        // A one-slot array, because the lambdas below can capture only effectively final locals.
        Object[] outcome = new Object[1];
        promise.done(r -> outcome[0] = r).fail(e -> outcome[0] = e);
        // done and fail are registered before the wait, so once the promise is no longer pending
        // the slot holds its outcome.
        idleUntil(() -> !promise.isPending());
        return outcome[0] instanceof Api.ApiResponse ? ((Api.ApiResponse) outcome[0]).getResult() : outcome[0];
    }

    static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        // Keys must be Strings; with an odd number of arguments the last key has no value, and
        // pairs[i + 1] throws.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    @Test
    public void foregroundRefreshesTheCurrentUserWhichOutlivesARestart() {
        // Starts with no current user; bringing an activity to the foreground must fetch one.
        assertEquals(null, User.currentUser());
        Robolectric.buildActivity(Activity.class).setup();
        idleUntil(() -> User.currentUser() != null);
        assertEquals("Sam Example", User.currentUser().getName());
        assertFalse(User.currentUser().getIsTrainer());

        // Clears in-memory statics to act as a process restart; the user id must still be readable
        // afterwards.
        TestApplication.resetStatics();
        assertEquals(Long.valueOf(1), User.currentUser().getUserId());
    }

    @Test
    public void eventsAreCreatedListedMovedAndDeleted() {
        long monday = 1767571200L; // 2026-01-05
        await(Event.create(params("plan_workout_id", 101, "date", monday)));
        await(Event.create(params("plan_workout_id", 102, "date", monday + DAY)));
        // A one-week window that asks for both scheduled and logged workouts.
        Map<String, Object> week = params("start", monday, "end", monday + 6 * DAY, "object_type", "workout,logged-workout");
        List<Event> events = (List<Event>) await(Event.index(week, Api.HTTPCachePolicy.PriorityFresh));
        assertEquals(2, events.size());
        Event first = events.get(0);
        assertEquals(Long.valueOf(101), first.getObjectId());
        assertEquals(Long.valueOf(101), first.planWorkoutId());
        assertEquals("Full Body A", first.getText());
        assertEquals("Monday 2026-01-05", first.formatEventDate("EEEE yyyy-MM-dd"));
        assertTrue(first.getImageUrl().endsWith("/images/workout.png"));
        assertEquals("Move", first.getActions().get("move").getTitle());
        assertEquals("2026-01-06", events.get(1).getDate().toString());

        // Moves the second event from Tuesday to day 9, the Wednesday of the next week, which
        // takes it out of the one-week window.
        await(Event.move(params("object_id", 102, "date", monday + DAY, "new_date", monday + 9 * DAY)));
        events = (List<Event>) await(Event.index(week, Api.HTTPCachePolicy.PriorityFresh));
        assertEquals(1, events.size());
        // Widening end to day 13 covers both weeks, so the moved event shows again as the second
        // entry.
        week.put("end", monday + 13 * DAY);
        events = (List<Event>) await(Event.index(week, Api.HTTPCachePolicy.PriorityFresh));
        assertEquals("2026-01-14", events.get(1).getDate().toString());

        await(Event.delete(params("object_id", 102, "date", monday + 9 * DAY)));
        assertEquals(1, ((List<Event>) await(Event.index(week, Api.HTTPCachePolicy.PriorityFresh))).size());
        // Deleting the same event a second time must reject, and await returns that rejection as a
        // Throwable.
        assertTrue(await(Event.delete(params("object_id", 102, "date", monday + 9 * DAY))) instanceof Throwable);
    }

    @Test
    public void planWorkoutIsShownWithItsBlocks() {
        PlanWorkout plan = (PlanWorkout) await(PlanWorkout.show(101, null, Api.HTTPCachePolicy.PriorityFresh));
        assertEquals("Full Body A", plan.getName());
        assertEquals(Long.valueOf(10), plan.getPlanId());
        assertEquals(Arrays.asList("Warm-up: 3 rds", "Main set: Max circuits for 10:00"),
                Arrays.asList(plan.getBlocks().get(0).blockSummary(), plan.getBlocks().get(1).blockSummary()));
        // Compared as a set and then by size, so the list must hold exactly these four ids with
        // none repeated.
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L, 13L, 14L)), new HashSet<>(plan.allExerciseIds()));
        assertEquals(4, plan.allExerciseIds().size());
        assertTrue(plan.getHasSpecialBlocks());

        PlanWorkout plain = (PlanWorkout) await(PlanWorkout.show(102, null, Api.HTTPCachePolicy.PriorityFresh));
        assertFalse(plain.getHasSpecialBlocks());
        assertTrue(await(PlanWorkout.show(999, null, Api.HTTPCachePolicy.PriorityFresh)) instanceof Throwable);
    }

    @Test
    public void exclusiveAnswersFromWhatPriorityFreshStored() {
        // Exclusive answers only from what earlier fetches stored, so with nothing stored yet it
        // must reject.
        assertTrue(await(PlanWorkout.show(103, null, Api.HTTPCachePolicy.Exclusive)) instanceof Throwable);
        await(PlanWorkout.show(103, null, Api.HTTPCachePolicy.PriorityFresh));
        PlanWorkout cached = (PlanWorkout) await(PlanWorkout.show(103, null, Api.HTTPCachePolicy.Exclusive));
        assertEquals("Core Blast", cached.getName());

        // With the StandInApi stopped, PriorityFresh must still answer from the stored copy.
        standIn.stop();
        cached = (PlanWorkout) await(PlanWorkout.show(103, null, Api.HTTPCachePolicy.PriorityFresh));
        // Also checks that the summary shortens a long exercise name with an ellipsis.
        assertEquals("Plank and crunc…: 4 rds @ 0:45ea", cached.getBlocks().get(0).blockSummary());
    }
}
