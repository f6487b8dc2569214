/*
 * Holds a source's origin type, label and id. modelWithData passes the raw object to parse and
 * returns that result as the model.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.model.MCBaseModel;

public class SourceModel extends MCBaseModel
{
    private MCBaseDefine.MCFromType fromType;
    private String label;
    /**
     * Read through getId and written only by setId.
     */
    private String id;
    
    @Override
    public MCBaseModel modelWithData(Object paramObject)
    {
        return parse(paramObject);
    }
    
    public SourceModel parse(Object paramObject)
    {
        return null;
    }

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
