/*
 * Sends a custom analytics event named event through the shared Answers instance, with one
 * attribute whose key is action and whose value is label.
 */
package unnamed;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Logs a user action as an analytics event with one attribute: the action and its label.
 */
public class AnalyticsEventLogger {

    public static void logEvent(String event, String action, String label) {
        Answers.getInstance().logCustom(new CustomEvent(event).putCustomAttribute(action, label));
    }
}
