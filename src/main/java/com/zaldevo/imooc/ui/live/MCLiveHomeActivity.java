/*
 * Displays a web page whose address arrives as the "url" intent extra, in a WebView with
 * JavaScript on and zoom off; links load back into the same view, and load errors show a dialog
 * with the error description.
 */
package com.zaldevo.imooc.ui.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

public class MCLiveHomeActivity extends MCBaseActivity {
	private WebView webView;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mclivehomeactivity);
		// MCLiveOnLineActivity puts the live link under this key.
		url = getIntent().getStringExtra("url");
		Logger.log("URL==  ", url);
		webView = (WebView) findViewById(R.id.live_home);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false); 
		// The dialog is made once and reused by every error callback, so repeated errors update
		// the same dialog instead of creating new ones.
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		webView.setWebViewClient(new WebViewClient() {
		    // Keep all navigation inside this WebView
		    @Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlx) {
		        // Returning true after loading tells the WebView this request is already handled.
		        view.loadUrl(urlx);
		        return true;
		    }
		    
		    @Override
			public void onPageFinished(WebView view, String rurl) {
		       
		    }
		    @Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				// The listener is empty; pressing OK just closes the dialog.
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertDialog.show();
			}
		});
		webView.loadUrl(url);
	}
}
