/*
 * Implements CacheDatabase with a fixed schema of four cache tables, each keyed by an integer uid.
 * Room calls createOpenHelper and createInvalidationTracker while setting the database up. The
 * open helper's delegate then creates, drops or validates the tables as the file is created,
 * migrated or opened. clearAllTables empties all four tables, and cacheDao lazily creates one
 * shared CacheDaoImpl.
 */
package com.bramerel.positioning.utils.cache;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bramerel.positioning.positioning.CacheDaoImpl;
import com.bramerel.positioning.positioning.PositionSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class CacheDatabase_Impl extends CacheDatabase {
    /**
     * Starts as null and is filled once by cacheDao. It is volatile so the unlocked first read in
     * cacheDao sees a fully built object.
     */
    public volatile PositionSource dao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate declares schema version 1. The first string after it is the same value
        // createAllTables writes into room_master_table, which RoomOpenHelper reads on open to
        // detect a schema mismatch.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Runs when the database file is new. IF NOT EXISTS makes each statement harmless on a
            // repeat run. The text columns of the building and floor tables allow null; every
            // latlon and timestamp column is NOT NULL.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `current_building_table` (`uid` INTEGER NOT NULL, `buildingId` TEXT, PRIMARY KEY(`uid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `current_floor_table` (`uid` INTEGER NOT NULL, `id` TEXT, `ordinal` INTEGER NOT NULL, `code` TEXT, PRIMARY KEY(`uid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `current_latlon_table` (`uid` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `accuracy` REAL NOT NULL, PRIMARY KEY(`uid`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `last_scan_wifi_timestamp_table` (`uid` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
                // INSERT OR REPLACE on a fixed id keeps exactly one row, which holds the identity
                // hash checked on later opens.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3d0eb472e70aca37874e24ccbfe8bb81')");
            }

            // Drops only the four cache tables and keeps room_master_table. Then each registered
            // callback is told of the destructive migration; mCallbacks is null when none were
            // registered.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `current_building_table`");
                _db.execSQL("DROP TABLE IF EXISTS `current_floor_table`");
                _db.execSQL("DROP TABLE IF EXISTS `current_latlon_table`");
                _db.execSQL("DROP TABLE IF EXISTS `last_scan_wifi_timestamp_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Forwards first-time creation to each registered callback, if any.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Stores the handle and starts the invalidation tracker before user callbacks run, so
            // those callbacks see a ready database.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes Room's FTS sync triggers before any migration runs.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // No extra steps are needed after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Checks the tables in order: building, floor, latlon, then Wi-Fi timestamp. For each,
            // it builds the expected TableInfo, reads the live one with TableInfo.read and
            // compares them. The first mismatch returns a failure naming the table, its entity and
            // both descriptions. For example, if current_floor_table had a nullable ordinal, the
            // building check passes and the floor check fails.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsCurrentBuildingTable = new HashMap<String, TableInfo.Column>(2);
                // Column arguments are name, SQL type, NOT NULL, position in the primary key (1
                // for uid, 0 for columns outside the key) and default value.
                _columnsCurrentBuildingTable.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentBuildingTable.put("buildingId", new TableInfo.Column("buildingId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // Both sets are empty because the expected table has no foreign keys or indices.
                final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentBuildingTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCurrentBuildingTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCurrentBuildingTable = new TableInfo("current_building_table", _columnsCurrentBuildingTable, _foreignKeysCurrentBuildingTable, _indicesCurrentBuildingTable);
                final TableInfo _existingCurrentBuildingTable = TableInfo.read(_db, "current_building_table");
                if (!_infoCurrentBuildingTable.equals(_existingCurrentBuildingTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "current_building_table(com.bramerel.positioning.utils.cache.CurrentBuildingEntity).\n"
                            + " Expected:\n" + _infoCurrentBuildingTable + "\n"
                            + " Found:\n" + _existingCurrentBuildingTable);
                }
                // The floor table expects uid and ordinal NOT NULL, with id and code nullable.
                final HashMap<String, TableInfo.Column> _columnsCurrentFloorTable = new HashMap<String, TableInfo.Column>(4);
                _columnsCurrentFloorTable.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentFloorTable.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentFloorTable.put("ordinal", new TableInfo.Column("ordinal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentFloorTable.put("code", new TableInfo.Column("code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentFloorTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCurrentFloorTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCurrentFloorTable = new TableInfo("current_floor_table", _columnsCurrentFloorTable, _foreignKeysCurrentFloorTable, _indicesCurrentFloorTable);
                final TableInfo _existingCurrentFloorTable = TableInfo.read(_db, "current_floor_table");
                if (!_infoCurrentFloorTable.equals(_existingCurrentFloorTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "current_floor_table(com.bramerel.positioning.utils.cache.CurrentFloorEntity).\n"
                            + " Expected:\n" + _infoCurrentFloorTable + "\n"
                            + " Found:\n" + _existingCurrentFloorTable);
                }
                // Every latlon column is NOT NULL, matching the INTEGER and REAL types in
                // createAllTables.
                final HashMap<String, TableInfo.Column> _columnsCurrentLatlonTable = new HashMap<String, TableInfo.Column>(5);
                _columnsCurrentLatlonTable.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentLatlonTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentLatlonTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentLatlonTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCurrentLatlonTable.put("accuracy", new TableInfo.Column("accuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentLatlonTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCurrentLatlonTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCurrentLatlonTable = new TableInfo("current_latlon_table", _columnsCurrentLatlonTable, _foreignKeysCurrentLatlonTable, _indicesCurrentLatlonTable);
                final TableInfo _existingCurrentLatlonTable = TableInfo.read(_db, "current_latlon_table");
                if (!_infoCurrentLatlonTable.equals(_existingCurrentLatlonTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "current_latlon_table(com.bramerel.positioning.utils.cache.CurrentLatLonEntity).\n"
                            + " Expected:\n" + _infoCurrentLatlonTable + "\n"
                            + " Found:\n" + _existingCurrentLatlonTable);
                }
                // The Wi-Fi scan timestamp table has two NOT NULL integer columns.
                final HashMap<String, TableInfo.Column> _columnsLastScanWifiTimestampTable = new HashMap<String, TableInfo.Column>(2);
                _columnsLastScanWifiTimestampTable.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLastScanWifiTimestampTable.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLastScanWifiTimestampTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLastScanWifiTimestampTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLastScanWifiTimestampTable = new TableInfo("last_scan_wifi_timestamp_table", _columnsLastScanWifiTimestampTable, _foreignKeysLastScanWifiTimestampTable, _indicesLastScanWifiTimestampTable);
                final TableInfo _existingLastScanWifiTimestampTable = TableInfo.read(_db, "last_scan_wifi_timestamp_table");
                if (!_infoLastScanWifiTimestampTable.equals(_existingLastScanWifiTimestampTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "last_scan_wifi_timestamp_table(com.bramerel.positioning.utils.cache.LastScanWifiTimestampEntity).\n"
                            + " Expected:\n" + _infoLastScanWifiTimestampTable + "\n"
                            + " Found:\n" + _existingLastScanWifiTimestampTable);
                }
                // Reached only when all four tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "3d0eb472e70aca37874e24ccbfe8bb81", "69dbd5cbb4c7ab9ad7ba4b3879c43544");
        // The file name comes from the Room configuration; CacheDatabase.getInstance passes
        // "cache-database". The callback above is attached here.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * There are no shadow tables or views. Observers are notified of changes to the four listed
     * tables.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "current_building_table","current_floor_table","current_latlon_table","last_scan_wifi_timestamp_table");
    }

    /**
     * Deletes all rows in one transaction. If a DELETE throws, endTransaction in the finally block
     * rolls the work back.
     */
    @Override
    public void clearAllTables() {
        // The main-thread check is skipped when main-thread queries are allowed, which
        // CacheDatabase enables.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `current_building_table`");
            _db.execSQL("DELETE FROM `current_floor_table`");
            _db.execSQL("DELETE FROM `current_latlon_table`");
            _db.execSQL("DELETE FROM `last_scan_wifi_timestamp_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint, with its cursor closed at once, followed by VACUUM shrinks
            // the file after the deletes. SQLite rejects VACUUM inside a transaction, so it runs
            // only when none is open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked creation locked on this instance, so every caller gets the same CacheDaoImpl.
     */
    @Override
    public PositionSource cacheDao() {
        if (dao != null) {
            return dao;
        } else {
            synchronized(this) {
                if(dao == null) {
                    dao = new CacheDaoImpl(this);
                }
                return dao;
            }
        }
    }
}
