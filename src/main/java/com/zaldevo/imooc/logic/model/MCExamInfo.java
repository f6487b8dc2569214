/*
 * Parcelable carrier of an exam structure: the raw JSON and a map from question-type name to
 * MCExamStructureInfoModel. The map travels as one Serializable, so its values must stay
 * Serializable.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 试卷结构，按题型名称存放；structures 和 structureMap 是同一个表
 */
public class MCExamInfo implements Parcelable {
	public String structureJson;
	public HashMap<String, MCExamStructureInfoModel> structureMap;
	public HashMap<String, MCExamStructureInfoModel> structures;

	public MCExamInfo() {
	}

	@SuppressWarnings("unchecked")
	public MCExamInfo(Parcel in) {
		structureJson = in.readString();
		// Read in the same order writeToParcel writes: the string first, then the map.
		structureMap = (HashMap<String, MCExamStructureInfoModel>) in.readSerializable();
		// Only structureMap is parcelled, so structures is restored by pointing at the same map; a
		// change made through either field shows in both.
		structures = structureMap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(structureJson);
		dest.writeSerializable(structureMap);
	}

	public static final Creator<MCExamInfo> CREATOR = new Creator<MCExamInfo>() {
		@Override
		public MCExamInfo createFromParcel(Parcel source) {
			return new MCExamInfo(source);
		}

		@Override
		public MCExamInfo[] newArray(int size) {
			return new MCExamInfo[size];
		}
	};
}
