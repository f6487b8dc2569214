/*
 * A DialogFragment whose view is either inflated from a layout resource or, with layout 0, built
 * in code as a progress bar. onCreateView fills in the title, content, confirm text and list
 * adapter for whichever ids the layout has, then wires the button and list listeners. The listener
 * setters store their value and rebind at once when the view exists, so they work both before and
 * after the dialog is shown. showDialog runs pending transactions, so the fragment is already
 * added when it returns.
 */
package com.zaldevo.uikit.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

/**
 * Dialog on a layout that may hold R.id.dialog_title, dialog_content, dialog_confirm,
 * dialog_cancel and dialog_list (for the list form). Cancel dismisses the dialog and then runs its
 * listener; confirm runs its listener, or dismisses the dialog when it has none. With layout 0 it
 * is a progress wheel beside the content text.
 */
public class ConfirmDialog extends DialogFragment {
	private String title;
	private String content;
	private int layoutRes;
	private ListAdapter adapter;
	private String confirmText;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Created in onCreateView and null before then, which is why bindListeners and setConfirmText
	 * check it.
	 */
	private View root;

	/**
	 * Fragments need a public no-argument constructor for recreation; an instance built this way
	 * has no title, content or adapter and layout 0.
	 */
	public ConfirmDialog() {
	}

	public ConfirmDialog(String title, String content, int layoutRes) {
		this.title = title;
		this.content = content;
		this.layoutRes = layoutRes;
	}

	public ConfirmDialog(String title, int layoutRes, ListAdapter adapter) {
		this.title = title;
		this.layoutRes = layoutRes;
		this.adapter = adapter;
	}

	public static void showDialog(Activity activity, ConfirmDialog dialog, String tag) {
		dialog.show(activity.getFragmentManager(), tag);
		// Runs the show transaction now instead of later, so the fragment is added and can be
		// found by its tag as soon as this returns.
		activity.getFragmentManager().executePendingTransactions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the window's own title, so the title shows only through R.id.dialog_title.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (layoutRes == 0) {
			// The progress view has only the content id, so the title, confirm and list lookups
			// find nothing and are skipped.
			root = createProgressView();
		} else {
			root = inflater.inflate(layoutRes, container, false);
		}
		setText(R.id.dialog_title, title);
		setText(R.id.dialog_content, content);
		if (confirmText != null) {
			setText(R.id.dialog_confirm, confirmText);
		}
		ListView list = (ListView) root.findViewById(R.id.dialog_list);
		if (list != null && adapter != null) {
			list.setAdapter(adapter);
		}
		bindListeners();
		return root;
	}

	private View createProgressView() {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels; for example, density 2 gives 32.
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(getActivity()));
		TextView text = new TextView(getActivity());
		// Giving the text the dialog_content id lets setText fill it just as it would in an
		// inflated layout.
		text.setId(R.id.dialog_content);
		text.setPadding(padding, 0, 0, 0);
		layout.addView(text);
		return layout;
	}

	private void setText(int id, String text) {
		View view = root.findViewById(id);
		// A null text leaves the view as the layout has it, an empty text hides it, and any other
		// text shows it.
		if (view instanceof TextView && text != null) {
			((TextView) view).setText(text);
			view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		}
	}

	private void bindListeners() {
		// Setters can run before onCreateView; the binding then happens in onCreateView instead.
		if (root == null) {
			return;
		}
		View confirm = root.findViewById(R.id.dialog_confirm);
		if (confirm != null) {
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A confirm listener replaces the default dismiss, so a listener that wants
					// the dialog closed must dismiss it itself.
					if (confirmListener != null) {
						confirmListener.onClick(v);
					} else {
						dismiss();
					}
				}
			});
		}
		View cancel = root.findViewById(R.id.dialog_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before calling the listener, so the listener runs with the dialog
					// already closing.
					dismiss();
					if (cancelListener != null) {
						cancelListener.onClick(v);
					}
				}
			});
		}
		ListView list = (ListView) root.findViewById(R.id.dialog_list);
		if (list != null) {
			// Set even when null, which clears an earlier item listener.
			list.setOnItemClickListener(itemClickListener);
		}
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		this.confirmListener = listener;
		bindListeners();
	}

	public void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
		bindListeners();
	}

	public void setConfirmText(String text) {
		this.confirmText = text;
		// Before the view exists the text is only stored, and onCreateView applies it.
		if (root != null) {
			setText(R.id.dialog_confirm, text);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
		bindListeners();
	}

	@Override
	public void dismiss() {
		// The fragment manager is null when the fragment is not added, so dismissing is skipped
		// then; allowing state loss avoids the exception after the activity has saved its state.
		if (getFragmentManager() != null) {
			dismissAllowingStateLoss();
		}
	}
}
