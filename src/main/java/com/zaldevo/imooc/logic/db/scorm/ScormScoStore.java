/*
 * Keeps a three-level tree of chapters, sections and SCOs in the provider's SCORM SCO table, one
 * row each, linked by fk_parent_id and tagged with level. insertScoTree and buildScoValues flatten
 * a downloaded tree into rows for the current user and site. saveSco and saveScoList update only
 * the non-null fields of rows matched by sco_id. queryScoModel rebuilds a tree of one chapter and
 * one section from a special provider query. requestSectionRecord asks the server for the children
 * of a section, and the result arrives through a callback.
 */
package com.zaldevo.imooc.logic.db.scorm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.network.NetworkPoster;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.BatchOperation;
import com.zaldevo.imooc.logic.db.DownloadProvider;
import com.zaldevo.imooc.logic.service.ResultCallback;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.logic.utils.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * scorm的sco表的数据库操作
 */
public class ScormScoStore {

	/**
	 * 按照条件更新数据表
	 * @param fields
	 * @param cv
	 * @param context
	 */
	public int updateWhere(Map<String,String> fields,ContentValues cv,Context context){
		Map<String,String[]> whereClause=buildWhereClause(fields);
		// The condition comes from buildWhereClause, so each map key is one "column = ?" term
		// joined by AND and closed by "1=1".
		int result = context.getContentResolver().update(DownloadProvider.ScormScoTable.CONTENT_URI, cv, whereClause.get("whereClause")[0], whereClause.get("whereArgs"));
		return result;
	}
	
	/**
	 * 按照条件批量删除数据表
	 * @param fields
	 * @param context
	 */
	public int deleteWhere(Map<String,String> fields,Context context){
		Map<String,String[]> whereClause=buildWhereClause(fields);
		int result = context.getContentResolver().delete(DownloadProvider.ScormScoTable.CONTENT_URI, whereClause.get("whereClause")[0], whereClause.get("whereArgs"));
		return result;
	}
	
	/**
	* 使 id 和传来的 id 相同的字段更改成fields中的值
	* @param fields 需要修改对象名（对应数据库中的列名）以及修改后的内容
	* @param id 需要修改的字段的id
	* @param context
	*/
    public int updateById(Map<String,String> fields,String id,Context context){
    	//新建一个Map<>()对象，
    	Map<String,String> where =new HashMap<String,String>();
    	where.put("id", id);
    	
    	//新建一个ContentValues对象，用于存放要修改的字段
    	ContentValues cv=new ContentValues();
    	Set<String> keys = fields.keySet();
    	for(Object tmp :keys){
                String key=tmp.toString();
                cv.put(key, fields.get(key));
        }
    	// The condition here contains only the id column; the user and site scoping used by the
    	// other writers is not added.
    	return this.updateWhere(where, cv, context);
          
    }
	

	/**
	 * 将Map对象按照规则组装成where语句。如Map中有fields:{"id":"a1","cid":"b2"},则构造出来的数组为：
	 * {
	 *     whereClause:"id =? AND cid =? AND 1=1"
	 *     whereArgs{"a1","b2"}
	 * }
	 * @param fields
	 * @return Map<String,String[]> whereClause为where字符串，whereArgs为参数数组
	 */
	public Map<String,String[]> buildWhereClause(Map<String,String> fields){

		Map<String,String[]> result=new HashMap<String,String[]>();
		Set<String> keys = fields.keySet();
		String whereClause="";
		String[] whereArgs=new String[fields.size()];
		int index=0;
		for(String key:keys){
			// Placeholders and arguments are filled in the same loop, so they stay in the same
			// order even though HashMap order is not fixed. An empty map gives "1=1", which
			// matches every row.
			whereClause+=key+" =? AND ";
			whereArgs[index]=fields.get(key);
			index++;
		}
		whereClause+="1=1";
		result.put("whereClause", new String[]{whereClause});
		result.put("whereArgs", whereArgs);
		return result;
	}
	
	 /**
     * 请求查询 某一节 下的所有子层级
     * @param callback
     * @param context
     * @param section_id 父级id
     */
    public void requestSectionRecord(ResultCallback callback  , Context context, String section_id) {
        String url = AppUrls.getInstance().scoChildrenUrl;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("fk_parent_id", section_id);
        // NetworkPoster delivers the server's answer to callback. Nothing is written to the
        // database here.
        NetworkPoster.post(url, requestParams, callback, context);
    }
	
