/*
 * Offers a Load method taking a context, placement ID and FacebookAdsUtils Callback.
 */
package com.example.administrator.myapplication;

import android.content.Context;

public class GooAdsUtils {


    public void Load(Context context, String placementID, final FacebookAdsUtils.Callback callback) {
    }

}
