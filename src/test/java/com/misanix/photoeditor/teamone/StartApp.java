/*
 * Sets up a fake phone before anything starts: grants first, then two cameras, then the launcher
 * lookup by simple class name. It then builds the activity through its full lifecycle, idles the
 * main looper, and draws the decor view into a PNG. The qualifiers give a 360x640 dp screen at
 * xxhdpi's factor 3, or 1080x1920 pixels.
 */
package com.misanix.photoeditor.teamone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * Starts one of the app's launcher activities the way a phone does and writes a picture of its screen.
 * Run by the README: {@code mvn -B -q test -Dtest=StartApp -Dstart=HKActivityCameraNew}. It plays the
 * host's part only: the application comes from the manifest, the device has a back and a front camera and
 * the user has granted the permissions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dstart, HKActivityCameraNew is started.
        String name = System.getProperty("start", "HKActivityCameraNew");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> entries = app.getPackageManager().queryIntentActivities(launcher, 0);
        String className = null;
        for (ResolveInfo entry : entries) {
            // Matching on "." plus the name keeps "CameraNew" from matching "HKActivityCameraNew";
            // if two entries share the simple name, the last one wins.
            if (entry.activityInfo.name.endsWith("." + name)) {
                className = entry.activityInfo.name;
            }
        }
        if (className == null) {
            throw new IllegalArgumentException("No launcher activity named " + name);
        }
        // Fails with ClassCastException when the launcher entry is not an Activity subclass.
        Class<? extends Activity> type = Class.forName(className).asSubclass(Activity.class);
        // The launcher intent, made explicit, is what the activity finds in getIntent, as when it
        // is opened from a home screen.
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(app, className)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens when missing; the result is ignored, so an existing folder is
        // fine.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen of " + className + ": " + out.getAbsolutePath());
    }

    /**
     * ShadowCamera keys the info by the facing value, so the back camera gets id 0 and the front
     * camera id 1.
     */
    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(facing, info);
    }
}
