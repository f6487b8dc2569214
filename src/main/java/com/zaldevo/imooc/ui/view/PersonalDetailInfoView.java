/*
 * Builds a profile header that first shows a name and teacher mark from what is at hand, then
 * fills in full details when a user-info request calls back. The constructor inflates the layout
 * and, when the profile is the signed-in user's own, shows cached values from ConfigStore while it
 * asks UserServiceImpl for the full model. OnAnalyzeBackBlock receives that model, keeps it in
 * user, and sets name, job, city, mark, gender icon, friend icon and a circular avatar. Clicks on
 * the avatar open a full-size image screen, with a 1200 ms guard against repeated taps. refresh
 * repeats the loading step.
 */
package com.zaldevo.imooc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.asyncimage.BitmapTransform;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.asyncimage.MCImageView;
import com.zaldevo.base.bitmap.MCBitmapUtils;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.manager.MCAnalyzeSingleton;
import com.zaldevo.imooc.logic.model.MCFullUserModel;
import com.zaldevo.imooc.logic.model.MCJobModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.UserServiceImpl;
import com.zaldevo.imooc.ui.showimage.MCShowBigImageActivity;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 * Serves as its own click listener for the avatar and edit icon, and as the callback for the
 * user-info requests it starts.
 */
public class PersonalDetailInfoView extends LinearLayout implements View.OnClickListener, AnalyzeCallback {

	private Context context;
	private RelativeLayout rootView = null;
	private MCImageView avatarView;
	private TextView fromText;
	private TextView jobText;
	private TextView nameText;
	private TextView markText;
	private ImageView sexImage;
	private ImageView editImage;
	private UserServiceImpl userService;
	private String userId;
	/**
	 * Time in milliseconds of the last avatar tap that isFastClick checked.
	 */
	private long lastClickTime;
	/**
	 * Signed-in user passed in; when its id equals userId, the view treats the profile as the
	 * viewer's own.
	 */
	private MCUserModel currentUser;
	/**
	 * Full model from the last successful callback; it stays null until then, which onClick
	 * checks.
	 */
	private MCFullUserModel user;

