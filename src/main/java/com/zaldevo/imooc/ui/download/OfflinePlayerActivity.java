/*
 * Plays the downloaded file named by the "filename" extra from AppConstants.downloadPath in a
 * VideoView with standard media controls, and closes at once if that file is absent. Each span in
 * the foreground is timed: onResume stamps the start, and onPause turns the elapsed time into
 * whole seconds and passes them, with the video's duration and position, to
 * ShowMoocHelper.saveScormStudyTime. Every close goes through the overridden finish, which reports
 * RESULT_OK to the caller.
 */
package com.zaldevo.imooc.ui.download;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocHelper;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.File;

/**
 * Plays a downloaded video from its local file and reports the time watched as online play does.
 */
public class OfflinePlayerActivity extends MCBaseActivity {
	private VideoView videoView;
	private String sectionId;
	private String courseId;
	/**
	 * Wall-clock milliseconds when the screen last came to the foreground; onPause subtracts it
	 * from the current time.
	 */
	private long playStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_player);
		Bundle extras = getIntent().getExtras();
		String filename = extras.getString("filename");
		sectionId = getIntent().getStringExtra("sectionid");
		courseId = getIntent().getStringExtra("courseid");
		((TextView) findViewById(R.id.tv_title)).setText(extras.getString("sectionName"));
		videoView = (VideoView) findViewById(R.id.video_view);
		File file = new File(AppConstants.downloadPath, filename);
		// A missing file ends the screen before a media controller or a path is set, so nothing is
		// started.
		if (!file.exists()) {
			ToastUtil.show(this, "本地文件不存在");
			finish();
			return;
		}
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(file.getAbsolutePath());
		videoView.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		playStart = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		if (videoView != null && sectionId != null)
			saveStudyTime((System.currentTimeMillis() - playStart) / 1000);
		super.onPause();
	}

	/**
	 * Sends the time watched together with the time kept from earlier plays; when it cannot be
	 * sent (no network) the sum is kept for the next send.
	 */
	private void saveStudyTime(long seconds) {
		// A span of zero or fewer seconds builds no record and sends nothing.
		if (seconds <= 0)
			return;
		MCScormScoModel record = new MCScormScoModel();
		record.setId(sectionId);
		record.setCid(courseId);
		record.setType("video");
		record.setStudy_time(String.valueOf(seconds));
		// Duration and position are converted from milliseconds to whole seconds. Math.max keeps
		// the total from going below 0 when VideoView reports a negative duration.
		record.setTotal_time(String.valueOf(Math.max(0, videoView.getDuration() / 1000)));
		record.setRecordTime(String.valueOf(videoView.getCurrentPosition() / 1000));
		ShowMoocHelper.saveScormStudyTime(record, this);
	}

	@Override
	public void finish() {
		// The caller gets RESULT_OK on every close, including the missing-file path, because
		// onCreate also calls this finish.
		setResult(RESULT_OK);
		super.finish();
	}
}
