/*
 * Builds the folder path on external storage, writes JPEGs into it, and hands finished paths to
 * the media scanner. saveToFile does not scan by itself; scanFile is a separate step that makes a
 * saved file show in the gallery.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves photos to the app's folder on external storage and has the media scanner add them.
 */
public class ImageSaver {

    /** The app's folder on external storage; it may not exist yet. */
    public static String getRootDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaCamera";
    }

    /** Asks the media scanner to add the file at path to the gallery. */
    public static void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Writes the bitmap as a JPEG named by the time into getRootDir; null on failure. */
    public static File saveToFile(Bitmap bitmap) {
        File dir = new File(getRootDir());
        // The folder is made on demand; if it neither exists nor can be made, nothing is written.
        if (bitmap == null || !(dir.isDirectory() || dir.mkdirs())) {
            return null;
        }
        // Milliseconds in the name keep two saves within one second apart; Locale.US keeps the
        // digits ASCII in every locale.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return file;
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
        }
        // Reached when compress reports failure or writing throws; the partial file is removed so
        // no broken JPEG is left behind.
        file.delete();
        return null;
    }
}
