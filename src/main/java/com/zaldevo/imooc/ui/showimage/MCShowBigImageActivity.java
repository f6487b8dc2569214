/*
 * Full-screen viewer that takes one remote image into an MCImageView, keeps no state and returns
 * nothing to its caller.
 */
package com.zaldevo.imooc.ui.showimage;

import android.os.Bundle;
import android.view.View;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

/**
 * Shows the image at the AppConstants.KEY_IMAGE_URL extra full screen; a tap closes it.
 */
public class MCShowBigImageActivity extends MCBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_image_layout);
		MCImageView imageView = (MCImageView) findViewById(R.id.big_image);
		String url = getIntent().getStringExtra(AppConstants.KEY_IMAGE_URL);
		// Without the extra the view keeps its layout image, and a tap still closes the screen.
		if (url != null) {
			imageView.setImageUrl(url);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
