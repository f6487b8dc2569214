/*
 * Builds a search screen on MCBaseListActivity and calls setRequestWhenCreate(false) before
 * super.onCreate. Requests start from search, which runs on the keyboard's search or done action
 * and on the search button. search trims the keyword, records it in history, resets to page 1 and
 * calls the subclass's requestData, which reads the box itself. History is stored in the
 * "search_history" preferences under searchKey as newline-joined keywords, newest first, at most
 * ten.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.ui.base.MCBaseListActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search screen: a keyword box and a paged result list. Subclasses set searchKey before onCreate;
 * it names the stored search history, offered as suggestions in the box. An empty keyword is
 * refused.
 */
public abstract class MCBaseSearchActivity extends MCBaseListActivity {

	private static final String HISTORY_PREFS = "search_history";
	/**
	 * Maximum number of keywords kept per searchKey; older ones are dropped when a new one is
	 * saved.
	 */
	private static final int HISTORY_SIZE = 10;

	/**
	 * Must be set before super.onCreate, because onCreate reads the history with it as the
	 * preference key.
	 */
	public String searchKey;
	public EditText searchEditText;
	public Context context;

	@Override
	public int getRootViewId() {
		return R.layout.common_search_layout;
	}

	@Override
	public String getFunctionTitle() {
		return getString(R.string.search_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		setRequestWhenCreate(false);
		super.onCreate(savedInstanceState);
		searchEditText = (EditText) findViewById(R.id.search_edit);
		// Suggestions are offered only when the box is an AutoCompleteTextView. The list is read
		// once here, so keywords saved later appear only after the screen is reopened.
		if (searchEditText instanceof AutoCompleteTextView) {
			((AutoCompleteTextView) searchEditText).setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, readHistory()));
		}
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false, so their default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					search();
					return true;
				}
				return false;
			}
		});
		// The back control is optional in the layout; it is wired up only when present.
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	/**
	 * Starts a new search for the keyword in the box, from page 1.
	 */
	public void search() {
		String keyword = searchEditText.getText().toString().trim();
		if (keyword.length() == 0) {
			ToastUtil.show(this, getString(R.string.search_empty_tip));
			return;
		}
		saveHistory(keyword);
		// Resetting to page 1 makes a new keyword start its results from the first page instead of
		// continuing the old paging.
		mCurrentPage = 1;
		mListView.hideFooterView();
		initLoadingWithTitle();
		requestData();
	}

	@Override
	public void onHeaderRefresh(com.zaldevo.uikit.refreshview.MCPullToRefreshView view) {
		// Pull-to-refresh with an empty box only ends the refresh animation; no request is sent.
		if (searchEditText.getText().toString().trim().length() == 0) {
			mListView.onHeaderRefreshComplete();
			return;
		}
		super.onHeaderRefresh(view);
	}

	private List<String> readHistory() {
		String stored = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).getString(searchKey, "");
		List<String> history = new ArrayList<String>();
		// The empty check matters because splitting "" returns one empty string, which would
		// appear as a blank suggestion.
		if (stored.length() > 0)
			history.addAll(Arrays.asList(stored.split("\n")));
		return history;
	}

	private void saveHistory(String keyword) {
		List<String> history = readHistory();
		// Removing the keyword before inserting it moves a repeat to the front without a
		// duplicate. For example, [a, b, c] becomes [b, a, c] after searching b.
		history.remove(keyword);
		history.add(0, keyword);
		StringBuilder sb = new StringBuilder();
		// Writes only the first ten entries, so with a full history the oldest keyword falls off.
		for (int i = 0; i < history.size() && i < HISTORY_SIZE; i++) {
			if (i > 0)
				sb.append('\n');
			// A newline is the separator, so any newline inside a keyword is replaced by a space
			// to keep it a single entry.
			sb.append(history.get(i).replace('\n', ' '));
		}
		SharedPreferences.Editor editor = getSharedPreferences(HISTORY_PREFS, MODE_PRIVATE).edit();
		editor.putString(searchKey, sb.toString());
		// commit writes synchronously, so the stored history is updated before search goes on to
		// request data.
		editor.commit();
	}
}
