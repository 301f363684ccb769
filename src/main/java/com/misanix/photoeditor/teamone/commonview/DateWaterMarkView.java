/*
 * A plain TextView subclass with only the layout-inflation constructor, giving the date stamp its
 * own view type in XML layouts.
 */
package com.misanix.photoeditor.teamone.commonview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The date stamp shown over the camera preview; the screen sets its font and text.
 */
public class DateWaterMarkView extends TextView {

    public DateWaterMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
