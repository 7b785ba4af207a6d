/*
 * Saves objects as Gson JSON in the Room cache table under a string key and reads them back. Each
 * call does its database work on its own single-thread executor. saveData inserts a row when the
 * key has none, and otherwise rewrites the row only when the JSON has changed. getData loads the
 * row and turns the JSON back into the requested class. Both report through optional before and
 * after callbacks, which run on that worker thread, so callers must switch threads themselves
 * before touching views.
 */
package com.evmevik.dataoffice1.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evmevik.dataoffice1.MainApplication;
import com.evmevik.dataoffice1.database.CacheDataDao;
import com.evmevik.dataoffice1.database.CacheDataEntity;
import com.evmevik.dataoffice1.database.DataOfficeDatabase;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Room操作类
 */
public class RoomHelper {

    /**
     * 保存数据
     * @param cacheKey
     * @param cacheData
     * @param callback
     */
    public static void saveData(final String cacheKey, final Object cacheData, IDatabaseSaveDataCallback callback) {
        // Nothing runs and no callback fires for an empty key or null data.
        if(TextUtils.isEmpty(cacheKey) || cacheData==null){
            return;
        }

        // Each call gets a private pool with one thread, a queue of one and a 100 ms core-thread
        // timeout, so the idle thread can end; the shutdown at the end of the task releases it.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1), r -> new Thread(r));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(()->{
            if(callback!=null){
                callback.beforeSaving();
            }

            String json = new Gson().toJson(cacheData);
            CacheDataDao cacheDataDao = DataOfficeDatabase.getInstance(MainApplication.getInstance()).getCacheDataDao();
            CacheDataEntity cacheDataEntity = new CacheDataEntity(cacheKey, json);
            // An id of 0 is taken to mean that no row exists for the key yet, which leads to an
            // insert.
            int id = cacheDataDao.getCacheDataId(cacheKey);
            if(id==0){
                cacheDataDao.insertCacheData(cacheDataEntity);
            }else{
                String oldJson = cacheDataDao.getCacheData(cacheKey).cacheData;
                // Equal JSON skips the write. Copying the existing id onto the new entity makes
                // the update replace that row instead of adding a second one for the same key.
                if(TextUtils.equals(oldJson, json)==false){
                    cacheDataEntity.id = id;
                    cacheDataDao.updateCacheData(cacheDataEntity);
                }
            }

            if(callback!=null){
                callback.afterSaving();
            }
            threadPoolExecutor.shutdown();
        });
    }

    /**
     * 获得数据
     * @param cacheKey
     * @param clazz
     * @param callback
     * @param <T>
     */
    public static <T> void getData(final String cacheKey, Class<T> clazz, IDatabaseGetDataCallback<T> callback){
        if(TextUtils.isEmpty(cacheKey)){
            return;
        }

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1), r -> new Thread(r));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(()->{
            if(callback!=null){
                callback.beforeGetting();
            }
            CacheDataEntity cacheDataEntity = DataOfficeDatabase.getInstance(MainApplication.getInstance()).getCacheDataDao().getCacheDataDes(cacheKey);
            // A missing row and an empty stored string both end in afterGetting(null), so callers
            // cannot tell them apart.
            if(cacheDataEntity!=null && TextUtils.isEmpty(cacheDataEntity.cacheData)==false ){
                T cacheData = new Gson().fromJson(cacheDataEntity.cacheData, clazz);
                if(callback!=null){
                    callback.afterGetting(cacheData);
                }
            }else{
                if(callback!=null){
                    callback.afterGetting(null);
                }
            }
            threadPoolExecutor.shutdown();
        });

    }

    public interface IDatabaseSaveDataCallback {
        void beforeSaving();
        void afterSaving();
    }
    public interface IDatabaseGetDataCallback<T> {
        void beforeGetting();
        void afterGetting(T cacheData);
    }
}
