/*
 * Holds one offline learning record and links it to a NetworkRequest report. It either wraps an
 * existing report or builds a new one from the record's resource fields.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.imooc.logic.offlinereport.OfflineReportType;
import com.zaldevo.imooc.logic.utils.IntParser;

import java.util.Date;

public class OfflineRecordModel {
	private int resourceId;
	private String resourceName;
	private int position;
	private int duration;
	private NetworkRequest report;
	
	public OfflineRecordModel() {
		
	}
	
	public OfflineRecordModel(NetworkRequest report) {
		this.report = report;
	}
	
	/**
	 * Builds a fresh request from the resource fields rather than returning the wrapped report.
	 * Ids and durations become decimal text (resourceId 42 gives "42"), the time is the current
	 * epoch milliseconds, and the type is the learn report type.
	 */
	public NetworkRequest toReport() {
		NetworkRequest report = new NetworkRequest();
		report.setTitle(resourceName);
		report.setPosition(position);
		report.setResourceId(resourceId +"");
		report.setDuration(duration +"");
		report.setTime(new Date().getTime());
		report.setType(OfflineReportType.MC_OFFLINE_REPORT_LEARN.value());
		return report;
	}

	public NetworkRequest getReport() {
		return report;
	}
	
	/**
	 * Each getReport accessor falls back to 0, 0L or an empty string when no report is wrapped.
	 */
	public int getReportCourseId() {
		return report != null ? IntParser.parse(report.getCourseId()) : 0;
	}
	
	public long getReportTime() {
		return report != null ? report.getTime() : 0L;
	}
	
	public String getReportTitle() {
		return report != null ? report.getTitle() : "";
	}
	
	public int getReportScore() {
		return report != null ? IntParser.parse(report.getScore()) : 0;
	}
	
	public int getReportStatus() {
		return report != null ? report.getStatus() : 0;
	}
	
	public void setReport(NetworkRequest report) {
		this.report = report;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
