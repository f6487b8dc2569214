/*
 * Checks connectivity and hands requests to HttpHelper together with one process-wide
 * NetworkConfig. The async entry points check isNetworkAvailable first. When offline, they report
 * a network-failure result straight to the request's callback on the calling thread and send
 * nothing. setConfig stores the config that every later request passes along, so it needs to run
 * before the first request. getSync is the only path that blocks its caller.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.MCNetworkDefine.MCNetworkStatus;

public class NetworkManager {

	private  static  String TAG = "MCNetwork";
	/**
	 * Shared by all requests and read at call time; it is null until setConfig runs.
	 */
	private static NetworkConfig config = null;

	public static boolean isNetworkAvailable(Context context) {
    	boolean available = false;
    	try {
	        ConnectivityManager cm = 
	            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Only the active network is checked, and no active network or any exception gives
	        // false.
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if(networkInfo != null)
			{
				available = networkInfo.isAvailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return available;
    }
    
	public static MCNetworkStatus getNetworkStatus(Context context) {
		MCNetworkStatus networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Order decides the status: Wi-Fi first, then mobile, then any other active and
			// available network, which is also reported as WWAN. For example, with Wi-Fi and
			// mobile both down but another network active, the result is WWAN rather than NONE.
			if(wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting())
			{
				networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
			}
			else if (mobileNetInfo != null && mobileNetInfo.isConnectedOrConnecting()) {
				networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_WWAN;		
			}
			else if (cm.getActiveNetworkInfo() !=null && cm.getActiveNetworkInfo().isAvailable()) {
				networkStatus = MCNetworkStatus.MC_NETWORK_STATUS_WWAN;	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return networkStatus;

	}

	public static NetworkConfig getConfig() {
		return config;
	}

	
	public static void postAsync(NetworkRequest request, Context context) {
		// Offline requests never reach HttpHelper, and with a null callback the failure is dropped
		// silently.
		if (NetworkManager.isNetworkAvailable(context))
		{
			HttpHelper.asyncPost(request, config, context);
		}
	    else if (request.callback != null)
        {
			request.callback.onNetworkBackListener(
					MCCommonResult.resultWithData(
							MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
							"MC_RESULT_CODE_NETWORK_FAILURE"),
					"MC_RESULT_CODE_NETWORK_FAILURE");
		}
		
		return;
    }
	

    public static void getAsync(NetworkRequest request, Context context) {
		if (NetworkManager.isNetworkAvailable(context))
		{
			HttpHelper.asyncGet(request, config, context);
		}
	    else if (request.callback != null)
        {
			request.callback.onNetworkBackListener(
					MCCommonResult.resultWithData(
							MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
							"MC_RESULT_CODE_NETWORK_FAILURE"),
					"MC_RESULT_CODE_NETWORK_FAILURE");
		}
		
		return;
	}

    /**
     * Blocks the calling thread and retries once on an exception. Returns null when offline or
     * when both attempts fail. The body comes back raw, without the normalization the async paths
     * apply.
     */
    public static String getSync(NetworkRequest request, Context context) {
        String body = null;
        if (isNetworkAvailable(context)) {
            try {
                body =  HttpHelper.doGet(request, config, context);
            } catch (Exception e) {
                try {
                    body =  HttpHelper.doGet(request, config, context);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return body;
    }
   
    /**
     * Same offline handling as postAsync, but the upload itself is not retried.
     */
    public static void uploadAsync(NetworkRequest request, Context context) {
		if (NetworkManager.isNetworkAvailable(context))
		{
			HttpHelper.asyncUpload(request, config, context);
		}
	    else if (request.callback != null)
        {
			request.callback.onNetworkBackListener(
					MCCommonResult.resultWithData(
							MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE,
							"MC_RESULT_CODE_NETWORK_FAILURE"),
							"MC_RESULT_CODE_NETWORK_FAILURE");
		}
		
		return;
	}
    
	public static void setConfig(NetworkConfig config) {
		NetworkManager.config = config;
	}

	/**
	 * The bitmap is not read, and a failure is reported only when offline. request.callback is
	 * called without a null check, so it has to be set.
	 */
	public static void handleBitmapFailure(Bitmap bitmap, Context context,
			NetworkRequest request) {
		Boolean isNetAvalibale = NetworkManager.isNetworkAvailable(context);
		if (!isNetAvalibale) {
			request.callback.onNetworkBackListener(MCCommonResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE, null), null);
		}
		
	}
}
