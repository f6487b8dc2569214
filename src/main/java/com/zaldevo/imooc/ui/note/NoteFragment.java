/*
 * Pages through the user's notes with loadMyNotes and shows a tapped note in a dialog. The row
 * adapter and the dialog are static so MCMyNoteSearchActivity can reuse the same row layout and
 * detail view for its results.
 */
package com.zaldevo.imooc.ui.note;

import android.app.AlertDialog;
import android.content.Context;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.logic.model.MCMyNoteModel;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * Menu page "my notes": the user's notes, newest first; a tap shows the whole note.
 */
public class NoteFragment extends MCBaseV4ListFragment {
	private CourseDataService dataSource = new CourseDataService();

	public static CourseAdapter createAdapter(Context context) {
		return new CourseAdapter(context, R.layout.item_note) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCMyNoteModel note = (MCMyNoteModel) item;
				viewHolder.setText2(R.id.tv_title, note.getTitle());
				viewHolder.setText2(R.id.tv_content, note.getContent());
				// When getUpdateDate is null, the creation date is shown instead.
				viewHolder.setText2(R.id.tv_time, note.getUpdateDate() != null ? note.getUpdateDate() : note.getCreateDate());
			}
		};
	}

	public static void showNote(Context context, MCMyNoteModel note) {
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(context).setTitle(note.getTitle()).setMessage(note.getContent())
				.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	public int getNoDataImage() {
		return R.drawable.no_message_icon;
	}

	@Override
	public String getNoDataTip() {
		return "笔记列表为空";
	}

	@Override
	public void initAdapter() {
		adapter = createAdapter(getActivity());
	}

	@Override
	public void requestData() {
		// The second argument is the keyword that the note search screen fills with typed text;
		// here it is empty.
		dataSource.loadMyNotes(mCurrentPage, "", this, getActivity());
	}

	@Override
	public void doAfterItemClick(Object obj) {
		showNote(getActivity(), (MCMyNoteModel) obj);
	}
}
