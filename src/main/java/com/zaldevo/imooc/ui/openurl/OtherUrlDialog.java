/*
 * A full-width, bottom-anchored DialogFragment offering three link actions (open in web view,
 * copy, reload) plus cancel. The actions' behavior comes entirely from the three listeners given
 * to the constructor. onCreateView removes the title, sets a transparent background and bottom
 * gravity, then inflates and wires the views. onStart runs later and stretches the window to
 * screen width, makes it white and applies the DialogOpenOtherUrl animation. Cancel always
 * dismisses. The three option rows get click handlers only when all three listeners are non-null,
 * so an instance built with the no-argument constructor leaves them inert.
 */
package com.zaldevo.imooc.ui.openurl;

import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.zaldevo.mooc.R;

/**
 * 点击链接打开方式选择
 */
public class OtherUrlDialog extends DialogFragment {
    private LinearLayout webViewLayout;
    private LinearLayout copyLayout;
    private LinearLayout reloadLayout;
    private Button cancelButton;
    private View rootView;
    private OnClickListener webViewListener;
    private OnClickListener copyListener;
    private OnClickListener reloadListener;

    public OtherUrlDialog() {
    }

    public OtherUrlDialog(OnClickListener webViewListener, OnClickListener copyListener, OnClickListener reloadListener) {
        this.copyListener = copyListener;
        this.webViewListener = webViewListener;
        this.reloadListener = reloadListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is shown as an embedded view, so there is no window
        // to size.
        if (getDialog() == null) {
            return;
        }
        // 获取屏幕的宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 设置Dialog的宽度等于屏幕的宽度
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        // 设置背景为白色
        getDialog().getWindow().setBackgroundDrawableResource(R.color.white);
        // 为Dialog设置动画
        getDialog().getWindow().setWindowAnimations(R.style.DialogOpenOtherUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.none);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        rootView = inflater.inflate(R.layout.dialog_openotherurlfragment, container);
        bindViews();
        bindListeners();
        return rootView;
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();// 关闭对话框
            }
        });
        // All three listeners are required. If any is missing, none of the option rows get
        // handlers.
        if (reloadListener == null || copyListener == null || webViewListener == null) {
            return;
        }
        webViewLayout.setOnClickListener(webViewListener);
        copyLayout.setOnClickListener(copyListener);
        reloadLayout.setOnClickListener(reloadListener);
    }

    private void bindViews() {
        cancelButton = (Button) findView(R.id.other_url_cancel);
        webViewLayout = (LinearLayout) findView(R.id.other_url_webview);
        copyLayout = (LinearLayout) findView(R.id.other_url_copy);
        reloadLayout = (LinearLayout) findView(R.id.other_url_reload);
    }

    private View findView(int id) {
        // rootView is assigned in onCreateView just before bindViews, so lookups must happen after
        // inflation.
        return rootView.findViewById(id);
    }
}
