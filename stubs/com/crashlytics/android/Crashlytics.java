/*
 * Stand-in for Fabric's Crashlytics crash reporting, which no registry serves.
 * It writes each reported exception to the Android log; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
