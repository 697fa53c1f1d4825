/*
 * Persists WarningAlert records in the T_WARNING_ALERT SQLite table through greenDAO's
 * AbstractDao, which calls bindValues to write an entity, readKey and readEntity to read cursor
 * rows back, and updateKeyAfterInsert to give a newly inserted alert its row id. Titles, dates,
 * content and uuid are kept as text, and the alarm type as an integer. loadList adds paged
 * reading, newest first by the stored RECDATE string.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.WarningAlert;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps WarningAlert to T_WARNING_ALERT. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class WarningAlertDao extends AbstractDao<WarningAlert, Long> {

    public static final String TABLENAME = "T_WARNING_ALERT";

    /**
     * Properties of entity WarningAlert.<br/>
     */
    public static class Properties {
        /**
         * The ordinal is also the cursor position read in readEntity; ID is the primary key
         * because of the true flag.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property curDate = new Property(2, String.class, "curDate", false, "CURDATE");
        public final static Property recDate = new Property(3, String.class, "recDate", false, "RECDATE");
        public final static Property content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property alarmType = new Property(5, Integer.class, "alarmType", false, "ALARMTYPE");
        public final static Property uuid = new Property(6, String.class, "uuid", false, "UUID");
    }

    public WarningAlertDao(DaoConfig config) {
        super(config);
    }

    public WarningAlertDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CURDATE and RECDATE are TEXT columns, so any ordering on them compares strings character
        // by character. ID is INTEGER PRIMARY KEY and therefore aliases the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT ," + // 1: title
                "'CURDATE' TEXT ," + // 2: curDate
                "'RECDATE' TEXT ," + // 3: recDate
                "'CONTENT' TEXT ," + // 4: content
                "'ALARMTYPE' INTEGER ," + // 5: alarmType
                "'UUID' TEXT);"); // 6: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WarningAlert entity) {
        // Clearing the reused statement makes each null field below end up as NULL instead of
        // keeping the value bound for the previous alert.
        stmt.clearBindings();

        // Property ordinal n is bound at one-based index n+1; leaving a null id unbound lets
        // SQLite assign the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String curDate = entity.getCurDate();
        if (curDate != null) {
            stmt.bindString(3, curDate);
        }

        String recDate = entity.getRecDate();
        if (recDate != null) {
            stmt.bindString(4, recDate);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }

        Integer alarmType = entity.getAlarmType();
        if (alarmType != null) {
            stmt.bindLong(6, alarmType);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(7, uuid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WarningAlert readEntity(Cursor cursor, int offset) {
        WarningAlert entity = new WarningAlert();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WarningAlert entity, int offset) {
        // Each column k is read at offset+k, and isNull keeps NULL values as Java null instead of
        // 0 or a missing string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCurDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlarmType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(WarningAlert entity, long rowId) {
        // The insert's row id equals ID because of the rowid alias, so the entity gets its real
        // key here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WarningAlert entity) {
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


    /**
     * 按预警日期倒序分页，page从1开始
     */
    public List<WarningAlert> loadList(int page, int pageSize) {
        // The offset skips all earlier pages: page 1 with pageSize 20 gives limit 20 offset 0, and
        // page 3 gives offset 40. The ID tiebreak keeps rows with equal RECDATE in a fixed order,
        // so pages don't overlap.
        return queryRaw("order by RECDATE desc,ID desc limit ? offset ?",
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }
}
