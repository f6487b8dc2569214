/*
 * Hosts the password recovery or change page in a WebView, with the title chosen from the intent
 * action. The page talks back through the "app" JavaScript interface: onInit sets isOut, and
 * onOver closes the screen according to the action. isOut decides whether the back key and the
 * title's left button leave with result 638 or step back through WebView history. Page alerts are
 * shown as toasts, and an alert containing "成功" also closes the screen.
 */
package com.jalnorio.imooc.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalnorio.yiai.R;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

public class NewForgotPasswordActivity extends MCBaseActivity implements
		AnalyzeCallback {
	private WebView mWebView;
	private Context context;
	private String uid;
	private ConfirmDialog waitingDialog;
	private ProgressBar progressBar;
	private DialogFactory dialogFactory = new DialogFactory();
	private BaseTitleView rl_titile;
	private String paperFlag;
	/**
	 * Base address from AppUrls; getUrl appends a colour query parameter to it before loading.
	 */
	private String loadUri = AppUrls.getInstance().forgotPasswordUrl;

	/**
	 * Set from the page through onInit. Once true, back and the title's left button leave with
	 * result 638 instead of walking WebView history.
	 */
	boolean isOut = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_forgot_password_layout);
		this.context = getApplicationContext();

		rl_titile = (BaseTitleView) this.findViewById(R.id.rl_titile);
		Intent intent = this.getIntent();
		paperFlag = intent.getAction();
		// "loginPaper" and "setPaper" pick the title; any other action keeps the title from the
		// layout.
		if("loginPaper".equals(paperFlag)){
			rl_titile.setTitle("找回密码");
		}else if("setPaper".equals(paperFlag)){
			rl_titile.setTitle("修改密码");
		}
		
		
		mWebView = (WebView) findViewById(R.id.wb);
		progressBar = (ProgressBar) findViewById(R.id.progressBarP);
		progressBar.setVisibility(View.VISIBLE);

		WebViewUtils.setupWebView(mWebView);
		// The page reaches JsBackNative as window.app to call onOver and onInit.
		mWebView.addJavascriptInterface(new JsBackNative(this), "app");
		mWebView.loadUrl(getUrl());
		uid = ConfigStore.getValue(AppConstants.KEY_UID, this).toString();

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Logger.debug("test", "newProgress: " + newProgress);
				// At 100 the bar is hidden. Lower values update its progress, and it is shown
				// again only if it is INVISIBLE.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);

				} else {
					if (View.INVISIBLE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// An alert containing "成功" (success) is toasted, and then the activity finishes
				// and its WebView is destroyed. Any other alert is only toasted.
				if (message.contains("成功")) {
					ToastUtil.show(NewForgotPasswordActivity.this, message);

					finish();
					WebViewUtils.destroyWebView(mWebView);

				} else {
					ToastUtil.show(NewForgotPasswordActivity.this, message);
				}

				// Confirming the JsResult and returning true replaces the default alert dialog and
				// lets the page's script continue.
				result.confirm();
				return true;
			}
		});

		
		rl_titile.leftImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same rule as the back key in onKeyDown: leave with 638 once the page has called
				// onInit, otherwise go back in history or close.
				if (isOut) {
					NewForgotPasswordActivity.this.setResult(638);
					NewForgotPasswordActivity.this.finish();
				} else {
					if (mWebView.canGoBack()) {
						mWebView.goBack();
					} else {
						finish();
					}
				}

			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true when back is handled here, either by leaving with 638 or by going back in
		// history. Other keys, and back with no history, go to the superclass.
		boolean bRet = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && isOut) {
			this.setResult(638);
			this.finish();
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				bRet = super.onKeyDown(keyCode, event);
			}
		}
		return bRet;
	}

	public class JsBackNative {
		Context context;

		public JsBackNative(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void onOver() {
			// "loginPaper" just closes; "setPaper" closes with result 638. Any other action makes
			// this call do nothing.
			if("loginPaper".equals(paperFlag)){
				finish();
			}else if("setPaper".equals(paperFlag)){
				NewForgotPasswordActivity.this.setResult(638);
				NewForgotPasswordActivity.this.finish();
			}
		}
		@JavascriptInterface
		public void onInit() {
			isOut = true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebViewUtils.destroyWebView(mWebView);
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult resultBack, List arg1) {
		// Only non-success results are examined. An EMPTY result shows its description as a long
		// toast.
		if (resultBack.getResultCode() != MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {

			if (resultBack.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
				Toast.makeText(this, resultBack.getResultDesc(),
						Toast.LENGTH_LONG).show();
			} else if (resultBack.isExposedToUser()) {
			}
		}
	}

	private String getUrl() {
		// The colour is passed as hex digits without a leading '#'.
		return loadUri + "?color=028D54";
	}
}
