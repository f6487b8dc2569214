/*
 * Shows a course's detail page: the course intro, its learning goals and one block per teacher,
 * with a placeholder when there are no teachers. When the host activity is ready, the fragment
 * looks up its views in the activity's hierarchy and asks a CourseSearchService for the details,
 * passing itself as the AnalyzeCallback. OnAnalyzeBackBlock then fills the text views and rebuilds
 * the teacher list. refreshCourse issues the same request again, so it depends on
 * onActivityCreated having set contentLoader and course first.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.model.CourseDetailModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.utils.WebViewUtils;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.imooc.ui.base.BaseFragment;

import java.util.List;

public class CourseDetailFragment  extends BaseFragment implements AnalyzeCallback{
	
	private ContentLoader contentLoader;
	private MCCourseModel course;
	private LinearLayout teacherLayout;
	private TextView courseInfoView;
	private TextView noInfoView;
	private TextView courseNameView;
	private TextView targetInfoView;
	private boolean recordSynced;
	/**
	 * Only read and written through these accessors; nothing in this class sets it.
	 */
	public boolean isRecordSynced() {
		return recordSynced;
	}

	public void setRecordSynced(boolean recordSynced) {
		int course_details_page_name = R.string.course_details_page_name;
		this.recordSynced = recordSynced;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		contentLoader = new CourseSearchService();
		// The host must be a ShowMoocActivity, or this cast throws; the course it returns supplies
		// the id for the detail request.
		course = ((ShowMoocActivity) getActivity()).getCourse();
		// Views are found through the activity rather than the fragment's own view, so this
		// fragment's layout must already be attached to the activity's window.
		teacherLayout = (LinearLayout) getActivity().findViewById(R.id.teacher_layout);
		courseInfoView = (TextView)getActivity().findViewById(R.id.course_info);
		noInfoView = (TextView)getActivity().findViewById(R.id.no_info);
		courseNameView = (TextView)getActivity().findViewById(R.id.course_name);
		contentLoader.loadCourseDetail(null, course.getId(), this, getActivity());
		targetInfoView =  (TextView)getActivity().findViewById(R.id.target_info);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root's XML layout parameters are not resolved
		// against any container.
		View v = inflater.inflate(R.layout.course_detail_layout, null);
		return v;
	}

	// 刷新课程
	public void refreshCourse(MCCourseModel course) {
		// A request is sent only when a course was loaded before and the new id differs from it;
		// this.course itself is not replaced here.
		if(this.course!=null && this.course.getId()!=course.getId()){
			contentLoader.loadCourseDetail(null, course.getId(), this, getActivity());
		}
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List data) {
		CourseDetailModel courseModel = null;
		
		// contentLoader stays null if onActivityCreated has not run, so no request can come back
		// before the views exist. On any result other than success, courseModel stays null and the
		// final branch below does nothing.
		if(serviceResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS){
			if(data==null){
				return;
			}
			// Only the first element of the list is read; the service is expected to return a
			// single CourseDetailModel.
			courseModel = (CourseDetailModel) data.get(0);
			if(courseModel == null){
				return;
			}
			if(courseModel != null){
				// An empty value and the literal text "null" both count as missing and get the
				// placeholder. Any other value is rendered as HTML.
				if(!TextUtils.isEmpty(courseModel.getCourseInfo()) && !"null".equals(courseModel.getCourseInfo())){
					courseInfoView.setText(Html.fromHtml(courseModel.getCourseInfo()));
				}else{
					courseInfoView.setText("暂无");
				}
				if(!TextUtils.isEmpty(courseModel.getTargetInfo()) && !"null".equals(courseModel.getTargetInfo())){
					targetInfoView.setText(Html.fromHtml(courseModel.getTargetInfo()));
				}else{
					targetInfoView.setText("暂无");
				}
			}
			ShowMoocActivity showMoocActivity = (ShowMoocActivity) getActivity();
			try{
				if(showMoocActivity!=null && showMoocActivity.getCourse()!=null){
					courseNameView.setText(showMoocActivity.getCourse().getName());
				}

				// The placeholder's height comes from a dp constant converted to pixels for this
				// screen.
				int height = ScreenUtils.getInstance(getActivity()).dpToPx(AppConstants.NO_INFO_HEIGHT);
				ViewGroup.LayoutParams layoutParams = noInfoView.getLayoutParams();
				layoutParams.height = height;
				noInfoView.setLayoutParams(layoutParams);
				// Old teacher rows are cleared first, so a second callback, for example after
				// refreshCourse, does not append duplicates.
				if(teacherLayout.getChildCount()>0){
					teacherLayout.removeAllViews();
				}
				// A non-null but empty teacher list shows the placeholder and stops here. A null
				// list falls through, and the loop below is skipped.
				if(courseModel.getTeachers()!=null && courseModel.getTeachers().size()==0){
					noInfoView.setVisibility(View.VISIBLE);
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
				// On any failure while preparing the views, the teacher area is hidden and the
				// placeholder is shown instead.
				teacherLayout.setVisibility(View.GONE);
				noInfoView.setVisibility(View.VISIBLE);
				return;
			}
		}

		// This is reached only with a successful, non-null model whose teacher list is null or
		// non-empty.
		if(serviceResult.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY || courseModel == null){

		}else{
			try{
				if(courseModel.getTeachers()!=null){
					for(int i=0;i<courseModel.getTeachers().size();i++){
						MCUserModel teacher = (MCUserModel) courseModel.getTeachers().get(i);
						TeacherLayout teacherLay = new TeacherLayout(getActivity());
						WebView teacherInfo = (WebView) teacherLay.findViewById(R.id.teacher_info);
						TextView teacherName = (TextView) teacherLay.findViewById(R.id.teacher_name);
						View bottomLine =  teacherLay.findViewById(R.id.bottom_line);
						teacherName.setText(teacher.getNickname());
						// The name is set but hidden, so only the description is visible for each
						// teacher.
						teacherName.setVisibility(View.GONE);
						// Descriptions are loaded into a WebView, with the same empty or "null"
						// check as the course text.
						if(!TextUtils.isEmpty(teacher.getDesc()) && !("null".equals(teacher.getDesc()))){
							WebViewUtils.loadContent(teacher.getDesc(), teacherInfo, getActivity());
						}else{
							WebViewUtils.loadContent("暂无", teacherInfo, getActivity());
						}
						// Only the last row hides its separator; with 3 teachers, index 2 hides it
						// and indexes 0 and 1 keep theirs.
						if(i == courseModel.getTeachers().size()-1){
							bottomLine.setVisibility(View.GONE);
						}
						teacherLayout.addView(teacherLay);
						// Once at least one teacher row is added, the placeholder is hidden.
						noInfoView.setVisibility(View.GONE);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				teacherLayout.setVisibility(View.GONE);
				noInfoView.setVisibility(View.VISIBLE);
			}
		}
	}
}
