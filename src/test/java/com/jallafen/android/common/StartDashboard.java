/*
 * Reads back what DashboardActivity shows: week finds the calendar strip's cells for a day, list
 * gives the workout list's adapter, and start prints both. start first opens a TCP connection to
 * the port of R.string.api_base_url to choose between reusing a server already listening and
 * starting StandInApi, and it stops only a server it started itself. Before reading the screen, it
 * waits until User.currentUser is set and then lets the main looper run for two more seconds of
 * wall time.
 */
package com.jallafen.android.common;

import static com.jallafen.android.common.app.TestApplication.idleUntil;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jallafen.android.common.activities.DashboardActivity;
import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.app.TestApplication;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.DateUtils;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInApi;

/**
 * The start command (see README): launches DashboardActivity under Robolectric against the
 * stand-in API already listening on the configured port, else one it starts, and prints what the
 * screen shows. Not a test: surefire runs it only when named with -Dtest=StartDashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDashboard {

    /** The seven cells of the shown week that holds the given day. */
    static List<CalendarCellView> week(Activity activity, DateTime day) {
        // Only the pages the pager currently holds as children are searched. If none covers the
        // day, the list is empty; if two pages cover it, both sets of cells are added.
        List<CalendarCellView> cells = new ArrayList<>();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.numberPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i);
            DateTime first = (DateTime) grid.getAdapter().getItem(0);
            // A page covers the half-open span from its first day up to seven days later. With a
            // Monday first, that Monday through Sunday match and the next Monday does not.
            if (!day.isBefore(first) && day.isBefore(first.plusDays(7))) {
                for (int c = 0; c < grid.getChildCount(); c++) {
                    cells.add((CalendarCellView) grid.getChildAt(c));
                }
            }
        }
        return cells;
    }

    static WorkoutDayAdapter list(Activity activity) {
        // Throws ClassCastException if the list's adapter is of another class.
        return (WorkoutDayAdapter) ((StickyListHeadersListView) activity.findViewById(R.id.workoutList)).getAdapter();
    }

    private static String apiBaseUrl() {
        return RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
    }

    @Test
    public void start() throws Exception {
        StandInApi standIn = null;
        // The connection only probes the port; try-with-resources closes it at once. A refused
        // connection raises IOException, which starts a server on that port instead.
        try (Socket socket = new Socket("localhost", URI.create(apiBaseUrl()).getPort())) {
            System.out.println("using the stand-in API at " + apiBaseUrl());
        } catch (IOException e) {
            // standIn stays null when another server was found, so the stop at the end touches
            // only a server started here.
            standIn = TestApplication.startStandIn();
            System.out.println("started the stand-in API at " + apiBaseUrl());
        }
        // setup() takes the activity through create, start and resume before it is returned.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idleUntil(() -> User.currentUser() != null);
        long until = System.currentTimeMillis() + 2000;
        // Each idleUntil step moves the looper clock 100 ms but sleeps only 5 ms, so two seconds
        // of wall time advance the looper clock far more than two seconds. idleUntil's 10-second
        // wall limit still applies to this wait.
        idleUntil(() -> System.currentTimeMillis() > until);

        DateTime today = DateUtils.getLenientDay();
        System.out.println("Signed in as " + User.currentUser().getName() + "; week of " + today.toString("yyyy-MM-dd"));
        for (CalendarCellView cell : week(activity, today)) {
            // %-14s pads the day label on the right to 14 characters so the cell states line up in
            // a column.
            System.out.println(String.format("  %-14s %s%s", cell.getDay().toString("EEE d MMM"),
                    CalendarCache.getCalendarDayForDay(cell.getDay()).getCellState(), DateUtils.isCurrentDay(cell.getDay()) ? "  (today)" : ""));
        }
        WorkoutDayAdapter list = list(activity);
        System.out.println(today.toString("EEEE d MMMM") + ":");
        for (int i = 0; i < list.getCount(); i++) {
            // A header is printed at the first row and wherever the header id changes. For ids 0,
            // 0, 1, that gives the scheduled title before row 0 and the additional title before
            // row 2.
            if (i == 0 || list.getHeaderId(i) != list.getHeaderId(i - 1)) {
                System.out.println("  [" + activity.getString(list.getHeaderId(i) == 0 ? R.string.scheduled_workout : R.string.additional_workouts) + "]");
            }
            Object row = list.getItem(i);
            // Rows that are not Event objects print through their toString.
            System.out.println("    " + (row instanceof Event ? ((Event) row).getText() + " (" + ((Event) row).getObjectType() + ")" : row));
        }
        if (standIn != null) {
            standIn.stop();
        }
    }
}
