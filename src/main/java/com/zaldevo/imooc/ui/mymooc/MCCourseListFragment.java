/*
 * Loads a paged course list through a CourseSearchService, and typeCode decides both the list URL
 * and what a row tap does. requestData uses the select-course list (with id1, id2 and
 * creditTypeId) when typeCode is TYPE_CODE_SELECT_COURSE, and the general course list otherwise.
 * In EEDS mode a tap posts a selection request and, on success, broadcasts a list refresh and
 * opens the course. In other modes a tap first checks the package's selection state and opens
 * MCCoursePackageActivity with it. Both tap requests show a loading indicator and drop their
 * result if the fragment no longer has an activity.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCCoursePackageModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.base.MCBaseV4CreditListFragment;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 * Selection centre: the project's courses filtered by class and credit type. In EEDS mode the
 * row button ("选课学习") chooses the course (it then shows under my courses) and opens it;
 * otherwise ("立即学习") it opens the package, as selected or not, where it can be chosen.
 */
public abstract class MCCourseListFragment extends MCBaseV4CreditListFragment {

	/**
	 * Assigned before super.onActivityCreated, so it is already set for any request made from
	 * there on.
	 */
	private ContentLoader loader;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		loader = new CourseSearchService();
		super.onActivityCreated(savedInstanceState);
		getYiAiCourseClass();
		getCourseCreditType();
	}

	@Override
	public void requestData() {
		String classFlag = ConfigStore.getString(getActivity(), "ItemListId", "ItemListId");
		// Only the select-course list takes the two class ids; the general list sends urlFlag in
		// their place.
		if (AppConstants.TYPE_CODE_SELECT_COURSE.equals(typeCode)) {
			loader.requestSelectCourseList(AppUrls.getInstance().selectCourseListUrl, "MyMoocFragment", mCurrentPage, this,
					getActivity(), classFlag, id1, id2, creditTypeId);
		} else {
			loader.sendRequest(AppUrls.getInstance().courseListUrl, "MyMoocFragment", mCurrentPage, this, getActivity(),
					classFlag, urlFlag, creditTypeId);
		}
	}

	@Override
	public void doAfterItemClick(Object obj) {
		bntOnClic((MCCoursePackageModel) obj);
	}

	public void bntOnClic(final MCCoursePackageModel item) {
		// Any typeCode other than EEDS_MODE skips selection and goes to the package check.
		if (!AppConstants.EEDS_MODE.equals(typeCode)) {
			openPackage(item);
			return;
		}
		String classFlag = ConfigStore.getString(getActivity(), "ItemListId", "ItemListId");
		initLoadingWithTitle();
		// The selection request always asks for page 1 and sends the package's element id with the
		// stored class flag.
		loader.sendRequest(AppUrls.getInstance().selectPacCourseUrl, "MCCoursePackageActivity", 1,
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
						removeLoading();
						// The request finishes asynchronously, so the fragment may have been
						// detached by then; the result is then discarded.
						if (getActivity() == null)
							return;
						// Either signal counts as success: errorcode 1 or a success result code.
						if (result.getErrorcode() == 1 || result.getResultCode() == MCResultCode.MC_RESULT_CODE_SUCCESS) {
							ToastUtil.show(getActivity(), "选课成功");
							getActivity().sendBroadcast(new Intent(AppConstants.LIST_REFRESH_ACTION));
							openCourse(item);
						} else {
							String desc = result.getResultDesc();
							// Falls back to a generic failure text when the server gives no
							// description (null or empty).
							ToastUtil.show(getActivity(), desc == null || desc.length() == 0 ? "选课失败" : desc);
						}
					}
				}, getActivity(), item.getEleId(), classFlag, null);
	}

	private void openPackage(final MCCoursePackageModel item) {
		initLoadingWithTitle();
		// The check request sends the package's course id rather than its element id.
		loader.sendRequest(AppUrls.getInstance().checkSelectPacCourseUrl, "MCCoursePackageActivity", 1,
				new AnalyzeCallback() {
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
						removeLoading();
						if (getActivity() == null)
							return;
						int code = result.getErrorcode();
						// Codes 2001, 2002 and 2003 are each treated as an empty package: a toast
						// is shown and nothing opens.
						if (code == 2001 || code == 2002 || code == 2003) {
							ToastUtil.show(getActivity(), "课程包下没有课程");
							return;
						}
						Intent intent = new Intent(getActivity(), MCCoursePackageActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("creditType", item.getCreditType());
						bundle.putString("creditValue", item.getCreditValue());
						bundle.putSerializable("course", item);
						// The package opens as selected only when the code is 1; any other code
						// that gets this far, 0 included, opens it as not selected.
						bundle.putBoolean("selectCourseState", code == 1);
						intent.putExtras(bundle);
						startActivityForResult(intent, 10);
					}
				}, getActivity(), item.getCouserId(), null, null);
	}

	private void openCourse(MCCoursePackageModel item) {
		MCCourseModel course = new MCCourseModel();
		// Prefers the open-course id; when getOpenCouserId is null or empty, getCouserId is used
		// instead.
		course.setId(TextUtils.isEmpty(item.getOpenCouserId()) ? item.getCouserId() : item.getOpenCouserId());
		course.setName(item.getCouserName());
		course.setTeacherName(item.getExpertName());
		course.setWorkPlace(item.getExpertWork());
		Intent intent = new Intent(getActivity(), ShowMoocActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
