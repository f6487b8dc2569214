/*
 * Builds a vertical list of ten image views that all load the same image through the shared
 * loader. Maximum size grows with the index: i = 0 asks for 100×100 and i = 9 for 1000×1000. The
 * supplied transform passes each bitmap through unchanged, and resize returns null.
 */
package com.zaldevo.base.asyncimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class TestActivity extends MCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout root = new LinearLayout(this);
		setContentView(root);
		root.setOrientation(LinearLayout.VERTICAL);
		
		for(int i = 0; i < 10; i++) {
			MCImageView imageView = new MCImageView(this);
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// getImageLoader initializes the cache manager on first use, so no earlier init call
			// is needed here.
			imageView.loadImage("http://img.mukewang.com/52d11ce00001e81a06000338.jpg", MCCacheManager.getInstance().getImageLoader(), 100 * (i + 1), 100 * (i + 1), false, MCAsyncImageDefine.ImageType.RECTANGULAR_IMAGE,new BitmapTransform() {
				
				@Override
				public Bitmap resize(Bitmap bitmap, int width, int height) {
					return null;
				}
				
				@Override
				public Bitmap transform(Bitmap bitmap, MCAsyncImageDefine.ImageType imageType) {
					return bitmap;
				}
			});
			root.addView(imageView);
		}
	}

}
