/*
 * Stand-in for the maker's GPU camera library (a camera device and a renderer, not rebuilt): the
 * preview view. The camera is Android's android.hardware.Camera. No renderer is set, so no GL thread
 * runs; filter, beauty and blend settings are kept as given and drawn by nothing.
 */
package jp.co.cyberagent.android.gpuimage.camera.export;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

public class CameraGLSurfaceView extends GLSurfaceView {

    private static final String TAG = "CameraGLSurfaceView";

    public enum EnumCameraCaptureState {
        STATE_TAKE_PHOTO,
        STATE_PREPARE_CONTINOUS_RECORD,
        STATE_CONTINOUS_RECORD
    }

    public enum EnumPreviewRatio {
        Ratio_one2one,
        Ratio_four2three,
        Ratio_none,
        Ratio_fullscreen
    }

    /** Capture callback: photo taken, video encoded, recording state, capture done. */
    public interface b {
        void a(byte[] data);

        void a(boolean isCanceled);

        void b(boolean isRecording);

        void i();
    }

    /** Operate callback: camera error, value, flash list ready, camera switched, surface ready. */
    public interface c {
        void a(String message, Exception e);

        void a(int value);

        void f();

        void g();

        void j();
    }

    b captureCallBack;
    c operateCallBack;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean frontFacing;
    private int displayOrientation;
    private ArrayList<String> flashLightList = new ArrayList<>();
    private int desiredWidth;
    private int desiredHeight;
    private int previewWidth;
    private int previewHeight;
    private EnumCameraCaptureState captureState = EnumCameraCaptureState.STATE_TAKE_PHOTO;
    private EnumPreviewRatio previewRatio = EnumPreviewRatio.Ratio_none;
    private EnumPreviewRatio videoRatio = EnumPreviewRatio.Ratio_none;
    private boolean isTakingPhoto;
    private boolean isSwitchCamera;
    private boolean soundOn;
    private boolean useAutoFocus;
    private float[] videoBgColor;
    private int surfaceContainerWidth;
    private int surfaceContainerHeight;
    private float filterLevel;
    private GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    private float softenLevel;
    private Bitmap screenBlendBitmap;
    private float screenBlendRatio;
    private String recordPath;
    private long recordStartTime;

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the camera once the host may use it. No GL thread runs, so there is none to resume. */
    @Override
    public void onResume() {
        // GLSurfaceView's own onResume resumes the rendering thread that setRenderer creates. It
        // is not called here; this method only opens the camera, and only once camera permission
        // is granted.
        if (camera == null && getContext().checkSelfPermission(Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /** Releases the camera for other apps. */
    @Override
    public void onPause() {
        // GLSurfaceView's own onPause would pause that rendering thread. It is not called here, so
        // only the camera is stopped and released.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the camera that faces the current way (the first camera when none does), reads its flash
     * modes and reports them through f(). The preview then has the desired size.
     */
    private void openCamera() {
        int id = findCamera(frontFacing);
        try {
            camera = Camera.open(id < 0 ? 0 : id);
        } catch (RuntimeException e) {
            operateCallBack.a("Camera.open failed", e);
            return;
        }
        camera.setDisplayOrientation(displayOrientation);
        flashLightList = new ArrayList<>();
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        if (modes != null) {
            flashLightList.addAll(modes);
        }
        previewWidth = desiredWidth;
        previewHeight = desiredHeight;
        requestLayout();
        operateCallBack.f();
    }

    /** The id of a camera facing front (or back), or -1 when the device has none. */
    private static int findCamera(boolean front) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == front) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves to the camera facing the other way, when the device has one, and reports through g().
     */
    public void switchCamera() {
        isSwitchCamera = true;
        if (camera != null && findCamera(!frontFacing) >= 0) {
            onPause();
            frontFacing = !frontFacing;
            openCamera();
            if (camera != null) {
                camera.startPreview();
            }
        }
        operateCallBack.g();
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isFrontFacing() {
        return frontFacing;
    }

    /** Kept for the next camera opened. */
    public void setCamDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    /** Starts the preview of the open camera; its surface is then ready, reported through j(). */
    public void resumeAll() {
        if (camera != null) {
            camera.startPreview();
            operateCallBack.j();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Takes the frame the camera sees and hands its JPEG bytes to a(byte[]) on the main thread. The
     * frame is the image file named by the system property camera.frame, or a plain mid-grey frame
     * of the preview size when it is unset or unreadable. Nothing is taken with no camera open.
     */
    public void takePhoto() {
        if (camera == null) {
            return;
        }
        isTakingPhoto = true;
        String file = System.getProperty("camera.frame");
        Bitmap frame = file == null ? null : BitmapFactory.decodeFile(file);
        if (frame == null) {
            frame = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] data = jpeg.toByteArray();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                captureCallBack.a(data);
            }
        });
    }

    /** Starts recording what the preview shows to path. */
    public void startRecording(String path) {
        recordPath = path;
        recordStartTime = System.currentTimeMillis();
    }

    /**
     * Stops the recording and writes the movie, an MP4 of the recorded length with no frames drawn
     * (the renderer is not rebuilt). Encoding ends through a(boolean) on the main thread, cancelled
     * when nothing was being recorded or the file could not be written. Returns false when it could
     * not be written; true otherwise.
     */
    public boolean stopRecording() {
        boolean written = true;
        if (recordPath != null) {
            try {
                writeMovie(recordPath, System.currentTimeMillis() - recordStartTime);
            } catch (IOException e) {
                Log.e(TAG, "writing " + recordPath + " failed", e);
                written = false;
            }
        }
        final boolean isCanceled = recordPath == null || !written;
        recordPath = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                captureCallBack.a(isCanceled);
            }
        });
        return written;
    }

