/*
 * Shows one live lesson, fetched by the "itemsId" intent extra, and lets the user enter its
 * stream. onCreate creates the service, reads the id, sets up the views with the enter button
 * disabled, and then requests the lesson. The callback fills in the text, sets the button by the
 * lesson status and stores the live link. Clicking the button opens MCLiveHomeActivity with that
 * link. initViews must run before loadLiveData, because the callback writes to the views it finds.
 */
package com.zaldevo.imooc.ui.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.LiveLesson;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

import java.util.List;

public class MCLiveOnLineActivity extends MCBaseActivity {
	private TextView timeView, nameView, noteView;
	private Button comeInButton;
	/**
	 * Read from the "itemsId" extra and passed to getLiveLesson.
	 */
	private String itemsId;
	private CourseDataService service;
	/**
	 * Stays null until a lesson arrives, and the button stays disabled until then.
	 */
	private String liveUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liveonlineactivity);
		service = new CourseDataService();
		itemsId = this.getIntent().getStringExtra("itemsId");
		initViews();
		loadLiveData();
	}

	private void loadLiveData() {
		service.getLiveLesson(itemsId, new AnalyzeCallback() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List events) {
				// Only the first element is used. A null or empty list leaves the views as
				// initViews set them.
				boolean e = events != null && events.size() > 0;
				if (e) {
					LiveLesson liveLesson = (LiveLesson) events.get(0);
					nameView.setText(liveLesson.getTitle());
					noteView.setText(liveLesson.getNote());
					comeInButton.setText(liveLesson.getStatusText());
					timeView.setText(liveLesson.buildPlayLabel());
					// Entry is only possible while the live session is open
					comeInButton.setEnabled(liveLesson.getStatus() == 0 ? false : true);
					// Status 0 gives the off background and a disabled button; any other value
					// enables the button with the on background.
					comeInButton.setBackgroundResource(liveLesson.getStatus() == 0 ? R.drawable.live_come_in_btn_off : R.drawable.live_come_in_btn_on);
					liveUrl = liveLesson.getLiveLink();
				}
			}
		}, MCLiveOnLineActivity.this);
	}

	private void initViews() {
		timeView = (TextView) findViewById(R.id.live_time);
		nameView = (TextView) findViewById(R.id.live_name);
		noteView = (TextView) findViewById(R.id.live_note);
		comeInButton = (Button) findViewById(R.id.come_in_live);
		// The button starts off and disabled, so it can't be pressed before data loads.
		comeInButton.setBackgroundResource(R.drawable.live_come_in_btn_off);
		comeInButton.setEnabled(false);
		comeInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(MCLiveOnLineActivity.this, MCLiveHomeActivity.class);
				i.putExtra("url", liveUrl);
				startActivity(i);
			}
		});
	}

}
