/*
 * Starts one ad load from the given context with the fixed placement id, and passes a callback
 * whose three outcomes each write one info log line under the NoActiivty tag.
 */
package com.example.administrator.myapplication;

import android.content.Context;
import android.util.Log;

/**
 * Loads an ad when a camera screen opens. Nothing is shown; each result is only logged.
 */
public class NoActiivty {

    private static final String PLACEMENT_ID = "YOUR_PLACEMENT_ID";

    /**
     * Each call builds its own FacebookAdsUtils, and nothing is kept between calls.
     */
    public void onLoad(Context context) {
        new FacebookAdsUtils().load(context, PLACEMENT_ID, new FacebookAdsUtils.Callback() {
            @Override
            public void onSuccess() {
                Log.i("NoActiivty", "ad loaded");
            }

            @Override
            public void onFail() {
                Log.i("NoActiivty", "ad failed");
            }

            @Override
            public void onClose() {
                Log.i("NoActiivty", "ad closed");
            }
        });
    }
}
