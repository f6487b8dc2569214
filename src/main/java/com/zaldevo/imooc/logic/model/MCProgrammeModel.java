/*
 * Extends the section model with info and desc text, and parses both, along with the inherited
 * section fields, from a JSON object.
 */
package com.zaldevo.imooc.logic.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MCProgrammeModel extends MCSectionModel implements Serializable {
	private String info;
	private String desc;
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	
	
	public String getDesc()
	  {
	    return this.desc;
	  }
	
	 public void setDesc(String desc)
	  {
	    this.desc = desc;
	  }
	

	@Override
	public  MCProgrammeModel modelWithData(Object data){
		String text = data.toString();
		MCProgrammeModel model = new MCProgrammeModel();
		// Every key is read with optString or optInt, so a missing key yields the default value
		// instead of throwing. The JSON names media_seq, chapter_seq and chapter_id feed seq,
		// chapterSeq and chapterId.
		if (text!=null&&text.length()>0){
			try {
				JSONObject object = new JSONObject(text);
				model.setId(object.optString("id"));
				model.setDesc(object.optString("desc"));
			    model.setName(object.optString("name"));
			    model.setSeq(object.optInt("media_seq"));
			    model.setType(convertMediaTypeFromString(object.optString("type")));
			    model.setChapterSeq(object.optInt("chapter_seq"));
			    model.setChapterId(object.optInt("chapter_id"));
			    model.setInfo(object.optString("info"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}
}
