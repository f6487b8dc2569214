/*
 * Lists the user's credits by page. requestData asks for the page in mCurrentPage, and the
 * callback passes the result to the base list fragment and keeps it in listModel. Each row shows
 * two credit values taken from its own item. A credit value that is empty or null hides its row
 * section instead of showing a number.
 */
package com.jalnorio.imooc.ui.course;

import android.text.TextUtils;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCGetUserAccountInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

import java.util.List;

public class MCGetCreadFragement extends MCBaseV4ListFragment {

	List<MCGetUserAccountInfoModel> listModel;
	@Override
	public int getNoDataImage() {
		return R.drawable.write;
	}
	
	@Override
	public void requestData() {
		MCCommonService service = new MCCommonService();
		// Unlike the balance fragments, the page follows mCurrentPage from the base list fragment.
		service.GetUserAccountInfo("MCPrePaidCardBalanceFragment", ServerUrls.getInstance().myAccountInfoUrl, mCurrentPage, getActivity(), this);
	}

	@Override
	public void OnAnalyzeBackBlock(MCServiceResult mcResult,
			List analyzeResultList) {
		super.OnAnalyzeBackBlock(mcResult, analyzeResultList);
		this.listModel = analyzeResultList;
	}
	
	@Override
	public void doAfterItemClick(Object data) {
		
	}

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter<MCGetUserAccountInfoModel>(getActivity(), R.layout.get_credits_layout) {

			@Override
			protected void convert(AdapterViewHolder helper,
					MCGetUserAccountInfoModel item) {
                MCGetUserAccountInfoModel info = item;
                // A recycled row may have been hidden by an account without these credits.
                helper.setVisible(R.id.one_clas_layout, true);
                helper.setVisible(R.id.two_clas_layout, true);
                if(!TextUtils.isEmpty(info.getXF1())){
                	// The value is parsed as a float and rounded to the nearest integer, so "2.5"
                	// shows 3 and "1.4" shows 1.
                	helper.setText2(R.id.one_clas_cread, Math.round(Float.parseFloat((info.getXF1())))+"");
                }else{
                	helper.setVisible(R.id.one_clas_layout, false);
                }
                if(!TextUtils.isEmpty(info.getXF2())){
                	helper.setText2(R.id.two_clas_cread,  Math.round(Float.parseFloat(info.getXF2()))+"");
                }else{
                	helper.setVisible(R.id.two_clas_layout, false);
                }
			}
		};
	}
}
