/*
 * Reports when the whole app moves to the foreground or background by counting started activities
 * in its lifecycle callbacks; register() must be called once with the listener before any activity
 * starts. Switching screens does not trigger it, because the next activity starts before the
 * previous one stops: A started (1, front), B started (2), A stopped (1), and only the last stop
 * brings the count to 0 (back).
 */
package com.torvoto.ivyleague.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground by counting its started activities: the first one
 * started means front, the last one stopped means back.
 */
public class AppFrontBackHelper {
    private OnAppStatusListener mOnAppStatusListener;
    /**
     * Number of activities between onStart and onStop.
     */
    private int mActivityStartCount;

    public void register(Application application, OnAppStatusListener listener) {
        mOnAppStatusListener = listener;
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Initialised when the helper is constructed, so it exists before register() hands it to the
     * application.
     */
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            mActivityStartCount++;
            // Only the change from 0 to 1 counts as coming to the front.
            if (mActivityStartCount == 1) {
                mOnAppStatusListener.onFront();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mActivityStartCount--;
            // Only the change from 1 to 0 counts as going to the back.
            if (mActivityStartCount == 0) {
                mOnAppStatusListener.onBack();
            }
        }

        // Only start and stop matter here.
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public interface OnAppStatusListener {
        void onFront();

        void onBack();
    }
}
