/*
 * Searches the full course catalogue and shows each match with its name, description, image and a
 * fixed "立即学习" label. onCreate sets the search key and a CourseSearchService before calling
 * super.onCreate. requestData sends the current page and the typed text, with this activity as the
 * callback. Clicking a result opens ShowMoocActivity for that course.
 */
package com.zaldevo.imooc.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

public class MCAllCourseSearchActivity extends MCBaseSearchActivity implements
		AdapterView.OnItemClickListener,AnalyzeCallback, MCPullToRefreshView.OnHeaderRefreshListener,MCPullToRefreshView.OnFooterRefreshListener {
	private ContentLoader courseSearcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.searchKey = "SEARCH_KEY_ALL_COURSE";
		this.courseSearcher = new CourseSearchService();
		super.onCreate(savedInstanceState);

	}

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(this, R.layout.allcourse_item_layout) {
			@Override
			protected void convert(AdapterViewHolder viewHolder, Object item) {
				MCCourseModel course = (MCCourseModel) item;
				bindCourseItem(viewHolder, course);
			}

			protected void bindCourseItem(AdapterViewHolder viewHolder,
					MCCourseModel course) {
				// Every row of this list hides the download, credit type and credit value views.
				viewHolder.setVisible(R.id.downloading_img, false);
				viewHolder.setVisible(R.id.credit_Type, false);
				viewHolder.setVisible(R.id.credit_Value, false);
				viewHolder.setText2(R.id.name, course.getName());
				viewHolder.setText2(R.id.desc, course.getDescription());
				viewHolder.setText2(R.id.tv_starstudenty, "立即学习");
				viewHolder.setDefaultImageResId2(R.id.image, R.drawable.course_default_bg);
				viewHolder.setImageUrl3(R.id.image, course.getImageUrl());
			}
		};

	}

	@Override
	public void requestData() {
		// Each call asks for the page in mCurrentPage using the text now in the search box, so a
		// change to either changes the next request.
		this.courseSearcher.searchCourses(this.mCurrentPage,this.searchEditText.getText()
				.toString(), this, this.context);
	}
	
	@Override
	public void doAfterItemClick(Object clickItem) {
		MCCourseModel course = (MCCourseModel) clickItem;
		Intent intent = new Intent(this, ShowMoocActivity.class);
		Bundle bundle = new Bundle();
		// The whole MCCourseModel is passed under the "course" extra, so it has to be
		// Serializable, and the screen is started with request code 10.
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 10);
	}

}
