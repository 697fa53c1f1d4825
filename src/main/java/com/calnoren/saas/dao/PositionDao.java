/*
 * Persists Point entities in one SQLite table through the greenDAO base class. The base class
 * calls bindValues to fill insert and update statements, and readEntity or readKey to turn cursor
 * rows back into objects. Each column has one fixed position shared by the Properties ordinals,
 * the CREATE TABLE list, the one-based bind indexes and the zero-based cursor offsets, so adding
 * or moving a column means changing all four together. ID doubles as SQLite's rowid, and
 * updateKeyAfterInsert writes the rowid assigned on insert back to the entity.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.bgservice.Point;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Point to T_POINTS. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class PositionDao extends AbstractDao<Point, Long> {

    public static final String TABLENAME = "T_POINTS";

    /**
     * Properties of entity Point.<br/>
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name, and the ordinal must equal the column's position in createTable.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        /**
         * The field locTime lives in a column named USETIME, so hand-written SQL must use USETIME.
         */
        public final static Property locTime = new Property(1, String.class, "locTime", false, "USETIME");
        public final static Property lon = new Property(2, String.class, "lon", false, "LON");
        public final static Property lat = new Property(3, String.class, "lat", false, "LAT");
        public final static Property radius = new Property(4, Float.class, "radius", false, "RADIUS");
        public final static Property appState = new Property(5, Integer.class, "appState", false, "APPSTATE");
        public final static Property speed = new Property(6, Float.class, "speed", false, "SPEED");
        public final static Property direction = new Property(7, Float.class, "direction", false, "DIRECTION");
        public final static Property height = new Property(8, Double.class, "height", false, "HEIGHT");
        public final static Property expandData = new Property(9, String.class, "expandData", false, "EXPANDDATA");
        public final static Property floor = new Property(10, String.class, "floor", false, "FLOOR");
    }

    public PositionDao(DaoConfig config) {
        super(config);
    }

    public PositionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NUMERIC(14,4) only gives these columns NUMERIC affinity, because SQLite does not enforce
        // the precision and scale in parentheses; a speed of 3.14159 keeps all its digits.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'USETIME' TEXT ," + // 1: locTime
                "'LON' TEXT ," + // 2: lon
                "'LAT' TEXT ," + // 3: lat
                "'RADIUS' NUMERIC(14,4) ," + // 4: radius
                "'APPSTATE' INTEGER ," + // 5: appState
                "'SPEED' NUMERIC(14,4) ," + // 6: speed
                "'DIRECTION' NUMERIC(14,4) ," + // 7: direction
                "'HEIGHT' NUMERIC(14,4) ," + // 8: height
                "'EXPANDDATA' TEXT ," + // 9: expandData
                "'FLOOR' TEXT);"); // 10: floor
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Point entity) {
        // Clearing first makes any field skipped below for being null stay unbound, so SQLite
        // stores NULL rather than a value left from the statement's previous use.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so ordinal 0 (ID) binds at index 1. A null id leaves ID
            // unbound, letting SQLite pick the rowid on insert.
            stmt.bindLong(1, id);
        }

        String locTime = entity.getLocTime();
        if (locTime != null) {
            stmt.bindString(2, locTime);
        }

        String lon = entity.getLon();
        if (lon != null) {
            stmt.bindString(3, lon);
        }

        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(4, lat);
        }

        Float radius = entity.getRadius();
        if (radius != null) {
            // The Float is widened to double for binding and narrowed back by getFloat in
            // readEntity, so for example 12.5f round-trips unchanged.
            stmt.bindDouble(5, radius);
        }
        // APPSTATE is bound unconditionally, so it is the one column bindValues never leaves
        // unbound.
        stmt.bindLong(6, entity.getAppState());

        Float speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindDouble(7, speed);
        }

        Float direction = entity.getDirection();
        if (direction != null) {
            stmt.bindDouble(8, direction);
        }

        Double height = entity.getHeight();
        if (height != null) {
            stmt.bindDouble(9, height);
        }

        String expandData = entity.getExpandData();
        if (expandData != null) {
            stmt.bindString(10, expandData);
        }

        String floor = entity.getFloor();
        if (floor != null) {
            stmt.bindString(11, floor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Point readEntity(Cursor cursor, int offset) {
        Point entity = new Point();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Point entity, int offset) {
        // Columns are read relative to offset, so a row whose Point columns start at position 3
        // reads ID from column 3 and FLOOR from column 13.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocTime(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLat(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRadius(cursor.isNull(offset + 4) ? null : cursor.getFloat(offset + 4));
        // APPSTATE is read with getInt and no isNull test, in line with bindValues always binding
        // it.
        entity.setAppState(cursor.getInt(offset + 5));
        entity.setSpeed(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setDirection(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setExpandData(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFloor(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(Point entity, long rowId) {
        // Because ID is INTEGER PRIMARY KEY, the rowid of the new row equals its ID. For example,
        // a Point inserted with a null id after the row with ID 7 typically comes back carrying 8.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Point entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
