package com.zaldevo.base.dialog;

import android.app.Activity;
import android.app.FragmentManager;

import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import cn.com.zaldevo.mooc.R;

/**
 * Creates and shows the app's dialogs: a waiting dialog with a message (cancelable when the flag
 * is 1) and a confirm dialog on R.layout.okcancel_dialog1.
 */
public class DialogFactory {

	public DialogFactory() {
	}

	public static FragmentManager getFragmentManager(Activity activity) {
		return activity.getFragmentManager();
	}

	public ConfirmDialog createLoadingDialog(Activity activity, String message, int cancelable) {
		ConfirmDialog dialog = new ConfirmDialog("", message, 0);
		dialog.setCancelable(cancelable == 1);
		ConfirmDialog.showDialog(activity, dialog, "loading");
		return dialog;
	}

	public ConfirmDialog createConfirmDialog(Activity activity, String message) {
		ConfirmDialog dialog = new ConfirmDialog("", message, R.layout.okcancel_dialog1);
		ConfirmDialog.showDialog(activity, dialog, "confirm");
		return dialog;
	}

	public void showToast(Activity activity, String message) {
		ToastUtil.show(activity, message);
	}
}
