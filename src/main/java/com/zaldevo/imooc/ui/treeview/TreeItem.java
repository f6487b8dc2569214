package com.zaldevo.imooc.ui.treeview;

/**
 * One row of a study-record tree before it is linked: its own id, its parent's id (0 for a top
 * row), the title, the study status ("0" done, "1" in progress, "2" not studied), the progress in
 * percent, the start time that opens the player at this row, its length and the time studied.
 */
public class TreeItem {
	private int id;
	private int pId;
	private String title;
	private String status;
	private String progress;
	private String startTime;
	private String totalTime;
	private String studyTime;

	public TreeItem(int id, int pId, String title, String status, String progress,
			String startTime, String totalTime, String studyTime) {
		this.id = id;
		this.pId = pId;
		this.title = title;
		this.status = status;
		this.progress = progress;
		this.startTime = startTime;
		this.totalTime = totalTime;
		this.studyTime = studyTime;
	}

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProgress() {
		return progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}
}
