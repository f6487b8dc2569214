/*
 * Holds the enums shared by the app's base code. Download node types carry the numeric codes
 * stored in the download table. Media types carry the label shown to the user. The others are
 * plain sets of constants.
 */
package com.zaldevo.base.define;

public class MCBaseDefine {

	public static enum MCDownloadNodeType {
		/**
		 * These numbers are the codes stored in the type column of the download table;
		 * DownloadManager uses them to build its delete queries.
		 */
		MC_VIDEO_TYPE(1), MC_SFP_TYPE(2), MC_SFP_AND_VIDEO_TYPE(3), MC_RESOURCE_TYPE(4), MC_SCORM_TYPE(5);

		private final int value;

		private MCDownloadNodeType(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static MCDownloadNodeType initWithString(String value) {
			// Surrounding spaces are trimmed first; a text that is not a number throws
			// NumberFormatException, and a null value throws NullPointerException.
			int v = Integer.parseInt(value.trim());
			for (MCDownloadNodeType type : values()) {
				if (type.value == v) {
					return type;
				}
			}
			// A valid number with no matching code, such as "9", gives null; "3" gives
			// MC_SFP_AND_VIDEO_TYPE.
			return null;
		}
	}

	public static enum MCMediaType {
		/**
		 * Each constant holds the label it shows; MC_VIDEO_TYPE and MC_QINIU_VIDEO_TYPE hold the
		 * same label.
		 */
		MC_VIDEO_TYPE("视频"), MC_PROGRAMME_TYPE("文本"), MC_DOC_TYPE("文档"), MC_RESOURCE_TYPE("资源"),
		MC_COURSEWARE_TYPE("课件"), MC_HOMEWORK_TYPE("作业"), MC_TOPIC_TYPE("话题"), MC_EVALUATION_TYPE("测评"),
		MC_LINK_TYPE("链接"), MC_SCORM_TYPE("SCORM"), MC_EXAM_TYPE("考试"), MC_QINIU_VIDEO_TYPE("视频");

		private final String typeInfo;

		private MCMediaType(String typeInfo) {
			this.typeInfo = typeInfo;
		}

		/** The type's name as shown to the user. */
		public String typeInfo() {
			return typeInfo;
		}
	}

	public static enum MCGender {
		MC_GENDER_UNKNOWN, MC_GENDER_MALE, MC_GENDER_FEMALE
	}

	public static enum MCUserType {
		MC_USER_TYPE_NORMAL, MC_USER_TYPE_TEACHER
	}

	public static enum MCPushType {
		MC_PUSH_TYPE_SYSTEM, MC_PUSH_TYPE_FRIENDMSG, MC_PUSH_TYPE_NEWUSERREGIST, MC_PUSH_TYPE_FRIENDREQUEST,
		MC_PUSH_TYPE_COURSEUPDATE
	}

	public static enum MCUpgradeType {
		MC_UPGRADE_TYPE_MUST_UPGRADE
	}

	public static enum MCQuestionType {
	}

	public static enum MCAnswerRule {
	}

	public static enum MCAnswerStatus {
	}

	public static enum MCFromType {
	}
}
