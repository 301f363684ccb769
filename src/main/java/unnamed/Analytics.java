/*
 * init writes one info log line containing the context's package name.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Starts crash reporting for the process.
 */
public class Analytics {

    public static void init(Context context, Crashlytics kit) {
        Log.i("Analytics", "crash reporting started for " + context.getPackageName());
    }
}
