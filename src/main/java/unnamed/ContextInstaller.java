/*
 * Holds one static context set by install and read by getContext; until install runs, getContext
 * returns null.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps the application context for the static helpers that take none.
 */
public class ContextInstaller {

    private static Context context;

    public static void install(Context base) {
        Context app = base.getApplicationContext();
        context = app != null ? app : base;
    }

    public static Context getContext() {
        return context;
    }
}
