/*
 * Robolectric checks of four small screens, each built fresh in its own test. The single-photo
 * picker hands the chosen image or a cancel back to its caller. The video player starts on the
 * path in its intent and toggles on taps. The share screen opens fullscreen without a title, and
 * calling NoActiivty's onLoad with an application context starts no activity.
 */
package com.misanix.photoeditor.teamone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.example.administrator.myapplication.NoActiivty;
import com.misanix.photoeditor.teamone.camera.BeautyVideoView;
import com.misanix.photoeditor.teamone.main.photoselector.SinglePhotoSelectorActivity;
import com.misanix.photoeditor.teamone.share.PhotoShareToInstagramActivity;
import com.sytetix.beautyui.gpuimage.sample.activity.ActivityMediaPlayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void pickerReturnsTheChosenImageOrCancels() {
        SinglePhotoSelectorActivity picker = Robolectric.setupActivity(SinglePhotoSelectorActivity.class);
        ShadowActivity shadow = shadowOf(picker);
        // The picker starts its gallery request while being set up; taking it here also yields the
        // intent that receiveResult needs to match that request.
        Intent ask = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ask.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ask.getData());
        Uri chosen = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(ask, Activity.RESULT_OK, new Intent().setData(chosen));
        // Finishing with RESULT_OK and the same content URI is what a caller of the picker reads
        // back.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(chosen, shadow.getResultIntent().getData());

        SinglePhotoSelectorActivity backedOut = Robolectric.setupActivity(SinglePhotoSelectorActivity.class);
        shadow = shadowOf(backedOut);
        // A cancel carries no data intent, yet the picker must still finish and report
        // RESULT_CANCELED.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(backedOut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }

    @Test
    public void playerPlaysTheVideoAndATouchPausesOrResumesIt() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityMediaPlayerTest.class).putExtra("movie_name", "/sdcard/v.mp4");
        ActivityMediaPlayerTest player = Robolectric.buildActivity(ActivityMediaPlayerTest.class, open).setup().get();
        // Runs whatever the player posted while starting, so its state is settled before the view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Expects the video view as the first child of the content root; a layout that wraps it
        // fails this cast.
        BeautyVideoView video = (BeautyVideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("/sdcard/v.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        tap(player);
        assertFalse(video.isPlaying());
        tap(player);
        assertTrue(video.isPlaying());
    }

    /**
     * A down and an up at the same instant and point, with no movement between, sent through the
     * activity the way a user's tap reaches it.
     */
    private static void tap(Activity activity) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void shareScreenOpensFullScreen() {
        Window window = Robolectric.setupActivity(PhotoShareToInstagramActivity.class).getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void adLoadOnCameraStartOpensNothing() {
        Activity camera = Robolectric.setupActivity(Activity.class);
        new NoActiivty().onLoad(camera.getApplicationContext());
        // An activity started from the application context is recorded on the application, not on
        // the camera activity, so this is where the check looks.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
