/*
 * Installs itself as the process-wide handler for uncaught exceptions, and on a crash builds a
 * text report. The report holds package and version info, the SDK level, a stored config value,
 * caller-supplied extra text, the device phone number, every declared field of Build and the stack
 * trace. init must run with a Context before any crash, because saveCrashInfo and
 * uncaughtException both use that context. If a handler was installed before init, the report is
 * written to a timestamped .txt file, optionally sent through CrashReporter and uploaded on a
 * background thread; otherwise it is only logged. The process is then killed, and cleanOldLogs
 * later deletes the .txt files.
 */
package com.zaldevo.imooc.ui.mymooc;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.ExtraInfoModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CrashReporter;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.LogUploader;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * MOOC应用崩溃处理
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	public static final String CRASH_TAG = "CrashHandler";
	private static final String CRASH_FILE_SUFFIX = ".txt";

	/**
	 * Handler that was in place before init. Only its presence is used here: non-null means the
	 * report is saved and uploaded, null means it is only logged.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	
	private String packageName;
	private String versionName;
	private String versionCode;
	
	/**
	 * Free text added as its own report line; it stays empty until setExtraInfo receives a
	 * non-null value.
	 */
	private String extraInfo = "";
	
	/**
	 * Public static flag, set at the start of uncaughtException and never reset here, so code
	 * outside this class can tell the process is going down.
	 */
	public static boolean isExiting = false;

	private static CrashHandler instance;

	// 单例模式
	private CrashHandler() {
	}

	/*
	 * 获取单例
	 */
	public static CrashHandler getInstance() {
		// Lazy creation without synchronization; the first caller creates the single instance.
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/*
	 * 初始化
	 */
	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 设置一些额外的信息
	 */
	public void setExtraInfo(String in){
		// Null is ignored, so the previous extra text is kept.
		if(in != null){
			this.extraInfo = in;
		}
	}
	
	/*
	 * 重写异常抓捕方法
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		isExiting = true;
		Log.e("tag", "异常信息" + ex.toString());
		Log.e("tag", "set exit true");
		// saveCrashInfo returns true on every path, so this condition is always false and the else
		// branch with the sleep runs.
		if (!saveCrashInfo(ex) && defaultHandler != null) {
			Log.e("tag", "default crash");
		} else {
			Log.e("tag", "start crash sleep");
			try {
                // The pause gives the upload thread started in saveCrashInfo about 2 seconds to
                // run before the process is killed below.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e("tag", "Error : " + e.toString());
            }
			Log.e("tag", "finish crash sleep");
		}
		Log.e("tag", "set exit, kill myself");
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses("cn.com.zaldevo.mooc");
	}



	/**
	 * Returns true in every case; a null throwable produces no report. Exceptions thrown while
	 * building or saving are logged and swallowed, so uncaughtException always goes on to kill the
	 * process.
	 */
	private boolean saveCrashInfo(Throwable ex) {
		if (ex == null) {
			return true;
		}
		try {
			ExtraInfoModel curInfo = new ExtraInfoModel();

			// Refreshes packageName, versionName and versionCode. If this throws, the outer catch
			// logs it and nothing is saved or uploaded.
			loadPackageInfo(context);
			String crashInfo = stackTraceToString(ex);
			StringBuffer sb = new StringBuffer();

			sb.append(packageName + "\n");
			sb.append(Build.VERSION.SDK_INT + "\n");
			sb.append(versionName + "\n");
			sb.append(versionCode + "\n");
			sb.append(ConfigStore.getValue(AppConstants.STORED_INFO_KEY, context).toString() +"\n");
			sb.append(extraInfo +"\n");
			try{
				// The phone lookup has its own try, so a failure (such as a SecurityException)
				// only drops this line from the report.
				TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				sb.append("phone: " +manager.getLine1Number() + "\n");
			}catch(Exception e){
				Log.e("tag", "get phone number error " + e.toString());
			}
			String tips2DevName = "";
			// Every declared Build field is read with get(null) and appended as "name:\tvalue"
			// with a lowercase name. A field that fails to read is logged and skipped on its own.
			// The MODEL value goes into the title and the DEVICE value into setCity.
			Field[] devFields = Build.class.getDeclaredFields();
			for (Field item : devFields) {
				try {
					item.setAccessible(true);
					String key = item.getName().toLowerCase(Locale.US);
					if ("model".equals(key)) {
						tips2DevName = item.get(null).toString();
					}
					if("device".equals(key)){
						curInfo.setCity(item.get(null).toString());
					}
					sb.append(key + ":\t" + item.get(null).toString() + "\n");
				} catch (Exception e) {
					Log.e("tag", e.toString());
				}
			}
			// setPhone gets the header without the stack trace; only the file and upload text get
			// the trace appended.
			curInfo.setPhone(sb.toString());
			sb.append(crashInfo);
			curInfo.setLastName(crashInfo);
			curInfo.setAddress(packageName);
			curInfo.setCountry(versionName);
			curInfo.setZipCode(ex.toString());
		    // Example: SDK 28, version "2.1" and model "X1" give "【重要】 - MOOC崩溃记录[28 | 2.1 | X1] "
		    // followed by the exception message.
		    String title = "【重要】 - MOOC崩溃记录[" 
		    		+ Build.VERSION.SDK_INT + " | "
		    		+ versionName + " | "+ tips2DevName + "] " 
		    		+ (ex == null?"":ex.getMessage());

			if (defaultHandler == null) {
				Log.e("tag", title);
				Log.e("tag", sb.toString());
			} else {
				String crashFilePath = context.getFilesDir().getAbsolutePath();  
		        File dir = new File(crashFilePath); 
		        dir.mkdirs();
		        if(dir.exists() && dir.isDirectory()){
					// Produces a name like crash1700000000000.txt; listLogFiles later finds these
					// files by their .txt suffix.
					File crashFile = new File(crashFilePath + "/crash" + System.currentTimeMillis() + CRASH_FILE_SUFFIX);
					// 将crashinfo保存在本地文件里面
					try {
						// Write errors are swallowed so the uploads below still run.
						FileWriter fw = new FileWriter(crashFile);
						fw.write(sb.toString());
						fw.flush();
						fw.close();
					}catch (Exception e) {
						
					}
				}
		        if(AppConfig.crashReportEnabled){
		        	//上传
			        new CrashReporter().report(curInfo, new AnalyzeCallback() {
						@Override
						public void OnAnalyzeBackBlock(
								MCServiceResult mcServiceResult,
								List resourceModelList) {
							
						}
					}, context);
		        }
			    final String finalTitle = title;
			    //上传
				new Thread() {
					@Override
					public void run() {
						try {
							LogUploader.upload(sb.toString(), finalTitle);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				return true;
			}
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}

	
		return true;
	}
	
	/**
	 * Deletes every .txt file in the app files directory, not only crash reports, and needs init
	 * to have set the context.
	 */
	public void cleanOldLogs() {
		deleteOldLogs(context);
	}

	private void deleteOldLogs(Context context) {
		String[] logFileNames = listLogFiles(context);
		// File.list returns null if the directory can't be listed; either that or no matches means
		// there is nothing to delete.
		if (logFileNames == null || logFileNames.length <= 0) {
			return;
		}
		// The TreeSet sorts the names and drops duplicates; every name is still deleted, so only
		// the deletion order changes.
		TreeSet<String> allLogFileNames = new TreeSet<String>();
		allLogFileNames.addAll(Arrays.asList(logFileNames));
		for (String logFileName : allLogFileNames) {
			File logFile = new File(context.getFilesDir(), logFileName);
			deleteLogFile(logFile);
		}
	}
	
	private void deleteLogFile(File logFile) {
		// The boolean result of delete is ignored, so a file that can't be removed is left in
		// place silently.
		logFile.delete();
	}
	
	private String[] listLogFiles(Context context) {
		File fileDir = context.getFilesDir();
		String[] logFiles = fileDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(CRASH_FILE_SUFFIX);
			}
		});
		return logFiles;
	}


	/*
	 * 将异常信息输出
	 */
	private String stackTraceToString(Throwable throwable) {
		StringWriter exceptionWriter = new StringWriter();
		PrintWriter exceptionPrintWriter = new PrintWriter(exceptionWriter);
		// The trace is printed twice: once into the string returned here and once to standard
		// error.
		throwable.printStackTrace(exceptionPrintWriter);
		throwable.printStackTrace();
		String result = exceptionWriter.toString();
		exceptionPrintWriter.close();
		return result;
	}
	
	private void loadPackageInfo(Context context) throws Exception {
		PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		if (pi != null) {
			packageName = pi.packageName == null ? "not set" : pi.packageName;
			versionName = (pi.versionName == null) ? "not set" : pi.versionName;
			versionCode = pi.versionCode + "";
		}
	}

}
