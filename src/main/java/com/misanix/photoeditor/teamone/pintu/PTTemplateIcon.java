/*
 * Draws a thumbnail of a collage template. Each template piece becomes a filled polygon whose
 * corners are fractions of the view size, shifted by per-point offsets times a small spacing. The
 * polygons sit over a background painted in the stroke color, so the gaps read as lines. onMeasure
 * records the size that calculateScalePoints scales by, and onDraw paints nothing of its own until
 * a template is set. setTemplate resets selectedNum and nextOneSelected steps it forward to choose
 * the highlighted piece.
 */
package com.misanix.photoeditor.teamone.pintu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtil;
import unnamed.PTTemplate;
import unnamed.PTTemplatePiece;

public class PTTemplateIcon extends ImageView {

    private String TAG = "PTTemplateIcon";
    private Paint mPaint;
    private PTTemplate mTemplate;
    /**
     * Sizes captured in onMeasure; calculateScalePoints multiplies the template's fractional
     * coordinates by these.
     */
    private int viewW = 0;
    private int viewH = 0;
    private int lineColor;
    /**
     * Pixel multiplier for each piece's offsets, set to 2dp in init.
     */
    private int edgeSpacing = 0;

    private int bgColor = Color.WHITE;

    private int mSelectedColor = Color.parseColor("#ffff7366");
    private int txtSize = 40;

    public PTTemplateIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PTTemplateIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setStrokeColor(int strokeColor) {
        lineColor = strokeColor;
    }

    private void init() {
        lineColor = Color.rgb(0x6d, 0x6d, 0x6d);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(0x6d, 0x6d, 0x6d));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        // -1 means no piece is highlighted.
        selectedNum = -1;
        edgeSpacing = DensityUtil.dp2px(getContext(), 2f);
    }

    public void setBgColor(int color) {
        bgColor = color;
    }


    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setTxtSize(int size) {
        // Zero or negative sizes are ignored and the previous size is kept.
        if (size > 0) {
            txtSize = size;
        }

    }

    public void setTemplate(PTTemplate template) {
        mTemplate = template;
        // A new template starts with no highlighted piece.
        selectedNum = -1;
        invalidate();
    }

    private int selectedNum;

    /**
     * From -1, the first call highlights piece 0. Past the last index no piece matches, so none is
     * highlighted.
     */
    public void nextOneSelected() {
        selectedNum += 1;
        invalidate();
    }


    public PTTemplate getTemplate() {
        return mTemplate;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stores the spec sizes rather than the final measured size for use in point scaling.
        viewW = MeasureSpec.getSize(widthMeasureSpec);
        viewH = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTemplate == null) {
            return;
        }
        // Filling the canvas with the stroke color first makes the gaps left by the piece offsets
        // show as outlines.
        canvas.drawColor(lineColor);
        mPaint.setColor(Color.BLACK);
        for (int i = 0; i < mTemplate.pieces.size(); i++) {
            PTTemplatePiece piece = mTemplate.pieces.get(i);
            // Only the piece whose index equals selectedNum gets the selected color; all others
            // use bgColor.
            if (i == selectedNum) {
                mPaint.setColor(mSelectedColor);
            } else {
                mPaint.setColor(bgColor);
            }
            mPaint.setStyle(Paint.Style.FILL);
            Path path = new Path();
            List<Point> points = calculateScalePoints(piece.scales, piece.offsets, edgeSpacing);
            for (int c = 0; c < points.size(); c++) {
                Point p = points.get(c);
                if (c == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            canvas.drawPath(path, mPaint);
        }
        // type 100 is a 4:3 template, 101 is a 1:1 template
        if (mTemplate.type == 100 || mTemplate.type == 101) {
            String txt = "4:3";
            if (mTemplate.type == 101) {
                txt = "1:1";
            }

            Rect bounds = new Rect();
            Paint p = new Paint();
            p.setTextSize(txtSize);
            p.setColor(lineColor);
            p.setTextAlign(Paint.Align.LEFT);
            p.getTextBounds(txt, 0, txt.length(), bounds);
            Paint.FontMetricsInt fontMetrics = p.getFontMetricsInt();
            // Centers the text box vertically. With height 100, top -40 and bottom 10, the
            // baseline is (100 - 10 - 40) / 2 + 40 = 65.
            int baseline = ((getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
            canvas.drawText(txt, (getMeasuredWidth() - bounds.width()) / 2, baseline, p);
        }
    }


    /**
     * Maps each scale point to pixels and adds its matching offset times spacing. For example, x
     * 0.5, width 200, offset 1 and spacing 4 give 104. offsets needs at least as many entries as
     * scales.
     */
    private ArrayList<Point> calculateScalePoints(List<PointF> scales, List<PointF> offsets, int spacing) {
        ArrayList<Point> list = new ArrayList<>();
        for (int i = 0; i < scales.size(); i++) {
            PointF p = scales.get(i);
            PointF off = offsets.get(i);
            list.add(new Point((int) (p.x * viewW + off.x * spacing), (int) (p.y * viewH + off.y * spacing)));
        }
        return list;
    }
}
