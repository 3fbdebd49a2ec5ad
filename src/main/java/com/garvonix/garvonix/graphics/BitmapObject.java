/*
 * Draws one bitmap, loaded from an Android resource, into the grid cell that GameObject positions
 * it in. Decoded bitmaps are shared through a process-wide cache keyed by the resource id as a
 * string, so objects made from the same resource draw the same Bitmap instance. The constructor
 * maps the whole bitmap onto the cell through the inherited matrix, and drawing uses that matrix
 * with a filtering paint.
 */
package com.garvonix.garvonix.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tordevia.braingames.java.memory.MemoryCache;

public class BitmapObject extends GameObject {
	protected Bitmap mBitmap;
	protected Paint mBitmapPaint;
	
	public BitmapObject(Context context, int row, int col, int resId) {
		super(row, col);
		
		mBitmap = getBitmap(context, resId);
		mBitmapPaint = new Paint();
		mBitmapPaint.setFilterBitmap(true);
	
		setSrcRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	}
	
	/**
	 * Decodes only on a cache miss and stores the result, so later calls with the same id return
	 * the cached bitmap.
	 */
	protected Bitmap getBitmap(Context context, int resId) {
		Bitmap bitmap;
		
		if(!hasBitmapInMemCache(resId)) {
			bitmap = BitmapFactory.decodeResource(
					context.getResources(), resId);

			addBitmapToMemoryCache(resId, bitmap);	
		}
		else {
			bitmap = getBitmapFromMemCache(resId);
		}
		
		return bitmap;
	}
	
	public void setAlpha(float alpha) {
		// Maps a 0..1 opacity to the paint's 0..255 range; for example 0.5 gives 127 after
		// truncation.
		mBitmapPaint.setAlpha((int) (alpha * 255));
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, getMatrix(), mBitmapPaint);
	}
	
	public void draw(Canvas canvas, Paint paint) {
		// Swaps in the caller's paint for one draw only, then restores the object's own paint so
		// its filter and alpha are kept.
		Paint backup = mBitmapPaint;
		mBitmapPaint = paint;
		draw(canvas);
		mBitmapPaint = backup;
	}
	
	private void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
	    if (!hasBitmapInMemCache(key)) {
	    	MemoryCache.BitmapCache().put(String.valueOf(key), bitmap);
	    }
	}

	private Bitmap getBitmapFromMemCache(Integer key) {
	    return MemoryCache.BitmapCache().get(String.valueOf(key));
	}
	
	private boolean hasBitmapInMemCache(Integer key) {
		return (MemoryCache.BitmapCache().get(String.valueOf(key)) != null);
	}
}
