/*
 * Stand-in for the blend settings of the maker's GPU library, which no registry serves: a LUT and a
 * texture with their levels and the way the texture is blended, handed to the renderer as they are.
 */
package jp.co.cyberagent.android.gpuimage.data;

import android.graphics.Bitmap;

public class BlendFilterInfo {

    /** How the texture is blended over the photo. */
    public EnumBlendType a;
    /** The texture. */
    public Bitmap b;
    /** The texture's level, 0..1. */
    public float c = 1.0f;
    /** The LUT (lookup image), or null for none. */
    public Bitmap d;
    /** The LUT's level, 0..1. */
    public float e = 1.0f;

    public enum EnumBlendType {
        BLEND_TYPE_SCREEN
    }
}
