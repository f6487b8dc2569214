/*
 * Models one node of a course record tree and parses a record into three levels of the same type.
 * The receiver holds one course-level node, which holds one section node, which holds one node per
 * SCO. Unlike a fresh-instance parser, modelWithData fills and returns the receiver itself. The
 * course cid is copied down to the section and every SCO node, so all levels carry the same cid.
 * study_time, endTime, start_study_time, recordTime and isLastSco are not touched by parsing.
 */
package com.zaldevo.imooc.logic.model;

import com.zaldevo.base.model.MCDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCScormScoModel extends MCDataModel implements Serializable {
    private String cid;
    private String study_time;
    private String start_time;
    private String endTime;
    private String start_study_time;
    private String id;
    private String level;
    private String seq;
    private String title;
    private String total_time;
    private String type;
    private String click_num;
    private String create_time;
    private String update_time;
    private String total_study_time;
    private String percent;
    private String status;
    private String recordTime;
    /**
     * Child nodes one level down; null until a parse or a caller sets it.
     */
    private List<MCScormScoModel> childRecordModels;
    /**
     * Defaults to false and changes only through setLastSco.
     */
    private boolean isLastSco = false;
    
    
    @Override
    public MCDataModel modelWithData(Object data){
    	String body = data.toString();
		// Empty text skips parsing and returns the receiver unchanged.
		if (body!=null&&body.length()>0){
			try {
				JSONObject jsonObject = new JSONObject(body);
				// The course-level node is built separately and attached to the receiver only at
				// the end of a successful parse.
				MCScormScoModel scoModel = new MCScormScoModel();
				scoModel.setCid(jsonObject.getString("cid"));
				scoModel.setId(jsonObject.getString("id"));
                // level, seq, title and type are required at course level. A missing key throws
                // and is caught, which leaves the receiver untouched.
                scoModel.setLevel(jsonObject.getString("level"));
                scoModel.setSeq(jsonObject.getString("seq"));
                scoModel.setTitle(jsonObject.getString("title"));
                scoModel.setType(jsonObject.getString("type"));
                //添加章节数据
                JSONObject section = jsonObject.getJSONObject("sections");
                MCScormScoModel secSonScoModel = new MCScormScoModel();
                secSonScoModel.setClick_num(section.getString("click_num"));
                secSonScoModel.setId(section.getString("id"));
                secSonScoModel.setCid(scoModel.getCid());
                secSonScoModel.setLevel(section.getString("level"));
                // The section's title comes from the sectionTitle key.
                secSonScoModel.setTitle(section.getString("sectionTitle"));
                secSonScoModel.setSeq(section.getString("seq"));
                secSonScoModel.setType(section.getString("type"));
                // percent is optional. Every other section key is required, and a missing one
                // aborts the parse.
                if(section.has("percent"))secSonScoModel.setPercent(section.getString("percent"));
                List<MCScormScoModel> secondSonScoModelList = new ArrayList<MCScormScoModel>();
                secondSonScoModelList.add(secSonScoModel);
                scoModel.setChildRecordModels(secondSonScoModelList);
                //添加节数据
                List<MCScormScoModel> sonScoModelList = new ArrayList<MCScormScoModel>();
				JSONArray scos = section.getJSONArray("scos");
				// If scos is empty the loop never runs, and the section node's children stay null
				// rather than an empty list.
				for(int i = 0;i<scos.length();i++){
					MCScormScoModel sonScoModel = new MCScormScoModel();
					JSONObject sco = new JSONObject(scos.get(i).toString());
					sonScoModel.setId(sco.getString("id"));
					sonScoModel.setCid(scoModel.getCid());
					sonScoModel.setLevel(sco.getString("level"));
					sonScoModel.setSeq(sco.getString("seq"));
					sonScoModel.setStart_time(sco.getString("start_time"));
					sonScoModel.setTitle(sco.getString("title"));
					String total_study_time = sco.getString("total_study_time");
					// An empty total_study_time is stored as "0", while other values such as "120"
					// pass through unchanged.
					if(total_study_time==null||"".equals(total_study_time))total_study_time = "0";
					sonScoModel.setTotal_study_time(total_study_time);
					sonScoModel.setTotal_time(sco.getString("total_time"));
					sonScoModel.setType(sco.getString("type"));
					sonScoModel.setStatus(sco.getString("status"));
					sonScoModelList.add(sonScoModel);
					// Sets the same list on every pass, so after the loop the section holds all
					// SCO nodes in array order.
					secSonScoModel.setChildRecordModels(sonScoModelList);
				}
				List<MCScormScoModel> scoModelList = new ArrayList<MCScormScoModel>();
				scoModelList.add(scoModel);
				// The receiver's children are replaced only here. An exception anywhere earlier
				// leaves its previous children in place; the exception is logged and the receiver
				// is still returned.
				this.setChildRecordModels(scoModelList);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns the receiver, not a new instance, so each successful parse on the same object
		// overwrites its children.
		return this;
    }
    /**
     * @return the cid
     */
    public String getCid() {
        return cid;
    }
    /**
     * @param cid the cid to set
     */
    public void setCid(String cid) {
        this.cid = cid;
    }
    /**
     * @return the study_time
     */
    public String getStudy_time() {
        return study_time;
    }
    /**
     * @param study_time the study_time to set
     */
    public void setStudy_time(String study_time) {
        this.study_time = study_time;
    }
    /**
     * @return the start_time
     */
    public String getStart_time() {
        return start_time;
    }
    /**
     * @param start_time the start_time to set
     */
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }
    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    /**
     * @return the start_study_time
     */
    public String getStart_study_time() {
        return start_study_time;
    }
    /**
     * @param start_study_time the start_study_time to set
     */
    public void setStart_study_time(String start_study_time) {
        this.start_study_time = start_study_time;
    }
    /**
     * @return the id
     */
    @Override
    public String getId() {
        return id;
    }
    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }
    /**
     * @return the level
     */
    public String getLevel() {
        return level;
    }
    /**
     * @param level the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }
    /**
     * @return the seq
     */
    public String getSeq() {
        return seq;
    }
    /**
     * @param seq the seq to set
     */
    public void setSeq(String seq) {
        this.seq = seq;
    }
    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * @return the total_time
     */
    public String getTotal_time() {
        return total_time;
    }
    /**
     * @param total_time the total_time to set
     */
    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }
    /**
     * @return the type
     */
    public String getType() {
        return type;
    }
    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
    /**
     * @return the click_num
     */
    public String getClick_num() {
        return click_num;
    }
    /**
     * @param click_num the click_num to set
     */
    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }
    /**
     * @return the create_time
     */
    public String getCreate_time() {
        return create_time;
    }
    /**
     * @param create_time the create_time to set
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
    /**
     * @return the update_time
     */
    public String getUpdate_time() {
        return update_time;
    }
    /**
     * @param update_time the update_time to set
     */
    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
    /**
     * @return the total_study_time
     */
    public String getTotal_study_time() {
        return total_study_time;
    }
    /**
     * @param total_study_time the total_study_time to set
     */
    public void setTotal_study_time(String total_study_time) {
        this.total_study_time = total_study_time;
    }
    /**
     * @return the percent
     */
    public String getPercent() {
        return percent;
    }
    /**
     * @param percent the percent to set
     */
    public void setPercent(String percent) {
        this.percent = percent;
    }
    /**
     * Parsing sets this on the receiver, the course node and the section node; SCO leaf nodes keep
     * null.
     */
    public List<MCScormScoModel> getChildRecordModels() {
        return childRecordModels;
    }
    public void setChildRecordModels(List<MCScormScoModel> childRecordModels) {
        this.childRecordModels = childRecordModels;
    }
    public boolean isLastSco() {
        return isLastSco;
    }
    public void setLastSco(boolean isLastSco) {
        this.isLastSco = isLastSco;
    }
    /**
     * Filled by parsing only on SCO leaf nodes, from the JSON status key.
     */
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Never set by parsing.
     */
    public String getRecordTime() {
        return recordTime;
    }
    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
