package com.torvoto.ivyleague.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text helpers for play times and picture urls.
 */
public class StringUtils {

    /**
     * 65000 gives "01:05"; an hour or more adds hours, 3725000 gives "01:02:05".
     */
    public static String millsecondsToStr(long millseconds) {
        long seconds = millseconds / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Prefixes "http://" to a url without a scheme, such as "img.example.com/a.png".
     */
    public static String addHttpUrl(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return "http://" + url;
    }
}
