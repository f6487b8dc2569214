/*
 * Gathers the preference file names, preference keys, broadcast actions, image sizes and update
 * flags that reads and writes across the app must agree on. Most names are aliases built from a
 * base constant, so editing the base value moves every alias with it. Constants that only share a
 * literal, such as the three 240 sizes, change one at a time. downloadPath is the one mutable
 * value: it starts under external storage, and LogicInitializer.initialize rewrites it when a
 * storage path is saved in the settings preferences.
 */
package com.zaldevo.imooc.logic.constants;

import android.os.Environment;

import java.io.File;

/**
 * Keys, broadcast actions and fixed values shared by the app. Names that callers use for one key
 * (the user id, the site code, the login broadcast...) hold the same string.
 */
public class AppConstants {

	// Preference files
	public static final String USER_PREFS = "user_prefs";
	public static final String USER_PREFERENCE_NAME = USER_PREFS;
	public static final String PREF_USER_INFO = USER_PREFS;
	public static final String SETTINGS_PREFERENCE = "settings_prefs";
	public static final String SETTING_PREFERENCE_NAME = SETTINGS_PREFERENCE;
	/**
	 * Resolves to the user preference file name, not to a key inside that file, so it names the
	 * same file as USER_PREFS.
	 */
	public static final String LOGOUT_PREFERENCE_KEY = USER_PREFS;

	// User keys
	public static final String KEY_USER_ID = "userId";
	public static final String USER_ID = KEY_USER_ID;
	public static final String USER_ID_KEY = KEY_USER_ID;
	public static final String KEY_UID = KEY_USER_ID;
	public static final String LOGIN_ID = KEY_USER_ID;
	public static final String KEY_LOGIN_ID = KEY_USER_ID;
	public static final String KEY_SITE_CODE = "siteCode";
	public static final String SITE_CODE = KEY_SITE_CODE;
	public static final String SITE_CODE_KEY = KEY_SITE_CODE;
	public static final String KEY_NICKNAME = "nickname";
	public static final String NICKNAME = KEY_NICKNAME;
	public static final String KEY_USER_NAME = KEY_NICKNAME;
	public static final String KEY_USER_ACCOUNT = "userAccount";
	/**
	 * Three more names for the userAccount key, so a value written under any one of them is read
	 * back by the others.
	 */
	public static final String LOGIN_STATE_KEY = KEY_USER_ACCOUNT;
	public static final String LOGIN_USER_KEY = KEY_USER_ACCOUNT;
	public static final String LOGOUT_CONFIG_KEY = KEY_USER_ACCOUNT;
	public static final String KEY_LOGIN_FLAG = "loginFlag";
	public static final String KEY_USER_TYPE = "userType";
	/**
	 * Shares the userType key, so a teacher check reads the same stored value as KEY_USER_TYPE.
	 */
	public static final String KEY_TEACHER_FLAG = KEY_USER_TYPE;
	public static final String KEY_TOKEN = "loginToken";
	/**
	 * Lower-case name whose value is the same word, loginType.
	 */
	public static final String loginType = "loginType";
	public static final String KEY_HEAD_URL = "headUrl";
	public static final String KEY_IMAGE_URL = KEY_HEAD_URL;
	public static final String LEARN_SPACE_ADDRESS = "learnSpaceAddress";
	public static final String STORED_INFO_KEY = "storedInfo";
	public static final String HOMEWORK_CONFIG = "homeworkConfig";
	public static final String KEY_IS_CHANGE = "isChange";
	/**
	 * A string, not an int, so compare it with equals against the value stored under isChange.
	 */
	public static final String IS_CHANGE_DEFAULT = "0";
	public static final String SERVER_URL = "serverUrl";
	public static final String TEST_LOCAL_URL_KEY = "testLocalUrl";
	public static final String CATEGORY_NAME_KEY = "categoryName";
	public static final String DEFAULT_CATEGORY_KEY = "all";
	/**
	 * NO_USER and DEFAULT_USER_ID are different strings, so a check against one does not catch a
	 * value set to the other.
	 */
	public static final String NO_USER = "";
	public static final String DEFAULT_USER_ID = "-1";

