/*
 * Shows the page from the "url" extra in a web view set up by WebViewUtils. A long press opens
 * OtherUrlDialog with three actions on the current address: open it externally, copy it, or reload
 * it. Back steps through the page history before closing the screen.
 */
package com.zaldevo.imooc.logic.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zaldevo.imooc.ui.openurl.OtherUrlDialog;
import com.zaldevo.uikit.toast.ToastUtil;

/**
 * Shows the page given in the "url" extra in a web view of its own. A long press offers
 * OtherUrlDialog: open the page in the browser, copy its address, or reload it.
 */
public class OpenOtherUrlActivity extends Activity {

	private WebView webView;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		WebViewUtils.setupWebView(webView);
		setContentView(webView);
		url = getIntent().getStringExtra("url");
		// Without a "url" extra the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showOpenWith();
				// Returning true consumes the long press, so the web view does not run its own
				// long-press handling.
				return true;
			}
		});
	}

	private void showOpenWith() {
		// A one-slot array lets the listeners, created before the dialog exists, dismiss it later.
		final OtherUrlDialog[] dialog = new OtherUrlDialog[1];
		dialog[0] = new OtherUrlDialog(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
				ToastUtil.show(OpenOtherUrlActivity.this, "链接已复制");
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				webView.reload();
			}
		});
		dialog[0].show(getFragmentManager(), "openWith");
	}

	@Override
	public void onBackPressed() {
		// Goes back through the web view's history first and closes the screen only when there is
		// no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the web view before the activity itself is torn down.
		WebViewUtils.destroyWebView(webView);
		super.onDestroy();
	}
}
