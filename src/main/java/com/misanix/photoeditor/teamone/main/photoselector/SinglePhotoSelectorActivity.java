/*
 * Wraps the system image picker. onCreate launches ACTION_PICK on external images.
 * onActivityResult turns the picker's answer into this activity's own result and finishes, so the
 * caller sees a single round trip.
 */
package com.misanix.photoeditor.teamone.main.photoselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Lets the user pick one image with the system's picker and returns its URI as the result data,
 * with RESULT_OK; anything else returns RESULT_CANCELED.
 */
public class SinglePhotoSelectorActivity extends Activity {

    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity is already waiting for the picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A back press, or a result with no data or URI, takes the else branch. The request code
        // is not checked because this activity starts only one request.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().setData(data.getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
