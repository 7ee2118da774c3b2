package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.android.vlayout.VirtualLayoutManager;

/**
 * Stands in for owen's VLayoutManager (com.owen:tv-recyclerview): vlayout's VirtualLayoutManager
 * that a layout can name in app:layoutManager (orientation and reverseLayout from the XML).
 */
public class VLayoutManager extends VirtualLayoutManager {

    public VLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, getProperties(context, attrs, defStyleAttr, defStyleRes));
    }

    private VLayoutManager(Context context, Properties properties) {
        super(context, properties.orientation, properties.reverseLayout);
    }
}
