/*
 * Opens the SQLite file named after DbString.CACHE_DB at version DbString.CACHE_VERSION_ID and
 * keeps one shared helper for the process. On a fresh install onCreate builds the cache table with
 * every column, userId included; on an upgrade from version 1, onUpgrade adds the userId column
 * inside a transaction.
 */
package com.alletix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.alletix.icouse.utils.LogUtils;

public class BaseHelper extends SQLiteOpenHelper {
	
	private static BaseHelper helper;
	
	/**
	 * Double-checked locking: the outer null test skips the lock after the first call, and the
	 * inner test stops two racing threads from each building a helper. The first caller's context
	 * is the one kept.
	 */
	public static BaseHelper getInstance(Context context){
		if(helper == null){
			synchronized (BaseHelper.class) {
				if(helper == null){
					helper = new BaseHelper(context);
				}
			}
		}
		return helper;
	}
	private BaseHelper(Context context) {
		super(context,
				DbString.CACHE_DB + ".db", null, DbString.CACHE_VERSION_ID);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//创建cache表的sql语句
		 String sql = "create table " + DbString.CACHE_DB + "(_id integer "
		 		+ "primary key autoincrement,courseId varchar[50],lessonId " +
				"varchar[50],basePath varchar[500],m3u8Path varchar[500]," +
				"lastTsName varchar[200],vid varchar[200],state integer," +
				"title varchar[100],definition integer,memory varchar[20],userId " +
		 		"varchar[40]" + ")";
		 try {
			 db.execSQL(sql);
			 LogUtils.e("print", "数据库创建成功！！！");
		 } catch (SQLiteException e) {
			 e.printStackTrace();
			 LogUtils.e("print", "数据库创建失败！！！");
		 }
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtils.e("db", "onUpgrade...");
		// Only oldVersion 1 is migrated; any other starting version passes through with no schema
		// change.
		switch (oldVersion) {
		case 1:
            if (newVersion > 1) {
                db.beginTransaction();
                try {
                    upgradeDatabaseToVersion(db);
                    db.setTransactionSuccessful();
                } catch (Throwable th) {
                } finally {
                    db.endTransaction();
                }
            }
			break;
		default:
			break;
		}
	}
	
	private void upgradeDatabaseToVersion(SQLiteDatabase db) {
	     db.execSQL("ALTER TABLE "+DbString.CACHE_DB+" ADD COLUMN  userId");
	     LogUtils.e("db", "添加userID列成功");
	}
}
