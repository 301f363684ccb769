/*
 * Defines the Callback interface for an ad's success, failure and close events, and a load method
 * that accepts one.
 */
package com.example.administrator.myapplication;

import android.content.Context;

public class FacebookAdsUtils {

    public void load(Context context, final String placementID, final Callback callback) {
    }

    public interface Callback {
        void onSuccess();

        void onFail();

        void onClose();
    }

}
