/*
 * Reads app and device facts through the context that MoocApplication.getInstance returns, calling
 * the platform again on every call. The class keeps no state of its own. getVersionName,
 * getVersionCode and getPackageName2 each fetch a fresh PackageInfo and read one field from it.
 * isAppInForeground asks ActivityManager for the running processes. toString joins the device
 * model, OS release, device id, app label, version name, version code and package name into one
 * labelled string.
 */
package com.jalnorio.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.telephony.TelephonyManager;

import java.util.List;

import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/** Android设备信息获取类 */ 
public class DeviceInfo{

	/**
	 * 返回应用包信息
	 * */
	public static PackageInfo getPackageInfo() { 
		PackageManager packageManager = MoocApplication.getInstance().getPackageManager();
		// Stays null when the package lookup throws NameNotFoundException, and that null is what
		// gets returned.
		PackageInfo packInfo = null;
		try {
			// Flag 0 requests only the basic package fields, such as versionName, versionCode and
			// packageName.
			packInfo = packageManager.getPackageInfo(
					MoocApplication.getInstance().getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	    return packInfo;
	}

	public static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) MoocApplication.getInstance().getSystemService(
				Context.TELEPHONY_SERVICE);
	}

	/**
	 * 返回当前程序版本名
	 */
	public static String getVersionName() {
	    return getPackageInfo().versionName;
	}

	/**
	 * 返回当前程序版本号
	 */
	public static String getVersionCode() {
		// versionCode is an int field, turned into text here, for example 12 becomes "12".
		return String.valueOf(getPackageInfo().versionCode);
	}

	public static String getPackageName2() {
		return getPackageInfo().packageName;
	}

	public static String getOsVersion() { 
		return android.os.Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() { 
		return android.os.Build.MODEL;
	}
	  
	public static String getDeviceId2() { 
		return getTelephonyManager().getDeviceId(); 
	} 

	public static String getAppName() {
		return MoocApplication.getInstance().getPackageManager().getApplicationLabel(
				MoocApplication.getInstance().getApplicationInfo()).toString();
	}

	public static boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) MoocApplication.getInstance()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Only the process whose name equals this app's package name decides the answer; if none
		// matches, the method falls through to false.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(MoocApplication.getInstance().getPackageName())) {
				// Any other importance level, such as visible but not foreground, gives false.
				return (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			}
		}
		return false;
	}

	@Override
	public String toString() {
		// Every getter runs at the moment toString is called, so the text reflects the current
		// values.
		return "{设备名称:" + getDeviceModel() + "}" + "{系统版本:"+ getOsVersion() + "}" +
			   "{设备号:"+ getDeviceId2() + "}" + "{App应用名称:"+ getAppName()+"}" +
			   "{App应用版本:"+getVersionName()+"}"+"{App versionCode:"+getVersionCode()+"}"+
			   "{App packageName:"+getPackageName2()+"}";
	}
}
