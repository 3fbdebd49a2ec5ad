/*
 * A floor tile that can be tinted through a lighting color filter on its paint, driven by two
 * separate highlight flags.
 */
package com.garvonix.garvonix.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;

import com.garvonix.garvonix.SokobanGameSettings;

public class Floor extends BitmapObject {
	private boolean mHighlight = false;
	/**
	 * Multiplying by all-ones keeps the bitmap's colors, and the second argument adds a constant
	 * tint on top.
	 */
	private LightingColorFilter mHighlightColor = new LightingColorFilter(0xFFFFFFFF, 0xFF085A8C);
	private boolean mHighlightOver = false;
	private LightingColorFilter mHighlightOverColor = new LightingColorFilter(0xFFFFFFFF, 0xFF2CA2EA);
	
	public Floor(Context context, int row, int col) {
		super(context, row, col, SokobanGameSettings.UI_SETTINGS.floor);
	}

	public void setShouldHighlight(boolean highlight) {
		mHighlight = highlight;
		updateColorFilter();
	}
	
	public void setShouldHighlightOver(boolean highlight) {
		mHighlightOver = highlight;
		updateColorFilter();
	}
	
	private void updateColorFilter() {
		// The over highlight takes priority over the plain one; with both flags cleared the filter
		// is removed.
		if(mHighlightOver)
			mBitmapPaint.setColorFilter(mHighlightOverColor);
		else if(mHighlight)
			mBitmapPaint.setColorFilter(mHighlightColor);
		else
			mBitmapPaint.setColorFilter(null);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
