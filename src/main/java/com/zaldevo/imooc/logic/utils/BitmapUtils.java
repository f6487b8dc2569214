package com.zaldevo.imooc.logic.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtils {

	/** Decodes a picture file; null when the path is empty, missing or not a picture. */
	public static Bitmap getLocalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
