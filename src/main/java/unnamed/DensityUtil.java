/*
 * Scales dp by the display density; adding 0.5 before truncating rounds, so 20 dp at density 2.625
 * gives 52.5 + 0.5, which is 53 px.
 */
package unnamed;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class DensityUtil {

    /** Pixels for dp on this screen, rounded to the nearest whole pixel. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
