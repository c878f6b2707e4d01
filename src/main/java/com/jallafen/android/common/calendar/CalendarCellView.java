/*
 * Draws one calendar day as a centered day-of-month number, with a top bar when selected or a
 * bottom divider otherwise, plus a colored dot whose bitmap depends on the day's State. setDay
 * binds the cell to a CalendarDay from CalendarCache and listens for its updates, so adding or
 * clearing events there refreshes the dot through mDayUpdatedListener. The selection methods
 * change only colors, backgrounds and showBar, and onDraw combines showBar, showIndicator and
 * mState. The paints and dot bitmaps are static and shared by every cell.
 */
package com.jallafen.android.common.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;

import com.jallafen.android.common.R;
import com.jallafen.android.common.app.Application;
import com.jallafen.android.common.models.User;
import com.jallafen.android.common.utils.DateUtils;
import com.fuzz.android.device.DeviceInfo;
import com.fuzz.android.widgets.TypefacedTextView;

import org.joda.time.DateTime;

public class CalendarCellView extends TypefacedTextView {

	/**
	 * NONE hides the dot in setDay and in the day listener, so its bitmap is drawn only when
	 * setCircleIndicatorEnabled(true) is called directly.
	 */
	public enum State {
		NOT_STARTED, NOT_EMPTY, IN_PROGRESS, COMPLETE, NONE;
		
		/**
		 * Returns one of the shared static bitmaps, which stay null until the first cell's setupUI
		 * has run.
		 */
		public static Bitmap getDrawableState(State state) {
			switch (state) {
			case NOT_STARTED:
				return mTodoDot;
			case NOT_EMPTY:
				return mNotEmptyDot;
			case IN_PROGRESS:
				return mInProgressDot;
			case COMPLETE:
				return mDoneDot;
			default:
				return mNoneDot;
			}
		}
	}

	private static Paint paint = new Paint();
	private static Paint sDividerPaint = new Paint();
	private static Bitmap mTodoDot, mDoneDot, mInProgressDot, mNoneDot, mNotEmptyDot;

	static {
		paint.setColor(Application.getColorForResource(R.color.main_chrome_color));
		paint.setStrokeWidth(DeviceInfo.dip(2, Application.getInstance()));
		sDividerPaint.setColor(Application.getColorForResource(R.color.separator_color));
		sDividerPaint.setStrokeWidth(DeviceInfo.dip(2, Application.getInstance()));
	}

	private DateTime mDay = null;
	private State mState;
	private CalendarDay mCalendarDay;
	private boolean showBar = false;
	private boolean showIndicator = false;

	/**
	 * Held in a field because CalendarDay keeps listeners only through weak references; without
	 * this strong reference the listener could be collected and the cell would stop getting
	 * updates.
	 */
	private CalendarDay.OnDayUpdatedListener mDayUpdatedListener = new CalendarDay.OnDayUpdatedListener() {

		@Override
		public void onDayUpdated(CalendarDay calday) {

			mState = calday.getCellState();
			setCircleIndicatorEnabled(!mState.equals(State.NONE));
		}
	};

	public CalendarCellView(Context context) {
		super(context);
		setupUI(context);
	}

