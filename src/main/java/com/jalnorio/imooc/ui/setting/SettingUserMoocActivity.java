/*
 * Profile screen showing gender, signature and avatar read from ConfigStore, with a back button
 * that closes it. signClick opens the signature editor as request 100. settingGender and
 * settingPhoto both use request 0, so onActivityResult tells their replies apart by extras:
 * "bundle2" with "strResult", a "photo" bundle, or "bitmap" bytes. Each change updates the view
 * and ConfigStore; gender and signature are also sent through the service, and an avatar change is
 * broadcast as ACTION_AVATAR_CHANGED.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalnorio.common.util.BitmapUtil;
import com.jalnorio.imooc.logic.model.WebtrnInfoModel;
import com.jalnorio.imooc.logic.model.WebtrnUserInfoModel;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoService;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoServiceInterface;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.utils.BitmapUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人资料设置
 * 
 */
public class SettingUserMoocActivity extends MCBaseActivity {
	CircleImageView avatarImage;
	TextView genderTV;
	TextView signTV;
	private TextView version;
	private Context context;
	private WebtrnUserInfoModel model = null;
	private WebtrnInfoModel infoMssage = null;
	private String gender;
	private String sign;
	private String userLocalAvatar;
	private WebtrnUserInfoServiceInterface service = new WebtrnUserInfoService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user);
		// 初始化显示控件
		genderTV = (TextView) findViewById(R.id.genderValueTV);
		signTV = (TextView) findViewById(R.id.signValueTV);
		avatarImage = (CircleImageView) findViewById(R.id.avatar);

		this.findViewById(R.id.back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SettingUserMoocActivity.this.finish();
					}
				});

		context = getApplicationContext();
		String userId = ConfigStore.getValue(AppConstants.USER_ID,
				getApplicationContext()).toString();
		// With an empty user id the profile is not read and the views keep their layout text; the
		// back button is already wired.
		if (userId == null || "".equals(userId)) {
			return;
		}
		String url = ConfigStore.getAvatarUrl(context);
		String userGender = ConfigStore.getGender(context);
		String personSign = ConfigStore.getSign(context);
		userLocalAvatar = ConfigStore.getLocalAvatarPath(context);
		
		if (userGender != null && !"".equals(userGender)) {
			// Any non-empty value other than "1" shows "女": both "0" and "2" do.
			if ("1".equals(userGender)) {
				genderTV.setText("男");
			} else {
				genderTV.setText("女");
			}
			
		}

		if (personSign != null && !"".equals(personSign)) {
			// Long signatures are cut: 45 characters become the first 40 plus "...", while exactly
			// 40 are shown whole.
			if (personSign.length() > 40) {
				String tmp = personSign.substring(0, 40);
				signTV.setText(tmp + "...");
			} else {
				signTV.setText(personSign);
			}

		}
		
		
		// A stored local avatar path takes precedence; the remote URL is used only when that path
		// is empty.
		if (userLocalAvatar != null && !"".equals(userLocalAvatar)) {
			Bitmap bitmap = BitmapFactory.decodeFile(userLocalAvatar);
			avatarImage.setImageBitmap(bitmap);
		} else {
			if (!TextUtils.isEmpty(url)) {
				avatarImage.setImageUrl(url);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 修改个性签名
	 * 
	 * @param view
	 */
	public void signClick(View view) {
		Intent intent = new Intent();

		intent.putExtra("sign", ConfigStore.getSign(context));

		intent.setClass(this, SettingUserSignMoocActivity.class);
		// Request code 100 routes the editor's reply to the signature branch of onActivityResult.
		this.startActivityForResult(intent, 100);
		// 实现左右切换动画
		overridePendingTransition(R.anim.slide_in_from_right,
				R.anim.slide_out_from_left);

	}

	/**
	 * 设置性别
	 * 
	 * @param view
	 */
	public void settingGender(View view) {
		Intent intent = new Intent(this, SettingUserGenderMoocActivity.class);
		startActivityForResult(intent, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 0 is shared by the gender and photo screens, and resultCode 0 matches what the
		// gender picker sends.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			Bundle bundle = data.getBundleExtra("bundle2");
			byte[] bis = data.getByteArrayExtra("bitmap");
			if (bundle != null) {
				gender = bundle.getString("strResult");
				bundle.getString("sign");
				// A null strResult means this bundle did not come from the gender picker, so a
				// "photo" bundle is tried instead.
				if (gender != null) {
					ConfigStore.setGender(gender, context);
					if ("0".equals(gender)) {
						genderTV.setText("女");
					} else {
						genderTV.setText("男");
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("male", gender);
					// The gender is saved before the request and saved again in its callback.
					service.SettingUserInfo(null, 0, params, 0,
							new AnalyzeCallback() {
								@Override
								public void OnAnalyzeBackBlock(
										MCServiceResult srr,
										final List totalData) {
									ConfigStore.setGender(gender, context);
								}
							}, context);
				} else {
					Bundle Photo = data.getBundleExtra("photo");
					if (Photo != null) {
						String url = Photo.getString("url");
						Bitmap bitmap = getLocalBitmap(url);
						avatarImage.setImageBitmap(bitmap);
						ConfigStore.setLocalAvatarPath(url, context);
						Intent intent = new Intent();
						intent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
						this.sendBroadcast(intent);
					}
				}
			} else if (bis != null && data != null) {

				// 接收返回Bitmap
				byte[] bis2 = null;
				Bitmap bitmap = null;
				if (data != null
						&& (bis2 = data.getByteArrayExtra("bitmap")) != null) {
					bitmap = BitmapFactory.decodeByteArray(bis2, 0,
							bis2.length);
				}
				if (bitmap != null) {
					avatarImage.setImageBitmap(bitmap);

					Map<String, Object> parmers = new HashMap<String, Object>();
					String url = MCInitInformation.SET_WEBTRN_USER_Avatar;
					parmers.put("url", url);
					parmers.put("bitmap", bitmap);
					service.settingAvatar(parmers, context);
					// This fixed path becomes the local avatar path that onCreate decodes on the
					// next visit.
					String tmp = "/mnt/sdcard/temp.jpg";
					ConfigStore.setLocalAvatarPath(tmp, context);

					Intent intent = new Intent();
					intent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
					this.sendBroadcast(intent);
				}
			}

		}
		// Expects "bundle2" holding "sign"; the shortened text is only for display, while the full
		// signature is saved and sent.
		if (requestCode == 100 && data != null) {
			Bundle bundle = data.getBundleExtra("bundle2");
			sign = bundle.getString("sign");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sign", sign);
			if (sign.length() > 40) {
				String tmp = sign.substring(0, 40);
				signTV.setText(tmp + "...");
			} else {
				signTV.setText(sign);
			}
			ConfigStore.saveSign(sign, context);
			service.SettingUserInfo(null, 0, params, 0, new AnalyzeCallback() {
				@Override
				public void OnAnalyzeBackBlock(MCServiceResult srr,
						final List totalData) {
				}
			}, context);
		}

		// Checked whatever the request code, so it can run after one of the branches above in the
		// same call; a null bitmap leaves everything unchanged.
		if (resultCode == 8 && data != null) {
			String url = data.getStringExtra("url");
			Bitmap bitmap = BitmapUtil.getBitmap(url);
			if (bitmap != null ) {
				avatarImage.setImageBitmap(bitmap);
				ConfigStore.setLocalAvatarPath(url, context);
				Intent intent = new Intent();
				intent.setAction(AppConstants.ACTION_AVATAR_CHANGED);
				this.sendBroadcast(intent);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void settingPhoto(View view) {
		Intent intent = new Intent(this, SettingUserPhotoMoocActivity.class);
		startActivityForResult(intent, 0);
	}

	// 加载本地图片
	public static Bitmap getLocalBitmap(String url) {
		// Delegates to BitmapUtils; the result is passed straight to setImageBitmap.
		return BitmapUtils.getLocalBitmap(url);
	}

	/**
	 * 图片處理任务
	 * 
	 */
	private class getBitMapTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

	}
}
