/*
 * Plain mutable record of one filter: id, display name, lookup-image and icon asset paths, and
 * camera filter type, all public fields set directly by whoever builds it.
 */
package com.misanix.photoeditor.teamone.camera.model;

import jp.co.cyberagent.android.gpuimage.grafika.filter.export.GPUImageBeautyFilterFactory;

/**
 * One filter as the camera strip, the camera filter and the editor share it. "OR" (id 10000) is
 * the original picture: no type, icon or LUT.
 */
public class FilterInfo {

    public int id;
    public String name;
    /** Asset path of the lookup image. */
    public String lutPath;
    /** Asset path of the strip icon. */
    public String iconPath;
    public GPUImageBeautyFilterFactory.BEAUTYCAM_FILTER_TYPE filterType;
}
