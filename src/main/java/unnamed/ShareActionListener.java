/*
 * A single callback for the chosen share target, with an extra argument.
 */
package unnamed;

/**
 * Receives the share target the user picked: an event name such as "SHARE_FB" (see ShareScrollView).
 */
public interface ShareActionListener {

    void onShareAction(String eventName, Object extra);
}
