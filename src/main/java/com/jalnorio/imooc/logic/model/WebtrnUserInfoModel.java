/*
 * Parses a JSON user profile into a new model that holds signature, real name, nickname, gender
 * and avatar strings; the model has no identifier.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 * 
 */

public class WebtrnUserInfoModel extends MCBaseModel implements Serializable {

	private String sign;
    private String trueName;
    private String nickName;
    private String gender;
    private String avatar;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public MCBaseModel modelWithData(Object rawData) {

        String JSONString = rawData.toString();

        if (null == JSONString || JSONString.length() <= 0) {
            return null;
        }

        WebtrnUserInfoModel model = new WebtrnUserInfoModel();

        try {
            JSONObject rawDataDic = new JSONObject(JSONString);

            // isNull is true for a key that is absent or holds JSON null, and either case leaves
            // the field null.
            if (!rawDataDic.isNull("sign")) {
                model.setSign(rawDataDic.getString("sign"));
            }

            if (!rawDataDic.isNull("trueName")) {
                model.setTrueName(rawDataDic.getString("trueName"));
            }

            if (!rawDataDic.isNull("nickName")) {
                model.setNickName(rawDataDic.getString("nickName"));
            }

            // Gender is read from the male key, not from a gender key.
            if (!rawDataDic.isNull("male")) {
                model.setGender(rawDataDic.getString("male"));
            }

            if (!rawDataDic.isNull("avatar")) {
                model.setAvatar(rawDataDic.getString("avatar"));
            }

        } catch (JSONException e) {
            // A parse error is printed, and the model is still returned with whatever fields were
            // set before the error, never null.
            e.printStackTrace();
        }

        return model;
    }

    @Override
    public String getId() {
        // This profile model carries no identifier, so getId returns null.
        return null;
    }

}
