/*
 * Stores sequence records, each an id, curDate text, seq number and type text, in the T_SEQ SQLite
 * table through greenDAO's AbstractDao, keyed by a long ID. The base class calls bindValues to
 * fill insert and update statements, readKey and readEntity to turn cursor rows back into objects,
 * and updateKeyAfterInsert to copy the new row id into the entity. getInfoByBype adds a lookup on
 * the TYPE column using the inherited queryRaw. createTable must have run on the database before
 * any of these calls reach T_SEQ.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.Seq;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Seq to T_SEQ. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class SeqDao extends AbstractDao<Seq, Long> {

    public static final String TABLENAME = "T_SEQ";

    /**
     * Properties of entity Seq.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property curDate = new Property(1, String.class, "curDate", false, "CURDATE");
        public final static Property seq = new Property(2, Long.class, "seq", false, "SEQ");
        public final static Property type = new Property(3, String.class, "type", false, "TYPE");
    }

    public SeqDao(DaoConfig config) {
        super(config);
    }

    public SeqDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'T_SEQ' (...), so
        // running it against a database that already has the table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'CURDATE' TEXT ," + // 1: curDate
                "'SEQ' INTEGER ," + // 2: seq
                "'TYPE' TEXT);"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Seq entity) {
        // A statement can be bound for several entities in turn, so it is cleared first; any field
        // skipped below because it is null then stays NULL instead of keeping the value bound for
        // the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String curDate = entity.getCurDate();
        if (curDate != null) {
            stmt.bindString(2, curDate);
        }

        Long seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(3, seq);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Seq readEntity(Cursor cursor, int offset) {
        Seq entity = new Seq();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Seq entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCurDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSeq(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(Seq entity, long rowId) {
        // ID is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so the rowId handed
        // in is exactly the row's key and storing it lets later updates and deletes by key find
        // this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Seq entity) {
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
     * 按类型取流水号记录，没有时返回null
     */
    public Seq getInfoByBype(String type) {
        // queryRaw puts this clause after a select of all four columns; there is no ORDER BY, so
        // when several rows share a TYPE the row returned is whichever one SQLite yields first.
        List<Seq> list = queryRaw("where TYPE=?", type);
        return list.isEmpty() ? null : list.get(0);
    }
}
