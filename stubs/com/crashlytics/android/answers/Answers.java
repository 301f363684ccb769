/*
 * Stand-in for Fabric's Answers analytics, which no registry serves.
 * It writes each custom event to the Android log; nothing is sent anywhere.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.toString());
    }
}
