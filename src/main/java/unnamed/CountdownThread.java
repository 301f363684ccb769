/*
 * No thread is started: one Runnable re-posts itself on the given handler, so every step after the
 * first runs on that handler's thread, while start runs the first step on the caller's thread.
 * steps and active persist across stopCountdown and startCountdown, which is what lets a paused
 * count resume where it stopped.
 */
package unnamed;

import android.os.Handler;

import com.misanix.photoeditor.teamone.commonview.EnumState;

/**
 * The self-timer, run on the screen's handler. Every 10 ms it sends message 1, which moves the
 * ring one step (a turn a second), and every whole second it calls the listener, until the delay
 * of the time state has passed: then it takes the photo through the screen and sends message 0.
 */
public class CountdownThread {

    public interface Listener {
        void onTick();
    }

    private static final int STEP_MS = 10;
    private static final int STEPS_PER_SECOND = 1000 / STEP_MS;

    private final ActivityHelper.Host host;
    private final Handler handler;
    private final Listener listener;
    private EnumState.TimeState timeState;
    private int steps = 0;
    private boolean active = false;

    /**
     * Example with TIME_3: steps 0, 100 and 200 each call onTick. At step 300 (about three seconds
     * plus posting delay), 300 / 100 = 3 reaches the delay, so the photo is taken and no further
     * step is posted.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (steps % STEPS_PER_SECOND == 0) {
                // With TIME_NONE this check passes at step 0, so start captures at once without a
                // tick.
                if (steps / STEPS_PER_SECOND >= seconds(timeState)) {
                    active = false;
                    host.capturePhoto();
                    handler.sendEmptyMessage(0);
                    return;
                }
                listener.onTick();
            }
            steps++;
            handler.sendEmptyMessage(1);
            handler.postDelayed(this, STEP_MS);
        }
    };

    public CountdownThread(ActivityHelper.Host host, EnumState.TimeState timeState, Handler handler, Listener listener) {
        this.host = host;
        this.timeState = timeState;
        this.handler = handler;
        this.listener = listener;
    }

    /** Ticks at once, then goes on as above. */
    public void start() {
        active = true;
        step.run();
    }

    public boolean isActive() {
        return active;
    }

    /** Pauses the count where it is. */
    public void stopCountdown() {
        active = false;
        // Only the pending step is removed; steps keeps its value, so startCountdown resumes
        // mid-second.
        handler.removeCallbacks(step);
    }

    /** Goes on from where stopCountdown paused. */
    public void startCountdown() {
        active = true;
        handler.postDelayed(step, STEP_MS);
    }

    /** A new delay counts from the time already passed; TIME_NONE shoots at the next second. */
    public void setTimeState(EnumState.TimeState timeState) {
        this.timeState = timeState;
    }

    private static int seconds(EnumState.TimeState state) {
        switch (state) {
            case TIME_1: return 1;
            case TIME_2: return 2;
            case TIME_3: return 3;
            case TIME_5: return 5;
            default: return 0;
        }
    }
}
