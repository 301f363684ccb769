/*
 * Plain holder filled by FilterConfigProvider: a filter sets only lutBitmap, a texture only
 * textureBitmap, and isOriginal is true exactly when that bitmap is null.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * What a filter or a texture draws with: its LUT or texture image, or nothing for the original.
 */
public class FilterParams {

    /** True for the original ("OR"): nothing to draw, the photo stays as it is. */
    public boolean isOriginal;
    public Bitmap lutBitmap;
    public Bitmap textureBitmap;
}
