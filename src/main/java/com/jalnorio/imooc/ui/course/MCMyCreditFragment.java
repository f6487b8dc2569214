/*
 * List fragment that shows credit applications, one row per model, with each row giving the name,
 * the type and the credits. The first row also shows a title whose date comes from the first
 * model's nested list, and the last row shows a footer with the XF1 and XF2 totals over the whole
 * adapter list. requestData asks the service for the current page with this fragment as callback.
 */
package com.jalnorio.imooc.ui.course;

import android.os.Bundle;

import com.jalnorio.imooc.logic.model.MCGetCreditApplyModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/***
 * 
 * 查询学分
 */
public class MCMyCreditFragment extends MCBaseV4ListFragment {
	private MCCommonService service;

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(getActivity(), R.layout.my_credit_item_layout) {
			protected void convert(AdapterViewHolder helper,
					MCGetCreditApplyModel item) {
				try {
					// If the nested list is null or empty, get(0) throws, the catch below swallows
					// it, and the row is left partly bound.
					if (helper.getPosition() == 0) {
						helper.setVisible(R.id.my_credit_title_layout, true);
						helper.setText2(R.id.show_credit_time,"截止到"+item.getGetCreditApplyList().get(0).getCurrentDate()+"您已经申请:");
					} else {
						helper.setVisible(R.id.my_credit_title_layout, false);
					}
					String creditName= item.getName()+"申请了"+item.getType()+"\t\t"+item.getCredit()+"学分";
					getAdapterList().size();
					helper.setText2(R.id.show_credit, creditName);

					int total1 = 0;
					int total2 = 0;
					// Totals are recomputed over the whole list on each row bind, and types other
					// than XF1 and XF2 are ignored. For example, the rows XF1 "2", XF2 "3", XF1
					// "1" give total1 = 3 and total2 = 3. A credit that is not a number makes
					// parseInt throw, and the footer for that bind is skipped.
					for (int i = 0; i < getAdapterList().size(); i++) {
						MCGetCreditApplyModel row = (MCGetCreditApplyModel) getAdapterList().get(i);
						if("XF1".equals(row.getType())){
							total1 = Integer.parseInt(row.getCredit())+total1;
						}else if("XF2".equals(row.getType())){
							total2 = Integer.parseInt(row.getCredit())+total2;
						}
					}
					// The footer belongs to the last position only: with 3 rows, position 2.
					if(helper.getPosition()+1 == getAdapterList().size()){
						helper.setVisible(R.id.my_credit_foot_layout, true);
						helper.setText2(R.id.one_total_score,"国家一类学分："+total1+"分");
						helper.setText2(R.id.two_total_score,"国家二类学分："+total2+"分");
					} else {
						helper.setVisible(R.id.my_credit_foot_layout, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				convert(helper, (MCGetCreditApplyModel) item);
			}
		};

	}

	@Override
	public void requestData() {
		service.YiaiItemList("MyCredit", mCurrentPage, getActivity(), this);
	}

	@Override
	public void doAfterItemClick(Object item) {

	}

	@Override
	public String getNoDataTip() {
		return "暂无学分";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The service is set before the base class's onActivityCreated runs, so it exists for any
		// requestData reached from there.
		service = new MCCommonService();
		super.onActivityCreated(savedInstanceState);
	}
}
