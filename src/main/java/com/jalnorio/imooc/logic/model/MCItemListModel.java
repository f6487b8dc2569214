/*
 * Builds one study item from a JSON item plus the reply's currentDate, then tells whether that
 * date falls inside the item's start to end window. modelWithData has to fill queryDate before
 * isAllowTime means anything, since a missing query date always answers false.
 */
package com.jalnorio.imooc.logic.model;

import android.text.TextUtils;

import com.zaldevo.base.model.BaseModel;

import org.json.JSONObject;

/**
 * 学习项目：名称、介绍、类型和学习时间段；queryDate 取自返回结果的 currentDate
 */
public class MCItemListModel extends BaseModel {
	private String id;
	private String name;
	private String introduce;
	private String typeCode;
	private String startDate;
	private String endDate;
	private String queryDate;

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

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getQueryDate() {
		return queryDate;
	}

	public void setQueryDate(String queryDate) {
		this.queryDate = queryDate;
	}

	/**
	 * 当前日期是否在项目的学习时间内
	 */
	public boolean isAllowTime() {
		return checkBetweenTime(startDate, queryDate, endDate);
	}

	/**
	 * Dates in one format ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss") compare as text. An empty start
	 * or end leaves that side open.
	 */
	public Boolean checkBetweenTime(String start, String date, String end) {
		// An empty query date means not allowed. This covers a reply without currentDate, where
		// optString gives an empty string, and a model built with a null o2.
		if (TextUtils.isEmpty(date)) {
			return false;
		}
		// Plain string comparison works only when all three dates share one format and zero
		// padding. For example, date 2020-03-05 against start 2020-03-10 differs first at '0'
		// versus '1', compares below zero and returns false.
		if (!TextUtils.isEmpty(start) && date.compareTo(start) < 0) {
			return false;
		}
		// Both bounds are inclusive: a date equal to the end compares as 0 and passes, and so does
		// one equal to the start above.
		if (!TextUtils.isEmpty(end) && date.compareTo(end) > 0) {
			return false;
		}
		return true;
	}

	/**
	 * o1 is one item of "result", o2 the whole reply carrying currentDate.
	 */
	@Override
	public MCItemListModel modelWithData(Object o1, Object o2) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCItemListModel model = new MCItemListModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.setId(object.optString("id"));
			model.setName(object.optString("name"));
			model.setIntroduce(object.optString("introduce"));
			model.setTypeCode(object.optString("typeCode"));
			model.setStartDate(object.optString("startDate"));
			model.setEndDate(object.optString("endDate"));
			// Without o2, queryDate stays null and the item is never within its time.
			if (o2 != null) {
				model.setQueryDate(new JSONObject(o2.toString()).optString("currentDate"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
