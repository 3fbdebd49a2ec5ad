/*
 * A game object drawn from a single bitmap resource. The bitmap is decoded once, then shared
 * through MemoryCache with the resource id as its key. The constructor maps the whole bitmap onto
 * the object's destination rectangle through the inherited matrix. Drawing uses a filtering Paint
 * whose alpha can be adjusted.
 */
package com.tordevia.braingames.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tordevia.braingames.java.memory.MemoryCache;

public class BitmapObject extends GameObject {
	protected Bitmap mBitmap;
	protected Paint mBitmapPaint;

	public BitmapObject(Context context, int tileSize, int dim, int x, int y, int resId) {
		super(tileSize, dim, x, y);

		mBitmap = getBitmap(context, resId);

		mBitmapPaint = new Paint();
		mBitmapPaint.setFilterBitmap(true);

		setSrcRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
	}

	protected Bitmap getBitmap(Context context, int resId) {
		Bitmap bitmap;
		if (!hasBitmapInMemCache(resId)) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			addBitmapToMemoryCache(resId, bitmap);
		} else {
			bitmap = getBitmapFromMemCache(resId);
		}

		return bitmap;
	}

	public void setAlpha(float alpha) {
		// alpha runs from 0 to 1; for example, 0.5 becomes 127 after truncation.
		mBitmapPaint.setAlpha((int) (alpha * 255));
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, getMatrix(), mBitmapPaint);
	}

	/**
	 * Swaps in the caller's paint for a single draw pass, then restores the object's own paint.
	 */
	public void draw(Canvas canvas, Paint paint) {
		Paint p = mBitmapPaint;
		mBitmapPaint = paint;

		draw(canvas);

		mBitmapPaint = p;
	}

	private void addBitmapToMemoryCache(Integer key, Bitmap bitmap) {
		if (!hasBitmapInMemCache(key)) {
			// The resource id's decimal string is the key, so every object using the same resource
			// shares one decoded bitmap.
			MemoryCache.BitmapCache().put(String.valueOf(key), bitmap);
		}
	}

	private Bitmap getBitmapFromMemCache(Integer key) {
		return MemoryCache.BitmapCache().get(String.valueOf(key));
	}

	private boolean hasBitmapInMemCache(Integer key) {
		return MemoryCache.BitmapCache().get(String.valueOf(key)) != null;
	}
}
