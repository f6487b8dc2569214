/*
 * Describes one purchased card record. It has card fields (status flags, password, score bindings,
 * dates, class, project) and a group of teaching fields, all held as strings. modelWithData(o1,
 * o2) parses o1 as a flat JSON object with no "result" wrapper and ignores o2. Each key found
 * fills its field, and missing keys leave it null. The "className" key fills both the card's
 * className and conSumeClassName. The "name" key fills only conSumeName. Empty input or a parse
 * error returns null.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import org.json.JSONObject;

/**
 * 购买卡号详情
 */
public class MCBuyCardModel extends BaseModel {

	/** 卡号id **/
	private String id;
	/** 是否过期 **/
	private String isOverdue;
	/** 是否使用 **/
	private String isUsed;
	/** 卡号 **/
	private String typeName;
	/** 密码 **/
	private String pwd;
	/** 绑定类型2的卡号 **/
	private String cmeScore2;
	/** 绑定类型1的卡号 **/
	private String cmeScore1;
	/** 绑定常规卡 **/
	private String commonScore;
	/** 卡号code **/
	private String typeCode;
	/**
	 * Filled from the "sum" key; kept as text like every other field.
	 */
	private String sum;
	/** 持卡有限日期 **/
	private String validDate;
	/** 激活日期 **/
	private String activationDate;
	/** 课程卡名称 **/
	private String className;
	/** 项目编号 **/
	private String projectNo;
	/** 卡号code **/
	private String code;

	// 授课信息
	/** 授课名称 **/
	private String conSumeName;
	/** 授课所在班级 **/
	private String conSumeClassName;
	/** 授课创建日期 **/
	private String conSumeCreateDate;
	/** 头像 **/
	private String conSumeImgUrl;
	/** 授课获取学分 **/
	private String conSumeCredit;
	/** 授课学分类型 **/
	private String conSumeCreditType;

	public String getActivationDate() {
		return activationDate;
	}

	public void setActivationDate(String activationDate) {
		this.activationDate = activationDate;
	}

	public String getCommonScore() {
		return commonScore;
	}

	public void setCommonScore(String commonScore) {
		this.commonScore = commonScore;
	}

