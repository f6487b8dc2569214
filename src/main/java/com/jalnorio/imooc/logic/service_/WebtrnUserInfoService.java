package com.jalnorio.imooc.logic.service_;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnorio.imooc.logic.model.DeleteUpdateModel;
import com.jalnorio.imooc.logic.model.WebtrnUserInfoModel;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.BaseApiService;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The user's own profile on the learning site: reading it (sign, trueName, nickName, male,
 * avatar), changing fields of it, and uploading the avatar picture.
 */
public class WebtrnUserInfoService extends BaseApiService implements WebtrnUserInfoServiceInterface {

	private static final String TAG = "WebtrnUserInfoService";

	@Override
	public void getUserInfo(AnalyzeCallback analyzeCallback, Context context) {
		getUserInfo(null, 0, null, 0, analyzeCallback, context);
	}

	/** Reads the profile from serverUrl (the user info address when null) with paramMap; answers the address used. */
	@Override
	public String getUserInfo(String serverUrl, int serviceType, Map<String, Object> paramMap, long userId,
			final AnalyzeCallback analyzeCallBack, Context context) {
		return postProfile(serverUrl == null ? AppUrls.getInstance().userInfoUrl : serverUrl, paramMap, analyzeCallBack, context);
	}

	/** Changes the profile fields in paramMap (e.g. "male", "sign") at serverUrl (the update address when null); answers the address used. */
	@Override
	public String SettingUserInfo(String serverUrl, int serviceType, Map<String, Object> paramMap, long userId,
			final AnalyzeCallback analyzeCallBack, Context context) {
		return postProfile(serverUrl == null ? AppUrls.getInstance().updateUserInfoUrl : serverUrl, paramMap, analyzeCallBack, context);
	}

	/** Posts paramMap to url; the reply comes as a WebtrnUserInfoModel. Answers url. */
	private String postProfile(String url, Map<String, Object> paramMap, final AnalyzeCallback analyzeCallBack, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = url;
		request.params = PreprocessParams(toParams(paramMap), context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				analyzeDownloadResResult(result, responeData, WebtrnUserInfoModel.class, analyzeCallBack);
			}
		};
		NetworkManager.postAsync(request, context);
		return url;
	}

	/** Uploads the picture file as the avatar; the reply ({success, photo}) comes as a DeleteUpdateModel. */
	@Override
	public void uploadAvatar(String imagePath, AnalyzeCallback analyzeCallback, Context context) {
		upload(AppUrls.getInstance().uploadAvatarUrl, imagePath, analyzeCallback, context);
	}

	@Override
	public void uploadImage(String imagePath, AnalyzeCallback analyzeCallback, Context context) {
		uploadAvatar(imagePath, analyzeCallback, context);
	}

	/** Uploads params "bitmap" (a Bitmap) as a JPEG file to params "url"; the outcome is only logged. */
	@Override
	public void settingAvatar(Map<String, Object> params, Context context) {
		Object url = params.get("url");
		Object bitmap = params.get("bitmap");
		if (url == null || !(bitmap instanceof Bitmap)) {
			return;
		}
		File file = new File(context.getCacheDir(), "avatar.jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			Logger.log(TAG, "avatar not written: " + e.getMessage());
			return;
		}
		upload(url.toString(), file.getAbsolutePath(), null, context);
	}

	private void upload(String url, String path, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = url;
		request.params = PreprocessParams(new HashMap<String, String>(), context);
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		files.add(new BasicNameValuePair("file", path));
		request.extraParams = files;
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.log(TAG, "upload responeData:" + responeData);
				if (callback != null) {
					analyzeDownloadResResult(result, responeData, DeleteUpdateModel.class, callback);
				}
			}
		};
		NetworkManager.uploadAsync(request, context);
	}

	private static Map<String, String> toParams(Map<String, Object> paramMap) {
		Map<String, String> params = new HashMap<String, String>();
		if (paramMap != null) {
			for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
				if (entry.getValue() != null) {
					params.put(entry.getKey(), entry.getValue().toString());
				}
			}
		}
		return params;
	}
}
