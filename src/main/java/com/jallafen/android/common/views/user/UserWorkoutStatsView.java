/*
 * Shows the text of each given event on one comma-separated line. setLoggedWorkouts replaces the
 * list and redraws; refresh rebuilds the text from the current list, so an empty list gives empty
 * text.
 */
package com.jallafen.android.common.views.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jallafen.android.common.models.Event;
import com.fuzz.android.widgets.TypefacedTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the logged workouts it is given, by their titles.
 */
public class UserWorkoutStatsView extends TypefacedTextView {

    public interface UserStatsChangedListener {
        void userStatsChanged(List<Event> loggedWorkouts);
    }

    private List<Event> loggedWorkouts = new ArrayList<>();

    public UserWorkoutStatsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoggedWorkouts(List<Event> loggedWorkouts) {
        // The list is kept by reference, so later changes to the caller's list show up on the next
        // refresh().
        this.loggedWorkouts = loggedWorkouts;
        refresh();
    }

    public void refresh() {
        List<String> titles = new ArrayList<>();
        for (Event event : loggedWorkouts) {
            titles.add(event.getText());
        }
        setText(TextUtils.join(", ", titles));
    }
}
