package com.ixdatia.datasdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own stored settings. The channel saved here is sent with every request.
 */
public class SharedPreferencesCache {
    private static final String NAME = "datasdk_cache";
    private static final String KEY_CHANNEL = "channel";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveChannel(Context context, String channel) {
        prefs(context).edit().putString(KEY_CHANNEL, channel).apply();
    }

    /**
     * Empty until saveChannel has run.
     */
    public static String loadChannel(Context context) {
        return prefs(context).getString(KEY_CHANNEL, "");
    }
}
