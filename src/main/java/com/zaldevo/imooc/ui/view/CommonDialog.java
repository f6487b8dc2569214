/*
 * Builds a title-less, centered dialog from one shared layout and shows it, by type, as a
 * one-button message, a two-button tip or an animated loading box. Every constructor goes through
 * setupView, which picks the visible sections and wires both buttons. setMessage then writes text
 * into the label that matches the type fixed there. Callers attach per-button callbacks with
 * setButtonListener, which chains like setMessage, and each button runs its callback before
 * dismissing the dialog.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

public class CommonDialog extends Dialog {

    /**
     * Type codes read by setupView and setMessage; any other value hides no section and sends text
     * to the message label.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_TIP = 1;
    public static final int TYPE_LOADING = 2;

    public static final int BUTTON_CANCEL = 0;
    public static final int BUTTON_COMMIT = 1;

    /**
     * Kept so setMessage, which may be called long after construction, knows which label the text
     * belongs in.
     */
    private int dialogType;

    private TextView messageView;
    private TextView loadingView;
    private Button cancelButton;
    private Button commitButton;

    private View.OnClickListener commitListener;
    private View.OnClickListener cancelListener;

    public CommonDialog(Context context) {
        super(context);
        setupView(context, TYPE_TIP);
    }

    public CommonDialog(Context context, int type) {
        super(context);
        setupView(context, type);
    }

    public CommonDialog(Context context, int type, String message) {
        super(context);
        setupView(context, type);
        setMessage(message);
    }

    private void setupView(Context context, int type) {
        this.dialogType = type;
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.common_dialog_layout, null);
        setContentView(layout);
        messageView = (TextView) layout.findViewById(R.id.dialog_message);
        loadingView = (TextView) layout.findViewById(R.id.loading_message);
        cancelButton = (Button) layout.findViewById(R.id.bt_cancel);
        commitButton = (Button) layout.findViewById(R.id.bt_commit);
        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The caller's callback runs while the dialog is still showing; dismissal follows
                // whether or not a callback was set.
                if (commitListener != null) {
                    commitListener.onClick(v);
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        // Message type drops the cancel button and its divider so only commit remains; tip keeps
        // both buttons; loading hides the button section and starts the spinner animation here, so
        // it is already running on first show.
        if (type == TYPE_MESSAGE) {
            cancelButton.setVisibility(View.GONE);
            layout.findViewById(R.id.divid_line).setVisibility(View.GONE);
            layout.findViewById(R.id.loading_dialog).setVisibility(View.GONE);
        } else if(type == TYPE_TIP){
            layout.findViewById(R.id.loading_dialog).setVisibility(View.GONE);
        } else if(type == TYPE_LOADING){
            layout.findViewById(R.id.tip_dialog).setVisibility(View.GONE);
            layout.findViewById(R.id.loading_dialog).setVisibility(View.VISIBLE);
            ImageView ic_loading = (ImageView) layout.findViewById(R.id.loading_pic);
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim);
            ic_loading.startAnimation(operatingAnim);
        }

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawableResource(R.drawable.shape_corner);

        // The context must be an Activity, since the cast below reads its window manager for the
        // screen width. Width is 90% of the screen, e.g. 1080 px gives 972 px, and alpha 0.88
        // makes the whole dialog slightly translucent.
        WindowManager.LayoutParams lp = window.getAttributes();
        // 获取屏幕信息
        DisplayMetrics d = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(d);
        // 设置Window的宽高等信息
        lp.width = (int) (d.widthPixels * 0.9);
        lp.alpha = 0.88f;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);/*点击Dialog外部不消失*/
    }

    /**
     * 设置按钮监听
     */
    public CommonDialog setButtonListener(View.OnClickListener listener,int type) {
        // Codes other than the two button constants are ignored; a second call for the same button
        // replaces its listener.
        if (type == BUTTON_COMMIT) {
            commitListener = listener;
        } else if (type == BUTTON_CANCEL) {
            cancelListener = listener;
        }
        return this;
    }

    /**
     * 设置message/loading信息
     */
    public CommonDialog setMessage(String message) {
        // Routed by the type chosen at construction, so the same call fills the loading label for
        // a loading dialog and the message label for every other type.
        if (dialogType == TYPE_LOADING) {
            if (loadingView != null) {
                loadingView.setText(message);
            }
        }else {
            if (messageView != null) {
                messageView.setText(message);
            }
        }
        return this;
    }
}