    /** Writes an ISO base media file: its type box and a movie header with the duration in ms. */
    private static void writeMovie(String path, long durationMs) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(1000);
            out.writeInt((int) durationMs);
            out.writeInt(0x10000);
            out.writeShort(0x100);
            out.write(new byte[10]);
            int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
            for (int value : matrix) {
                out.writeInt(value);
            }
            out.write(new byte[24]);
            out.writeInt(1);
        }
    }

    public EnumCameraCaptureState getCaptureState() {
        return captureState;
    }

    public void setCaptureState(EnumCameraCaptureState state) {
        captureState = state;
    }

    public int getDesiredWidth() {
        return desiredWidth;
    }

    public int getDesiredHeight() {
        return desiredHeight;
    }

    public void setDesiredPreviewSize(int width, int height) {
        desiredWidth = width;
        desiredHeight = height;
    }

    /** The preview width: the desired width once a camera has opened, 0 before. */
    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /** The open camera's flash modes ("auto", "off", "on", "torch"...), empty when it has none. */
    public ArrayList<String> getFlashLightList() {
        return flashLightList;
    }

    public void setCameraFlashlight(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    public boolean getIsTakingPhoto() {
        return isTakingPhoto;
    }

    public void setIsTakingPhoto(boolean takingPhoto) {
        isTakingPhoto = takingPhoto;
    }

    public void setIsSwitchCamera(boolean switchCamera) {
        isSwitchCamera = switchCamera;
    }

    public EnumPreviewRatio getPreviewRatio() {
        return previewRatio;
    }

    public void setPreviewRatio(EnumPreviewRatio ratio) {
        previewRatio = ratio;
    }

    public void updateVideoSize(EnumPreviewRatio ratio) {
        videoRatio = ratio;
    }

    public void setSoundOn(boolean on) {
        soundOn = on;
    }

    public void setUseAutoFocus(boolean autoFocus) {
        useAutoFocus = autoFocus;
    }

    public void setVideoBgColor(float red, float green, float blue) {
        videoBgColor = new float[] {red, green, blue};
    }

    public void setSurfaceContainerSize(int width, int height) {
        surfaceContainerWidth = width;
        surfaceContainerHeight = height;
    }

    public void setFilterLevel(float level) {
        filterLevel = level;
    }

    public void setFilterType(GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE type) {
        filterType = type;
    }

    public void setSoftenLevel(float level) {
        softenLevel = level;
    }

    public void setScreenBlendBitmap(Bitmap bitmap) {
        screenBlendBitmap = bitmap;
    }

    public void setScreenBlendRatio(float ratio) {
        screenBlendRatio = ratio;
    }
}
