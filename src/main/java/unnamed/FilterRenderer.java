/*
 * Each call builds a fresh ImageRenderer, sets named inputs on it and renders src, so no renderer
 * state is shared between calls. renderFilter reads its inputs from a FilterParams, and
 * renderBlend from a BlendFilterInfo.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.data.BlendFilterInfo;
import jp.co.cyberagent.android.gpuimage.export.ImageRenderer;

/**
 * Draws a photo through a filter's LUT, or through a LUT with a texture blended over it, on the GPU
 * renderer. Called off the UI thread, on a copy the caller may lose.
 */
public class FilterRenderer {

    /** src through the LUT of params at level (0..1); the original gives src back as it is. */
    public static Bitmap renderFilter(Context context, Bitmap src, FilterParams params, float level) {
        // The original skips the GPU entirely and returns the same bitmap object, not a copy.
        if (params.isOriginal) {
            return src;
        }
        ImageRenderer renderer = new ImageRenderer();
        renderer.set("lookup", params.lutBitmap);
        renderer.set("lookupLevel", level);
        return renderer.render(src);
    }

    /**
     * src through the LUT of info at level e when it has one, then info's texture blended over it the
     * way info.a says at level c. Every caller passes 0 as flag.
     */
    public static Bitmap renderBlend(Context context, Bitmap src, BlendFilterInfo info, int flag) {
        ImageRenderer renderer = new ImageRenderer();
        // With info.d null no lookup keys are set, so only the blend inputs reach the renderer.
        if (info.d != null) {
            renderer.set("lookup", info.d);
            renderer.set("lookupLevel", info.e);
        }
        renderer.set("blend", info.a);
        renderer.set("texture", info.b);
        renderer.set("textureLevel", info.c);
        return renderer.render(src);
    }
}
