/*
 * Builds, once per process, the FilterInfo list that every filter screen reads. It copies the
 * name, icon path and type from each stored CameraFilterItem and derives the LUT path from the
 * icon path. getInstance creates the list on its first call under the class lock, and lookups by
 * id scan the list linearly. getFilterInfos hands out the live list, so a caller that edits it
 * changes it for every reader.
 */
package com.misanix.photoeditor.teamone.camera.model;

import com.sytetix.beautyui.secnewui.filter.CameraFilterItem;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;
import unnamed.CameraFilterManager;

/**
 * The one filter list, built from CameraFilterManager's stored filters: "OR" with id 10000, then
 * one entry per stored filter with ids from 10001 in list order. The LUT of a filter is
 * lut/&lt;icon file name without its extension&gt;.png (filter_natural.jpg gives
 * lut/filter_natural.png).
 */
public class FilterInfoManager {

    private static FilterInfoManager instance;
    private final ArrayList<FilterInfo> filterInfos = new ArrayList<FilterInfo>();

    private FilterInfoManager() {
        FilterInfo original = new FilterInfo();
        original.id = 10000;
        original.name = "OR";
        filterInfos.add(original);
        // The stored filters are read only here, on the first getInstance. The list is never
        // rebuilt, so filters stored later do not appear.
        ArrayList<CameraFilterItem> filters = CameraFilterManager.getInstance().filters;
        for (int i = 0; i < filters.size(); i++) {
            CameraFilterItem item = filters.get(i);
            FilterInfo info = new FilterInfo();
            info.id = 10001 + i;
            info.name = item.filterName;
            info.iconPath = item.iconPath;
            info.filterType = item.filterType;
            // Strips the directory part. For a path with no slash, lastIndexOf gives -1 and +1
            // keeps the whole string. The next line needs a dot in the file name, or substring(0,
            // -1) throws.
            String file = item.iconPath.substring(item.iconPath.lastIndexOf('/') + 1);
            info.lutPath = "lut/" + file.substring(0, file.lastIndexOf('.')) + ".png";
            filterInfos.add(info);
        }
    }

    public static synchronized FilterInfoManager getInstance() {
        if (instance == null) {
            instance = new FilterInfoManager();
        }
        return instance;
    }

    public ArrayList<FilterInfo> getFilterInfos() {
        return filterInfos;
    }

    /** The filter with this id, or null if there is none. */
    public FilterInfo getFilterInfoById(int id) {
        for (FilterInfo info : filterInfos) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    /** The camera filter type for this id; null for "OR" or an unknown id. */
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE getFilterType(int id) {
        FilterInfo info = getFilterInfoById(id);
        return info == null ? null : info.filterType;
    }
}
