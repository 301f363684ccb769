package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one-time flags, in a preferences file of their own.
 */
public class AppPrefs {

    /** True until the camera's preview ratio has been reported. */
    public static final String KEY_PREVIEW_RATIO_LOGGED = "report_preview_ratio";

    private static SharedPreferences prefs() {
        return ContextInstaller.getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
