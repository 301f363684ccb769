/*
 * Loads asset bitmaps through the context kept by ContextInstaller, so ContextInstaller.install
 * must have run first. Picks photo sizes from InstaCameraApplication's memory flags. Composes
 * images: viewToBitmap snapshots a laid-out view at screen size, and addWatermark stamps such a
 * snapshot onto a full-size photo.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.misanix.photoeditor.teamone.application.InstaCameraApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the screens.
 */
public class BitmapUtils {

    /** Decodes an asset through the application context; null when it cannot be loaded. */
    public static Bitmap loadAssetBitmap(String assetPath) {
        // try-with-resources closes the asset stream whether decoding succeeds or not; data the
        // decoder cannot read gives null from decodeStream rather than an exception.
        try (InputStream in = ContextInstaller.getContext().getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Like loadAssetBitmap, and null for a null path too. */
    public static Bitmap decodeAsset(String assetPath) {
        return assetPath == null ? null : loadAssetBitmap(assetPath);
    }

    /** Cap on the longer side of a camera shot, by device memory; a higher level divides it. */
    public static int getMaxSize(int level) {
        // level must be 1 or more. For example, level 2 on a device with neither flag gives 2000 /
        // 2 = 1000.
        return byMemory(1280, 2000, 2560) / level;
    }

    /** Size a gallery photo is scaled to for editing, by device memory; a higher level divides it. */
    public static int getTargetSize(int level) {
        return byMemory(1024, 1600, 2048) / level;
    }

    private static int byMemory(int low, int normal, int high) {
        // The low-memory flag wins when both flags are set.
        if (InstaCameraApplication.isLowRamDevice) {
            return low;
        }
        return InstaCameraApplication.isHighRamDevice ? high : normal;
    }

    /**
     * A copy of src with the watermark drawn at its lower left. The watermark is a snapshot at
     * screen size, so it is scaled from the screen's width to the photo's, with a 20dp margin.
     * Gives src itself when either bitmap is null.
     */
    public static Bitmap addWatermark(Context context, Bitmap src, Bitmap watermark) {
        if (src == null || watermark == null) {
            return src;
        }
        // Drawing needs a mutable bitmap, so the watermark goes onto an ARGB_8888 copy and src
        // itself is left unchanged.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        // Example: a 2160-px-wide photo on a 1080-px screen gives scale 2, so at density 3 the
        // margin is 60 x 2 = 120 px, and a 300x100 watermark covers 600x200 px ending 120 px above
        // the bottom.
        float scale = (float) src.getWidth() / context.getResources().getDisplayMetrics().widthPixels;
        int margin = (int) (DensityUtil.dp2px(context, 20) * scale);
        int bottom = src.getHeight() - margin;
        Rect dst = new Rect(margin, bottom - (int) (watermark.getHeight() * scale),
                margin + (int) (watermark.getWidth() * scale), bottom);
        // A null source rect draws the whole watermark stretched into dst; the filter flag smooths
        // that stretch.
        new Canvas(result).drawBitmap(watermark, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** A snapshot of the view as drawn; null when it is gone or has no size. */
    public static Bitmap viewToBitmap(View view) {
        // createBitmap rejects a zero width or height, hence the size check.
        if (view.getVisibility() == View.GONE || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