	private ContentValues toContentValues(MCScormScoModel scoModel){
		ContentValues values = new ContentValues();
		// Null fields are left out, so an update changes only the columns the model carries and
		// keeps the other stored values.
		if(scoModel.getTitle()!=null) values.put("title",scoModel.getTitle());
		if(scoModel.getType()!=null) values.put("type",scoModel.getType());
		if(scoModel.getStudy_time()!=null) values.put("study_time",scoModel.getStudy_time());
		if(scoModel.getStart_time()!=null) values.put("start_time",scoModel.getStart_time());
		if(scoModel.getTotal_study_time()!=null) values.put("total_study_time",scoModel.getTotal_study_time());
		if(scoModel.getTotal_time()!=null) values.put("total_time",scoModel.getTotal_time());
		if(scoModel.getClick_num()!=null) values.put("click_num",scoModel.getClick_num());
		// update_time is always set, so even a model whose other fields are all null still
		// refreshes it.
		values.put("update_time", DateUtils.format(DateUtils.DEFAULT_PATTERN));
		return values;
	}
	
	public void saveSco(Context context,MCScormScoModel scoModel){
		if(scoModel==null||scoModel.getId()==null) return;
		
		// sco_id is written into the SQL as a literal, with each single quote doubled so it stays
		// inside the string: an id of a'b gives sco_id='a''b'.
		String where=RequestUtils.getUserSelection(null)+" and sco_id='"+scoModel.getId().replace("'","''")+"' ";
		
		context.getContentResolver().update(DownloadProvider.ScormScoTable.CONTENT_URI, toContentValues(scoModel) , where , null);
	}
	
	public void insertSco(Context context,MCScormScoModel scoModel,String parentId){
		ContentValues values=buildScoValues(context,scoModel,parentId);
		context.getContentResolver().insert(DownloadProvider.ScormScoTable.CONTENT_URI, values);
	}
	
	public boolean saveScoList(Context context,List<MCScormScoModel> updateScos){
		// A null or empty list counts as success and never reaches the database.
		if(updateScos==null||updateScos.size()==0) return true;
		String baseWhere=RequestUtils.getUserSelection(null);
		ContentValues[] values=new ContentValues[updateScos.size()];
		String[] where=new String[updateScos.size()];
		for(int i=0;i<updateScos.size();i++){
			values[i]=toContentValues(updateScos.get(i));
			where[i]=baseWhere+" and sco_id='"+String.valueOf(updateScos.get(i).getId()).replace("'","''")+"' ";
		}
		return batchUpdate(DownloadProvider.ScormScoTable.CONTENT_URI,values,where,null,context);
	}
	
	private boolean batchUpdate(Uri uri,ContentValues[] values,String[] where,List<String[]> whereArgs,Context context){
		BatchOperation batchOperation = new BatchOperation(context);
		// There are no whereArgs, because every condition already has its sco_id inlined as a
		// literal.
		return batchOperation.updateBatch(uri,values,where,whereArgs,false);
	}
	
	/**
	 * 将章、节、sco的整棵树批量插入数据库
	 * @param context
	 * @param allScoModel
	 */
	public void insertScoTree(Context context,MCScormScoModel allScoModel){
		List<ContentValues> values=new ArrayList<ContentValues>();
		List<MCScormScoModel> scormModelModels=allScoModel.getChildRecordModels();
		// Rows are added child-first: the SCOs of a section, then the section, and after all its
		// sections the chapter. Chapters get a null fk_parent_id.
		for(MCScormScoModel chapterModel:scormModelModels){
			List<MCScormScoModel> secModels=chapterModel.getChildRecordModels();
			for(MCScormScoModel secModel:secModels){
				List<MCScormScoModel> scos=secModel.getChildRecordModels();
				for(MCScormScoModel scoModel:scos){
					ContentValues value=buildScoValues(context,scoModel,secModel.getId());
					values.add(value);
				}
				ContentValues secValue=buildScoValues(context,secModel,chapterModel.getId());
				values.add(secValue);
			}
			ContentValues chapterValue=buildScoValues(context,chapterModel,null);
			values.add(chapterValue);
		}
		//最后两条记录放在数组最前面，其余按原顺序排在后面
		if(values.size()>0){
			ContentValues[] valsArray=new ContentValues[values.size()];
			// For one chapter C with one section S holding SCOs a and b, the list is [a, b, S, C]
			// and the array becomes [C, S, a, b], so the last chapter and the row before it go
			// first.
			valsArray[0]=values.get(values.size()-1);
			int k=2;
			// With a single row only slot 0 is filled and the copy loop does not run, because
			// values.size()-2 is -1.
			if(values.size()>1) valsArray[1]=values.get(values.size()-2);
			for(int i=0;i<values.size()-2;i++){
			   valsArray[k]=values.get(i);
				k++;
			}
			context.getContentResolver().bulkInsert(DownloadProvider.ScormScoTable.CONTENT_URI, valsArray);
		}
	}
	
