package com.torvoto.ivyleague.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The build's sales channel, such as "xiaomi" or "xiaomi_12", from the manifest meta-data
 * UMENG_CHANNEL; empty when the build names none.
 */
public class ChannelUtil {
    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A numeric value comes back as a number, so it is read as an Object.
            Object channel = info.metaData == null ? null : info.metaData.get(KEY_CHANNEL);
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
