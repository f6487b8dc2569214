/*
 * Holds one course notice parsed from a JSON object and passes it between Android components as a
 * Parcelable. modelWithData builds a new notice from JSON text and reformats the publish date
 * through MCBaseTimetUtil. writeToParcel and the Parcel constructor copy the same twelve fields in
 * one fixed order. Equality and hashing use only the note and the formatted date text, while
 * ordering through compareTo uses the id.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.base.utils.MCBaseTimetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MCNotice extends MCDataModel implements Parcelable,Comparable{
	private String id;
	private String title;
	private String note;
	private String courseId;
	private String userId;
	private String userName;
	private String userLoginId;
	/**
	 * isTop and isValid stay as the strings read from JSON, not booleans.
	 */
	private String isTop;
	private String isValid;
	private String publishDate;
	private String publishDateText;
	private int readCount;
	
	@Override
	public int compareTo(Object another) {
		// The cast is unchecked, so comparing with anything that is not an MCNotice throws
		// ClassCastException.
		return this.compareById((MCNotice)another);
	}
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserLoginId() {
		return userLoginId;
	}
	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}
	public String getIsTop() {
		return isTop;
	}
	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}
	
	public String getIsValid() {
		return isValid;
	}
	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}
	public String getPublishDate() {
		return publishDate;
	}
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	public String getPublishDateText() {
		return publishDateText;
	}
	public void setPublishDateText(String publishDateText) {
		this.publishDateText = publishDateText;
	}
	public int getReadCount() {
		return readCount;
	}
	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}
	
	@Override
	public MCDataModel modelWithData(Object data) {
		
		MCNotice notice = new MCNotice();
		try {
			// Fields are read in order with getString, so a missing key throws JSONException and
			// stops parsing here. The exception is caught, later fields stay null, and the partly
			// filled notice is still returned.
			JSONObject object = new JSONObject(data.toString());
			notice.setId(object.getString("id"));
			notice.setTitle(object.getString("title"));
			int readCount = 0;
			// A readCount that is present but not numeric, such as "abc", falls back to 0, while
			// "12" gives 12.
			try {
				readCount=Integer.valueOf(object.getString("readCount"));
			} catch (NumberFormatException e) {
			}
			notice.setReadCount(readCount);
			notice.setUserId(object.getString("userId"));
			notice.setUserName(object.getString("userName"));
			notice.setUserLoginId(object.getString("userLoginId"));
			notice.setCourseId(object.getString("courseId"));
			notice.setIsTop(object.getString("isTop"));
			notice.setIsValid(object.getString("isValid"));
			notice.setNote(object.getString("note"));
			// Both date fields receive the same value, publishDate converted from
			// DATE_PATTERN_SOURCE to DATE_PATTERN_TARGET.
			notice.setPublishDateText(MCBaseTimetUtil.formatDate(object.getString("publishDate"), MCBaseTimetUtil.DATE_PATTERN_SOURCE, MCBaseTimetUtil.DATE_PATTERN_TARGET));
			notice.setPublishDate(MCBaseTimetUtil.formatDate(object.getString("publishDate"), MCBaseTimetUtil.DATE_PATTERN_SOURCE, MCBaseTimetUtil.DATE_PATTERN_TARGET));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notice;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor: eleven strings, then
		// readCount as an int. Reordering either side shifts every later field.
		dest.writeString(this.id);
		dest.writeString(this.title);
		dest.writeString(this.note);
		dest.writeString(this.courseId);
		dest.writeString(this.userId);
		dest.writeString(this.userName);
		dest.writeString(this.userLoginId);
		dest.writeString(this.isTop);
		dest.writeString(this.isValid);
		dest.writeString(this.publishDate);
		dest.writeString(this.publishDateText);
		dest.writeInt(this.readCount);
		
	}
	
	/**
	 * Typed as a Creator of MCDataModel, but it always builds an MCNotice from the parcel.
	 */
	public static final Parcelable.Creator<MCDataModel> CREATOR = new Creator<MCDataModel>() {
		
		@Override
		public MCDataModel[] newArray(int size) {
			return new MCDataModel[size];
		}
		
		@Override
		public MCDataModel createFromParcel(Parcel source) {
			return new MCNotice(source);
		}
	};
	
	public MCNotice(Parcel source) {
		this.id=source.readString();
		this.title=source.readString();
		this.note=source.readString();
		this.courseId=source.readString();
		this.userId=source.readString();
		this.userName=source.readString();
		this.userLoginId=source.readString();
		this.isTop=source.readString();
		this.isValid=source.readString();
		this.publishDate=source.readString();
		this.publishDateText=source.readString();
		this.readCount=source.readInt();
	}
	
	public MCNotice() {
		super();
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
        if (o == null) return false;
        if(o instanceof MCNotice){
        	MCNotice notice =  (MCNotice)o;
        	// The other notice's publishDateText and note are dereferenced directly, so both must
        	// be non-null. Two notices with different ids but the same note and date text count as
        	// equal.
        	if(notice.publishDateText.equals(getPublishDateText())&&notice.note.equals(getNote())){
        		return true;
        	}
        }
        return false;
	}
	@Override
	public int hashCode() {
		int result = this.note == null ? 0 : this.note.hashCode();
		// Uses the same two fields that equals checks, so equal notices hash alike. For example, a
		// note hash of 3 and a date hash of 5 give 4*3+5 = 17, and a null field counts as 0.
		result = 4 * result + (this.publishDateText == null ? 0 : this.publishDateText.hashCode());
		return result;
	}
	
	public int compareById(MCNotice another) {
		// Ids are compared as strings, so they sort lexicographically: "10" comes before "9". A
		// null id on this notice throws NullPointerException.
		return this.getId().compareTo(another.getId());
	}
}
