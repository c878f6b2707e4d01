/*
 * A row view that shows one Event on the dashboard: an image, a title, a completion mark chosen by
 * event type, and either a dots or a caret accessory depending on whether the event has actions.
 * The layout is passed in, so the image view may be absent, and the image methods then do nothing.
 * Tapping the accessory button sends "showActions" or "showEvent", with the event, to a
 * MessageDelegate held by weak reference. setEvent resets the view before filling it, so a cell
 * can be reused for another event or cleared with null.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.android.common.R;
import com.jallafen.android.common.interfaces.MessageDelegate;
import com.jallafen.android.common.models.Event;
import com.jallafen.android.common.models.EventAction;
import com.fuzz.android.powerinflater.view.PIMethod;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.joda.time.DateTime;

public class DashboardEventCellView extends LinearLayout {

	@PIView(id = R.id.titleLabelView)
	protected TextView titleLabelView;
	@PIView(id = R.id.completionIndicatorView)
	protected ImageView completionIndicatorView;
	@PIView(id = R.id.dotsImageView)
	protected View dotsImageView;
	@PIView(id = R.id.caretImageView)
	protected View caretImageView;
	@PIView(id = R.id.eventImageView)
	protected AsyncImageView eventImageView;
	private Event mEvent;
	/**
	 * Weak so the cell does not keep the delegate alive; once the delegate is collected, accessory
	 * taps do nothing.
	 */
	private WeakReference<MessageDelegate> messageDelegateRef;
	private int placeholderResource;
	/**
	 * Stored for callers only; nothing in this view reads it.
	 */
	private DateTime mDate;

	public DashboardEventCellView(Context context, MessageDelegate messageDelegate, int layout) {
		super(context);

		messageDelegateRef = new WeakReference<>(messageDelegate);

		PowerInflater.inflate(this, context, layout);
		setBackgroundResource(R.drawable.cell_background_light);
	}

	public void setEvent(Event event) {
		mEvent = event;

		// Replaces the default placeholder from setupEventImageView, so after setEvent both the
		// loading placeholder and the error image are the clipboard.
		setPlaceholderResource(R.drawable.placeholder_clipboard);

		if (eventImageView != null) {
			eventImageView.setImage(placeholderResource);
		}

		// Cleared first so that a null event leaves an empty title and the placeholder image.
		titleLabelView.setText("");

		if (event == null) {
			return;
		}

		setImageURL(event.getImageUrl());

		// Only "workout" and "logged-workout" set the mark; any other type keeps whatever drawable
		// the cell showed before.
		if (event.getObjectType().equals("workout")) {
			completionIndicatorView.setImageDrawable(getExclamationDrawable());
		}
		else if (event.getObjectType().equals("logged-workout")) {
			completionIndicatorView.setImageDrawable(getCheckmarkDrawable());
		}

		titleLabelView.setText(event.getText());

		Map<String, EventAction> actions = event.getActions();
		boolean hasActions = (actions != null && actions.size() > 0);

		// With actions the dots show and the caret hides, and the reverse without them; the click
		// handler applies the same test.
		dotsImageView.setVisibility(hasActions ? VISIBLE : GONE);
		caretImageView.setVisibility(hasActions ? GONE : VISIBLE);

    }

	public void setImageURL(String url) {
		if (eventImageView == null) {
			return;
		}

		int width = (int) getResources().getDimension(R.dimen.ex_item_image_width);
		int height = (int) getResources().getDimension(R.dimen.ex_item_image_height);

		// placeholderResource is read at this call, so setPlaceholderResource must come before
		// setImageURL to take effect.
		eventImageView.resize(width, height).setPlaceHolder(placeholderResource).setError(placeholderResource).
				setImage(url).
				load();
	}

	public void setText(String text) {
		titleLabelView.setText(text);
	}

	public String getText() {
		return titleLabelView.getText().toString();
	}

	public void setDate(DateTime date) {
		mDate = date;
	}

	public DateTime getDate() {
		return mDate;
	}

	public Event getEvent() {
		return mEvent;
	}

	@PIMethod(id = R.id.eventImageView)
	protected void setupEventImageView(AsyncImageView imageView) {
		placeholderResource = R.drawable.default_image_sm;

		imageView.setBackgroundResource(R.color.cell_normal_medium_background_color);
	}

	@PIMethod
	private void setupPlusImageView(ImageView imageView) {
		imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupCaretImageView(ImageView imageView) {
		imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void setupDotsImageView(ImageView imageView) {
		imageView.setColorFilter(getResources().getColor(R.color.accessory_color));
	}

	@PIMethod
	private void onClickAccessoryButtonView(Button button) {
		// A cell given no event sends nothing.
		if (messageDelegateRef.get() == null || mEvent == null) {
			return;
		}

		Map<String, EventAction> actions = mEvent.getActions();
		if (actions != null && actions.size() > 0) {
			messageDelegateRef.get().handleMessage("showActions", mEvent);
		}
		else {
			messageDelegateRef.get().handleMessage("showEvent", mEvent);
		}
	}

	public void setPlaceholderResource(int placeholderResource) {
		this.placeholderResource = placeholderResource;
	}

	private Drawable getExclamationDrawable() {
		Drawable drawable = getResources().getDrawable(R.drawable.completion_exclamation_mask);
		// Each call loads the mask and tints it with SRC_ATOP, so only its opaque pixels take the
		// color.
		drawable.setColorFilter(getResources().getColor(R.color.exclamation_color), PorterDuff.Mode.SRC_ATOP);

		return drawable;
	}

	private Drawable getCheckmarkDrawable() {
		Drawable drawable = getResources().getDrawable(R.drawable.completion_checkmark_mask);
		drawable.setColorFilter(getResources().getColor(R.color.checkmark_color), PorterDuff.Mode.SRC_ATOP);

		return drawable;
	}
}
