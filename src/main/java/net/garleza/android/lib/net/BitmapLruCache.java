/*
 * Lets Volley's ImageLoader keep bitmaps in an Android LruCache keyed by URL, which evicts the
 * least recently used entries once their summed sizes pass maxSize.
 */
package net.garleza.android.lib.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded bitmaps by URL. Sizes are counted in kilobytes, so maxSize is in KB
 * (BitmapCache.getDefaultLruCacheSize()).
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Rounds down: a 100x100 ARGB_8888 bitmap has 400-byte rows, so 40000 / 1024 = 39.
		return value.getRowBytes() * value.getHeight() / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
