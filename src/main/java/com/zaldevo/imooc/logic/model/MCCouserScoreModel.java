/*
 * Turns a JSON reply with a "score" number into a new model; modelWithData returns null for null
 * or empty input and leaves the receiver unchanged, and getId always returns null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 已获得的学分
 */
public class MCCouserScoreModel extends MCBaseModel {
	private int score;

	public int getScore() {
		return score;
	}

	@Override
	public MCCouserScoreModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCCouserScoreModel model = new MCCouserScoreModel();
		try {
			// A missing or non-numeric "score" gives 0, and invalid JSON is printed while the
			// model still comes back with score 0.
			model.score = new JSONObject(o1.toString()).optInt("score");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	@Override
	public String getId() {
		return null;
	}
}
