/*
 * Robolectric tests for the camera's dialogs on a created and resumed Activity. The confirm dialog
 * is shown without dimming. FullScreenDialog.Builder builds a full-width dialog that reports each
 * added button's id to its listener. FullScreenDialog keeps the showing dialog in a static field,
 * and showing a new one dismisses the one before.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * setupActivity runs the Activity through create, start and resume, so dialogs shown on it get
     * a window.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void confirmDialogShowsUndimmedThenStopsAtItsHiddenLayout() {
        // The layout is a hidden reference: the dialog is shown, then inflating it fails.
        assertThrows(Resources.NotFoundException.class, () -> CameraDialogs.showConfirmDialog(activity, null));
        // ShadowDialog keeps the last dialog shown, so it can be checked even though the call
        // threw.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The dim-behind bit is cleared, so nothing behind the dialog is darkened.
        assertEquals(0, shown.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Test
    public void fullScreenDialogReportsEachButtonAndReplacesThePreviousOne() {
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        // The framework's simple_list_item_2 layout holds two TextViews, text1 and text2, which
        // serve as the buttons here.
        FullScreenDialog first = new FullScreenDialog.Builder(activity).setLayout(android.R.layout.simple_list_item_2)
                .addButton(android.R.id.text1, listener).build();
        first.show();
        FullScreenDialog second = new FullScreenDialog.Builder(activity).setLayout(android.R.layout.simple_list_item_2)
                .addButton(android.R.id.text1, listener).addButton(android.R.id.text2, listener).build();
        second.show();
        // Showing the second dialog dismissed the first.
        assertFalse(first.isShowing());
        assertSame(second, FullScreenDialog.current);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, second.getWindow().getAttributes().width);

        // The buttons are clicked in reverse order. The listener gets each view id as its which
        // argument, so the list records the click order.
        second.findViewById(android.R.id.text2).performClick();
        second.findViewById(android.R.id.text1).performClick();
        assertEquals(Arrays.asList(android.R.id.text2, android.R.id.text1), clicks);
    }
}
