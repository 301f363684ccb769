/*
 * init forwards the context to the ad library's AppConfig.inits; setDebug stores a flag in a
 * static field.
 */
package unnamed;

import android.content.Context;

import com.facebook.msdk.AppConfig;

/**
 * The app's settings for the ad library.
 */
public class AppConfig2 {

    private static boolean debug;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void init(Context context) {
        AppConfig.inits(context);
    }
}
