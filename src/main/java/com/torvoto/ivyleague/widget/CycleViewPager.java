/*
 * Subclass of ViewPager that adds no behavior and offers only the constructor used when inflating
 * from layout XML.
 */
package com.torvoto.ivyleague.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class CycleViewPager extends ViewPager {

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
