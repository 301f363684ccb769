/*
 * Holds a FacebookAdsUtils instance and one of its Callbacks together, storing both references.
 */
package com.example.administrator.myapplication;

class FacebookAdsLoadCallback {

    final FacebookAdsUtils owner;
    final FacebookAdsUtils.Callback callback;

    FacebookAdsLoadCallback(FacebookAdsUtils owner, FacebookAdsUtils.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }



}
