/*
 * Parses a course's detail JSON into its intro text, its target text and a teacher list that is
 * never null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程详情：课程介绍、学习目标（HTML）和讲师
 */
public class CourseDetailModel extends MCBaseModel {
	private String courseInfo;
	private String targetInfo;
	private List<MCUserModel> teachers = new ArrayList<MCUserModel>();

	public String getCourseInfo() {
		return courseInfo;
	}

	public String getTargetInfo() {
		return targetInfo;
	}

	public List<MCUserModel> getTeachers() {
		return teachers;
	}

	/**
	 * Teachers are parsed by MCUserModel, plus their "desc".
	 */
	@Override
	public CourseDetailModel modelWithData(Object o1) {
		// Null or empty input gives null. A JSON error is caught and the model keeps what was read
		// before it: if the third teachers entry is not an object, getJSONObject throws and only
		// the first two teachers are kept.
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		CourseDetailModel model = new CourseDetailModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.courseInfo = object.optString("courseInfo");
			model.targetInfo = object.optString("targetInfo");
			JSONArray array = object.optJSONArray("teachers");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					MCUserModel teacher = new MCUserModel().modelWithData(item);
					// A teacher that MCUserModel cannot build is skipped.
					if (teacher != null) {
						teacher.setDesc(item.optString("desc"));
						model.teachers.add(teacher);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	public String getId() {
		// This model has no id of its own.
		return null;
	}
}
