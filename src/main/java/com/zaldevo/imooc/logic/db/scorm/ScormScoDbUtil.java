/*
 * Stores and reads course study records through the content provider's course-study table, always
 * scoped to the user_id and site_code held in ConfigStore. Writers turn a column-to-value map into
 * a parameterised condition with buildWhereClause and pass it to update or delete. mergeStudyTime
 * reads the stored row, adds the study times, deletes the old rows and bulk-inserts the new list.
 * Every inserted row goes through toContentValues, which fills in user, site, timestamps and a
 * normalised total_time. querySelected and queryScos turn cursor rows back into MCScormScoModel
 * lists and return null, not an empty list, when nothing matches.
 */
package com.zaldevo.imooc.logic.db.scorm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldevo.base.log.Logger;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.RequestUtils;
import com.zaldevo.imooc.logic.utils.TimeUtils;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 课程学习记录表的数据库操作
 */
public class ScormScoDbUtil {


	/**
	 * 按照条件更新数据表
	 * @param fields
	 * @param cv
	 * @param context
	 */
	public static int updateWhere(Map<String,String> fields,ContentValues cv,Context context){
		Map<String,String[]> whereClause=buildWhereClause(fields);

		ContentResolver cr = context.getContentResolver();
		// The clause text and argument array come from the same map, so each "?" lines up with its
		// value. The return value is the number of rows the provider reports as changed.
		int result = cr.update(DownloadProvider.CourseStudyTable.CONTENT_URI, cv, whereClause.get("whereClause")[0], whereClause.get("whereArgs"));
		return result;
	}
	
	/**
	 * 按照条件批量删除数据表
	 * @param fields
	 * @param context
	 */
	public static int deleteWhere(Map<String,String> fields,Context context){
		Map<String,String[]> whereClause=buildWhereClause(fields);
		ContentResolver cr = context.getContentResolver();
		int result = cr.delete(DownloadProvider.CourseStudyTable.CONTENT_URI, whereClause.get("whereClause")[0], whereClause.get("whereArgs"));
		return result;
	}
	
