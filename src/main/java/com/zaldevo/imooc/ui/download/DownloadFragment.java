/*
 * Menu page that lists downloads by course. It asks the download node loader for video and SFP
 * nodes and shows one row per course with its name and image. A row opens DownloadSectionsActivity
 * for that course, and each later return to the page reloads the list from the first page.
 */
package com.zaldevo.imooc.ui.download;

import android.content.Intent;
import android.os.Bundle;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.download.MCDownloadVideoNode;
import com.zaldevo.imooc.logic.service.DownloadNodeLoader;
import com.zaldevo.imooc.logic.service.DownloadNodeLoaderImpl;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * Menu page "downloads": one row per course with downloaded or queued sections; a row opens the
 * course's sections.
 */
public class DownloadFragment extends MCBaseV4ListFragment {
	private DownloadNodeLoader loader = new DownloadNodeLoaderImpl();
	private boolean resumed;

	@Override
	public String getNoDataTip() {
		return "没有下载的课程";
	}

	@Override
	public void initAdapter() {
		// Every row first gets the default course image, then the image URL when there is one.
		adapter = new CourseAdapter(getActivity(), R.layout.item_download_course) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCDownloadVideoNode node = (MCDownloadVideoNode) item;
				viewHolder.setText2(R.id.name, node.getCourseName());
				viewHolder.setDefaultImageResId2(R.id.image, R.drawable.course_default_bg);
				if (node.getCourseImageUrl() != null)
					viewHolder.setImageUrl3(R.id.image, node.getCourseImageUrl());
			}
		};
	}

	@Override
	public void requestData() {
		// Loads video and SFP nodes together and passes this fragment as the callback.
		loader.loadCourseNodes(MCDownloadNodeType.MC_SFP_AND_VIDEO_TYPE, this, getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from a course's sections, deletions show at once.
		if (resumed && mListView != null) {
			mCurrentPage = 1;
			requestData();
		}
		resumed = true;
	}

	@Override
	public void doAfterItemClick(Object obj) {
		MCDownloadVideoNode node = (MCDownloadVideoNode) obj;
		Intent intent = new Intent(getActivity(), DownloadSectionsActivity.class);
		Bundle bundle = new Bundle();
		// Passed as a Serializable so DownloadSectionsActivity receives the same course id object
		// type.
		bundle.putSerializable("courseId", node.getCourseId());
		bundle.putString("courseName", node.getCourseName());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
