/*
 * Process-wide entry point for cached image loading. getInstance lazily creates one shared
 * instance. init picks a disk or memory cache, makes sure the shared request queue exists, and
 * builds an ImageLoader over that cache. getBitmap and putBitmap use the cache directly under
 * hashed keys and turn a NullPointerException, as raised before init, into an
 * IllegalStateException.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.zaldevo.imooc.logic.init.LogicInitializer;

public class MCCacheManager {
	public static enum CacheType {
		DISK, MEMORY
	};

	private static MCCacheManager instance;
	private ImageLoader imageLoader;
	private ImageLoader.ImageCache cache;
	private RequestQueue requestQueue;

	public MCCacheManager() {

	}

	private String hashKey(String url) {
		// Keys are the URL's hashCode as a decimal string, so reads and writes must both go
		// through this method to match.
		return String.valueOf(url.hashCode());
	}

	public Bitmap getBitmap(String url) {
		try {
			return cache.getBitmap(hashKey(url));
		} catch (NullPointerException e) {
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}

	public void requestImage(String imageUrl, ImageLoader.ImageListener imageListener) {
		// Uses the field directly, without the lazy initialization that getImageLoader performs.
		imageLoader.get(imageUrl, imageListener);
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			// Runs the app's logic initializer when no loader exists yet, then returns whatever
			// the field holds afterward.
			LogicInitializer.initialize();
		}
		return imageLoader;
	}

	public static MCCacheManager getInstance() {
		if (instance == null) {
			instance = new MCCacheManager();
		}
		return instance;
	}

	public void init(Context context, String uniqueName, int memoryMax,
			Bitmap.CompressFormat compressFormat, int quality, CacheType cacheType) {

		// A null cacheType throws NullPointerException when the switch runs.
		switch (cacheType) {
		case DISK:
			cache = new DiskBitmapCache(context, uniqueName, memoryMax,
					compressFormat, quality);
			break;

		case MEMORY:
			cache = new LruBitmapCache(memoryMax);
			break;

		default:
			break;
		}

		// Falls back to a memory cache of the same size whenever the switch assigned nothing.
		if (cache == null) {
			cache = new LruBitmapCache(memoryMax);
		}
		
		// The shared queue is created only once; later init calls reuse it.
		if(RequestQueueHolder.getRequestQueue() == null) {
	        //初始化image loader
			RequestQueueHolder.init(context, "", "");
	    }
		// Each init call replaces the loader, and the new one reads and writes the cache chosen
		// above.
		imageLoader = new ImageLoader(RequestQueueHolder.getRequestQueue(), cache);
		
	}

	public void putBitmap(String url, Bitmap bmp) {

		try {
			cache.putBitmap(hashKey(url), bmp);
		} catch (NullPointerException e) {
			throw new IllegalStateException("Disk Cache Not initialized");
		}

	}
	
}
