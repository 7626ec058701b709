/*
 * Process-wide in-memory caches: one maps a URL key to a stored JSON object, and the other maps a
 * path to a poster bitmap, bounded by total bytes.
 */
package com.alletix.db;

import android.graphics.Bitmap;
import android.util.LruCache;

public class DownloadCache {

    /**
     * sizeOf is not overridden, so each entry counts as one and the limit of 8,388,608 is an entry
     * count, not bytes.
     */
    public static LruCache<String,Object> jsonMsg  = new LruCache<String, Object>(1024 * 1024 * 8);
    
    private static LruCache<String,Bitmap> coursePosters =  new LruCache<String, Bitmap>(1024 * 1024 * 12) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Entries are sized by pixel bytes, so the 12,582,912 limit is about 12 MB; for
            // example, a 100×100 ARGB_8888 bitmap costs 40,000.
            return value.getByteCount();
        }
    };

    public static Object getJsonMsg(String url){
        if(jsonMsg.get(url) != null){
            return jsonMsg.get(url);
        }else{
            return null;
        }
    }

    /**
     * Null keys or values are skipped, because LruCache.put throws on null.
     */
    public static void putJsonMsg(String url, Object json){
        if(url != null && json != null){
            jsonMsg.put(url,json);
        }
    }

    public static Bitmap getPosters(String path){
    	if(coursePosters != null)
    		return coursePosters.get(path);
    	else
    		return null;
    }

    public static void addPosters(String path, Bitmap bitmap){
    	if(coursePosters != null && path != null && bitmap != null)
    		coursePosters.put(path, bitmap);
    }
}
