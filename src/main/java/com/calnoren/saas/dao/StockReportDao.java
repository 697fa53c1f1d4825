/*
 * Stores stock report headers in T_STOCK_REPORT through greenDAO's AbstractDao, one row per report
 * with a long ID key. Besides the mapping methods the base class drives (bindValues for writes,
 * readKey and readEntity for reads, updateKeyAfterInsert after inserts), it adds queries on
 * BILLSTATE and SUBMITTIME: deleting drafts, listing by state and paging newest first. Draft
 * deletion compares BILLSTATE with Constants.BillState.DRAFT, so rows only count as drafts when
 * their state was written with that same value.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.StockReport;

import java.util.List;
import com.calnoren.saas.commons.Constants;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps StockReport to T_STOCK_REPORT. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class StockReportDao extends AbstractDao<StockReport, Long> {

    public static final String TABLENAME = "T_STOCK_REPORT";

    /**
     * Properties of entity StockReport.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property billNo = new Property(1, String.class, "billNo", false, "BILLNO");
        public final static Property consumerName = new Property(2, String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property submitTime = new Property(3, String.class, "submitTime", false, "SUBMITTIME");
        /**
         * Integer on the entity but an INTEGER column: bindValues widens it with bindLong and
         * readEntity narrows it back with getInt, and the queries below compare BILLSTATE with
         * plain numbers.
         */
        public final static Property billState = new Property(4, Integer.class, "billState", false, "BILLSTATE");
        public final static Property redFlag = new Property(5, Integer.class, "redFlag", false, "REDFLAG");
        public final static Property consumerId = new Property(6, Long.class, "consumerId", false, "CONSUMERID");
        public final static Property cid = new Property(7, Long.class, "cid", false, "CID");
        public final static Property serid = new Property(8, Long.class, "serid", false, "SERID");
        public final static Property operTime = new Property(9, String.class, "operTime", false, "OPERTIME");
        public final static Property uuid = new Property(10, String.class, "uuid", false, "UUID");
    }

    public StockReportDao(DaoConfig config) {
        super(config);
    }

    public StockReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'BILLNO' TEXT ," + // 1: billNo
                "'CONSUMERNAME' TEXT ," + // 2: consumerName
                "'SUBMITTIME' TEXT ," + // 3: submitTime
                "'BILLSTATE' INTEGER ," + // 4: billState
                "'REDFLAG' INTEGER ," + // 5: redFlag
                "'CONSUMERID' INTEGER ," + // 6: consumerId
                "'CID' INTEGER ," + // 7: cid
                "'SERID' INTEGER ," + // 8: serid
                "'OPERTIME' TEXT ," + // 9: operTime
                "'UUID' TEXT);"); // 10: uuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StockReport entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(2, billNo);
        }

        String consumerName = entity.getConsumerName();
        if (consumerName != null) {
            stmt.bindString(3, consumerName);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(4, submitTime);
        }

        Integer billState = entity.getBillState();
        if (billState != null) {
            // bindLong takes a long, so the Integer is unboxed and widened; a billState of 2 is
            // stored as the integer 2 that findByBillState(2) then matches.
            stmt.bindLong(5, billState);
        }

        Integer redFlag = entity.getRedFlag();
        if (redFlag != null) {
            stmt.bindLong(6, redFlag);
        }

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(7, consumerId);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(8, cid);
        }

        Long serid = entity.getSerid();
        if (serid != null) {
            stmt.bindLong(9, serid);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(10, operTime);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(11, uuid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StockReport readEntity(Cursor cursor, int offset) {
        StockReport entity = new StockReport();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StockReport entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBillNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConsumerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubmitTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // getInt on a NULL returns 0, so the isNull check keeps a missing state apart from a state
        // whose value is 0.
        entity.setBillState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRedFlag(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setConsumerId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCid(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setSerid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setOperTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(StockReport entity, long rowId) {
        // ID is INTEGER PRIMARY KEY and so the rowid; giving the entity the id SQLite assigned
        // lets a later update or delete by key reach the same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StockReport entity) {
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


    public void deleteDraft() {
        // Removes every report whose BILLSTATE equals the DRAFT value in one statement, straight
        // on the database and without going through the entity mapping; rows in
        // T_STOCK_REPORT_DETAIL that point at these reports through STOCKRPORTID are not deleted
        // by it.
        getDatabase().execSQL("delete from " + TABLENAME + " where BILLSTATE=?",
                new Object[]{Constants.BillState.DRAFT.getValue()});
    }

    public List<StockReport> findByBillState(int billState) {
        // Sorted by ID descending, so the highest id comes first; the int is turned into a string
        // because queryRaw takes String arguments.
        return queryRaw("where BILLSTATE=? order by ID desc", String.valueOf(billState));
    }

    /**
     * 最新的在前，page从1开始
     */
    public List<StockReport> findByPage(int page, long pageSize) {
        // Sorts by SUBMITTIME text, newest first, with ID breaking ties; for page 3 and pageSize
        // 20 the query gets limit 20 offset 40, so rows 41 to 60. The product is computed as a
        // long because pageSize is long. The text sort is newest-first only if SUBMITTIME strings
        // sort chronologically, as a fixed-width year-first format does.
        return queryRaw("order by SUBMITTIME desc,ID desc limit ? offset ?",
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }
}
