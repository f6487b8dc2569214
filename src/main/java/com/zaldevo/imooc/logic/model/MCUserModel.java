/*
 * Maps a JSON user profile into a Serializable MCUserModel that also carries login details.
 * modelWithData reads the argument's text as JSON and copies each optional key into a fresh
 * instance. It also cleans a few literal "null" texts and turns the numeric is_v flag into a user
 * type through convertIntToType. loginType and loginToken are never read from JSON and are set
 * only through their setters.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine.MCGender;
import com.zaldevo.base.define.MCBaseDefine.MCUserType;
import com.zaldevo.base.model.MCBaseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class MCUserModel extends MCBaseModel implements Serializable
{
    private int companyId;
    private String desc;
    
	private String emile;
    private MCGender gender;
    private String mobile;
    private String qq;      
	private String nickname;
    /**
     * Holds the raw gender text from JSON; modelWithData never sets the separate enum gender
     * field.
     */
    private String sex;
    private String trueName;
    private MCUserType type;
	private String id;
	private String imageUrl;
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getEmile() {
		return emile;
	}

	public void setEmile(String emile) {
		this.emile = emile;
	}

	private String loginType;

	private String loginToken;
	
	public String getLoginType() {
    
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	/**
	 * Maps 1 to male and 2 to female. 0, 3 and every other value give unknown, because the default
	 * stays when no branch matches.
	 */
	MCGender convertIntToGender(int paramInt)
    {
    	MCGender localMCGender = MCGender.MC_GENDER_UNKNOWN;
    	if (paramInt == 0) {
            localMCGender = MCGender.MC_GENDER_UNKNOWN;
    	}
    	if (paramInt == 1) {
            localMCGender = MCGender.MC_GENDER_MALE;
    	}
    	if (paramInt == 2) {
    	    localMCGender = MCGender.MC_GENDER_FEMALE;
    	}
    	if (paramInt == 3) {
    	    localMCGender = MCGender.MC_GENDER_UNKNOWN;
    	}
   	return localMCGender;
    }
    
    /**
     * Maps 1 to teacher and every other value, including 0 and negatives, to normal; for example
     * is_v 1 yields MC_USER_TYPE_TEACHER.
     */
    MCUserType convertIntToType(int paramInt)
    {
    	MCUserType localMCUserType = MCUserType.MC_USER_TYPE_NORMAL;
    	if (paramInt == 0) {
            localMCUserType = MCUserType.MC_USER_TYPE_NORMAL;
    	}
    	if (paramInt == 1) {
            localMCUserType = MCUserType.MC_USER_TYPE_TEACHER;
    	}
    	return localMCUserType;
    }
    
    public int getCompanyId()
    {
        return this.companyId;
    }
    
    public String getDesc()
    {
        return this.desc;
    }
    
    public MCGender getGender()
    {
        return this.gender;
    }
    
    @Override
    public String getId()
    {
        return this.id;
    }
    
    public String getImageUrl()
    {
    	return this.imageUrl;
    }
    
    public String getNickname()
    {
        return this.nickname;
    }
    
    public MCUserType getType()
    {
        return this.type;
    }
    
    @Override
    public MCUserModel modelWithData(Object paramObject)
    {
    	MCUserModel localMCUserModel = null;
    	// The argument must be non-null, because its text form is taken before any check; empty
    	// text returns null without building a model.
    	String str = paramObject.toString();
    	if ((str != null) && (str.length() > 0)) {
		 localMCUserModel = new MCUserModel();
		 try {
			 JSONObject localJSONObject = new JSONObject(str);
			 // Each key is copied only when present, so an absent key leaves its field null. A key
			 // whose value cannot be read as the expected type throws, and every later key is then
			 // skipped.
			 if(localJSONObject.has("uId")){
				 String uid=localJSONObject.getString("uId");
				localMCUserModel.setId(uid);
			 }
			
			 if(localJSONObject.has("trueName")){
				 String trueName=localJSONObject.getString("trueName");
				localMCUserModel.setTrueName(trueName);
			 }
			 if(localJSONObject.has("mobile")){
				 String mobile=localJSONObject.getString("mobile");
				 // A mobile value that is exactly the text "null" becomes empty. Unlike the
				 // nickname check below, it is not trimmed first, so " null" is kept as is.
				 if (mobile.equals("null")) mobile = "";
				localMCUserModel.setMobile(mobile);
			 }			 
			 if(localJSONObject.has("qq")){
				 String qq=localJSONObject.getString("qq");
				localMCUserModel.setQq(qq);
			 }
			 if(localJSONObject.has("nickName")){
				 String nickname=localJSONObject.getString("nickName");
				 if (nickname.trim().equals("null")) nickname = "";
				localMCUserModel.setNickname(nickname);
			 }	
			 if(localJSONObject.has("email")){
				 String Emails = localJSONObject.getString("email");
				 // An email that reads "null" after trimming is replaced by a fixed placeholder
				 // text rather than left empty.
				 if (Emails.trim().equals("null")) Emails = "未绑定邮箱";
				 localMCUserModel.setEmile(Emails);
			 }	
			// optString gives an empty string when photo is absent, so imageUrl is not null after
			// a parse that gets this far.
			localMCUserModel.setImageUrl(localJSONObject.optString("photo"));
			
			 if(localJSONObject.has("company_id")){
				 int Company_id=localJSONObject.getInt("company_id");
				localMCUserModel.setCompanyId(Company_id);
			 }	
			
			 if(localJSONObject.has("gender")){
				 String gender=localJSONObject.getString("gender");
				 // A literal "null" gender text is replaced by a fixed default text before it is
				 // stored in sex.
				 if (gender.trim().equals("null")) gender = "男";
				localMCUserModel.setSex(gender);
			 }	
			 // When is_v is missing the type defaults to normal, so a user parsed to the end
			 // always has a non-null type.
			 if(localJSONObject.has("is_v")){
	            int inttype=localJSONObject.getInt("is_v");
				localMCUserModel.setType(convertIntToType(inttype));
			 }else{
				 localMCUserModel.setType(MCUserType.MC_USER_TYPE_NORMAL);
			 }
		 } catch (Exception localException) {
			 // A parse failure is only logged. The partly filled model is still returned, with
			 // every field after the failing key left unset.
			 localException.printStackTrace();
		 }
    	}
       return localMCUserModel;
    }
     
    @Override
    public String toString()
    {
        return "MCUserModel [companyId=" + this.companyId + ", desc=" + this.desc + ", gender=" + this.gender + ", id=" + this.id + ", imageUrl=" + this.imageUrl + ", nickname=" + this.nickname + ", loginType="+ this.loginType + ", emile="+ this.emile + ", sex="+ this.sex + ", loginToken="+ this.loginToken + ", type=" + this.type + "]";
    }
    
    public void setCompanyId(int paramInt)
    {
        this.companyId = paramInt;
    }
    
    public void setDesc(String paramString)
    {
        this.desc = paramString;
    }
    
    public void setGender(MCGender paramMCGender)
    {
        this.gender = paramMCGender;
    }
    
    public void setId(String paramString)
    {
        this.id = paramString;
    }
    
    public void setImageUrl(String paramString)
    {
    	this.imageUrl = paramString;
    }
    
    public void setNickname(String paramString)
    {
        this.nickname = paramString;
    }
    
    public void setType(MCUserType paramMCUserType)
    {
        this.type = paramMCUserType;
    }
}
