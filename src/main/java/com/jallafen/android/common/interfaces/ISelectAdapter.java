package com.jallafen.android.common.interfaces;

import org.joda.time.DateTime;

/**
 * Shows a day as selected; true when the day is on show.
 */
public interface ISelectAdapter {
    boolean setSelectDay(DateTime date);
}
