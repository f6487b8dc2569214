/*
 * Holds one course section and builds it from a server JSON object. modelWithData parses the text
 * of its argument into a fresh instance and maps the server's status and type words to the enums.
 * It then uses the chosen type to decide how the link becomes a media URL and, for non-video
 * sections, a shared URL. Video sections also get a duration, a zero progress and a download size
 * after parsing. orgName and orgStatus keep the title and status as parsed, so the name and status
 * can later diverge from them through the setters.
 */
package com.zaldevo.imooc.logic.model;

import android.text.TextUtils;

import com.zaldevo.base.define.MCBaseDefine.MCMediaType;
import com.zaldevo.base.model.MCDataModel;
import com.zaldevo.base.type.MCDate;
import com.zaldevo.base.type.MCTime;
import com.zaldevo.imooc.logic.utils.AppUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class MCSectionModel extends MCDataModel implements Serializable {
    public MCSectionModel() {
    }

    /**
     * 节id
     */
    private String id;

    /**
     * 节名
     */
    private String name;

    private String note;

    private String noteEn;

    private String batchCode;

    private int chapterId;

    private int chapterSeq;

    private String courseId;

    /**
     * 下载后的节资源文件大小
     */
    private long downloadMediaSize;

    /**
     * 节的资源总时长(视频节必有该字段)
     */
    private MCTime duration;

    /**
     * 课程学习状态
     */
    private MCCourseFocusStatus isFocused;

    /**
     * 最后学习时间
     */
    private MCDate lastdate;

    /**
     * 节资源文件大小
     */
    private long mediaSize;

    /**
     * 学习资源url
     */
    private String mediaUrl;

    /**
     * 节学习进度时长(视频节必有该字段)
     */
    private MCTime progress;

    /**
     * 节在章中的序号
     */
    private int seq;

    /**
     * 节学习地址
     */
    private String sharedUrl;

    /**
     * 节学习状态
     */
    private MCSectionStatus status;

    /**
     * 节类型
     */
    private MCMediaType type;

    /**
     * Copies taken in modelWithData: orgStatus is set from status once parsing reaches that step,
     * and orgName from the title, while status and name stay settable on their own.
     */
    private MCSectionStatus orgStatus;
    private String orgName;

    public String getBatchCode() {
        return this.batchCode;
    }



    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getNote() {
        return this.note;
    }



    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Only 1 maps to focused; every other value, including 0 and negatives, gives unfocused.
     */
    MCCourseFocusStatus convertCourseFocusStatusFromInt(int value) {
        if (value == 1) {
            return MCCourseFocusStatus.MC_COURSE_FOCUSED;
        }
        return MCCourseFocusStatus.MC_COURSE_UNFOCUSED;
    }

    /**
     * Null, unknown words and "untouch" all give MC_SECTION_UNPLAY, and no input yields
     * MC_SECTION_PLAYING. Example: "incomplete" gives MC_SECTION_PLAYED.
     */
    MCSectionStatus convertStatusFromString(String s) {
        MCSectionStatus sectionStatus;
        if ("untouch".equals(s)) {
            sectionStatus = MCSectionStatus.MC_SECTION_UNPLAY;
        } else if ("incomplete".equals(s)) {
            sectionStatus = MCSectionStatus.MC_SECTION_PLAYED;
        } else if ("completed".equals(s)) {
            sectionStatus = MCSectionStatus.MC_SECTION_FINISH;
        } else {
            sectionStatus = MCSectionStatus.MC_SECTION_UNPLAY;
        }
        return sectionStatus;
    }

    /**
     * Case-sensitive match of the server type word; "text" maps to the programme type and "test"
     * to the evaluation type. Any unlisted word or null returns null, which leaves the model's
     * type null and sends a link down the non-video branch of modelWithData.
     */
    public MCMediaType convertMediaTypeFromString(String s) {
        MCMediaType mediaType;
        if ("video".equals(s)) {
            mediaType = MCMediaType.MC_VIDEO_TYPE;
        } else if ("text".equals(s)) {
            mediaType = MCMediaType.MC_PROGRAMME_TYPE;
        } else if ("doc".equals(s)) {
            mediaType = MCMediaType.MC_DOC_TYPE;
        } else if ("resource".equals(s)) {
            mediaType = MCMediaType.MC_RESOURCE_TYPE;
        } else if ("courseware".equals(s)) {
            mediaType = MCMediaType.MC_COURSEWARE_TYPE;
        } else if ("homework".equals(s)) {
            mediaType = MCMediaType.MC_HOMEWORK_TYPE;
        } else if ("topic".equals(s)) {
            mediaType = MCMediaType.MC_TOPIC_TYPE;
        } else if ("test".equals(s)) {
            mediaType = MCMediaType.MC_EVALUATION_TYPE;
        } else if ("link".equals(s)) {
            mediaType = MCMediaType.MC_LINK_TYPE;
        } else if ("scorm".equals(s)) {
            mediaType = MCMediaType.MC_SCORM_TYPE;
        } else if ("exam".equals(s)) {
            mediaType = MCMediaType.MC_EXAM_TYPE;
        } else if ("QINIU".equals(s)) {
            mediaType = MCMediaType.MC_QINIU_VIDEO_TYPE;
        } else {
            mediaType = null;
        }
        return mediaType;
    }

    public String getNoteEn() {
        return this.noteEn;
    }

    public void setNoteEn(String noteEn) {
        this.noteEn = noteEn;
    }

    public int getChapterId() {
        return this.chapterId;
    }

    public int getChapterSeq() {
        return this.chapterSeq;
    }

    public long getDownloadMediaSize() {
        return this.downloadMediaSize;
    }

    public MCTime getDuration() {
        return this.duration;
    }

    public MCCourseFocusStatus getIsFocused() {
        return this.isFocused;
    }

    public MCDate getLastdate() {
        return this.lastdate;
    }

    public long getMediaSize() {
        return this.mediaSize;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getName() {
        return this.name;
    }

    public MCTime getProgress() {
        return this.progress;
    }

    public int getSeq() {
        return this.seq;
    }

    public String getSharedUrl() {
        return this.sharedUrl;
    }

    public MCSectionStatus getStatus() {
        return this.status;
    }

    public MCMediaType getType() {
        return this.type;
    }

    /**
     * Parses the argument's toString() as a JSON object and fills a new model rather than this
     * one; a null argument returns null. The type must be set before the link and launch checks
     * because both branch on it, and launch runs after link so it can replace the link-derived
     * media URL.
     */
    @Override
    public MCSectionModel modelWithData(Object obj) {
        if (obj != null) {
            // a partly filled model is still returned if parsing fails midway
            MCSectionModel model = null;
            try {
                JSONObject jsonObject = new JSONObject(obj.toString());
                model = new MCSectionModel();
                if (jsonObject.has("id")) {
                    model.setId(jsonObject.getString("id"));
                }
                if (jsonObject.has("title")) {
                    model.setName(jsonObject.getString("title"));
                    model.setOrgName(jsonObject.getString("title"));
                }
                if (jsonObject.has("status")) {
                    model.setStatus(convertStatusFromString(jsonObject.optString("status")));
                }
                // A non-empty scoType takes precedence over type; an empty scoType falls back to
                // type. Example: scoType "video" with type "doc" gives the video type.
                if (jsonObject.has("scoType") && !TextUtils.isEmpty(jsonObject.getString("scoType"))) {
                    model.setType(convertMediaTypeFromString(jsonObject.getString("scoType")));
                } else if (jsonObject.has("type")) {
                    model.setType(convertMediaTypeFromString(jsonObject.getString("type")));
                }
                if (jsonObject.has("link")) {
                    String string = jsonObject.getString("link");
                    // For non-video sections, a link not starting with "http:" or "https:" gets baseUrl
                    // prepended. A link on the course host gets "/learning" inserted after the
                    // host. The result is used as both the media URL and the shared URL.
                    if (model.getType() != MCMediaType.MC_VIDEO_TYPE) {
                        if (!string.startsWith("http:") && !string.startsWith("https:")) {
                            string = AppUrls.getInstance().baseUrl + string;
                        } else if (string.contains("http://www.courses.example")) {
                            string = string.replace("http://www.courses.example", "http://www.courses.example/learning");
                        }
                        model.setMediaUrl(string);
                        model.setSharedUrl(string);
                    } else {
                        // Video links lose one leading slash, and only relative links ending in
                        // .mp4 get baseUrl; other relative video links stay relative. Example:
                        // "/v/a.mp4" becomes "v/a.mp4" and then baseUrl + "v/a.mp4". The shared
                        // URL is not set for video sections.
                        if (string.startsWith("/")) {
                            string = string.substring(1, string.length());
                        }
                        if (string.endsWith(".mp4") && !string.startsWith("http:") && !string.startsWith("https:")) {
                            string = AppUrls.getInstance().baseUrl + string;
                        }
                        model.setMediaUrl(string);
                    }
                }
                // For QINIU sections a launch value overrides whatever media URL the link step
                // produced.
                if (jsonObject.has("launch") && model.getType() == MCMediaType.MC_QINIU_VIDEO_TYPE) {
                    model.setMediaUrl(jsonObject.getString("launch"));
                }
                // Both has() and isNull() are checked so a JSON null leaves the field unset.
                if (jsonObject.has("note") && !jsonObject.isNull("note")) {
                    model.setNote(jsonObject.getString("note"));
                }
                if (jsonObject.has("noteEn") && !jsonObject.isNull("noteEn")) {
                    model.setNoteEn(jsonObject.getString("noteEn"));
                }
                if (jsonObject.has("batchCode") && !jsonObject.isNull("batchCode")) {
                    model.setBatchCode(jsonObject.getString("batchCode"));
                }
                if (model.getType() == MCMediaType.MC_COURSEWARE_TYPE && model.getName() != null && model.getName().contains("FLASH")) {
                }
                // Snapshot taken after status parsing; if status was absent, orgStatus is null
                // too.
                model.setOrgStatus(model.getStatus());
                // Server time is in seconds and is scaled to milliseconds: time 90 gives 90000 ms,
                // and a missing time gives a zero duration. Progress starts at zero and
                // downloadMediaSize is set to 1 for every parsed video section.
                if (model.getType() == MCMediaType.MC_VIDEO_TYPE) {
                    model.setDuration(MCTime.timeWithMilliseconds(jsonObject.has("time") ? jsonObject.getInt("time")*1000 : 0));
                    model.setProgress(MCTime.timeWithMilliseconds(0));
                    model.setDownloadMediaSize(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return model;
        }
        return null;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public void setChapterSeq(int chapterSeq) {
        this.chapterSeq = chapterSeq;
    }

    public void setDownloadMediaSize(long downloadMediaSize) {
        this.downloadMediaSize = downloadMediaSize;
    }

    public void setDuration(MCTime duration) {
        this.duration = duration;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsFocused(MCCourseFocusStatus isFocused) {
        this.isFocused = isFocused;
    }

    public void setLastdate(MCDate lastdate) {
        this.lastdate = lastdate;
    }

    public void setMediaSize(long mediaSize) {
        this.mediaSize = mediaSize;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgress(MCTime progress) {
        this.progress = progress;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSharedUrl(String sharedUrl) {
        this.sharedUrl = sharedUrl;
    }

    public void setStatus(MCSectionStatus status) {
        this.status = status;
    }

    public void setType(MCMediaType type) {
        this.type = type;
    }

    /**
     * The constructor keeps neither argument, so only the constant itself carries meaning;
     * convertCourseFocusStatusFromInt is what produces it.
     */
    public static enum MCCourseFocusStatus {
        MC_COURSE_FOCUSED("MC_COURSE_FOCUSED", 0),
        MC_COURSE_UNFOCUSED("MC_COURSE_UNFOCUSED", 1);

        private MCCourseFocusStatus(String key, int value) {
        }
    }

    /**
     * Ordered values 0 to 3 from unplayed to finished, readable through value(); key is stored but
     * has no getter here.
     */
    public static enum MCSectionStatus {
        MC_SECTION_UNPLAY("MC_SECTION_UNPLAY", 0),
        MC_SECTION_PLAYING("MC_SECTION_PLAYING", 1),
        MC_SECTION_PLAYED("MC_SECTION_PLAYED", 2),
        MC_SECTION_FINISH("MC_SECTION_FINISH", 3);

        private String key;
        private int value;

        private MCSectionStatus(String key, int value) {
            this.key = key;
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public MCSectionStatus getOrgStatus() {
        return orgStatus;
    }

    public void setOrgStatus(MCSectionStatus orgStatus) {
        this.orgStatus = orgStatus;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
