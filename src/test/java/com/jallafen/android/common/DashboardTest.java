/*
 * Robolectric tests of the dashboard: the week strip of CalendarCellViews, the day list behind it,
 * event rows, the per-day CalendarDay cache and trainer mode. Each test pins joda-time's clock to
 * noon of a fixed Wednesday and starts a StandInApi; afterwards it stops the StandInApi and
 * restores the system clock. Events are created through the API with ApiTest's await and params,
 * or built directly from JSON for the model-level tests. StartDashboard reaches the activity's
 * week cells and list adapter.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.ApiTest.await;
import static com.jallafen.android.common.ApiTest.params;
import static com.jallafen.android.common.app.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.activities.DashboardActivity;
import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.app.TestApplication;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.calendar.CalendarCellView.State;
import com.jallafen.android.common.calendar.CalendarDay;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.models.UserWorkout;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.jallafen.android.common.views.DashboardEventCellView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInApi;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    // Today, as joda-time's pinned clock gives it: a Wednesday in the middle of its week-based year.
    private final DateTime today = new DateTime(2026, 6, 10, 0, 0);
    // A day of this week other than today.
    private final DateTime other = today.plusDays(1);
    private StandInApi standIn;

    @Before
    public void startStandIn() throws Exception {
        DateTimeUtils.setCurrentMillisFixed(today.plusHours(12).getMillis());
        standIn = TestApplication.startStandIn();
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        // Restores the real clock so the pinned time can't leak into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Noon UTC of the day, in epoch seconds: the event's date is that calendar day. */
    private static long seconds(DateTime day) {
        // Takes the start of the day's calendar date in UTC in seconds and adds 43200, which is 12
        // hours; any offset under twelve hours either way then still sees the same date.
        return day.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).getMillis() / 1000 + 43200;
    }

    private static Event event(String json) {
        // Wraps a fastjson object, so tests can write lenient JSON with single quotes and unquoted
        // keys.
        return new Event(JSON.parseObject(json));
    }

    private static State state(CalendarCellView cell) {
        // Reads the state from the cached CalendarDay rather than the view, so it shows what the
        // cache holds for that day.
        return CalendarCache.getCalendarDayForDay(cell.getDay()).getCellState();
    }

    private static CalendarCellView cell(Activity activity, DateTime day) {
        // getDayOfWeek runs from 1 for Monday to 7 for Sunday, so Monday maps to index 0 of the
        // seven cells.
        return StartDashboard.week(activity, day).get(day.getDayOfWeek() - 1);
    }

    private static int background(View view) {
        // The drawable resource the background was created from; it tells selected, current and
        // normal cells apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void weekStripAndDayListFollowTheStandInsCalendar() {
        // Today gets a scheduled workout and a logged workout for the same plan workout, while
        // other gets a scheduled workout and an unrelated logged one; the states expected below
        // are COMPLETE and IN_PROGRESS.
        await(Event.create(params("plan_workout_id", 101, "date", seconds(today))));
        await(UserWorkout.create(params("workout", params("plan_workout_id", 101, "date", seconds(today)))));
        await(Event.create(params("plan_workout_id", 102, "date", seconds(other))));
        await(UserWorkout.create(params("workout", params("name", "Evening swim", "date", seconds(other)))));
        DateTime later = today.plusWeeks(2); // in page 1's window alone
        await(Event.create(params("plan_workout_id", 103, "date", seconds(later))));

        Activity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Waits until the strip has built all seven cells and the fetched events have reached the
        // cache.
        idleUntil(() -> StartDashboard.week(activity, today).size() == 7
                && CalendarCache.getCalendarDayForDay(other).getCellState() != State.NONE);
        List<CalendarCellView> week = StartDashboard.week(activity, today);
        for (CalendarCellView cell : week) {
            assertEquals(cell.getDay().toString(), cell.getDay().equals(today) ? State.COMPLETE
                    : cell.getDay().equals(other) ? State.IN_PROGRESS : State.NONE, state(cell));
        }
        // Today's list holds a single row, the logged workout, even though a scheduled event for
        // the same plan workout was also created.
        WorkoutDayAdapter list = StartDashboard.list(activity);
        assertEquals(1, list.getCount());
        assertEquals(0, list.getHeaderId(0));
        assertEquals("logged-workout", ((Event) list.getItem(0)).getObjectType());

        // Selecting another day gives its cell the selected background and reloads the list for
        // that day.
        cell(activity, other).performClick();
        idleUntil(() -> background(cell(activity, other)) == R.drawable.calendar_cell_background_selected);
        list = StartDashboard.list(activity);
        assertEquals("Easy Run", ((Event) list.getItem(0)).getText());
        assertEquals("Evening swim", ((Event) list.getItem(1)).getText());
        assertEquals(1, list.getHeaderId(1));
        ((DashboardActivity) activity).handleMessage("showActions", list.getItem(0));
        assertEquals("Move", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0]);
        ((DashboardActivity) activity).handleMessage("showEvent", list.getItem(1));
        // showEvent on the logged row opens a dialog whose message is the day written out in long
        // form.
        assertEquals(other.toString("EEEE, MMMM d, yyyy"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Today keeps the current-day background while another day is selected.
        assertEquals(R.drawable.calendar_cell_background_current, background(cell(activity, today)));

        // Monday of this week, which has no events.
        DateTime empty = today.withDayOfWeek(1);
        cell(activity, empty).performClick();
        idleUntil(() -> background(cell(activity, other)) == R.drawable.calendar_cell_background_normal);
        list = StartDashboard.list(activity);
        // An empty day lists a single placeholder string with view type 1 instead of events.
        assertEquals("No workout scheduled", list.getItem(0));
        assertEquals(1, list.getItemViewType(0));

        assertEquals(State.NONE, CalendarCache.getCalendarDayForDay(later).getCellState());
        ((ViewPager) activity.findViewById(R.id.numberPager)).setCurrentItem(1);
        // Turning to page 1 must fetch that window and mark the day NOT_STARTED, since its only
        // event is scheduled.
        idleUntil(() -> StartDashboard.week(activity, later).size() == 7 && state(cell(activity, later)) == State.NOT_STARTED);

        DateTime lastWeek = new DateTime(2026, 12, 28, 0, 0); // week 53 of 2026; 2027 has 52 weeks
        await(Event.create(params("plan_workout_id", 101, "date", seconds(lastWeek))));
        DateTimeUtils.setCurrentMillisFixed(lastWeek.plusWeeks(1).getMillis()); // the strip stays open into 2027
        ((ViewPager) activity.findViewById(R.id.numberPager)).setCurrentItem(lastWeek.getWeekOfWeekyear() - today.getWeekOfWeekyear());
        idleUntil(() -> CalendarCache.getCalendarDayForDay(lastWeek).getCellState() == State.NOT_STARTED);
    }

    @Test
    public void eventRowShowsTheEventAndSendsItsAccessoryMessage() {
        // Builds a row directly in a plain activity, with a listener that records only the message
        // names.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> messages = new ArrayList<>();
        DashboardEventCellView row = new DashboardEventCellView(activity, (message, object) -> messages.add(message),
                R.layout.view_dashboard_event_cell);
        View image = row.findViewById(R.id.eventImageView);
        // The image sits under the configured API base URL, so the row can load it; the wait below
        // lasts until it arrives scaled to the row's image width.
        row.setEvent(event("{object_type: 'workout', text: 'Full Body A', image: '"
                + Application.getResourceString(R.string.api_base_url) + "/images/workout.png', actions: {move: {title: 'Move'}}}"));
        assertEquals("Full Body A", ((android.widget.TextView) row.findViewById(R.id.titleLabelView)).getText().toString());
        assertEquals(R.drawable.completion_exclamation_mask, shadowOf(((android.widget.ImageView) row.findViewById(R.id.completionIndicatorView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dotsImageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.caretImageView).getVisibility());
        idleUntil(() -> ((BitmapDrawable) ((android.widget.ImageView) image).getDrawable()).getBitmap().getWidth()
                == (int) activity.getResources().getDimension(R.dimen.ex_item_image_width));
        // A scheduled workout shows the dots and sends showActions from the accessory button.
        row.findViewById(R.id.accessoryButtonView).performClick();

        // A logged workout switches to the checkmark and caret and sends showEvent; its image is
        // not expected to load.
        row.setEvent(event("{object_type: 'logged-workout', text: 'Run', image: 'http://localhost:1/none.png'}"));
        assertEquals(R.drawable.completion_checkmark_mask, shadowOf(((android.widget.ImageView) row.findViewById(R.id.completionIndicatorView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.caretImageView).getVisibility());
        row.findViewById(R.id.accessoryButtonView).performClick();
        // With no event, the accessory click sends nothing, which the final list of two messages
        // confirms.
        row.setEvent(null);
        row.findViewById(R.id.accessoryButtonView).performClick();
        assertEquals(List.of("showActions", "showEvent"), messages);
        // A layout without the event views, given a null listener, must still accept a null event
        // without throwing.
        new DashboardEventCellView(activity, null, R.layout.view_start_new_workout_plan).setEvent(null);
    }

    @Test
    public void dayKeepsItsThreeListsAndItsCellState() {
        // getCalendarDayForDay returns one shared instance per day, whether it is given a DateTime
        // or a LocalDate.
        CalendarDay day = CalendarCache.getCalendarDayForDay(today);
        assertSame(day, CalendarCache.getCalendarDayForDay(today.toLocalDate()));
        List<CalendarDay> updates = new ArrayList<>();
        CalendarDay.OnDayUpdatedListener listener = updates::add;
        day.registerDayListener(listener);
        // The listener is added twice; the five addEvent calls below must still yield exactly five
        // updates.
        day.registerDayListener(listener);
        assertEquals(State.NONE, day.getCellState());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarCellView cell = new CalendarCellView(activity);
        activity.setContentView(cell);
        cell.setDay(other);
        activity.setContentView(new View(activity)); // detached, then attached and bound again
        activity.setContentView(cell);
        cell.setDay(today);
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the invalidation flag after binding, so the next check sees only what addEvent
        // causes.
        shadowOf(cell).clearWasInvalidated();

        day.addEvent(event("{object_type: 'workout', object_id: 101}"));
        assertTrue(shadowOf(cell).wasInvalidated());
        day.addEvent(event("{object_type: 'workout', object_id: 101}"));
        // A second scheduled event with the same object id is not stored again.
        assertEquals(1, day.allScheduledWorkouts().size());
        assertEquals(State.NOT_STARTED, day.getCellState());
        day.addEvent(event("{object_type: 'logged-workout', object_id: 7}"));
        // A logged workout that doesn't reference the scheduled one gives IN_PROGRESS.
        assertEquals(State.IN_PROGRESS, day.getCellState());
        day.addEvent(event("{object_type: 'logged-workout', object_id: 8, data: {plan_workout_id: 101}}"));
        day.addEvent(event("{object_type: 'workout', object_id: 101}"));
        assertEquals(2, day.allLoggedWorkouts().size());
        assertEquals(1, day.allScheduledWorkouts().size());
        // Once a logged workout carries the scheduled workout's plan_workout_id, the day is
        // COMPLETE, and re-adding the scheduled event still leaves only one.
        assertEquals(State.COMPLETE, day.getCellState());
        assertEquals(5, updates.size());

        day.unregisterDayListener(listener);
        day.clearEvents();
        // After unregistering, clearing the events notifies no one.
        assertEquals(5, updates.size());
    }

    @Test
    public void trainerInTrainerModeGetsNoStatsAndAskedForPlatformEvents() {
        DateTime tuesday = new DateTime(2025, 12, 30, 12, 0); // in week 1 of 2026
        Map<String, Object> window = DashboardDayStripView.apiParamsEventsForDate(tuesday);
        // The request window runs from the Monday one week before this week to the Monday two
        // weeks after it, three weeks in all.
        assertEquals(new DateTime(2025, 12, 22, 0, 0).getMillis() / 1000, window.get("start"));
        assertEquals(new DateTime(2026, 1, 12, 0, 0).getMillis() / 1000, window.get("end"));
        assertFalse(window.containsKey("q[platform]"));

        // Marks the StandInApi's user as a trainer and refreshes, so the current user is a trainer
        // from here on.
        standIn.data.getJSONObject("user").put("is_trainer", true);
        await(User.refreshCurrent());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.VISIBLE, new DashboardDayStripView(activity).getUserStats().getVisibility());
        // Writes the same preferences file and key that Settings reads, which turns trainer mode
        // on.
        activity.getSharedPreferences("settings", 0).edit().putBoolean("trainer_mode", true).commit();
        assertEquals(View.GONE, new DashboardDayStripView(activity).getUserStats().getVisibility());
        // In trainer mode, a day with only a scheduled workout reports NOT_EMPTY instead of
        // NOT_STARTED.
        assertEquals(State.NOT_EMPTY, stateWithPending());
        // Trainer mode also adds the platform filter to the request, as the string "true".
        assertEquals("true", DashboardDayStripView.apiParamsEventsForDate(tuesday).get("q[platform]"));
    }

    private State stateWithPending() {
        // Adds one scheduled workout to the day after today and returns the state the cache then
        // reports.
        CalendarDay day = CalendarCache.getCalendarDayForDay(other);
        day.addEvent(event("{object_type: 'workout', object_id: 101}"));
        return day.getCellState();
    }
}
