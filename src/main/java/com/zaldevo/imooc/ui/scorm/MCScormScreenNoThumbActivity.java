/*
 * Runs the slide-and-video screen without a thumbnail strip: it uses its own layout, gives the
 * video screen a ratio of 5/7 and gives the slide view 0.
 */
package com.zaldevo.imooc.ui.scorm;

import android.os.Bundle;

import cn.com.zaldevo.mooc.R;

public class MCScormScreenNoThumbActivity extends MCScormSFPScreenBaseActivity{

	private static final double NO_THUMB_SCREEN_RATIOE = (double) 5 / 7;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLayoutId(R.layout.sfp_scorm_no_thumb_activity_layout);
		positionRatios.put(R.id.fm_video_screen, NO_THUMB_SCREEN_RATIOE);
		positionRatios.put(R.id.fm_video_ppt, 0d);
		super.onCreate(savedInstanceState);
	}
	
}
