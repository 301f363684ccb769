/*
 * Grows a horizontal row one TextView at a time through addFilterItem, each with its thumbnail as
 * a top compound drawable. A tap highlights the item through setItemSelected, then passes its
 * position and name to the callback. cancelSelected uses the same method with -1 and false to
 * clear every item. placeFilterItem can set or swap a thumbnail later by index.
 */
package com.wantu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of filters, each its thumbnail above its name. A tap selects the filter and reports it.
 */
public class TFilterListScrollView extends HorizontalScrollView {

    public interface FilterListListener {
        /** position is the filter's place in the order the items were added. */
        void onFilterSelected(int position, String name);
    }

    private static final int SELECTED_COLOR = 0xffff8f00;
    private final LinearLayout row;
    private FilterListListener callback;

    public TFilterListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setCallback(FilterListListener callback) {
        this.callback = callback;
    }

    public void addFilterItem(Bitmap thumb, final String name) {
        // The position is the child count before the add, so items are numbered 0, 1, 2 and so on
        // in the order added, and each click listener keeps the number it got.
        final int position = row.getChildCount();
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setItemSelected(position, true);
                if (callback != null) {
                    callback.onFilterSelected(position, name);
                }
            }
        });
        row.addView(item);
        placeFilterItem(thumb, position);
    }

    /** Puts thumb (or none, for null) on the item at index, when there is one. */
    public void placeFilterItem(Bitmap thumb, int index) {
        // getChildAt returns null for an out-of-range index, so a bad index is ignored instead of
        // throwing.
        TextView item = (TextView) row.getChildAt(index);
        if (item != null) {
            item.setCompoundDrawablesWithIntrinsicBounds(null,
                    thumb == null ? null : new BitmapDrawable(getResources(), thumb), null, null);
        }
    }

    /** Highlights the item at index alone, or none when selected is false. */
    public void setItemSelected(int index, boolean selected) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Setting both the selected state and the background keeps state-based drawables and
            // the fixed colour in step; index -1 or selected false turns every item off.
            boolean on = selected && i == index;
            row.getChildAt(i).setSelected(on);
            row.getChildAt(i).setBackgroundColor(on ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }

    public void cancelSelected() {
        setItemSelected(-1, false);
    }
}
