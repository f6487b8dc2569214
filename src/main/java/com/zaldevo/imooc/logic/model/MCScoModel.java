/*
 * Holds one SCO node read from a JSON object: its parent id, own id, level, sequence, state,
 * title, timing fields and node type, all kept as strings. modelWithData creates a fresh instance
 * and copies only the keys present in the JSON, so absent keys leave the matching fields null. The
 * node's key is held in sco_id, since getId always returns null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class MCScoModel extends MCDataModel implements Serializable{
	private String fk_parent_id;
	private String sco_id;
	private String level;
	private String seq;
	/**
	 * Filled from the JSON key stat.
	 */
	private String state;
	private String title;
	/**
	 * Set only through the full constructor or its setter; parsing leaves it null.
	 */
	private String percent;
	private String click_num;
	private String total_study_time;
	private String total_time;
	private String create_time;
	private String update_time;
	/**
	 * Filled from the JSON key type.
	 */
	private String node_type;
	private List<MCScoModel> mcScoModelList;
	
	public String getNode_type() {
		return node_type;
	}

	public void setNode_type(String node_type) {
		this.node_type = node_type;
	}

	/**
	 * In this parameter list node_type comes before update_time, unlike the field order.
	 */
	public MCScoModel(String fk_parent_id, String sco_id, String level, String seq,
			String state, String title, String percent, String click_num,
			String total_study_time, String total_time, String create_time,
			String node_type, String update_time) {
		super();
		this.fk_parent_id = fk_parent_id;
		this.sco_id = sco_id;
		this.level = level;
		this.seq = seq;
		this.state = state;
		this.title = title;
		this.percent = percent;
		this.click_num = click_num;
		this.total_study_time = total_study_time;
		this.total_time = total_time;
		this.create_time = create_time;
		this.node_type = node_type;
		this.update_time = update_time;
	}

	public MCScoModel() {
		super();
	}

	public String getFk_parent_id() {
		return fk_parent_id;
	}
	public void setFk_parent_id(String fk_parent_id) {
		this.fk_parent_id = fk_parent_id;
	}
	public String getSco_id() {
		return sco_id;
	}
	public void setSco_id(String sco_id) {
		this.sco_id = sco_id;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getSeq() {
		return seq;
	}
	public void setSeq(String seq) {
		this.seq = seq;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPercent() {
		return percent;
	}
	public void setPercent(String percent) {
		this.percent = percent;
	}
	public String getClick_num() {
		return click_num;
	}
	public void setClick_num(String click_num) {
		this.click_num = click_num;
	}
	public String getTotal_study_time() {
		return total_study_time;
	}
	public void setTotal_study_time(String total_study_time) {
		this.total_study_time = total_study_time;
	}
	public String getTotal_time() {
		return total_time;
	}
	public void setTotal_time(String total_time) {
		this.total_time = total_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	
	/**
	 * Sets only the parent id; every other field stays null.
	 */
	public MCScoModel(String fk_parent_id){
		this.fk_parent_id = fk_parent_id;
		
	}

	@Override
	public String getId() {
		// Callers that need this node's key must use getSco_id.
		return null;
	}

	@Override
	public MCScoModel modelWithData(Object data) {
		
		MCScoModel scoModel = new MCScoModel();
		try {
			// data.toString() must yield JSON object text; anything else throws and is caught
			// below, which returns an empty model.
			JSONObject jsonObject = new JSONObject(data.toString());
			// Each key is copied only if present: id feeds sco_id, stat feeds state and type feeds
			// node_type. Percent, click_num, create_time and update_time are never set here.
			if(jsonObject.has("fk_parent_id")) scoModel.setFk_parent_id(jsonObject.getString("fk_parent_id"));
			if(jsonObject.has("id")) scoModel.setSco_id(jsonObject.getString("id"));
			if(jsonObject.has("level")) scoModel.setLevel(jsonObject.getString("level"));
			if(jsonObject.has("seq")) scoModel.setSeq(jsonObject.getString("seq"));
			if(jsonObject.has("stat")) scoModel.setState(jsonObject.getString("stat"));
			if(jsonObject.has("title")) scoModel.setTitle(jsonObject.getString("title"));
			if(jsonObject.has("total_study_time")) scoModel.setTotal_study_time(jsonObject.getString("total_study_time"));
			if(jsonObject.has("total_time")) scoModel.setTotal_time(jsonObject.getString("total_time"));
			if(jsonObject.has("type")) scoModel.setNode_type(jsonObject.getString("type"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scoModel;
	}
}
