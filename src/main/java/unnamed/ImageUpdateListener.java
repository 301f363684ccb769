package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the picture the editor's preview drew on request (see AdjustGLSurfaceView.saveImage).
 */
public interface ImageUpdateListener {

    /** Called on a worker thread with a new bitmap. */
    void onImageSaved(Bitmap image);
}
