/*
 * Serializable value type for one question type of an exam, which lets MCExamInfo parcel its maps
 * of these through writeSerializable.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

/**
 * 试卷结构中的一类题：name/type 是题型（单选题、多选题、判断题），count/questionCount 是题数，
 * total/score 是总分
 */
public class MCExamStructureInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public int count;
	public int questionCount;
	public int total;
	public int score;
	public String name;
	public String type;
	public String id;
}
