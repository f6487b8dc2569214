package com.jalnorio.common.util;

import android.graphics.Bitmap;

import com.zaldevo.imooc.logic.utils.BitmapUtils;

public class BitmapUtil {

	/** The image file at path, or null when there is none. */
	public static Bitmap getBitmap(String path) {
		return BitmapUtils.getLocalBitmap(path);
	}
}
