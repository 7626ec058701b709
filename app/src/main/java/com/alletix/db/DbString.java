/*
 * Names the cache table and schema version and lists the codes kept in its state column;
 * CACHE_NULL marks an update argument to leave unchanged.
 */
package com.alletix.db;

public class DbString {
	//数据库版本ID
	public static int CACHE_VERSION_ID = 2;
	
	public static String CACHE_DB = "cache";
	public static  int CACHE_NULL = -1,
			//0缓存中
		   			CACHE_WORK = 0,
					//1缓存完成
					CACHE_END = 1,
					//2等待中，排队中等待下载
					CACHE_WATI = 2,
					//3暂停中
					CACHE_PAUSE = 3,
					//4 失败
					CACHE_FAIL = 4,
					//5 下载中
					CACHE_DOWNLOADING = 5,
		            //6 中断停止
		            CACHE_STOP = 6;
	
}
