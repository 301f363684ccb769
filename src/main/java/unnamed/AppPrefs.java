/*
 * Thin static wrapper that passes boolean reads and writes straight to PrefsHelper and names the
 * key they use.
 */
package unnamed;

/**
 * The app's one-time flags, kept in the app's preferences through PrefsHelper.
 */
public class AppPrefs {

    /** True until the camera's preview ratio has been reported. */
    public static final String KEY_REPORT_PREVIEW_RATIO = "report_preview_ratio";

    /**
     * def is passed unchanged to PrefsHelper.
     */
    public static boolean getBoolean(String key, boolean def) {
        return PrefsHelper.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        PrefsHelper.putBoolean(key, value);
    }
}
