/*
 * Shows a section's rich text in a WebView. If the section passed in already has a note, the note
 * is shown directly, and a title-bar toggle switches to getNoteEn text when that exists. Otherwise
 * the content is fetched through CourseSearchService behind a loading dialog, and
 * OnAnalyzeBackBlock loads the first returned resource. onDestroy releases the WebView.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.model.MCResourceModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.DialogHelper;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class PicTxtWebviewActivity extends MCBaseActivity implements
		AnalyzeCallback {
	private WebView webView;

	private ContentLoader dataLoader;
	private MCSectionModel section;
	private Animation loadingAnim;
	private Dialog loadingDialog;
	BaseTitleView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_txt);
		webView = (WebView) findViewById(R.id.wb_pictxt);
		titleView = (BaseTitleView) findViewById(R.id.rl_titile);
		titleView.setRightTextColor(Color.BLACK);
		// The section must arrive as the "section" Serializable extra; every branch below reads
		// it.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			section = (MCSectionModel) bundle.getSerializable("section");
		}
		// An empty note means the content must be fetched. This activity is passed as the
		// callback, so the result arrives in OnAnalyzeBackBlock.
		if (TextUtils.isEmpty(section.getNote())) {
			dataLoader = new CourseSearchService();
			loadingAnim = AnimationUtils.loadAnimation(this,
					R.anim.dialog_loading_anim);
			loadingDialog = DialogHelper.createDialog(this, getString(R.string.choice_dialog_loading),
					R.drawable.dialog_loading, loadingAnim);
			// Without an id no request is made and the dialog never shows, so the page stays
			// blank.
			if (!TextUtils.isEmpty(section.getId())) {
				dataLoader.load(section.getId(), this, this);
				loadingDialog.show();
			}
		} else {
			// The note is already known to be non-empty here; the toggle is shown only when
			// English text exists as well.
			if(!TextUtils.isEmpty(section.getNote()) && !TextUtils.isEmpty(section.getNoteEn())){
				titleView.setRightTextVisible(true);
				titleView.setRightText("英文");
			}else{
				titleView.setRightTextVisible(false);
			}
			WebViewUtils.loadContent(section.getNote(), webView,this);
		}
		titleView.setTitle(section.getOrgName());
		titleView.setRigTextListener(new BaseTitleView.OnRightViewClickListener() {
			
			@Override
			public void onRightViewClick() {
				// The right-hand label holds the state. "英文" means the note is showing, so a click
				// loads noteEn and flips the label to "中文". A click on "中文" restores the note and
				// the label.
				if("英文".equals(titleView.getRightText())){
					titleView.setRightText("中文");
					WebViewUtils.loadContent(section.getNoteEn(),webView,PicTxtWebviewActivity.this);
				}else if("中文".equals(titleView.getRightText())){
					titleView.setRightText("英文");
					WebViewUtils.loadContent(section.getNote(),webView,PicTxtWebviewActivity.this);
				}
			}
		});
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult mcServiceResult,
			List resourceModelList) {
		// The dialog exists here because only the fetch branch in onCreate creates it and starts
		// the request that leads to this callback.
		loadingDialog.dismiss();
		// On success only the first element of a non-empty list is shown. Both other branches show
		// the same "暂无内容" toast, so any non-success result ends in that toast.
		if (mcServiceResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			if (resourceModelList != null && resourceModelList.size() > 0) {
				MCResourceModel mcResourceModel = (MCResourceModel) resourceModelList
						.get(0);
				if (mcResourceModel != null) {
					WebViewUtils.loadContent(mcResourceModel.getContent(), webView,this);
				}
			}

		} else if (mcServiceResult.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY
				&& mcServiceResult.isExposedToUser()) {
			ToastUtil.show(this,"暂无内容");
		} else {
			ToastUtil.show(this, "暂无内容");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets WebViewUtils release the WebView once the activity is destroyed.
		WebViewUtils.destroyWebView(webView);
	}

}
