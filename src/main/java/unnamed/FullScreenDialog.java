/*
 * Builds full-screen dialogs from a layout resource and keeps a static reference to the most
 * recent one. Builder collects the layout, button bindings, cancelability and an inflate callback.
 * build() first dismisses the previous current dialog, then inflates the layout, binds each
 * button's click to its DialogInterface listener and lets the callback adjust the view. It then
 * sets the view as content, stretches the window to fill the parent and records the dialog as
 * current. Exceptions raised while dismissing are sent to Crashlytics instead of being thrown.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.misanix.photoeditor.teamone.R;
import com.crashlytics.android.Crashlytics;

import java.util.Timer;
import java.util.Vector;

public class FullScreenDialog extends Dialog {
    public static boolean busy = false;
    // The most recently built dialog; replaced (and dismissed) on every build.
    public static FullScreenDialog current;
    public int style;
    public Timer dismissTimer;

    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Does nothing if no dialog has been built or the current one is already hidden.
     */
    public static void dismissCurrent() {
        try {
            if (current != null) {
                if (current.isShowing()) {
                    current.dismiss();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void dismiss() {
        try {
            // Cancelling the timer discards any task still scheduled on it, and nulling it means a
            // repeated dismiss finds nothing to cancel.
            if (dismissTimer != null) {
                dismissTimer.cancel();
            }
            dismissTimer = null;
            super.dismiss();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public interface OnInflateListener {
        public void onInflate(View dialogView);
    }

    public static class ButtonEntry {
        private int buttonId;
        private DialogInterface.OnClickListener listener;

        public ButtonEntry(int buttonId, DialogInterface.OnClickListener listener) {
            this.buttonId = buttonId;
            this.listener = listener;
        }
    }

    public static class Builder {
        private int layoutId;
        private int styleId;
        private Context context;
        OnInflateListener inflateListener;
        /**
         * Buttons are bound in the order they were added; if the same id is added twice, the later
         * listener replaces the earlier one on that view.
         */
        private Vector<ButtonEntry> buttons = new Vector<ButtonEntry>();
        DialogInterface.OnDismissListener dismissListener;
        private boolean cancelable = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancel) {
            this.cancelable = cancel;
            return this;
        }

        public Builder setInflateListener(OnInflateListener listener) {
            this.inflateListener = listener;
            return this;
        }

        public Builder addButton(int id, DialogInterface.OnClickListener listener) {
            buttons.add(new ButtonEntry(id, listener));
            return this;
        }

        public Builder setLayout(int layout) {
            this.layoutId = layout;
            return this;
        }

        /**
         * The layout must contain a view for every added button id, and the context must be an
         * Activity because it is cast to one below.
         */
        public FullScreenDialog build() {
            // Closing the previous dialog first means a new build replaces it on screen instead of
            // stacking over it.
            dismissCurrent();
            busy = false;

            final FullScreenDialog dialog = new FullScreenDialog(context, R.style.MyDialog);

            View customView = View.inflate(context, layoutId, null);

            for (final ButtonEntry entry : buttons) {
                customView.findViewById(entry.buttonId).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("fdialog", "fdialog click button:%s" + v);
                        // The button's id is passed as the "which" argument, so one listener can
                        // tell buttons apart.
                        entry.listener.onClick(dialog, entry.buttonId);
                    }
                });
            }

            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            dialog.setCancelable(cancelable);

            // The callback runs before setContentView, so it can fill in or change views that the
            // dialog will show.
            if (this.inflateListener != null) {
                this.inflateListener.onInflate(customView);
            }
            dialog.setContentView(customView);
            Window window = dialog.getWindow();
            ((Activity) context).getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Both dimensions use MATCH_PARENT, so the window fills the screen whatever size the
            // inflated layout asks for.
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
            current = dialog;
            current.style = styleId;
            return dialog;
        }
    }
}
