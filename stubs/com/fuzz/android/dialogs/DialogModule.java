// Stand-in for the fuzz UI/util toolkit (not served by any registry): keeps the global dialog theme.
package com.fuzz.android.dialogs;

public class DialogModule {
    private static AlertThemeOptions sThemeOptions;

    public static void setGlobalThemeOptions(AlertThemeOptions options) {
        sThemeOptions = options;
    }
}
