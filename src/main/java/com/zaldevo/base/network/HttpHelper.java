/*
 * Runs the app's HTTP GET, form POST and multipart upload requests with Apache HttpClient and
 * reports the outcome through the request's callback. The async entry points wrap doGet, doPost or
 * doUpload in a BackgroundTask on the shared EXECUTOR pool. GET and POST are retried once on an
 * exception, and the body is passed through processResult. A non-empty result is reported as
 * success, and anything else as failure carrying the last exception message. GET and POST share
 * one lazily built client whose timeouts come from the first NetworkConfig seen, while each upload
 * builds and shuts down its own client. POSTs and uploads to http or https URLs also carry login
 * fields taken from the config and from ConfigStore.
 */
package com.zaldevo.base.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.BackgroundTask;
import com.zaldevo.imooc.logic.service.TaskCallback;
import com.zaldevo.imooc.logic.utils.RequestUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    /**
     * Timeout in milliseconds that the shared client uses when the config reports 0; the static
     * block below sets it to 30000.
     */
    private static int defaultTimeout = 0;

	private static HttpClient httpClient = null;
    private  static String LOG_TAG = "MCHttpClient";

    static
    {
        defaultTimeout = 30 * 1000;
    }

    /**
	 * 获取HttpClient实例
	 * 
	 * @return HttpClient
	 */
	private static synchronized HttpClient getHttpClient(Context context, NetworkConfig config, String userAgentString) {
		HttpClient client = null;
		// Any Throwable while building the client, such as a null config, is swallowed and null is
		// returned.
		try {
			// The client is built once and cached, and synchronized keeps two first calls from
			// building two clients. The first config's timeout therefore holds for the whole
			// process: a later config with a different getTimeout has no effect on the shared
			// client.
			if (httpClient == null)
            {
                HttpParams httpParams = new BasicHttpParams();
                // A config timeout of 0 falls back to defaultTimeout, so 0 gives 30000 ms for the
                // pool wait, connect and read timeouts alike. Any other value, say 10000, is used
                // as is for all three.
                ConnManagerParams.setTimeout(httpParams, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());
                HttpConnectionParams.setConnectionTimeout(httpParams, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());
                HttpConnectionParams.setSoTimeout(httpParams, config.getTimeout() == 0 ? defaultTimeout : config.getTimeout());
                HttpProtocolParams.setUseExpectContinue(httpParams, true);
                HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
                // Redirects are not followed automatically; doGet follows the one kind of 302 it
                // handles by hand.
                HttpClientParams.setRedirecting(httpParams, false);
                HttpConnectionParams.setTcpNoDelay(httpParams, true);
                HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
                // Register standard protocols.
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
                // The thread-safe manager lets the pool's many threads share this single client.
                ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                httpClient = new DefaultHttpClient(manager,
                        httpParams);
            }
			client = httpClient;
		} catch (Throwable e) {
		}
		// 原生的httpclient 需要给connectionmanager参数给与超时设置

		return client;
	}


	// 用post方式，url和params有值就传值
	private static String doPost(NetworkRequest request, NetworkConfig config, Context context) throws Exception {
		HttpClient client = null;
		HttpPost request_post = null;
		client = HttpHelper.getHttpClient(context, config, HttpHelper.getUserAgent(context));
		String result = "";
		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		// Only absolute http or https URLs are sent. Anything else, including a null URL, returns
		// the empty string without making a request.
		if (request.url != null && (request.url.startsWith("http://") || request.url.startsWith("https://"))) {
			request_post = new HttpPost(request.url);
			// 设置超时
			request_post.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
					15 * 1000);
			// Together with the read timeout above, these 15000 ms values override the shared
			// client's timeouts for this POST only.
			request_post.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
					15 * 1000);
			String loginType = config.getLoginType(context);
			kvs.add(new BasicNameValuePair("loginType", loginType));
        	kvs.add(new BasicNameValuePair("params.loginType", loginType));

			// The stored value is turned into text with toString, so it has to be present; if this
			// throws, the async caller's single retry runs.
			Object uid = ConfigStore.getValue("learloginType", context);
			kvs.add(new BasicNameValuePair("unTyxlLoginToken", uid.toString()));
			kvs.add(new BasicNameValuePair("token",loginType));

			for (String key : request.params.keySet()) {

                // Entries whose value is null are left out rather than sent as empty fields.
                if (request.params.get(key) != null) {
                    kvs.add(new BasicNameValuePair(key, request.params.get(key).toString()));
                }
			}

           // prepareParams receives the list before the extraParams pairs are appended below.
           RequestUtils.prepareParams(request.url,kvs);
			List<NameValuePair> files = request.extraParams;
			if (files != null && files.size() > 0) {
				// Here extraParams are plain text pairs, whereas doUpload treats the same list as
				// file paths.
				for (NameValuePair entity : files) {
					kvs.add(new BasicNameValuePair(entity.getName(), entity.getValue()));
				}
			}

           // All pairs go into one UTF-8 URL-encoded form body; pairs with duplicate names are
           // kept as separate fields.
           request_post.setEntity(new UrlEncodedFormEntity(kvs, HTTP.UTF_8));

			HttpResponse response = client.execute(request_post);

			consumeResponse(response);

			int status = response.getStatusLine().getStatusCode();
			// Any other status leaves the result empty without throwing, so the async caller does
			// not retry.
			if (status == 200) {
				HttpEntity entity = response.getEntity();
				// UTF-8 is used only when the response declares no charset of its own.
				result = EntityUtils.toString(entity, "utf-8");
			}
			// Abort ends this request's connection once the body has been read or skipped.
			request_post.abort();
		}

		return result;
	}


	// 用get方式，url和params有值就传值
	public static String doGet(NetworkRequest request, NetworkConfig config, Context context) throws Exception {

		HttpClient client = null;
		HttpGet request_get = null;
		client = HttpHelper.getHttpClient(context, config, HttpHelper.getUserAgent(context));
		request_get = new HttpGet(request.url);
		// 设置超时
		request_get.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				3 * 1000);
		// These 3000 ms per-request timeouts, much shorter than the POST ones, apply to this GET
		// only.
		request_get.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				3 * 1000);
		HttpResponse response = client.execute(request_get);

		consumeResponse(response);

		String result = "";
		int status = response.getStatusLine().getStatusCode();
		if (status == 200) {
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, "utf-8");
		} else if (status == 302) {
			if (request.url.startsWith("http://stream.") && request.url.toLowerCase().contains(".json"))
			{
				request_get.abort();
				Header header = response.getLastHeader("Location");
				// The Location value overwrites request.url, so the caller's request object keeps
				// the redirected address; each further matching 302 recurses again.
				request.url = header.getValue();
				return doGet(request, config, context);
			} else {
				// Other 302s are only printed, and the empty result reaches the caller.
				System.out.println("请求返回状态不是200：" + status);
			}
		}

		request_get.abort();
		return result;
	}

	/**
	 * 生成User-Agent字符串
	 * 
	 * @param context
	 * @return
	 */
	private static String getUserAgent(Context context) {

		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Connected-or-connecting counts as up. When both Wi-Fi and mobile are up, Wi-Fi is
		// reported.
		boolean wifi = wifiNetInfo != null ? wifiNetInfo.isConnectedOrConnecting() : false;
		NetworkInfo mobileNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wwan = mobileNetInfo != null ? mobileNetInfo.isConnectedOrConnecting() : false;

		MCNetworkDefine.MCNetworkStatus netStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_NONE;
		if (wifi) {
			netStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI;
		} else if (wwan) {
			netStatus = MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN;
		}

		// If neither network is up, the literal text Unkonw stays in the Network part.
		String network = "Unkonw";
		if (netStatus == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
			network = "2G/3G";
		} else if (netStatus == MCNetworkDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
			network = "WIFI";
		}

		// The result has the form mukewang/<versionName> (Android <release>; <brand> <model>
		// Build/<id>),Network WIFI.
		String sUA = String.format("%s/%s (Android %s; %s Build/%s),Network %s", "mukewang", info.versionName,
                Build.VERSION.RELEASE, Build.BRAND + " " + Build.MODEL, Build.ID, network);
		return sUA;
	}
	
	
	/**
	 * 读取响应头数量，结果未使用
	 * 
	 * @param res
	 */
	private static void consumeResponse(HttpResponse res) {
		int lenth = res.getAllHeaders().length;
	}


	
	// 上传文件
	public static String doUpload(NetworkRequest request, NetworkConfig config, Context context) throws Exception {
		// 上传
		DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
		// 设置超时
		defaultHttpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT,
				8 * 1000);
		// Each upload uses its own client with 8000 ms connect and read timeouts. The finally
		// block shuts it down whether the upload succeeds, throws or is skipped.
		defaultHttpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
				8 * 1000);
		try {

		MultipartEntity mutiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

		List<NameValuePair> files = request.extraParams;
		if (files != null) {
			for (NameValuePair entity : files) {
				// Each extraParams pair gives a form field name and a file path, and that file
				// becomes the field's part.
				String file_name = entity.getValue();
				FileBody fileBody = new FileBody(new File(file_name));
				mutiEntity.addPart(entity.getName(), fileBody);
			}
		}

		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		String result = "";
		// 发送请求
		if (request.url.startsWith("http://") || request.url.startsWith("https://")) {
			// Text fields are added and the request is sent only for http or https URLs; for any
			// other URL the empty string is returned.
			String loginType = config.getLoginType(context);
			kvs.add(new BasicNameValuePair("loginType", loginType));
        	kvs.add(new BasicNameValuePair("params.loginType", loginType));
        	kvs.add(new BasicNameValuePair("token",loginType));
			Object uid = ConfigStore.getValue("learloginType", context);
			kvs.add(new BasicNameValuePair("unTyxlLoginToken", uid.toString()));
			HttpPost httpPost = new HttpPost(request.url);
			kvs.add(new BasicNameValuePair("token", config.getToken(context, request.url)));
			for (String key : request.params.keySet()) {
                if (request.params.get(key) != null) {
                    kvs.add(new BasicNameValuePair(key, request.params.get(key).toString()));
                }
            }
            // Every text pair becomes a UTF-8 part added after the file parts.
            for (NameValuePair nameValuePair : kvs) {
                StringBody stringBody2 = new StringBody(
                        nameValuePair.getValue(), Charset.forName(HTTP.UTF_8));
                mutiEntity.addPart(nameValuePair.getName(), stringBody2);

            }
            httpPost.setEntity(mutiEntity);

            HttpResponse response = defaultHttpClient.execute(httpPost);
            int status = response.getStatusLine().getStatusCode();
            if (status == 200) {
                HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity, "utf-8");
            } else {
                // Unlike GET and POST, a non-200 status throws here, so asyncUpload reports a
                // message containing the status code.
                throw new RuntimeException("服务器错误" + status);
            }
		}
		return result;
		} finally {
			defaultHttpClient.getConnectionManager().shutdown();
		}
	}

	

	public static void asyncPost(final NetworkRequest request, final NetworkConfig config,
			final Context context) {
	
		Logger.log(LOG_TAG, "请求地址： " + request.url);

		BackgroundTask task = new BackgroundTask(new TaskCallback() {

			// Set by the background step only when the second attempt fails, and read when the
			// outcome is reported. If the first attempt fails and the retry succeeds, it stays
			// null.
			public String errorMessage;

			@Override
			public String DoInBackground(BackgroundTask task) {
				String jsonRet = null;
				try {
					jsonRet = doPost(request, config, context);
				} catch (Exception e1) {
					// The first exception is dropped, and only the retry's message is kept.
					try {
						jsonRet = doPost(request, config, context);
					} catch (Exception e2) {
						e2.printStackTrace();
						this.errorMessage = e2.getMessage();
					}
				}

				return HttpHelper.processResult(jsonRet);
			}

			@Override
			public void DoAfterExecute(String result) {
				Logger.log(LOG_TAG, "返回数据： " + result);
				if (request.callback != null) {
					// Only a non-empty result counts as success. An empty or null one is reported
					// as failure with errorMessage, which is null when no exception was thrown,
					// for example after a non-200 status.
					if (result != null && !result.isEmpty()) {
						request.callback.onNetworkBackListener(
								MCCommonResult.resultWithData(
										MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
					} else {
						request.callback.onNetworkBackListener(
								MCCommonResult.resultWithData(
										MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, this.errorMessage), this.errorMessage);
					}
				}
			}

			@Override
			public void onProgressUpdate(Integer count) {
			}

		});
		// EXECUTOR rejects new tasks once 128 threads are busy and 10 tasks are queued.
		task.executeOnExecutor(EXECUTOR, 0);
	}


	
	public static void asyncGet(final NetworkRequest request, final NetworkConfig config,
			final Context context) {

		Logger.log(LOG_TAG, "请求地址： " + request.url);
		BackgroundTask task = new BackgroundTask(new TaskCallback() {

			public String errorMessage;

			@Override
			public String DoInBackground(BackgroundTask task) {
				String jsonRet = null;
				try {
					// Same single retry as asyncPost; a 302 followed inside doGet does not count
					// as a retry.
					jsonRet = doGet(request, config, context);
				} catch (Exception e1) {

					try {
						jsonRet = doGet(request, config, context);
					} catch (Exception e2) {
						e2.printStackTrace();
						this.errorMessage = e2.getMessage();
					}
				}

				return HttpHelper.processResult(jsonRet);
			}

			@Override
			public void DoAfterExecute(String result) {
				Logger.log(LOG_TAG, "返回数据： " + result);

				if (request.callback != null) {
					if (result != null && !result.isEmpty()) {
						request.callback.onNetworkBackListener(
								MCCommonResult.resultWithData(
										MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
					} else {
						request.callback.onNetworkBackListener(
								MCCommonResult.resultWithData(
										MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, this.errorMessage), this.errorMessage);
					}
				}
			}

			@Override
			public void onProgressUpdate(Integer count) {
			}

		});
		task.executeOnExecutor(EXECUTOR, 0);

	}

	public static void asyncUpload(final NetworkRequest request, final NetworkConfig config,
			final Context context) {

		Logger.log(LOG_TAG, "上传文件请求地址： " + request.url);
		BackgroundTask task = new BackgroundTask(new TaskCallback() {

			public String errorMessage;

			@Override
			public String DoInBackground(BackgroundTask task) {
				String retString = null;
				try {
					// Uploads are not retried: the first exception's message becomes the failure
					// text.
					retString = doUpload(request, config, context);
				} catch (Exception e) {
					errorMessage = e.getMessage();
				}
				return HttpHelper.processResult(retString);
			}

			@Override
			public void DoAfterExecute(String result) {
				Logger.log(LOG_TAG, "上传文件返回数据： " + result);

				if (request.callback != null) {
					if (result != null && !result.isEmpty()) {
						request.callback.onNetworkBackListener(
								MCCommonResult.resultWithData(
										MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, result), result);
					} else {
						request.callback.onNetworkBackListener(
								MCCommonResult.resultWithData(
										MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE, this.errorMessage), this.errorMessage);
					}
				}
			}

			@Override
			public void onProgressUpdate(Integer count) {
			}

		});
		task.executeOnExecutor(EXECUTOR, 0);

	}

	
	/**
	 * 处理服务端返回的结果
	 * 
	 * @param originalString
	 * @return
	 */
	private static String processResult(String originalString) {
		// All three async paths pass their body, null included, through this step before success
		// or failure is decided.
		return  RequestUtils.normalize(originalString);
	}
	
	//静态参数
	// 核心线程池大小
	private static final int CORE_POOL_SIZE = 20;
	// 线程池最大容量
	private static final int MAX_POOL_SIZE = 128;
	// 额外线程空状态生存时间
	private static final int KEEP_ALIVE_SECONDS = 1;
	// 任务队列容量
	private static BlockingQueue poolQueue = new LinkedBlockingQueue(
			10);

	/**
	 * Thread names count up from AsyncTask #0 across the whole process.
	 */
	private static ThreadFactory threadFactory = new ThreadFactory() {
		private AtomicInteger threadCounter = new AtomicInteger();

		public Thread newThread(Runnable paramRunnable) {
			return new Thread(paramRunnable, "AsyncTask #"
					+ this.threadCounter.getAndIncrement());
		}
	};
	/**
	 * ThreadPoolExecutor fills the 20 core threads first, then the 10-slot queue, and only then
	 * adds threads up to 128. With 128 threads running and 10 tasks queued, the 139th concurrent
	 * task is rejected with RejectedExecutionException under the default policy. Idle extra
	 * threads exit after 1 second. poolQueue and threadFactory must stay declared above this line
	 * so they are already set when it runs.
	 */
	public  static Executor EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
			poolQueue, threadFactory);

}
