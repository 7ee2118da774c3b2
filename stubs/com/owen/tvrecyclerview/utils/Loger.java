package com.owen.tvrecyclerview.utils;

import android.util.Log;

/**
 * Stands in for owen's Loger (com.owen:tv-recyclerview): static logging over android.util.Log.
 */
public class Loger {
    private static final String TAG = "Loger";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
