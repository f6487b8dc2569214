package com.zaldevo.imooc.logic.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the app: showLoading shows it with a message (replacing one still
 * shown), dismissLoading closes it.
 */
public class LoadingDialogUtil {

	private static LoadingDialogUtil instance;
	private ProgressDialog dialog;

	public static LoadingDialogUtil getInstance() {
		if (instance == null) {
			instance = new LoadingDialogUtil();
		}
		return instance;
	}

	public void showLoading(Context context, String message) {
		dismissLoading();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void dismissLoading() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
			}
			dialog = null;
		}
	}
}
