// Stand-in for the fuzz UI/util toolkit (not served by any registry): the pager of the week strip.
package com.fuzz.android.endlessviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class EndlessViewPager extends ViewPager {

    public EndlessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
