/*
 * Every public method is a thin wrapper that fixes the target package, and for two of them the
 * exact screen, then calls share. share does all the work on the caller's thread: it writes the
 * JPEG to the external cache, turns the file into a content URI through the FileProvider, builds
 * an ACTION_SEND intent and starts it. A failure at any step is logged and reported as not shared,
 * and the callback runs exactly once, before share returns.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Shares a photo with another app: the photo is written to a file that app may read, and that app's
 * share screen is opened with it. When the app is not installed nothing is opened. The callback fires
 * in every case: shared when the app's screen was opened, never canceled here.
 */
public class ShareHelper {

    /**
     * isShared means the target's screen was started, not that the user posted; isCanceled is
     * always false from this class.
     */
    public interface ShareHelperCallback {
        void onShareComplete(boolean isShared, boolean isCanceled);
    }

    private static final String TAG = "ShareHelper";

    public static void shareLine(Activity activity, Bitmap bitmap, String tag, String title, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "jp.naver.line.android", null, title, null, callback);
    }

    public static void shareTwitter(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.twitter.android", null, title, text, callback);
    }

    public static void shareSina(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.sina.weibo", null, title, text, callback);
    }

    public static void shareQQ(Activity activity, Bitmap bitmap, String tag, String title, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.tencent.mobileqq", null, title, null, callback);
    }

    /** WeChat Moments: WeChat's timeline screen. */
    public static void shareMoment(Activity activity, Bitmap bitmap, String tag, String title, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", title, null, callback);
    }

    /** WeChat: its send-to-a-chat screen. */
    public static void shareWechat(Activity activity, Bitmap bitmap, String tag, String title, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", title, null, callback);
    }

    public static void shareInstagram(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.instagram.android", null, title, text, callback);
    }

    public static void shareFacebook(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.facebook.katana", null, title, text, callback);
    }

    public static void shareTumblr(Activity activity, Bitmap bitmap, String tag, String title, String text, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.tumblr", null, title, text, callback);
    }

    public static void shareKakaoTalk(Activity activity, Bitmap bitmap, String tag, String title, ShareHelperCallback callback) {
        share(activity, bitmap, tag, "com.kakao.talk", null, title, null, callback);
    }

    /**
     * Writes bitmap as tag.jpg to the app's external cache (which the FileProvider serves) and sends
     * it to the package (to its screen activityName, when given) with the title and text if any.
     */
    private static void share(Activity activity, Bitmap bitmap, String tag, String packageName, String activityName,
            String title, String text, ShareHelperCallback callback) {
        // Turns true only after startActivity returns, so any exception before that reports not
        // shared.
        boolean shared = false;
        try {
            // The name comes from tag, so sharing again with the same tag overwrites the earlier
            // file.
            File file = new File(activity.getExternalCacheDir(), tag + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            // The authority must match a provider declared for this app whose paths cover the
            // external cache; otherwise getUriForFile throws, and the generic catch reports the
            // failure.
            intent.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(activity, "com.misanix.photoeditor.teamone.fileProvider", file));
            if (title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (text != null) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // Gives the target read access to this one content URI, so it can open the file
            // without any storage permission of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // setPackage lets the system pick among that app's own ACTION_SEND screens;
            // setClassName names one exact screen, which is how one app's two share screens are
            // told apart.
            if (activityName == null) {
                intent.setPackage(packageName);
            } else {
                intent.setClassName(packageName, activityName);
            }
            activity.startActivity(intent);
            shared = true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, packageName + " is not installed");
        } catch (Exception e) {
            Log.e(TAG, "cannot share to " + packageName, e);
        }
        // Runs after success and after every caught failure alike.
        callback.onShareComplete(shared, false);
    }
}
