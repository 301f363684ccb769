/*
 * Sends the user to a package's store listing. It first tries the store app's own URI scheme; when
 * no activity takes that, it sends the same package id to the store website. Both attempts go
 * through view, which builds and starts the VIEW intent.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app store's page of a package, to rate it.
 */
public class AppRater {

    /** The store app's page, or the store's web page when no store app is there. */
    public static void openStorePage(Context context, String packageName) {
        try {
            view(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            // Reached only when no installed app handles the market scheme.
            view(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    private static void view(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The context may be the application's, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
