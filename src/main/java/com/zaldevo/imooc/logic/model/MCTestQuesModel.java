/*
 * Self-test question that modelWithData parses from JSON and that is then passed as a Parcelable.
 * It carries the user's answer and, once answered, the result, the right answer and the analysis.
 * Options arrive as a plain array of texts and get letter labels by position. writeToParcel and
 * the Parcel constructor must keep the same field order, with the typed option list last.
 */
package com.zaldevo.imooc.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldevo.base.model.MCBaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自测题：type 为 danxuan、duoxuan 或 panduan，选项从 A 起按顺序编号
 */
public class MCTestQuesModel extends MCBaseModel implements Parcelable {
	public String id;
	public String code;
	public String type;
	public String title;
	/**
	 * Filled by modelWithData or by readTypedList; the parcel path relies on AnsOption.CREATOR to
	 * rebuild each entry.
	 */
	public ArrayList<AnsOption> options = new ArrayList<AnsOption>();
	/** 1 答对，0 答错 */
	public int result;
	public String rightAnswer;
	public String analysis;
	private String userAnswer;

	public MCTestQuesModel() {
	}

	public MCTestQuesModel(Parcel in) {
		id = in.readString();
		code = in.readString();
		type = in.readString();
		title = in.readString();
		result = in.readInt();
		rightAnswer = in.readString();
		analysis = in.readString();
		userAnswer = in.readString();
		// Appends into the list created by the field initializer, so after the read it holds
		// exactly the parcelled options.
		in.readTypedList(options, AnsOption.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(code);
		dest.writeString(type);
		dest.writeString(title);
		dest.writeInt(result);
		dest.writeString(rightAnswer);
		dest.writeString(analysis);
		dest.writeString(userAnswer);
		dest.writeTypedList(options);
	}

	public static final Creator<MCTestQuesModel> CREATOR = new Creator<MCTestQuesModel>() {
		@Override
		public MCTestQuesModel createFromParcel(Parcel source) {
			return new MCTestQuesModel(source);
		}

		@Override
		public MCTestQuesModel[] newArray(int size) {
			return new MCTestQuesModel[size];
		}
	};

	@Override
	public String getId() {
		return id;
	}

	/** 用户选的选项字母，如 "AC" */
	public String getUserAnswer() {
		return userAnswer;
	}

	/**
	 * "options" is an array of option texts. "result", "rightAnswer", "analysis" and
	 * "userAnswer" come with answered questions.
	 */
	@Override
	public MCTestQuesModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCTestQuesModel model = new MCTestQuesModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.id = object.optString("id");
			model.code = object.optString("code");
			model.type = object.optString("type");
			model.title = object.optString("title");
			// An absent "result" gives 0, the same value as a wrong answer, so unanswered
			// questions read as 0.
			model.result = object.optInt("result");
			model.rightAnswer = object.optString("rightAnswer");
			model.analysis = object.optString("analysis");
			model.userAnswer = object.optString("userAnswer");
			JSONArray array = object.optJSONArray("options");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					AnsOption option = new AnsOption();
					option.content = array.getString(i);
					// Label from position: index 0 gives "A" and index 2 gives "C", so "AC" in
					// userAnswer names the first and third options.
					option.label = String.valueOf((char) ('A' + i));
					model.options.add(option);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
