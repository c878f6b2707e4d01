// Stand-in for the fuzz UI/util toolkit (not served by any registry): alert dialog theme options.
package com.fuzz.android.dialogs;

public class AlertThemeOptions {
}
