/*
 * Every bitmap passed to setImageBitmap is redrawn into a new square ARGB_8888 bitmap whose side
 * is the source's shorter side, with only a centred disc painted; null passes through unchanged.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zaldevo.base.asyncimage.MCImageView;

/**
 * Image view that loads by URL like MCImageView and shows every bitmap cropped to a circle.
 */
public class CircleImageView extends MCImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm == null ? null : toCircle(bm));
	}

	private static Bitmap toCircle(Bitmap source) {
		// The square's side is the shorter edge, so the circle fits inside the source.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// The shift centres the crop: a 200×100 source gives size 100 and a shift of (-50, 0), so
		// the middle 100 columns fill the square.
		matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		// The radius is half the side; a new ARGB_8888 bitmap starts transparent, so the corners
		// stay clear.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
