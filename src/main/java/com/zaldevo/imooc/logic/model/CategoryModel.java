/*
 * Turns one JSON category record into a new CategoryModel that holds its id, name, picture and
 * item count. modelWithData passes the raw object to parseCategory. parseCategory reads the
 * object's text form as JSON and fills a fresh instance, not the receiver, so callers must use the
 * returned object.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCBaseModel;

import org.json.JSONObject;

public class CategoryModel extends MCBaseModel
{
    private String name;
    private int numbers;
    private String pic;
	private String id;
    
    @Override
    public MCBaseModel modelWithData(Object paramObject)
    {
        return parseCategory(paramObject);
    }
    
    public int getNumbers()
    {
        return this.numbers;
    }
    
    public String getPic()
    {
        return this.pic;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    /**
     * All four keys are required. A missing key, or a numbers value that cannot be read as an int,
     * is caught and makes the whole result null, as does empty text. For example
     * {"id":"7","name":"Art","pic":"a.png","numbers":12} gives a model whose getNumbers() returns
     * 12.
     */
    public CategoryModel parseCategory(Object paramObject)
    {
        String str = paramObject.toString();
        if ((str != null) && (str.length() > 0)) {
        	CategoryModel localCategoryModel = new CategoryModel();
            try
            {
                JSONObject localJSONObject = new JSONObject(str);
                String id = localJSONObject.getString("id");                
                localCategoryModel.setId(id);
                String name = localJSONObject.getString("name");                
                localCategoryModel.setName(name);
                String pic = localJSONObject.getString("pic");                
                localCategoryModel.setPic(pic);
                int numbers = localJSONObject.getInt("numbers");                
                localCategoryModel.setNumbers(numbers);
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
                localCategoryModel = null;
            }
            return localCategoryModel;
        }
        return null;
    }
    
    public void setNumbers(int paramInt)
    {
        this.numbers = paramInt;
    }
    
    public void setPic(String paramString)
    {
        this.pic = paramString;
    }
    
    public void setName(String paramString)
    {
        this.name = paramString;
    }

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;	
	}
}
