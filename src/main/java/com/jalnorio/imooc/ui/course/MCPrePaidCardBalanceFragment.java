/*
 * List fragment for prepaid recharge records. requestData asks the account-info service for the
 * current page with this fragment as callback, the result goes straight to the base list handling,
 * and each row shows the charge amount in yuan.
 */
package com.jalnorio.imooc.ui.course;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCGetUserAccountInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

import java.util.List;

/***
 * 我的预付卡
 * 
 */
public class MCPrePaidCardBalanceFragment extends MCBaseV4ListFragment {
	
	@Override
	public void requestData() {
			MCCommonService service = new MCCommonService();
			// Same tag, URL and page argument as the request in MCMyAccountFragment2.
			service.GetUserAccountInfo("MCPrePaidCardBalanceFragment", ServerUrls.getInstance().myAccountInfoUrl, mCurrentPage, getActivity(), this);
	}
	@Override
	public void doAfterItemClick(Object item) {
		
	}
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
		super.OnAnalyzeBackBlock(result, list);
		};
	
	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(getActivity(),R.layout.prepaid_card_balance_layout) {
			protected void convert(AdapterViewHolder helper,
					MCGetUserAccountInfoModel item) {
				// The amount is concatenated as returned, so a null charge shows as "null".
				helper.setText2(R.id.prepaid_show, "金额："+item.getCharge()+"元");
				 
			};

			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				convert(helper, (MCGetUserAccountInfoModel) item);
			}
		};
	}
}
