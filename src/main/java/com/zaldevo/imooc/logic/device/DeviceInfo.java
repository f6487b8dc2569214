package com.zaldevo.imooc.logic.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Device facts of com.jalnorio.common.DeviceInfo, plus the device id sent with a login.
 */
public class DeviceInfo extends com.jalnorio.common.DeviceInfo {

	/** The phone's device id; the Android id when the phone does not give it out. */
	public static String getDeviceId(Context context) {
		String id = null;
		try {
			id = getDeviceId2();
		} catch (Exception e) {
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}
}
