/*
 * Reads a setting by key from the given context's default preferences, the same store PrefsHelper
 * uses, falling back to def when the key is absent.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's camera settings, kept in the default preferences.
 */
public class SettingsPrefs {

    /** Whether the shutter makes a sound. */
    public static final String KEY_SOUND_ON = "sound_on";

    public static boolean getBoolean(String key, Context context, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
    }
}
