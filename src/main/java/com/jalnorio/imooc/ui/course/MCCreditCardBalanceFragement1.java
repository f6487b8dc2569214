/*
 * Shows the three credit balances without a list. onCreateView inflates the layout, looks up the
 * views, then requests page 1 of the account info. The callback logs the result count and passes
 * the list to initEvent, which sums the scores of records still within their valid date and writes
 * each total into its text view. A message with what 10 carrying the list in obj on mHandler leads
 * to the same rendering.
 */
package com.jalnorio.imooc.ui.course;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCGetUserAccountInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.ui.base.BaseV4Fragment;

import java.util.List;

public class MCCreditCardBalanceFragement1 extends BaseV4Fragment{
	
	View view;
	private TextView common_sum,guo_one_sum,yuan_two_sum,common_name,guo_one_name,yuan_two_name;
	private LinearLayout common_layout,guo_one_layout,yuan_two_layout;
	private TextView center_hint;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.card_balance_fragment_layout, null);
		// initView must run before requestData, since the callback's initEvent writes into the
		// views it looks up.
		initView();
		requestData();
		return view;
	}
	
	public void requestData(){
		MCCommonService service = new MCCommonService();
		service.GetUserAccountInfo("MCCreditCardBalanceFragement",ServerUrls.getInstance().myAccountInfoUrl,1,getActivity(),new AnalyzeCallback() {
			
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult mcResult, List analyzeResultList) {
				Logger.debug("MCCreditCardBalanceFragement", "MCCreditCardBalanceFragement resultList = "+analyzeResultList.size());
				initEvent(analyzeResultList);
			}
		} );
	}
	
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				List<MCGetUserAccountInfoModel> pContentModelList = (List<MCGetUserAccountInfoModel>)msg.obj;
				initEvent(pContentModelList);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView() {
		common_layout = (LinearLayout) view.findViewById(R.id.common_layout);
		guo_one_layout = (LinearLayout) view.findViewById(R.id.guo_one_layout);
		yuan_two_layout = (LinearLayout) view.findViewById(R.id.yuan_two_layout);
		common_sum = (TextView) view.findViewById(R.id.common_sum);
		guo_one_sum = (TextView) view.findViewById(R.id.guo_one_sum);
		yuan_two_sum = (TextView) view.findViewById(R.id.yuan_two_sum);
		common_name = (TextView) view.findViewById(R.id.common_name);
		guo_one_name = (TextView) view.findViewById(R.id.guo_one_name);
		yuan_two_name = (TextView) view.findViewById(R.id.yuan_two_name);
		center_hint = (TextView) view.findViewById(R.id.center_hint);
	
	}
	
	private void initEvent(List<MCGetUserAccountInfoModel> pContentModelList){
		// An empty list shows the three names and clears the sums; a null list matches neither
		// branch and leaves the views untouched.
		if(pContentModelList != null && pContentModelList.size() <= 0){
			common_name.setVisibility(View.VISIBLE);
			guo_one_name.setVisibility(View.VISIBLE);
			yuan_two_name.setVisibility(View.VISIBLE);
			common_sum.setText("");
			guo_one_sum.setText("");
			yuan_two_sum.setText("");
		}
		if(pContentModelList != null && pContentModelList.size() > 0){
			
			int commonTotal = 0;
			int guoTotal = 0;
			int yuanTotal = 0;

			for (MCGetUserAccountInfoModel model : pContentModelList) {
				if(!TextUtils.isEmpty(model.getCurrentDate()) && !TextUtils.isEmpty(model.getValidDate())){
					// Both dates are formatted and compared as strings; a record whose current
					// date sorts after its valid date is skipped.
					String start = DateUtils.formatDate(model.getCurrentDate());
					String end = DateUtils.formatDate(model.getValidDate());
					int result = start.compareTo(end);
					if(result <= 0){
						// Scores are parsed as integers and summed; for two records with
						// commonScore "2" and "6", commonTotal ends at 8.
						if(model.getCommonScore() != null){
							commonTotal += Integer.parseInt(model.getCommonScore());
						}else{
							// A null score hides that category's whole layout and overwrites its
							// running total with a negative value (-1 here, -2 for guoTotal, -1
							// for yuanTotal).
							common_layout.setVisibility(View.GONE);
							commonTotal = -1;
						}
						if(model.getCmeScore1() != null){
							guoTotal += Integer.parseInt(model.getCmeScore1());
						}else{
							guo_one_layout.setVisibility(View.GONE);
							guoTotal = -2;
						}
						if(model.getCmeScore2() != null){
							yuanTotal += Integer.parseInt(model.getCmeScore2());
						}else{
							yuan_two_layout.setVisibility(View.GONE);
							yuanTotal = -1;
						}
					}
				}
			}
			// The name labels are made visible and each total is written as its decimal string,
			// negative values included.
			common_name.setVisibility(View.VISIBLE);
			guo_one_name.setVisibility(View.VISIBLE);
			yuan_two_name.setVisibility(View.VISIBLE);
			common_sum.setText(commonTotal+"");
			guo_one_sum.setText(guoTotal+"");
			yuan_two_sum.setText(yuanTotal+"");
		}
	}

}
