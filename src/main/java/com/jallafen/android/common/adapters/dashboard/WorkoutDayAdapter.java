/*
 * Lists one day's workouts for a sticky-header list. refreshData reads the day's CalendarDay from
 * CalendarCache and flattens it into mObjects: scheduled events come first, or a placeholder
 * string when none are scheduled, followed by logged events that were not scheduled. getHeaderId
 * rereads the same CalendarDay to split those rows into header groups 0 and 1. getItemViewType
 * picks a layout by whether a row is the placeholder string or an Event, and setViewData binds it.
 * Event cells carry their row position as their view id, so onClick can forward it to the item
 * click listener.
 */
package com.jallafen.android.common.adapters.dashboard;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarDay;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.views.DashboardEventCellView;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.fuzz.android.device.DeviceInfo;
import com.fuzz.android.poweradapter.view.PowerObjectViewAdapter;
import com.fuzz.android.widgets.TypefacedTextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WorkoutDayAdapter extends PowerObjectViewAdapter<List<Object>, Object, DashboardEventCellView> implements StickyListHeadersAdapter, View.OnClickListener {

    private DateTime mDay;
    /**
     * Kept only when setDataSetObserver ran with at most one row; refreshData then fires it on
     * every later refresh until a call with two or more rows clears it.
     */
    private DataSetObserver mObserver;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private UserWorkoutStatsView.UserStatsChangedListener mListener;
    MessageDelegate messageDelegate;

    public WorkoutDayAdapter(DateTime day, UserWorkoutStatsView.UserStatsChangedListener listener, MessageDelegate delegate) {
        super(DashboardEventCellView.class);
        mDay = day;
        mListener = listener;
        messageDelegate = delegate;
        init();
    }

    private void init() {
        refreshData();
    }

    /**
     * Example: 2 scheduled events and 1 unscheduled log give rows [scheduled, scheduled, log]; no
     * scheduled events and 1 log give [placeholder string, log].
     */
    public void refreshData() {

        CalendarDay calendarDay = CalendarCache.getCalendarDayForDay(mDay);
        List<Object> allEvents = new ArrayList<Object>();

        if (calendarDay.allScheduledWorkouts().size() < 1) {
            allEvents.add(Application.getResourceString(R.string.no_scheduled_workout));
        } else {
            for (Event event: calendarDay.allScheduledWorkouts()) {
                allEvents.add(event);
            }
        }

        for (Event event: calendarDay.loggedNotScheduledWorkouts()) {
            allEvents.add(event);
        }

        setObjects(allEvents);
        notifyDataSetChanged();

        if (mObserver != null) {
            mObserver.onChanged();
        }

        if (mListener != null) {
            // allLoggedWorkouts also includes logged scheduled events, so the stats listener sees
            // every logged workout of the day, not only the rows in the additional group.
            List<Event> loggedWorkouts = calendarDay.allLoggedWorkouts();
            mListener.userStatsChanged(loggedWorkouts);
        }
    }

    public void setDataSetObserver(DataSetObserver observer) {

        // With two or more rows the observer is told right away and not kept; with zero or one row
        // it is stored so the next refreshData notifies it.
        if (getCount() > 1) {
            mObserver = null;
            observer.onChanged();
        } else {
            mObserver = observer;
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {

        TypefacedTextView headerView = new TypefacedTextView(viewGroup.getContext());
        // Row 0 always falls in group 0 (see getHeaderId), so it gets the scheduled title and any
        // other position gets the additional title.
        if (position == 0) {
            headerView.setText(viewGroup.getContext().getString(R.string.scheduled_workout));
        } else {
            headerView.setText(viewGroup.getContext().getString(R.string.additional_workouts));
        }
        headerView.setTextSize(14);
        headerView.setFontName(viewGroup.getResources().getString(R.string.font_roboto_light));
        headerView.setTextColor(viewGroup.getResources().getColor(R.color.workout_day_header_color));
        int padding = DeviceInfo.dip(5, viewGroup.getContext());
        headerView.setPadding(padding * 2, padding, padding, padding);
        headerView.setBackgroundColor(viewGroup.getResources().getColor(R.color.section_header_light_color));
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setGravity(Gravity.LEFT);

        return headerView;
    }

    @Override
    public long getHeaderId(int position) {

        // Reads the cache at call time rather than mObjects, so the ids match the rows only while
        // the cache still holds what the last refreshData saw.
        CalendarDay calendarDay = CalendarCache.getCalendarDayForDay(mDay);

        // With no scheduled workouts, row 0 is the placeholder string, which still belongs to the
        // scheduled group.
        if (position == 0) {
            if (calendarDay.allScheduledWorkouts().size() == 0) {
                return 0;
            }
        }

        // Rows below the scheduled count are scheduled events; for example, with 2 scheduled, rows
        // 0 and 1 get id 0 and row 2 gets id 1.
        if (calendarDay.allScheduledWorkouts().size() > position) {
            return 0;
        }

        return 1;
    }

    @Override
    public DashboardEventCellView getView(int position, View view, ViewGroup viewGroup) {

        DashboardEventCellView cell;

        // A recycled view is cast and reused as is, since the list hands back views by the type
        // from getItemViewType and each type has its own layout.
        if (getItemViewType(position) == 0 && view == null) {
            cell = new DashboardEventCellView(viewGroup.getContext(), messageDelegate, R.layout.view_dashboard_event_cell);
        }
        else if (getItemViewType(position) == 1 && view == null) {
            cell = new DashboardEventCellView(viewGroup.getContext(), messageDelegate, R.layout.view_start_new_workout_plan);
        }
        else {
            cell = (DashboardEventCellView) view;
        }

        setViewData(cell, position);

        return cell;
    }

    @Override
    public void setViewData(DashboardEventCellView cell, int position) {
        Object object = mObjects.get(position);
        // The placeholder string gets no click listener, so only Event rows reach onClick.
        if (object instanceof String) {
            cell.setText((String) object);
            cell.setDate(mDay);
        }
        if (object instanceof Event) {
            Event event = (Event) object;
            cell.setDate(mDay);
            cell.setEvent(event);
            // The row position is stored as the view id, and onClick reads it back.
            cell.setId(position);
            cell.setOnClickListener(this);
        }
    }

    @Override
    public int getItemViewType(int position) {

        Object object = mObjects.get(position);

        if (object instanceof String) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onClick(View v) {

        if (mOnItemClickListener != null) {
            int position = v.getId();
            // The parent argument is null, and the position doubles as the row id.
            mOnItemClickListener.onItemClick(null, v, position, position);
        }
    }

    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    public DateTime getDay() {
        return mDay;
    }
}
