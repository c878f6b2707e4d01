// Stand-in for the fuzz UI/util toolkit (not served by any registry): a TextView whose font is
// loaded from assets/fonts/<name>.
package com.fuzz.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context) {
        super(context);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFontName(String name) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + name));
    }
}
