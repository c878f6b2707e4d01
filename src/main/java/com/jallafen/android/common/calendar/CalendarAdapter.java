/*
 * Binds one week of day cells for a grid: positions 0 to 6 map to firstDay plus that many days.
 * Ids and click indexes are offset by firstIndex, so they count from the strip's first shown day.
 * Changing the selected or current day rebinds all cells through notifyDataSetChanged.
 */
package com.jallafen.android.common.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jallafen.android.common.utils.DateUtils;

import org.joda.time.DateTime;

/**
 * The seven day cells of one week. A cell's absolute index counts cells from the first day the
 * strip shows.
 */
public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {

    public interface OnCellClickListener {
        void onCellClick(CalendarCellView view, int absoluteIndex);
    }

    private final DateTime mFirstDay;
    /**
     * For the third week page firstIndex is 14, so a tap on position 3 reports absolute index 17.
     */
    private final int mFirstIndex;
    private final OnCellClickListener mListener;
    private DateTime mSelectedDay;
    private DateTime mCurrentDay;

    public CalendarAdapter(DateTime firstDay, int firstIndex, DateTime selectedDay, DateTime currentDay, OnCellClickListener listener) {
        mFirstDay = firstDay;
        mFirstIndex = firstIndex;
        mSelectedDay = selectedDay;
        mCurrentDay = currentDay;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return 7;
    }

    @Override
    public DateTime getItem(int position) {
        return mFirstDay.plusDays(position);
    }

    @Override
    public long getItemId(int position) {
        return mFirstIndex + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CalendarCellView cell = convertView != null ? (CalendarCellView) convertView : new CalendarCellView(parent.getContext());
        DateTime day = getItem(position);
        cell.setDay(day);
        // When initialize returns true, the month and today styling are skipped. The month check
        // compares against the selected day, not the week's first day.
        if (!cell.initialize(mSelectedDay)) {
            if (day.getMonthOfYear() != mSelectedDay.getMonthOfYear()) {
                cell.setIsDifferentMonth();
            }
            if (DateUtils.isSameDay(day, mCurrentDay)) {
                cell.setAsCurrentDay();
            }
        }
        // onClick adds the position stored as tag to mFirstIndex, so the tag must be set on reused
        // cells too.
        cell.setTag(position);
        cell.setOnClickListener(this);
        return cell;
    }

    @Override
    public void onClick(View view) {
        if (mListener != null) {
            mListener.onCellClick((CalendarCellView) view, mFirstIndex + (Integer) view.getTag());
        }
    }

    public void setSelectDay(DateTime day) {
        mSelectedDay = day;
        notifyDataSetChanged();
    }

    public void setCurrentDay(DateTime day) {
        mCurrentDay = day;
        notifyDataSetChanged();
    }
}
