/*
 * Holds one day's workout events in three lists: scheduled but not yet logged, logged against a
 * scheduled workout, and logged without one. It derives the calendar dot State from those lists.
 * addEvent sorts each incoming event by its object type and replaces any earlier copy, so repeated
 * syncs of the same event do not duplicate it, and a logged workout also removes the pending
 * workout it was logged for. Every addEvent and clearEvents call notifies the registered
 * OnDayUpdatedListeners, which are held through weak references so this object does not keep them
 * alive.
 */
package com.jallafen.android.common.calendar;

import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;

public class CalendarDay {

    private CalendarCellView.State mState = CalendarCellView.State.NONE;
    private ArrayList<Event> scheduledPendingWorkouts = new ArrayList<Event>();
    private ArrayList<Event> loggedScheduledWorkouts = new ArrayList<Event>();
    private ArrayList<Event> loggedNotScheduledWorkouts = new ArrayList<Event>();
    /**
     * A listener stays registered only while something else holds it strongly.
     */
    private final ArrayList<WeakReference<OnDayUpdatedListener>> mListeners = new ArrayList<WeakReference<OnDayUpdatedListener>>();
    private DateTime mDay;

    public interface OnDayUpdatedListener {
        public void onDayUpdated(CalendarDay calday);
    }

    public CalendarDay(DateTime day) {
        mDay = day;
    }

    public DateTime getDay() {
        return mDay;
    }
    /**
     * Returns a new list with logged scheduled events first, then pending ones; changing it does
     * not affect this day.
     */
    public List<Event> allScheduledWorkouts() {
        List<Event> elist = new ArrayList<Event>();
        elist.addAll(loggedScheduledWorkouts);
        elist.addAll(scheduledPendingWorkouts);

        return elist;
    }

    public List<Event> allLoggedWorkouts() {
        List<Event> elist = new ArrayList<Event>();
        elist.addAll(loggedScheduledWorkouts);
        elist.addAll(loggedNotScheduledWorkouts);

        return elist;
    }

    /**
     * Unlike the other accessors, this returns the live list, so a caller that modifies it changes
     * this day's state; clearEvents swaps in a new list, which detaches lists returned earlier.
     */
    public ArrayList<Event> loggedNotScheduledWorkouts() {
        return loggedNotScheduledWorkouts;
    }

    public void addEvent(Event event) {

        // Types other than workout and logged-workout are not stored, but listeners are still
        // notified.
        if (event.getObjectType().equals("workout")) {
            addPendingWorkout(event);
        } else if (event.getObjectType().equals("logged-workout")) {
            addLoggedWorkout(event);
        }

        fireOnDayUpdatedListeners();
    }

    private void addPendingWorkout(Event event) {

        Event existingEvent = eventByObjectId(event.getObjectId(), scheduledPendingWorkouts);
        // Finds a logged event whose planWorkoutId equals this scheduled workout's objectId,
        // meaning the same workout was already logged.
        Event plannedEvent = eventByPlanWorkoutId(event.getObjectId(), loggedScheduledWorkouts);

		/*
		 *  Prevents ending in a state where
		 *  there is a repeated planned workout
		 *  that the user has already logged.
		 */
        if (plannedEvent == null) {
            // The lists never hold null, since addEvent dereferences each event, so remove(null)
            // does nothing here; this step either inserts a new event or replaces the one with the
            // same objectId.
            scheduledPendingWorkouts.remove(existingEvent);
            scheduledPendingWorkouts.add(event);
        }
    }

    private void addLoggedWorkout(Event event) {

        // A positive planWorkoutId ties the log to a scheduled workout, while null or 0 counts as
        // unscheduled.
        if (event.planWorkoutId() != null && event.planWorkoutId() > 0) {

            // Example: a log with planWorkoutId 42 removes pending workout 42 and any earlier log
            // for plan 42, leaving one entry for that plan.
            Event scheduleEvent = eventByObjectId(event.planWorkoutId(), scheduledPendingWorkouts);
            Event logEvent = eventByPlanWorkoutId(event.planWorkoutId(), loggedScheduledWorkouts);

            scheduledPendingWorkouts.remove(scheduleEvent);
            loggedScheduledWorkouts.remove(logEvent);
            loggedScheduledWorkouts.add(event);
        }
        else {

            Event existingEvent = eventByObjectId(event.getObjectId(), loggedNotScheduledWorkouts);

            loggedNotScheduledWorkouts.remove(existingEvent);
            loggedNotScheduledWorkouts.add(event);
        }
    }

