/*
 * Builds the server addresses that the logic layer posts to and keeps them as one shared AppUrls.
 * Every address is either the current MCInitInformation.WEBTRN_TEST_LOCAL_URL host followed by an
 * action path, or a value copied from a fresh ServerUrls. Several fields hold the same address
 * under two names. Callers read the fields through getInstance(); calling init() again rebuilds
 * the whole set from the host as it is at that moment.
 */
package com.zaldevo.imooc.logic.utils;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.ui.index.MCInitInformation;

/**
 * Addresses of the server actions the logic layer posts to. init() builds them from the current
 * MCInitInformation.WEBTRN_TEST_LOCAL_URL (also through a fresh ServerUrls); MCInitInformation then
 * sets the addresses it owns.
 */
public class AppUrls {

	/**
	 * Null until the first getInstance() or init(); init() replaces it only after every field is
	 * filled.
	 */
	private static AppUrls instance;

	public String baseUrl;
	public String loginUrl;
	public String userInfoUrl;
	public String updateUserInfoUrl;
	public String uploadAvatarUrl;
	public String personAddressUrl;
	public String forgotPasswordUrl;
	public String passwordMobileIdentifyUrl;
	public String categoryAndClassInfoUrl;
	public String noticeListUrl;
	public String noticeViewUrl;
	public String checkCardUrl;

	// Course lists and packages
	public String allCourseUrl;
	public String allCourseChangedUrl;
	public String courseListUrl;
	public String myCoursePackUrl;
	public String coursePackageUrl;
	public String packageCourseListUrl;
	public String courseUrl;
	public String classPackageUrl;
	public String courseSubjectUrl;
	public String selectCourseListUrl;
	public String selCourseCenterUrl;
	public String chooseCourseUrl;
	public String selectCourseUrl;
	public String selectPacCourseUrl;
	public String checkSelectPacCourseUrl;
	public String studyProgressUrl;
	public String coursePackageProgressUrl;
	public String applyCreditUrl;
	public String creditApplyUrl;
	public String courseScoreUrl;
	public String classScoreUrl;
	public String courseClassUrl;
	public String selectCourseClassUrl;
	public String cmeCourseClassUrl;
	public String creditTypeUrl;
	public String selectCreditTypeUrl;
	public String courseTypeUrl;
	public String projectIdUrl;

	// Course content
	public String courseDetailUrl;
	public String courseDetailCacheUrl;
	public String resourceUrl;
	public String openCourseSearchUrl;
	public String focusCourseUrl;
	public String focusPocUrl;

	// Learning records
	public String scormSfpUrl;
	public String scormStudyUrl;
	public String studyRecordUrl;
	public String scoChildrenUrl;
	public String scoRecordUrl;
	public String syncCourseScoUrl;

	// Exams, self-tests, homework, questions, forum, live lessons
	public String examListUrl;
	public String examQuestionsUrl;
	public String examSubmitUrl;
	public String testQuestionsUrl;
	public String testSubmitUrl;
	public String selfTestListUrl;
	public String homeworkListUrl;
	public String homeworkUrl;
	public String myTestListUrl;
	public String questionDetailUrl;
	public String questionSubmitUrl;
	public String myNoteListUrl;
	public String questionListUrl;
	public String liveLessonUrl;
	public String forumListUrl;
	public String forumReplyListUrl;
	public String forumZanUrl;
	public String forumReplyUrl;

	public String crashLogUrl;
	public String learningLogUrl;
	public String crashReportUrl;

