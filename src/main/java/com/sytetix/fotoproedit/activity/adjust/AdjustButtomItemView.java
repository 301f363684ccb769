/*
 * A vertical, centred LinearLayout that builds its own icon ImageView and label TextView in the
 * constructor instead of inflating a layout. setData fills both from resource ids, and getText
 * reads the label back.
 */
package com.sytetix.fotoproedit.activity.adjust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One item of the editor's adjustment bar: an icon above its label.
 */
public class AdjustButtomItemView extends LinearLayout {

    private final ImageView icon;
    private final TextView label;

    public AdjustButtomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(icon);
        addView(label);
    }

    /**
     * Both arguments are resource ids, not literal text or drawables.
     */
    public void setData(int iconResId, int labelResId) {
        icon.setImageResource(iconResId);
        label.setText(labelResId);
    }

    /** The label. */
    public CharSequence getText() {
        return label.getText();
    }
}
