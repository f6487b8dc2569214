/*
 * A list fragment for account records. requestData loads the "PURCHASE" card list from
 * myCardsInfoUrl into the base list, with this fragment as callback. It then requests the consume
 * records, whose results are only logged and kept in listCard and conSumeModel. Each row shows the
 * buy-card layout and hides the consume layout.
 */
package com.jalnorio.imooc.ui.course;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCBuyCardModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

import java.util.List;

public class MCMyAccountFragment1 extends MCBaseV4ListFragment {

	private MCCommonService service;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The service is created before super.onCreate, so it already exists while the base class
		// sets up.
		service = new MCCommonService();
		super.onCreate(savedInstanceState);

	}

	@Override
	public void doAfterItemClick(Object selectObj) {
	}

	@Override
	public void initAdapter() {
		LayoutInflater.from(getActivity()).inflate(R.layout.course_packager_layout, null);
		adapter = new CourseAdapter(getActivity(), R.layout.my_account_layout1) {
			protected void convert(AdapterViewHolder helper, MCBuyCardModel item) {
				if (null!=item) {
					helper.setVisible(R.id.buy_card_layout, true);
					helper.setVisible(R.id.consume_layout, false);
					// The buy-card flag is visible only on the first row (position 0).
					if(helper.getPosition()==0){
						helper.setVisible(R.id.bug_card_flag, true);
					}else {
						helper.setVisible(R.id.bug_card_flag, false);
					}
				}
				else
				{
					// A null item hides the buy-card layout for that row.
					helper.setVisible(R.id.buy_card_layout, false);
				}
			}
			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				MCBuyCardModel model = (MCBuyCardModel) item;
				convert(helper, model);
			}
		};
	}
	@Override
	public void requestData() {
		// Both requests use the same mCurrentPage, so each page load also refetches that page of
		// consume records.
		service.GetUserAccountInfo("PURCHASE",ServerUrls.getInstance().myCardsInfoUrl,mCurrentPage, getActivity(), this);
		conSumeRequestData();
	}
	private void getUserAccountInfoRequestData() {
		service.GetUserAccountInfo("USERACCOUNTINFO",ServerUrls.getInstance().myAccountInfoUrl,mCurrentPage, getActivity(), new AnalyzeCallback() {
			
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result,
					List data) {
			}
		});
	}
	private void conSumeRequestData(){
		service.GetUserAccountInfo("USERCONSUMEINFO",ServerUrls.getInstance().consumeRecordUrl,mCurrentPage, getActivity(), new AnalyzeCallback() {
			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result,
					List data) {
				// Each reply replaces listCard. The loop logs every record's name, leaving
				// conSumeModel set to the last record.
				listCard=data;
				if (null!=listCard) {
					for (int i = 0; i < listCard.size(); i++) {
						conSumeModel=listCard.get(i);
						Logger.debug("MCMyAccountFragment1", "MCMyAccountFragment1***********=="+conSumeModel.getConSumeName());
					}
				}
			}
		});
	}
	MCBuyCardModel conSumeModel;
	List<MCBuyCardModel> listCard;
}
