/*
 * Binds a list of purchased cards to list rows, one row per MCBuyCardModel, reusing each inflated
 * row through a ViewHolder kept in the view's tag. getView fills the middle rows by the card's
 * type name: credit cards show up to two score rows or a common score, project cards show a
 * project name, and recharge cards show an amount. Overdue and binding status then set the
 * background, the "已过期" label, the bound icon and the "去绑定" action. Tapping that action sends a
 * Message to the Handler given to the constructor, so the owner of that Handler handles the
 * binding. Only the first row shows the purchase header flag.
 */
package com.jalnorio.imooc.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.imooc.logic.model.MCBuyCardModel;
import com.jalnorio.yiai.R;

import java.util.List;

class MCMyAccountListChildOneAdapter extends BaseAdapter {
	private Context mContext;
    List<MCBuyCardModel> listpurChase;
    /**
     * Receives bind requests as messages with what 1; this adapter only sends and never handles
     * them.
     */
    Handler mHandler;

	public MCMyAccountListChildOneAdapter(Context mContext,
			List<MCBuyCardModel> listpurChase,Handler handler) {
		this.mContext = mContext;
		this.listpurChase = listpurChase;
		this.mHandler = handler;
		
	}

	@Override
	public int getCount() {
		// Gives the list size, since size() is never negative; the list must be non-null when the
		// list view asks for the count.
		return listpurChase.size()>0?listpurChase.size():0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Final so the bind click listener below can capture this row's model.
		final MCBuyCardModel cardModel = listpurChase.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_account_listadapter_childone, null);
			holder.guo_one = (TextView) convertView.findViewById(R.id.guo_one);
			holder.guo_one_creadit = (TextView) convertView.findViewById(R.id.guo_one_creadit);
			holder.yuan_two = (TextView) convertView.findViewById(R.id.yuan_two);
			holder.yuan_two_creadit = (TextView) convertView.findViewById(R.id.yuan_two_creadit);
			holder.bug_card_flag = (TextView) convertView.findViewById(R.id.bug_card_flag);
			holder.xuefenka_name = (TextView) convertView.findViewById(R.id.xuefenka_name);
			holder.card_code = (TextView) convertView.findViewById(R.id.card_code);
			holder.tv_pwd = (TextView) convertView.findViewById(R.id.tv_pwd);
			holder.vaild_time = (TextView) convertView.findViewById(R.id.vaild_time);
			holder.activation_date = (TextView) convertView.findViewById(R.id.activation_date);
			holder.tv_bound = (TextView) convertView.findViewById(R.id.tv_bound);
			holder.guo_one_llayout = (LinearLayout) convertView.findViewById(R.id.guo_one_llayout);
			holder.yuan_two_llayout = (LinearLayout) convertView.findViewById(R.id.yuan_two_llayout);
			holder.img_bound_flag = (ImageView) convertView.findViewById(R.id.img_bound_flag);
			holder.account_content_layout = (RelativeLayout) convertView.findViewById(R.id.account_content_layout);
			Drawable background = holder.account_content_layout.getBackground();
			// Keeps the layout's original background as a ConstantState so a later unexpired card
			// can get a fresh Drawable from it after an expired card on the same recycled row
			// replaced it with a solid color.
			holder.defaultBackground = background == null ? null : background.getConstantState();
			holder.tv_vaild_time = (TextView) convertView.findViewById(R.id.tv_vaild_time);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag(); 
		}	
		// Position 0 alone shows the header flag, so it appears once, above the first card.
		if(position==0){
			holder.bug_card_flag.setVisibility(View.VISIBLE);
		}else{
			holder.bug_card_flag.setVisibility(View.GONE);
		}
		// A recycled row may have hidden the first score row for the card drawn on it before.
		holder.guo_one_llayout.setVisibility(View.VISIBLE);
		holder.guo_one.setVisibility(View.VISIBLE);
		holder.guo_one_creadit.setVisibility(View.VISIBLE);
		  //判断cardModel是否是学分卡
		if("学分卡".equals(cardModel.getTypeName())){
			 // parseInt throws NumberFormatException on non-numeric text. For example "3" shows
			 // "国家一类学分：" and "3学分", while "0" hides the whole row.
			 if(!TextUtils.isEmpty(cardModel.getCmeScore1())){
				 if(Integer.parseInt(cardModel.getCmeScore1())>0){
					 holder.guo_one_llayout.setVisibility(View.VISIBLE);
					 holder.guo_one.setText("国家一类学分：");
					 holder.guo_one_creadit.setText(cardModel.getCmeScore1()+"学分"); 
				 }else{
					 holder.guo_one_llayout.setVisibility(View.GONE);
				 }
			 }else{
				 holder.guo_one.setVisibility(View.GONE);
				 holder.guo_one_creadit.setVisibility(View.GONE); 
				 holder.guo_one_llayout.setVisibility(View.GONE);
			 }
			 
			 // Same rules as the first score: a positive value shows the row with the "远程二类学分："
			 // label, zero or below hides it.
			 if(!TextUtils.isEmpty(cardModel.getCmeScore2())){
				 if(Integer.parseInt(cardModel.getCmeScore2())>0){
					 holder.yuan_two_llayout.setVisibility(View.VISIBLE);
					 holder.yuan_two.setVisibility(View.VISIBLE);
					 holder.yuan_two_creadit.setVisibility(View.VISIBLE);
					 holder.yuan_two.setText("远程二类学分：");
					 holder.yuan_two_creadit.setText(cardModel.getCmeScore2()+"学分");
				 }else{
					 holder.yuan_two_llayout.setVisibility(View.GONE);
				 }
			 
			 }else{
				 holder.yuan_two_llayout.setVisibility(View.GONE);
				 holder.yuan_two.setVisibility(View.GONE);
				 holder.yuan_two_creadit.setVisibility(View.GONE);
			 }
			 // 空的学分按0处理
			 if((TextUtils.isEmpty(cardModel.getCmeScore1())||Integer.parseInt(cardModel.getCmeScore1())<=0)
					 &&(TextUtils.isEmpty(cardModel.getCmeScore2())||Integer.parseInt(cardModel.getCmeScore2())<=0)){
				 // Reached only when both scores are empty or not positive; the common score then
				 // reuses the first score row. For example score1 "0", score2 "" and common "5"
				 // show "通用学分：" and "5学分".
				 if(!TextUtils.isEmpty(cardModel.getCommonScore())&&Integer.parseInt(cardModel.getCommonScore())>0){
					 holder.guo_one_llayout.setVisibility(View.VISIBLE);
					 holder.guo_one.setText("通用学分：");
					 holder.guo_one_creadit.setText(cardModel.getCommonScore()+"学分");  
				 }else{
					 holder.guo_one_llayout.setVisibility(View.GONE);
				 }
			 }
		}else if("项目卡".equals(cardModel.getTypeName())){
			// Project cards reuse the first label for the class name and hide the credit texts.
			holder.guo_one.setText("项目名称："+cardModel.getClassName());
			holder.guo_one_creadit.setVisibility(View.GONE); 
			holder.yuan_two.setVisibility(View.GONE);
			holder.yuan_two_creadit.setVisibility(View.GONE);
		}else if("充值卡".equals(cardModel.getTypeName())){
			// Recharge cards show the amount string from getSum as given, without a unit.
			holder.guo_one.setText("金额：");
			holder.guo_one_creadit.setText(cardModel.getSum()); 
			holder.yuan_two.setVisibility(View.GONE);
			holder.yuan_two_creadit.setVisibility(View.GONE);
		}
		 
		 // Expired cards get the color_line_border background, a disabled "已过期" label, and no bind
		 // icon or bind action.
		 if("已过期".equals(cardModel.getIsOverdue())){
			 holder.img_bound_flag.setVisibility(View.GONE);//如果已过期,则绑定图标不可显示
			 holder.account_content_layout.setBackgroundColor(mContext.getResources().getColor(R.color.color_line_border));
			 holder.tv_vaild_time.setText("已过期");
			 holder.tv_vaild_time.setEnabled(false);
			 holder.tv_vaild_time.setVisibility(View.VISIBLE);
			 holder.tv_bound.setVisibility(View.GONE);
			 }
		 
		if("未过期".equals(cardModel.getIsOverdue())){
			// Restores the original background saved when the row was inflated, using a new
			// Drawable instance.
			holder.account_content_layout.setBackgroundDrawable(holder.defaultBackground == null ? null : holder.defaultBackground.newDrawable());
			holder.tv_vaild_time.setEnabled(true);
			// For unexpired cards the "已过期" label is hidden in both bound and unbound states, and
			// the icon resource tells the two states apart.
			if("已绑定".equals(cardModel.getIsUsed())){
				 holder.tv_vaild_time.setVisibility(View.GONE);
				 holder.tv_bound.setVisibility(View.GONE);
				 holder.img_bound_flag.setVisibility(View.VISIBLE);//如果已绑定,显示绑定图标 ,并隐藏去交费
				 holder.img_bound_flag.setImageResource(R.drawable.card_bound);
			 }else if("未绑定".equals(cardModel.getIsUsed())){
				 holder.img_bound_flag.setImageResource(R.drawable.card_unbound);
				 holder.tv_vaild_time.setVisibility(View.GONE);
				 holder.tv_bound.setVisibility(View.VISIBLE);//去显示绑定
				 holder.img_bound_flag.setVisibility(View.VISIBLE);//现实绑定图标
				 holder.tv_bound.setText("去绑定");
				
				 if(holder.tv_bound.getText().equals("去绑定")){
					 
					 // A new listener is set each time this branch binds a row, so a click always
					 // uses the cardModel of the current position.
					 holder.tv_bound.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {   //去绑定的 点击效果
							
								Bundle bundle = new Bundle();
								bundle.putString("card_code",cardModel.getCode());
								bundle.putString("card_pwd",cardModel.getPwd());
								
								// The Bundle carries the card code and password under "card_code"
								// and "card_pwd", and obj carries the type name; the Handler's
								// thread processes the message after sendMessage.
								Message message = mHandler.obtainMessage();
								message.what = 1;
								message.setData(bundle);
								message.obj = cardModel.getTypeName();
								mHandler.sendMessage(message);
						}
					});
					 
				 }
			 }
		}
		
			// Set for every card, whatever its type or status.
			holder.xuefenka_name.setText(cardModel.getTypeName());
			holder.card_code.setText(cardModel.getCode());
			holder.tv_pwd.setText(cardModel.getPwd());
			holder.vaild_time.setText(cardModel.getValidDate());
			holder.activation_date.setText(cardModel.getActivationDate());
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		private RelativeLayout account_content_layout = null;// 整个item布局
		private TextView bug_card_flag = null;// 列表一栏里面右上角的“购卡情况”
		private TextView xuefenka_name = null;// 显示xx学分卡
		private TextView card_code= null; //号码
		private TextView tv_pwd = null;//密码
		private TextView vaild_time = null;//有效期
		private TextView activation_date = null;//激活日期
		private TextView tv_bound = null; // 去绑定的学分卡的字样
		private TextView  guo_one = null;
		private TextView guo_one_creadit = null;
		private ImageView img_bound_flag = null; //已经绑定图标显示
		private TextView  yuan_two = null;
		private TextView yuan_two_creadit = null;
		private TextView tv_vaild_time = null;//在有效期过期后有的 “已过期”。
		private LinearLayout guo_one_llayout;
		private LinearLayout yuan_two_llayout = null;
		/**
		 * Stays null when the layout has no background, and then the unexpired case clears the
		 * background.
		 */
		private Drawable.ConstantState defaultBackground = null;//布局原有背景
	}
}
