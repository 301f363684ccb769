/*
 * Robolectric tests for the app's bitmap helpers: sampled decoding of a camera JPEG, the date
 * watermark, view snapshots, saving a photo where FileProvider and the media scanner can reach it,
 * and the holder that passes a shot from camera to editor. Every input is a one-colour bitmap from
 * solid(), so a pixel check only has to tell which area a point falls in. The save test needs the
 * root folder to be absent when it starts. The handover test leaves the shared holder released and
 * empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BitmapHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * ARGB_8888 keeps each colour exact, so getPixel returns the same Color constant that was
     * filled in, and pixel checks can compare against it directly.
     */
    private static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A camera shot is sampled to fit the bound, never more than needed; thumbnails need a source. */
    @Test
    public void decodeSampledFitsBound() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        solid(401, 301, Color.GRAY).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        Bitmap small = BitmapScaler.decodeSampled(jpeg, jpeg, 200, 200);
        assertTrue(small.getWidth() <= 200 && small.getHeight() <= 200);
        // A quarter of 401 is 100, so a width above 100 shows the 401x301 image was shrunk only as
        // far as needed to fit within 200x200.
        assertTrue(small.getWidth() > 100);
        // With a bound larger than the image, nothing is shrunk and nothing is enlarged, so the
        // sizes stay 401 and 301.
        Bitmap full = BitmapScaler.decodeSampled(jpeg, jpeg, 500, 500);
        assertEquals(401, full.getWidth());
        assertEquals(301, full.getHeight());
        assertNull(BitmapScaler.scale(null, 40, 40));
    }

    /** The date watermark lands on a copy's lower left, scaled from screen to photo size. */
    @Test
    public void watermarkLandsLowerLeft() {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The photo is twice the screen width, so the mark and its margin are scaled by 2 from
        // their screen sizes.
        Bitmap photo = solid(screenWidth * 2, screenWidth * 2, Color.WHITE);
        Bitmap mark = solid(40, 20, Color.RED);
        Bitmap marked = BitmapUtils.addWatermark(context, photo, mark);
        // This is the 20 dp margin doubled by that factor of 2. The 40x20 mark becomes 80x40, so
        // it spans x from margin to margin+80 and y from bottom-40 to bottom.
        int margin = DensityUtil.dp2px(context, 20) * 2;
        int bottom = marked.getHeight() - margin;
        // This point lies just inside the scaled mark's upper right corner.
        assertEquals(Color.RED, marked.getPixel(margin + 78, bottom - 39));
        // This point is two pixels past the scaled width of 80. An unscaled mark would fail the
        // check above, and an over-scaled one would fail this check.
        assertEquals(Color.WHITE, marked.getPixel(margin + 82, bottom - 20));
        // This point lies just below the mark, inside the bottom margin.
        assertEquals(Color.WHITE, marked.getPixel(margin + 40, bottom + 2));
        assertEquals(Color.WHITE, marked.getPixel(marked.getWidth() - margin - 40, margin + 20));
        // The source photo is still white here, so the mark was drawn on a copy.
        assertEquals(Color.WHITE, photo.getPixel(margin + 40, bottom - 20));
        assertSame(photo, BitmapUtils.addWatermark(context, photo, null));
        assertNull(BitmapUtils.addWatermark(context, null, mark));
    }

    /** A snapshot shows the view as drawn; a gone or unsized view gives none. */
    @Test
    public void viewSnapshot() {
        TextView view = new TextView(context);
        // A fresh TextView is unmeasured and 0x0, which gives no snapshot.
        assertNull(BitmapUtils.viewToBitmap(view));
        view.setBackgroundColor(Color.BLUE);
        // Measuring exactly 50x20 and laying out gives the view a size to draw.
        view.measure(View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 50, 20);
        Bitmap shot = BitmapUtils.viewToBitmap(view);
        assertEquals(50, shot.getWidth());
        assertEquals(Color.BLUE, shot.getPixel(25, 10));
        // The view is not laid out again, so its width is still 50; the null comes from GONE
        // alone.
        view.setVisibility(View.GONE);
        assertNull(BitmapUtils.viewToBitmap(view));
    }

    /** Saving writes a JPEG that FileProvider can share and the scanner gets; failure gives null. */
    @Test
    public void savedPhotoIsSharableJpeg() throws Exception {
        File root = new File(ImageSaver.getRootDir());
        // createNewFile returning true proves the folder did not exist. With a plain file in its
        // place, the folder can't be made and the save gives null.
        assertTrue(root.createNewFile());
        assertNull(ImageSaver.saveToFile(solid(30, 40, Color.GREEN)));
        // Removing the file lets the next save create the folder.
        assertTrue(root.delete());

        File saved = ImageSaver.saveToFile(solid(30, 40, Color.GREEN));
        assertEquals(root, saved.getParentFile());
        // decodeFile fills outMimeType from the file's bytes, so this checks the format, not the
        // file name.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap read = BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(30, read.getWidth());
        assertEquals(40, read.getHeight());
        // The authority and the expected path photos/InstaCamera/ must match both the provider's
        // declared paths and the root folder; changing either breaks this URI.
        Uri uri = FileProvider.getUriForFile(context, "com.misanix.photoeditor.teamone.fileProvider", saved);
        assertEquals("content://com.misanix.photoeditor.teamone.fileProvider/photos/InstaCamera/"
                + saved.getName(), uri.toString());
        ImageSaver.scanFile(saved.getAbsolutePath(), context);
        // Robolectric's shadow records each path handed to MediaScannerConnection instead of
        // scanning it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
    }

    /** The camera's shot reaches the editor; reset only forgets it, the editor's release frees it. */
    @Test
    public void shotHandover() {
        // This is a single shared instance, so any state left here reaches later tests that use
        // it.
        TempBitmapHolder holder = TempBitmapHolder.getInstance();
        Bitmap shot = solid(8, 8, Color.RED);
        File file = new File(context.getCacheDir(), "origin.jpg");
        // With false, the shot is kept in memory only and no file is written.
        holder.save(shot, file.getPath(), false);
        assertSame(shot, holder.getBitmap());
        assertFalse(file.exists());
        // reset only drops the holder's reference; the bitmap is not recycled.
        holder.reset();
        assertNull(holder.getBitmap());
        assertFalse(shot.isRecycled());
        // With true, the shot is also written to the given path, read back here at 8 pixels wide.
        holder.save(shot, file.getPath(), true);
        assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
        // release recycles the held bitmap and forgets it.
        holder.release();
        assertTrue(shot.isRecycled());
        assertNull(holder.getBitmap());
    }
}
