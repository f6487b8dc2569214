/*
 * A bridge object handed to a WebView so page JavaScript can open links natively. openWebView
 * ignores empty URLs. URLs ending in a known file suffix go to the system via ACTION_VIEW, and
 * every other URL opens in OpenOtherUrlActivity. Both paths launch through the activity given to
 * the one-argument constructor.
 */
package com.zaldevo.imooc.ui.openurl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaldevo.imooc.logic.utils.OpenOtherUrlActivity;
import com.zaldevo.imooc.logic.utils.WebViewUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接打开方式
 */
public class JsUrlOpener {
    private Activity activity;

    public JsUrlOpener() {
    }
    public JsUrlOpener(Activity activity) {
        this.activity = activity;
    }
    /**
     * The annotation makes this method callable from page JavaScript.
     */
    @JavascriptInterface
    public void openWebView(String url) {
        if (!TextUtils.isEmpty(url)) {
            if(isFileUrl(url)){
                openInBrowser(url);
            }else{
                startOtherUrlActivity(url);
            }
        }
    }
    private void startOtherUrlActivity(String url) {
        Intent intent = new Intent(activity, OpenOtherUrlActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public void openInBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    // 判断链接是否以文件后缀结尾
    public static boolean isFileUrl(String url){
        // Builds an end-anchored pattern from the "|"-separated suffix list, e.g. "pdf|doc" gives
        // "\.((pdf)|(doc))$". Matching is case-sensitive, and a URL with a query after the suffix,
        // like "a.pdf?x=1", does not match.
        StringBuffer sb = new StringBuffer();
        sb.append("\\.((");
        sb.append(WebViewUtils.fileSuffixes.replace("|",")|("));
        sb.append("))$");
        Pattern p = Pattern.compile(sb.toString());
        Matcher m = p.matcher(url);
        return m.find();
    }
}
