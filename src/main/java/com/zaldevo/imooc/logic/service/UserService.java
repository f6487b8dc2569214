/*
 * Implements UserApi by building NetworkRequests for AppUrls endpoints and running parameters
 * through the inherited PreprocessParams. The address lookup is sent with NetworkManager's
 * postAsync and the file with uploadAsync. Each reply reaches an anonymous NetworkCallback, which
 * logs or prints the raw response and passes it to analyzeDataWithResult. That parses it into
 * MCUserModel or MCUploadModel for the caller's AnalyzeCallback.
 */
package com.zaldevo.imooc.logic.service;

import android.content.Context;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.imooc.logic.model.MCUploadModel;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户接口实现
 */
public class UserService extends BaseApiService implements UserApi {

	@Override
	public void loadPersonAddress(String userId, int prov_id, int city_id, int area_id, final AnalyzeCallback callback, Context context) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().personAddressUrl;
		Map<String, String> params = new HashMap<String, String>();
		params.put("params.siteCode", AppConfig.siteCode);
		// The country id is always "1". The region ids are sent as decimal strings, so prov_id 11
		// becomes "11".
		params.put("country_id","1");
		params.put("prov_id", prov_id+"");
		params.put("city_id", city_id+"");
		params.put("area_id", area_id+"");
		Logger.info("MCBaseService", " prov_id:"+prov_id +" city_id:"+city_id+" area_id:"+area_id);
		
		request.params = params;
		// The request keeps the map returned by PreprocessParams, not the raw map.
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				Logger.debug("MCBaseService", "getPersonAddress responeData:"+responeData);
				analyzeDataWithResult(result, responeData, MCUserModel.class, callback);
			}
		};
		NetworkManager.postAsync(request,context);
	}

	@Override
	public void uploadFile(String path, Context context,final AnalyzeCallback callback) {
		NetworkRequest request = new NetworkRequest();
		request.url = AppUrls.getInstance().uploadAvatarUrl;
		Map<String, String> params = new HashMap<String, String>();
		List<NameValuePair> extraParams = new ArrayList<NameValuePair>();
		// The file is named only by its path, under "entity.file.file" in extraParams. The params
		// map starts empty, so any other form fields come from PreprocessParams.
		extraParams.add(new BasicNameValuePair("entity.file.file",path));
		request.extraParams = extraParams;
		request.params = PreprocessParams(params, context);
		request.callback = new NetworkCallback() {
			@Override
			public void onNetworkBackListener(MCCommonResult result, String responeData) {
				System.out.println("responeData===  "+responeData);
				analyzeDataWithResult(result, responeData, MCUploadModel.class, callback);
			}
		};
		// This is the only call in this class that uses uploadAsync instead of postAsync.
		NetworkManager.uploadAsync(request,context);
	}

}
