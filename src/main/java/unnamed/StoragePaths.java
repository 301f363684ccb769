/*
 * Resolves a name against the app's cache directory and returns its absolute path without creating
 * the file.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Paths of the app's working files.
 */
public class StoragePaths {

    /** The file of that name in the app's cache folder. */
    public static String getPath(Context context, String name) {
        return new File(context.getCacheDir(), name).getAbsolutePath();
    }
}
