/*
 * ImageView that stores a slider value and records its measured size, while drawing exactly as a
 * plain ImageView does.
 */
package com.misanix.photoeditor.teamone.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * slider widget
 * 
 */
public class CameraFilterSlider extends ImageView {
	private int viewH=0;
	private int viewW=0;
	private float curslider=0;

	public CameraFilterSlider(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);

		init();
	}
	
	public CameraFilterSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

	}

	public void setSlider(float slider){
		curslider = slider;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Takes the raw sizes from the parent's specs, not the measured dimensions, so for an
		// AT_MOST spec these are the upper limits.
		viewW = MeasureSpec.getSize(widthMeasureSpec);
		viewH = MeasureSpec.getSize(heightMeasureSpec);
		
	}
	


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}





}
