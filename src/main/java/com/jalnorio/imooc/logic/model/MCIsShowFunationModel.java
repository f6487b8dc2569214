/*
 * Parses a JSON object with type and stat strings into a new model, which has no identifier of its
 * own.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否显示某个功能
 * 
 */

public class MCIsShowFunationModel extends MCBaseModel {

    private String type;
    private String stat;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    @Override
    public MCBaseModel modelWithData(Object rawData) {

        String JSONString = rawData.toString();

        if (null == JSONString || JSONString.length() <= 0) {
            return null;
        }

        MCIsShowFunationModel model = new MCIsShowFunationModel();

        try {
            JSONObject rawDataDic = new JSONObject(JSONString);
            // getString throws when a key is missing, so a reply without stat still returns a
            // model with type set and stat null, and one without type leaves both fields null.
            model.setType(rawDataDic.getString("type"));
            model.setStat(rawDataDic.getString("stat"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    @Override
    public String getId() {
        // This model has no identifier, so getId always returns null.
        return null;
    }

}
