/*
 * Lists the user's account credit balance. requestData always asks for page 1 of the account info,
 * and the callback hands the result to the base list fragment and keeps it in list. Each row's
 * convert ignores its own item and sums the whole stored list, so every row shows the same three
 * totals.
 */
package com.jalnorio.imooc.ui.course;

import android.text.TextUtils;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCGetUserAccountInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

import java.util.List;

public class MCCreditCardBalanceFragement extends MCBaseV4ListFragment {

	List<MCGetUserAccountInfoModel> list;
	
	
	@Override
	public void requestData() {
		MCCommonService service = new MCCommonService();
		service.GetUserAccountInfo("MCCreditCardBalanceFragement",ServerUrls.getInstance().myAccountInfoUrl,1,getActivity(),this);
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult mcResult,
			List analyzeResultList) {
		super.OnAnalyzeBackBlock(mcResult, analyzeResultList);
		// convert reads this field, so row totals reflect the last response received.
		this.list = analyzeResultList;
	}
	
	@Override
	public void doAfterItemClick(Object data) {
		
	}

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter<MCGetUserAccountInfoModel>(getActivity(), R.layout.credit_card_balance_layout) {

			@Override
			protected void convert(AdapterViewHolder helper,
					MCGetUserAccountInfoModel item) {

				if(list != null && list.size() > 0){
					int commonTotal = 0;
					int guoTotal = 0;
					int yuanTotal = 0;

					// A record counts only when both dates are present and its formatted current
					// date sorts at or before its formatted valid date, compared as strings.
					// Example: two such records with commonScore "3" and "4" give commonTotal 7; a
					// null score adds nothing.
					for (MCGetUserAccountInfoModel model : list) {
						if(!TextUtils.isEmpty(model.getCurrentDate()) && !TextUtils.isEmpty(model.getValidDate())){
							String start = DateUtils.formatDate(model.getCurrentDate());
							String end = DateUtils.formatDate(model.getValidDate());
							int result = start.compareTo(end);
							if(result <= 0){
								if(model.getCommonScore() != null){
									commonTotal += Integer.parseInt(model.getCommonScore());
								}
								if(model.getCmeScore1() != null){
									guoTotal += Integer.parseInt(model.getCmeScore1());
								}
								if(model.getCmeScore2() != null){
									yuanTotal += Integer.parseInt(model.getCmeScore2());
								}
							}
						}
					}
					helper.setVisible(R.id.common_name, true);
					helper.setVisible(R.id.guo_one_name, true);
					helper.setVisible(R.id.yuan_two_name, true);
					helper.setText2(R.id.common_sum, commonTotal+"");
					helper.setText2(R.id.guo_one_sum, guoTotal+"");
					helper.setText2(R.id.yuan_two_sum, yuanTotal+"");
				}else{
					helper.setVisible(R.id.common_name, true);
					helper.setVisible(R.id.guo_one_name, true);
					helper.setVisible(R.id.yuan_two_name, true);
					helper.setText2(R.id.common_sum, 0+"");
					helper.setText2(R.id.guo_one_sum, 0+"");
					helper.setText2(R.id.yuan_two_sum, 0+"");
				}
			
			}
		};
	}

	@Override
	public int getNoDataImage() {
		return R.drawable.write;
	}
}
