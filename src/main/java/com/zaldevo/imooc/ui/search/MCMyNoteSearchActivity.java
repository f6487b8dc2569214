/*
 * Searches the user's notes: it sets its own history key, reuses NoteFragment's row adapter and
 * dialog, and passes the trimmed keyword to loadMyNotes in the slot where the notes page sends an
 * empty string.
 */
package com.zaldevo.imooc.ui.search;

import android.os.Bundle;

import com.zaldevo.imooc.logic.model.MCMyNoteModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.note.NoteFragment;

/**
 * Searches the user's notes by keyword.
 */
public class MCMyNoteSearchActivity extends MCBaseSearchActivity {
	private CourseDataService noteSearcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, which reads the history under this key. A separate key keeps
		// note searches apart from question searches.
		this.searchKey = "SEARCH_KEY_MY_NOTE";
		this.noteSearcher = new CourseDataService();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAdapter() {
		adapter = NoteFragment.createAdapter(this);
	}

	@Override
	public void requestData() {
		noteSearcher.loadMyNotes(mCurrentPage, searchEditText.getText().toString().trim(), this, this);
	}

	@Override
	public void doAfterItemClick(Object clickItem) {
		NoteFragment.showNote(this, (MCMyNoteModel) clickItem);
	}
}
