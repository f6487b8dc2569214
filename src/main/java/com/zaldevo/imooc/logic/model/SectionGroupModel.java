/*
 * Parses a JSON chapter into a SectionGroupModel. Its title gets a fixed prefix, and its sections
 * are MCSectionModel entries built from the resources array. modelWithData forwards to
 * parseSectionGroup, which numbers the sections from 1 and prefixes each name with its type info.
 * Index, section count, completion, id and url are not read from JSON.
 */
package com.zaldevo.imooc.logic.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zaldevo.base.model.MCBaseModel;
import com.zaldevo.imooc.logic.constants.AppConstants;

public class SectionGroupModel extends MCBaseModel
{
    private int index;
    private String title;
    private List<MCSectionModel> sections;
    private int sectionCount;
    private boolean completed;
    private String  id;
    private String  url;
    
     
    @Override
    public MCBaseModel modelWithData(Object paramObject)
    {
        return parseSectionGroup(paramObject);
    }
    
    public String getUrl() {
        return this.url;
    }
    
    public void setUrl(String paramString) {
        this.url = paramString;
    }

    public boolean isCompleted() {
        return this.completed;
    }
    
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public int getIndex() {
        return this.index;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    /**
     * Returns the raw List type, but the stored list holds MCSectionModel entries from the parser
     * or setSections.
     */
    public List getSections() {
        return this.sections;
    }
    
    public int getSectionCount() {
        return this.sectionCount;
    }
    
    public SectionGroupModel parseSectionGroup(Object paramObject) {
    	SectionGroupModel localSectionGroupModel = null;
        // A null argument returns null; any other object is read as JSON through its text form.
        if (paramObject != null) {
            localSectionGroupModel = new SectionGroupModel();
            try {
                JSONObject localObject = new JSONObject(paramObject.toString());
                List<MCSectionModel> localArrayList = new ArrayList<>();
                // sectionTitle and resources are both required. If either is missing the parse
                // throws, the failure is only logged, and the model is returned with sections left
                // null.
                String chapterTitle = localObject.getString("sectionTitle");
                localSectionGroupModel.setTitle(AppConstants.SECTION_TITLE_PREFIX+chapterTitle);
				JSONArray localresources = localObject.getJSONArray("resources");
				for(int i=0;i<localresources.length();i++){
					MCSectionModel localMCSectionModel = new MCSectionModel().modelWithData(localresources.getJSONObject(i));
                    // seq is 1-based: the resource at index 2 gets seq 3.
                    localMCSectionModel.setSeq(i +1);
                    // A section with a type gets its name prefixed with a space and the type info
                    // in parentheses. If typeInfo() returns "Video" and the name is "Intro", the
                    // result is " (Video)Intro". A null type leaves the name unchanged.
                    String strTypeInfo = (localMCSectionModel.getType() == null ? "" : " (" + localMCSectionModel.getType().typeInfo() + ")");
                    localMCSectionModel.setName(strTypeInfo + localMCSectionModel.getName());
                    localArrayList.add(localMCSectionModel);
				}
				localSectionGroupModel.setSections(localArrayList);
                  
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        return localSectionGroupModel;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setSections(List<MCSectionModel> sections) {
        this.sections = sections;
    }
    
    public void setSectionCount(int sectionCount) {
        this.sectionCount = sectionCount;
    }

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
