/*
 * hasPermissions checks through the support library one permission at a time, and
 * requestPermissions hands the whole array to the platform dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for runtime permissions.
 */
public class PermissionUtil {

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The answer comes to the activity's onRequestPermissionsResult with requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        // Returns at once; the user's answer arrives later in that callback.
        activity.requestPermissions(permissions, requestCode);
    }
}
