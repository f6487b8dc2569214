/*
 * Parses a department tree. Each JSON object becomes a model with id, name and pid, and its
 * "children" array is parsed recursively into keShiModelList, so one call on a top-level
 * department yields the whole subtree.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室：一级科室带下级科室列表，下级科室的 pid 是上级的 id
 */
public class MCPersonInfoKeShiModel extends BaseModel {
	private String id;
	private String name;
	private String pid;
	/**
	 * Created with the object, so getKeShiModelList never returns null and children can be
	 * appended directly.
	 */
	private List<MCPersonInfoKeShiModel> keShiModelList = new ArrayList<MCPersonInfoKeShiModel>();

	@Override
	public String getId() {
		return id;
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

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public List<MCPersonInfoKeShiModel> getKeShiModelList() {
		return keShiModelList;
	}

	@Override
	public MCPersonInfoKeShiModel modelWithData(Object o1, Object o2) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		}
		MCPersonInfoKeShiModel model = new MCPersonInfoKeShiModel();
		try {
			JSONObject object = new JSONObject(o1.toString());
			model.setId(object.optString("id"));
			model.setName(object.optString("name"));
			model.setPid(object.optString("pid"));
			JSONArray children = object.optJSONArray("children");
			if (children != null) {
				for (int i = 0; i < children.length(); i++) {
					// Each child is passed as a JSONObject, whose toString gives text that is
					// parsed again one level down, with o2 passed unchanged. A non-object element
					// throws, so that child and all later siblings are skipped, but the earlier
					// ones stay.
					MCPersonInfoKeShiModel child = modelWithData(children.getJSONObject(i), o2);
					if (child != null) {
						model.getKeShiModelList().add(child);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}
}
