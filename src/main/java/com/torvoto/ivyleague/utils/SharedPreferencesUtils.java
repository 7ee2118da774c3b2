package com.torvoto.ivyleague.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdatia.datasdk.model.VideoModel;
import com.torvoto.ivyleague.base.GlobalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The app's stored settings: device ids, the signed-in user, the trial length and the watch
 * history (VideoModel JSON entries, newest first).
 */
public class SharedPreferencesUtils {
    private static final String NAME = "ivyleague";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_UID = "uid";
    private static final String KEY_FREE_TIME = "free_time";
    private static final String KEY_WATCH_HISTORY = "watch_history";
    /**
     * 试看时长 in seconds while the backend has sent none.
     */
    private static final int DEFAULT_FREE_TIME = 45;
    private static final int MAX_WATCH_HISTORY = 30;

    /**
     * The watch history as last loaded or written: VideoModel JSON strings, newest first.
     */
    public static List<String> listWatchHistory = new ArrayList<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String loadDeviceId(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public static String loadDeviceUUID(Context context) {
        return prefs(context).getString(KEY_DEVICE_UUID, "");
    }

    public static void saveDeviceUUID(Context context, String uuid) {
        prefs(context).edit().putString(KEY_DEVICE_UUID, uuid).apply();
    }

    public static void saveUserInfo(Context context, String userInfoJson) {
        prefs(context).edit().putString(KEY_USER_INFO, userInfoJson).apply();
    }

    public static void saveUID(Context context, String uid) {
        prefs(context).edit().putString(KEY_UID, uid).apply();
    }

    public static int loadFreeTime(Context context) {
        return prefs(context).getInt(KEY_FREE_TIME, DEFAULT_FREE_TIME);
    }

    public static void saveFreeTime(Context context, int seconds) {
        prefs(context).edit().putInt(KEY_FREE_TIME, seconds).apply();
    }

    /**
     * Puts one played VideoModel (JSON) first; an older entry of the same rid and child_id is
     * dropped and only the newest MAX_WATCH_HISTORY are kept. Called from worker threads.
     */
    public static synchronized void putWatchHistory(String json) {
        Context context = GlobalApplication.getAppContext();
        loadWatchHistory(context);
        VideoModel played = VideoModel.fromJson(json);
        List<String> history = new ArrayList<>(listWatchHistory);
        for (Iterator<String> it = history.iterator(); it.hasNext(); ) {
            VideoModel old = VideoModel.fromJson(it.next());
            if (old.rid == played.rid && old.child_id == played.child_id) {
                it.remove();
            }
        }
        history.add(0, json);
        while (history.size() > MAX_WATCH_HISTORY) {
            history.remove(history.size() - 1);
        }
        prefs(context).edit().putString(KEY_WATCH_HISTORY, new Gson().toJson(history)).apply();
        listWatchHistory = history;
    }

    public static synchronized void loadWatchHistory(Context context) {
        String[] history = new Gson().fromJson(prefs(context).getString(KEY_WATCH_HISTORY, "[]"), String[].class);
        listWatchHistory = new ArrayList<>(Arrays.asList(history));
    }
}
