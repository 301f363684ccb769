/*
 * setListener, setUris and setTargetSize must all be called before start, since the worker thread
 * reads those fields. The worker decodes each URI in turn through decode, posting a percentage to
 * the main thread after each one and the whole list at the end. All posts go to the same main
 * looper in order, so onComplete always follows the last onProgress.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Decodes pictures from their URIs off the main thread, each no larger than the target size on its
 * longer side, and reports on the main thread.
 */
public class CropLoader {

    public interface CropLoaderListener {
        /** Percent of the URIs done. */
        void onProgress(int progress);

        /** One bitmap per URI, in order; null where a URI could not be decoded. state is 0. */
        void onComplete(ArrayList<Bitmap> bitmaps, int state);
    }

    private CropLoaderListener listener;
    private ArrayList<Uri> uris;
    private int targetSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setListener(CropLoaderListener listener) {
        this.listener = listener;
    }

    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
    }

    public void setTargetSize(int targetSize) {
        this.targetSize = targetSize;
    }

    /** Starts loading the URIs given to setUris; params are the same list, as a task takes them. */
    public void start(ArrayList[] params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                for (Uri uri : uris) {
                    bitmaps.add(decode(uri));
                    // Integer percent of URIs done: with 3 URIs the posts carry 33, 66 and 100.
                    final int progress = bitmaps.size() * 100 / uris.size();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(bitmaps, 0);
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri) {
        ContentResolver resolver = ContextInstaller.getContext().getContentResolver();
        // Any exception, such as a URI that cannot be opened, becomes null for that URI, so the
        // remaining URIs still load.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, so the pixels are read from a second stream
            // opened below.
            try (InputStream in = resolver.openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int longer = Math.max(options.outWidth, options.outHeight);
            // A failed bounds pass leaves the size non-positive, which is treated like an
            // undecodable URI.
            if (longer <= 0) {
                return null;
            }
            // Decodes at the largest power-of-two reduction still at least the target size, then
            // scales the rest of the way.
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Example: a 4000-px longer side with a target of 1024 stops at sample 2, because 4000
            // / 4 = 1000 is under 1024; the roughly 2000-px result is then scaled below.
            while (longer / (options.inSampleSize * 2) >= targetSize) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = resolver.openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            // The scale comes from the decoded size, not the requested sample. For example,
            // 2000x1500 gives 1024 / 2000 = 0.512 and a 1024x768 result, while a picture already
            // within the target is returned as decoded.
            float scale = (float) targetSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (scale >= 1) {
                return bitmap;
            }
            return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        } catch (Exception e) {
            return null;
        }
    }
}
