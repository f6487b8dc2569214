/*
 * Self-test model that is parsed from JSON and also passed between components as a Parcelable.
 * modelWithData converts the minute-based time limit to milliseconds and copies each entry of
 * "statistics" into an MCTestInfo. The Parcel constructor must read fields in the exact order
 * writeToParcel writes them, with testInfo carried as a Serializable. isNotStarted compares
 * startTime with the device clock on each call.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.MCBaseModel;

import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 小节的自测：时间限制、开放时间段、剩余次数和题型统计
 */
public class MCTestModel extends MCBaseModel implements Parcelable {
	private String id;
	private String title;
	/** 答题时限 (ms)，0 为不限时 */
	private long timeLimit;
	private String courseId;
	private String sectionId;
	private String startTime;
	private String endTime;
	private int remainCount;
	private String answers;
	private MCTestInfo testInfo;

	public MCTestModel() {
	}

	/**
	 * Reads in writeToParcel's order; a new field must go at the same position in both, or every
	 * later field is read from the wrong slot.
	 */
	public MCTestModel(Parcel in) {
		id = in.readString();
		title = in.readString();
		timeLimit = in.readLong();
		courseId = in.readString();
		sectionId = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		remainCount = in.readInt();
		answers = in.readString();
		testInfo = (MCTestInfo) in.readSerializable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeLong(timeLimit);
		dest.writeString(courseId);
		dest.writeString(sectionId);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeInt(remainCount);
		dest.writeString(answers);
		dest.writeSerializable(testInfo);
	}

	public static final Creator<MCTestModel> CREATOR = new Creator<MCTestModel>() {
		@Override
		public MCTestModel createFromParcel(Parcel source) {
			return new MCTestModel(source);
		}

		@Override
		public MCTestModel[] newArray(int size) {
			return new MCTestModel[size];
		}
	};

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getTimeLimit() {
		return timeLimit;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public String getEndTime() {
		return endTime;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setAnswers(String answers) {
		this.answers = answers;
	}

	public MCTestInfo getTestInfo() {
		return testInfo;
	}

	/**
	 * 开始时间（"yyyy-MM-dd HH:mm:ss"）还没到；没有开始时间或无法解析时算已开始
	 */
	public boolean isNotStarted() {
		try {
			// A fresh formatter parses startTime in the device's default time zone; an empty or
			// null startTime throws into the catch and gives false.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime() > System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * "timeLimit" is in minutes. "statistics" maps DANXUAN, DUOXUAN and PANDUAN to {count, score}.
	 */
	@Override
	public MCTestModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCTestModel model = new MCTestModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.id = object.optString("id");
			model.title = object.optString("title");
			// Minutes to milliseconds: 30 becomes 30 * 60 * 1000 = 1,800,000. An absent key gives
			// 0, meaning no limit.
			model.timeLimit = object.optLong("timeLimit") * 60 * 1000;
			model.courseId = object.optString("courseId");
			model.sectionId = object.optString("sectionId");
			model.startTime = object.optString("startTime");
			model.endTime = object.optString("endTime");
			model.remainCount = object.optInt("remainCount");
			// Created before statistics are read, so testInfo is non-null whenever the reply
			// parsed as a JSON object; invalid JSON fails earlier and leaves it null.
			model.testInfo = new MCTestInfo();
			JSONObject statistics = object.optJSONObject("statistics");
			if (statistics != null) {
				Iterator<String> keys = statistics.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// getJSONObject throws when an entry isn't an object, which stops the loop;
					// entries put before it stay in the map.
					JSONObject item = statistics.getJSONObject(key);
					MCTestStatisticInfo info = new MCTestStatisticInfo();
					info.count = item.optInt("count");
					info.score = item.optInt("score");
					model.testInfo.statistics.put(key, info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
