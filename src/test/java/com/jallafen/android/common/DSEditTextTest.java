/*
 * Exercises DSEditText as an activity's content: its label text and visibility, its number input
 * type and decimal flag, and the forwarding of text changes to a SimpleTextWatcher. It also checks
 * touch handling: a tap clears the input, focuses it and opens the soft keyboard, while a drag
 * keeps the text. The touch helper builds each MotionEvent at a fixed y of 10.
 */
package com.jallafen.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.jallafen.android.common.utils.SimpleTextWatcher;
import com.jallafen.android.common.views.DSEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DSEditTextTest {

    /**
     * Down time, event time and meta state are all 0; only the action and x change between calls.
     */
    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void labelledNumberInputThatATapClearsAndADragLeavesAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DSEditText editText = new DSEditText(activity);
        activity.setContentView(editText);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        editText.setLabel("Reps");
        assertEquals("Reps", editText.getLabel().getText().toString());
        assertEquals(View.VISIBLE, editText.getLabel().getVisibility());
        // An empty label hides the label view as INVISIBLE rather than GONE, so it keeps its space
        // in the layout.
        editText.setLabel("");
        assertEquals(View.INVISIBLE, editText.getLabel().getVisibility());
        assertEquals(InputType.TYPE_CLASS_NUMBER, editText.getInputEditText().getInputType());
        editText.setAsDecimal();
        assertTrue((editText.getInputEditText().getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) != 0);

        StringBuilder heard = new StringBuilder();
        editText.setSimpleTextWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                heard.append('[').append(s).append(']');
            }
        });
        editText.getInputEditText().append("12.5");
        assertEquals("[12.5]", heard.toString());

        // Moving one pixel past the paging touch slop makes the gesture a drag, so the text and
        // keyboard stay as they were.
        int slop = ViewConfiguration.get(activity).getScaledPagingTouchSlop();
        touch(editText, MotionEvent.ACTION_DOWN, 10);
        touch(editText, MotionEvent.ACTION_MOVE, 10 + slop + 1);
        touch(editText, MotionEvent.ACTION_UP, 10 + slop + 1);
        assertEquals("12.5", editText.getInputText());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // A down and an up at the same x stay inside the slop and count as a tap.
        touch(editText, MotionEvent.ACTION_DOWN, 10);
        touch(editText, MotionEvent.ACTION_UP, 10);
        assertEquals("", editText.getInputText());
        assertTrue(editText.getInputEditText().hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
    }
}
