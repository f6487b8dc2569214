/*
 * Course category or credit type parsed from JSON. Both pairs of fields are read from every item,
 * so whichever pair is absent becomes "". Entries in "subjectList" are parsed by the same method,
 * so categories nest as deep as the reply goes.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程分类（id、name，带二级分类 subjectList）或学分类型（subjectId、subjectName）
 */
public class YiAiCourseClassModel extends MCBaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String subjectId;
	private String subjectName;
	private List<YiAiCourseClassModel> modelSubjectList = new ArrayList<YiAiCourseClassModel>();

	@Override
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public List<YiAiCourseClassModel> getModelSubjectList() {
		return modelSubjectList;
	}

	@Override
	public YiAiCourseClassModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		YiAiCourseClassModel model = new YiAiCourseClassModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.id = object.optString("id");
			model.name = object.optString("name");
			model.subjectId = object.optString("subjectId");
			model.subjectName = object.optString("subjectName");
			JSONArray subjects = object.optJSONArray("subjectList");
			if (subjects != null) {
				for (int i = 0; i < subjects.length(); i++) {
					// Recursion through this same receiver gives each child its own new instance
					// and subjectList. A child's errors are caught inside its own call, while a
					// non-object element makes getJSONObject throw here and stops the rest of the
					// list.
					YiAiCourseClassModel subject = modelWithData(subjects.getJSONObject(i));
					if (subject != null) {
						model.modelSubjectList.add(subject);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
