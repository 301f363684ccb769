/*
 * Draws one arc that starts at the top and runs clockwise for progress percent of a circle.
 * setProgress stores the float and asks for a redraw, and onDraw sizes the stroke from the width.
 */
package com.sytetix.beautyui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording ring around the capture button: a red arc for progress 0–100 (100 is the 60 s limit).
 */
public class RoundProgressBar extends View {

    private float progress = 0f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffe53935);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/20 of the width, and the box is inset by one stroke, so a 200-px view
        // draws a 10-px arc; progress 25 sweeps 90°.
        float stroke = getWidth() / 20f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, paint);
    }
}
