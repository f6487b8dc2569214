/*
 * Holds the server endpoint addresses as public strings. Each one is WEBTRN_TEST_LOCAL_URL
 * followed by a fixed action path, except basePath, which is built from AppConfig. getInstance
 * caches a single instance together with the text of the URL it was built from, and it replaces
 * the instance when that text no longer matches. Callers read the fields from whatever instance
 * getInstance returns at the time of the call. A reference kept from an earlier call keeps the old
 * addresses after the URL changes.
 */
package com.jalnorio.common;

import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.zaldevo.imooc.logic.utils.AppConfig;

/**
 * Endpoint addresses are computed in the constructor, from WEBTRN_TEST_LOCAL_URL as it stands;
 * getInstance builds them again when that URL has changed.
 */
public class ServerUrls {
	private final String defaultValue = "";
	public String placeholder = "";
	/**
	 * Built only from AppConfig, so a change to AppConfig.basePath or pathSuffix alone does not
	 * make getInstance rebuild the instance.
	 */
	public String basePath;
	public String validCodeUrl;
	public String registerUrl;
	public String loginUrl;
	public String updatePwdUrl;
	public String saveUserInfoUrl;
	public String logoutUrl;
	public String classInfoListUrl;
	public String cmeCourseClassUrl;
	public String courseClassUrl;
	public String coursePackageUrl;
	public String courseUrl;
	public String checkSelectPacCourseUrl;
	public String checkCardUrl;
	public String bindCardUrl;
	public String creditApplyInfoUrl;
	public String selectPacCourseUrl;
	public String coursePackageProgressUrl;
	public String creditApplyUrl;
	public String myCoursePackUrl;
	public String userInfoUrl;
	public String uploadAvatarUrl;
	public String areaUrl;
	public String myAccountInfoUrl;
	public String myCardsInfoUrl;
	public String consumeRecordUrl;
	public String cmeSubjectTypeUrl;
	public String departmentUrl;
	public String careerUrl;
	public String educationUrl;
	public String cardGoodsListUrl;
	public String selCourseCenterUrl;
	public String chooseCourseUrl;
	public String selectCourseUrl;
	public String classScoreUrl;
	public String courseTypeUrl;

	private String getPathSuffix() {
		return AppConfig.pathSuffix;
	}

	private String getBasePath() {
		return AppConfig.basePath;
	}

	private static ServerUrls instance;
	/**
	 * Text of WEBTRN_TEST_LOCAL_URL at the moment the cached instance was built; it stays null
	 * until the first getInstance call.
	 */
	private static String instanceBase;

	/**
	 * Created on first call and reused while WEBTRN_TEST_LOCAL_URL stays the same; built again
	 * once it changes (the site's host after login). The constructor stays public, so other
	 * instances can still be built.
	 */
	public static ServerUrls getInstance() {
		// The instance == null test covers the first call. After that the instance is rebuilt only
		// when the text differs: built while the URL was host A, it is rebuilt once the URL
		// becomes host B.
		if (instance == null || !String.valueOf(MCInitInformation.WEBTRN_TEST_LOCAL_URL).equals(instanceBase)) {
			// String.valueOf turns a null URL into "null", so the comparison above always has a
			// non-null receiver.
			instanceBase = String.valueOf(MCInitInformation.WEBTRN_TEST_LOCAL_URL);
			instance = new ServerUrls();
		}
		return instance;
	}

	public ServerUrls() {
		// The two AppConfig values are joined with no separator and a '/' is added at the end, so
		// "X" and "Y" give "XY/". Any separator between them has to come from the values
		// themselves.
		basePath = getBasePath()+getPathSuffix()+"/";
		// Every action path starts with '/', so the base URL should not end with one. A null base
		// URL still concatenates, giving text that starts with "null/m/".
		validCodeUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/message_getValidCode.action";
		registerUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_toRegist.action";
		loginUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_login.action";
		updatePwdUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_updatePwd.action";
		// From here on the addresses use one of two fixed path prefixes, "/m/" or "/t/m/". Which
		// prefix an endpoint uses is set only in this constructor.
		saveUserInfoUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/user_saveInfo.action";
		logoutUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/user_loginOut.action";
		
		// All fields are public and not final, so a caller may overwrite one. The change lasts
		// only until getInstance builds a new instance.
		classInfoListUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/basicData_getClassInfoList.action";
		cmeCourseClassUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_getCmeCourseClss.action";
		courseClassUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/eeds_getCourseClass.action";
		coursePackageUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_getCoursePac.action";
		courseUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_getCourse.action";
		checkSelectPacCourseUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_checkStuSelectPacCourse.action";
		checkCardUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_checkCard.action";
		bindCardUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_bindCard.action";
		creditApplyInfoUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_getCreditApply.action";
		selectPacCourseUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_selectPacCourse.action";
		coursePackageProgressUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_getCoursePackageProgress.action";
		creditApplyUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_creditApply.action";
		myCoursePackUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_getMyCoursePac.action";
		userInfoUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/user_getUserInfo.action";
		uploadAvatarUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/user_uploadAvatar.action";
		areaUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_getAreaNew.action";
		myAccountInfoUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_getMyAccountInfo.action";
		myCardsInfoUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_getMyCardsInfo.action";
		consumeRecordUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_getConsumeRecord.action";
		cmeSubjectTypeUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/project_getCmeSubjectType.action";
		departmentUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_getDepartment.action";
		careerUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_getCareer.action";
		educationUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/m/register_getEducation.action";
		cardGoodsListUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/card_getCardGoodsList.action";
		selCourseCenterUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/eeds_getSelCourseCenter.action";
		chooseCourseUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/eeds_chooseCourse.action";
		selectCourseUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/eeds_getSelectCourse.action";
		classScoreUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/eeds_getClassScore.action";
		courseTypeUrl = MCInitInformation.WEBTRN_TEST_LOCAL_URL+"/t/m/eeds_getCourseType.action";
		
	}
}
