/*
 * Plain public-field record of one camera filter's display and processing settings.
 * FilterInfoManager reads its name, icon path and type.
 */
package com.sytetix.beautyui.secnewui.filter;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * One camera filter as CameraFilterManager stores it. Every field that is not null is written to
 * the stored JSON under its own name (so no field may be renamed); CameraFilterManager checks for
 * twelve of these keys, all but needSetLevel.
 */
public class CameraFilterItem {

    public String filterName;
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
    public int filterstate;
    /**
     * FilterInfoManager derives the LUT file name from this path, so the file name here must
     * contain a dot.
     */
    public String iconPath;
    public boolean isBaffle;
    public boolean isRecommented;
    public boolean isSelected;
    public boolean hasBlur;
    public boolean hasVignette;
    public int softenStatus;
    public int groupType;
    public float filterLevel;
    public boolean needSetLevel;
}
