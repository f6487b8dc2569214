/*
 * Serializable course type that has a name and two lists of nested course types, which makes it a
 * tree. The lists have getters but no setters.
 */
package com.zaldevo.base.model;

import java.io.Serializable;
import java.util.List;

public class MyCourseType implements Serializable {
	public String name;
	private List<MyCourseType> classTypeList;
	private List<MyCourseType> courseTypeList;

	public String getName() {
		return name;
	}

	public List<MyCourseType> getClassTypeList() {
		return classTypeList;
	}

	public List<MyCourseType> getCourseTypeList() {
		return courseTypeList;
	}
}
