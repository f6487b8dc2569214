/*
 * Pairs a section with its chapter and picks the download node type from the section's media type.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.define.MCBaseDefine.MCMediaType;

/**
 * 一个小节和它所在的章
 */
public class MCChapterAndSectionModel {
	private MCSectionModel section;
	private SectionGroupModel chapter;

	public MCSectionModel getSection() {
		return section;
	}

	public void setSection(MCSectionModel section) {
		this.section = section;
	}

	public SectionGroupModel getChapter() {
		return chapter;
	}

	public void setChapter(SectionGroupModel chapter) {
		this.chapter = chapter;
	}

	/**
	 * 三分屏下载的类型：SCORM 小节按 SCORM 下载，其余按三分屏
	 */
	public MCDownloadNodeType getDownloadType() {
		// A missing section, or any type other than SCORM, falls through to the SFP type.
		if (section != null && section.getType() == MCMediaType.MC_SCORM_TYPE) {
			return MCDownloadNodeType.MC_SCORM_TYPE;
		}
		return MCDownloadNodeType.MC_SFP_TYPE;
	}
}
