/*
 * Holds ImageType, the value that MCImageView.loadImage passes to BitmapTransform.transform.
 */
package com.zaldevo.base.asyncimage;

public class MCAsyncImageDefine {
	public static enum ImageType {
		RECTANGULAR_IMAGE, CICLE_IMAGE
	}
}
