/*
 * Holds a user's profile as strings and has two parsing entry points over BaseModel. The
 * one-argument modelWithData parses a full profile object, renaming some keys (companyGroupName to
 * companyGroup, isComplete to state). It also turns an optional "result" array into child
 * instances that each carry only educationContent. The two-argument variant parses a work-unit
 * object and fills only workId, workName and workCode. Both return null on empty input or a JSON
 * error. Implementing Serializable lets an instance travel as an Intent extra, as getPersonInfo
 * does.
 */
package com.jalnorio.imooc.logic.model;

import com.zaldevo.base.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCGetPersonInfoModel extends BaseModel implements Serializable {
	private String userName; // 姓名
	private String gender; // 性别
	private String mobile; // 联系电话
	private String major; // 所学专业

	private String education; // 学历
	private String career; // 职称
	/**
	 * Filled from the "companyGroupId" key by the profile parser.
	 */
	private String companyGroupId; // 公司id
	/**
	 * Filled from the "isComplete" key, not from a key named "state".
	 */
	private String state; // 完成状态
	/**
	 * The three work fields are filled only by the two-argument parser, from the "name", "id" and
	 * "code" keys.
	 */
	private String workName; // 工作单位的名称
	private String workId; // 工作单位的id
	private String workCode; // 工作单位的code
	private String proId; // 省id
	private String icCard; // icCard
	private String idCard; // idCard
	/**
	 * Filled from the "companyGroupName" key, so the field name and the JSON key differ.
	 */
	private String companyGroup; // companyGroup
	private String proName; // proName
	private String workspace; // workspace
	private String cityId; // cityId
	private String countyId; // countyId
	private String department; // department
	private String countName; // countName
	private String cityName; // cityName
	private String departmentName; // departmentName
	private String careerName; // careerName
	/**
	 * Set only on the child entries built from the "result" array, never on the profile itself.
	 */
	private String educationContent; // educationContent
	/**
	 * Each element is a separate instance whose only set field is educationContent.
	 */
	private List<MCGetPersonInfoModel> educationContentList; // educationContentList

	public String getCareerName() {
		return careerName;
	}

	public void setCareerName(String careerName) {
		this.careerName = careerName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getEducationContent() {
		return educationContent;
	}

	public void setEducationContent(String educationContent) {
		this.educationContent = educationContent;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCareer() {
		return career;
	}

	public void setCareer(String career) {
		this.career = career;
	}

	public String getCompanyGroupId() {
		return companyGroupId;
	}

	public void setCompanyGroupId(String companyGroupId) {
		this.companyGroupId = companyGroupId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getWorkName() {
		return workName;
	}

	public void setWorkName(String workName) {
		this.workName = workName;
	}

	public String getWorkId() {
		return workId;
	}

	public void setWorkId(String workId) {
		this.workId = workId;
	}

	public String getWorkCode() {
		return workCode;
	}

	public void setWorkCode(String workCode) {
		this.workCode = workCode;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getIcCard() {
		return icCard;
	}

	public void setIcCard(String icCard) {
		this.icCard = icCard;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getCompanyGroup() {
		return companyGroup;
	}

	public void setCompanyGroup(String companyGroup) {
		this.companyGroup = companyGroup;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getWorkspace() {
		return workspace;
	}

	public void setWorkspace(String workspace) {
		this.workspace = workspace;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCountName() {
		return countName;
	}

	public void setCountName(String countName) {
		this.countName = countName;
	}

	public String getCountyId() {
		return countyId;
	}

	public void setCountyId(String countyId) {
		this.countyId = countyId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public BaseModel modelWithData(Object o1, Object o2) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		} else {
			MCGetPersonInfoModel feedResultEntity = new MCGetPersonInfoModel();
			try {
				JSONObject object = new JSONObject(o1.toString());

				if (object.has("id")) {
					feedResultEntity.setWorkId(object.getString("id"));
				}
				if (object.has("name")) {
					feedResultEntity.setWorkName(object.getString("name"));
				}
				if (object.has("code")) {
					feedResultEntity.setWorkCode(object.getString("code"));
				}
				return feedResultEntity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public List<MCGetPersonInfoModel> getEducationContentList() {
		return educationContentList;
	}

	public void setEducationContentList(List<MCGetPersonInfoModel> educationContentList) {
		this.educationContentList = educationContentList;
	}

	@Override
	public BaseModel modelWithData(Object o1) {
		if (o1 == null || o1.toString().length() <= 0) {
			return null;
		} else {
			MCGetPersonInfoModel feedResultEntity = new MCGetPersonInfoModel();
			try {
				JSONObject object = new JSONObject(o1.toString());
				List<MCGetPersonInfoModel> list = new ArrayList<MCGetPersonInfoModel>();
				JSONArray content;
				// The "result" array is optional; without it educationContentList stays null
				// rather than empty.
				if (object.has("result")) {

					// optJSONArray gives null when "result" is not an array. The length call then
					// throws, is caught below, and the whole parse returns null.
					content = object.optJSONArray("result");
					// One child per array element, for example ["A","B"] gives two children with
					// educationContent "A" and "B".
					for (int i = 0; i < content.length(); i++) {
						MCGetPersonInfoModel entity = new MCGetPersonInfoModel();
						// getString converts non-string elements, such as numbers, to their text
						// form.
						String educationContent = content.getString(i);
						entity.setEducationContent(educationContent);
						list.add(entity);
					}

					feedResultEntity.setEducationContentList(list);
				}

				if (object.has("proId")) {
					feedResultEntity.setProId(object.getString("proId"));
				}
				if (object.has("icCard")) {
					feedResultEntity.setIcCard(object.getString("icCard"));
				}
				if (object.has("idCard")) {
					feedResultEntity.setIdCard(object.getString("idCard"));
				}
				if (object.has("companyGroupName")) {
					feedResultEntity.setCompanyGroup(object.getString("companyGroupName"));
				}
				if (object.has("companyGroupId")) {
					feedResultEntity.setCompanyGroupId(object.getString("companyGroupId"));
				}
				if (object.has("proName")) {
					feedResultEntity.setProName(object.getString("proName"));
				}
				if (object.has("workspace")) {
					feedResultEntity.setWorkspace(object.getString("workspace"));
				}
				if (object.has("cityId")) {
					feedResultEntity.setCityId(object.getString("cityId"));
				}
				if (object.has("department")) {
					feedResultEntity.setDepartment(object.getString("department"));
				}
				if (object.has("countName")) {
					feedResultEntity.setCountName(object.getString("countName"));
				}
				if (object.has("departmentName")) {
					feedResultEntity.setDepartmentName(object.getString("departmentName"));
				}
				if (object.has("cityName")) {
					feedResultEntity.setCityName(object.getString("cityName"));
				}
				if (object.has("countyId")) {
					feedResultEntity.setCountyId(object.getString("countyId"));
				}
				// The completion flag goes into state as the server's text.
				if (object.has("isComplete")) {
					feedResultEntity.setState(object.getString("isComplete"));
				}
				if (object.has("userName")) {
					feedResultEntity.setUserName(object.getString("userName"));
				}
				if (object.has("gender")) {
					feedResultEntity.setGender(object.getString("gender"));
				}
				if (object.has("major")) {
					feedResultEntity.setMajor(object.getString("major"));
				}
				if (object.has("mobile")) {
					feedResultEntity.setMobile(object.getString("mobile"));
				}
				if (object.has("career")) {
					feedResultEntity.setCareer(object.getString("career"));
				}
				if (object.has("careerName")) {
					feedResultEntity.setCareerName(object.getString("careerName"));
				}
				if (object.has("education")) {
					feedResultEntity.setEducation(object.getString("education"));
				}
				return feedResultEntity;
			} catch (Exception e) {
				// A JSON error anywhere, including in the array handling above, is printed and the
				// method returns null.
				e.printStackTrace();
			}
		}
		return null;
	}
}
