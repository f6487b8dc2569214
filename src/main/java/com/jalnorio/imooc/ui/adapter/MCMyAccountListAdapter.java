/*
 * Feeds a two-row list on the account screen: row 0 shows consumption records and row 1 shows
 * purchased cards. The constructor fires one request for each list through MCCommonService. Each
 * callback replaces its list's contents and calls notifyDataSetChanged, which rebinds both rows.
 * On each bind a row either gets a fresh child adapter for its ExpandListView or, when its list is
 * empty, shows a placeholder title and message.
 */
package com.jalnorio.imooc.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCBuyCardModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.view.ExpandListView;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;

import java.util.ArrayList;
import java.util.List;

public class MCMyAccountListAdapter extends BaseAdapter {
	private Context mContext = null;
	// 已购买卡信息
	private List<MCBuyCardModel> listpurChase = new ArrayList<MCBuyCardModel>();
	// 扣费使用卡信息
	private List<MCBuyCardModel> listCard = new ArrayList<MCBuyCardModel>();
	/**
	 * Not used here except to pass on to the purchased-card child adapter.
	 */
	private Handler mHandler = null;

	public MCMyAccountListAdapter(Context context, Handler mHandler) {
		super();
		this.mContext = context;
		this.mHandler = mHandler;
		// Requests start as soon as the adapter is built, so until a callback arrives both lists
		// are empty and both rows show their placeholders.
		purChaseRequestData();
		conSumeRequestData();
	}

	// 获取购买卡的信息
	public void purChaseRequestData() {

		MCCommonService mService = new MCCommonService();
		// Fetches the PURCHASE records from the card-info URL; the results land in listpurChase.
		mService.GetUserAccountInfo("PURCHASE",
				ServerUrls.getInstance().myCardsInfoUrl, 1,
				mContext, new AnalyzeCallback() {
					@SuppressWarnings("rawtypes")
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult servierResult,
							List returnModeParams) {
						// A null result leaves the previous list untouched; otherwise clear then
						// addAll swaps in the new records while keeping the same list object.
						if (returnModeParams != null) {
							listpurChase.clear();
							listpurChase.addAll(returnModeParams);
							notifyDataSetChanged();
						}
					}
				});

	}

	// 获取消费记录信息
	public void conSumeRequestData() {

		MCCommonService mService = new MCCommonService();
		// Same pattern for consumption records, which fill listCard.
		mService.GetUserAccountInfo("USERCONSUMEINFO",
				ServerUrls.getInstance().consumeRecordUrl, 1,
				mContext, 
				new AnalyzeCallback() {
					@SuppressWarnings("rawtypes")
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult servierResult,
							List returnModeParams) {
						if (returnModeParams != null) {
							listCard.clear();
							listCard.addAll(returnModeParams);
							notifyDataSetChanged();
						}
					}
				});

	}

	@Override
	public int getCount() {
		// Always exactly two rows, whatever the data; the position picks which list a row shows.
		return 2;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mHolder = null;

		// Row views are inflated once and then reused through the tag, so each branch below sets
		// the placeholder's visibility explicitly.
		if (view == null) {
			mHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.myaccount_listadapter_layout, null);
			mHolder.listView = (ExpandListView) view
					.findViewById(R.id.expandListView);
			mHolder.consume_layout = (LinearLayout) view
					.findViewById(R.id.consume_layout);
			mHolder.no_consume_tv_flag = (TextView) view
					.findViewById(R.id.no_consume_tv_flag);
			mHolder.no_sinfo = (TextView) view
					.findViewById(R.id.no_sinfo);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();

		}
		if (listpurChase != null && listCard != null) {
			if (position == 0) {// 扣卡使用消费记录
				if (listCard != null && listCard.size() > 0) {
					mHolder.consume_layout.setVisibility(View.GONE);
					// A new child adapter is built on every bind, so each refresh redraws the
					// nested list from the current listCard.
					MCMyAccountListChildTwoAdapter purchase_adapter = new MCMyAccountListChildTwoAdapter(
							mContext, listCard);
					mHolder.listView.setAdapter(purchase_adapter);
				} else {
					// Empty list: show the placeholder layout with a section title and a
					// no-records message.
					mHolder.consume_layout.setVisibility(View.VISIBLE);
					mHolder.no_consume_tv_flag.setText("学分申请记录");
					mHolder.no_sinfo.setText("暂无消费消息");
				}
			} else if (position == 1) { //已购买卡
				if (listpurChase != null && listpurChase.size() > 0) {
					mHolder.consume_layout.setVisibility(View.GONE);
					MCMyAccountListChildOneAdapter card_adapter = new MCMyAccountListChildOneAdapter(
							mContext, listpurChase, mHandler);
					mHolder.listView.setAdapter(card_adapter);
				} else {
					mHolder.consume_layout.setVisibility(View.VISIBLE);
					mHolder.no_consume_tv_flag.setText("已购买卡");
					mHolder.no_sinfo.setText("暂无购买消息");
				}
			}
		}

		return view;
	}

	class ViewHolder {
		ExpandListView listView;
		LinearLayout consume_layout;
		private TextView no_consume_tv_flag;
		private TextView no_sinfo;
	}

}
