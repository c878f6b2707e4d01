package com.jallafen.android.common.calendar;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;

import com.jallafen.android.common.utils.DateUtils;
import com.fuzz.android.endlessviews.EndlessViewPager;

import org.joda.time.DateTime;

/**
 * Pages of weeks, from the week of the given day to the last week of its week-based year: page
 * plus the starting index is the week of the weekyear.
 */
public class EndlessWeekAdapter extends PagerAdapter {
    private final EndlessViewPager mPager;
    private final DateTime mDay;
    private final CalendarAdapter.OnCellClickListener mListener;
    private final SparseArray<CalendarAdapter> mWeeks = new SparseArray<>();
    private DateTime mSelectedDay;
    private DateTime mCurrentDay;

    public EndlessWeekAdapter(EndlessViewPager pager, DateTime day, CalendarAdapter.OnCellClickListener listener) {
        mPager = pager;
        mDay = day;
        mSelectedDay = day;
        mCurrentDay = day;
        mListener = listener;
    }

    public DateTime getDay() {
        return mDay;
    }

    public int getStartingIndex() {
        return mDay.getWeekOfWeekyear();
    }

    @Override
    public int getCount() {
        return mDay.weekOfWeekyear().getMaximumValue() - getStartingIndex() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DateTime firstDay = DateUtils.getFirstDayOfWeek(mDay.getWeekyear(), position + getStartingIndex());
        CalendarAdapter week = new CalendarAdapter(firstDay, position * 7, mSelectedDay, mCurrentDay, mListener);
        GridView grid = new GridView(container.getContext());
        grid.setNumColumns(7);
        grid.setAdapter(week);
        container.addView(grid);
        mWeeks.put(position, week);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mWeeks.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Binds the shown cells again, so they pick up the current user and their days' states.
     */
    public void refresh() {
        for (int i = 0; i < mWeeks.size(); i++) {
            mWeeks.valueAt(i).notifyDataSetChanged();
        }
    }

    /**
     * Selects the day and shows its week; false when the day has no page.
     */
    public boolean setSelectDay(DateTime date) {
        mSelectedDay = date;
        for (int i = 0; i < mWeeks.size(); i++) {
            mWeeks.valueAt(i).setSelectDay(date);
        }
        int page = date.getWeekyear() == mDay.getWeekyear() ? date.getWeekOfWeekyear() - getStartingIndex() : -1;
        if (page < 0 || page >= getCount()) {
            return false;
        }
        mPager.setCurrentItem(page);
        return true;
    }

    public void setCurrentDay(DateTime date) {
        mCurrentDay = date;
        for (int i = 0; i < mWeeks.size(); i++) {
            mWeeks.valueAt(i).setCurrentDay(date);
        }
    }
}
