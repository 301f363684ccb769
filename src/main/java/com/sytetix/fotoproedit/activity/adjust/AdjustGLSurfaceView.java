/*
 * Acts as the value store for the adjustment screen; each setter writes one named value into the
 * map and does not redraw. saveImage copies every name and value into a fresh ImageRenderer, takes
 * a mutable ARGB_8888 copy of the current photo, and renders it on a new thread, so the delegate
 * receives the result off the UI thread. A photo and a delegate must both be set before saveImage.
 */
package com.sytetix.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.export.ImageRenderer;
import unnamed.ImageUpdateListener;

/**
 * The editor's preview: keeps the photo and the eight adjustment values. saveImage draws the photo with
 * those values into a new bitmap on the GPU renderer and hands it to the delegate.
 */
public class AdjustGLSurfaceView extends GLSurfaceView {

    /** Adjustment values by name, each starting where it leaves the photo as it is. */
    private final HashMap<String, Float> values = new HashMap<String, Float>();
    private Bitmap oriImage;
    private ImageUpdateListener delegate;

    public AdjustGLSurfaceView(Context context) {
        super(context);
        values.put("gamma", 1.0f);
        values.put("whiteBalance", 1.0f);
        values.put("saturation", 1.0f);
        values.put("sharpness", 0.0f);
        values.put("contrast", 1.0f);
        values.put("shadow", 0.0f);
        values.put("highlight", 1.0f);
        // The map keys are the names later passed to ImageRenderer.set, so renaming a key here or
        // in a setter changes what the renderer receives.
        values.put("temperature", 6600.0f);
    }

    public void setOriImage(Bitmap image) {
        oriImage = image;
    }

    /** Shows another photo; the adjustment values stay. */
    public void updateOriImage(Bitmap image) {
        setOriImage(image);
    }

    public void setOperateDelegate(ImageUpdateListener delegate) {
        this.delegate = delegate;
    }

    /** 0.7..1.5; 1 leaves the colours as they are. */
    public void setWhiteBalance(float value) {
        values.put("whiteBalance", value);
    }

    /** 0.3..3; 1 leaves the photo as it is, more darkens it. */
    public void setGamma(float value) {
        values.put("gamma", value);
    }

    /** 0..2; 0 is grey, 1 as it is. */
    public void setSaturation(float value) {
        values.put("saturation", value);
    }

    /** -1..1; 0 as it is. */
    public void setSharpness(float value) {
        values.put("sharpness", value);
    }

    /** 0.5..1.5; 1 as it is. */
    public void setContrast(float value) {
        values.put("contrast", value);
    }

    /** 0..1: how much the shadows are lifted. */
    public void setShadow(float value) {
        values.put("shadow", value);
    }

    /** 1..0: 1 keeps the highlights, less darkens them. */
    public void setHighlight(float value) {
        values.put("highlight", value);
    }

    /** Kelvin, 1000..40000; 6600 as it is. */
    public void setColorTemperature(float value) {
        values.put("temperature", value);
    }

    /**
     * Draws a copy of the photo with the current values off the UI thread and calls the delegate's
     * onImageSaved with it from there.
     */
    public void saveImage() {
        // A new renderer is made for each save and filled with the values as they stand now, on
        // this thread. Setters called after this point do not affect a render already started.
        final ImageRenderer renderer = new ImageRenderer();
        for (Map.Entry<String, Float> value : values.entrySet()) {
            renderer.set(value.getKey(), value.getValue());
        }
        // The background render works on its own copy, so replacing oriImage afterwards does not
        // change the image being rendered.
        final Bitmap image = oriImage.copy(Bitmap.Config.ARGB_8888, true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                delegate.onImageSaved(renderer.render(image));
            }
        }).start();
    }
}
