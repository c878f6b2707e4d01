/*
 * Runs the dashboard screen: a day strip above a sticky-header list of the selected day's
 * workouts. onCreate wires the strip's cell clicks back to this activity and shows the lenient
 * day. onStart loads the strip's week only once a current user exists, fetching one first when
 * none is stored. Selecting a day swaps the list adapter and moves the day listener to that day's
 * cached CalendarDay, so day updates refresh the list on show. Taps on list rows go through
 * handleMessage, which builds an alert dialog for the event.
 */
package com.jallafen.android.common.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.adapters.dashboard.WorkoutDayAdapter;
import com.jallafen.android.common.calendar.CalendarAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.calendar.CalendarDay;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.EventAction;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.DashboardDayStripView;
import com.jallafen.android.common.views.DashboardEventCellView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The start screen: the week strip over the selected day's workout list.
 */
public class DashboardActivity extends Activity implements CalendarAdapter.OnCellClickListener, CalendarDay.OnDayUpdatedListener, MessageDelegate, UserWorkoutStatsView.UserStatsChangedListener {
    private DashboardDayStripView dayStrip;
    private StickyListHeadersListView workoutList;
    private WorkoutDayAdapter adapter;
    /**
     * The cached CalendarDay whose updates this activity listens to; showDay keeps one
     * registration, on this day.
     */
    private CalendarDay selectedDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        dayStrip = (DashboardDayStripView) findViewById(R.id.dayStrip);
        workoutList = (StickyListHeadersListView) findViewById(R.id.workoutList);
        dayStrip.setOnCellClickListener(this);
        // The current-day marker and the selected day both start at the same day.
        dayStrip.setCurrentDay(DateUtils.getLenientDay());
        showDay(DateUtils.getLenientDay());
    }

    @Override
    protected void onStart() {
        // Starting the first activity refreshes the current user (Application's lifecycle
        // listener); the week loads once the user is known.
        super.onStart();
        if (User.currentUser() != null) {
            loadWeek();
        } else {
            // With no stored user, the week waits for the refresh; a rejected refresh never runs
            // the done callback, so the week stays unloaded.
            User.refreshCurrent().done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    loadWeek();
                }
            });
        }
    }

    private void loadWeek() {
        dayStrip.refresh();
        dayStrip.loadDataForCurrentPage();
    }

    private void showDay(DateTime day) {
        // Unregister from the previous day first. CalendarCache keeps one CalendarDay per day for
        // the whole process, so a left-over registration would keep calling onDayUpdated for a day
        // no longer shown.
        if (selectedDay != null) {
            selectedDay.unregisterDayListener(this);
        }
        selectedDay = CalendarCache.getCalendarDayForDay(day);
        selectedDay.registerDayListener(this);
        adapter = new WorkoutDayAdapter(day, this, this);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The view is cast to DashboardEventCellView, so every row the adapter returns
                // must be one.
                handleMessage("showEvent", ((DashboardEventCellView) view).getEvent());
            }
        });
        workoutList.setAdapter(adapter);
        dayStrip.setSelectDay(day);
    }

    @Override
    public void onCellClick(CalendarCellView view, int absoluteIndex) {
        showDay(view.getDay());
    }

    @Override
    public void onDayUpdated(CalendarDay calday) {
        // Refreshes whichever adapter is current; showDay's unregistering keeps this call tied to
        // the shown day.
        adapter.refreshData();
    }

    @Override
    public void userStatsChanged(List<Event> loggedWorkouts) {
        dayStrip.getUserStats().setLoggedWorkouts(loggedWorkouts);
    }

    @Override
    public void handleMessage(String message, Object object) {
        // Every message must carry an Event. "showActions" lists the action titles in the order of
        // the actions map, with no item listener, so picking one only closes the dialog. Any other
        // message, such as "showEvent", shows the event's date.
        Event event = (Event) object;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(event.getText());
        if (message.equals("showActions")) {
            List<String> titles = new ArrayList<>();
            for (EventAction action : event.getActions().values()) {
                titles.add(action.getTitle());
            }
            builder.setItems(titles.toArray(new String[0]), null);
        } else {
            builder.setMessage(event.formatEventDate("EEEE, MMMM d, yyyy"));
        }
        builder.show();
    }
}
