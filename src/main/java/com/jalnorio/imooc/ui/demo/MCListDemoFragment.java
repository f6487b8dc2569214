/*
 * Shows a paged list of courses. requestData asks MCCommonService for the page in mCurrentPage,
 * passing this fragment and its activity, and the adapter built in initAdapter binds MCDemoModel
 * rows to allcourse_item_layout. Tapping an item opens ShowMoocActivity with that item under the
 * "course" extra. The empty state has its own icon and tip text.
 */
package com.jalnorio.imooc.ui.demo;

import android.content.Intent;
import android.os.Bundle;

import com.jalnorio.imooc.logic.model.MCDemoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.logic.service_.MCCommonServiceInterface;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;

import java.io.Serializable;

public class MCListDemoFragment extends MCBaseV4ListFragment {

    private MCCommonServiceInterface service;

    @Override
    public int getNoDataImage() {
        return R.drawable.no_course_icon;
    }

    @Override
    public String getNoDataTip() {
        return getResources().getString(
                R.string.no_focus_course_label);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The service is created before the superclass call, so it is already set if that call
        // leads to requestData.
        service = new MCCommonService();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void requestData() {
        service.getAllCourse(mCurrentPage, "", this, getActivity());
    }

    @Override
    public void doAfterItemClick(Object obj) {
        Intent intent = new Intent(getActivity(), ShowMoocActivity.class);
        Bundle extras = new Bundle();
        // The clicked item must implement Serializable, or this cast throws ClassCastException.
        extras.putSerializable("course", (Serializable) obj);
        intent.putExtras(extras);
        // Request code 10 identifies this launch when a result comes back to onActivityResult.
        startActivityForResult(intent, 10);
    }

    @Override
    public void initAdapter() {
        adapter =new CourseAdapter<MCDemoModel>(getActivity(), R.layout.allcourse_item_layout) {

			@Override
			protected void convert(AdapterViewHolder baseViewHolder,
					MCDemoModel objectTmp) {
			}
        };
    }

}
