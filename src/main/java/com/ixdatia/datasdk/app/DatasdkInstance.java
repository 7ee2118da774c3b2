package com.ixdatia.datasdk.app;

import android.content.Context;

/**
 * Holds the application context the SDK reads its stored settings with.
 */
public class DatasdkInstance {
    private static Context sContext;

    public static void initContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
