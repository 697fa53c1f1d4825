/*
 * Stores the goods reported on a visit record in one SQLite table through greenDAO's AbstractDao,
 * which calls the bind, read and key hooks below when it inserts, loads or updates. On insert,
 * bindValues fills a statement. SQLite assigns the row id when ID is left unbound, and
 * updateKeyAfterInsert writes that id back into the entity. Reads go through readEntity, which
 * turns NULL columns into null fields. The two custom methods at the end select or delete all rows
 * of a single record id.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.ReportGoods;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps ReportGoods to T_REPORT_GOODS. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class ReportGoodsDao extends AbstractDao<ReportGoods, Long> {

    public static final String TABLENAME = "T_REPORT_GOODS";

    /**
     * Properties of entity ReportGoods.<br/>
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column index, which must equal its position in
         * createTable and its offset in readEntity; only id is flagged as the primary key.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property goodsName = new Property(1, String.class, "goodsName", false, "GOODSNAME");
        public final static Property sortTimestamp = new Property(2, Long.class, "sortTimestamp", false, "SORTTIMESTAMP");
        public final static Property goodsId = new Property(3, Long.class, "goodsId", false, "GOODSID");
        public final static Property cid = new Property(4, Long.class, "cid", false, "CID");
        public final static Property recordId = new Property(5, Long.class, "recordId", false, "RECORDID");
    }

    public ReportGoodsDao(DaoConfig config) {
        super(config);
    }

    public ReportGoodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is an INTEGER PRIMARY KEY, so it aliases SQLite's rowid, and a row inserted with a
        // NULL ID gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'GOODSNAME' TEXT ," + // 1: goodsName
                "'SORTTIMESTAMP' INTEGER ," + // 2: sortTimestamp
                "'GOODSID' INTEGER ," + // 3: goodsId
                "'CID' INTEGER ," + // 4: cid
                "'RECORDID' INTEGER);"); // 5: recordId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ReportGoods entity) {
        // The statement is reused between entities, so bindings are cleared first; otherwise a
        // null field below would keep the value bound for the previous entity instead of becoming
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the 0-based column index, so column 0 (ID) binds
            // at 1 and column 5 (RECORDID) at 6.
            stmt.bindLong(1, id);
        }

        String goodsName = entity.getGoodsName();
        if (goodsName != null) {
            stmt.bindString(2, goodsName);
        }

        Long sortTimestamp = entity.getSortTimestamp();
        if (sortTimestamp != null) {
            stmt.bindLong(3, sortTimestamp);
        }

        Long goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindLong(4, goodsId);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(5, cid);
        }

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(6, recordId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this table's first column sits; the key is column 0
        // relative to it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ReportGoods readEntity(Cursor cursor, int offset) {
        ReportGoods entity = new ReportGoods();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReportGoods entity, int offset) {
        // Each column maps to null when it is SQL NULL, so unset fields round-trip; for example,
        // with offset 0 a row whose GOODSNAME is NULL yields a null goodsName.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoodsName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortTimestamp(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setGoodsId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRecordId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(ReportGoods entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity, so later updates and deletes by key
        // find the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ReportGoods entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao write values such as the new key back into entities.
        return true;
    }


    /**
     * 拜访记录上报的商品，按选择时间排序
     */
    public List<ReportGoods> loadAll(Long recordId) {
        // queryRaw puts the select-from part in front of this clause and binds the id as a string;
        // ascending SORTTIMESTAMP puts the earliest-picked goods first.
        return queryRaw("where RECORDID=? order by SORTTIMESTAMP asc", String.valueOf(recordId));
    }

    public void deleteReportGoodsByRecordId(Long recordId) {
        // Deletes in one SQL statement run straight on the database, without loading the rows as
        // entities first.
        getDatabase().execSQL("delete from " + TABLENAME + " where RECORDID=?", new Object[]{recordId});
    }
}
