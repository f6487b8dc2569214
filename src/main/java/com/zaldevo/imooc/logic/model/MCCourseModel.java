/*
 * Parses one course, or a course package, from JSON and accepts either of two key names for the
 * id, name, description and image. Each entry of a nested courseList goes back through
 * modelWithData, so packages nest to any depth. The method returns a new model and leaves the
 * instance it runs on unchanged.
 */
package com.zaldevo.imooc.logic.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCBaseModel;
import com.zaldevo.imooc.logic.utils.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程；课程包内的课程还带所属课程包的信息（couserModelList 第一项）
 */
public class MCCourseModel extends MCBaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String description;
	private String imageUrl;
	private String studentState;
	private String teacherName;
	private String workPlace;
	private String personWork;
	private String manager;
	private List<MCCourseModel> couserModelList = new ArrayList<MCCourseModel>();

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * 学习状态："0" 未开始，"1" 学习中，"2" 已完成
	 */
	public String getStudentState() {
		return studentState;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getWorkPlace() {
		return workPlace;
	}

	public void setWorkPlace(String workPlace) {
		this.workPlace = workPlace;
	}

	public String getPersonWork() {
		return personWork;
	}

	public String getManager() {
		return manager;
	}

	public List<MCCourseModel> getCouserModelList() {
		// Returns the list itself, so changes a caller makes to it show up in this model.
		return couserModelList;
	}

	/**
	 * "courseId", "courseName", "introduce" and "courseImg" are read when "id", "name",
	 * "description" and "imageUrl" are absent. A relative image path gets AppConfig.BASE_URL in
	 * front.
	 */
	@Override
	public MCCourseModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCCourseModel course = new MCCourseModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			// The fallback key is read only when the first key is absent. An id present as an
			// empty string stays empty even if courseId is set, and with both keys absent the
			// value is an empty string.
			course.setId(object.optString("id", object.optString("courseId")));
			course.setName(object.optString("name", object.optString("courseName")));
			course.description = object.optString("description", object.optString("introduce"));
			String url = object.optString("imageUrl", object.optString("courseImg"));
			// For example, a courseImg of upload/a.png becomes AppConfig.BASE_URL followed by
			// upload/a.png. A value starting with http: or https: is kept as is, and so is an
			// empty value.
			if (!TextUtils.isEmpty(url) && !url.startsWith("http:") && !url.startsWith("https:")) {
				url = AppConfig.BASE_URL + url;
			}
			course.imageUrl = url;
			course.studentState = object.optString("studentState");
			course.setTeacherName(object.optString("teacherName"));
			course.setWorkPlace(object.optString("workPlace"));
			course.personWork = object.optString("personWork");
			course.manager = object.optString("manager");
			JSONArray courses = object.optJSONArray("courseList");
			if (courses != null) {
				for (int i = 0; i < courses.length(); i++) {
					// An element that is not an object makes getJSONObject throw, which ends the
					// loop, keeps the earlier items and returns the course.
					MCCourseModel item = modelWithData(courses.getJSONObject(i));
					if (item != null) {
						course.couserModelList.add(item);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return course;
	}
}
