/*
 * Drives the HK camera screen through CameraKit and checks what its texture strip, date watermark
 * switch and more-settings panel leave behind. Each test starts a fresh camera activity before it
 * runs. It then clicks views by id and reads the camera's state back through CameraKit.setting and
 * visibility. This way the assertions see the values the screen keeps, not only what it draws.
 */
package com.misanix.photoeditor.teamone.camera;

import static com.misanix.photoeditor.teamone.camera.CameraKit.ALL;
import static com.misanix.photoeditor.teamone.camera.CameraKit.click;
import static com.misanix.photoeditor.teamone.camera.CameraKit.setting;
import static com.misanix.photoeditor.teamone.camera.CameraKit.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.misanix.photoeditor.teamone.R;
import com.sytetix.fotoproedit.activity.HKProEditAdjustActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.TextureManager;

/** What only the HK camera program has: textures, the date watermark and the more-settings panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HKCameraScreenTest {

    private Activity a;

    @Before
    public void open() {
        a = CameraKit.start(HKActivityCameraNew.class, ALL).get();
    }

    /**
     * The items sit in the first child of texture_scroll_view, so index 0 is the first item of
     * that row.
     */
    private View texture(int index) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.texture_scroll_view)).getChildAt(0)).getChildAt(index);
    }

    @Test
    public void pickingATextureBlendsItsAssetAndTheBarSetsItsRatio() throws Exception {
        click(a, R.id.btn_texture);
        // The strip holds one item for each texture info the manager knows.
        assertEquals(TextureManager.getInstance().getTextureInfos().size(),
                ((ViewGroup) texture(0).getParent()).getChildCount());
        texture(1).performClick();
        // The 4:3 preview takes the texture's 3:4 asset (96x128).
        Bitmap blend = (Bitmap) setting(a, "screenBlendBitmap");
        assertEquals(96, blend.getWidth());
        assertEquals(128, blend.getHeight());
        // A freshly picked texture starts at a blend ratio of 0.7.
        assertEquals(0.7f, (Float) setting(a, "screenBlendRatio"), 0);

        // Tapping the texture that is already picked brings up its seek bar.
        texture(1).performClick();
        SeekBar bar = (SeekBar) a.findViewById(R.id.texture_seekbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.setProgress(30);
        // Progress 30 on the bar gives a ratio of 0.3.
        assertEquals(0.3f, (Float) setting(a, "screenBlendRatio"), 0);
    }

    @Test
    public void squarePreviewTakesTheSquareAssetAndOriginalClearsTheBlend() throws Exception {
        // After btn_frame the preview is square, so texture 2 gives its square asset, 96 high
        // rather than 128.
        click(a, R.id.btn_frame);
        texture(2).performClick();
        assertEquals(96, ((Bitmap) setting(a, "screenBlendBitmap")).getHeight());
        // Item 0 is the original, which drops the blend bitmap altogether.
        texture(0).performClick();
        assertNull(setting(a, "screenBlendBitmap"));
    }

    @Test
    public void dateSwitchHidesTheWatermarkAndTheEditorIsTold() throws Exception {
        assertEquals(View.VISIBLE, visibility(a, R.id.cam_date_watermark));
        click(a, R.id.date_switch);
        assertEquals(View.GONE, visibility(a, R.id.cam_date_watermark));
        click(a, R.id.btn_capture);
        // The default of true means only an extra explicitly set to false passes.
        assertFalse(CameraKit.started(a).getBooleanExtra(HKProEditAdjustActivity.EXTRA_USE_DATE_WATERMARK, true));
    }

    @Test
    public void moreSettingsIconOpensAndClosesItsPanelAndATouchOnThePreviewClosesIt() {
        click(a, R.id.img_more_setting);
        assertEquals(View.VISIBLE, visibility(a, R.id.fl_more_setting));
        click(a, R.id.img_more_setting);
        assertEquals(View.GONE, visibility(a, R.id.fl_more_setting));

        click(a, R.id.img_more_setting);
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (500, 500) on the camera view, with no move or up, is enough to
        // close the panel.
        CameraKit.camera(a).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        assertEquals(View.GONE, visibility(a, R.id.fl_more_setting));
    }
}
