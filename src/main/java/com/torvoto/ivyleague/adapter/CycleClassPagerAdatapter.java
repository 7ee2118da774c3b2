/*
 * Hands a view pager fragments that the caller built, by position, so the page count and order
 * follow that list and the adapter never creates a fragment itself.
 */
package com.torvoto.ivyleague.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.torvoto.ivyleague.fragment.CycleCoursesFragment;

import java.util.List;

/**
 * Pages of CycleCoursesActivity: one CycleCoursesFragment per week, in the list's order.
 */
public class CycleClassPagerAdatapter extends FragmentPagerAdapter {
    private List<CycleCoursesFragment> mFragments;

    public CycleClassPagerAdatapter(FragmentManager fm, List<CycleCoursesFragment> fragments) {
        // With this behaviour, off-screen pages stop at started, so only the visible week's
        // fragment is resumed.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
