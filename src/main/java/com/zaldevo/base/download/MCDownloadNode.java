/*
 * Downloads one file, resuming from whatever bytes are already on disk. download asks for the rest
 * with an HTTP Range header, appends to the file, and keeps downloadSize in step with the disk
 * through addDownloaded, which also updates the parent's total. Progress goes to the task each
 * time the whole percent changes, and saveProgress runs at most once per interval and once at the
 * end. isDownloadOver and getDownloadProgress read fileSize and downloadSize. sectionId decides
 * equality and marks the "SFP" parents.
 */
package com.zaldevo.base.download;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.imooc.logic.constants.AppConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * One downloadable file, or (with childNodeList) a courseware section whose children are the
 * files. A relative filename lives under AppConstants.downloadPath, a courseware child's under
 * downloadPath/resourceSection.
 */
public class MCDownloadNode {
	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Limits how often saveProgress runs during a transfer, in milliseconds.
	 */
	private static final long SAVE_INTERVAL_MS = 1000;

	public MCBaseDefine.MCDownloadNodeType nodeType;
	public List<MCDownloadNode> childNodeList;
	/**
	 * 0 or less means the size is unknown; a node with an unknown size never counts as finished.
	 */
	public long fileSize;
	/**
	 * For a parent this is the sum of what its children have added through addDownloaded.
	 */
	public long downloadSize;
	public String downloadUrl;
	public String filename;
	/** The section node whose totals this child's bytes add to. */
	protected MCDownloadNode parentNode;

	private String sectionId;
	private String sectionName;
	private String courseId;
	private String resourceSection;
	private int chapter_seq;
	private int section_seq;

