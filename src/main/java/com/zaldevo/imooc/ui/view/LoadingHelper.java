package com.zaldevo.imooc.ui.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Loading indicator per key: show opens a progress dialog (on the anchor's context when no context
 * is given), hide closes the one shown under the same key.
 */
public class LoadingHelper {

	private static final Map<String, ProgressDialog> dialogs = new HashMap<String, ProgressDialog>();

	public static void show(Context context, String key, View anchor, int withTitle) {
		if (context == null && anchor != null)
			context = anchor.getContext();
		if (context == null)
			return;
		hide(key);
		ProgressDialog dialog = new ProgressDialog(context);
		if (withTitle == 1)
			dialog.setTitle("加载中");
		dialog.setMessage("正在加载...");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		try {
			dialog.show();
			dialogs.put(key, dialog);
		} catch (Exception e) {
		}
	}

	public static void hide(String key) {
		ProgressDialog dialog = dialogs.remove(key);
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