	/**
	 * The first call builds the set from whatever host MCInitInformation holds then. Later changes
	 * to the host show only after init() runs again.
	 */
	public static AppUrls getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/**
	 * Builds a new AppUrls rather than editing the shared one, so readers keep the previous set
	 * until the final assignment.
	 */
	public static void init() {
		AppUrls urls = new AppUrls();
		String host = MCInitInformation.WEBTRN_TEST_LOCAL_URL;
		ServerUrls server = new ServerUrls();
		// Side effect: AppConfig.BASE_URL, the prefix for relative picture and file paths, is set
		// to the bare host with no trailing slash.
		AppConfig.BASE_URL = host;
		urls.baseUrl = host + "/";
		urls.loginUrl = host + "/app/appLogin.action";
		urls.userInfoUrl = host + "/app/study/appUserInfo.action";
		urls.updateUserInfoUrl = host + "/app/study/appUserInfo_updateUserInfo.action";
		urls.uploadAvatarUrl = server.uploadAvatarUrl;
		urls.personAddressUrl = server.areaUrl;
		urls.passwordMobileIdentifyUrl = host + "/password/thty/getPassword_mobileIdentify.action";
		// Both names point at the same mobile-identify address.
		urls.forgotPasswordUrl = urls.passwordMobileIdentifyUrl;
		urls.checkCardUrl = server.checkCardUrl;

		// allCourseUrl and selectCourseUrl both take ServerUrls.selectCourseUrl, and
		// allCourseChangedUrl and selCourseCenterUrl both take selCourseCenterUrl.
		urls.allCourseUrl = server.selectCourseUrl;
		urls.allCourseChangedUrl = server.selCourseCenterUrl;
		urls.selCourseCenterUrl = server.selCourseCenterUrl;
		urls.courseListUrl = host + "/t/m/project_getCourseList.action";
		urls.selectCourseUrl = server.selectCourseUrl;
		urls.chooseCourseUrl = server.chooseCourseUrl;
		urls.myCoursePackUrl = server.myCoursePackUrl;
		urls.coursePackageUrl = server.coursePackageUrl;
		urls.courseUrl = server.courseUrl;
		// packageCourseListUrl reuses the course address. The pairs below also share one value
		// each: progress, credit apply, score, CME class and course type.
		urls.packageCourseListUrl = server.courseUrl;
		urls.classPackageUrl = host + "/t/m/project_getClassPackage.action";
		urls.courseSubjectUrl = host + "/t/m/eeds_getSubjectCourse.action";
		urls.selectCourseListUrl = host + "/t/m/project_getCmeCourse.action";
		urls.selectPacCourseUrl = server.selectPacCourseUrl;
		urls.checkSelectPacCourseUrl = server.checkSelectPacCourseUrl;
		urls.coursePackageProgressUrl = server.coursePackageProgressUrl;
		urls.studyProgressUrl = server.coursePackageProgressUrl;
		urls.creditApplyUrl = server.creditApplyUrl;
		urls.applyCreditUrl = server.creditApplyUrl;
		urls.classScoreUrl = server.classScoreUrl;
		urls.courseScoreUrl = server.classScoreUrl;
		urls.courseClassUrl = server.courseClassUrl;
		urls.cmeCourseClassUrl = server.cmeCourseClassUrl;
		urls.selectCourseClassUrl = server.cmeCourseClassUrl;
		urls.courseTypeUrl = server.courseTypeUrl;
		urls.creditTypeUrl = server.courseTypeUrl;
		// Takes the CME subject-type address, not the course-type one used by creditTypeUrl.
		urls.selectCreditTypeUrl = server.cmeSubjectTypeUrl;
		urls.projectIdUrl = host + "/t/m/project_getShowFunction.action";

		urls.courseDetailUrl = host + "/app/course/courseDetail.action";
		urls.courseDetailCacheUrl = host + "/app/course/courseDetailCache.action";
		urls.resourceUrl = host + "/app/course/resource.action";
		urls.openCourseSearchUrl = host + "/app/course/openCourseSearch.action";
		urls.focusCourseUrl = host + "/app/course/focusCourse.action";
		urls.focusPocUrl = host + "/app/course/focusPoc.action";

		urls.scormSfpUrl = host + "/learning/scorm_saveSfpRecord.action";
		urls.scormStudyUrl = host + "/learning/scorm_saveStudyRecord.action";
		urls.studyRecordUrl = host + "/learning/record_getStudyRecord.action";
		urls.scoChildrenUrl = host + "/learning/sco_getChildren.action";
		urls.scoRecordUrl = host + "/learning/sco_saveScoRecord.action";
		urls.syncCourseScoUrl = host + "/learning/sco_syncCourseSco.action";

		urls.examListUrl = host + "/t/m/exam_getExamList.action";
		urls.examQuestionsUrl = host + "/app/exam/exam_getQuestions.action";
		urls.examSubmitUrl = host + "/app/exam/exam_submitAnswer.action";
		urls.testQuestionsUrl = host + "/app/test/test_getQuestions.action";
		urls.testSubmitUrl = host + "/app/test/test_submit.action";
		urls.selfTestListUrl = host + "/app/test/test_list.action";
		urls.homeworkListUrl = host + "/app/homework/homework_list.action";
		// A folder prefix ending in "/", unlike the ".action" addresses around it.
		urls.homeworkUrl = host + "/app/homework/";
		urls.myTestListUrl = host + "/app/test/test_myList.action";
		urls.questionDetailUrl = host + "/app/question/question_detail.action";
		urls.questionSubmitUrl = host + "/app/question/question_submit.action";
		urls.myNoteListUrl = host + "/app/note/note_myList.action";
		urls.questionListUrl = host + "/app/question/question_list.action";
		urls.liveLessonUrl = host + "/app/live/live_getLesson.action";
		urls.forumListUrl = host + "/app/forum/forum_list.action";
		urls.forumReplyListUrl = host + "/app/forum/forum_replyList.action";
		urls.forumZanUrl = host + "/app/forum/forum_zan.action";
		urls.forumReplyUrl = host + "/app/forum/forum_reply.action";
		urls.noticeListUrl = host + "/v1/notice/list.action";
		urls.noticeViewUrl = host + "/v1/notice/view.action";

		// crashLogUrl is the address LogUploader posts crash logs to.
		urls.crashLogUrl = host + "/app/crashLog.action";
		urls.learningLogUrl = host + "/app/learningLog.action";
		urls.crashReportUrl = host + "/app/crashReport.action";
		instance = urls;
	}
}
