/*
 * Parses a JSON study-record reply into a StudyRecordResultModel that holds the completion flag
 * and the scorm time, both as raw text. The class has no id, so getId returns null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import java.io.Serializable;

import org.json.JSONObject;

public class StudyRecordResultModel extends MCBaseModel implements Serializable
{
    private String iscomplete;
    private String scormTime;
  
    public String getIscomplete()
    {
        return this.iscomplete;
    }
    
    public void setIscomplete(String paramString)
    {
        this.iscomplete = paramString;
    }
    
    public String getScormTime()
    {
	return this.scormTime;
    }
    
    public void setScormTime(String paramString)
    {
        this.scormTime = paramString;
    }     
    
    @Override
    public StudyRecordResultModel modelWithData(Object paramObject)
    {
        // Unlike the other parsers here, there is no emptiness check: empty text or a null
        // argument throws inside the try and yields null.
        StudyRecordResultModel localStudyRecordResultModel = new StudyRecordResultModel();;
        try
        {
             JSONObject localJSONObject = new JSONObject(paramObject
                    .toString());
            // Both keys are required. If either is missing the model is discarded and null is
            // returned, so a caller never gets a half-filled result.
            String IsComlete = localJSONObject.getString("iscomplete");
            localStudyRecordResultModel.setIscomplete(IsComlete);
            String ScormTime = localJSONObject.getString("scormTime");         
            localStudyRecordResultModel.setScormTime(ScormTime);
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            localStudyRecordResultModel = null;
        }
        return localStudyRecordResultModel;
    }

	@Override
	public String getId() {
		return null;
	}
}
