/*
 * Draws a ring view. onDraw strokes a full oval as the track, then an arc that starts at the top
 * and runs clockwise with a sweep of progress/maxProgress of a full turn. setProgress stores the
 * value and asks for a redraw.
 */
package com.misanix.photoeditor.teamone.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Self-timer ring: a faint full circle with an arc over it for progress out of maxProgress.
 * The countdown handler adds one step a tick and wraps at the maximum, so 100 steps of 10 ms
 * make one turn a second.
 */
public class CircleProgressBar extends View {

    private final int maxProgress = 100;
    private int progress = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/16 of the view's width, and the oval is inset by one stroke on every
        // side. A 160-px-wide view therefore gets a 10-px stroke inside a box running from 10 to
        // 150.
        float stroke = getWidth() / 16f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(0x55ffffff);
        canvas.drawOval(bounds, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(bounds, -90, 360f * progress / maxProgress, false, paint);
    }
}