	private ContentValues buildScoValues(Context context,MCScormScoModel scoModel,String parenId){
		ContentValues value=new ContentValues();
		// user_id and site_code are read through the given context, so every row is tagged for the
		// current user and site.
		value.put("user_id", ConfigStore.getValue(AppConstants.KEY_USER_ID, context).toString());
		value.put("site_code", ConfigStore.getValue(AppConstants.KEY_SITE_CODE, context).toString());
		value.put("sco_id", scoModel.getId());
		value.put("cid", scoModel.getCid());
		value.put("title", scoModel.getTitle());
		value.put("type", scoModel.getType());
		value.put("study_time", scoModel.getStudy_time());
		value.put("start_time", scoModel.getStart_time());
		value.put("total_study_time", scoModel.getTotal_study_time());
		value.put("total_time", scoModel.getTotal_time());
		value.put("seq", scoModel.getSeq());
		value.put("level", scoModel.getLevel());
		value.put("click_num", scoModel.getClick_num());
		value.put("create_time", DateUtils.format(DateUtils.DEFAULT_PATTERN));
		value.put("update_time", DateUtils.format(DateUtils.DEFAULT_PATTERN));
		value.put("fk_parent_id", parenId);
		return value;
	}
	
	/**
	 * 
	 * @param context
	 * @param selectionSql 以"and ......."写入，请检验传入的sql的正确性
	 * @return
	 */
	public List<MCScormScoModel> queryScos(Context context,String selectionSql) {
		// selectionSql is added after the user condition as raw SQL, so it must start with " and".
		// The result is null when no row matches.
		String where=RequestUtils.getUserSelection(null)+selectionSql;
		Cursor cursor = context.getContentResolver().query(
				DownloadProvider.ScormScoTable.CONTENT_URI, null,
				where, null, null);
		List<MCScormScoModel> scoModels=null;
		try {
			while (cursor != null && cursor.moveToNext()) {
				if(scoModels==null) scoModels=new ArrayList<MCScormScoModel>();
				MCScormScoModel  scoModel = new MCScormScoModel();
				
				scoModel.setId(cursor.getString(cursor.getColumnIndex("sco_id")));
				scoModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
				scoModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				scoModel.setType(cursor.getString(cursor.getColumnIndex("type")));
				scoModel.setStudy_time(cursor.getString(cursor.getColumnIndex("study_time")));
				scoModel.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
				scoModel.setTotal_study_time(cursor.getString(cursor.getColumnIndex("total_study_time")));
				scoModel.setTotal_time(cursor.getString(cursor.getColumnIndex("total_time")));
				scoModel.setSeq(cursor.getString(cursor.getColumnIndex("seq")));
				scoModel.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				scoModel.setClick_num(cursor.getString(cursor.getColumnIndex("click_num")));
				scoModel.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
				scoModel.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
				
				scoModels.add(scoModel);
				Logger.log("querySco", "title:"+scoModel.getTitle());
			}
		} finally {
			if(cursor!=null)
				 cursor.close();
		}
		return scoModels;
	}
	
