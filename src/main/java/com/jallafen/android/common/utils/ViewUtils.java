/*
 * Toggles the soft keyboard in forced-show mode through the InputMethodManager fetched from the
 * given context.
 */
package com.jallafen.android.common.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {
    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
