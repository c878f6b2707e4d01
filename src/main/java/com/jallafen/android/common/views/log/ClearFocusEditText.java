/*
 * An EditText subclass that adds only the two-argument constructor used when it is inflated from
 * layout XML.
 */
package com.jallafen.android.common.views.log;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The input of DSEditText.
 */
public class ClearFocusEditText extends EditText {

    public ClearFocusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
