/*
 * Binds a list of account-info models to ListView rows, one row per model in list order. Each row
 * shows the model's code and valid date, plus up to two credit lines. A credit line and its label
 * are hidden when the matching score is empty. Row views are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.jalnorio.imooc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.imooc.logic.model.MCGetUserAccountInfoModel;
import com.jalnorio.yiai.R;

import java.util.List;

public class InnerListviewAdapter extends BaseAdapter {
	Context context;
	List<MCGetUserAccountInfoModel> list;
	/**
	 * Keeps the caller's list itself rather than a copy, so the adapter reflects later changes to
	 * it once notified.
	 */
	public InnerListviewAdapter(Context context, List<MCGetUserAccountInfoModel> list) {
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids do not stay with a model when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		MCGetUserAccountInfoModel model=list.get(position);
		// Only a fresh row inflates and looks up its views; a recycled row reuses the holder saved
		// in its tag.
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.credit_card_balance_layout, null);
			viewHolder=new ViewHolder();
			viewHolder.codeNmae=(TextView) convertView.findViewById(R.id.codeNmae);
			viewHolder.validDate=(TextView) convertView.findViewById(R.id.validDate);
			viewHolder.one_stu_credit=(TextView) convertView.findViewById(R.id.one_stu_credit);
			viewHolder.one_stu_name=(TextView) convertView.findViewById(R.id.one_stu_name);
			viewHolder.two_stu_credit=(TextView) convertView.findViewById(R.id.two_stu_credit);
			viewHolder.two_stu_name=(TextView) convertView.findViewById(R.id.two_stu_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.codeNmae.setText(model.getCode());
		viewHolder.validDate.setText(model.getValidDate());
		// TextUtils.isEmpty treats a null score and a zero-length score alike, so either one hides
		// both the credit text and its name label.
		if(!TextUtils.isEmpty(model.getCmeScore1())){
			// a recycled row may have these hidden
			viewHolder.one_stu_credit.setVisibility(View.VISIBLE);
			viewHolder.one_stu_name.setVisibility(View.VISIBLE);
			// Appends the credit unit to the raw score, so a score of "5" shows as "5学分".
			viewHolder.one_stu_credit.setText(model.getCmeScore1()+"学分");
		}else{
			viewHolder.one_stu_credit.setVisibility(View.GONE);
			viewHolder.one_stu_name.setVisibility(View.GONE);
		}
		// The second credit line follows the same show-or-hide rule on its own, so a row can show
		// either line, both or neither.
		if(!TextUtils.isEmpty(model.getCmeScore2())){
			viewHolder.two_stu_credit.setVisibility(View.VISIBLE);
			viewHolder.two_stu_name.setVisibility(View.VISIBLE);
			viewHolder.two_stu_credit.setText(model.getCmeScore2()+"学分");
		}else{
			viewHolder.two_stu_credit.setVisibility(View.GONE);
			viewHolder.two_stu_name.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	class ViewHolder {
		TextView validDate;
		TextView codeNmae;
		TextView one_stu_credit;
		TextView two_stu_credit;
		TextView one_stu_name;
		TextView two_stu_name;
	}
}
