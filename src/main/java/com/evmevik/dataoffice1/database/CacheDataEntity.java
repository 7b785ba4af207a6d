package com.evmevik.dataoffice1.database;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 缓存数据表：每个 cacheKey 一行，cacheData 为 Gson 序列化后的 JSON
 */
@Entity(tableName = "cache_data", indices = {@Index(value = "cacheKey", unique = true)})
public class CacheDataEntity {
    // The constructor leaves it at 0, which Room treats as unset and replaces with a generated id
    // on insert.
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String cacheKey;
    public String cacheData;

    public CacheDataEntity(String cacheKey, String cacheData) {
        this.cacheKey = cacheKey;
        this.cacheData = cacheData;
    }
}
