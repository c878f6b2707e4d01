/*
 * Shows a strip of week pages above a workout stats view and keeps the shared CalendarCache filled
 * with events for the week on screen. Page changes are debounced by 200 ms before currentPage is
 * set and that week is loaded. Each load calls Event.index twice, with two cache policies, for the
 * span from one week before the shown week to two weeks after it. Each answer clears that span in
 * the cache and adds its events. Cell taps are passed on to a listener set from outside.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.jallafen.android.common.R;
import com.jallafen.android.common.calendar.CalendarAdapter;
import com.jallafen.android.common.calendar.CalendarCache;
import com.jallafen.android.common.calendar.CalendarCellView;
import com.jallafen.android.common.calendar.EndlessWeekAdapter;
import com.jallafen.android.common.interfaces.ISelectAdapter;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.services.Api;
import com.jallafen.android.common.services.Settings;
import com.jallafen.android.common.utils.DateUtils;
import com.jallafen.android.common.views.user.UserWorkoutStatsView;
import com.fuzz.android.endlessviews.EndlessViewPager;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.joda.time.DateTime;

public class DashboardDayStripView extends RelativeLayout implements CalendarAdapter.OnCellClickListener, ViewPager.OnPageChangeListener, ISelectAdapter {
	private EndlessWeekAdapter mAdapter;
	private CalendarAdapter.OnCellClickListener mOnCellClickListener;

    @PIView
	private EndlessViewPager numberPager;

	private Handler debouncer = new Handler();
	private int currentPage;

	public DashboardDayStripView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}

	public DashboardDayStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

	public DashboardDayStripView(final Context context) {
		super(context);
		setupUI(context);
	}

    @PIView
    private UserWorkoutStatsView userStatsView;

	protected void setupUI(Context context) {
		PowerInflater.inflate(this, context, R.layout.view_dashboard_day_strip_view);
		setBackgroundColor(context.getResources().getColor(android.R.color.white));

		// The stats view is hidden only for a signed-in trainer with trainer mode on; otherwise,
		// including when there is no user, it shows.
		Boolean isTrainer = User.currentUser() != null && User.currentUser().getIsTrainer();
		if (Settings.getInstance().getTrainerMode() && isTrainer) {
			userStatsView.setVisibility(GONE);
		}
		else {
			userStatsView.setVisibility(VISIBLE);
		}
	}

	@PIMethod
	private void setupNumberPager(EndlessViewPager numberPager) {
		numberPager.setOnPageChangeListener(this);

		// The adapter starts from DateUtils.getLenientDay() and reports cell clicks back to this
		// view.
		mAdapter = new EndlessWeekAdapter(numberPager, DateUtils.getLenientDay(), this);

		numberPager.setAdapter(mAdapter);

		DisplayMetrics metrics = numberPager.getResources().getDisplayMetrics();

		// Pager height matches the width of one day cell.
		int width = metrics.widthPixels / 7;

		// width is one seventh of the screen width, by integer division, e.g. a 1080 px screen
		// gives 154 px.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, width);
		numberPager.setLayoutParams(layoutParams);
	}

	public void refresh() {
        userStatsView.refresh();
		mAdapter.refresh();
	}

	public void setOnCellClickListener(CalendarAdapter.OnCellClickListener listener) {
		mOnCellClickListener = listener;
	}

    public UserWorkoutStatsView getUserStats() {
        return userStatsView;
    }

	@Override
	public void onCellClick(CalendarCellView view, int absoluteIndex) {
		if (mOnCellClickListener != null) {
			mOnCellClickListener.onCellClick(view, absoluteIndex);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Unimplemented
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Unimplemented
	}

	@Override
	public boolean setSelectDay(DateTime date) {
		return mAdapter.setSelectDay(date);
	}

	public void setCurrentDay(DateTime date) {
		mAdapter.setCurrentDay(date);
	}

	@Override
	public void onPageSelected(final int position) {
		onPageChanged(position);
	}

	private void onPageChanged(final int newPage) {
		if (debouncer == null) {
			return;
		}

		// Debounce duplicate calls.
		debouncer.removeCallbacksAndMessages(null);
		// Each selection cancels the pending one, so swiping through several weeks within 200 ms
		// loads only the last.
		debouncer.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Prevent flipping faster than updating events.
				currentPage = newPage;
				loadDataForCurrentPage();
			}
		}, 200);
	}

	public void loadDataForCurrentPage() {
		loadDataForPage(currentPage);
	}

	public void loadDataForPage(int page) {
		// Nothing is fetched with no signed-in user, since building the request params reads the
		// current user.
		if (User.currentUser() == null) {
			return;
		}

		// Translate page to week for day.
		DateTime week = mAdapter.getDay();
		// Page plus the adapter's starting index is the week of the adapter's week-based year, e.g.
		// page 3 with index 10 gives week 13, even once today is in the next year.
		int weekOfWeekyear = page + mAdapter.getStartingIndex();
		week = week.withWeekOfWeekyear(weekOfWeekyear);

		fetchEventsWithDate(week);
	}

	private void fetchEventsWithDate(DateTime date) {
		if (User.currentUser() == null) {
			return;
		}

		// Both requests use the same params and run independently; each success clears and refills
		// the same days, so whichever finishes last sets the cache.
		fetchEventsWithDate(date, Api.HTTPCachePolicy.Exclusive);
		fetchEventsWithDate(date, Api.HTTPCachePolicy.PriorityFresh);
	}

	private void fetchEventsWithDate(DateTime date, Api.HTTPCachePolicy httpCachePolicy) {
		final Map<String, Object> params = apiParamsEventsForDate(date);

		Event.index(params, httpCachePolicy).done(new DoneCallback<Api.ApiResponse>() {
			@Override
			public void onDone(Api.ApiResponse result) {
				List<Event> events = (List<Event>) result.getResult();

				// An empty result returns before clearing, so days already in the cache keep their
				// events.
				if (events.size() < 1) {
					return;
				}

				// Iterate start to end and clear each day.
				DateTime startDate = new DateTime(new Long(params.get("start").toString()) * 1000);
				// Both bounds are stored in Unix seconds and are multiplied by 1000 back into
				// milliseconds.
				DateTime endDate = new DateTime(new Long(params.get("end").toString()) * 1000);
				// One day is added so that the loop, which stops before endDate, also clears the
				// end day itself.
				endDate = endDate.plusDays(1);

				while (startDate.isBefore(endDate)) {
					CalendarCache.getCalendarDayForDay(startDate).clearEvents();
					startDate = startDate.plusDays(1);
				}

				for (Event event : events) {
					CalendarCache.getCalendarDayForDay(event.getDate()).addEvent(event);
				}
			}
		}).fail(new FailCallback<Object>() {
			@Override
			public void onFail(Object result) {
				Throwable throwable = (Throwable) result;

				// Failures are only logged; the cache keeps whatever it held.
				Log.e("DashboardDayStripView", "" + throwable.getMessage());
				Log.e("DashboardDayStripView", "" + Log.getStackTraceString(throwable));
			}
		});
	}

	public static Map<String, Object> apiParamsEventsForDate(DateTime date) {
		// The span starts one week before the first day of the date's week and ends two weeks
		// after it, e.g. a week beginning on day D gives D minus 7 days to D plus 14 days.
		DateTime firstDay = DateUtils.getFirstDayOfWeek(date.getWeekyear(), date.getWeekOfWeekyear());
		DateTime startDate = firstDay.minusWeeks(1);
		DateTime endDate = firstDay.plusWeeks(2);

		return apiParamsEventsForDates(startDate, endDate);
	}

	public static Map<String, Object> apiParamsEventsForDates(DateTime startDate, DateTime endDate) {
		// Times are sent as whole Unix seconds, and object_type asks for both workout and
		// logged-workout events.
		Map<String, Object> params = new HashMap<String, Object>() {
			{put("start", startDate.getMillis() / 1000);}
			{put("end", endDate.getMillis() / 1000);}
			{put("object_type", "workout,logged-workout");}
		};

		// When trainer mode is on this reads User.currentUser() without a null check, so callers
		// need a signed-in user, as loadDataForPage and fetchEventsWithDate check.
		if (Settings.getInstance().getTrainerMode() && User.currentUser().getIsTrainer()) {
			params.put("q[platform]", "true");
		}

		return params;
	}
}
