package com.torvoto.ivyleague.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.UUID;

/**
 * The device's model and screen, and the ids the backend knows the device by.
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * Logs and returns maker, model, Android version and screen, for example
     * "Xiaomi MiTV4 Android 9 (API 28) 1920x1080 320dpi".
     */
    public static String getDeviceInfo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        String info = Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ") " + dm.widthPixels + "x" + dm.heightPixels + " " + dm.densityDpi + "dpi";
        Log.i(TAG, info);
        return info;
    }

    /**
     * The ANDROID_ID; a device without one gets a random id, which the caller stores once.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getUUID(context).replace("-", "") : id;
    }

    public static String getUUID(Context context) {
        return UUID.randomUUID().toString();
    }
}
