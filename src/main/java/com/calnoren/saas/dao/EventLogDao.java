/*
 * Stores event log entries in T_EVENT_LOG through greenDAO's AbstractDao. Each entry holds an
 * event type, a user id string, a device id and type, source, action and property text, and an
 * event time kept as text. greenDAO calls bindValues to turn an entity into statement parameters
 * on insert and update, and readEntity to build an entity from a cursor row. After an insert it
 * passes the new rowid to updateKeyAfterInsert. The class adds no query helpers beyond those
 * AbstractDao provides.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.EventLog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps EventLog to T_EVENT_LOG. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class EventLogDao extends AbstractDao<EventLog, Long> {

    public static final String TABLENAME = "T_EVENT_LOG";

    /**
     * Properties of entity EventLog.<br/>
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 8 and serve as the cursor offsets in readEntity; each bind index
         * in bindValues is the ordinal plus one.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property eventType = new Property(1, Integer.class, "eventType", false, "EVENTTYPE");
        public final static Property userIdTyped = new Property(2, String.class, "userIdTyped", false, "USERIDTYPED");
        public final static Property deviceId = new Property(3, Long.class, "deviceId", false, "DEVICEID");
        public final static Property deviceType = new Property(4, Integer.class, "deviceType", false, "DEVICETYPE");
        public final static Property source = new Property(5, String.class, "source", false, "SOURCE");
        public final static Property action = new Property(6, String.class, "action", false, "ACTION");
        public final static Property property = new Property(7, String.class, "property", false, "PROPERTY");
        public final static Property eventTime = new Property(8, String.class, "eventTime", false, "EVENTTIME");
    }

    public EventLogDao(DaoConfig config) {
        super(config);
    }

    public EventLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID as INTEGER PRIMARY KEY aliases the rowid, so an entity inserted with a null id is
        // given a rowid by SQLite. EVENTTIME is TEXT, so event times sort and compare as strings.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'EVENTTYPE' INTEGER ," + // 1: eventType
                "'USERIDTYPED' TEXT ," + // 2: userIdTyped
                "'DEVICEID' INTEGER ," + // 3: deviceId
                "'DEVICETYPE' INTEGER ," + // 4: deviceType
                "'SOURCE' TEXT ," + // 5: source
                "'ACTION' TEXT ," + // 6: action
                "'PROPERTY' TEXT ," + // 7: property
                "'EVENTTIME' TEXT);"); // 8: eventTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, EventLog entity) {
        // Resets the bindings left by the previous entity on the reused statement; every null
        // field then goes in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer eventType = entity.getEventType();
        if (eventType != null) {
            // The Integer event type widens to long for bindLong and is read back with getInt.
            stmt.bindLong(2, eventType);
        }

        String userIdTyped = entity.getUserIdTyped();
        if (userIdTyped != null) {
            stmt.bindString(3, userIdTyped);
        }

        Long deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindLong(4, deviceId);
        }

        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(5, deviceType);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }

        String action = entity.getAction();
        if (action != null) {
            stmt.bindString(7, action);
        }

        String property = entity.getProperty();
        if (property != null) {
            stmt.bindString(8, property);
        }

        String eventTime = entity.getEventTime();
        if (eventTime != null) {
            stmt.bindString(9, eventTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the ID column at offset + 0; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EventLog readEntity(Cursor cursor, int offset) {
        // Fills a fresh entity through the overload below, so both paths share one column mapping.
        EventLog entity = new EventLog();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, EventLog entity, int offset) {
        // Each column is tested with isNull first because the primitive cursor getters cannot
        // return null. offset lets the entity be read from a row whose columns start later in the
        // cursor.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setUserIdTyped(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeviceId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDeviceType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAction(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProperty(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEventTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(EventLog entity, long rowId) {
        // Stores the rowid SQLite assigned, so the caller's entity has its id after the insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(EventLog entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO refill an existing EventLog in place through the
        // three-argument readEntity.
        return true;
    }
}
