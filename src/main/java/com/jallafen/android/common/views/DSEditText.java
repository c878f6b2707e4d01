/*
 * A compound view of a label and a number input that takes every touch itself.
 * onInterceptTouchEvent claims the gesture, and the touch listener set in setupUI tells a tap from
 * a horizontal drag. A tap shows the keyboard, focuses the input and clears its text. A drag wider
 * than the paging slop is left alone, so the view can sit inside a swiping parent.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.core.view.ViewConfigurationCompat;

import com.jallafen.android.common.R;
import com.jallafen.android.common.utils.SimpleTextWatcher;
import com.jallafen.android.common.utils.ViewUtils;
import com.jallafen.android.common.views.log.ClearFocusEditText;
import com.fuzz.android.powerinflater.view.PIView;
import com.fuzz.android.powerinflater.view.PowerInflater;
import com.fuzz.android.util.StringUtils;
import com.fuzz.android.widgets.TypefacedTextView;

public class DSEditText extends LinearLayout {
	@PIView
	protected ClearFocusEditText input;

	@PIView
	protected TypefacedTextView label;

	public DSEditText(Context context) {
		super(context);
		setupUI(context);
	}

	public DSEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUI(context);
	}

	public DSEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setupUI(context);
	}

	protected void setupUI(Context context) {
		PowerInflater.inflate(this, context, R.layout.view_edit_text);
		setOrientation(HORIZONTAL);

		// In a layout editor preview the views are inflated, but the input type and touch handling
		// are not set up.
		if (isInEditMode()) {
			return;
		}

		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		super.setOnTouchListener(new OnTouchListener() {

			private boolean wasFromMove = false;
			private float mPreviousX;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// DOWN records where the finger started and resets the drag flag, then falls
				// through to return true, which keeps the rest of the gesture coming here.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mPreviousX = event.getX();
					wasFromMove = false;
				}

				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!wasFromMove) {
						// Show keyboard
						ViewUtils.showKeyboard(view.getContext());

						getInputEditText().requestFocus();
						// Focusing and then clearing means each tap starts a fresh entry and
						// discards the current value.
						getInputEditText().setText("");
					}

					wasFromMove = false;

					return false;
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A DOWN exactly at x 0 leaves mPreviousX at 0, so that gesture is never
					// counted as a drag and its UP acts as a tap.
					if (mPreviousX != 0) {
						// Only horizontal distance is compared against the scaled paging slop;
						// vertical movement never marks a drag.
						if (Math.abs(event.getX() - mPreviousX) > ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()))) {
							wasFromMove = true;
						}
					}

					return false;
				}

				return true;
			}

		});

		getInputEditText().setFocusable(true);
	}

	public void setLabel(String labelText) {
		label.setText(labelText);

		if (StringUtils.stringNullOrEmpty(labelText)) {
			// INVISIBLE rather than GONE keeps the label's space, so the input keeps its position
			// whether or not a label is set.
			label.setVisibility(INVISIBLE);
		}
		else {
			label.setVisibility(VISIBLE);
		}
	}

	public void setHint(String hintText) {
		input.setHint(hintText);
	}

	public TypefacedTextView getLabel() {
		return label;
	}

	public ClearFocusEditText getInputEditText() {
		return input;
	}

	public String getInputText() {
		return input.getText().toString();
	}

	public void setInputText(String text) {
		input.setText(text);
	}

	public void setSimpleTextWatcher(SimpleTextWatcher simpleTextWatcher) {
		input.addTextChangedListener(simpleTextWatcher);
	}

	public void addTextChangedListener(TextWatcher textWatcher) {
		input.addTextChangedListener(textWatcher);
	}

	public void setAsDecimal() {
		// Replaces the number-only type set in setupUI so that a decimal point can be typed.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		super.onInterceptTouchEvent(event);

		//always intercept all touch events so they are handled by this view's touch listener
		//instead of the child views
		return true;
	}
}
