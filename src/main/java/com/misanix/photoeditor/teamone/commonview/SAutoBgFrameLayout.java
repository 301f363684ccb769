/*
 * A FrameLayout subclass that adds nothing but the layout-inflation constructor, so it acts as a
 * plain FrameLayout whose background callers replace.
 */
package com.misanix.photoeditor.teamone.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Bottom-bar button: a FrameLayout whose look is its background, which the screens swap by state.
 */
public class SAutoBgFrameLayout extends FrameLayout {

    public SAutoBgFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
