/*
 * Inflates item_texture into itself and holds the TextureInfo it shows plus a listener.
 * performClick is overridden so that a tap first shows this view's mask and then reports its info.
 * setInfo must be called before any tap, because the report passes the stored info.
 */
package com.sytetix.fotoproedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.photoeditor.teamone.R;

import unnamed.BitmapUtils;
import unnamed.TextureInfo;

/**
 * One texture in a texture strip: its icon, its name and, when selected, a mask over them. A tap
 * shows the mask and reports the texture; clearing the other items' masks is the listener's job.
 */
public class TextureItemView extends FrameLayout {

    /** Told which texture was tapped (the instance given to setInfo). */
    public interface TextureItemListener {
        void onTextureSelected(TextureInfo info);
    }

    private TextureInfo info;
    private TextureItemListener listener;
    private final ImageView iconView;
    private final TextView nameView;
    private final View maskView;

    public TextureItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_texture, this, true);
        iconView = (ImageView) findViewById(R.id.iv_texture_icon);
        nameView = (TextView) findViewById(R.id.tv_texture_name);
        maskView = findViewById(R.id.v_texture_mask);
        setClickable(true);
    }

    /** Shows the texture's name and its 1:1 asset as the icon ("OR" has no asset, so none). */
    public void setInfo(TextureInfo info) {
        this.info = info;
        nameView.setText(info.getName());
        // The asset is decoded synchronously on the calling thread each time setInfo runs.
        setItemIcon(BitmapUtils.decodeAsset(info.getAssetPath(1f)));
    }

    public TextureInfo getInfo() {
        return info;
    }

    public void setListener(TextureItemListener listener) {
        this.listener = listener;
    }

    public void showMask(boolean show) {
        // INVISIBLE keeps the mask laid out while hidden, so showing it again needs no new layout
        // pass.
        maskView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setItemIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    @Override
    public boolean performClick() {
        // The mask is shown before the listener is called, and it is shown even when no listener
        // is set.
        showMask(true);
        if (listener != null) {
            listener.onTextureSelected(info);
        }
        return super.performClick();
    }
}