	//按照原有的ScoTree结构，获取数据库里面的值
	public MCScormScoModel queryScoModel(Context context,String id){
		Logger.log("querySco", "scoid\uff1a"+id);
		//通过sortOrder参数传入查询标识
		String orderByString="getAllScormScos";
		
		String [] selectSecId={id};
		// The selection is null and id is passed as the only argument. The sortOrder string
		// "getAllScormScos" tells the provider to run its own query.
		Cursor cursor=context.getContentResolver().query(
				DownloadProvider.ScormScoTable.CONTENT_URI, null,
			    null,selectSecId, orderByString);
		
		//一章下所有节的相关内容，用该对象生成，但是！只有一节
		MCScormScoModel sectionModel=null;
		//所有的sco归结在一个list里头
		List<MCScormScoModel> scos=new LinkedList<MCScormScoModel>();
		
		MCScormScoModel chapterModel=null;
		
		try {
			while(cursor.moveToNext()){
				// level must be a whole-number string, or parseInt throws and the cursor is only
				// closed by the finally block.
				String scoLevel=cursor.getString(cursor.getColumnIndex("level"));
				//如果是level=3的话
				if(Integer.parseInt(scoLevel)==3){
					Logger.log("querySco", "chapteModel");
					// If more than one level-3 row comes back, the last one read wins; the same
					// holds for level-4 rows below.
					chapterModel=readScoFromCursor(new MCScormScoModel(),cursor);
				//如果是level=4的话
				}else if(Integer.parseInt(scoLevel)==4){
					Logger.log("querySco", "sectionModel");
					sectionModel=readScoFromCursor(new MCScormScoModel(),cursor);
				//如果是level=5的话
				}else if(Integer.parseInt(scoLevel)==5){
					MCScormScoModel scoModel=new MCScormScoModel();
					scoModel=readScoFromCursor(scoModel,cursor);
					// All level-5 rows are collected in cursor order, whichever section they
					// belong to.
					scos.add(scoModel);
				}
			}
			// 如果sectionModel不为空时，塞入所有的子模型
			if(sectionModel!=null){
				sectionModel.setChildRecordModels(scos);
				Logger.log("querySco", "scos size:"+scos.size());
			}
			if(chapterModel!=null){
				List<MCScormScoModel> sections=new LinkedList<MCScormScoModel>();
				// If no level-4 row was found, the chapter's section list holds a single null.
				sections.add(sectionModel);
				chapterModel.setChildRecordModels(sections);
			}
		} finally {
			if(cursor!=null) cursor.close();
		}
		
		MCScormScoModel scoModel=null;
		if(chapterModel==null){
			//没有章节时返回null
			if(cursor!=null) cursor.close();
		}else{
			if(cursor!=null) cursor.close();
		    List<MCScormScoModel> chapters=new LinkedList<MCScormScoModel>();
		    chapters.add(chapterModel);
		    // The result is a root model whose only child is the chapter. It is null when the
		    // cursor had no level-3 row.
		    scoModel=new MCScormScoModel();
		    scoModel.setChildRecordModels(chapters);
		}
		return scoModel;
	}
	
	/**
	 * Fills the given model from the cursor's current row and returns the same instance, so the
	 * caller must have already moved the cursor to a row.
	 */
	private MCScormScoModel readScoFromCursor(MCScormScoModel scoModel,Cursor cursor){
		scoModel.setId(cursor.getString(cursor.getColumnIndex("sco_id")));
		scoModel.setCid(cursor.getString(cursor.getColumnIndex("cid")));
		scoModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		scoModel.setType(cursor.getString(cursor.getColumnIndex("type")));
		scoModel.setStudy_time(cursor.getString(cursor.getColumnIndex("study_time")));
		scoModel.setStart_time(cursor.getString(cursor.getColumnIndex("start_time")));
		scoModel.setTotal_study_time(cursor.getString(cursor.getColumnIndex("total_study_time")));
		scoModel.setTotal_time(cursor.getString(cursor.getColumnIndex("total_time")));
		scoModel.setSeq(cursor.getString(cursor.getColumnIndex("seq")));
		scoModel.setLevel(cursor.getString(cursor.getColumnIndex("level")));
		scoModel.setClick_num(cursor.getString(cursor.getColumnIndex("click_num")));
		scoModel.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
		scoModel.setUpdate_time(cursor.getString(cursor.getColumnIndex("update_time")));
		Logger.log("querySco", "title:"+scoModel.getTitle());
		return scoModel;
	}
}
