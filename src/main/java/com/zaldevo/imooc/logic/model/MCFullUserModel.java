/*
 * Holds a user's full profile on top of MCUserModel and fills part of it from a JSON string.
 * modelWithData takes the text of its argument, picks a target through getInit and copies user id,
 * nickname, login type and token, avatar address and an update flag into it; the other profile
 * fields change only through their setters. The target is the model handed to setFullUserModel, or
 * a new instance when none was set, so a parse writes into that stored model rather than into the
 * object it is called on.
 */
package com.zaldevo.imooc.logic.model;

import java.util.List;

import org.json.JSONObject;

import com.zaldevo.imooc.logic.constants.AppConstants;

public class MCFullUserModel extends MCUserModel {
	private static final long serialVersionUID = 1L;

	/**
     * 用户邮箱
     */
    private String             email;
    /**
     * 用户家乡
     */
    private String             city;
    /**
     * Target that getInit, and so modelWithData, writes into; while it is null each parse builds a
     * new instance.
     */
    private MCFullUserModel fullUserModel;
    /**
     * Returns the stored model itself, so successive parses overwrite that one instance's fields;
     * a fresh object starts with updateFlag at DEFAULT_UPDATE_FLAG.
     */
    public MCFullUserModel getInit() {
        if (fullUserModel == null)
            return new MCFullUserModel();
        else
            return fullUserModel;
    }

    public String getAbout() {
		return about;
	}

	public String getBaseInfoLastUpdateTime() {
		return baseInfoLastUpdateTime;
	}

	public String getCity() {
        return city;
    }

    /**
     * 邮箱
     */
    public String getEmail() {
        return email;
    }

    public void setJobs(List<MCJobModel> jobs) {
		this.jobs = jobs;
	}

	public int getExist() {
        return exist;
    }

    public boolean getIs_friend() {
        return is_friend;
    }

    public String getJob() {
        return job;
    }

    public List<MCJobModel> getJobs() {
        return jobs;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getMark() {
        return mark;
    }

    public String getPwdLastUpdateTime() {
        return pwdLastUpdateTime;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    /**
     * 负责JSON数据的解析
     */
    @Override
    public MCFullUserModel modelWithData(Object result) {
        MCFullUserModel userModel;
        // The input is parsed from its toString text, so a null argument throws here before any
        // check; an empty text returns null below.
        String userJson = result.toString();
        if (userJson != null && userJson.length() > 0) {
            userModel = getInit();
            try {
                JSONObject jsonObject = new JSONObject(userJson);

                // Only a present has_update equal to 0 changes the flag; a missing key or any
                // other number keeps the target's current flag, and a non-numeric value throws and
                // skips every field after it.
                if (jsonObject.has("has_update") && jsonObject.getInt("has_update") == 0)
                    userModel.setUpdateFlag(AppConstants.NO_UPDATE_FLAG);

                // isNull is true for an absent key as well as for a JSON null, so either case
                // keeps the target's earlier id, nickname or avatar value.
                if (!jsonObject.isNull("userID"))
                    userModel.setId(jsonObject.getString("userID"));
                if (!jsonObject.isNull("nickName"))
                    userModel.setNickname(jsonObject.getString("nickName"));
                
                // optString gives an empty string for a missing key, so these two fields are
                // overwritten on every parse, unlike the guarded ones.
                userModel.setLoginType(jsonObject.optString("loginType"));
                userModel.setLoginToken(jsonObject.optString("loginToken"));

                if (!jsonObject.isNull("headphotoURL")) {
                    userModel.setImageUrl(jsonObject.getString("headphotoURL"));
                }
            } catch (Exception e) {
                // A failure partway keeps the fields set before it, and that partly filled model
                // is still returned rather than null.
                e.printStackTrace();
            }
            return userModel;
        }
        return null;
    }
    /**
     * 用户简介
     */
    private String             about;
    /**
     * 基本信息设置的条目时间戳
     */
    private String             baseInfoLastUpdateTime;
    public void setAbout(String about) {
		this.about = about;
	}

	public void setBaseInfoLastUpdateTime(String baseInfoLastUpdateTime) {
		this.baseInfoLastUpdateTime = baseInfoLastUpdateTime;
	}

	public void setCity(String city) {
        this.city = city;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setPwdLastUpdateTime(String pwdLastUpdateTime) {
        this.pwdLastUpdateTime = pwdLastUpdateTime;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    /**
     * 用户账户是否存在
     */
    private int                exist;
    /**
     * 是否是好友
     */
    private boolean            is_friend;
    /**
     * 职业
     */
    private String             job;
    /**
     * Stays at the default unless modelWithData sees has_update 0 or setUpdateFlag is called.
     */
    private int                updateFlag = AppConstants.DEFAULT_UPDATE_FLAG;
    /**
     * 用户职业展示
     */
    private List<MCJobModel>   jobs;
    /**
     * 用户登录渠道
     */
    private String             loginChannel;
    /**
     * 备注名称
     */
    private String             mark;

    /**
     * 密码修改更新时间
     */
    private String             pwdLastUpdateTime;

	public MCFullUserModel getFullUserModel() {
		return fullUserModel;
	}

	public void setFullUserModel(MCFullUserModel fullUserModel) {
		this.fullUserModel = fullUserModel;
	}

	private MediaItem siteModel;

	public MediaItem getSiteModel() {
		return siteModel;
	}

	public void setSiteModel(MediaItem siteModel) {
		this.siteModel = siteModel;
	}
}
