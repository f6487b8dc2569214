/*
 * Builds one exam entry from a server JSON object, works out whether the exam is open right now,
 * and carries it between Android components as a Parcelable. modelWithData fills a fresh instance
 * field by field and attaches an MCExamInfo that holds the paper's question-type structure. It
 * then compares the open and close times against the server's current time to set valid, and
 * converts the exam length from minutes to milliseconds. writeToParcel and the Parcel constructor
 * must read and write the same fields in the same order. formatTime builds a display range from
 * the stored open and close times and caches it in timeText, which is also parcelled.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldevo.base.enums.TimeStyle;
import com.zaldevo.base.model.BaseModel;
import com.zaldevo.base.utils.DateUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCExamModel extends BaseModel implements Parcelable {
    /**
     * Server time as text; modelWithData compares it by string order with the open and close
     * times, not as parsed dates.
     */
    private String nowDate;// 当前服务器上的时间
    private int examHistoryTimes;// 考试历史
    private int maxExamTimes;// 最大考试次数
    private String maxScore = "0";// 最高分
    private String examPlanOpenTime;// 考试开始时间
    private String examName;// 考试名称
    private String studentName;// 学生姓名
    private String score;// 成绩
    private String examPlanCloseTime;// 考试结束时间
    private String testpaperId;// 试卷主键
    /**
     * Holds milliseconds once modelWithData has converted the server's minute count; stays 0 when
     * the server sends 0 or less.
     */
    private int examTime;// 考试持续时间
    /**
     * True only when all three time strings are present and the current time falls within the
     * open-to-close range; otherwise it keeps its default false.
     */
    private boolean valid;// 考试是否可用
    /**
     * Cached result of formatTime, or a value given through setTimeText; it is parcelled with the
     * other fields.
     */
    private String timeText;
    private String recordId;// 考试id
    /**
     * Integer flag read from the server key viewTestPaperAnwser.
     */
    private int viewTestPaperAnswer;// 是否应该显示查看答案选项

    public String getRecordId() {
        return recordId;
    }

    @Override
    public String getId() {
        // The record id also serves as this model's identity for BaseModel.
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field
     * here without the same change there shifts every later value.
     */
    public MCExamModel(Parcel source) {
        nowDate = source.readString();
        examHistoryTimes = source.readInt();
        maxExamTimes = source.readInt();
        examPlanOpenTime = source.readString();
        examName = source.readString();
        studentName = source.readString();
        score = source.readString();
        examPlanCloseTime = source.readString();
        testpaperId = source.readString();
        examTime = source.readInt();
        maxScore = source.readString();
        timeText = source.readString();
        viewTestPaperAnswer = source.readInt();
        recordId = source.readString();
        valid = source.readByte() != 0;
        // Reads the nested exam info with MCExamInfo's class loader, matching the writeParcelable
        // call at the end of writeToParcel.
        examInfo = source.readParcelable(MCExamInfo.class.getClassLoader());
    }


    MCExamInfo examInfo;

    public MCExamInfo getExamInfo() {
        return examInfo;
    }

    public MCExamModel() {
    }

    public int getViewTestPaperAnswer() {
        return viewTestPaperAnswer;
    }

    public void setViewTestPaperAnswer(int viewTestPaperAnswer) {
        this.viewTestPaperAnswer = viewTestPaperAnswer;
    }

    public void setExamInfo(MCExamInfo examInfo) {
        this.examInfo = examInfo;
    }

    public String getNowDate() {
        return nowDate;
    }

    public void setNowDate(String nowDate) {
        this.nowDate = nowDate;
    }

    public int getExamHistoryTimes() {
        return examHistoryTimes;
    }

    public void setExamHistoryTimes(int examHistoryTimes) {
        this.examHistoryTimes = examHistoryTimes;
    }

    public int getMaxExamTimes() {
        return maxExamTimes;
    }

    public void setMaxExamTimes(int maxExamTimes) {
        this.maxExamTimes = maxExamTimes;
    }

    public String getExamPlanOpenTime() {
        return examPlanOpenTime;
    }

    public void setExamPlanOpenTime(String examPlanOpenTime) {
        this.examPlanOpenTime = examPlanOpenTime;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getExamPlanCloseTime() {
        return examPlanCloseTime;
    }

    public void setExamPlanCloseTime(String examPlanCloseTime) {
        this.examPlanCloseTime = examPlanCloseTime;
    }

    public String getTestpaperId() {
        return testpaperId;
    }

    public void setTestpaperId(String testpaperId) {
        this.testpaperId = testpaperId;
    }

    public int getExamTime() {
        return examTime;
    }

    /**
     * Returns the same value as getExamTime, in milliseconds after parsing.
     */
    public int getTotalTime() {
        return examTime;
    }

    public void setExamTime(int examTime) {
        this.examTime = examTime;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    /**
     * Display text for the exam and question states.
     */
    public interface ExamStatus {
        String NOT_STARTED = "尚未开始";
        String IN_PROGRESS = "进行中";
        String EXPIRED = "已过期";
        String NO_DATA = "暂无";
        String QUESTION_EXPIRED = "题目已经过期!";
        String QUESTION_NOT_STARTED = "题目尚未开始!";
    }

    @Override
    public BaseModel modelWithData(Object data) {
        // Stays null when the data text is empty; data itself must be non-null because toString is
        // called on it.
        MCExamModel mcExamModel = null;
        if (!TextUtils.isEmpty(data.toString())) {
            mcExamModel = new MCExamModel();
            JSONObject dataFromServerObject;
            JSONArray structureArray;
            try {
                dataFromServerObject = new JSONObject(data.toString());
                if (dataFromServerObject.has("nowDate")) {// 当前服务器上的时间
                    mcExamModel.setNowDate(dataFromServerObject.getString("nowDate"));
                }
                if (dataFromServerObject.has("examHistoryTimes")) {// 考试历史
                    mcExamModel.setExamHistoryTimes(dataFromServerObject.getInt("examHistoryTimes"));
                }
                // The server sends this count under a key that starts with a capital M, so the
                // lookup must match that spelling.
                if (dataFromServerObject.has("MaxExamTimes")) {// 最大考试次数
                    mcExamModel.setMaxExamTimes(dataFromServerObject.getInt("MaxExamTimes"));
                }
                if (dataFromServerObject.has("examPlanOpenTime")) {// 考试开始时间
                    mcExamModel.setExamPlanOpenTime(dataFromServerObject.getString("examPlanOpenTime"));
                }
                if (dataFromServerObject.has("examName")) {// 考试名称
                    mcExamModel.setExamName(dataFromServerObject.getString("examName"));
                }
                if (dataFromServerObject.has("studentName")) {// 学生姓名
                    mcExamModel.setStudentName(dataFromServerObject.getString("studentName"));
                }
                if (dataFromServerObject.has("score")) {// 成绩
                    // optString is used so a numeric score is still stored as text.
                    mcExamModel.setScore(dataFromServerObject.optString("score"));
                }
                if (dataFromServerObject.has("examPlanCloseTime")) {// 考试结束时间
                    mcExamModel.setExamPlanCloseTime(dataFromServerObject.getString("examPlanCloseTime"));
                }
                if (dataFromServerObject.has("testpaperId")) {// 试卷主键
                    mcExamModel.setTestpaperId(dataFromServerObject.getString("testpaperId"));
                }
                if (dataFromServerObject.has("viewTestPaperAnwser")) {// 是否显示查看答案
                    mcExamModel.setViewTestPaperAnswer(dataFromServerObject.getInt("viewTestPaperAnwser"));
                }
                if (dataFromServerObject.has("maxScore")) {// 最高分
                    mcExamModel.setMaxScore(dataFromServerObject.optString("maxScore"));
                }
                if (dataFromServerObject.has("recordId")) {// 考试id
                    mcExamModel.setRecordId(dataFromServerObject.optString("recordId"));
                }
                structureArray = null;
                // A fresh MCExamInfo is always attached, even when the response has no structure
                // array.
                MCExamInfo examInfo = new MCExamInfo();
                if (dataFromServerObject.has("structure")) {// 试卷结构
                    structureArray = dataFromServerObject.getJSONArray("structure");
                    examInfo.structureJson = structureArray.toString();
                    // structures and structureMap point to the same HashMap, so a put through
                    // either name is seen through both.
                    examInfo.structures = examInfo.structureMap = new HashMap<>();
                }
                if (null != structureArray) {
                    for (int i = 0; i < structureArray.length(); i++) {
                        JSONObject structureObject = structureArray.getJSONObject(i);
                        MCExamStructureInfoModel structureInfoModel = new MCExamStructureInfoModel();
                        // Each structure entry fills paired fields with the same value: count and
                        // questionCount, total and score, name and type.
                        structureInfoModel.count = structureInfoModel.questionCount = structureObject.optInt("count");
                        structureInfoModel.total = structureInfoModel.score = structureObject.optInt("total");
                        structureInfoModel.name = structureInfoModel.type = structureObject.optString("name");
                        structureInfoModel.id = structureObject.optString("id");
                        // Only the three known question-type names are kept in the map, keyed by
                        // that name; any other entry is parsed and then dropped, and a repeated
                        // name overwrites the earlier entry.
                        if ("单选题".equals(structureInfoModel.name)) {
                            examInfo.structureMap.put("单选题", structureInfoModel);
                        } else if ("多选题".equals(structureInfoModel.name)) {
                            examInfo.structureMap.put("多选题", structureInfoModel);
                        } else if ("判断题".equals(structureInfoModel.name)) {
                            examInfo.structureMap.put("判断题", structureInfoModel);
                        }
                    }
                }
                mcExamModel.setExamInfo(examInfo);
                // A missing or empty time string leaves the exam not valid without any comparison.
                if (TextUtils.isEmpty(mcExamModel.getExamPlanCloseTime()) || TextUtils.isEmpty(mcExamModel.getNowDate()) || TextUtils.isEmpty(mcExamModel.getExamPlanOpenTime())) {
                    mcExamModel.setValid(false);
                } else {
                    // String compareTo gives chronological order only when all three times share
                    // one fixed-width, most-significant-first format. An open time later than now
                    // means the exam has not started yet, and a close time earlier than now means
                    // it has expired; both cases leave valid false.
                    if (mcExamModel.getExamPlanOpenTime().compareTo(mcExamModel.getNowDate()) > 0) {
                        // 没开始
                    } else if (mcExamModel.getExamPlanCloseTime().compareTo(mcExamModel.getNowDate()) < 0) {
                        // 已过期
                    } else {
                        // 进行中
                        mcExamModel.setValid(true);
                    }
                }
                // 考试多少分钟
                String tempTime = "" + dataFromServerObject.getInt("examTime");
                // tempTime is built from getInt, so a missing examTime key throws a JSONException
                // that skips this block, and the model is returned with the fields set so far.
                if (!"".equals(tempTime)) {
                    try {
                        int array_time = 0;
                        if (tempTime.contains(".")) {
                            array_time = (int) Double.valueOf(tempTime).doubleValue();
                        } else {
                            array_time = Integer.valueOf(tempTime).intValue();
                        }
                        if (array_time > 0) {
                            // Converts minutes to milliseconds; for example, 90 becomes 90 × 60 ×
                            // 1000 = 5,400,000.
                            mcExamModel.setExamTime(array_time * 60 * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only logged, so the caller still gets the partly filled model
                // rather than null.
                e.printStackTrace();
            }
        }
        return mcExamModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order the Parcel constructor relies on.
        dest.writeString(this.nowDate);
        dest.writeInt(this.examHistoryTimes);
        dest.writeInt(this.maxExamTimes);
        dest.writeString(this.examPlanOpenTime);
        dest.writeString(this.examName);
        dest.writeString(this.studentName);
        dest.writeString(this.score);
        dest.writeString(this.examPlanCloseTime);
        dest.writeString(this.testpaperId);
        dest.writeInt(this.examTime);
        dest.writeString(this.maxScore);
        dest.writeString(this.timeText);
        dest.writeInt(this.viewTestPaperAnswer);
        dest.writeString(this.recordId);
        // The boolean travels as one byte, 1 or 0, which the constructor turns back with != 0.
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        // The flag value 1 is passed on to MCExamInfo's own writeToParcel.
        dest.writeParcelable(this.examInfo,1);
    }


    /**
     * Typed as a BaseModel creator, so createFromParcel returns an MCExamModel seen as BaseModel,
     * and newArray gives a BaseModel array.
     */
    public static final Creator<BaseModel> CREATOR = new Creator<BaseModel>() {
        @Override
        public BaseModel createFromParcel(Parcel source) {
            return new MCExamModel(source);
        }

        @Override
        public BaseModel[] newArray(int size) {
            return new BaseModel[size];
        }
    };

    public String formatTime(TimeStyle style) {
        if (style.equals(TimeStyle.M)) {
            // Formats both ends with DateUtils from the source pattern to the display pattern and
            // joins them with " - ".
            timeText = DateUtils.formatDate(getExamPlanOpenTime(), DateUtils.SOURCE_PATTERN, DateUtils.DISPLAY_PATTERN) + " - " + DateUtils.formatDate(getExamPlanCloseTime(), DateUtils.SOURCE_PATTERN, DateUtils.DISPLAY_PATTERN);
        } else if (style.equals(TimeStyle.Y)) {
            // The Y style currently yields the same text as the M style.
            timeText = DateUtils.formatDate(getExamPlanOpenTime(), DateUtils.SOURCE_PATTERN, DateUtils.DISPLAY_PATTERN) + " - " + DateUtils.formatDate(getExamPlanCloseTime(), DateUtils.SOURCE_PATTERN, DateUtils.DISPLAY_PATTERN);
        }
        // For any other style, the earlier timeText is returned unchanged, which may be null.
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
}
