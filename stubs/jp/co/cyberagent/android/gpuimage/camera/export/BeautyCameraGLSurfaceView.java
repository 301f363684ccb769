/*
 * Stand-in for the maker's GPU camera library (a camera device and a renderer, not rebuilt): the
 * beauty-camera preview view that the camera layouts hold. It takes the screen's two callbacks.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.content.Context;
import android.util.AttributeSet;

public class BeautyCameraGLSurfaceView extends CameraGLSurfaceView {

    public BeautyCameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hears about photos taken and videos encoded. */
    public void setCameraCaptureCallBack(b callBack) {
        captureCallBack = callBack;
    }

    /** Hears about camera errors, flash modes, camera switches and the surface. */
    public void setCameraOperateCallBack(c callBack) {
        operateCallBack = callBack;
    }
}
