/*
 * Shows a text in a short toast; call it from a thread with a looper, usually the main one.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the user.
 */
public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
