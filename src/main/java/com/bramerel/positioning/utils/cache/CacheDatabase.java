/*
 * A Room database for the positioning cache, built once per process by getInstance; cacheDao
 * supplies its PositionSource.
 */
package com.bramerel.positioning.utils.cache;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bramerel.positioning.positioning.PositionSource;

public abstract class CacheDatabase extends RoomDatabase {
    public abstract PositionSource cacheDao();
    public static volatile CacheDatabase instance;

    /**
     * Uses double-checked locking on the volatile field. Later calls ignore their context
     * argument. allowMainThreadQueries lets DAO calls run on the UI thread.
     */
    public static CacheDatabase getInstance(Context context) {
        if (instance == null){
            synchronized (CacheDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            CacheDatabase.class,
                            "cache-database")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