	// Keys of single-value preference files (file name = key)
	public static final String KEY_TYPE_CODE = "typeCode";
	public static final String TYPE_CODE_KEY = KEY_TYPE_CODE;
	/**
	 * These are the two values stored under typeCode. PROJECT_TYPE_EEDS and EEDS_MODE are other
	 * names for the first value, and PROJECT_TYPE, APP_MODE_KEY and COURSE_TYPE are other names
	 * for the key.
	 */
	public static final String TYPE_CODE_ALL_COURSE = "EEDS";
	public static final String TYPE_CODE_SELECT_COURSE = "NOEEDS";
	public static final String PROJECT_TYPE = KEY_TYPE_CODE;
	public static final String PROJECT_TYPE_EEDS = TYPE_CODE_ALL_COURSE;
	public static final String APP_MODE_KEY = KEY_TYPE_CODE;
	public static final String EEDS_MODE = TYPE_CODE_ALL_COURSE;
	public static final String COURSE_TYPE = KEY_TYPE_CODE;
	public static final String ALLOW_MOBILE_NETWORK_KEY = "downloadWithMobileNetwork";
	public static final String DOWNLOAD_WITH_MOBILE_NETWORK = ALLOW_MOBILE_NETWORK_KEY;

	// Broadcast actions
	public static final String ACTION_LOGIN = "com.jalnorio.yiai.action.LOGIN";
	/**
	 * Same action as ACTION_LOGIN, so LoginManager, which filters on ACTION_LOGIN, also wakes for
	 * broadcasts sent under this name.
	 */
	public static final String ACTION_LOGIN_SUCCESS = ACTION_LOGIN;
	public static final String ACTION_LOGOUT = "com.jalnorio.yiai.action.LOGOUT";
	public static final String ACTION_HEAD_CHANGED = "com.jalnorio.yiai.action.HEAD_CHANGED";
	public static final String ACTION_AVATAR_CHANGED = ACTION_HEAD_CHANGED;
	public static final String ACTION_AVATAR_UPDATED = ACTION_HEAD_CHANGED;
	public static final String ACTION_NAME_CHANGED = "com.jalnorio.yiai.action.NAME_CHANGED";
	/**
	 * Equals ACTION_NAME_CHANGED, while ACTION_PERSON_INFO_UPDATE below is a separate action: a
	 * receiver for one never gets the other.
	 */
	public static final String ACTION_USER_INFO_UPDATED = ACTION_NAME_CHANGED;
	public static final String ACTION_PERSON_INFO_UPDATE = "com.jalnorio.yiai.action.PERSON_INFO_UPDATE";
	public static final String ACTION_NEW_MESSAGE = "com.jalnorio.yiai.action.NEW_MESSAGE";
	public static final String ACTION_NEW_NOTICE = "com.jalnorio.yiai.action.NEW_NOTICE";
	public static final String ACTION_DELETE_SEARCH_HISTORY = "com.jalnorio.yiai.action.DELETE_SEARCH_HISTORY";
	public static final String ACTION_DOWNLOAD_REFRESH = "com.jalnorio.yiai.action.DOWNLOAD_REFRESH";
	public static final String ACTION_DOWNLOAD_RELOAD = "com.jalnorio.yiai.action.DOWNLOAD_RELOAD";
	public static final String ACTION_DOWNLOAD_STATUS = "com.jalnorio.yiai.action.DOWNLOAD_STATUS";
	public static final String LIST_REFRESH_ACTION = "com.jalnorio.yiai.action.LIST_REFRESH";
	public static final String LIST_UPDATE_ACTION = "com.jalnorio.yiai.action.LIST_UPDATE";
	public static final String LIST_RELOAD_ACTION = "com.jalnorio.yiai.action.LIST_RELOAD";
	/**
	 * The platform's connectivity-change action, not one the app defines.
	 */
	public static final String NETWORK_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	// Sizes
	public static final int AVATAR_SIZE = 60;
	public static final int NO_INFO_HEIGHT = 120;
	public static final int KEY_HEAD_SIZE = 70;
	public static final int LIST_IMAGE_WIDTH = 120;
	/**
	 * These three constants hold the same value but are not aliases of each other, so changing one
	 * leaves the other two at 240.
	 */
	public static final int COURSE_IMAGE_WIDTH = 240;
	public static final int COURSE_IMAGE_SIZE = 240;
	public static final int COURSE_IMAGE_TYPE = 240;
	public static final int COURSE_TYPE_IMAGE_SIZE = 48;

	// Update flags of MCFullUserModel
	public static final int DEFAULT_UPDATE_FLAG = 1;
	public static final int NO_UPDATE_FLAG = 0;

	public static final String SECTION_TITLE_PREFIX = "";

	/** Root of downloaded files; each section keeps its files under downloadPath/sectionId. */
	public static String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "yiai" + File.separator + "download";
}