    public void clearEvents() {

        scheduledPendingWorkouts = new ArrayList<Event>();
        loggedScheduledWorkouts = new ArrayList<Event>();
        loggedNotScheduledWorkouts = new ArrayList<Event>();

        fireOnDayUpdatedListeners();
    }

    private Event eventByObjectId(Long objectId, Collection<Event> events) {

        for (Event event : events) {

            // Compares Long values with equals, so large ids outside the boxed cache still match.
            if (event.getObjectId().equals(objectId)) {
                return event;
            }
        }

        return null;
    }

    private Event eventByPlanWorkoutId(Long planWorkoutId, Collection<Event> events) {

        for (Event event : events) {

            if (event.planWorkoutId() != null && event.planWorkoutId().equals(planWorkoutId)) {
                return event;
            }
        }

        return null;
    }

    /**
     * The branches are checked in order and the first match wins, and the result is also cached in
     * mState. Examples: trainer mode with a trainer user and any pending workout gives NOT_EMPTY;
     * 1 pending and nothing logged gives NOT_STARTED; 1 pending and 1 log of either kind gives
     * IN_PROGRESS; nothing pending with at least one log gives COMPLETE; an empty day gives NONE.
     */
    public CalendarCellView.State getCellState() {

        Boolean hasPending = scheduledPendingWorkouts.size() > 0;
        Boolean hasLogged = (loggedScheduledWorkouts.size()+loggedNotScheduledWorkouts.size()) > 0;
        Boolean onlyLoggedScheduled = scheduledPendingWorkouts.size() == 0 && loggedScheduledWorkouts.size() > 0;
        Boolean isTrainer = User.currentUser() != null && User.currentUser().getIsTrainer();

        if (hasPending && Settings.getInstance().getTrainerMode() && isTrainer) {
            mState = CalendarCellView.State.NOT_EMPTY;
        } else if (hasPending && !hasLogged) {
            mState = CalendarCellView.State.NOT_STARTED;
        } else if (hasPending && !onlyLoggedScheduled && hasLogged) {
            mState = CalendarCellView.State.IN_PROGRESS;
        } else if (hasPending && onlyLoggedScheduled) {
            mState = CalendarCellView.State.COMPLETE;
        } else if (!hasPending && hasLogged) {
            mState = CalendarCellView.State.COMPLETE;
        } else {
            mState = CalendarCellView.State.NONE;
        }

        return mState;
    }

    public void registerDayListener(OnDayUpdatedListener listener) {

        synchronized (mListeners) {

            // WeakReference has identity equality, so compare the referents
            boolean registered = false;
            for (WeakReference<OnDayUpdatedListener> weakListener : mListeners) {
                if (weakListener != null && weakListener.get() == listener) {
                    registered = true;
                    break;
                }
            }
            if (!registered) {
                mListeners.add(new WeakReference<OnDayUpdatedListener>(listener));
            }
        }
    }

    public void unregisterDayListener(OnDayUpdatedListener listener) {

        synchronized (mListeners) {

            int index = -1;
            for (int i = 0; i < mListeners.size(); i++) {

                WeakReference<OnDayUpdatedListener> weakListener = mListeners.get(i);

                // Matches the referent with equals; entries whose listener was collected are
                // skipped and stay in the list.
                if (weakListener != null && weakListener.get() != null && weakListener.get().equals(listener)) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {

                mListeners.remove(index);
            }
        }
    }

    protected void fireOnDayUpdatedListeners() {

        synchronized (mListeners) {
            // Callbacks run while this thread holds the mListeners lock, so a listener that
            // registers or unregisters from inside onDayUpdated would change the list during this
            // loop.
            for (WeakReference<OnDayUpdatedListener> l : mListeners) {
                if (l != null) {
                    OnDayUpdatedListener listener = l.get();
                    if (listener != null) {
                        listener.onDayUpdated(this);
                    }
                }
            }
        }
    }
}
