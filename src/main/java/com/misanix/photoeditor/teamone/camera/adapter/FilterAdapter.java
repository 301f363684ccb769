/*
 * Adapts a FilterInfo list for a view that asks for items by position. Count, item and id come
 * straight from the list. Each row is inflated from item_camera_filter, with the filter's asset
 * icon decoded into its image and its name as the label. The adapter holds the caller's list
 * itself, not a copy, so changes to that list show on the next query.
 */
package com.misanix.photoeditor.teamone.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misanix.photoeditor.teamone.R;
import com.misanix.photoeditor.teamone.camera.model.FilterInfo;

import java.util.ArrayList;

import unnamed.BitmapUtils;

/**
 * Feeds the camera filter strip: one item a filter, its icon asset over its name.
 */
public class FilterAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<FilterInfo> filterInfos;

    public FilterAdapter(Context context, ArrayList<FilterInfo> filterInfos) {
        this.context = context;
        this.filterInfos = filterInfos;
    }

    @Override
    public int getCount() {
        return filterInfos.size();
    }

    @Override
    public FilterInfo getItem(int position) {
        return filterInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the filter's own id field, not its position in the list.
        return filterInfos.get(position).id;
    }

    /** A filter without an icon (the original) shows only its name. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is ignored, so each call returns
        // a new row.
        View item = LayoutInflater.from(context).inflate(R.layout.item_camera_filter, parent, false);
        FilterInfo info = filterInfos.get(position);
        ((ImageView) item.findViewById(R.id.iv_filter_icon)).setImageBitmap(BitmapUtils.decodeAsset(info.iconPath));
        ((TextView) item.findViewById(R.id.tv_filter_name)).setText(info.name);
        return item;
    }
}
