/*
 * Parses a JSON status reply into a StatusModel that carries its type and stat text. The class has
 * no id, so getId returns null.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusModel extends MCBaseModel
{
    private String stat;
    private String type;
   
    public String getType()
    {
        return this.type;
    }
    
    public void setType(String paramString)
    {
        this.type = paramString;
    }
    
    public String getStat()
    {
	return this.stat;
    }
    
    public void setStat(String paramString)
    {
        this.stat = paramString;
    }
    
    

	@Override
	public MCBaseModel modelWithData(Object paramObject) {
		StatusModel localStatusModel = null;
        // The argument must be non-null, because its text form is taken first; empty text returns
        // null.
        String str = paramObject.toString();
        if ((str != null) && (str.length() > 0))
        {
            localStatusModel = new StatusModel();
            try
            {
                JSONObject localJSONObject = new JSONObject(str);
                // Both keys are required. A missing key raises JSONException, which is logged
                // while the model is still returned, so a reply without stat yields a set type and
                // a null stat.
                String type = localJSONObject.getString("type");
                localStatusModel.setType(type);
                String stat = localJSONObject.getString("stat");
                localStatusModel.setStat(stat);
            }
            catch (JSONException e)
            {
                	e.printStackTrace();
            }        
        }
       return localStatusModel;
	}

	@Override
	public String getId() {
		return null;
	}
}
