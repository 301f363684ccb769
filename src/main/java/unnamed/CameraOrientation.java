/*
 * Combines the display's rotation with the camera's mounting angle from CameraRotation into one
 * preview turn.
 */
package unnamed;

import android.app.Activity;

/**
 * How far the camera preview must turn to stand upright on the screen.
 */
public class CameraOrientation {

    /**
     * Degrees for Camera.setDisplayOrientation, from the screen's rotation and the camera's
     * mounting. The front camera's preview is mirrored, so its turn runs the other way.
     */
    public static int getDisplayOrientation(Activity activity, boolean isFront) {
        // getRotation counts quarter turns from 0 to 3, so this gives 0, 90, 180 or 270.
        int screenDegrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        int cameraDegrees = CameraRotation.getPictureRotation(isFront);
        // Examples: a back camera at 90 with the screen turned 90 gives (90 - 90 + 360) % 360 = 0;
        // a front camera at 270 with the screen upright gives (360 - 270) % 360 = 90.
        if (isFront) {
            return (360 - (cameraDegrees + screenDegrees) % 360) % 360;
        }
        return (cameraDegrees - screenDegrees + 360) % 360;
    }
}
