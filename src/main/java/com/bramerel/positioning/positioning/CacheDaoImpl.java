/*
 * Implements PositionSource on top of Room's SQLite connection: each add writes the latest
 * building label, GPS fix, floor record or Wi-Fi scan time with INSERT OR REPLACE, and the
 * matching get reads it back into a new object. Writes and reads on one table use the same uid and
 * the same column order. release and clear delete rows, so later gets return null until the next
 * add.
 */
package com.bramerel.positioning.positioning;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The DAO behind CacheDatabase: four single-row tables (row uid 1) of the schema that
 * CacheDatabase_Impl creates. Each add replaces its row; each get returns null while the row is
 * missing. Values go to SQLite as bound parameters.
 */
public class CacheDaoImpl implements PositionSource {

    /**
     * Every statement, write or read, uses this one uid.
     */
    private static final int UID = 1;

    private final RoomDatabase database;

    public CacheDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    /**
     * The database is asked from Room's open helper on each call rather than held in a field.
     */
    private SupportSQLiteDatabase db() {
        return database.getOpenHelper().getWritableDatabase();
    }

    @Override
    public void addLocationListener(SensorTag l) {
        // The tag's label is stored as the buildingId column.
        db().execSQL("INSERT OR REPLACE INTO `current_building_table` (`uid`,`buildingId`) VALUES (?,?)",
                new Object[]{UID, l.getLabel()});
    }

    @Override
    public void addMotionListener(GpsFix l) {
        db().execSQL("INSERT OR REPLACE INTO `current_latlon_table` (`uid`,`timestamp`,`latitude`,`longitude`,`accuracy`) VALUES (?,?,?,?,?)",
                new Object[]{UID, l.getTimestamp(), l.getLatitude(), l.getLongitude(), l.getAccuracy()});
    }

    @Override
    public void addReadingListener(FloorRecord l) {
        // venueId, floorIndex and floorName go to id, ordinal and code; getReading reads them back
        // in that order.
        db().execSQL("INSERT OR REPLACE INTO `current_floor_table` (`uid`,`id`,`ordinal`,`code`) VALUES (?,?,?,?)",
                new Object[]{UID, l.getVenueId(), l.getFloorIndex(), l.getFloorName()});
    }

    @Override
    public void addStatusListener(TimedEvent l) {
        db().execSQL("INSERT OR REPLACE INTO `last_scan_wifi_timestamp_table` (`uid`,`timestamp`) VALUES (?,?)",
                new Object[]{UID, l.getTimestamp()});
    }

    @Override
    public SensorTag getLastLocation() {
        try (Cursor c = db().query("SELECT `buildingId` FROM `current_building_table` WHERE `uid` = ?", new Object[]{UID})) {
            if (!c.moveToFirst()) {
                return null;
            }
            SensorTag tag = new SensorTag();
            // A NULL buildingId comes back as a tag with a null label, not as a null tag.
            tag.setLabel(c.isNull(0) ? null : c.getString(0));
            return tag;
        }
    }

    @Override
    public FloorRecord getReading() {
        // Columns are read by index, so the SELECT order must match the getters below.
        try (Cursor c = db().query("SELECT `id`,`ordinal`,`code` FROM `current_floor_table` WHERE `uid` = ?", new Object[]{UID})) {
            if (!c.moveToFirst()) {
                return null;
            }
            FloorRecord floor = new FloorRecord();
            floor.setVenueId(c.isNull(0) ? null : c.getString(0));
            floor.setFloorIndex(c.getInt(1));
            floor.setFloorName(c.isNull(2) ? null : c.getString(2));
            return floor;
        }
    }

    @Override
    public TimedEvent getStatus() {
        try (Cursor c = db().query("SELECT `timestamp` FROM `last_scan_wifi_timestamp_table` WHERE `uid` = ?", new Object[]{UID})) {
            // Null means no scan time has been stored since the table was last emptied.
            return c.moveToFirst() ? new TimedEvent(c.getLong(0)) : null;
        }
    }

    @Override
    public GpsFix getMotionState() {
        // Index 0 to 3 follow the SELECT order: timestamp, latitude, longitude, accuracy.
        try (Cursor c = db().query("SELECT `timestamp`,`latitude`,`longitude`,`accuracy` FROM `current_latlon_table` WHERE `uid` = ?", new Object[]{UID})) {
            if (!c.moveToFirst()) {
                return null;
            }
            GpsFix fix = new GpsFix();
            fix.setTimestamp(c.getLong(0));
            fix.setLatitude(c.getDouble(1));
            fix.setLongitude(c.getDouble(2));
            fix.setAccuracy(c.getFloat(3));
            return fix;
        }
    }

    /**
     * Forgets the last position: the location row goes.
     */
    @Override
    public void release() {
        // Building and floor rows are left in place; clear removes those.
        db().execSQL("DELETE FROM `current_latlon_table`");
    }

    /**
     * Forgets the building and floor, as when the last location lies outdoors.
     */
    @Override
    public void clear() {
        // The location row is left in place; release removes it.
        db().execSQL("DELETE FROM `current_building_table`");
        db().execSQL("DELETE FROM `current_floor_table`");
    }
}
