/*
 * One answer option (label, content and selected flag) that can be passed in a Parcel.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 题目的一个选项：字母编号、内容和是否选中
 */
public class AnsOption implements Parcelable {
	public String label;
	public String content;
	public boolean selected;

	public AnsOption() {
	}

	public AnsOption(Parcel in) {
		label = in.readString();
		content = in.readString();
		// Reads in the order that writeToParcel writes. The flag travels as 1 or 0, and any other
		// value reads back as false.
		selected = in.readInt() == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(content);
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Creator<AnsOption> CREATOR = new Creator<AnsOption>() {
		@Override
		public AnsOption createFromParcel(Parcel source) {
			return new AnsOption(source);
		}

		@Override
		public AnsOption[] newArray(int size) {
			return new AnsOption[size];
		}
	};
}
