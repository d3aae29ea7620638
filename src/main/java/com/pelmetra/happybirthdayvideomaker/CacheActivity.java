package com.pelmetra.happybirthdayvideomaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Holds the video thumbnails in memory, keyed by video path, for every screen that shows them.
 */
public class CacheActivity extends Activity {

	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}
}
