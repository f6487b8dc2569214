/*
 * Shows a section's video page in a WebView and runs a study timer only while the screen is in the
 * foreground. onCreate reads the "section" and "url" extras and loads the page. onResume starts
 * and updates the timer for the video type handled here, and onPause stops it, so the timer counts
 * only visible time. onDestroy releases the WebView.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class MCQINIUVideoActivity extends MCBaseActivity{
	
	private WebView webView;
	private MCSectionModel section;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qivideo_layout);
		initWebView();
	}

	private void initWebView() {
		// The Intent must carry extras with a serialized section, because section is read without
		// a null check in onResume and onPause.
		section = (MCSectionModel) this.getIntent().getExtras().getSerializable("section");
		url = getIntent().getExtras().getString("url");
		webView = (WebView) this.findViewById(R.id.wv_content);
		WebViewUtils.setupWebView(webView);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing the
		// URL to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MCBaseDefine.MCMediaType sectionType = section.getType();
		if(sectionType == MCBaseDefine.MCMediaType.MC_QINIU_VIDEO_TYPE){//秦牛视频
			ShowMoocHelper.startStudyTimer(section.getId(), section.getOrgName(), "qiniu",this);
			ShowMoocHelper.updateTimer(section.getId(), section.getCourseId(), null);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MCBaseDefine.MCMediaType sectionType = section.getType();
		if(sectionType == MCBaseDefine.MCMediaType.MC_QINIU_VIDEO_TYPE){//秦牛视频
			ShowMoocHelper.stopStudyTimer(section.getId());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView != null){
			webView.clearView();
			webView.destroy();
			// Clearing the reference makes the null check above skip any later call.
			webView = null;
		}
	}
	
}
