/*
 * Shows a modal alert whose only way out is OK, which finishes the given activity, so the screen
 * closes once the user answers.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.misanix.photoeditor.teamone.R;

/**
 * Tells the user that the camera cannot be used; OK closes the screen.
 */
public class CameraErrorDialog {

    public static void show(final Activity activity) {
        // Not cancelable, so neither back nor a touch outside can dismiss it while the activity
        // stays open.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.camera_error_title)
                .setMessage(R.string.camera_error_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
