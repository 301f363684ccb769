/*
 * Runs each test twice, once per camera screen, acting as a user would: open with all permissions,
 * press buttons and keys, fling, and feed sensors. It then reads the views, the shadow camera, the
 * camera view's settings, toasts, dialogs and the intents the screen starts. Shots reach the
 * editor through TempBitmapHolder, so their size and red corner are checked there, and a planted
 * frame is cleared after every test.
 */
package com.misanix.photoeditor.teamone.camera;

import static com.misanix.photoeditor.teamone.camera.CameraKit.ALL;
import static com.misanix.photoeditor.teamone.camera.CameraKit.camera;
import static com.misanix.photoeditor.teamone.camera.CameraKit.click;
import static com.misanix.photoeditor.teamone.camera.CameraKit.red;
import static com.misanix.photoeditor.teamone.camera.CameraKit.setting;
import static com.misanix.photoeditor.teamone.camera.CameraKit.started;
import static com.misanix.photoeditor.teamone.camera.CameraKit.text;
import static com.misanix.photoeditor.teamone.camera.CameraKit.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import com.misanix.photoeditor.teamone.commonview.CircleProgressBar;
import com.misanix.photoeditor.teamone.main.photoselector.SinglePhotoSelectorActivity;
import com.sytetix.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;
import com.sytetix.fotoproedit.activity.HKProEditAdjustActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.camera.export.CameraGLSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import unnamed.TempBitmapHolder;

