/*
 * Lists card products from a single request; the adapter shows each StoreItemInfoModel's name with
 * an empty description line.
 */
package com.jalnorio.imooc.ui.pay;

import com.jalnorio.imooc.logic.model.StoreItemInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * 商城：卡商品列表
 */
public class MCStoreFragment extends MCBaseV4ListFragment {

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(getActivity(), R.layout.yiai_item_list_layout) {
			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				helper.setText2(R.id.item_name, ((StoreItemInfoModel) item).getName());
				helper.setText2(R.id.item_desc, "");
			}
		};
	}

	@Override
	public void requestData() {
		// 商品列表不分页
		if (mCurrentPage > 1) {
			// A pull for page 2 or later ends the footer refresh and hides the footer without a
			// request, so the list keeps what page 1 returned.
			mListView.onFooterRefreshComplete();
			mListView.hideFooterView();
			return;
		}
		new MCCommonService().CardGoodsList(getActivity(), this);
	}

	@Override
	public void doAfterItemClick(Object obj) {
	}

	@Override
	public String getNoDataTip() {
		return "暂无商品";
	}
}
