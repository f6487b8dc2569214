/*
 * Describes one offline learning record (id, name, path, address, status, progress, course and
 * update time) and lets it travel as an Android Parcelable. Only id, name, url and path go into
 * the parcel, written and read back in the same order; status, progress, course fields and update
 * time are left at their defaults after unparceling. Comparison treats every pair of records as
 * equal, and modelWithData does no parsing.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.MCBaseModel;

public class MCLearnOfflineRecord extends MCBaseModel implements Parcelable,Comparable{
	
    /**
     * 主键
     */
	private String id;
	
	/**
	 * 名称
	 */
	private String name;
	
	/**
	 * 路径
	 */
	private String path;
	
	/**
	 * 访问地址
	 */
	private String url;
	/**
	 * 状态
	 */
	private String status;
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	private String courseName;
	/**
	 * 进度
	 */
	private int progress;
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}

	
	/**
	 * 对应课程id
	 */
	private String courseId;
	
	/** 更新时间*/
	private String updateTime;
	
	public String getCourseId() {
		return courseId;
	}
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	 public void setId(String id) {
		this.id = id;
	}
	
	 public String getStatus() {
		return status;
	}
	 public void setStatus(String status) {
		this.status = status;
	}
	
	 public String getUpdateTime() {
		return updateTime;
	}
	 public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public MCLearnOfflineRecord(){
		
	}
	/**
	 * Reads the four strings in the exact order writeToParcel wrote them; changing one order
	 * without the other swaps values, for example name would land in url.
	 */
	public MCLearnOfflineRecord(Parcel source){
		this.id = source.readString();
		this.name = source.readString();
		this.url = source.readString();
		this.path = source.readString();
		
	}
	@Override
	public MCBaseModel modelWithData(Object result) {
		// No JSON mapping exists for this record, so callers get null.
		return null;
	}
	@Override
	public String getId() {
		return id;
	}
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special contents flag is reported.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.url);
		dest.writeString(this.path);
	}
	
	/**
	 * 所有记录视为相等
	 */
	public int compareRecord(MCLearnOfflineRecord model) {
		int result = 0;
        return result;
	}
	@Override
	public int compareTo(Object another) {
		// The cast throws ClassCastException for any other type; a null argument passes the cast
		// and still yields 0 because compareRecord never reads it.
		MCLearnOfflineRecord record = (MCLearnOfflineRecord) another; 
		return this.compareRecord(record);
	}
	
	
	
}
