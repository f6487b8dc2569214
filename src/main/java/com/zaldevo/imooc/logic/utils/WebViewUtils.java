package com.zaldevo.imooc.logic.utils;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaldevo.imooc.ui.openurl.JsUrlOpener;

public class WebViewUtils {

	/** File suffixes that JsUrlOpener hands to an outside app, separated by "|". */
	public static String fileSuffixes = "doc|docx|xls|xlsx|ppt|pptx|pdf|txt|zip|rar|apk|mp3|mp4";

	/** JavaScript, DOM storage and fitting the page to the view; links stay in the view. */
	public static void setupWebView(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient());
	}

	/** Stops the view, detaches it from its parent and frees it. */
	public static void destroyWebView(WebView webView) {
		if (webView == null) {
			return;
		}
		webView.stopLoading();
		if (webView.getParent() instanceof ViewGroup) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		webView.removeAllViews();
		webView.destroy();
	}

	/**
	 * Shows an HTML fragment, scaled to the width of the screen; links the page hands to
	 * app.openWebView open through JsUrlOpener in the activity.
	 */
	public static void loadContent(String html, WebView webView, Activity activity) {
		if (webView == null) {
			return;
		}
		String body = html == null ? "" : html;
		String page = "<html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + body + "</body></html>";
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsUrlOpener(activity), "app");
		webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
	}
}
