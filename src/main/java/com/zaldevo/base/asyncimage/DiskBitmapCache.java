/*
 * Stores Volley's image cache as files in one folder: each key maps to a file named by its hash,
 * and putBitmap compresses the bitmap into that file. getBitmap decodes the file and updates its
 * modified time, so after each write trim deletes the least recently read or written files first.
 * Both public methods lock the instance, so trim never runs while another read or write is in
 * progress.
 */
package com.zaldevo.base.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache on disk, under the cache dir in folder uniqueName; the least recently used files
 * go once the folder holds more than maxSizeBytes.
 */
public class DiskBitmapCache implements ImageLoader.ImageCache {
	private final File dir;
	private final int maxSizeBytes;
	private final Bitmap.CompressFormat compressFormat;
	private final int quality;

	public DiskBitmapCache(Context context, String uniqueName, int maxSizeBytes,
			Bitmap.CompressFormat compressFormat, int quality) {
		this.dir = new File(context.getCacheDir(), uniqueName);
		// The folder is created once, here, and putBitmap expects it to exist.
		this.dir.mkdirs();
		this.maxSizeBytes = maxSizeBytes;
		this.compressFormat = compressFormat;
		this.quality = quality;
	}

	@Override
	public synchronized Bitmap getBitmap(String key) {
		File file = fileFor(key);
		if (!file.exists()) {
			return null;
		}
		// Touching the file on each hit is what makes trim's oldest-first order a
		// least-recently-used order.
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	@Override
	public synchronized void putBitmap(String key, Bitmap bitmap) {
		File file = fileFor(key);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(compressFormat, quality, out);
		} catch (IOException e) {
			// A write that fails partway removes the file, so a later getBitmap misses instead of
			// decoding a broken image.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		trim();
	}

	/**
	 * Adds up the sizes of all files, sorts them by modified time with the oldest first, and
	 * deletes from the front until the total fits; for example, files of 40, 30 and 50 KB against
	 * a 100 KB limit lose only the oldest 40 KB file.
	 */
	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > maxSizeBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private File fileFor(String key) {
		try {
			// The name is the 32 lowercase hex digits of the MD5 of the key's UTF-8 bytes, so any
			// URL gives a fixed-length name that is valid as a file name.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b));
			}
			return new File(dir, name.toString());
		} catch (Exception e) {
			// If hashing fails, the key's hashCode is used as the name instead.
			return new File(dir, String.valueOf(key.hashCode()));
		}
	}
}
