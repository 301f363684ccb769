/*
 * Scans the device's cameras by index, reusing one CameraInfo, and returns the orientation of the
 * first camera whose facing matches. With two cameras facing the same way, only the lower index
 * counts.
 */
package unnamed;

import android.hardware.Camera;

/**
 * How far a camera's pictures must turn clockwise to stand upright.
 */
public class CameraRotation {

    /** The mounting angle of the first camera facing that way; 0 when there is none. */
    public static int getPictureRotation(boolean isFront) {
        int facing = isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return info.orientation;
            }
        }
        return 0;
    }
}
