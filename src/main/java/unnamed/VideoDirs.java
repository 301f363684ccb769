/*
 * Gives the app-specific movies folder on external storage; the platform returns null when that
 * storage is unavailable.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where recorded videos go.
 */
public class VideoDirs {

    /** The app's movies folder on external storage, made when missing. */
    public static File getVideoDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }
}
