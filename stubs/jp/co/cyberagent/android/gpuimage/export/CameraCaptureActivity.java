/*
 * Stand-in for the maker's GPU camera library (a camera device and a renderer, not rebuilt): the base
 * of the camera screens. It runs the camera view with the activity's life, starts the preview once
 * the screen is laid out, records video and switches cameras.
 */
package jp.co.cyberagent.android.gpuimage.export;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

public abstract class CameraCaptureActivity extends Activity {

    public enum EnumRecordResult {
        RESULT_SUCCESS,
        RESULT_FAIL_NOT_PREPARE,
        RESULT_FAIL_PERMISSION_DENY
    }

    /** Tells the library whether the screen is in front. */
    public interface HostState {
        boolean isHostResumed();
    }

    /** The camera view. */
    protected CameraGLSurfaceView u;

    /** Message 2, sent once the screen is laid out, starts the preview if the screen is in front. */
    protected Handler v = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && w.isHostResumed()) {
                u.resumeAll();
            }
        }
    };

    protected HostState w;

    /** Set by the screen once a recording is encoded or has failed. */
    protected boolean x;

    /** Width and height of the space the preview is shown in. */
    protected int s;
    protected int t;

    protected boolean D;

    /** Whether recordings take sound, and so need the RECORD_AUDIO permission. */
    private boolean recordAudio;

    /** Attaches the camera view of this screen (activity). */
    protected void a(CameraGLSurfaceView view, Activity activity, boolean recordAudio) {
        u = view;
        this.recordAudio = recordAudio;
    }

    /** Sets the size of the preview's space and the capture state to start in. */
    protected void a(int width, int height, CameraGLSurfaceView.EnumCameraCaptureState state) {
        s = width;
        t = height;
        u.setCaptureState(state);
    }

    /**
     * Starts recording to path. Without RECORD_AUDIO it asks for it under request code 246 and
     * records nothing; with no camera open it cannot start.
     */
    protected EnumRecordResult b(String path) {
        if (recordAudio && checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 246);
            return EnumRecordResult.RESULT_FAIL_PERMISSION_DENY;
        }
        if (u.getCamera() == null) {
            return EnumRecordResult.RESULT_FAIL_NOT_PREPARE;
        }
        u.startRecording(path);
        return EnumRecordResult.RESULT_SUCCESS;
    }

    /** Switches between the front and the back camera. */
    protected void p() {
        u.switchCamera();
    }

    /** Stops the recording; c() hears when its file could not be written. */
    protected void q() {
        if (!u.stopRecording()) {
            c();
        }
    }

    /** The recording failed. */
    protected abstract void c();

    @Override
    protected void onResume() {
        super.onResume();
        u.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        u.onPause();
    }

    /** Dialog 1 is shown while a recording is being encoded. */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Processing...");
        dialog.setCancelable(false);
        return dialog;
    }
}
