/*
 * Static helpers, each of which builds one named custom event with fixed attribute keys and sends
 * it through the shared Answers instance; callers supply only the values.
 */
package unnamed;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * The camera's analytics events.
 */
public class AnalyticsHelper {

    /** The preview's height/width ratio against the one asked for. */
    public static void logPreviewRatios(String previewRatio, String desiredRatio) {
        Answers.getInstance().logCustom(new CustomEvent("Camera_Preview_Ratio")
                .putCustomAttribute("Preview", previewRatio)
                .putCustomAttribute("Desired", desiredRatio));
    }

    /** Where a photo sent to the editor came from. */
    public static void logCaptureSource(String source) {
        Answers.getInstance().logCustom(new CustomEvent("Capture_Source").putCustomAttribute("Source", source));
    }

    /**
     * The message is sent exactly as given, under the Message key.
     */
    public static void logCameraError(String message) {
        Answers.getInstance().logCustom(new CustomEvent("Camera_Error").putCustomAttribute("Message", message));
    }
}
