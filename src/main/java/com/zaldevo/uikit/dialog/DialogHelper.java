/*
 * Both factories hand an indicator view and a message to build. build stacks them, centred, in a
 * padded vertical layout inside a title-less Dialog that touches outside do not cancel.
 * createLoadingDialog uses a ProgressBar and fixed text, while createDialog uses an image whose
 * animation follows the dialog's show and dismiss. Callers must call show themselves.
 */
package com.zaldevo.uikit.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Builds (does not show) small waiting dialogs. */
public class DialogHelper {
	private static final String LOADING_TEXT = "加载中...";

	public static Dialog createLoadingDialog(Context context) {
		return build(context, new ProgressBar(context), LOADING_TEXT);
	}

	/** A dialog showing the drawable, which runs the animation while the dialog shows. */
	public static Dialog createDialog(Activity activity, String message, int drawableRes, final Animation animation) {
		final ImageView image = new ImageView(activity);
		image.setImageResource(drawableRes);
		Dialog dialog = build(activity, image, message);
		if (animation != null) {
			// The animation starts only once the dialog is shown, and dismiss clears it. With a
			// null animation no listeners are set and the image stays still.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					image.startAnimation(animation);
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					image.clearAnimation();
				}
			});
		}
		return dialog;
	}

	private static Dialog build(Context context, View indicator, String message) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 dp in pixels; for example, density 1.5 gives 24, and the text gets half that, 12,
		// above it.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(indicator);
		TextView text = new TextView(context);
		text.setText(message);
		text.setPadding(0, padding / 2, 0, 0);
		layout.addView(text);
		Dialog dialog = new Dialog(context);
		// Android requires the window feature to be requested before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
