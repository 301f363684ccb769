/*
 * Every method writes one info-level line under the same tag, prefixed by the event kind, so
 * filtering the log on that tag shows page visits and clicks in order.
 */
package unnamed;

import android.util.Log;

/**
 * Page and click analytics; each event is written to the Android log.
 */
public class PageEventLogger {

    private static final String TAG = "PageEventLogger";

    public static void logClick(String name) {
        Log.i(TAG, "click: " + name);
    }

    public static void logEvent(String name) {
        Log.i(TAG, "event: " + name);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start: " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end: " + page);
    }
}