/** The jobs both camera programs do, driven through each screen as a user does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CameraScreensTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The first value names the run, so results read as A or HK.
        return Arrays.asList(new Object[] {"A", ActivityCameraNew.class}, new Object[] {"HK", HKActivityCameraNew.class});
    }

    private final Class<? extends Activity> screen;
    private final boolean hk;

    public CameraScreensTest(String name, Class<? extends Activity> screen) {
        this.screen = screen;
        // Only the HK screen is expected to add texture, blend and watermark extras to the editor
        // intent.
        this.hk = screen == HKActivityCameraNew.class;
    }

    @After
    public void forgetFrame() {
        // System properties are process-wide, so a frame left here would feed the next test's
        // shots.
        System.clearProperty("camera.frame");
    }

    private Activity open() {
        // Each call builds a new activity with all three permissions granted.
        return CameraKit.start(screen, ALL).get();
    }

    /**
     * Moves the main looper's clock forward and runs what falls due, for timers, delays and fades.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensWithControlsFilterStripAndFirstStartTip() {
        Activity a = open();
        for (int id : new int[] {R.id.btn_back, R.id.btn_frame, R.id.btn_delay, R.id.img_flash_camera,
                R.id.img_switch_camera, R.id.btn_gallery, R.id.btn_capture, R.id.btn_filter}) {
            // isShown also needs every parent visible, so a hidden bar fails here too.
            assertTrue(a.findViewById(id).isShown());
        }
        List<FilterInfo> filters = FilterInfoManager.getInstance().getFilterInfos();
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.filter_list_view)).getChildAt(0);
        // The strip holds one child per filter, and the screen starts on the filter at index 2,
        // whose name it shows.
        assertEquals(filters.size(), strip.getChildCount());
        assertEquals(filters.get(2).name, text(a, R.id.filterText));
        assertEquals(View.VISIBLE, visibility(a, R.id.layout_tip_record));
        // The first layout pass sizes the action bar to the capture bar, at its bottom.
        FrameLayout.LayoutParams actionBar = (FrameLayout.LayoutParams) a.findViewById(R.id.bottom_action_bar).getLayoutParams();
        assertEquals(a.findViewById(R.id.bar_capturePhoto).getLayoutParams().height, actionBar.height);
        assertEquals(Gravity.BOTTOM, actionBar.gravity);

        // A second screen in the same test skips the tip, so its first-start mark outlives the
        // first activity.
        assertEquals(View.GONE, visibility(open(), R.id.layout_tip_record));
    }

    @Test
    public void shutterSendsFrontShotTurnedMirroredAndSquareToEditor() throws Exception {
        CameraKit.frame(401, 301);
        Activity a = open();
        click(a, R.id.img_switch_camera);
        CameraKit.mountCameras();
        // One press of the frame button selects the 1:1 frame, so the shot is cropped square.
        click(a, R.id.btn_frame);
        click(a, R.id.btn_capture);

        Intent editor = started(a);
        assertEquals(HKProEditAdjustActivity.class.getName(), editor.getComponent().getClassName());
        // These are the defaults the editor receives: the filter at index 2, at level 0.7.
        assertEquals(FilterInfoManager.getInstance().getFilterInfos().get(2).id,
                editor.getIntExtra(HKProEditAdjustActivity.EXTRA_SELECTED_FILTER_ID, 0));
        assertEquals(0.7f, editor.getFloatExtra(HKProEditAdjustActivity.EXTRA_SELECTED_FILTER_LEVEL, 0), 0);
        assertEquals(6, editor.getIntExtra("ori", 0));
        assertTrue(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, false));
        // No image URI is sent, because a camera shot travels in memory through TempBitmapHolder,
        // which is read below.
        assertNull(editor.getStringExtra(HKProEditAdjustActivity.EXTRA_SELECTED_IMAGE_URI));
        if (hk) {
            assertEquals(0.7f, editor.getFloatExtra(HKProEditAdjustActivity.EXTRA_SELECTED_TEXTURE_LEVEL, 0), 0);
            assertTrue(editor.hasExtra(HKProEditAdjustActivity.EXTRA_SELECTED_BLEND_ID));
            assertTrue(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_USE_DATE_WATERMARK, false));
        }
        // 401x301 turned 270° is 301x401, even 300x400, its middle square 300x300; the mirror
        // takes the red corner from bottom left to bottom right.
        Bitmap shot = TempBitmapHolder.getInstance().getBitmap();
        assertEquals(300, shot.getWidth());
        assertEquals(300, shot.getHeight());
        // The probes sit 20 pixels in from the edges, away from the red-blue border where blending
        // muddies the colour.
        assertTrue(red(shot.getPixel(280, 280)));
        assertFalse(red(shot.getPixel(20, 280)));
        assertFalse(red(shot.getPixel(280, 20)));
    }

    @Test
    public void volumeKeyShootsBackCameraTurnedWithoutCropIn4to3() throws Exception {
        // The back camera is mounted at 90°, so 400x300 turned is 300x400, the 3:4 shape kept
        // whole. Turned clockwise, the red x 0-199, y 0-149 lands at x 150-299, y 0-199, the top
        // right.
        CameraKit.frame(400, 300);
        Activity a = open();
        CameraKit.mountCameras();
        // Only a key down is sent, and that alone shoots.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        // Waited on only so the shot is in the holder; the intent itself is not checked.
        started(a);
        Bitmap shot = TempBitmapHolder.getInstance().getBitmap();
        assertEquals(300, shot.getWidth());
        assertEquals(400, shot.getHeight());
        assertTrue(red(shot.getPixel(280, 20)));
        assertFalse(red(shot.getPixel(20, 20)));
    }

    @Test
    public void selfTimerShootsAtZeroAndATapPausesIt() throws Exception {
        Activity a = open();
        // With animations off, as a device's developer option does, the looper idles by the clock
        // alone and not through the count's fades.
        ValueAnimator.setDurationScale(0);
        // The delay button arms the timer, and the shutter then starts the count that fills the
        // ring.
        click(a, R.id.btn_delay);
        click(a, R.id.btn_capture);
        idleFor(1500);
        CircleProgressBar ring = (CircleProgressBar) a.findViewById(R.id.circleProgressBar);
        assertTrue(ring.getProgress() > 0);

        // A press during the count pauses it, and a paused count neither advances nor shoots.
        click(a, R.id.btn_capture);
        int paused = ring.getProgress();
        idleFor(3000);
        assertEquals(paused, ring.getProgress());
        assertFalse(camera(a).getIsTakingPhoto());

        // The count ran 1500 ms before the pause. Another 1300 ms makes 2800 with no shot, and 400
        // more makes 3200 with one, bracketing the timer's end.
        click(a, R.id.btn_capture);
        idleFor(1300);
        assertFalse(camera(a).getIsTakingPhoto());
        idleFor(400);
        assertTrue(camera(a).getIsTakingPhoto());
        assertEquals(HKProEditAdjustActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void pickingAFilterSetsTheCameraAndItsStrengthBar() throws Exception {
        Activity a = open();
        List<FilterInfo> filters = FilterInfoManager.getInstance().getFilterInfos();
        // The filter button opens the panel that holds the strip.
        click(a, R.id.btn_filter);
        // Index 3 in the strip is filter 3 in the manager's list; the strip is the list view's
        // first child.
        View item = ((ViewGroup) ((ViewGroup) a.findViewById(R.id.filter_list_view)).getChildAt(0)).getChildAt(3);
        item.performClick();
        assertEquals(filters.get(3).filterType, setting(a, "filterType"));
        assertEquals(filters.get(3).name, text(a, R.id.filterText));

        // A second press on the filter already chosen opens its strength bar instead of choosing
        // again.
        item.performClick();
        SeekBar bar = (SeekBar) a.findViewById(R.id.filter_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(40);
        // Progress 40 arrives as level 0.4, so the bar's steps are hundredths.
        assertEquals(0.4f, (Float) setting(a, "filterLevel"), 0);
        item.performClick();
        // A third press hides the bar after a fade, which the 400 ms idle lets finish.
        idleFor(400);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // A right-to-left fling on the preview moves to the next filter, index 4.
        fling(camera(a), 900, 100);
        assertEquals(filters.get(4).filterType, setting(a, "filterType"));
        assertEquals(filters.get(4).name, text(a, R.id.filterText));
    }

    /**
     * Three events over 80 ms, moving 800 px to the left with 10 px of drift, sent straight to the
     * view and followed by an idle.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 505, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 510, 0));
        CameraKit.idle();
    }

    @Test
    public void frameFlashAndSwitchButtons() {
        Activity a = open();
        ImageView frame = (ImageView) a.findViewById(R.id.btn_frame);
        click(a, R.id.btn_frame);
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_one2one, camera(a).getPreviewRatio());
        // The icon is checked by the resource id the shadow recorded for its drawable.
        assertEquals(R.drawable.btn_frame_one2one, shadowOf(frame.getDrawable()).getCreatedFromResId());
        click(a, R.id.btn_frame);
        assertEquals(CameraGLSurfaceView.EnumPreviewRatio.Ratio_four2three, camera(a).getPreviewRatio());
        assertEquals(R.drawable.btn_frame_three2four_white, shadowOf(frame.getDrawable()).getCreatedFromResId());

        // Starting from off, each press steps auto, on, off. The mode is read from the opened
        // camera's parameters, so it must have reached the camera and not just the icon.
        for (String mode : new String[] {"auto", "on", "off"}) {
            click(a, R.id.img_flash_camera);
            assertEquals(mode, camera(a).getCamera().getParameters().getFlashMode());
        }

        click(a, R.id.img_switch_camera);
        assertTrue(camera(a).isFrontFacing());
        // Id 1 is the front camera mounted by CameraKit.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void longPressRecordsAndAPressStopsAndPlaysIt() throws Exception {
        Activity a = open();
        a.findViewById(R.id.btn_capture).performLongClick();
        // Recording hides the filter and gallery buttons and shows the progress ring; the stop
        // brings them back.
        assertEquals(View.INVISIBLE, visibility(a, R.id.btn_filter));
        assertEquals(View.INVISIBLE, visibility(a, R.id.btn_gallery));
        assertEquals(View.VISIBLE, visibility(a, R.id.round_progressbar));

        // Sleeps in real time, past the half-second minimum the next test checks, so this press
        // stops a recording long enough to keep.
        Thread.sleep(600);
        click(a, R.id.btn_capture);
        Intent player = started(a);
        assertEquals(ActivityMediaPlayerTest.class.getName(), player.getComponent().getClassName());
        // The player gets the path of a file that exists, so the recording was written out.
        assertTrue(new File(player.getStringExtra("movie_name")).isFile());
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_filter));
    }

    @Test
    public void recordingStoppedWithinHalfASecondIsDeleted() throws Exception {
        Activity a = open();
        a.findViewById(R.id.btn_capture).performLongClick();
        click(a, R.id.btn_capture);
        assertEquals(a.getString(R.string.video_too_short), ShadowToast.getTextOfLatestToast());
        File dir = unnamed.VideoDirs.getVideoDir(a);
        assertEquals(0, dir.list().length);
        assertNull(shadowOf(a).getNextStartedActivity());

        // The screen is still in the recording state; the next tap stops with nothing to encode, and
        // the screen removes its processing dialog (Robolectric's removeDialog forgets it undismissed).
        Thread.sleep(600);
        click(a, R.id.btn_capture);
        assertNotNull(shadowOf(a).getLastShownDialogId());
        assertNull(shadowOf(a).getDialogById(1));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_filter));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_gallery));
    }

    @Test
    public void galleryPickOpensTheEditorWithThePickedImage() throws Exception {
        Activity a = open();
        click(a, R.id.btn_gallery);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SinglePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The result comes back to the screen's onActivityResult under this request code.
        assertEquals(1243, pick.requestCode);

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the result to the pick by its intent, as the screen would get it
        // from the picker.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = started(a);
        assertEquals(photo.toString(), editor.getStringExtra(HKProEditAdjustActivity.EXTRA_SELECTED_IMAGE_URI));
        // A gallery image is passed as a URI string and marked as not taken by the camera.
        assertFalse(editor.getBooleanExtra(HKProEditAdjustActivity.EXTRA_FROM_CAMERA, true));
    }

    @Test
    public void galleryResultWithoutIntentShowsNotFound() {
        Activity a = open();
        click(a, R.id.btn_gallery);
        // RESULT_OK with no data intent leaves no URI to open.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
        // The toast is compared with the screen's own string resource, so the check holds in any
        // locale.
        assertEquals(a.getString(R.string.photoPickerNotFoundText1), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void backClosesTheFilterPanelFirstThenTheScreen() {
        Activity a = open();
        click(a, R.id.btn_filter);
        assertEquals(View.VISIBLE, visibility(a, R.id.ly_filter_container));
        a.onBackPressed();
        // The panel hides with an animation, so the looper idles past it before the check.
        idleFor(400);
        assertEquals(View.INVISIBLE, visibility(a, R.id.ly_filter_container));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutCameraPermissionThePreviewWaitsUntilGranted() {
        // No names are given, so the screen starts without any permission.
        ActivityController<? extends Activity> controller = CameraKit.start(screen);
        Activity a = controller.get();
        assertNull(camera(a).getCamera());
        a.findViewById(R.id.btn_capture).performLongClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(245, request.requestCode);
        assertArrayEquals(ALL, request.requestedPermissions);

        // Pausing first lets the resume after the grant run the screen's resume path again, where
        // the camera is then opened and starts previewing.
        controller.pause();
        shadowOf(a.getApplication()).grantPermissions(ALL);
        // The grant is made on the application before the result arrives, so the screen's later
        // permission checks pass too.
        a.onRequestPermissionsResult(245, ALL, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        CameraKit.idle();
        assertNotNull(camera(a).getCamera());
        assertTrue(shadowOf(camera(a).getCamera()).isPreviewing());
    }

    @Test
    public void sensorsGiveTheOrientationSentToTheEditor() throws Exception {
        ActivityController<? extends Activity> controller = CameraKit.start(screen, ALL);
        Activity a = controller.get();
        SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        // Sensors added after start are found only when the screen registers its listeners again,
        // which this pause and resume causes.
        controller.pause().resume();
        // Held on its right side: roll 90°, pitch 0°.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {-9.8f, 0, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {0, 20, -40}).build());

        click(a, R.id.btn_capture);
        assertEquals(3, started(a).getIntExtra("ori", 0));
    }

    @Test
    public void cameraErrorShowsADialogWhoseOkClosesTheScreen() {
        Activity a = open();
        ((CameraGLSurfaceView.c) a).a("Camera.open failed", new RuntimeException("busy"));
        CameraKit.idle();
        // The error must raise an AlertDialog with the screen's camera error text, and its
        // positive button then finishes the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.camera_error_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CameraKit.idle();
        assertTrue(a.isFinishing());
    }
}
