/*
 * Room queries for the cache_data table, each looked up by cacheKey.
 */
package com.evmevik.dataoffice1.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface CacheDataDao {
    // 无此 key 时返回 0
    @Query("SELECT id FROM cache_data WHERE cacheKey = :cacheKey")
    int getCacheDataId(String cacheKey);

    /**
     * cacheKey is unique, so inserting an existing key replaces that row, and with id 0 the new
     * row gets a freshly generated id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCacheData(CacheDataEntity cacheDataEntity);

    @Query("SELECT * FROM cache_data WHERE cacheKey = :cacheKey")
    CacheDataEntity getCacheData(String cacheKey);

    /**
     * Matches rows by primary key id, so the entity must carry the id read back from the table; a
     * new entity with id 0 updates nothing.
     */
    @Update
    void updateCacheData(CacheDataEntity cacheDataEntity);

    // 取该 key 最新的一行
    @Query("SELECT * FROM cache_data WHERE cacheKey = :cacheKey ORDER BY id DESC LIMIT 1")
    CacheDataEntity getCacheDataDes(String cacheKey);
}
