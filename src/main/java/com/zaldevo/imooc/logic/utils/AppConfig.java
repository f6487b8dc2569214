package com.zaldevo.imooc.logic.utils;

/**
 * Run-time settings of the app, filled by MCInitInformation and AppUrls.init().
 */
public class AppConfig {

	/** Site code of the logged-in site. */
	public static String siteCode = "";
	/** Server address every request goes to, e.g. "http://127.0.0.1:8080". */
	public static String serverUrl = "";
	/** Prefix of relative picture and file paths the server returns. */
	public static String BASE_URL = "";
	public static String basePath = "";
	public static String pathSuffix = "";
	public static String learnSpaceAddress = "";
	public static String learnSpacePath = "";
	public static boolean pluginMode = false;
	public static boolean debugMode = false;
	public static String defaultUserName = "";
	public static String defaultPassword = "";
	/** Fills the login form with presetEmail and presetPassword when set. */
	public static boolean presetLogin = false;
	public static String presetEmail = "";
	public static String presetPassword = "";
	public static String[] presetUrls = new String[0];
	/** Asset holding the province/city/district list. */
	public static String areaDataFileName = "date_area.txt";
	public static String cmsIndexUrl = "";
	/** Goods type of the card store list. */
	public static String goodsType = "1";
	/** Also reports each crash through CrashReporter when set (on by default). */
	public static boolean crashReportEnabled = true;
}