	protected void setupUI(Context context) {
		setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.calendar_cell_height));
		setMinimumHeight((int) context.getResources().getDimension(R.dimen.calendar_cell_height));
		setLayoutParams(layoutParams);
		
		// Each new cell rebuilds all five static dot bitmaps from the same resources, replacing
		// those built by earlier cells.
		Drawable todoDrawable = getResources().getDrawable(R.drawable.calendar_dot_solid_mask);
		todoDrawable.setColorFilter(getResources().getColor(R.color.schedule_dot_todo_color), PorterDuff.Mode.SRC_ATOP );
		mTodoDot = drawableToBitmap(todoDrawable);
		
		Drawable defaultDrawable = getResources().getDrawable(R.drawable.calendar_dot_solid_mask);
		defaultDrawable.setColorFilter(getResources().getColor(R.color.main_chrome_color), PorterDuff.Mode.SRC_ATOP);
		mNotEmptyDot = drawableToBitmap(defaultDrawable);
		
		Drawable doneDrawable = getResources().getDrawable(R.drawable.calendar_dot_solid_mask);
		doneDrawable.setColorFilter(getResources().getColor(R.color.schedule_dot_done_color), PorterDuff.Mode.SRC_ATOP );
		mDoneDot = drawableToBitmap(doneDrawable);
		
		Drawable progressDrawable = getResources().getDrawable(R.drawable.calendar_dot_hollow_mask);
		progressDrawable.setColorFilter(getResources().getColor(R.color.schedule_dot_inprogress_color), PorterDuff.Mode.SRC_ATOP );
		mInProgressDot = drawableToBitmap(progressDrawable);
		
		Drawable noneDrawable = getResources().getDrawable(R.drawable.calendar_dot_solid_mask);
		noneDrawable.setColorFilter(getResources().getColor(R.color.separator_color), PorterDuff.Mode.SRC_ATOP );
		mNoneDot = drawableToBitmap(noneDrawable);
	}

	public void setDay(DateTime day) {

		// Stops listening to the previous day before switching, so this cell no longer reacts to
		// another day's updates.
		if (mDay != null) {
			CalendarCache.getCalendarDayForDay(mDay).unregisterDayListener(mDayUpdatedListener);
		}

		mDay = day;
		// Shows only the day of month; for example, the 5th gives "5".
		setText(mDay.getDayOfMonth() + "");

		// Without a signed-in user the cell registers with no CalendarDay, and the State NONE
		// keeps the dot hidden.
		if (User.currentUser() != null){
			mCalendarDay = CalendarCache.getCalendarDayForDay(mDay);
			mCalendarDay.registerDayListener(mDayUpdatedListener);
			mState = mCalendarDay.getCellState();
		}
		else {
			mState = State.NONE;
		}

		// Deferred with post, so the indicator flag changes on a later pass of the main loop
		// rather than inside setDay.
		post(new Runnable() {

			@Override
			public void run() {
				setCircleIndicatorEnabled(!mState.equals(State.NONE));
			}
		});
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Only the last bound CalendarDay is unregistered here, because setDay already
		// unregistered the earlier days.
		if (mCalendarDay != null) {
			mCalendarDay.unregisterDayListener(mDayUpdatedListener);
		}
	}

	public void setCircleIndicatorEnabled(boolean enable) {
		showIndicator = enable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		canvas.save();
		if (showBar) {
			// Drawn at y = half the stroke width, so the 2dp line sits fully inside the top edge.
			canvas.drawLine(0, paint.getStrokeWidth()/2, canvas.getWidth(), paint.getStrokeWidth()/2, paint);
		}
		else {
			canvas.drawLine(0, getBottom(), canvas.getWidth(), getBottom(), sDividerPaint);
		}
		
		if (showIndicator) {	
			Bitmap bmp = State.getDrawableState(mState);
			
			// Centered horizontally, with the top 12dp above getBottom(); for example, a 10px-wide
			// bitmap in a 100px-wide cell starts at x 45.
			int left = (getMeasuredWidth() - bmp.getWidth())/2;
			int top = getBottom() - DeviceInfo.dip(12, getContext());
			canvas.drawBitmap(bmp, left, top, null);
		}
		canvas.restore();
	}

	/**
	 * Selects the cell if its day matches and resets it otherwise, returning whether it matched,
	 * so callers can pass the chosen day to every cell in turn.
	 */
	public boolean initialize(DateTime day) {

		if (DateUtils.isSameDay(mDay, day)) {
			setIsSelected();
			return true;
		}
		else {
			setIsDeselected();
			return false;
		}
	}

	public void setAsCurrentDay() {
		setBackgroundResource(R.drawable.calendar_cell_background_current);
	}
	
	public void setIsSelected() {
		showBar = true;
		setBackgroundResource(R.drawable.calendar_cell_background_selected);
		setTextColor(getResources().getColor(R.color.main_chrome_color));
	}

	public void setIsDeselected() {
		showBar = false;
		setBackgroundResource(R.drawable.calendar_cell_background_normal);
		setTextColor(getResources().getColor(R.color.calendar_deselected_text));
		
		// The today background replaces the normal one only for deselected cells; selected cells
		// and other-month cells keep their own.
		if (DateUtils.isCurrentDay(mDay)) {
			setAsCurrentDay();
		}
	}

	public void setIsDifferentMonth() {
		showBar = false;
		setBackgroundResource(R.drawable.calendar_cell_background_normal);
		setTextColor(getResources().getColor(R.color.calendar_different_month_text));
	}
	
	public DateTime getDay() {
		return mDay;
	}

	public CalendarDay.OnDayUpdatedListener getDayUpdatedListener() {
		return mDayUpdatedListener;
	}

	public static Bitmap drawableToBitmap (Drawable drawable) {
	    Bitmap bitmap = null;

	    // Drawables with no intrinsic size, such as color drawables, report -1, so a 1x1 bitmap is
	    // used instead.
	    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
	        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	    } 
	    else {
	        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    }

	    Canvas canvas = new Canvas(bitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);

	    return bitmap;
	}
}
