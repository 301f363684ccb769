/*
 * Stand-in for the Messenger share SDK (package com.facebooks.messenger), which no registry serves.
 * It hands the content to the Messenger app with a plain share intent.
 */
package com.facebooks.messenger;

import android.app.Activity;
import android.content.Intent;

public class MessengerUtils {

    /** The Messenger app's package. */
    private static final String PACKAGE_NAME = "com.facebook.orca";

    /**
     * Starts Messenger's share screen for the content, for a result under requestCode, and lets it
     * read the URI.
     */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.setType(params.mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
