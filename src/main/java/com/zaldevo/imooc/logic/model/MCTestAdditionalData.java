/*
 * Extends the shared additional-data type so these values can pass between Android components.
 * writeToParcel and the Parcel constructor form a matched pair, and CREATOR routes unparcelling to
 * that constructor.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.MCAdditionalData;

/**
 * Parcelable carrier for three display strings and the attempts left.
 */
public class MCTestAdditionalData extends MCAdditionalData implements Parcelable {
	/**
	 * Typed on the base class, so a caller reading an MCAdditionalData gets this subclass back;
	 * newArray still allocates base-class arrays.
	 */
	public static final Creator<MCAdditionalData> CREATOR = new Creator<MCAdditionalData>() {
		@Override
		public MCAdditionalData createFromParcel(Parcel parcel) {
			return new MCTestAdditionalData(parcel);
		}

		@Override
		public MCAdditionalData[] newArray(int i) {
			return new MCAdditionalData[i];
		}
	};
	private String primaryText;
	private String secondaryText;
	private String tertiaryText;
	private int remainCount;

	public MCTestAdditionalData() {
	}

	/**
	 * The read order must match writeToParcel exactly (primary, secondary, tertiary, remainCount); changing one
	 * side alone shifts every field.
	 */
	public MCTestAdditionalData(Parcel parcel) {
		this.primaryText = parcel.readString();
		this.secondaryText = parcel.readString();
		this.tertiaryText = parcel.readString();
		this.remainCount = parcel.readInt();
	}

	public String getPrimaryText() {
		return this.primaryText;
	}

	public void setPrimaryText(String str) {
		this.primaryText = str;
	}

	public String getSecondaryText() {
		return this.secondaryText;
	}

	public void setSecondaryText(String str) {
		this.secondaryText = str;
	}

	public String getTertiaryText() {
		return this.tertiaryText;
	}

	public void setTertiaryText(String str) {
		this.tertiaryText = str;
	}

	public int getRemainCount() {
		return this.remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	/**
	 * 0 because nothing written here is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Null strings are allowed: writeString records null, and readString returns it in the
	 * constructor.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.primaryText);
		parcel.writeString(this.secondaryText);
		parcel.writeString(this.tertiaryText);
		parcel.writeInt(this.remainCount);
	}
}