	public PersonalDetailInfoView(Context context,String userId,MCUserModel currentUser) {
		super(context);
		this.userId=AppConstants.DEFAULT_USER_ID;
		this.context = context;
		this.userId=userId;
		this.currentUser=currentUser;
		initViews();
	}
	
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult result, List modelList) {
		// On success the first element of modelList is taken as the user, so the list must hold at
		// least one MCFullUserModel.
		if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
			user = ((MCFullUserModel) modelList.get(0));
			nameText.setText(user.getNickname());
			// Passes 1 for teachers and 0 for others; setTeacherIcon removes the name's drawable
			// only for 0.
			setTeacherIcon(user.getType() == MCBaseDefine.MCUserType.MC_USER_TYPE_TEACHER ? 1 : 0);  
			// Only the first job's name is used. If there is no job or its name is empty, the job
			// text is hidden but keeps its space in the layout.
			if(user.getJobs() == null || user.getJobs().isEmpty() || ((MCJobModel) user.getJobs().get(0)).getName().isEmpty()){
				jobText.setVisibility(View.INVISIBLE);
			}else{
				jobText.setVisibility(View.VISIBLE);
				jobText.setText(((MCJobModel) user.getJobs().get(0)).getName());
			}
			if(user.getCity().isEmpty()){
				fromText.setText(context.getString(R.string.personal_come_frome_lable, context.getString(R.string.personal_unkonw_city)));
			}else{
				// Only the first space-separated token of the city is shown, e.g. "Beijing
				// Haidian" shows as "Beijing".
				fromText.setText(context.getString(R.string.personal_come_frome_lable, user.getCity().split(" ")[0]));
			}
			markText.setText(user.getMark());
			// The gender icon's drawable level picks the image: 0 for male, 1 for female, 2 for
			// any other value.
			if(user.getGender() == MCBaseDefine.MCGender.MC_GENDER_MALE){
				sexImage.getDrawable().setLevel(0);
			}else if(user.getGender() == MCBaseDefine.MCGender.MC_GENDER_FEMALE){
				sexImage.getDrawable().setLevel(1);
			}else{
				sexImage.getDrawable().setLevel(2);
			}
			/**
			 * 判断是否是自己，是否好友
			 */
			if(!userId.equals(currentUser.getId())){
				if(user.getIs_friend() == true){
					editImage.getDrawable().setLevel(1);
				}else{
					editImage.getDrawable().setLevel(2);
				}
			}
			ViewGroup.LayoutParams param = avatarView.getLayoutParams();
			// The avatar is made square at AVATAR_SIZE dp converted to pixels, and the loader is
			// asked for the same size.
			param.width = ScreenUtils.getInstance(context).dpToPx(AppConstants.AVATAR_SIZE);
            param.height = param.width;
            avatarView.setLayoutParams(param);
			avatarView.loadImage(user.getImageUrl(),
					MCCacheManager.getInstance().getImageLoader(),
					param.width,param.height, true, MCAsyncImageDefine.ImageType.CICLE_IMAGE, new BitmapTransform() {
				
				@Override
				public Bitmap transform(Bitmap bmp, MCAsyncImageDefine.ImageType imageType) {
					// Only the circle image type is cropped to a circle; any other type returns
					// the bitmap unchanged.
					if(MCAsyncImageDefine.ImageType.CICLE_IMAGE == imageType){
						return MCBitmapUtils.toCircleBitmap(bmp);
					}
					return  bmp;
				}
				
				@Override
				public Bitmap resize(Bitmap bmp, int mWidth, int mHeight) {
				
					return null;
				}
			});
		} else {
			if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
			} else if (result.isExposedToUser()) {
			} else {
				// A network failure hides the edit icon and mark text; an empty result or any
				// other failure leaves the view as it was.
				if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
					editImage.setVisibility(View.INVISIBLE);
					markText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		// Inflated with no parent, so the root's layout_ attributes are dropped and addView
		// applies LinearLayout's defaults.
		rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.personal_detail__layout, null);
		avatarView = (MCImageView) rootView.findViewById(R.id.image);
		fromText = (TextView) rootView.findViewById(R.id.from_tv);
		jobText = (TextView) rootView.findViewById(R.id.job_tv);
		nameText = (TextView) rootView.findViewById(R.id.name_tv);
		markText = (TextView) rootView.findViewById(R.id.mark_tv);
		sexImage = (ImageView) rootView.findViewById(R.id.sex_img);
		editImage = (ImageView) rootView.findViewById(R.id.edit_img);
		avatarView.setOnClickListener(this);
		editImage.setOnClickListener(this);
		addView(rootView);
		userService = new UserServiceImpl();
		// With no currentUser nothing is requested and the text fields keep their layout values.
		if (currentUser != null) {
			if(userId.equals(currentUser.getId())){
				// The remote request is sent first, and the cached nickname and user type show
				// until it answers; any exception here, such as a missing value or a non-numeric
				// type, is swallowed.
				try {
					userService.getUserInfo(userId, this, context);
					nameText.setText(ConfigStore.getValue(AppConstants.KEY_NICKNAME, context).toString());
					// The stored user type is read back as text and parsed, so "1" keeps the
					// teacher mark.
					setTeacherIcon(Integer.parseInt(String.valueOf(ConfigStore.getValue(AppConstants.KEY_USER_TYPE, context))));
				} catch (Exception e) {
					
				}
			}else{
				nameText.setText(currentUser.getNickname());
				setTeacherIcon(currentUser.getType() == MCBaseDefine.MCUserType.MC_USER_TYPE_TEACHER ? 1 : 0);  
			}
		}
		
	}


	// 防止两次点击间隔过短
	private boolean isFastClick() {
		long currentTime = System.currentTimeMillis();
		// A tap within 1200 ms of the previous one counts as fast, and the time is updated in both
		// cases. For taps at T, T+1000 and T+2500 the results are false, true and false.
		if (currentTime - lastClickTime < 1200) {
			lastClickTime = currentTime;
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image) {
			// Drawables are compared by ConstantState, so taps do nothing while the default
			// placeholder icon is still shown.
			if(avatarView.getDrawable().getConstantState() != getResources().getDrawable(R.drawable.personal_default_user_icon).getConstantState()){
				if(!isFastClick()){
					Intent intent = new Intent(context,MCShowBigImageActivity.class);
					Bundle bundle = new Bundle();
					// The image URL extra is added only when a full model with a non-empty URL is
					// present; the activity starts either way.
					if(user != null && !TextUtils.isEmpty(user.getImageUrl())){
						bundle.putString(AppConstants.KEY_IMAGE_URL, user.getImageUrl());
						intent.putExtras(bundle);
					}
					context.startActivity(intent);
					// overridePendingTransition exists only on Activity, so other contexts start
					// the screen with the default animation.
					if(context instanceof Activity){
						((Activity) context).overridePendingTransition(R.anim.show_image_in, 0);
					}
				}
			}
		} else if (id == R.id.edit_img) {
			// While userId is still the default id, the edit icon asks for a user; on success it
			// shows the result text and takes the new userId from ConfigStore.
			if(AppConstants.DEFAULT_USER_ID.equals(userId)){
				MCAnalyzeSingleton.getInstance().requestUser(context, new AnalyzeCallback() {
					
					@Override
					public void OnAnalyzeBackBlock(MCServiceResult result, List modelList) {
						if(result.getResultCode()==MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS){
							ToastUtil.show(context, result.getResultDesc());
							try {
								userId=ConfigStore.getValue(AppConstants.KEY_USER_ID, context).toString();
							} catch (Exception e) {
								
							}
						}else{
							if (result.getResultCode()==MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
							}else{
								if (result.isExposedToUser()) {
									
								}else{
								}
							}
						}
				
					}
				});
			}else{
				if(editImage.getDrawable().getLevel()==0||editImage.getDrawable().getLevel()==2){
				}
			}
		}
	}

	
	/*
	 * 刷新页面
	 */
	
	public void refresh(){
		// Repeats the loading step of initViews, but without updating the teacher mark.
		if (currentUser != null) {
			if(userId.equals(currentUser.getId())){
					userService.getUserInfo(userId, this, context);
					nameText.setText(ConfigStore.getValue(AppConstants.KEY_NICKNAME, context).toString());
			}else{
				nameText.setText(currentUser.getNickname());
			}
		}
	}
	
	
	/**
	 * 非老师时去掉老师标记
	 * 
	 * @param result
	 */
	private void setTeacherIcon(int result) {
	    // Any value other than 1 clears all compound drawables on the name; 1 leaves whatever the
	    // layout set.
	    if (result != 1) {
	        nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	    }
	}
}
