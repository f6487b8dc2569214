package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;

/**
 * Applied to a loaded bitmap before it is shown: first resize (null keeps the bitmap), then
 * transform for the image type.
 */
public interface BitmapTransform {
	public Bitmap resize(Bitmap bitmap, int width, int height);

	public Bitmap transform(Bitmap bitmap, MCAsyncImageDefine.ImageType imageType);
}
