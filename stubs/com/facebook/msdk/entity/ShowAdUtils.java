/*
 * Stand-in for the ad library's interstitial helper. Ads are not rebuilt: no ad is ever shown.
 */
package com.facebook.msdk.entity;

import android.content.Context;

public class ShowAdUtils {

    private static final ShowAdUtils INSTANCE = new ShowAdUtils();

    public static ShowAdUtils getInstance(Context context) {
        return INSTANCE;
    }

    public void loadThenShow() {
    }
}
