package com.zaldevo.imooc.logic.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldevo.base.define.MCBaseDefine.MCUserType;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCFullUserModel;

/**
 * Local key/value settings. User values live in the AppConstants.USER_PREFS file (the file
 * PreferenceHelper writes under USER_PREFS); getValue falls back to the single-value file named
 * like the key (putString(ctx, key, key, value)), and answers "" for a key never stored.
 */
public class ConfigStore {

	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_SIGN = "sign";
	private static final String KEY_LOCAL_AVATAR = "localAvatarPath";
	private static final String KEY_STORAGE_PATH = "storagePath";
	private static final String KEY_FRIEND_LIST = "friendList";

	private static OnSaveUserDataListener onSaveUserDataListener;

	public interface OnSaveUserDataListener {
		void onSaveUserData(MCFullUserModel user);
	}

	public static void setOnSaveUserDataListener(OnSaveUserDataListener listener) {
		onSaveUserDataListener = listener;
	}

	private static SharedPreferences userPrefs(Context context) {
		return context.getSharedPreferences(AppConstants.USER_PREFS, Context.MODE_PRIVATE);
	}

	private static void putUserValue(String key, String value, Context context) {
		userPrefs(context).edit().putString(key, value).commit();
	}

	private static String getUserValue(String key, Context context) {
		Object value = userPrefs(context).getAll().get(key);
		return value == null ? null : value.toString();
	}

	public static Object getValue(String key, Context context) {
		String value = getUserValue(key, context);
		if (value == null) {
			value = getString(context, key, key);
		}
		return value;
	}

	public static String getString(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putString(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * Stores the logged-in user: id, account, nickname, login type and token, user type, and the
	 * site code and server URL of the user's site, then hands the user to the listener set by
	 * setOnSaveUserDataListener.
	 */
	public static void saveUser(MCFullUserModel user, Context context) {
		if (user == null) {
			return;
		}
		SharedPreferences.Editor editor = userPrefs(context).edit();
		editor.putString(AppConstants.KEY_USER_ID, user.getId() == null ? "" : user.getId());
		editor.putString(AppConstants.KEY_USER_ACCOUNT, user.getId() == null ? "" : user.getId());
		editor.putString(AppConstants.KEY_NICKNAME, user.getNickname() == null ? "" : user.getNickname());
		editor.putString(AppConstants.loginType, user.getLoginType() == null ? "" : user.getLoginType());
		editor.putString(AppConstants.KEY_TOKEN, user.getLoginToken() == null ? "" : user.getLoginToken());
		editor.putString(AppConstants.KEY_USER_TYPE, user.getType() == MCUserType.MC_USER_TYPE_TEACHER ? "1" : "0");
		editor.putString(AppConstants.KEY_LOGIN_FLAG, "1");
		if (user.getSiteModel() != null && user.getSiteModel().getPath() != null) {
			editor.putString(AppConstants.KEY_SITE_CODE, user.getSiteModel().getPath());
		}
		if (user.getSiteModel() != null && user.getSiteModel().getType() != null) {
			editor.putString(AppConstants.SERVER_URL, user.getSiteModel().getType());
		}
		editor.commit();
		if (onSaveUserDataListener != null) {
			onSaveUserDataListener.onSaveUserData(user);
		}
	}

	/** Drops the stored data of the given user account. */
	public static void removeUserData(String userKey, Context context) {
		if (userKey != null && userKey.length() > 0) {
			context.getSharedPreferences(userKey, Context.MODE_PRIVATE).edit().clear().commit();
		}
		userPrefs(context).edit().remove(AppConstants.KEY_USER_ACCOUNT).remove(AppConstants.KEY_USER_ID).commit();
	}

	/** Clears every value of the logged-in user. */
	public static void clearUserInfo(Context context) {
		userPrefs(context).edit().clear().commit();
	}

	public static void saveHeadUrl(String url, Context context) {
		putUserValue(AppConstants.KEY_HEAD_URL, url, context);
	}

	public static String getHeadUrl(Context context) {
		String url = getUserValue(AppConstants.KEY_HEAD_URL, context);
		return url == null ? "" : url;
	}

	public static void saveAvatar(String url, Context context) {
		putUserValue(KEY_AVATAR, url, context);
	}

	public static String getAvatarUrl(Context context) {
		String url = getUserValue(KEY_AVATAR, context);
		return url == null ? "" : url;
	}

	/** Path of the avatar picture kept on the device; null when there is none. */
	public static void setLocalAvatarPath(String path, Context context) {
		putUserValue(KEY_LOCAL_AVATAR, path, context);
	}

	public static String getLocalAvatarPath(Context context) {
		return getUserValue(KEY_LOCAL_AVATAR, context);
	}

	public static void setGender(String gender, Context context) {
		putUserValue(KEY_GENDER, gender, context);
	}

	public static String getGender(Context context) {
		String gender = getUserValue(KEY_GENDER, context);
		return gender == null ? "" : gender;
	}

	public static void saveSign(String sign, Context context) {
		putUserValue(KEY_SIGN, sign, context);
	}

	public static String getSign(Context context) {
		String sign = getUserValue(KEY_SIGN, context);
		return sign == null ? "" : sign;
	}

	public static boolean isFriendListEnabled(Context context) {
		return "1".equals(getString(context, AppConstants.SETTINGS_PREFERENCE, KEY_FRIEND_LIST));
	}

	/** Folder chosen for downloads; the default download folder when none was chosen. */
	public static String getStoragePath(Context context) {
		String path = getString(context, AppConstants.SETTINGS_PREFERENCE, KEY_STORAGE_PATH);
		return path.length() == 0 ? AppConstants.downloadPath : path;
	}
}
