/*
 * Exercises HKProEditAdjustActivity job by job through reflection. Each test builds the activity
 * without creating it and plants the fields and views a job reads. It then fires the editor's own
 * listener or callback, or calls its private methods by name. A Preview subclass stands in for the
 * GL surface and records the last image handed to it, and waitFor pumps the main looper while
 * background work completes. Results are read back from ImageRenderer.lastRender, the editor's
 * fields, PrefsHelper and Robolectric's shadows.
 */
package com.sytetix.fotoproedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;
import com.misanix.photoeditor.teamone.camera.model.FilterInfoManager;
import com.sytetix.fotoproedit.activity.adjust.AdjustGLSurfaceView;
import com.sytetix.fotoproedit.view.TextureItemView;
import com.wantu.view.ShareScrollView;
import com.wantu.view.TFilterListScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.data.BlendFilterInfo;
import jp.co.cyberagent.android.gpuimage.export.ImageRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppRater;
import unnamed.BitmapUtils;
import unnamed.CropLoader;
import unnamed.FilterConfigProvider;
import unnamed.FilterParams;
import unnamed.FilterRenderer;
import unnamed.ImageSaver;
import unnamed.PrefsHelper;
import unnamed.TempBitmapHolder;
import unnamed.TextureInfo;

/**
 * The editor's jobs. Its content view is a hidden reference and cannot be inflated, so onCreate cannot
 * run: each test hands the editor the views a job uses and drives its own code from there (its
 * listeners and callbacks), or calls the classes it calls the way it calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class HKProEditAdjustActivityTest {

    /** The preview, noting the picture the editor last gave it to show. */
    static class Preview extends AdjustGLSurfaceView {
        Bitmap shown;

        Preview(Context context) {
            super(context);
        }

        @Override
        public void updateOriImage(Bitmap image) {
            // The image is recorded so waitFor can poll shown for the first image a job delivers.
            shown = image;
            super.updateOriImage(image);
        }
    }

    private HKProEditAdjustActivity editor;
    private Preview preview;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps an authority's folders for the process, but each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The activity is built but not created, so none of its layout wiring exists and every
        // field a test needs is set by hand.
        editor = Robolectric.buildActivity(HKProEditAdjustActivity.class).get();
        preview = new Preview(editor);
        // With the editor as the preview's delegate, images the preview produces, such as the
        // saveImage result, come back to it.
        preview.setOperateDelegate(editor);
        set("glSurfaceView", preview);
    }

    @Test
    public void cameraShotIsHandedOverAndTurnedByOri() throws Exception {
        TempBitmapHolder.getInstance().save(photo(40, 30, Color.BLUE, Color.RED), null, false);
        // ori 1 (upright) is turned by 270°, as the editor reads the camera's codes.
        set("orientation", 1);
        set("originalBitmap", TempBitmapHolder.getInstance().getBitmap());
        // Turning 270° maps (x, y) of the 40x30 photo to (y, 39 - x). The red corner, x and y in
        // 0..7, lands at x 0..7 and y 32..39, the lower left, and the size becomes 30x40.
        call("rotateByOrientation");
        Bitmap turned = (Bitmap) get("originalBitmap");
        assertEquals(30, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(3, 36));
    }

    @Test
    public void galleryPhotoIsScaledToTheTargetSizeAndABadUriClosesTheEditor() throws Exception {
        File file = new File(editor.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(2000, 1500, Color.GRAY, Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        final ArrayList<ArrayList<Bitmap>> results = new ArrayList<ArrayList<Bitmap>>();
        CropLoader loader = new CropLoader();
        loader.setListener(new CropLoader.CropLoaderListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(ArrayList<Bitmap> bitmaps, int state) {
                results.add(bitmaps);
            }
        });
        Uri missing = Uri.fromFile(new File("/none/x.jpg"));
        ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(file), missing));
        loader.setUris(uris);
        // The loader and the later check both use getTargetSize(1), so they agree on the size.
        loader.setTargetSize(BitmapUtils.getTargetSize(1));
        loader.start(new ArrayList[]{uris});
        waitFor(() -> !results.isEmpty());
        Bitmap loaded = results.get(0).get(0);
        int target = BitmapUtils.getTargetSize(1);
        // The 2000x1500 photo keeps its 4:3 shape, scaled so its width equals the target size.
        assertEquals(target, loaded.getWidth());
        assertEquals(target * 3 / 4, loaded.getHeight());
        // The uri pointing to no file gets a null entry in its place, so the list keeps one slot
        // per uri.
        assertNull(results.get(0).get(1));

        // Given only the missing uri, the editor's own loading path shows the crop error toast and
        // finishes.
        call("loadImages", new ArrayList<Uri>(Arrays.asList(missing)));
        waitFor(() -> editor.isFinishing());
        assertEquals(editor.getString(R.string.error_crop_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterStripShowsEachFilterAndATapDrawsItsLutAtTheLevel() throws Exception {
        ArrayList<FilterInfo> infos = FilterInfoManager.getInstance().getFilterInfos();
        TFilterListScrollView strip = new TFilterListScrollView(editor, null);
        Bitmap thumb = photo(50, 50, Color.GRAY, Color.GRAY);
        for (FilterInfo info : infos) {
            strip.addFilterItem(thumb, info.name);
        }
        strip.setCallback(editor);
        // Thumbnails as generateNextFilterThumb renders them: every filter but "OR" has its LUT.
        for (int i = 1; i < infos.size(); i++) {
            FilterParams params = FilterConfigProvider.getInstance(editor).getFilterParams(infos.get(i));
            assertNotNull(infos.get(i).name, params.lutBitmap);
            strip.placeFilterItem(FilterRenderer.renderFilter(editor, thumb.copy(Bitmap.Config.ARGB_8888, true), params,
                    0.7f), i);
        }
        Bitmap working = photo(30, 30, Color.GRAY, Color.GRAY);
        set("filterInfos", infos);
        set("workingBitmap", working);
        set("selectedFilterId", 10000);
        // A filter tap shows the level slider, so the editor needs this layout.
        give("filterSeekLayout");

        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        assertEquals(infos.get(3).name, ((TextView) row.getChildAt(3)).getText().toString());
        row.getChildAt(3).performClick();
        // The filter is rendered off the main thread, and waitFor idles the looper until the
        // preview gets the result.
        waitFor(() -> preview.shown != null);
        assertTrue(row.getChildAt(3).isSelected());
        Map<String, Object> drawn = ImageRenderer.lastRender;
        assertTrue(((Bitmap) drawn.get("lookup")).sameAs(BitmapUtils.decodeAsset(infos.get(3).lutPath)));
        assertEquals(0.7f, drawn.get("lookupLevel"));
        // The filtered image is a new bitmap; the working bitmap itself is not shown.
        assertNotSame(working, preview.shown);

        // Tapping "OR" shows the working bitmap itself with no rendering, makes it the edited
        // bitmap and clears the selection of item 3.
        row.getChildAt(0).performClick();
        assertSame(working, preview.shown);
        assertSame(working, get("editedBitmap"));
        assertFalse(row.getChildAt(3).isSelected());
    }

    @Test
    public void textureIsPickedByThePhotosShapeAndBlendedAtItsLevel() throws Exception {
        Bitmap square = photo(40, 40, Color.GRAY, Color.GRAY);
        Bitmap lut = BitmapUtils.decodeAsset(FilterInfoManager.getInstance().getFilterInfos().get(1).lutPath);
        set("originalBitmap", square);
        set("workingBitmap", square);
        set("lutBitmap", lut);
        set("selectedTextureId", 10000);
        give("textureSeekLayout");
        // The preview is laid out square, matching the 40x40 photo.
        preview.layout(0, 0, 40, 40);

        TextureInfo glow = unnamed.TextureManager.getInstance().getTextureInfos().get(1);
        TextureItemView item = new TextureItemView(editor);
        item.setInfo(glow);
        item.setListener(editor);
        item.performClick();
        waitFor(() -> preview.shown != null);
        Map<String, Object> drawn = ImageRenderer.lastRender;
        Bitmap texture = (Bitmap) drawn.get("texture");
        // A square photo gets a square texture.
        assertEquals(texture.getWidth(), texture.getHeight());
        assertEquals(BlendFilterInfo.EnumBlendType.BLEND_TYPE_SCREEN, drawn.get("blend"));
        assertEquals(0.7f, drawn.get("textureLevel"));
        // The filter LUT already chosen goes into the same render as the texture.
        assertSame(lut, drawn.get("lookup"));
        assertEquals(glow.getId(), get("selectedTextureId"));

        // The row built for the photo: every item after "OR" gets its texture rendered on the filter
        // thumbnail (drawn as given here), one after another.
        FrameLayout container = new FrameLayout(editor);
        Robolectric.setupActivity(Activity.class).setContentView(container);
        set("glContainer", container);
        give("textureScrollView");
        Bitmap thumb = photo(50, 50, Color.RED, Color.RED);
        set("filterThumbBitmap", thumb);
        call("setupTextureList");
        ArrayList<?> items = (ArrayList<?>) get("textureViews");
        // The icons are rendered one after another and textureIconIndex counts them, so the wait
        // ends once every item has its icon.
        waitFor(() -> (Integer) get("textureIconIndex") == items.size());
        // Item 0 is "OR" and gets no icon.
        assertNull(icon(items.get(0)));
        for (int i = 1; i < items.size(); i++) {
            assertTrue(icon(items.get(i)).sameAs(thumb));
        }
        TextureInfo last = unnamed.TextureManager.getInstance().getTextureInfos().get(items.size() - 1);
        // The last render is the last texture's asset for 1f, matching the square 50x50 thumbnail.
        assertTrue(((Bitmap) ImageRenderer.lastRender.get("texture")).sameAs(
                BitmapUtils.decodeAsset(last.getAssetPath(1f))));
    }

    @Test
    public void eachSliderReachesThePreviewAndCompleteGivesANewPhotoDrawnWithThem() throws Exception {
        Bitmap photo = photo(20, 20, Color.GRAY, Color.RED);
        preview.setOriImage(photo);
        set("isFilterTab", false);
        set("adjustValues", new HashMap<String, Integer>());
        // Each name is a field of the editor holding that slider's key. Every slider is set to 75
        // in turn, and adjustValues keeps them all.
        for (String key : new String[]{"KEY_BRIGHTNESS", "KEY_BALANCE", "KEY_CONTRAST", "KEY_SHARPNESS",
                "KEY_SATURATION", "KEY_HIGHLIGHT", "KEY_SHADOW", "KEY_COLOR_TEMP"}) {
            set("currentAdjustKey", get(key));
            call("applyAdjustValue", 75);
        }
        set("currentAdjustValue", 50);
        // What btn_complet does.
        preview.saveImage();
        // editedBitmap is set once the preview's saved image comes back through the delegate.
        waitFor(() -> get("editedBitmap") != null);
        Map<String, Object> drawn = ImageRenderer.lastRender;
        // These are the parameters each slider at 75 yields, in the order of the keys above,
        // checked under the names ImageRenderer recorded.
        float[] expected = {0.65f, 1.25f, 1.25f, 0.5f, 1.5f, 0.25f, 0.75f, 23300f};
        String[] names = {"gamma", "whiteBalance", "contrast", "sharpness", "saturation", "highlight", "shadow",
                "temperature"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], (Float) drawn.get(names[i]), 0.001f);
        }
        Bitmap result = (Bitmap) get("editedBitmap");
        // The result is a new bitmap whose pixels match the photo.
        assertNotSame(photo, result);
        assertTrue(result.sameAs(photo));
        // The new photo becomes the working bitmap and is what the preview shows, so later edits
        // start from it.
        assertSame(result, get("workingBitmap"));
        assertSame(result, preview.shown);
    }

    @Test
    public void rotateAndFlipTurnTheEditedPhoto() throws Exception {
        set("editedBitmap", photo(40, 30, Color.BLUE, Color.RED));
        // The rotate and flip buttons share one listener that tells them apart by view id, so
        // click passes a bare view with that id.
        View.OnClickListener buttons = (View.OnClickListener) get("rotateFlipListener");
        // Rotating right maps (x, y) of the 40x30 photo to (29 - y, x). The result is 30 wide,
        // with the red corner moved to the top right around (26, 3).
        click(buttons, R.id.btn_rotate_right);
        Bitmap edited = (Bitmap) get("editedBitmap");
        assertEquals(30, edited.getWidth());
        assertEquals(Color.RED, edited.getPixel(26, 3));
        // A horizontal flip sends x to 29 - x, bringing the corner back to (3, 3).
        click(buttons, R.id.btn_flip_h);
        assertEquals(Color.RED, ((Bitmap) get("editedBitmap")).getPixel(3, 3));
        // A vertical flip sends y to 39 - y, so the corner ends at (3, 36), the lower left.
        click(buttons, R.id.btn_flip_v);
        edited = (Bitmap) get("editedBitmap");
        assertEquals(Color.RED, edited.getPixel(3, 36));
        assertSame(edited, preview.shown);
    }

    @Test
    public void dateWatermarkIsDrawnAtThePhotosLowerLeft() throws Exception {
        TextView date = new TextView(editor);
        date.setText("24   05   17");
        date.setTextColor(Color.WHITE);
        date.setBackgroundColor(Color.WHITE);
        // Laid out so captureWatermark has a size to draw; the white background makes the whole
        // label read as white.
        date.layout(0, 0, 100, 20);
        set("watermarkText", date);
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        // The photo is square, black and as wide as the screen.
        Bitmap marked = BitmapUtils.addWatermark(editor, photo(width, width, Color.BLACK, Color.BLACK),
                (Bitmap) call("captureWatermark"));
        // A tenth of the width in from the left and bottom edges falls inside the watermark, while
        // the other corners stay black.
        int margin = width / 10;
        assertEquals(Color.WHITE, marked.getPixel(margin, width - margin));
        assertEquals(Color.BLACK, marked.getPixel(width - margin, width - margin));
        assertEquals(Color.BLACK, marked.getPixel(margin, margin));
    }

    @Test
    public void saveWritesAJpegSharedThroughTheFileProviderScansItAndCountsIt() throws Exception {
        // The share layout appears once the save has finished.
        Bitmap photo = pressSave();
        waitFor(() -> ((View) get("shareLayout")).getVisibility() == View.VISIBLE);
        Uri uri = (Uri) get("shareUri");
        assertEquals("com.misanix.photoeditor.teamone.fileProvider", uri.getAuthority());
        // The file lives under ImageSaver's root directory, with the uri's last segment as its
        // name.
        File saved = new File(ImageSaver.getRootDir(), uri.getLastPathSegment());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(photo.getWidth(), jpeg.getWidth());
        assertEquals(photo.getHeight(), jpeg.getHeight());
        // SavePhotoTimes counts saves, and this first save brings it from 0 to 1.
        assertEquals(1, PrefsHelper.getInt("SavePhotoTimes", 0));
        // The processing dialog is cleared once saving finishes.
        assertNull(get("processingDialog"));

        // With the date watermark on, the edited photo stays unmarked as the base for further edits.
        Bitmap edited = photo(64, 48, Color.GREEN, Color.RED);
        set("editedBitmap", edited);
        set("useDateWatermark", true);
        ((View) get("watermarkText")).layout(0, 0, 30, 10);
        ((View.OnClickListener) get("saveListener")).onClick(new View(editor));
        assertSame(edited, get("workingBitmap"));
        assertSame(edited, get("editedBitmap"));
    }

    @Test
    public void eachShareTargetOpensItsAppAndTheDialogCloses() throws Exception {
        set("shareBitmap", photo(20, 20, Color.GRAY, Color.RED));
        set("shareUri", Uri.parse("content://com.misanix.photoeditor.teamone.fileProvider/photos/a.jpg"));
        // Built with the editor as callback, so each button tap goes through the editor's share
        // code.
        ShareScrollView share = new ShareScrollView(editor, null);
        share.setCallback(editor);
        ViewGroup buttons = (ViewGroup) share.getChildAt(0);
        String[] apps = {"com.facebook.katana", "com.facebook.orca", "com.instagram.android", "com.twitter.android",
                "jp.naver.line.android", "com.sina.weibo", "com.tencent.mobileqq",
                "com.tencent.mm/com.tencent.mm.ui.tools.ShareImgUI",
                "com.tencent.mm/com.tencent.mm.ui.tools.ShareToTimeLineUI", "com.tumblr", "com.kakao.talk"};
        // There is one button per target, in this order.
        assertEquals(apps.length, buttons.getChildCount());
        for (int i = 0; i < apps.length; i++) {
            buttons.getChildAt(i).performClick();
            // Taking each started intent off the queue means the next round sees only its own.
            Intent sent = shadowOf(editor).getNextStartedActivity();
            if (apps[i].equals("com.facebook.orca")) {
                // The Messenger SDK sends a phone without Messenger to its store page.
                assertEquals(Uri.parse("market://details?id=com.facebook.orca"), sent.getData());
                assertNull(apps[i], get("processingDialog"));
                continue;
            }
            assertEquals(apps[i], Intent.ACTION_SEND, sent.getAction());
            // Some targets are named by package, others by a full component.
            String app = sent.getPackage() != null ? sent.getPackage() : sent.getComponent().flattenToString();
            assertEquals(apps[i], app);
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.misanix.photoeditor.teamone.fileProvider", stream.getAuthority());
            assertNull(apps[i], get("processingDialog"));
        }
        // An app that is not installed: nothing opens, and the dialog still closes.
        shadowOf(editor.getApplication()).checkActivities(true);
        buttons.getChildAt(4).performClick();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(get("processingDialog"));
    }

    @Test
    public void thirdSaveBuildsTheRatePromptWhoseHiddenLayoutFailsAndIsLogged() throws Exception {
        // Two saves are already counted, so this save is the third.
        PrefsHelper.putInt("SavePhotoTimes", 2);
        pressSave();
        waitFor(() -> ((View) get("shareLayout")).getVisibility() == View.VISIBLE);
        // The looper is run one second ahead so anything the save posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(3, PrefsHelper.getInt("SavePhotoTimes", 0));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            // Inflating the prompt's layout fails, and the failure is logged under the tag
            // "Crashlytics" with a Resources.NotFoundException.
            logged |= item.throwable instanceof Resources.NotFoundException;
        }
        assertTrue(logged);

        AppRater.openStorePage(editor.getApplicationContext(), editor.getPackageName());
        Intent store = shadowOf(editor.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.misanix.photoeditor.teamone"), store.getData());
        // Called with the application context, the store intent carries FLAG_ACTIVITY_NEW_TASK.
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAStoreApp() {
        Application app = editor.getApplication();
        // With activities checked and only the browser registered for https, the market intent
        // cannot start and openStorePage falls back to the web address.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        AppRater.openStorePage(app, "com.misanix.photoeditor.teamone");
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.misanix.photoeditor.teamone"),
                shadowOf(app).getNextStartedActivity().getData());
    }

    /** Presses save with a 64x48 photo in the preview, as the editor's save button is wired. */
    private Bitmap pressSave() throws Exception {
        Bitmap photo = photo(64, 48, Color.GREEN, Color.RED);
        preview.setOriImage(photo);
        set("filterListView", new TFilterListScrollView(editor, null));
        // These are the views the save path shows, hides or moves, all starting invisible.
        give("filterSeekLayout", "textureSeekLayout", "filterSeekBar", "watermarkText", "shareLayout",
                "bottomShareContainer", "shareTipsLayout");
        ((View.OnClickListener) get("saveListener")).onClick(new View(editor));
        return photo;
    }

    /** A w x h photo of one colour with its top-left 8x8 corner in another. */
    private static Bitmap photo(int w, int h, int color, int corner) {
        // ARGB_8888 keeps colours exact, so getPixel returns exactly the colours that were set.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                bitmap.setPixel(x, y, corner);
            }
        }
        return bitmap;
    }

    /** The bitmap a texture item shows as its icon. */
    private static Bitmap icon(Object item) {
        ImageView view = (ImageView) ((View) item).findViewById(R.id.iv_texture_icon);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private void click(View.OnClickListener listener, int id) {
        View button = new View(editor);
        button.setId(id);
        listener.onClick(button);
    }

    /** Runs the main looper until done holds, while the editor's workers finish. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of 10 ms, about five seconds. Each round sleeps so worker threads
        // progress, then runs what they posted to the main looper.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.call());
    }

    /** Gives the editor a new, plain view for each of the fields it would have found in its layout. */
    private void give(String... fields) throws Exception {
        for (String name : fields) {
            Class<?> type = field(name).getType();
            // The field's view type must have a public constructor taking only a Context.
            View view = (View) type.getConstructor(Context.class).newInstance(editor);
            // The editor moves some of them through FrameLayout parameters.
            new FrameLayout(editor).addView(view);
            // Starting invisible lets a test tell when a job makes the view visible.
            view.setVisibility(View.INVISIBLE);
            set(name, view);
        }
    }

    private static Field field(String name) throws Exception {
        // Looks only at fields declared by HKProEditAdjustActivity itself, not inherited ones.
        Field field = HKProEditAdjustActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void set(String name, Object value) throws Exception {
        field(name).set(editor, value);
    }

    private Object get(String name) throws Exception {
        return field(name).get(editor);
    }

    private Object call(String name, Object... args) throws Exception {
        // Takes the first declared method with that name regardless of parameters, so it cannot
        // choose between overloads and the arguments must fit that method.
        for (Method method : HKProEditAdjustActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(editor, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
