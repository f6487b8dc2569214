/*
 * Holds one credit-application result (id, name, credit, type) together with a list that carries
 * the server's current date. modelWithData reads o2 first and puts its "currentDate" into a
 * separate instance wrapped in a one-element list. It then parses o1 for the item's own fields and
 * attaches that list. Callers read the date through
 * getGetCreditApplyList().get(0).getCurrentDate().
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description:申请获取学分返回结果实体类
 */
public class MCGetCreditApplyModel extends BaseModel {
	private String id;
	private String name;
	private String credit;
	private String type;
	private String currentDate;

	/**
	 * When built by modelWithData this list holds exactly one entry, and that entry carries only
	 * currentDate.
	 */
	List<MCGetCreditApplyModel> GetCreditApplyList;

	public List<MCGetCreditApplyModel> getGetCreditApplyList() {
		return GetCreditApplyList;
	}

	public void setGetCreditApplyList(List<MCGetCreditApplyModel> getCreditApplyList) {
		GetCreditApplyList = getCreditApplyList;
	}

	@Override
	public String getId() {
		return id;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public BaseModel modelWithData(Object o1, Object o2) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		} else {
			MCGetCreditApplyModel feedResultEntity = new MCGetCreditApplyModel();
			MCGetCreditApplyModel feedResultEntity2 = new MCGetCreditApplyModel();
			List<MCGetCreditApplyModel> feedResultEntityList = new ArrayList<MCGetCreditApplyModel>();
			
			try {
				// o2 is parsed before o1, so malformed date JSON stops the whole parse even when
				// o1 is valid.
				JSONObject json = new JSONObject(o2.toString());
				if (json.has("currentDate")) {
					String currentDate = json.getString("currentDate");
					feedResultEntity2.setCurrentDate(currentDate);
				}
				// The date holder is added even when "currentDate" is absent, so the list is never
				// empty once this line runs.
				feedResultEntityList.add(feedResultEntity2);
				
				JSONObject object = new JSONObject(o1.toString());
				
				if (object.has("id")) {
					String id = object.getString("id");
					feedResultEntity.setId(id);
				}
				if (object.has("name")) {
					String name = object.getString("name");
					feedResultEntity.setName(name);
				}
				if (object.has("type")) {
					// The type value is trimmed, for example " 1 " becomes "1"; the other values
					// are copied as they are.
					String type = object.getString("type").trim();
					feedResultEntity.setType(type);
				}
				if (object.has("credit")) {
					String credit = object.getString("credit");
					feedResultEntity.setCredit(credit);
				}
				feedResultEntity.setGetCreditApplyList(feedResultEntityList);
				
				return feedResultEntity;
				
			} catch (Exception e) {
				// Any parse error is printed and the method falls through to return null.
				e.printStackTrace();
			}

		}
		return null;
		
		
	}
}
