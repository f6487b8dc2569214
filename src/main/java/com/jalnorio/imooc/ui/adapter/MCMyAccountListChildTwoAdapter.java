/*
 * Binds consumption records, also held as MCBuyCardModel, to list rows, reusing each inflated row
 * through a ViewHolder kept in its tag. Each row shows a credit-type label chosen from the model's
 * credit type, a project number row only for XF1, and a round image loaded from a URL built on
 * MCInitInformation.WEBTRN_TEST_LOCAL_URL. The name, credit, class name and date come straight
 * from the model, and only the first row shows the header flag.
 */
package com.jalnorio.imooc.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.imooc.logic.model.MCBuyCardModel;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.jalnorio.yiai.R;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.uikit.screen.ScreenUtils;

import java.util.List;

public class MCMyAccountListChildTwoAdapter extends BaseAdapter {
    private Context mContext;
	List<MCBuyCardModel> listCard;
	public MCMyAccountListChildTwoAdapter(Context mContext,List<MCBuyCardModel> listCard) {
		this.mContext = mContext;
		this.listCard = listCard;
	}

	@Override
	public int getCount() {
		// Gives the list size, since size() is never negative; the list must be non-null.
		return listCard.size()>0?listCard.size():0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Fetched before the view is set up, so a position outside the list fails here.
		final MCBuyCardModel model = listCard.get(position);
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_account_listadapter_childtwo, null);
			holder.consume_tv_flag = (TextView)convertView.findViewById(R.id.consume_tv_flag);
			holder.im_consume_flag = (MCImageView) convertView.findViewById(R.id.im_consume_flag);
			holder.class_name = (TextView) convertView.findViewById(R.id.class_name);
			holder.consume_yuan_two = (TextView) convertView.findViewById(R.id.consume_yuan_two);
			holder.consume_yuan_two_credit = (TextView) convertView.findViewById(R.id.consume_yuan_two_credit);
			holder.consume_proj_name = (TextView) convertView.findViewById(R.id.consume_proj_name);
			holder.consume_vaild_time = (TextView) convertView.findViewById(R.id.consume_vaild_time);
			holder.project_Layout = (LinearLayout) convertView.findViewById(R.id.project_layout);
			holder.project_no = (TextView) convertView.findViewById(R.id.project_no);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The header flag shows only above the first record.
		if(position==0){
			holder.consume_tv_flag.setVisibility(View.VISIBLE);
		}else{
			holder.consume_tv_flag.setVisibility(View.GONE);
		}
		// Only XF1 shows the project number row, with "暂无" when none is set; for any other type
		// the label is cleared and the project row is hidden.
		if("XF1".equals(model.getConSumeCreditType())){
			holder.consume_yuan_two.setText("国家一类学分：");
			holder.project_Layout.setVisibility(View.VISIBLE);
			// An empty or null project number shows "暂无" in place of a blank.
			if(!TextUtils.isEmpty(model.getProjectNo())){
				holder.project_no.setText(model.getProjectNo());
			}else{
				holder.project_no.setText("暂无");
			}
			
		}else if("XF2".equals(model.getConSumeCreditType())){
			holder.consume_yuan_two.setText("远程二类学分：");
			holder.project_Layout.setVisibility(View.GONE);
		}else{
			// Any credit type other than XF1 or XF2 leaves the label blank, while the credit
			// amount below is still shown.
			holder.consume_yuan_two.setText("");
			holder.project_Layout.setVisibility(View.GONE);
		}
		
		// The width is ScreenUtils' scaling of LIST_IMAGE_WIDTH, and the height is scaled from
		// that already scaled width; both are set on every bind, including reused rows.
		ViewGroup.LayoutParams layoutParams = holder.im_consume_flag.getLayoutParams();
		layoutParams.width =ScreenUtils.getInstance(mContext)
				.getScaledWidth(AppConstants.LIST_IMAGE_WIDTH);
		layoutParams.height =ScreenUtils.getInstance(mContext).getScaledHeight(layoutParams.width);
		holder.im_consume_flag.setLayoutParams(layoutParams);
		// The course_default_bg placeholder is set before loading, so the row shows it until
		// loadImage sets the new image.
		holder.im_consume_flag.setImageResource(R.drawable.course_default_bg);
		// The image path is appended directly to the base URL with no separator added.
		String url = MCInitInformation.WEBTRN_TEST_LOCAL_URL+model.getConSumeImgUrl();
				// Requests the image at the scaled width and height as a CICLE_IMAGE through the
				// shared loader from MCCacheManager.
				holder.im_consume_flag.loadImage(url,MCCacheManager.getInstance().getImageLoader(),layoutParams.width,layoutParams.height, false,MCAsyncImageDefine.ImageType.CICLE_IMAGE,null);
		
		
		holder.class_name.setText(model.getConSumeName());
		// The credit value is shown with "学分" appended.
		holder.consume_yuan_two_credit.setText(model.getConSumeCredit()+"学分");
		holder.consume_proj_name.setText(model.getConSumeClassName());
		holder.consume_vaild_time.setText(model.getConSumeCreateDate());
		return convertView;
	}
	
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		private TextView consume_tv_flag = null;
		private TextView consume_yuan_two = null;
		private TextView consume_yuan_two_credit = null;
		private TextView consume_proj_name = null;
		private TextView consume_vaild_time = null;
		private MCImageView im_consume_flag = null;
		private TextView class_name = null;
		private LinearLayout project_Layout = null;
		private TextView project_no = null;
	}

}
