package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the screens.
 */
public class BitmapUtils {

    /** Decodes an asset through the application context; null when it cannot be loaded. */
    public static Bitmap loadAssetBitmap(String assetPath) {
        try (InputStream in = ContextInstaller.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
