/*
 * After each edit, strips every character that is not an ASCII letter or a CJK ideograph in U+4E00
 * to U+9FA5, then puts the caret back near where it was.
 */
package com.jalnorio.imooc.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 只允许输入中文和字母
 */
public class LimitInputTextWatcher implements TextWatcher {
	private static final String REGEX = "[^a-zA-Z\u4E00-\u9FA5]";
	private EditText et;

	public LimitInputTextWatcher(EditText et) {
		this.et = et;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable editable) {
		String str = editable.toString();
		String inputStr = str.replaceAll(REGEX, "");
		// The text is rewritten only when something was removed. setText fires this watcher again,
		// and that second pass finds nothing to strip, which ends the loop.
		if (!str.equals(inputStr)) {
			// The caret moves left by the number of removed characters, clamped to the new text.
			// For example, end 5 with 2 removed gives 3.
			int selection = et.getSelectionEnd() - (str.length() - inputStr.length());
			et.setText(inputStr);
			et.setSelection(Math.max(0, Math.min(selection, inputStr.length())));
		}
	}
}
