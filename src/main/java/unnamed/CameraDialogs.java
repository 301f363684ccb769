/*
 * Shows a one-button confirmation dialog built from an inflated layout, and calls the given
 * callback once the user presses that button. The dialog is created, configured and shown first,
 * and only then is its content replaced with the custom layout, whose button listener closes the
 * dialog and notifies the caller.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.karumi.dexter.R;

public class CameraDialogs {

	private static String activityCameraDegreeAdjust = "ActivityCameraDegreeAdjust";
	private static String previewAdjustFront = "PreviewAdjustFront";
	private static String pictureAdjustFront = "PictureAdjustFront";
	private static String previewAdjustBack = "PreviewAdjustBack";
	private static String pictureAdjustBack = "PictureAdjustBack";

	/**
	 * Shows an undimmed dialog that cannot be closed by touching outside it; of its buttons only the
	 * confirm button closes it (Back still cancels it). A null callback is allowed.
	 */
	public static void showConfirmDialog(final Context context, final DialogListeners.Callback callback) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before its content is set because an AlertDialog installs its own
		// default content when first shown, which would replace a view set earlier.
		dialog.show();
		// The layout is inflated with no parent, so its size comes only from the match-parent
		// parameters passed to setContentView below.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.attr.autoSizeMinTextSize, null);
		final LinearLayout deniedLayout = (LinearLayout) layout.findViewById(com.misanix.photoeditor.teamone.R.id.audioDenyContainer);
		deniedLayout.setVisibility(View.GONE);
		dialog.setContentView(layout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		Button confirmButton = (Button) layout.findViewById(com.misanix.photoeditor.teamone.R.id.surebutton);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the callback runs, so a callback that opens
				// another dialog does not stack it over this one.
				dialog.dismiss();
				if (callback != null) {
					callback.onConfirm();
				}
			}
		});
	}
}