	public void download(DownloadTask task) throws Exception {
		File file = getLocalFile();
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The bytes already on disk decide where the download resumes; the recorded downloadSize
		// is only corrected to match them.
		long done = file.exists() ? file.length() : 0;
		if (fileSize > 0 && done >= fileSize) {
			// A file that is already complete needs no request; for example, fileSize 1000, a file
			// of 1000 bytes and a downloadSize of 600 add 400 and return.
			addDownloaded(fileSize - downloadSize);
			saveProgress();
			return;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(getDownloadUrl()).openConnection();
		con.setConnectTimeout(15 * 1000);
		con.setReadTimeout(30 * 1000);
		if (done > 0) {
			con.setRequestProperty("Range", "bytes=" + done + "-");
		}
		int status = con.getResponseCode();
		if (status == HttpURLConnection.HTTP_OK) {
			// A 200 status means the server sent the whole file rather than the range, so writing
			// starts over from byte 0.
			done = 0;
		} else if (status != HttpURLConnection.HTTP_PARTIAL) {
			con.disconnect();
			throw new IOException("HTTP " + status + " " + getDownloadUrl());
		}
		// Brings the counters in line with the bytes kept; a recorded 600 with 800 on disk and a
		// 206 status adds 200, and a 200 status subtracts 600, from the parent's total too.
		addDownloaded(done - downloadSize);
		long length = con.getContentLength();
		if (length > 0) {
			// The content length covers only the remaining bytes, so 800 on disk plus 200 gives
			// 1000; a length of -1 leaves fileSize as it was.
			fileSize = done + length;
		}
		InputStream in = con.getInputStream();
		RandomAccessFile out;
		try {
			out = new RandomAccessFile(file, "rw");
		} catch (IOException e) {
			in.close();
			con.disconnect();
			throw e;
		}
		boolean complete = false;
		try {
			// Cuts off anything past the resume point, all of it after a 200 status, so old bytes
			// cannot follow the new ones.
			out.setLength(done);
			out.seek(done);
			byte[] buffer = new byte[BUFFER_SIZE];
			long lastSave = System.currentTimeMillis();
			int lastProgress = -1;
			int len;
			// Cancellation is checked before each read, so a pause stops the transfer within one
			// buffer.
			while (!task.isCancelled() && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				addDownloaded(len);
				int progress = getDownloadProgress();
				long now = System.currentTimeMillis();
				// Reports only when the whole percent changes, which is at most 101 calls per
				// file.
				if (progress != lastProgress) {
					lastProgress = progress;
					task.onProgress(progress);
				}
				if (now - lastSave >= SAVE_INTERVAL_MS) {
					lastSave = now;
					saveProgress();
				}
			}
			// Finished only if the stream ended without a cancel.
			complete = !task.isCancelled();
		} finally {
			out.close();
			in.close();
			con.disconnect();
		}
		if (complete && length <= 0) {
			// With no length from the server, the bytes received become the size, so
			// isDownloadOver turns true.
			fileSize = downloadSize;
		}
		// Progress is also saved after a cancel, so the stored counters match the partial file.
		saveProgress();
	}

	private void addDownloaded(long bytes) {
		// The amount may be negative when a restart discards bytes; the parent's total moves by
		// the same amount.
		downloadSize += bytes;
		if (parentNode != null) {
			parentNode.downloadSize += bytes;
		}
	}

	/** Stores fileSize and downloadSize; nodes that keep a record override this. */
	protected void saveProgress() {
		// The base version only passes the call to the parent, so a child's progress reaches the
		// parent's stored record.
		if (parentNode != null) {
			parentNode.saveProgress();
		}
	}

	public File getLocalFile() {
		// An absolute filename is used as it is; new File throws NullPointerException if filename
		// is null.
		File file = new File(filename);
		if (file.isAbsolute()) {
			return file;
		}
		boolean courseware = nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE
				|| nodeType == MCBaseDefine.MCDownloadNodeType.MC_SCORM_TYPE;
		if (courseware && resourceSection != null) {
			// A courseware file named "a.mp4" with resourceSection "42" resolves to
			// downloadPath/42/a.mp4, the folder that deleteDownload removes.
			return new File(AppConstants.downloadPath + File.separator + resourceSection, filename);
		}
		return new File(AppConstants.downloadPath, filename);
	}

	public boolean isDownloadOver() {
		// A parent is finished only when all of its children are; a null or empty child list falls
		// back to the node's own counters.
		if (childNodeList != null && childNodeList.size() > 0) {
			for (MCDownloadNode child : childNodeList) {
				if (!child.isDownloadOver()) {
					return false;
				}
			}
			return true;
		}
		return fileSize > 0 && downloadSize >= fileSize;
	}

	/** A courseware section entry, stored under its section id plus "SFP". */
	public boolean isParent() {
		// DownloadManager uses this to tell parent rows from file rows when it builds the tree.
		return sectionId != null && sectionId.endsWith("SFP");
	}

	public int getDownloadProgress() {
		if (fileSize <= 0) {
			return 0;
		}
		// Multiplying as a long avoids overflow on large files; 250 of 1000 gives 25, and a total
		// above fileSize is capped at 100.
		return (int) Math.min(100, downloadSize * 100 / fileSize);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// A node with a null sectionId equals only itself; hashCode gives 0 in that case, which
		// keeps the two methods consistent.
		if (!(o instanceof MCDownloadNode) || sectionId == null) {
			return false;
		}
		return sectionId.equals(((MCDownloadNode) o).sectionId);
	}

	@Override
	public int hashCode() {
		return sectionId == null ? 0 : sectionId.hashCode();
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public MCBaseDefine.MCDownloadNodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(MCBaseDefine.MCDownloadNodeType nodeType) {
		this.nodeType = nodeType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFilename() {
		return filename;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getResourceSection() {
		return resourceSection;
	}

	public void setResourceSection(String resourceSection) {
		this.resourceSection = resourceSection;
	}

	public int getChapter_seq() {
		return chapter_seq;
	}

	public void setChapter_seq(int chapter_seq) {
		this.chapter_seq = chapter_seq;
	}

	public int getSection_seq() {
		return section_seq;
	}

	public void setSection_seq(int section_seq) {
		this.section_seq = section_seq;
	}
}
