/*
 * Shows a feedback web page and fills in its form with app and user details once the page has
 * loaded. onCreate loads the page and attaches a WebChromeClient. When progress reaches 100, that
 * client dismisses the loading dialog and runs a script that sets the page's appName, calls its
 * updateTipsInfo() and puts each value into the form field whose id matches the key. Page alerts
 * come back as toasts; an alert containing "成功" closes the activity.
 */
package com.jalnorio.imooc.ui.setting;

import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jalnorio.common.DeviceInfo;
import com.jalnorio.yiai.R;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class NewSuggestActivity extends MCBaseActivity {
    /**
     * Base page address; getUrl appends a fixed color query to it before loading.
     */
    private String loadUri = "http://question.example/entity/firstPage/feed_back.jsp";
    private DialogFactory dialogFactory = new DialogFactory();
    private ConfirmDialog waitingDialog;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_suggest_layout);
        mWebView = (WebView) this.findViewById(R.id.wb);
        WebViewUtils.setupWebView(mWebView);
        mWebView.loadUrl(getUrl());
        waitingDialog = dialogFactory.createLoadingDialog(this, "加载中...", 1);
        waitingDialog.setCancelable(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Logger.debug("test", "newProgress: " + newProgress);
                if (newProgress == 100) {
                    waitingDialog.dismiss();
                    //当加载完成之后
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("appName", DeviceInfo.getAppName());
                    params.put("appCode", DeviceInfo.getVersionCode());
                    params.put("packageName", DeviceInfo.getPackageName2());
                    params.put("version", DeviceInfo.getVersionName());
                    params.put("otherInfo", "");
                    params.put("loginId", ConfigStore.getValue(AppConstants.LOGIN_ID,
                            NewSuggestActivity.this).toString());

                    // Every value goes through escapeJs because it sits inside single quotes in
                    // the script; a raw quote in a name would end the string early.
                    String javaScript = "appName='" + escapeJs(DeviceInfo.getAppName())+"';" + "updateTipsInfo();";
                    // HashMap keeps no fixed order, so the field assignments run in any order, but
                    // all run after updateTipsInfo().
                    for (String key : params.keySet()) {
                        javaScript += "$('#" + key + "').val('" + escapeJs(params.get(key)) + "');";
                    }

                    // A "javascript:" URL runs the script inside the page already loaded rather
                    // than navigating away.
                    mWebView.loadUrl("javascript:" + javaScript);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning true with result.confirm() keeps the WebView from showing its own
                // alert box and lets the page's script carry on.
                if (message.contains("成功")) {
                    ToastUtil.show(NewSuggestActivity.this, message);
                    NewSuggestActivity.this.finish();
                    WebViewUtils.destroyWebView(mWebView);
                } else {
                    ToastUtil.show(NewSuggestActivity.this, message);
                }
                result.confirm();

                return true;
            }
        });
    }

    // 转义后再拼入脚本，防止引号等字符破坏或注入脚本
    private static String escapeJs(String value) {
        // Backslashes must be doubled first; done after the quote step, the backslash added to
        // "it's" would be doubled again, giving it\\'s and ending the string. Done in this order,
        // it's becomes it\'s, and a null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewUtils.destroyWebView(mWebView);
    }

    private String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(loadUri);
        sb.append("?color=028D54");
        return sb.toString();
    }
}
