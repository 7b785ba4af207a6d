/*
 * Performs the same Room cache save and load, but delivers results on the main thread. Each call
 * builds a Handler on the main Looper, does the database work on its own one-thread executor, then
 * sends a WHAT_AFTER message that the handler turns into the callback. saveData stores the object
 * as Gson JSON, inserting when the key has no row and updating only when the JSON changed. getData
 * hands back the raw stored JSON string without parsing it, leaving conversion to the caller.
 */
package com.evmevik.dataoffice1.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
public class RoomHelper2 {
    /**
     * Message code used by both handlers to recognise the completion message; messages with any
     * other what value are ignored.
     */
    private static final int WHAT_AFTER = 15;

    /**
     * 保存数据
     * @param cacheKey
     * @param cacheData
     * @param callback
     */
    public static void saveData(final String cacheKey, final Object cacheData, DataSaveCallback callback) {
        if(TextUtils.isEmpty(cacheKey) || cacheData==null){
            return;
        }

        // Created before the worker starts, so the message sent later always has a target.
        // handleMessage runs on the main thread, so afterSaving may touch views.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what ==WHAT_AFTER) {
                    if (callback != null) {
                        callback.afterSaving();
                    }
                    // Clears anything else still queued on this one-off handler once the callback
                    // has run.
                    removeCallbacksAndMessages(null);
                }
            }
        };

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1), r -> new Thread(r));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(()->{
            String cacheDataStr = new Gson().toJson(cacheData);
            CacheDataDao cacheDataDao = DataOfficeDatabase.getInstance(MainApplication.getInstance()).getCacheDataDao();
            CacheDataEntity cacheDataEntity = new CacheDataEntity(cacheKey, cacheDataStr);
            // An id of 0 is read as no stored row for this key, which leads to an insert.
            int id = cacheDataDao.getCacheDataId(cacheKey);
            if(id==0){
                cacheDataDao.insertCacheData(cacheDataEntity);
            }else{
                String oldJson = cacheDataDao.getCacheData(cacheKey).cacheData;
                if(TextUtils.equals(oldJson, cacheDataStr)==false){
                    cacheDataEntity.id = id;
                    cacheDataDao.updateCacheData(cacheDataEntity);
                }
            }

            // Sent only after the write path completes. If a database call throws first, no
            // message is sent and afterSaving is not called.
            Message message = handler.obtainMessage();
            message.what = WHAT_AFTER;
            handler.sendMessage(message);
            threadPoolExecutor.shutdown();
        });
    }

    /**
     * 获得数据
     * @param cacheKey
     * @param getCallback
     */
    public static void getData(final String cacheKey, DataGetCallback getCallback){
        if(TextUtils.isEmpty(cacheKey)){
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg != null && msg.what == WHAT_AFTER ) {
                    String cacheDataJson = (String)msg.obj;
                    if(getCallback!=null){
                        getCallback.afterGetting(cacheDataJson);
                    }
                    removeCallbacksAndMessages(null);
                }
            }
        };

        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(1, 1, 100L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(1), r -> new Thread(r));
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        threadPoolExecutor.execute(()->{
            // Stays null when no row exists or the read throws, so the callback then receives
            // null.
            String cacheDataStr = null;
            try {
                CacheDataEntity cacheDataEntity = DataOfficeDatabase.getInstance(MainApplication.getInstance()).getCacheDataDao().getCacheDataDes(cacheKey);
                if(cacheDataEntity!=null){
                    cacheDataStr = cacheDataEntity.cacheData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so that the main thread always gets a reply, even after an
                // exception, and the executor is always shut down.
                Message message = handler.obtainMessage();
                message.what = WHAT_AFTER;
                message.obj = cacheDataStr;
                handler.sendMessage(message);
                threadPoolExecutor.shutdown();
            }
        });

    }


    public interface DataSaveCallback{
        void afterSaving();
    }
    public interface DataGetCallback{
        void afterGetting(String cacheDataStr);
    }

}
