/*
 * Groups dialog callback interfaces; Callback's only event is a confirmation.
 */
package unnamed;

/**
 * Listeners for the app's dialogs.
 */
public class DialogListeners {

    /**
     * Called when the user confirms a dialog.
     */
    public interface Callback {
        void onConfirm();
    }
}
