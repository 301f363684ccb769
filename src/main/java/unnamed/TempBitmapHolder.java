/*
 * One process-wide holder passes a single bitmap from the camera to the editor, optionally also
 * writing it as a JPEG. Every method locks the same instance, so a reader always sees the latest
 * save, reset or release.
 */
package unnamed;

import android.graphics.Bitmap;

import com.crashlytics.android.Crashlytics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hands the camera's shot to the editor in memory.
 */
public class TempBitmapHolder {

    private static final TempBitmapHolder instance = new TempBitmapHolder();

    /**
     * Null until the first save and after reset or release; a new save replaces it without
     * recycling the old one.
     */
    private Bitmap bitmap;

    public static TempBitmapHolder getInstance() {
        return instance;
    }

    /** Keeps the shot; writeFile also writes it as a JPEG to path. */
    public synchronized void save(Bitmap bitmap, String path, boolean writeFile) {
        // Set before the write, so the shot stays held even when the write fails and the
        // IOException is only logged.
        this.bitmap = bitmap;
        if (writeFile) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
    }

    /** The shot, or null when none is held. */
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /** Forgets the shot without recycling it, as its last user may still draw it. */
    public synchronized void reset() {
        bitmap = null;
    }

    /** Recycles the shot and forgets it. */
    public synchronized void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        reset();
    }
}
