/*
 * Two separate helpers for shrinking photos: decodeSampled picks a sample size from a bounds-only
 * pass and then decodes, and scale wraps a filtered resize with a null guard.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales photos.
 */
public class BitmapScaler {

    /**
     * Decodes JPEG data sampled down by a power of two until it fits maxWidth x maxHeight. The
     * size is read from boundsData and the picture from data; null when it cannot be decoded.
     */
    public static Bitmap decodeSampled(byte[] boundsData, byte[] data, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(boundsData, 0, boundsData.length, options);
        // Doubling from 1 keeps the sample a power of two. For example, a 4000x3000 picture with a
        // 1000x1000 limit tries 1, 2 and 4, and stops at 4 because ceil(4000/4) = 1000 is no
        // longer above the limit.
        int sample = 1;
        // A sampled side is rounded up, so the check rounds up too.
        while ((options.outWidth + sample - 1) / sample > maxWidth
                || (options.outHeight + sample - 1) / sample > maxHeight) {
            sample *= 2;
        }
        // A fresh Options clears inJustDecodeBounds, so this pass returns pixels; only the chosen
        // sample carries over.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The source scaled to width x height, or null when there is no source. */
    public static Bitmap scale(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
