/*
 * Room database holding only the cache table, opened lazily as a process-wide singleton.
 */
package com.evmevik.dataoffice1.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * No migrations are registered, so changing CacheDataEntity needs a version bump and a migration,
 * or Room fails when opening an existing file.
 */
@Database(entities = {CacheDataEntity.class}, version = 1, exportSchema = false)
public abstract class DataOfficeDatabase extends RoomDatabase {

    private static volatile DataOfficeDatabase sInstance;

    public abstract CacheDataDao getCacheDataDao();

    // Double-checked locking on the volatile field builds the database once. The builder does not
    // allow main-thread queries, so DAO calls must run off the main thread.
    public static DataOfficeDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DataOfficeDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), DataOfficeDatabase.class, "data_office.db").build();
                }
            }
        }
        return sInstance;
    }
}
