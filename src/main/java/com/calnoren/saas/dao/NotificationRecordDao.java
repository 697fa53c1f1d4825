/*
 * Keeps notification records in a local SQLite table through greenDAO. The base AbstractDao calls
 * bindValues to write rows and calls readEntity or readKey to build NotificationRecord objects
 * from cursors. Dates are stored as millisecond numbers and converted on each write and read.
 * Beyond the inherited methods, loadByPage reads one fixed-size page of a single record type, and
 * queryUnreadCountByType counts rows in state 0 over two types. Both rely on the STATE and
 * RECORDTYPE columns created by createTable.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.NotificationRecord;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * Maps NotificationRecord to T_NOTIFICATION_RECORD. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class NotificationRecordDao extends AbstractDao<NotificationRecord, Long> {

    public static final String TABLENAME = "T_NOTIFICATION_RECORD";

    /**
     * Properties of entity NotificationRecord.<br/>
     */
    public static class Properties {
        /**
         * receiverTime is a Date in Java but an INTEGER column in the table. Ordinals 0 to 6 map
         * to bind indexes 1 to 7 and to cursor columns offset to offset+6.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property receiverTime = new Property(2, Date.class, "receiverTime", false, "RECEIVERTIME");
        public final static Property content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property state = new Property(4, Integer.class, "state", false, "STATE");
        public final static Property msgId = new Property(5, Long.class, "msgId", false, "MSGID");
        public final static Property recordType = new Property(6, Integer.class, "recordType", false, "RECORDTYPE");
    }

    public NotificationRecordDao(DaoConfig config) {
        super(config);
    }

    public NotificationRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is declared INTEGER PRIMARY KEY, so it is the SQLite rowid and is filled in
        // automatically when an insert leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT ," + // 1: title
                "'RECEIVERTIME' INTEGER ," + // 2: receiverTime
                "'CONTENT' TEXT ," + // 3: content
                "'STATE' INTEGER ," + // 4: state
                "'MSGID' INTEGER ," + // 5: msgId
                "'RECORDTYPE' INTEGER);"); // 6: recordType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NotificationRecord entity) {
        // Every parameter is reset to NULL first, so a null field does not keep a value bound for
        // an earlier record on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        Date receiverTime = entity.getReceiverTime();
        if (receiverTime != null) {
            // A Date is bound as milliseconds since the epoch. For example, a Date one second
            // after the epoch binds 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(3, receiverTime.getTime());
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        Integer state = entity.getState();
        if (state != null) {
            // The Integer values state and recordType are widened to long for binding and read
            // back with getInt.
            stmt.bindLong(5, state);
        }

        Long msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindLong(6, msgId);
        }

        Integer recordType = entity.getRecordType();
        if (recordType != null) {
            stmt.bindLong(7, recordType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NotificationRecord readEntity(Cursor cursor, int offset) {
        NotificationRecord entity = new NotificationRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NotificationRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The isNull check gives a null Date for a NULL column. Without it, getLong would return 0
        // and the record would get new Date(0), the epoch.
        entity.setReceiverTime(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMsgId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setRecordType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(NotificationRecord entity, long rowId) {
        // rowId is the rowid of the inserted row, which is also its ID, so the entity can be
        // updated or looked up afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NotificationRecord entity) {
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
     * Fixed page length that loadByPage uses for every record type. Page 2 starts at row offset
     * 15.
     */
    public static final int PAGESIZE = 15;

    /**
     * 指定类型的消息，最新的在前，page从1开始
     */
    public List<NotificationRecord> loadByPage(int page, int recordType) {
        // The three string parameters fill RECORDTYPE, LIMIT and OFFSET in that order. The INTEGER
        // affinity of RECORDTYPE makes a numeric string compare as a number. Rows with a NULL
        // RECEIVERTIME sort last under desc, and ID desc orders rows that share a time.
        return queryRaw("where RECORDTYPE=? order by RECEIVERTIME desc,ID desc limit ? offset ?",
                String.valueOf(recordType), String.valueOf(PAGESIZE), String.valueOf((page - 1) * PAGESIZE));
    }

    /**
     * 两种类型合计的未读（state=0）条数
     */
    public int queryUnreadCountByType(int type1, int type2) {
        // count(*) returns exactly one row even when nothing matches, so no unread rows gives 0.
        // Passing the same type twice counts that type only once, because IN tests membership.
        Cursor cursor = getDatabase().rawQuery("select count(*) from " + TABLENAME
                + " where STATE=0 and RECORDTYPE in (?,?)", new String[]{String.valueOf(type1), String.valueOf(type2)});
        try {
            // The finally block closes the cursor both on the normal return and when getInt
            // throws.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
