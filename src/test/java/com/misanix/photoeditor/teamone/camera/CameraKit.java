/*
 * Helpers for driving a camera screen in Robolectric. start prepares the two shadow cameras and
 * the permissions, then builds and idles the activity. The other helpers click, read views, read
 * private renderer settings, wait for started activities and plant a test frame. Everything runs
 * on the main looper, which moves only when idled, so every action is followed by an idle.
 */
package com.misanix.photoeditor.teamone.camera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import com.misanix.photoeditor.teamone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** Set-up shared by the camera screen tests: the device, the user's hands and what they see. */
final class CameraKit {

    /**
     * The order matters: the permission test compares the screen's request to this array element
     * by element.
     */
    static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Starts the screen on a phone with a back (90°) and a front (270°) camera, with flash. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, String... granted) {
        mountCameras();
        // Opening each camera once sets its supported flash modes, and releasing it leaves it free
        // for the screen to open. Ids 0 and 1 are the back and front cameras just mounted.
        for (int id = 0; id < 2; id++) {
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            shadowOf(parameters).setSupportedFlashModes("off", "auto", "on");
            camera.setParameters(parameters);
            camera.release();
        }
        // With no names granted, the screen starts without any permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        return controller;
    }

    /**
     * Says how the cameras are mounted. Robolectric's camera writes each display orientation it is
     * given over its mounting, so a test that turns a shot says it again first.
     */
    static void mountCameras() {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /**
     * Runs every task due now without moving the clock; delayed work needs the looper to idle for
     * a duration.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    static int visibility(Activity screen, int id) {
        return screen.findViewById(id).getVisibility();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static CameraGLSurfaceView camera(Activity screen) {
        return (CameraGLSurfaceView) screen.findViewById(R.id.cameraPreview_surfaceView);
    }

    /** A setting the camera view keeps for its renderer, which draws nothing here. */
    static Object setting(Activity screen, String name) throws Exception {
        // getDeclaredField finds only fields declared on CameraGLSurfaceView itself, so a name
        // from a superclass throws NoSuchFieldException.
        Field field = CameraGLSurfaceView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(camera(screen));
    }

    /** The next activity the screen starts, waiting for the photo's work off the main thread. */
    static Intent started(Activity screen) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, at least five seconds in all. Each idle runs
        // what the background work posted back, and getNextStartedActivity consumes the intent it
        // returns.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the screen started nothing");
    }

    /** Makes the camera see a width x height frame, blue with its top-left quarter red. */
    static void frame(int width, int height) throws Exception {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        // The halves use integer division: a 401x301 frame is red for x 0-199 and y 0-149.
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                frame.setPixel(x, y, Color.RED);
            }
        }
        File file = File.createTempFile("frame", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The frame travels by file path in this process-wide property; the screen test clears it
        // after each test.
        System.setProperty("camera.frame", file.getPath());
    }

    static boolean red(int pixel) {
        // Loose bounds allow for JPEG and scaling blur: pure red 255,0,0 passes, while blue
        // 0,0,255 and a half blend 128,0,128 fail.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }
}