	/**
	* 使 id 和传来的 id 相同的字段更改成fields中的值
	* @param fields 需要修改对象名（对应数据库中的列名）以及修改后的内容
	* @param id 需要修改的字段的id
	* @param context
	*/
    public static int updateById(Map<String,String> fields,String id,Context context){
    	//新建一个Map<>()对象，
    	Map<String,String> where =new HashMap<String,String>();
    	where.put("id", id);
    	where.put("user_id", ConfigStore.getValue(AppConstants.KEY_USER_ID,
    			MoocApplication.getInstance()).toString());
    	where.put("site_code", ConfigStore.getValue(AppConstants.KEY_SITE_CODE,
    			MoocApplication.getInstance()).toString());
    	
    	//新建一个ContentValues对象，用于存放要修改的字段
    	ContentValues cv=new ContentValues();
    	// Each key in fields becomes a column name and its value the new content, so
    	// {"study_time":"30"} sets study_time to "30" on the matching row.
    	Set<String> keys = fields.keySet();
    	for(Object tmp :keys){
                String key=tmp.toString();
                cv.put(key, fields.get(key));
        }
    	// The condition has three parts (id, user_id, site_code), so a row with the same id stored
    	// for another user or site is not changed.
    	return ScormScoDbUtil.updateWhere(where, cv, context);
          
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
	public static Map<String,String[]> buildWhereClause(Map<String,String> fields){

		Map<String,String[]> result=new HashMap<String,String[]>();
		Set<String> keys = fields.keySet();
		String whereClause="";
		// One slot per key. The loop fills the slots in the same key order it uses for the clause
		// text, so argument i matches placeholder i even though HashMap order is not fixed.
		String[] whereArgs=new String[fields.size()];
		int index=0;
		for(String key:keys){
			whereClause+=key+" =? AND ";
			whereArgs[index]=fields.get(key);
			index++;
		}
		// The trailing "1=1" closes the chain of " AND " that every key adds. An empty map gives
		// just "1=1", which matches every row, so deleteWhere with an empty map removes the whole
		// table.
		whereClause+="1=1";
		result.put("whereClause", new String[]{whereClause});
		result.put("whereArgs", whereArgs);
		return result;
	}
	


	/**
	 * 合并学习时长后，删除该id的旧记录并插入新记录
	 * @param newScoModels
	 * @param cid
	 * @param isMustMerge
	 * @param context
	 */
	public static void mergeStudyTime(List<MCScormScoModel> newScoModels, String cid,boolean isMustMerge,Context context){
		// querySelected adds the user_id and site_code conditions itself, so only this user's
		// stored row for cid is read. It returns null when there is no row.
		List<MCScormScoModel> oldSco=querySelected("id=?", new String[]{cid}, context);
		int oldScoTime=Integer.parseInt(newScoModels.get(0).getStudy_time());
		// Old and new study times are summed only when a stored row exists and isMustMerge is
		// false. For example, 120 stored plus 30 new gives 150; otherwise the new time is kept.
		// Both values must parse as integers or parseInt throws.
		if(oldSco!=null&&oldSco.size()>0&&!isMustMerge){
			//有可能是第一次
			oldScoTime=Integer.parseInt(oldSco.get(0).getStudy_time());
			int newScoTime=Integer.parseInt(newScoModels.get(0).getStudy_time());
		    oldScoTime+=newScoTime;
		}
		// Only the first model's study time is changed; any other models in the list are inserted
		// as they are.
		newScoModels.get(0).setStudy_time(oldScoTime+"");
		
		// All rows with this id for the current user and site are deleted before the list is
		// inserted, so the stored rows for it are replaced by the rows in newScoModels.
		Map<String,String> deleteWhere=new HashMap<String,String>();
		deleteWhere.put("id", cid);
		deleteWhere.put("user_id", ConfigStore.getValue(AppConstants.KEY_USER_ID,
				MoocApplication.getInstance()).toString());
		deleteWhere.put("site_code", ConfigStore.getValue(AppConstants.KEY_SITE_CODE,
				MoocApplication.getInstance()).toString());
		deleteWhere(deleteWhere, context);
		//插入新数据
		ScormScoDbUtil.bulkInsertScos(newScoModels, context);
	}

    /**
     * Wraps the one model in a list so single and bulk inserts share the same conversion; the
     * result is the provider's inserted-row count.
     */
    public static int insertSco(MCScormScoModel scoModel,Context context)
    {
        List<MCScormScoModel> newScoModels= new ArrayList<MCScormScoModel>();
        newScoModels.add(scoModel);
        return bulkInsertScos(newScoModels, context);
    }
	
	/**
	 * 批量插入
	 * @param scoModelModels
	 * @param context
	 */
		public static int bulkInsertScos(List<MCScormScoModel> scoModelModels,Context context){
	        ContentResolver cr = context.getContentResolver();
		    // Each model is converted separately, so user_id, site_code and the timestamps are
		    // read again for every row.
		    ContentValues[] values=new ContentValues[scoModelModels.size()];
		    for(int i=0;i<scoModelModels.size();i++){
		    	values[i]=toContentValues(scoModelModels.get(i));
		    }
		    int count = cr.bulkInsert(DownloadProvider.CourseStudyTable.CONTENT_URI, values);
		    return count;
		}
	
	
	/**
	 * Builds one insert row: id and courseId from the model, user_id and site_code from
	 * ConfigStore, and create_time and update_time both formatted with DateUtils.DEFAULT_PATTERN
	 * at conversion time.
	 */
	private static ContentValues toContentValues(MCScormScoModel scoModel){
		String user_id = ConfigStore.getValue(AppConstants.KEY_USER_ID,
				MoocApplication.getInstance()).toString();
		String site_code = ConfigStore.getValue(AppConstants.KEY_SITE_CODE,
				MoocApplication.getInstance()).toString();
		ContentValues values = new ContentValues();
		values.put("id", scoModel.getId());
		values.put("courseId", scoModel.getCid());
		values.put("user_id", user_id);
		values.put("site_code", site_code);
		values.put("title",scoModel.getTitle());
		values.put("record_time",scoModel.getRecordTime());
		
		//非空检测
		values.put("study_time",scoModel.getStudy_time()==null?"0":scoModel.getStudy_time());
		
		String totalTimeString=scoModel.getTotal_time();
		//检测空串
		if(totalTimeString==null||"".equals(totalTimeString)||("null").equals(totalTimeString)){
			totalTimeString="00:00:00";
		}
		// A value such as "01:30:00" splits into three parts and is stored unchanged. Any other
		// shape is taken as a count of seconds.
		String[] totalTimes=totalTimeString.split(":");
		//如果不是时:分:秒格式，则按秒数转换
		if(totalTimes.length!=3){
			String durationString=totalTimeString;
			// For example "90" becomes 90 × 1000 = 90000 milliseconds before TimeUtils.formatTime
			// formats it. A value that is neither h:m:s nor a whole number makes Long.valueOf
			// throw.
			totalTimeString=TimeUtils.formatTime(Long.valueOf(durationString)*1000);
		}
		values.put("total_time",totalTimeString);
		values.put("total_study_time",scoModel.getTotal_study_time());
		values.put("type", scoModel.getType());
		values.put("create_time", DateUtils.format(DateUtils.DEFAULT_PATTERN));
		values.put("update_time", DateUtils.format(DateUtils.DEFAULT_PATTERN));
		return values;
	}
	
	public static List<MCScormScoModel> queryAllScos(Context context) {
		// A null selection becomes "1=1" in querySelected, so this returns every row for the
		// current user and site.
		return querySelected(null,null,context);
	}

	public static List<MCScormScoModel> querySelected(String selection, String[] selectionArgs, Context context) {
		List<MCScormScoModel> scoModelModels=null;
		Cursor cursor=null;

		try {
			ContentResolver cr = context.getContentResolver();
			//在参数末尾追加用户id和站点
			String[] args;
			if(selectionArgs==null){
				args=new String[2];
			}else{
				// The caller's arguments are copied into a longer array, and the two extra slots
				// at the end are left for the user and site values.
				args=Arrays.copyOf(selectionArgs, selectionArgs.length+2);
			}
			String user_id = ConfigStore.getValue(AppConstants.KEY_USER_ID,
					MoocApplication.getInstance()).toString();
			String site_code = ConfigStore.getValue(AppConstants.KEY_SITE_CODE,
					MoocApplication.getInstance()).toString();
			// site_code goes in the last slot and user_id in the one before it, matching the order
			// of " and user_id=? and site_code=?" that is appended to the selection. With
			// selectionArgs {"a1"} the array is {"a1", user_id, site_code}.
			args[args.length-1]=site_code;
			args[args.length-2]=user_id;
			cursor = cr.query(DownloadProvider.CourseStudyTable.CONTENT_URI,
					null, (selection==null?"1=1":selection)+" and user_id=? and site_code=? ", args, null);
			while (cursor.moveToNext()) {
				// The list is only created once a row exists, so no match gives null, as does any
				// exception caught below.
				if(scoModelModels==null) scoModelModels=new ArrayList<MCScormScoModel>();
				MCScormScoModel  scoModel = new MCScormScoModel();
				
				scoModel.setId(cursor.getString(cursor.getColumnIndex("id")));
				scoModel.setCid(cursor.getString(cursor.getColumnIndex("courseId")));
				scoModel.setTitle(cursor.getString(cursor
						.getColumnIndex("title")));
				scoModel.setRecordTime(cursor.getString(cursor.getColumnIndex("record_time")));
				scoModel.setStudy_time(cursor.getString(cursor.getColumnIndex("study_time")));
				scoModel.setTotal_time(cursor.getString(cursor.getColumnIndex("total_time")));
				//防止出现null
				String totalStudyTimeString=cursor.getString(cursor.getColumnIndex("total_study_time"));
				// An empty or "null" total_study_time is read back as "0", so callers can parse it
				// as a number.
				if(totalStudyTimeString==null||"".equals(totalStudyTimeString)||("null").equals(totalStudyTimeString)){
					totalStudyTimeString="0";
				}
				scoModel.setTotal_study_time(totalStudyTimeString);
				scoModel.setType(cursor.getString(cursor
						.getColumnIndex("type")));

                scoModelModels.add(scoModel);
			}
		} catch (Exception e) {
			// Any failure, including a cursor error or a missing column, is only printed. The
			// caller gets whatever was collected before it, or null.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				 cursor.close();
		}
		return scoModelModels;
	}

	/**
	 * 
	 * @param context
	 * @param selectionSql 以"and ......."写入，请检验传入的sql的正确性
	 * @return
	 */
	public static List<MCScormScoModel> queryScos(Context context,String selectionSql) {
		List<MCScormScoModel> scoModels=null;
		// selectionSql must begin with " and". Unlike querySelected, total_study_time is returned
		// exactly as stored. The result is null when nothing matches.
		String where=RequestUtils.getUserSelection(null)+selectionSql;
		// RequestUtils.getUserSelection(null) gives the base condition, and selectionSql is added
		// to it as raw SQL with no arguments.
		Cursor cursor = context.getContentResolver().query(
				DownloadProvider.CourseStudyTable.CONTENT_URI, null,
				where, null, null);
		try {
			while (cursor != null && cursor.moveToNext()) {
				if(scoModels==null) scoModels=new ArrayList<MCScormScoModel>();
				MCScormScoModel  scoModel = new MCScormScoModel();
				
				scoModel.setId(cursor.getString(cursor.getColumnIndex("id")));
				scoModel.setCid(cursor.getString(cursor.getColumnIndex("courseId")));
				scoModel.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				scoModel.setRecordTime(cursor.getString(cursor.getColumnIndex("record_time")));
				scoModel.setStudy_time(cursor.getString(cursor.getColumnIndex("study_time")));
				scoModel.setTotal_time(cursor.getString(cursor.getColumnIndex("total_time")));
				scoModel.setTotal_study_time(cursor.getString(cursor.getColumnIndex("total_study_time")));
				scoModel.setType(cursor.getString(cursor.getColumnIndex("type")));
				
				scoModels.add(scoModel);
				Logger.log("querySco", "title:"+scoModel.getTitle());
			}
		} finally {
			if(cursor!=null)
				 cursor.close();
		}
		return scoModels;
	}
}
