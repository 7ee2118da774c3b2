package com.torvoto.ivyleague.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 以1920宽为设计稿: turns design pixels into this screen's pixels, for example 150 design px are
 * 75 px on a 960 px wide screen.
 */
public class DisplayAdaptive {
    private static final float DESIGN_WIDTH = 1920f;
    private static final DisplayAdaptive INSTANCE = new DisplayAdaptive();
    private int mScreenWidth;

    public static DisplayAdaptive getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The app runs landscape, so its width is the long side whatever the start orientation.
        mScreenWidth = Math.max(dm.widthPixels, dm.heightPixels);
    }

    public float toLocalPx(float designPx) {
        return designPx * mScreenWidth / DESIGN_WIDTH;
    }
}
