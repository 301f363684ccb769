/*
 * Stand-in for the maker's GPU renderer (part of its GPU library, which no registry serves). It draws
 * nothing: it keeps every setting it is given and returns the image as given.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ImageRenderer {

    /** The settings of the last render, by name: what the renderer was last asked to draw. */
    public static volatile Map<String, Object> lastRender;

    private final Map<String, Object> settings = new HashMap<String, Object>();

    /** Keeps a setting: a LUT or a texture, a level, a blend type, an adjustment value. */
    public void set(String name, Object value) {
        settings.put(name, value);
    }

    /** Draws image with the settings kept; no GPU here, so it is returned as given. */
    public Bitmap render(Bitmap image) {
        lastRender = settings;
        return image;
    }
}
