/*
 * Holds the card details returned when binding or authenticating a product card, all as strings.
 * modelWithData builds one instance from the response text. It reads the outer object's "result"
 * member and parses that again as a JSON object. Each key found there is copied into its field;
 * missing keys leave the field null. Empty input or any parse error gives null.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import org.json.JSONObject;

/**
 * Model-绑定-产品卡号认证，返回的结果集合
 */
public class MCBindCardAttesModel extends BaseModel {

	private String cardId; // 卡id
	private String cardName; // 卡的名称
	private String cardType; // 卡的类型
	private String cardSiteId; // 卡的站点id
	private String cardCmeScore2; // 卡的类型2
	private String cardCmeScore1; // 卡的类型1
	private String cardClassId; // 班级的id
	/**
	 * Filled from the "sum" key of the result object.
	 */
	private String cardSum;
	private String cardClassName; // 绑定卡关联班级的名称
	private String cardProjectId; // --项目编号
	/**
	 * Filled from the "code" key of the result object.
	 */
	private String cardCode;
	/**
	 * Filled from the "commonScore" key of the result object.
	 */
	private String commonScore;
	/**
	 * Filled from the "siteCode" key of the result object.
	 */
	private String cardSiteCode;

	public String getCommonScore() {
		return commonScore;
	}

	public void setCommonScore(String commonScore) {
		this.commonScore = commonScore;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public String getCardName() {
		return cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardSiteId() {
		return cardSiteId;
	}

	public void setCardSiteId(String cardSiteId) {
		this.cardSiteId = cardSiteId;
	}

	public String getCardCmeScore2() {
		return cardCmeScore2;
	}

	public void setCardCmeScore2(String cardCmeScore2) {
		this.cardCmeScore2 = cardCmeScore2;
	}

	public String getCardCmeScore1() {
		return cardCmeScore1;
	}

	public void setCardCmeScore1(String cardCmeScore1) {
		this.cardCmeScore1 = cardCmeScore1;
	}

	public String getCardClassId() {
		return cardClassId;
	}

	public void setCardClassId(String cardClassId) {
		this.cardClassId = cardClassId;
	}

	public String getCardSum() {
		return cardSum;
	}

	public void setCardSum(String cardSum) {
		this.cardSum = cardSum;
	}

	public String getCardClassName() {
		return cardClassName;
	}

	public void setCardClassName(String cardClassName) {
		this.cardClassName = cardClassName;
	}

	public String getCardProjectId() {
		return cardProjectId;
	}

	public void setCardProjectId(String cardProjectId) {
		this.cardProjectId = cardProjectId;
	}

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public String getCardSiteCode() {
		return cardSiteCode;
	}

	public void setCardSiteCode(String cardSiteCode) {
		this.cardSiteCode = cardSiteCode;
	}

	@Override
	public BaseModel modelWithData(Object o1) {
		// A null input, or one whose toString is the empty string, returns null before any
		// parsing.
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		} else {
			MCBindCardAttesModel entity = new MCBindCardAttesModel();

			try {
				JSONObject object = new JSONObject(o1.toString()); // 获取全部数据
				// getString turns the "result" value into text, and the text is then parsed again.
				// This accepts either a nested object or a string holding JSON. A missing "result"
				// key, or a value that is not an object, throws and ends in the catch below.
				JSONObject json = new JSONObject(object.getString("result")); // result中的数据

				if (json.has("id")) {
					String id = json.getString("id");
					entity.setCardId(id);
				}
				if (json.has("siteId")) {
					String siteId = json.getString("siteId");
					entity.setCardSiteId(siteId);
				}

				if (json.has("cmeScore2")) {
					String cmeScore2 = json.getString("cmeScore2");
					entity.setCardCmeScore2(cmeScore2);
				}

				if (json.has("cmeScore1")) {
					String cmeScore1 = json.getString("cmeScore1");
					entity.setCardCmeScore1(cmeScore1);
				}

				if (json.has("classId")) {
					String classId = json.getString("classId");
					entity.setCardClassId(classId);
				}

				if (json.has("sum")) {
					String sum = json.getString("sum");
					entity.setCardSum(sum);
				}

				if (json.has("className")) {
					String className = json.getString("className");
					entity.setCardClassName(className);
				}

				if (json.has("name")) {
					String name = json.getString("name");
					entity.setCardName(name);
				}

				if (json.has("projectId")) {
					String projectId = json.getString("projectId");
					entity.setCardProjectId(projectId);
				}

				if (json.has("code")) {
					String code = json.getString("code");
					entity.setCardCode(code);
				}

				if (json.has("type")) {
					// Only the type value is trimmed; all other values are kept exactly as the
					// server sent them.
					String type = json.getString("type").trim();
					entity.setCardType(type);
				}

				if (json.has("siteCode")) {
					String siteCode = json.getString("siteCode");
					entity.setCardSiteCode(siteCode);
				}
				if (json.has("commonScore")) {
					String commonScore = json.getString("commonScore");
					entity.setCommonScore(commonScore);
				}

				return entity;
			} catch (Exception e) {
				// A parse failure is only printed, and the method then falls through to return
				// null, so callers must handle a null model.
				e.printStackTrace();
			}
		}
		return null;
	}
}
