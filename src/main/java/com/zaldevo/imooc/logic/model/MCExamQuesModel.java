/*
 * Models one exam question: its stem, type, score, lettered options and, when parsed, the correct
 * answer, the student's answer and whether they match. buildModel either parses everything or only
 * the stem and options, depending on testPaperInfo and hasChecked, and modelWithData always takes
 * the options-only path when paper info is given. Option and answer indexes become letters by
 * adding them to 'A'. The id comes from questionKey, which the parser never sets and callers must
 * supply through setQuestionKey. Parcel reads and writes share one field order.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaldevo.base.model.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MCExamQuesModel extends BaseModel implements Parcelable {
    /**
     * Position of the question, read from the JSON index key only on the options-only path.
     */
    public int index;
    /**
     * 问题题干
     */
    public String title;
    /**
     * 题目类型(单选/多选)
     */
    public String answerType;

    /**
     * 题目id
     */
    public String questionId;
    /**
     * 试题分数
     */
    public String score;
    /**
     * 试卷id
     */
    public String testpaperId;
    /**
     * 选项 顺序A--->B--->C-D
     */
    public ArrayList<AnsOption> options = new ArrayList<AnsOption>();
    /**
     * 正确答案
     */
    public String correctAnswer;
    /**
     * 题目解析
     */
    public String note;
    /**
     * 1 正确 0 错误
     */
    public int correct;
    /**
     * Student's answer as option letters, such as "AC".
     */
    private String ownAnswer;
    /**
     * Identity returned by getId; it is set only through setQuestionKey.
     */
    private String questionKey;

    public MCExamQuesModel() {
        super();
    }

    public MCExamQuesModel(Parcel in) {
        index = in.readInt();
        title = in.readString();
        answerType = in.readString();
        questionId = in.readString();
        score = in.readString();
        testpaperId = in.readString();
        correctAnswer = in.readString();
        note = in.readString();
        correct = in.readInt();
        ownAnswer = in.readString();
        // Fills the list that the field initializer already created, so options must sit at this
        // same position in writeToParcel.
        in.readTypedList(options, AnsOption.CREATOR);
        questionKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(title);
        dest.writeString(answerType);
        dest.writeString(questionId);
        dest.writeString(score);
        dest.writeString(testpaperId);
        dest.writeString(correctAnswer);
        dest.writeString(note);
        dest.writeInt(correct);
        dest.writeString(ownAnswer);
        dest.writeTypedList(options);
        dest.writeString(questionKey);
    }


    @Override
    public BaseModel modelWithData(Object data, Object testPaperInfo) {
        // Always passes hasChecked as false, so a non-null testPaperInfo leads to the options-only
        // branch.
        return buildModel(data, testPaperInfo, false);
    }

    public BaseModel buildModel(Object data, Object testPaperInfo, boolean hasChecked) {
        JSONObject jsonObject;
        MCExamQuesModel questionModel = null;
        JSONObject question;
        JSONArray areas;
        JSONArray answerOption;
        // The full parse runs when there is no paper info or the caller says the answers are
        // checked; otherwise only the stem and options are read.
        if (testPaperInfo == null ? true : hasChecked) {/* 解析题目、选项及答案 */
            if (!TextUtils.isEmpty(data.toString())) {
                questionModel = new MCExamQuesModel();
                try {
                    jsonObject = new JSONObject(data.toString());
                    questionModel.title = jsonObject.optString("title");
                    questionModel.answerType = jsonObject.optString("answerType");// 类型
                    questionModel.questionId = jsonObject.optString("id");// 题目id
                    questionModel.score = jsonObject.optString("score");// 分数
                    // answer is a JSON string nested inside the question; if it is missing,
                    // optString gives "" and the JSONObject constructor throws, leaving only the
                    // fields set so far.
                    question = new JSONObject(jsonObject.optString("answer"));
                    areas = new JSONArray(question.optString("subArea"));
                    /**
                     * 封装各个选项
                     */
                    for (int i = 0; i < areas.length(); i++) {
                        String optionContent = areas.getString(i);
                        AnsOption optionModel = new AnsOption();
                        optionModel.content = optionContent;
                        // Labels follow array position: index 0 gives "A", index 2 gives "C".
                        optionModel.label = String.valueOf((char) (65 + i));
                        // 将选项封装到问题中
                        questionModel.options.add(optionModel);
                    }
                    answerOption = new JSONArray(question.optString("answer"));
                    StringBuilder answerText = new StringBuilder();
                    // 取出正确答案
                    for (int i = 0; i < answerOption.length(); i++) {
                        // Each correct index string becomes a letter: ["0","2"] gives "AC". A
                        // non-numeric entry throws NumberFormatException, which the JSONException
                        // catch below does not handle.
                        answerText.append(String.valueOf((char) (65 + Integer.parseInt(answerOption.getString(i)))));
                    }
                    questionModel.correctAnswer = answerText.toString();
                    // 题目解析
                    questionModel.note = question.optString("note");// 解析
                    // 答案解析
                    String answerStr = question.optString("ownAnswer");
                    if (!TextUtils.isEmpty(answerStr)) {
                        // 考生答案
                        String[] words = answerStr.split("_\\|_");
                        StringBuffer myAnswerText = new StringBuffer();
                        for (int i = 0; i < words.length; i++) {
                            myAnswerText.append(String.valueOf((char) (65 + Integer.parseInt(words[i]))));
                        }
                        questionModel.setOwnAnswer(myAnswerText.toString());// 答案
                        // 判断考生答案是否正确
                        if (myAnswerText.toString().equals(answerText.toString())) {
                            questionModel.correct = 1;
                        } else {
                            questionModel.correct = 0;
                        }
                    } else {
                        // 没有回答
                        questionModel.correct = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {/* 只解析题目和选项 */
            // Both texts must be non-empty, or the method returns null.
            if (!TextUtils.isEmpty(data.toString()) && !TextUtils.isEmpty(testPaperInfo.toString())) {
                questionModel = new MCExamQuesModel();
                try {
                    JSONObject paper = new JSONObject(testPaperInfo.toString());
                    jsonObject = new JSONObject(data.toString());
                    questionModel.testpaperId = paper.optString("testpaperId");// 试卷id
                    questionModel.index = jsonObject.optInt("index");
                    questionModel.questionId = jsonObject.optString("id");// 题目id
                    questionModel.title = jsonObject.optString("title");// 题目
                    questionModel.answerType = jsonObject.optString("answerType");// 题目类型
                    questionModel.score = jsonObject.optString("score");// 分数
                    question = new JSONObject(jsonObject.optString("answer"));
                    areas = new JSONArray(question.optString("subArea"));
                    /**
                     * 封装各个选项
                     */
                    for (int i = 0; i < areas.length(); i++) {
                        String optionContent = areas.getString(i);
                        AnsOption optionModel = new AnsOption();
                        optionModel.content = optionContent;
                        optionModel.label = String.valueOf((char) (65 + i));
                        // 将选项封装到问题中
                        questionModel.options.add(optionModel);
                    }
                } catch (Exception e) {
                    // Any exception here is only logged, and the partly filled model is still
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return questionModel;
    }

    @Override
    public String getId() {
        return questionKey;
    }


    public static final Creator<MCExamQuesModel> CREATOR = new Creator<MCExamQuesModel>() {
        @Override
        public MCExamQuesModel createFromParcel(Parcel source) {
            return new MCExamQuesModel(source);
        }

        @Override
        public MCExamQuesModel[] newArray(int size) {
            return new MCExamQuesModel[size];
        }
    };

    public void setQuestionKey(String questionKey) {
        this.questionKey = questionKey;
    }

    public String getOwnAnswer() {
        return ownAnswer;
    }

    public void setOwnAnswer(String ownAnswer) {
        this.ownAnswer = ownAnswer;
    }
}
