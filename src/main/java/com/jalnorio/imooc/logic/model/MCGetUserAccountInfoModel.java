/*
 * Turns a JSON account reply into a fresh model instance, using two parsers that fill separate
 * sets of fields. The two-argument overload reads the score, date and code keys, and the
 * one-argument overload reads XF1, XF2 and charge. Neither parser changes the instance it is
 * called on; each builds and returns a new one, so a caller that needs both sets gets two objects.
 * A key missing from the JSON leaves its field null, while empty input or any parse exception
 * returns null.
 */
package com.jalnorio.imooc.logic.model;

import android.text.TextUtils;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

/**
 * 获取学分充值余额信息
 * 
 */
public class MCGetUserAccountInfoModel extends MCBaseModel {
    /**
     * Filled only by the two-argument modelWithData, together with the cme scores, the dates and
     * code.
     */
    private String commonScore;
    /**
     * charge, XF1 and XF2 are filled only by the one-argument modelWithData, so a model built by
     * the other parser has them null.
     */
    private String charge;
    private String XF1;
    private String XF2;
    private String cmeScore1;
    private String cmeScore2;
    private String validDate;
    private String currentDate;
    private String code;

    public String getCommonScore() {
		return commonScore;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public void setCommonScore(String commonScore) {
		this.commonScore = commonScore;
	}

	public String getCharge() {
        return charge;
    }

    public void setCharge(String charge) {
        this.charge = charge;
    }

    public String getXF1() {
        return XF1;
    }

    public void setXF1(String xF1) {
        XF1 = xF1;
    }

    public String getXF2() {
        return XF2;
    }

    public void setXF2(String xF2) {
        XF2 = xF2;
    }    

    public String getCmeScore1() {
		return cmeScore1;
	}

	public void setCmeScore1(String cmeScore1) {
		this.cmeScore1 = cmeScore1;
	}

	public String getCmeScore2() {
		return cmeScore2;
	}

	public void setCmeScore2(String cmeScore2) {
		this.cmeScore2 = cmeScore2;
	}
	
	 public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

    /**
     * Copies cmeScore1, cmeScore2, validDate, currentDate, code and commonScore from the JSON
     * object; the extra argument is never read.
     */
    @Override
    public MCBaseModel modelWithData(Object rawDatas, Object extra) {
        // A null input, or one whose string form is empty, returns null before any JSON parsing is
        // tried.
        if (rawDatas == null || rawDatas.toString().length() <= 0) {
            return null;
        }

        MCGetUserAccountInfoModel model = new MCGetUserAccountInfoModel();
        MCGetUserAccountInfoModel basicVo = new MCGetUserAccountInfoModel();

        try {

            JSONObject rawData = new JSONObject(rawDatas.toString());
            // Each key is copied only when present, so a reply of just {"code":"1"} yields a model
            // with code set and every other field null.
            if (rawData.has("cmeScore2")) {
            	model.setCmeScore2(rawData.getString("cmeScore2"));
            }
            if (rawData.has("cmeScore1")) {
            	model.setCmeScore1(rawData.getString("cmeScore1"));
            }
            if (rawData.has("validDate")) {
            	model.setValidDate(rawData.getString("validDate"));
            }
            if (rawData.has("currentDate")) {
            	model.setCurrentDate(rawData.getString("currentDate"));
            }
            if (rawData.has("code")) {
            	model.setCode(rawData.getString("code"));
            }
            if (rawData.has("commonScore")) {
            	model.setCommonScore(rawData.getString("commonScore"));
            }
            return model;
        } catch (Exception e) {
            // Any exception, including malformed JSON, is printed and falls through to return null
            // rather than a partly filled model.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 转换数据
     */
    @Override
    public MCBaseModel modelWithData(Object rawData) {
        // Reads only XF1, XF2 and charge, leaving the score, date and code fields of the returned
        // model null.
        if (rawData == null || rawData.toString().length() <= 0) {
            return null;
        }
        MCGetUserAccountInfoModel model = new MCGetUserAccountInfoModel();
        try {
            if (!TextUtils.isEmpty(rawData.toString())) {
                JSONObject json = new JSONObject(rawData.toString());
                if (json.has("XF1")) {
                    model.setXF1(json.getString("XF1"));
                }
                if (json.has("XF2")) {
                    model.setXF2(json.getString("XF2"));
                }
                if (json.has("charge")) {
                    model.setCharge(json.getString("charge"));
                }
                
            }
            // A valid JSON object with none of the three keys still returns a model, with all
            // fields null.
            return model;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
