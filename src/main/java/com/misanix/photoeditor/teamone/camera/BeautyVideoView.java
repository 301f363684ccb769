/*
 * VideoView that tells a registered TouchListener about each touch event before the standard
 * VideoView touch handling runs.
 */
package com.misanix.photoeditor.teamone.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

public class BeautyVideoView extends VideoView {

    TouchListener mTouchListener;

    public void setVideoViewTouchListener(TouchListener touchListener){
        mTouchListener = touchListener;
    }

    public interface TouchListener {

        void onTouch();
    }

    public BeautyVideoView(Context context) {
        super(context);
    }

    public BeautyVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BeautyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // There is no null check, so setVideoViewTouchListener must be called before any touch
        // arrives; the listener fires for every event, including moves and releases.
        mTouchListener.onTouch();
        return super.onTouchEvent(event);
    }
}
