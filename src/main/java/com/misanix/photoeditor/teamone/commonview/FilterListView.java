/*
 * Turns a FilterAdapter into a fixed row of item views inside a horizontal scroller and tracks one
 * selected index. setAdapter builds every item up front and wires its tap. Taps,
 * setSelectedByIndex and nextOneSelected all go through the same highlight, scroll and report
 * path. report looks up the FilterInfo in the adapter for the listener, so the adapter must be set
 * before anything is selected.
 */
package com.misanix.photoeditor.teamone.commonview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.misanix.photoeditor.teamone.camera.adapter.FilterAdapter;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;

/**
 * Horizontal strip of filters from a FilterAdapter, with one item selected (highlighted).
 */
public class FilterListView extends HorizontalScrollView {

    /**
     * isClickSelected is true when the tapped item was already selected; a newly selected item,
     * by tap or from code, reports false.
     */
    public interface CommonListener {
        void onItemClicked(int index, FilterInfo info, boolean isClickSelected);
    }

    private static final int SELECTED_COLOR = 0xffff7366;

    private final LinearLayout row;
    private FilterAdapter adapter;
    private CommonListener listener;
    /**
     * -1 means nothing is selected; it is reset every time a new adapter is set.
     */
    private int selectedIndex = -1;

    public FilterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(FilterAdapter adapter) {
        this.adapter = adapter;
        row.removeAllViews();
        selectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int index = i;
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeat tap on the selected item only reports, with isClickSelected true;
                    // it does not re-highlight or scroll.
                    if (index == selectedIndex) {
                        report(index, true);
                    } else {
                        setSelectedByIndex(index);
                    }
                }
            });
            row.addView(item);
        }
    }

    public void setCommonListener(CommonListener listener) {
        this.listener = listener;
    }

    /** Highlights the item, scrolls it to the middle and reports it as newly selected. */
    public void setSelectedByIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setBackgroundColor(i == index ? SELECTED_COLOR : Color.TRANSPARENT);
        }
        // index must be a valid row position, because getChildAt gives null past the end and
        // item.getLeft would then throw. Worked example: with a 300-px scroller and an item at
        // left 400 with width 100, the scroll target is 400 + 50 − 150 = 300.
        View item = row.getChildAt(index);
        smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
        report(index, false);
    }

    /**
     * Selects the item after (forward) or before the selected one; past either end nothing
     * changes.
     */
    public void nextOneSelected(boolean forward) {
        // From -1 (no selection), a forward step selects index 0 and a backward step does nothing.
        int index = selectedIndex + (forward ? 1 : -1);
        if (index >= 0 && index < row.getChildCount()) {
            setSelectedByIndex(index);
        }
    }

    private void report(int index, boolean isClickSelected) {
        if (listener != null) {
            listener.onItemClicked(index, adapter.getItem(index), isClickSelected);
        }
    }
}
