package com.zaldevo.imooc.ui.download;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocHelper;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * Plays a downloaded video from its local file. The time watched is added to the section's local
 * study record, which the record sync sends once the network is back.
 */
public class OfflinePlayerActivity extends MCBaseActivity {
	private VideoView videoView;
	private String sectionId;
	private String courseId;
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
			saveStudyTime((System.currentTimeMillis() - playStart) / 1000, videoView.getCurrentPosition() / 1000);
		super.onPause();
	}

	private void saveStudyTime(long seconds, int position) {
		List<MCScormScoModel> records = ScormScoDbUtil.querySelected("id=?", new String[] { sectionId }, this);
		boolean isNew = records == null || records.isEmpty();
		MCScormScoModel record = isNew ? new MCScormScoModel() : records.get(0);
		long studied = 0;
		try {
			studied = Long.parseLong(record.getStudy_time());
		} catch (Exception e) {
		}
		record.setId(sectionId);
		record.setCid(courseId);
		record.setType("video");
		record.setStudy_time(String.valueOf(studied + seconds));
		record.setRecordTime(String.valueOf(position));
		ShowMoocHelper.saveStudyRecord(record, isNew, this);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
