/*
 * Defines the Host contract a camera screen implements, plus an Impl adapter that answers the
 * camera library's HostState question by asking that host.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.export.CameraCaptureActivity;

/**
 * Connects a camera screen with the camera library and the self-timer, which call back into it.
 */
public class ActivityHelper {

    /** What the camera library and the self-timer ask of the screen. */
    public interface Host {

        /** True from the screen's onResume until its onPause. */
        boolean isActivityResumed();

        /** Takes a photo now; the self-timer calls it at zero. */
        void capturePhoto();
    }

    /** Answers the camera library from the screen. */
    public static class Impl implements CameraCaptureActivity.HostState {

        private final Host host;

        public Impl(Host host) {
            this.host = host;
        }

        @Override
        public boolean isHostResumed() {
            // The resumed state is read from the host on every call; nothing is cached.
            return host.isActivityResumed();
        }
    }
}
