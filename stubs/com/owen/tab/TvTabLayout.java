/*
 * selectTab is the one path for every selection: it clears the old tab's selected state before
 * telling listeners it was unselected, then marks the new tab and moves focus to it only when the
 * strip already holds focus. addFocusables and onRequestFocusInDescendants send focus arriving
 * from outside to the selected tab.
 */
package com.owen.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for owen's TvTabLayout (com.owen:tv-tablayout): a horizontal strip of text tabs for the
 * D-pad. Focusing or clicking a tab selects it; the selected tab is marked selected, and focus
 * entering the strip lands on it.
 */
public class TvTabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public final class Tab {
        private final TextView mView = new TextView(getContext());

        private Tab() {
            mView.setFocusable(true);
            mView.setGravity(Gravity.CENTER);
            mView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 32);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 30, getResources().getDisplayMetrics());
            mView.setPadding(padding, 0, padding, 0);
            mView.setTextColor(new ColorStateList(
                    new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_selected}, {}},
                    new int[]{0xFFFFA800, 0xFFFFFFFF, 0x99FFFFFF}));
            mView.setOnClickListener(v -> selectTab(this));
            mView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && mSelectedTab != this) {
                    selectTab(this);
                }
            });
        }

        public Tab setText(CharSequence text) {
            mView.setText(text);
            return this;
        }

        public int getPosition() {
            return mTabs.indexOf(this);
        }
    }

    private final LinearLayout mStrip;
    private final List<Tab> mTabs = new ArrayList<>();
    private final List<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelectedTab;
    private boolean mFixed;

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the tabs take focus: a focused strip would swallow keys while it cannot scroll.
        setFocusable(false);
        setHorizontalScrollBarEnabled(false);
        mStrip = new LinearLayout(context);
        addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        addTab(tab, false);
    }

    /** A tab added as selected is selected at once, and the listeners already added hear of it. */
    public void addTab(Tab tab, boolean setSelected) {
        mTabs.add(tab);
        mStrip.addView(tab.mView, tabParams());
        if (setSelected) {
            selectTab(tab);
        }
    }

    /** 0: tabs keep their width and the strip scrolls; 1: tabs share the width equally. */
    public void setTabScrollMode(int mode) {
        mFixed = mode == 1;
        setFillViewport(mFixed);
        for (Tab tab : mTabs) {
            tab.mView.setLayoutParams(tabParams());
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        mListeners.add(listener);
    }

    private LinearLayout.LayoutParams tabParams() {
        return new LinearLayout.LayoutParams(mFixed ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, mFixed ? 1 : 0);
    }

    private void selectTab(Tab tab) {
        if (tab == mSelectedTab) {
            for (OnTabSelectedListener listener : mListeners) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = mSelectedTab;
        mSelectedTab = tab;
        if (old != null) {
            old.mView.setSelected(false);
            for (OnTabSelectedListener listener : mListeners) {
                listener.onTabUnselected(old);
            }
        }
        tab.mView.setSelected(true);
        if (mStrip.hasFocus()) {
            tab.mView.requestFocus();
        }
        for (OnTabSelectedListener listener : mListeners) {
            listener.onTabSelected(tab);
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // From outside, the D-pad reaches only the selected tab.
        if (mSelectedTab != null && !hasFocus()) {
            mSelectedTab.mView.addFocusables(views, direction, focusableMode);
        } else {
            super.addFocusables(views, direction, focusableMode);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (mSelectedTab != null) {
            return mSelectedTab.mView.requestFocus(direction, previouslyFocusedRect);
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
