/*
 * Manages the cache table of downloaded lessons: inserts rows, reads them back as CacheDbBean
 * lists, changes their state or metadata, and deletes rows together with their files on disk.
 * Every query, update and delete adds userId=? bound to IcString.userId, so each user sees and
 * changes only their own rows, and that value must be set before any call. Deletes, and changes to
 * state or memory, post EventBus events (UpdateProgressToH5Event, NotifyDownloadActivityEvent).
 * Reads go through cursor2List, which returns null rather than an empty list when nothing matches.
 */
package com.alletix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.text.TextUtils;

import com.alletix.download.DownloadUtil;
import com.alletix.download.KeTangTask;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.UpdateProgressToH5Event;
import com.alletix.icouse.IcString;
import com.alletix.icouse.bean.NotifyDownloadActivityEvent;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CacheDbCenter {
	
	/**
	 * Used by the toast callbacks in deleteByM3U8Path, which act only while it is non-null. It is
	 * the context from the first getInstance call.
	 */
	private Context context;
	private static CacheDbCenter cacheDbCenter;
	private BaseHelper helper;
	
	private OnCacheStateChanageListener listener;
	
	/**
	 * Same double-checked singleton as BaseHelper; later calls ignore their context argument.
	 */
	public static CacheDbCenter getInstance(Context context){
		if(cacheDbCenter == null){
			synchronized (CacheDbCenter.class) {
				if(cacheDbCenter == null){
					 cacheDbCenter = new CacheDbCenter(context);
				}
			}
		}
		return cacheDbCenter;
	}
	
	private CacheDbCenter(Context context){
		this.context = context;
		LogUtils.w("print", "创建CacheDbCenter对象");
		helper = BaseHelper.getInstance(context);
	}
	
	/**
	 * Stores the bean's own userId, not IcString.userId, so the filtered reads find the row only
	 * when the two match. There is no duplicate check: inserting the same course and lesson twice
	 * gives two rows.
	 */
	public void insert(CacheDbBean cacheDbBean){
    	LogUtils.e("print", "插入 cacheDbBean=" + cacheDbBean);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues(); 
		values.put("courseId", cacheDbBean.getCourseId()); 
		values.put("lessonId", cacheDbBean.getLessonId()); 
		values.put("basePath", cacheDbBean.getBasePath()); 
		values.put("m3u8Path", cacheDbBean.getM3u8Path()); 
		values.put("lastTsName", cacheDbBean.getLastTsName()); 
		values.put("vid", cacheDbBean.getVid()); 
		values.put("state", cacheDbBean.getState()); 
		values.put("title", cacheDbBean.getTitle()); 
		values.put("definition", cacheDbBean.getDefinition()); 
		values.put("memory", cacheDbBean.getMemory()); 
		values.put("userId", cacheDbBean.getUserId()); 
		db.insert(DbString.CACHE_DB, null, values); 
	}
	
	/**
	 * 根据课程ID和课时ID，删除
	 */
	public void delete(String courseId,String lessonId){
		// Rows are looked up first so that each row's local files can be removed by
		// deleteByM3U8Path, which also deletes that row. The delete below then clears any rows
		// left over, such as those with a null m3u8Path.
		List<CacheDbBean> beans = getCacheList(courseId, lessonId);
		if(beans != null && beans.size()>0){
			for (int i = 0; i < beans.size(); i++) {
				CacheDbBean bean = beans.get(i);
				String m3u8Path = bean.getM3u8Path();
				if(m3u8Path != null){
					deleteByM3U8Path(m3u8Path);
				}
			}
		}
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DbString.CACHE_DB, "courseId=? and lessonId=? and userId=?", new String[]{courseId,lessonId, IcString.userId});
        // Posted even when no row matched.
        EventBus.getDefault().post(new UpdateProgressToH5Event(-1,courseId,lessonId));
	}
	
	public void delete(String courseId,String lessonId,String vid){
		// Same steps as the two-key delete, narrowed to one vid; files of other vids in the same
		// lesson are left alone.
		List<CacheDbBean> beans= getCacheListForLessonIdAndVid(courseId,lessonId,vid);
		if(beans != null && beans.size()>0){
			for (int i = 0; i < beans.size(); i++) {
				CacheDbBean bean = beans.get(i);
				String m3u8Path = bean.getM3u8Path();
				if(m3u8Path != null){
					deleteByM3U8Path(m3u8Path);
				}
			}
		}

		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DbString.CACHE_DB, "courseId=? and lessonId=? and vid=? and userId=?",new String[]{courseId,lessonId,vid, IcString.userId});
		EventBus.getDefault().post(new UpdateProgressToH5Event(-1,courseId,lessonId));
	}
	
    //根据m3u8文件地址，删除本地文件和数据库表cache中对应的记录
	public void deleteByM3U8Path(String m3u8Path){
		// File removal is handed to DownloadUtil with a callback. The row delete below runs
		// whichever callback fires.
		DownloadUtil.deleteAllFile(new KeTangTask.IRequestCallback() {
			@Override
			public void success(Object t) {
				if(context != null ){
					EventBus.getDefault().post(new NotifyDownloadActivityEvent());
					// The success object is turned into text for the toast by string
					// concatenation.
					ToastUtil.getInstance().toastMsg(""+t);
				}
			}
			@Override
			public void error(String errorMsg) {
				if(context != null ){
					ToastUtil.getInstance().toastMsg(errorMsg);
				}
			}
		}, m3u8Path);
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete(DbString.CACHE_DB, "m3u8Path=? and userId=?", new String[]{m3u8Path, IcString.userId });
	}
	
	/**
	 * Partial update keyed on course and lesson: a null string or a CACHE_NULL int leaves that
	 * column unchanged, and the call does nothing when either key is empty. Example: update(c, l,
	 * null, null, CACHE_NULL, null, CACHE_PAUSE) sets only state to 3 and posts one
	 * NotifyDownloadActivityEvent.
	 */
	public void update(String courseId,String lessonId,String m3u8Path, String lastTsName, int definition, String memory,int state){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(!TextUtils.isEmpty(courseId) && !TextUtils.isEmpty(lessonId)){
			if(m3u8Path != null){
				values.put("m3u8Path", m3u8Path);
			}
			if(lastTsName != null){
				values.put("lastTsName", lastTsName);
			}
			if(state != DbString.CACHE_NULL){
				values.put("state", state);	
				// The event is posted before the row is written below.
				EventBus.getDefault().post(new NotifyDownloadActivityEvent());
			}
			if(definition != DbString.CACHE_NULL){
				values.put("definition", definition);
			}
			if(memory != null){
				values.put("memory", memory);
				EventBus.getDefault().post(new NotifyDownloadActivityEvent());
			}
			db.update(DbString.CACHE_DB, values, "courseId=? and lessonId=? and userId=?", new String[]{courseId,lessonId, IcString.userId});
		}
	}
	
	public void setOnCacheStateChanageListener(OnCacheStateChanageListener listener){
		this.listener = listener;
	}
	
	/**
	 * Fills in vid and title for a course and lesson and skips null arguments. The key check here
	 * tests only for null, so empty strings are still used as keys.
	 */
	public void update(String courseId,String lessonId,String vid, String title){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		if(courseId != null && lessonId != null){
			if(vid != null){
				values.put("vid", vid);
			}
			if(title != null){
				values.put("title", title);
			}
			db.update(DbString.CACHE_DB, values, "courseId=? and lessonId=? and userId=?", new String[]{courseId,lessonId, IcString.userId});
		}
	}
	
	/**
	 * 把指定状态的缓存全部改为暂停缓存
	 */
	public void update(int state){
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("state", DbString.CACHE_PAUSE);
		db.update(DbString.CACHE_DB, values, "state=? and userId=?", new String[]{state+"",IcString.userId});
	}
	
	/**
	 * General form of the method above: update(CACHE_WATI, CACHE_PAUSE) moves waiting rows from
	 * state 2 to state 3.
	 */
	public void update(int oldState, int state){
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("state", state);
		db.update(DbString.CACHE_DB, values, "state=? and userId=?", new String[]{oldState+"", IcString.userId});
	}

	/**
	 * The only read that catches SQLiteDatabaseLockedException; in that case it returns null, the
	 * same as no rows.
	 */
	public List<CacheDbBean> getCacheList(){
    	List<CacheDbBean> list = null;
		try{
			SQLiteDatabase db = helper.getReadableDatabase(); 
			// Null columns select every column, _id included, so the distinct flag cannot merge
			// rows.
			Cursor cursor = db.query(true, DbString.CACHE_DB, null,"userId=?",new String[]{IcString.userId},null,null,null,null); 
			list = cursor2List(cursor);
		} catch (SQLiteDatabaseLockedException e) {
		}
		return list;
	}
	
	public List<CacheDbBean> getCacheList(String courseId){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"courseId=? and userId=?",new String[]{courseId, IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	/**
	 * Same filter as getCourseCacheListForComplete.
	 */
	public List<CacheDbBean> getCacheList1(String courseId,int state){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"courseId=? and state=? and userId=?",new String[]{courseId, state+"", IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	/**
	 * Same query as getCacheListForComplete.
	 */
	public List<CacheDbBean> getCacheList(int state){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"state=? and userId=?",new String[]{state+"",IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}	
	
	/**
	 * 根据课程ID和课时ID，查询
	 */
	public List<CacheDbBean> getCacheList(String courseId, String lessonId){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"courseId=? and lessonId=? and userId=?",new String[]{courseId, lessonId, IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	public List<CacheDbBean> getCacheListForBasePath(String basePath){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"basePath=? and userId=?",new String[]{basePath, IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	public List<CacheDbBean> getCacheListForM3U8Path(String m3u8Path){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"m3u8Path=? and userId=?",new String[]{m3u8Path, IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	/**
	 * 根据课程ID、课时ID和vid，查询
	 */
	public List<CacheDbBean> getCacheListForLessonIdAndVid(String courseId, String lessonId, String vid){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"courseId=? and lessonId=? and vid=? and userId=?",new String[]{courseId, lessonId, vid, IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	public List<CacheDbBean> getCacheListForVid(String vid){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"vid=? and userId=?",new String[]{vid, IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	public List<CacheDbBean> getCacheListForComplete(int state){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"state=? and userId=?",new String[]{state+"",IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	public List<CacheDbBean> getCourseCacheListForComplete(String courseId,int state){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"courseId=? and state=? and userId=?",new String[]{courseId,state+"", IcString.userId},null,null,null,null); 
		return cursor2List(cursor);
	}
	
	/**
	 * Rows whose state is not CACHE_END are paused one at a time through the seven-argument
	 * update, which posts a NotifyDownloadActivityEvent for each row. Returns true in every case,
	 * including when no row matched.
	 */
	public boolean setNoCompleteToPause(){
		SQLiteDatabase db = helper.getReadableDatabase(); 
		Cursor cursor = db.query(true, DbString.CACHE_DB, null,"state!=? and userId=?",new String[]{DbString.CACHE_END+"", IcString.userId},null,null,null,null); 
		List<CacheDbBean> list = cursor2List(cursor);
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				CacheDbBean bean = list.get(i);
				update(bean.getCourseId(), bean.getLessonId(),  null, null, DbString.CACHE_NULL, null, DbString.CACHE_PAUSE);
			}
		}
		
		return true;
	}
	
	/**
	 * Reads columns by name, so the column order in the table does not matter. It returns null,
	 * not an empty list, for a null or empty cursor and closes the cursor either way, so callers
	 * must check for null.
	 */
	public List<CacheDbBean> cursor2List(Cursor cursor){
		List<CacheDbBean> list = null;
		if(cursor != null && cursor.getCount() > 0){
			list = new ArrayList<CacheDbBean>();
			while(cursor.moveToNext()){
				String courseId = cursor.getString(cursor.getColumnIndex("courseId")); 
		        String lessonId = cursor.getString(cursor.getColumnIndex("lessonId")); 
		        String basePath = cursor.getString(cursor.getColumnIndex("basePath")); 
		        String m3u8Path = cursor.getString(cursor.getColumnIndex("m3u8Path")); 
		        String lastTsName = cursor.getString(cursor.getColumnIndex("lastTsName")); 
		        String vid = cursor.getString(cursor.getColumnIndex("vid")); 
		        String title = cursor.getString(cursor.getColumnIndex("title")); 
		        String memory = cursor.getString(cursor.getColumnIndex("memory")); 
		        int definition = cursor.getInt(cursor.getColumnIndex("definition")); 
		        int state = cursor.getInt(cursor.getColumnIndex("state"));
		        String userId = cursor.getString(cursor.getColumnIndex("userId"));
		        // The constructor takes title, definition, memory and state in that order, which
		        // differs from the table's column order.
		        CacheDbBean cacheDbBean = new CacheDbBean(courseId, lessonId, basePath, m3u8Path, lastTsName, vid, title, definition, memory, state,userId);
		        list.add(cacheDbBean);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}
	
	public interface OnCacheStateChanageListener{
		public void onCacheEnd();
	}
}
