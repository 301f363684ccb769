/*
 * Stand-in for the ad library's configuration. Ads are not rebuilt: it only keeps the context.
 */
package com.facebook.msdk;

import android.content.Context;

public class AppConfig {

    private static Context context;

    public static void inits(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
