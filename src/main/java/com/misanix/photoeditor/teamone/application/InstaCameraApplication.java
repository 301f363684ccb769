/*
 * Application subclass that sets up process-wide state: attachBaseContext installs the context
 * through ContextInstaller, then onCreate starts analytics, publishes itself and the application
 * context in static fields, classifies the device by heap memory class and configures AppConfig2.
 * Other code reads these statics, so they hold defaults until onCreate runs.
 */
package com.misanix.photoeditor.teamone.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import unnamed.ContextInstaller;
import unnamed.AppConfig2;
import unnamed.RuntimeUtils;
import unnamed.Analytics;

public class InstaCameraApplication extends Application {

    /**
     * Null until onCreate assigns it, so getInstance returns null if called earlier.
     */
    private static InstaCameraApplication instance;
    public static Context appContext;
    public static boolean isLowRamDevice = false;
    public static boolean isHighRamDevice = false;
    public static boolean smallScreenFlag = false;
    public static boolean legacyFlag = false;
    public static int memoryClassMb = 0;

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("onlowMemory");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Any Exception here is logged to Crashlytics and the rest of this block is skipped, but
        // startup continues.
        try {
            try {

                android.util.Log.v("LY111H", "FLURRY ID :" + "YOUR_FLURRY_API_KEY");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            Analytics.init(this, new Crashlytics());

            // Makes Arrays.sort on objects use the legacy merge sort instead of TimSort, which
            // throws when a comparator breaks its contract.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            instance = this;

            appContext = getApplicationContext();


            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            memoryClassMb = activityManager.getMemoryClass();
            // Memory class is the per-app heap limit in megabytes: 48 sets neither flag, 32 sets
            // low and 64 sets high.
            isLowRamDevice = (activityManager.getMemoryClass() <= 32);
            isHighRamDevice = (activityManager.getMemoryClass() >= 64);

            AppConfig2.setDebug(false);
            // An init failure is reported, and startup continues.
            try {
                AppConfig2.init(getApplicationContext());
            } catch (Throwable e) {
                Crashlytics.logException(e);
            }


            if (RuntimeUtils.isArtInUse()) {
                Log.e("InstaCameraApplication", "Art in use");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Repeated outside the first try so the sort property is set even when that block failed
        // before reaching it.
        try {
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        } catch (Exception e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);
        }

        AppConfig2.setDebug(false);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ContextInstaller.install(this);
    }

    public static InstaCameraApplication getInstance() {
        return instance;
    }

    public Context getAppContext() {
        return appContext;
    }


    /**
     * Masks the size bits of screenLayout; it needs appContext, so calling it before onCreate
     * throws a NullPointerException.
     */
    public static boolean isSmallScreen() {
        return (appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }
}
