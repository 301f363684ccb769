/*
 * An activity that declares no members and takes all its behavior from FullscreenActivity.
 */
package com.misanix.photoeditor.teamone.share;

import com.misanix.photoeditor.teamone.main.FullscreenActivity;

public class PhotoShareToInstagramActivity extends FullscreenActivity {
}
