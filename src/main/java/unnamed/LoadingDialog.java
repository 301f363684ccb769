/*
 * Builds a ProgressDialog from the six options in one call and shows it before returning, so the
 * caller only keeps the handle to dismiss it later.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A spinner with a message, shown while the editor works. dismiss() may be called from any thread.
 */
public class LoadingDialog extends ProgressDialog {

    /**
     * Private, so every instance comes from showDialog and is already showing.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog showDialog(Context context, String message, boolean cancelable,
            boolean cancelOnTouchOutside, DialogInterface.OnCancelListener onCancel, boolean indeterminate) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.setOnCancelListener(onCancel);
        dialog.setIndeterminate(indeterminate);
        dialog.show();
        return dialog;
    }
}
