/*
 * A serializable model of a course or course package, filled from one JSON object string by either
 * modelWithData overload, each of which builds a fresh instance and copies only the keys that are
 * present. Several fields read more than one key, and because the checks run in a fixed order the
 * later key wins. Relative image paths get AppConfig.BASE_URL in front, and the "introduce" HTML
 * is kept as plain text. The one-argument overload also reads the expert, pocId, eleId, pteScore,
 * pteTime, courseType and subjectName keys, while the two-argument overload reads completedStatus
 * instead of these.
 */
package com.zaldevo.imooc.logic.model;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.zaldevo.base.model.MCBaseModel;
import com.zaldevo.imooc.logic.utils.AppConfig;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 课程包    课程
 */
public class MCCoursePackageModel extends MCBaseModel implements Serializable {
	//课程包ID
	private String couserId;
	//课程包名字
	private String couserName;
	//课程包介绍
	private String couserIntroduce;
	//课程包图片url
	private String couserImgUrl;
	
	/**
	 * Nested models of the same type; neither modelWithData fills it, so it holds only what
	 * setCouserModelList is given.
	 */
	List<MCCoursePackageModel> couserModelList;
	
	//学分类型
	private String creditType;
	//课程学分值
	private String creditValue;
	//课程完成状态
	private String completedStatus;
	
	/**
	 * Set only by the one-argument modelWithData, from the "courseType" key.
	 */
	private String courseType;
	
	/**
	 * Filled from "pocId" by the one-argument modelWithData, which writes the same value into
	 * couserId as well.
	 */
	private String openCouserId;//授课编号
	
	private String expertWork;//专家的身份
	private String expertName;//专家的名字
	private String eleId;
	
	/**
	 * Score and time are kept as the strings the JSON gives, with no numeric parsing.
	 */
	private String pteScore ;
	private String pteTime;
	private String subjectName;
	
