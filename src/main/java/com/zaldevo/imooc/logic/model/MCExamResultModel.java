/*
 * Holds one exam result parsed from a server JSON object, covering score, info text, paper and
 * record ids, and per-question correctness, options and solution, and moves it between components
 * as a Parcelable. modelWithData reads each key with opt calls, so a missing key leaves "" or 0
 * instead of failing. The resultId returned by getId is not in the JSON and must be set through
 * setResultId. The Parcel constructor and writeToParcel share one field order, which differs from
 * the declaration order.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldevo.base.model.BaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MCExamResultModel extends BaseModel implements Parcelable {
    /**
     * Integer read with optInt, so it is 0 when the key is absent.
     */
    private int correctness;// 正确与错误
    private int questionIndex;// 下标
    private String correctOption;// 正确答案
    private String solution;// 解答
    private String userOption;// 选项选择
    private String score;// 成绩
    private String info;// 提示
    private String testPaperId;// 试卷id
    private String maxScore;// 试卷最大分数
    /**
     * Identity returned by getId; modelWithData does not fill it.
     */
    private String resultId;// 信息key
    private String recordId;// 考试key


    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(String maxScore) {
        this.maxScore = maxScore;
    }

    public String getTestPaperId() {
        return testPaperId;
    }

    public void setTestPaperId(String testPaperId) {
        this.testPaperId = testPaperId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCorrectOption() {
        return correctOption;
    }

    public void setCorrectOption(String correctOption) {
        this.correctOption = correctOption;
    }

    public int getCorrectness() {
        return correctness;
    }

    public void setCorrectness(int correctness) {
        this.correctness = correctness;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getUserOption() {
        return userOption;
    }

    public void setUserOption(String userOption) {
        this.userOption = userOption;
    }


    /**
     * Gives access to the same CREATOR instance declared below.
     */
    public static Creator<MCExamResultModel> getCreator() {
        return CREATOR;
    }

    /**
     * Reads in writeToParcel's order, starting with correctOption and not correctness; any change
     * must be made the same way in both methods.
     */
    public MCExamResultModel(Parcel source) {
        this.correctOption = source.readString();
        this.correctness = source.readInt();
        this.questionIndex = source.readInt();
        this.solution = source.readString();
        this.userOption = source.readString();
        this.score = source.readString();
        this.info = source.readString();
        this.recordId = source.readString();
        this.testPaperId = source.readString();
        this.maxScore = source.readString();
        this.resultId = source.readString();
    }

    public MCExamResultModel() {
        super();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.correctOption);
        dest.writeInt(this.correctness);
        dest.writeInt(this.questionIndex);
        dest.writeString(this.solution);
        dest.writeString(this.userOption);
        dest.writeString(this.score);
        dest.writeString(this.info);
        dest.writeString(this.recordId);
        dest.writeString(this.testPaperId);
        dest.writeString(this.maxScore);
        dest.writeString(this.resultId);
    }


    public static final Creator<MCExamResultModel> CREATOR = new Creator<MCExamResultModel>() {
        @Override
        public MCExamResultModel createFromParcel(Parcel source) {
            return new MCExamResultModel(source);
        }

        @Override
        public MCExamResultModel[] newArray(int size) {
            return new MCExamResultModel[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public BaseModel modelWithData(Object data) {
        // Stays null when the data text is empty; data must be non-null because toString is called
        // on it.
        MCExamResultModel mcExamResultModel = null;

        if (!TextUtils.isEmpty(data.toString())) {
            mcExamResultModel = new MCExamResultModel();

            JSONObject json = null;

            try {
                json = new JSONObject(data.toString());
                // Every opt read gives "" for a missing string key and 0 for a missing int key, so
                // only invalid JSON text can throw.
                mcExamResultModel.setScore(json.optString("score"));
                mcExamResultModel.setInfo(json.optString("info"));
                mcExamResultModel.setTestPaperId(json.optString("testPaperId"));
                mcExamResultModel.setRecordId(json.optString("recordId"));
                mcExamResultModel.setMaxScore(json.optString("maxScore"));
                mcExamResultModel.setCorrectness(json.optInt("correctness"));
                mcExamResultModel.setCorrectOption(json.optString("correctOption"));
                mcExamResultModel.setSolution(json.optString("solution"));
                mcExamResultModel.setUserOption(json.optString("userOption"));
                mcExamResultModel.setQuestionIndex(json.optInt("questionIndex"));

            } catch (JSONException e) {
                // Invalid JSON is only logged, and the fresh, empty model is still returned
                // instead of null.
                e.printStackTrace();
            }

        }

        return mcExamResultModel;
    }

    @Override
    public String getId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

}
