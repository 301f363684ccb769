/*
 * Keeps one boolean state and draws it in onDraw. Code changes the state through setState; a tap
 * goes through performClick, which flips the state and notifies the listener. onDraw takes the
 * track radius and knob position from the current size.
 */
package com.sytetix.beautyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track, green when on and grey when off, with a white knob on the
 * matching side. A tap flips it and reports the new state.
 */
public class SlideSwitch extends View {

    /** Told when the switch turns on (open) or off (close). */
    public interface SlideListener {
        void open();

        void close();
    }

    private boolean isOpen = false;
    private SlideListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the state and redraws; only with notify is the listener told.
     */
    public void setState(boolean open, boolean notify) {
        isOpen = open;
        invalidate();
        // Passing notify false shows a state, such as a restored one, without calling the
        // listener's open or close.
        if (notify && listener != null) {
            if (open) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    @Override
    public boolean performClick() {
        setState(!isOpen, true);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height is both the track's corner radius and the knob's inset from either end.
        // In a 100×40 view the knob has radius 16 and is centred at x 20 when off and x 80 when
        // on.
        float r = getHeight() / 2f;
        paint.setColor(isOpen ? 0xff43a047 : 0xff9e9e9e);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(isOpen ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}
