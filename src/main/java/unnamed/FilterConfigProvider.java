/*
 * One shared instance, created on the first getInstance call, turns a FilterInfo or TextureInfo
 * into a FilterParams by decoding the named asset. Whether the asset decoded is what marks the
 * result as original. Only the application context is kept, so the instance does not hold on to
 * whichever screen first asked for it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.misanix.photoeditor.teamone.camera.model.FilterInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the LUT of a filter and the image of a texture from the assets. Safe to call from any thread.
 */
public class FilterConfigProvider {

    private static FilterConfigProvider instance;
    private final Context context;

    private FilterConfigProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized, so two threads asking at once still get the same instance; the context
     * argument is ignored once the instance exists.
     */
    public static synchronized FilterConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new FilterConfigProvider(context);
        }
        return instance;
    }

    /** The filter's LUT; a filter without one (the original "OR") is original. */
    public FilterParams getFilterParams(FilterInfo info) {
        FilterParams params = new FilterParams();
        params.lutBitmap = decodeAsset(info.lutPath);
        // A missing path, an unreadable asset or undecodable data all leave lutBitmap null, and so
        // count as original.
        params.isOriginal = params.lutBitmap == null;
        return params;
    }

    /** The texture's image for that width/height ratio; a texture without one ("OR") is original. */
    public FilterParams getTextureParams(TextureInfo info, float aspectRatio) {
        FilterParams params = new FilterParams();
        params.textureBitmap = decodeAsset(info.getAssetPath(aspectRatio));
        params.isOriginal = params.textureBitmap == null;
        return params;
    }

    /** Null for no path or an asset that cannot be read. */
    private Bitmap decodeAsset(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