	public String getSubjectName() {
		return subjectName;
	}
	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	public String getPteTime() {
		return pteTime;
	}
	public void setPteTime(String pteTime) {
		this.pteTime = pteTime;
	}
	public String getPteScore() {
		return pteScore;
	}
	public void setPteScore(String pteScore) {
		this.pteScore = pteScore;
	}
	public String getEleId() {
		return eleId;
	}
	public void setEleId(String eleId) {
		this.eleId = eleId;
	}
	public String getExpertName() {
		return expertName;
	}
	public void setExpertName(String expertName) {
		this.expertName = expertName;
	}
	public String getExpertWork() {
		return expertWork;
	}
	public void setExpertWork(String expertWork) {
		this.expertWork = expertWork;
	}
	public String getOpenCouserId() {
		return openCouserId;
	}
	public void setOpenCouserId(String openCouserId) {
		this.openCouserId = openCouserId;
	}
	public String getCourseType() {
		return courseType;
	}
	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}
	public String getCompletedStatus() {
		return completedStatus;
	}
	public void setCompletedStatus(String completedStatus) {
		this.completedStatus = completedStatus;
	}
	public String getCreditValue() {
		return creditValue;
	}
	public void setCreditValue(String creditValue) {
		this.creditValue = creditValue;
	}
	public String getCreditType() {
		return creditType;
	}
	public void setCreditType(String creditType) {
		this.creditType = creditType;
	}
	
	public List<MCCoursePackageModel> getCouserModelList() {
		return couserModelList;
	}
	public void setCouserModelList(List<MCCoursePackageModel> couserModelList) {
		this.couserModelList = couserModelList;
	}
	public String getCouserId() {
		return couserId;
	}
	public void setCouserId(String couserId) {
		this.couserId = couserId;
	}
	public String getCouserName() {
		return couserName;
	}
	public void setCouserName(String couserName) {
		this.couserName = couserName;
	}
	public String getCouserIntroduce() {
		return couserIntroduce;
	}
	public void setCouserIntroduce(String couserIntroduce) {
		this.couserIntroduce = couserIntroduce;
	}
	
	public String getCouserImgUrl() {
		return couserImgUrl;
	}
	public void setCouserImgUrl(String couserImgUrl) {
		this.couserImgUrl = couserImgUrl;
	}
	/**
	 * arg1 is never read. Unlike the one-argument overload, this one reads completedStatus and
	 * skips the expert, pocId, eleId, pte, courseType and subjectName keys.
	 */
	@Override
	public MCCoursePackageModel modelWithData(Object arg0, Object arg1) {
		MCCoursePackageModel courseModel = null;
		// Null input or input whose toString is empty yields null without any parsing.
		if (arg0 == null || arg0.toString().length() <= 0) {
			return null;
		}
		String jsonStr = arg0.toString();
		if (jsonStr == null || jsonStr.length() <= 0) {
			return courseModel;
		}
		try {
			// Text that is not a JSON object makes this constructor throw before courseModel is
			// created, so the catch below leaves it null and null is returned.
			JSONObject jsonObject = new JSONObject(jsonStr);
			courseModel = new MCCoursePackageModel();
			if(jsonObject.has("name")){
				courseModel.setCouserName(jsonObject.getString("name"));
			}
			// Runs after the "name" check, so {"name":"A","courseName":"B"} ends with couserName
			// "B".
			if(jsonObject.has("courseName")){
				courseModel.setCouserName(jsonObject.getString("courseName"));
			}
			if (jsonObject != null && jsonObject.has("imgUrl")) {
				String url = jsonObject.getString("imgUrl");
				// An empty value stays empty and a value starting with "http:" or "https:" is kept as is.
				// Anything else is taken as relative to the server, e.g. "/img/a.png" becomes
				// AppConfig.BASE_URL + "/img/a.png".
				if (!url.startsWith("http:")&&!url.startsWith("https:")&&!TextUtils.isEmpty(url)) {
					url = AppConfig.BASE_URL+url;
				}
				courseModel.setCouserImgUrl(url);
			}
			// Read after "imgUrl" with the same prefixing rule, so when both keys exist the
			// "courseImg" value is the one stored.
			if (jsonObject != null && jsonObject.has("courseImg")) {
				String url = jsonObject.getString("courseImg");
				if (!url.startsWith("http:")&&!url.startsWith("https:")&&!TextUtils.isEmpty(url)) {
					url = AppConfig.BASE_URL+url;
				}
				courseModel.setCouserImgUrl(url);;
			}
			if (jsonObject != null && jsonObject.has("id")) {
				courseModel.setCouserId(jsonObject.getString("id"));
			}
			// Overrides "id": {"id":"1","courseId":"2"} leaves couserId "2".
			if (jsonObject != null && jsonObject.has("courseId")) {
				courseModel.setCouserId(jsonObject.getString("courseId"));
			}
			if (jsonObject != null && jsonObject.has("introduce")) {
				// Html.fromHtml parses the markup into styled text, and toString keeps only the
				// characters, so tags are dropped and entities are decoded.
				Spanned spanned = Html.fromHtml(jsonObject.getString("introduce"));
				String descriptionStr = spanned.toString();
				courseModel.setCouserIntroduce(descriptionStr);
			}
				//课程学习信息的学分值
			if (jsonObject != null && jsonObject.has("creditValue")) {
				courseModel.setCreditValue(jsonObject.getString("creditValue"));
			}
			//课程学习信息的学分类型
			if (jsonObject != null && jsonObject.has("creditType")) {
				courseModel.setCreditType(jsonObject.getString("creditType"));
			}
			//课程学习状态
			if (jsonObject != null && jsonObject.has("completedStatus")) {
				courseModel.setCompletedStatus(jsonObject.getString("completedStatus"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return courseModel;
	}
	/**
	 * Same null, empty and key-order rules as the two-argument overload, plus the extra keys read
	 * after creditType.
	 */
	@Override
	public MCCoursePackageModel modelWithData(Object arg0) {
		MCCoursePackageModel courseModel = null;
		if (arg0 == null || arg0.toString().length() <= 0) {
			return null;
		}
		String jsonStr = arg0.toString();
		if (jsonStr == null || jsonStr.length() <= 0) {
			return courseModel;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			courseModel = new MCCoursePackageModel();
			if(jsonObject.has("name")){
				courseModel.setCouserName(jsonObject.getString("name"));
			}
			if(jsonObject.has("courseName")){
				courseModel.setCouserName(jsonObject.getString("courseName"));
			}
			if (jsonObject != null && jsonObject.has("imgUrl")) {
				String url = jsonObject.getString("imgUrl");
				if (!url.startsWith("http:")&&!url.startsWith("https:")&&!TextUtils.isEmpty(url)) {
					url = AppConfig.BASE_URL+url;
				}
				courseModel.setCouserImgUrl(url);
			}
			if (jsonObject != null && jsonObject.has("courseImg")) {
				String url = jsonObject.getString("courseImg");
				if (!url.startsWith("http:")&&!url.startsWith("https:")&&!TextUtils.isEmpty(url)) {
					url = AppConfig.BASE_URL+url;
				}
				courseModel.setCouserImgUrl(url);;
			}
			if (jsonObject != null && jsonObject.has("id")) {
				courseModel.setCouserId(jsonObject.getString("id"));
			}
			if (jsonObject != null && jsonObject.has("courseId")) {
				courseModel.setCouserId(jsonObject.getString("courseId"));
			}
			if (jsonObject != null && jsonObject.has("introduce")) {
				Spanned spanned = Html.fromHtml(jsonObject.getString("introduce"));
				String descriptionStr = spanned.toString();
				courseModel.setCouserIntroduce(descriptionStr);
			}
			//课程学习信息的学分值
			if (jsonObject != null && jsonObject.has("creditValue")) {
				courseModel.setCreditValue(jsonObject.getString("creditValue"));
			}
			//课程学习信息的学分类型
			if (jsonObject != null && jsonObject.has("creditType")) {
				courseModel.setCreditType(jsonObject.getString("creditType"));
			}
				//获取专家的信息
			if(jsonObject != null && jsonObject.has("expertWork")){
				courseModel.setExpertWork(jsonObject.getString("expertWork"));
				}
						
			if(jsonObject != null && jsonObject.has("expertName")){
				courseModel.setExpertName(jsonObject.getString("expertName"));
				}
			// pocId is stored as the teaching number here.
			if(jsonObject != null && jsonObject.has("pocId")){
				courseModel.setOpenCouserId(jsonObject.getString("pocId"));
			}
			// This is checked after "id" and "courseId", so when "pocId" is present it replaces
			// whatever couserId they set. For example, {"courseId":"2","pocId":"9"} ends with both
			// couserId and openCouserId equal to "9".
			if(jsonObject != null && jsonObject.has("pocId")){
				courseModel.setCouserId(jsonObject.getString("pocId"));
			}
			if(jsonObject != null && jsonObject.has("eleId")){
				courseModel.setEleId(jsonObject.getString("eleId"));
			}
				
			if(jsonObject != null && jsonObject.has("pteScore")){
				courseModel.setPteScore(jsonObject.getString("pteScore"));
			}
			
			if(jsonObject != null && jsonObject.has("pteTime")){
				courseModel.setPteTime(jsonObject.getString("pteTime"));
			}
			
			if(jsonObject != null && jsonObject.has("courseType")){
				courseModel.setCourseType(jsonObject.getString("courseType"));
			}
			if(jsonObject != null && jsonObject.has("subjectName")){
				courseModel.setSubjectName(jsonObject.getString("subjectName"));
			}
		} catch (Exception e) {
			// As in the other overload, a failure before creation returns null, and a later
			// failure returns the instance filled so far.
			e.printStackTrace();
		}
		return courseModel;
	}

}