	public String getProjectNo() {
		return projectNo;
	}

	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}

	public String getConSumeCreditType() {
		return conSumeCreditType;
	}

	public void setConSumeCreditType(String conSumeCreditType) {
		this.conSumeCreditType = conSumeCreditType;
	}

	public String getConSumeName() {
		return conSumeName;
	}

	public void setConSumeName(String conSumeName) {
		this.conSumeName = conSumeName;
	}

	public String getConSumeClassName() {
		return conSumeClassName;
	}

	public void setConSumeClassName(String conSumeClassName) {
		this.conSumeClassName = conSumeClassName;
	}

	public String getConSumeCreateDate() {
		return conSumeCreateDate;
	}

	public void setConSumeCreateDate(String conSumeCreateDate) {
		this.conSumeCreateDate = conSumeCreateDate;
	}

	public String getConSumeImgUrl() {
		return conSumeImgUrl;
	}

	public void setConSumeImgUrl(String conSumeImgUrl) {
		this.conSumeImgUrl = conSumeImgUrl;
	}

	public String getConSumeCredit() {
		return conSumeCredit;
	}

	public void setConSumeCredit(String conSumeCredit) {
		this.conSumeCredit = conSumeCredit;
	}

	public String getIsOverdue() {
		return isOverdue;
	}

	public void setIsOverdue(String isOverdue) {
		this.isOverdue = isOverdue;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Overrides BaseModel's id accessor so the id parsed from the "id" key is returned.
	 */
	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getIsUsed() {
		return isUsed;
	}

	public void setIsUsed(String isUsed) {
		this.isUsed = isUsed;
	}

	public String getCmeScore2() {
		return cmeScore2;
	}

	public void setCmeScore2(String cmeScore2) {
		this.cmeScore2 = cmeScore2;
	}

	public String getCmeScore1() {
		return cmeScore1;
	}

	public void setCmeScore1(String cmeScore1) {
		this.cmeScore1 = cmeScore1;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public BaseModel modelWithData(Object o1, Object o2) {
		// A null input, or one whose toString is empty, returns null without building a model.
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		} else {
			MCBuyCardModel buyCard = new MCBuyCardModel();
			try {
				// Unlike the bind-card model, the keys are read straight from the top-level
				// object, so a payload wrapped in "result" would leave every field null.
				JSONObject object = new JSONObject(o1.toString());

					// Each key is optional and independent, so the order of these blocks does not
					// matter. For example {"id":"3","isUsed":"1"} sets only id and isUsed.
					if (object.has("id")) {
						String id = object.getString("id");
						buyCard.setId(id);
					}
				
					if (object.has("isOverdue")) {
						String isOverdue = object.getString("isOverdue");
						buyCard.setIsOverdue(isOverdue);
					}

					if (object.has("typeName")) {
						String typeName = object.getString("typeName");
						buyCard.setTypeName(typeName);
					}
					if (object.has("pwd")) {
						String pwd = object.getString("pwd");
						buyCard.setPwd(pwd);
					}
					// The overdue and used flags are stored as the server's text, so callers
					// compare strings rather than booleans.
					if (object.has("isUsed")) {
						String isUsed = object.getString("isUsed");
						buyCard.setIsUsed(isUsed);
					}
					if (object.has("cmeScore2")) {
						String cmeScore2 = object.getString("cmeScore2");
						buyCard.setCmeScore2(cmeScore2);
					}
					if (object.has("cmeScore1")) {
						String cmeScore1 = object.getString("cmeScore1");
						buyCard.setCmeScore1(cmeScore1);
					}
					if (object.has("commonScore")) {
						String commonScore = object.getString("commonScore");
						buyCard.setCommonScore(commonScore);
					}
					if (object.has("typeCode")) {
						String typeCode = object.getString("typeCode");
						buyCard.setTypeCode(typeCode);
					}
					if (object.has("sum")) {
						String sum = object.getString("sum");
						buyCard.setSum(sum);
					}
					if (object.has("validDate")) {
						String validDate = object.getString("validDate");
						buyCard.setValidDate(validDate);
					}
					if (object.has("activationDate")) {
						String activationDate = object.getString("activationDate");
						buyCard.setActivationDate(activationDate);
					}
					if (object.has("className")) {
						String className = object.getString("className");
						buyCard.setClassName(className);
					}
					if (object.has("code")) {
						String code = object.getString("code");
						buyCard.setCode(code);
					}

					// 授课信息
					if (object.has("creditType")) {
						String creditType = object.getString("creditType");
						buyCard.setConSumeCreditType(creditType);
					}
					// The generic "name" key goes to the teaching name; the card itself keeps its
					// label in typeName.
					if (object.has("name")) {
						String name = object.getString("name");
						buyCard.setConSumeName(name);
					}
					// The same "className" key read above is copied again, so className and
					// conSumeClassName always hold the same value after parsing.
					if (object.has("className")) {
						String classname = object.getString("className");
						buyCard.setConSumeClassName(classname);
					}
					if (object.has("createDate")) {
						String createDate = object.getString("createDate");
						buyCard.setConSumeCreateDate(createDate);
					}
					if (object.has("imgUrl")) {
						String imgUrl = object.getString("imgUrl");
						buyCard.setConSumeImgUrl(imgUrl);
					}
					if (object.has("credit")) {
						String credit = object.getString("credit");
						buyCard.setConSumeCredit(credit);
					}

					if (object.has("projectNo")) {
						String projectNo = object.getString("projectNo");
						buyCard.setProjectNo(projectNo);
					}

				return buyCard;
			} catch (Exception e) {
				// Errors from malformed JSON are printed and swallowed, and the method then
				// returns null.
				e.printStackTrace();
			}
		}
		return null;
	}
}
