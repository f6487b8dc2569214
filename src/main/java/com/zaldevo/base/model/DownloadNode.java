/*
 * Serializable bean for one node of a courseware tree: its id and title, a directory flag, slide
 * and image paths, screen and video URLs, a local file path, a start position and a link to its
 * parent node. FileNodeUtils fills these fields from XML and writes them back out. getMediaInfo
 * returns an inner MediaInfo view that reads the node's fields when asked, so setter calls made
 * later show through a view created earlier.
 */
package com.zaldevo.base.model;

import java.io.Serializable;

/**
 * One node of a courseware tree (SFP/SCORM). A split-screen node plays videoUrl beside
 * screenUrl (the slides); the media info reads the same fields.
 */
public class DownloadNode implements Serializable {
	private String id;
	private String title;
	private boolean directory;
	private String pptImage;
	private String imagePath;
	private boolean local;
	/**
	 * Read from the startPosition attribute, and 0 when that attribute is absent.
	 */
	private int startPosition;
	private boolean splitScreen;
	private String sectionId;
	private String content;
	private String screenUrl;
	private String videoUrl;
	private String filePath;
	private boolean selected;
	private String mediaId;
	/**
	 * Set from the enclosing node element or from parentId, and null for a top-level node. It is
	 * serialized with the node, so the whole chain of ancestors is serialized too.
	 */
	private DownloadNode parent;

	/**
	 * A non-static inner class, so each instance refers to its enclosing node, and serializing it
	 * also serializes that node.
	 */
	public class MediaInfo implements Serializable {
		public String getVideoUrl() {
			// A local file path is used in place of the remote URL, except on split-screen nodes.
			// For example, with filePath set and splitScreen false this returns filePath; with
			// splitScreen true it returns videoUrl even though filePath is set.
			return filePath != null && !splitScreen ? filePath : videoUrl;
		}

		public String getPptUrl() {
			return screenUrl;
		}

		public String getMediaId() {
			return mediaId;
		}
	}

	public DownloadNode() {
	}

	public MediaInfo getMediaInfo() {
		return new MediaInfo();
	}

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

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public String getPptImage() {
		return pptImage;
	}

	public void setPptImage(String pptImage) {
		this.pptImage = pptImage;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public boolean isSplitScreen() {
		return splitScreen;
	}

	public void setSplitScreen(boolean splitScreen) {
		this.splitScreen = splitScreen;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScreenUrl() {
		return screenUrl;
	}

	public void setScreenUrl(String screenUrl) {
		this.screenUrl = screenUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getMediaId() {
		return mediaId;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public DownloadNode getParent() {
		return parent;
	}

	public void setParent(DownloadNode parent) {
		this.parent = parent;
	}
}
