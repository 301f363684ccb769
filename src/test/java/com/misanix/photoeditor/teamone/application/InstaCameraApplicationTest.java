/*
 * Checks what the application sets up in onCreate: the static instance and context, memory flags
 * taken from the activity manager's memory class, and a small-screen check.
 */
package com.misanix.photoeditor.teamone.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstaCameraApplicationTest {

    @Test
    public void startSetsContextMemoryFlagsAndScreenSize() {
        InstaCameraApplication app = (InstaCameraApplication) RuntimeEnvironment.getApplication();
        assertSame(app, InstaCameraApplication.getInstance());
        assertSame(app, InstaCameraApplication.appContext);
        // The host's default memory class is 16 MB: a low-RAM device.
        assertEquals(16, InstaCameraApplication.memoryClassMb);
        assertTrue(InstaCameraApplication.isLowRamDevice);

        // Raising the memory class has no effect until onCreate runs again; 48 MB falls in neither
        // the low nor the high band.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(48);
        app.onCreate();
        assertEquals(48, InstaCameraApplication.memoryClassMb);
        assertFalse(InstaCameraApplication.isLowRamDevice);
        assertFalse(InstaCameraApplication.isHighRamDevice);

        assertFalse(InstaCameraApplication.isSmallScreen());
        // No new onCreate follows, so isSmallScreen reads the configuration at call time rather
        // than a value kept from start-up.
        RuntimeEnvironment.setQualifiers("small");
        assertTrue(InstaCameraApplication.isSmallScreen());
    }
}
