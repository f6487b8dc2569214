/*
 * Lists the user's purchased cards page by page. requestData asks the common service for account
 * info of type PURCHASE at the cards address for the current page, with this fragment receiving
 * the reply, and the adapter renders each item.
 */
package com.jalnorio.imooc.ui.pay;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCBuyCardModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.yiai.R;
import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;

/**
 * 我的订单：已购买的卡
 */
public class MCMyOrderFragment extends MCBaseV4ListFragment {

	@Override
	public void initAdapter() {
		adapter = new CourseAdapter(getActivity(), R.layout.yiai_item_list_layout) {
			@Override
			protected void convert(AdapterViewHolder helper, Object item) {
				// Items must be MCBuyCardModel or the cast throws. The second line shows the
				// validity date followed by the used and overdue values as they arrive.
				MCBuyCardModel card = (MCBuyCardModel) item;
				helper.setText2(R.id.item_name, card.getTypeName() + "  " + card.getCode());
				helper.setText2(R.id.item_desc, "有效期：" + card.getValidDate() + "  " + card.getIsUsed() + "  " + card.getIsOverdue());
			}
		};
	}

	@Override
	public void requestData() {
		new MCCommonService().GetUserAccountInfo("PURCHASE", ServerUrls.getInstance().myCardsInfoUrl,
				mCurrentPage, getActivity(), this);
	}

	@Override
	public void doAfterItemClick(Object obj) {
	}

	@Override
	public String getNoDataTip() {
		return "暂无订单";
	}
}
