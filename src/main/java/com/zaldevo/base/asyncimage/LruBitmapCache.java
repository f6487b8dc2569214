/*
 * Memory cache for Volley's ImageLoader, built on a raw LruCache with Object keys and values. The
 * overrides cast to String keys and Bitmap values and forward to typed hooks that subclasses can
 * override. Entries are weighed in bytes, so the constructor's limit is a byte budget. For
 * example, a 100×100 ARGB_8888 bitmap has 400 row bytes × 100 rows = 40000 bytes.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Simple cache adapter for the LruCache, sized by bitmap bytes.
 * 
 */
public class LruBitmapCache extends LruCache implements ImageLoader.ImageCache{

	private final String tag = this.getClass().getSimpleName();
	
	public LruBitmapCache(int maxSizeBytes) {
		super(maxSizeBytes);
	}

	@Override
	protected void entryRemoved(boolean evicted, Object key,
			Object oldValue, Object newValue) {
		
		// The casts assume only String keys and Bitmap values are stored, which getBitmap and
		// putBitmap maintain.
		onEntryRemoved(evicted, (String) key, (Bitmap) oldValue,
				(Bitmap) newValue);

	}

	protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {

	
		// super means LruCache's version, not the override above, so this does not loop back.
		super.entryRemoved(evicted, key, oldValue, newValue);

	}

	@Override
	public Bitmap getBitmap(String url) {

		// Returns null on a miss and marks a hit as most recently used.
		return (Bitmap) get(url);

	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		
		// Replaces any earlier bitmap for the URL. Growing past the byte budget evicts the least
		// recently used entries.
		put(url, bitmap);

	}

	@Override
	protected int sizeOf(Object key, Object value) {
		
		return sizeOfBitmap((String) key, (Bitmap) value);
	}

	protected int sizeOfBitmap(String key, Bitmap bitmap) {
		
		return bitmap.getRowBytes() * bitmap.getHeight();

	}

}
