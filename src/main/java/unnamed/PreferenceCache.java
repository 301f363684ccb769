/*
 * Wraps one private SharedPreferences file chosen by name; every value is stored as a string, and
 * the type argument does not change how values are read or written.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences store of text values.
 */
public class PreferenceCache {

    private final SharedPreferences prefs;

    public PreferenceCache(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Returns the stored text, or null when the key is absent. */
    public Object get(String key, JsonValueType type) {
        return prefs.getString(key, null);
    }

    public void put(String key, String value, JsonValueType type) {
        // apply updates the in-memory values at once and writes to disk later, so a following get
        // already sees the value.
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
