package com.tordevia.braingames.java.memory;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class MemoryCache {
	/**
	 * Built lazily on first use, without synchronization.
	 */
	private static LruCache<String, Bitmap> mBitmapCache = null;

	public static LruCache<String, Bitmap> BitmapCache() {
		if (mBitmapCache == null) {
			// Get max available VM memory, exceeding this amount will throw an
			// OutOfMemory exception. Stored in kilobytes as
			// LruCache takes an int in its constructor.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;

			// Size is in kilobytes. Example: a 64 MB heap gives 65536 KB, so the cache holds 8192
			// KB.
			mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getByteCount() / 1024;
				}
			};
		}
		
		return mBitmapCache;
	}
	
	public static void clear() {
		if (mBitmapCache != null) {
			// Recycles every cached bitmap, so no object still holding one may draw it afterwards.
			for (Bitmap bitmap : mBitmapCache.snapshot().values()) {
				bitmap.recycle();
			}
			mBitmapCache.evictAll();
		}
		
		// The next BitmapCache() call builds a fresh, empty cache.
		mBitmapCache = null;
	}
}
