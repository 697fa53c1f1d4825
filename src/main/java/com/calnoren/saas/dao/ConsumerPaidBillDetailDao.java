/*
 * Stores ConsumerPaidBillDetail records in the T_CONSUMERPAIDBILLDETAIL SQLite table through
 * greenDAO's AbstractDao. Rows are keyed by LID, a local autoincrement column, while the record's
 * own ID, bill numbers and amounts are ordinary columns. bindValues writes the 24 fields into a
 * prepared statement by position, and the readEntity pair reads them back from a cursor at a given
 * offset. After an insert, updateKeyAfterInsert copies the new LID onto the entity. On top of this
 * mapping, loadByPage pages through rows newest first, while deleteBySaleBillId and loadByLbillId
 * select rows by the BILLNO column.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.ConsumerPaidBillDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class ConsumerPaidBillDetailDao extends AbstractDao<ConsumerPaidBillDetail, Long> {

    public static final String TABLENAME = "T_CONSUMERPAIDBILLDETAIL";

    /**
     * Rows per page used by loadByPage for both the LIMIT and the OFFSET.
     */
    public static final int PAGESIZE = 15;

    public ConsumerPaidBillDetailDao(DaoConfig config) {
        super(config);
    }

    public ConsumerPaidBillDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * LID is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it when it is left NULL and
     * never reuses a value, even after rows are deleted. The IF NOT EXISTS prefix is added only
     * when ifNotExists is true; without it, creating a table that already exists throws.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'LID' INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "'ID' INTEGER ,"
                + "'BILLNO' TEXT ,"
                + "'SALEBILLID' INTEGER ,"
                + "'SALEBILLTYPE' INTEGER ,"
                + "'WORKTIME' TEXT ,"
                + "'SEQ' INTEGER ,"
                + "'CONSUMERID' INTEGER ,"
                + "'CONSUMERNAME' TEXT ,"
                + "'ORIGTOTALAMOUNT' NUMERIC(10,2) ,"
                + "'ORIGDISCOUNTAMOUNT' NUMERIC(10,2) ,"
                + "'ORIGPAIDAMOUNT' NUMERIC(10,2) ,"
                + "'ORIGLEFTAMOUNT' NUMERIC(10,2) ,"
                + "'NOWDISCOUNTAMOUNT' NUMERIC(10,2) ,"
                + "'NOWPAIDAMOUNT' NUMERIC(10,2) ,"
                + "'LEFTAMOUNT' NUMERIC(10,2) ,"
                + "'BILLDATE' TEXT ,"
                + "'SHANGQIANJE' NUMERIC(10,2) ,"
                + "'SHOWBILLID' TEXT ,"
                +"'SALEBILLNO' TEXT ,"
                +"'ORDERBILLNO' TEXT,"
                +"'ORDERBILLID' TEXT,"
                +"'ORDERBILLTYPE' INTEGER,"
                +"'REMARK' TEXT );");
    }

    /**
     * Passing ifExists false makes the drop throw if the table is absent.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ConsumerPaidBillDetail entity) {
        // Resets all 24 parameters to NULL, so null fields skipped below are written as NULL and
        // nothing carries over from the previous entity bound to this reused statement.
        stmt.clearBindings();

        // Leaving LID unbound on insert lets SQLite assign it; updateKeyAfterInsert then stores
        // the result on the entity.
        Long lid = entity.getLid();
        if (lid != null) {
            stmt.bindLong(1, lid);
        }

        // ID is a plain column here, separate from the LID key and without a uniqueness
        // constraint, so several rows may share one ID.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(2, id);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(3, billNo);
        }

        Long saleBillId = entity.getSaleBillId();
        if (saleBillId != null) {
            stmt.bindLong(4, saleBillId);
        }

        Integer saleBillType = entity.getSaleBillType();
        if (saleBillType != null) {
            stmt.bindLong(5, saleBillType);
        }

        String workTime = entity.getWorkTime();
        if (workTime != null) {
            stmt.bindString(6, workTime);
        }

        Integer seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(7, seq);
        }

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(8, consumerId);
        }

        String consumerName = entity.getConsumerName();
        if (consumerName != null) {
            stmt.bindString(9, consumerName);
        }

        Double origTotalAmount = entity.getOrigTotalAmount();
        if (origTotalAmount != null) {
            stmt.bindDouble(10, origTotalAmount);
        }

        Double origDiscountAmount = entity.getOrigDiscountAmount();
        if (origDiscountAmount != null) {
            stmt.bindDouble(11, origDiscountAmount);
        }

        Double origPaidAmount = entity.getOrigPaidAmount();
        if (origPaidAmount != null) {
            stmt.bindDouble(12, origPaidAmount);
        }

        Double origLeftAmount = entity.getOrigLeftAmount();
        if (origLeftAmount != null) {
            stmt.bindDouble(13, origLeftAmount);
        }

        Double nowDiscountAmount = entity.getNowDiscountAmount();
        if (nowDiscountAmount != null) {
            stmt.bindDouble(14, nowDiscountAmount);
        }

        Double nowPaidAmount = entity.getNowPaidAmount();
        if (nowPaidAmount != null) {
            stmt.bindDouble(15, nowPaidAmount);
        }

        Double leftAmount = entity.getLeftAmount();
        if (leftAmount != null) {
            stmt.bindDouble(16, leftAmount);
        }

        String billDate = entity.getBillDate();
        if (billDate != null) {
            stmt.bindString(17, billDate);
        }

        Double shangqianje = entity.getShangqianje();
        if (shangqianje != null) {
            stmt.bindDouble(18, shangqianje);
        }

        String showBillid = entity.getShowBillid();
        if (showBillid != null) {
            stmt.bindString(19, showBillid);
        }
        String saleBillNo = entity.getSaleBillNo();
        if (saleBillNo != null) {
            stmt.bindString(20, saleBillNo);
        }

        String orderBillNo = entity.getOrderBillNo();
        if (orderBillNo != null) {
            stmt.bindString(21, orderBillNo);
        }

        Long orderBillId = entity.getOrderBillId();
        if (orderBillId != null) {
            stmt.bindLong(22, orderBillId);
        }
        Integer orderBillType = entity.getOrderBillType();
        if (orderBillType != null) {
            stmt.bindLong(23, orderBillType);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(24, remark);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 is LID, the key, and a NULL there is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ConsumerPaidBillDetail readEntity(Cursor cursor, int offset) {
        ConsumerPaidBillDetail entity = new ConsumerPaidBillDetail();
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Unlike LID, the numeric columns from here on are read without a NULL check. A NULL
        // written by bindValues for a null field therefore comes back as 0 or 0.0, while NULL text
        // columns come back as null.
        entity.setId(cursor.getLong(offset + 1));
        entity.setBillNo(cursor.getString(offset + 2));
        entity.setSaleBillId(cursor.getLong(offset + 3));
        entity.setSaleBillType(cursor.getInt(offset + 4));
        entity.setWorkTime(cursor.getString(offset + 5));
        entity.setSeq(cursor.getInt(offset + 6));
        entity.setConsumerId(cursor.getLong(offset + 7));
        entity.setConsumerName(cursor.getString(offset + 8));
        entity.setOrigTotalAmount(cursor.getDouble(offset + 9));
        entity.setOrigDiscountAmount(cursor.getDouble(offset + 10));
        entity.setOrigPaidAmount(cursor.getDouble(offset + 11));
        entity.setOrigLeftAmount(cursor.getDouble(offset + 12));
        entity.setNowDiscountAmount(cursor.getDouble(offset + 13));
        entity.setNowPaidAmount(cursor.getDouble(offset + 14));
        entity.setLeftAmount(cursor.getDouble(offset + 15));
        entity.setBillDate(cursor.getString(offset + 16));
        entity.setShangqianje(cursor.getDouble(offset + 17) );
        entity.setShowBillid(cursor.getString(offset + 18));
        entity.setSaleBillNo(cursor.getString(offset + 19));
        entity.setOrderBillNo(cursor.getString(offset + 20));
        entity.setOrderBillId(cursor.getLong(offset + 21));
        entity.setOrderBillType(cursor.getInt(offset + 22));
        entity.setRemark(cursor.getString(offset + 23));
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ConsumerPaidBillDetail entity, int offset) {
        // Same offsets as the method above, applied to an existing entity instead of a new one.
        // Keep both methods in step when a column is added or moved.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setId(cursor.getLong(offset + 1));
        entity.setBillNo(cursor.getString(offset + 2));
        entity.setSaleBillId(cursor.getLong(offset + 3));
        entity.setSaleBillType(cursor.getInt(offset + 4));
        entity.setWorkTime(cursor.getString(offset + 5));
        entity.setSeq(cursor.getInt(offset + 6));
        entity.setConsumerId(cursor.getLong(offset + 7));
        entity.setConsumerName(cursor.getString(offset + 8));
        entity.setOrigTotalAmount(cursor.getDouble(offset + 9));
        entity.setOrigDiscountAmount(cursor.getDouble(offset + 10));
        entity.setOrigPaidAmount(cursor.getDouble(offset + 11));
        entity.setOrigLeftAmount(cursor.getDouble(offset + 12));
        entity.setNowDiscountAmount(cursor.getDouble(offset + 13));
        entity.setNowPaidAmount(cursor.getDouble(offset + 14));
        entity.setLeftAmount(cursor.getDouble(offset + 15));
        entity.setBillDate(cursor.getString(offset + 16));
        entity.setShangqianje(cursor.getDouble(offset + 17));
        entity.setShowBillid(cursor.getString(offset + 18));
        entity.setSaleBillNo(cursor.getString(offset + 19));
        entity.setOrderBillNo(cursor.getString(offset + 20));
        entity.setOrderBillId(cursor.getLong(offset + 21));
        entity.setOrderBillType(cursor.getInt(offset + 22));
        entity.setRemark(cursor.getString(offset + 23));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ConsumerPaidBillDetail entity, long rowId) {
        // Called after an insert with the new rowid, which for an INTEGER PRIMARY KEY column is
        // the LID itself.
        entity.setLid(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ConsumerPaidBillDetail entity) {
        // The key is LID, not ID, so loads, updates and deletes by key use the local row number. A
        // null entity, or one not yet inserted, yields null.
        if (entity != null) {
            return entity.getLid();
        } else {
            return null;
        }
    }

    /**
     * Page numbers start at 1, and page 1 skips no rows. For page 3 the query binds LIMIT 15
     * OFFSET 30 and returns rows 31 to 45 by descending LID, which puts the most recently inserted
     * rows first because AUTOINCREMENT hands out rising LIDs. A page past the last row returns an
     * empty list.
     */
    public List<ConsumerPaidBillDetail> loadByPage(int page){
        return queryRaw(" ORDER BY LID DESC LIMIT ? OFFSET ?", String.valueOf(PAGESIZE), String.valueOf((page - 1) * PAGESIZE));
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public void deleteBySaleBillId(String billNO){
        // Matches rows on the BILLNO column and removes all of them, because nothing in the schema
        // makes BILLNO unique.
        String sql = "delete from " + getTablename() + " where BILLNO=?";

        // The bill number is bound as a parameter rather than joined into the SQL text, so quotes
        // inside it cannot change the statement.
        getDatabase().execSQL(sql, new String[]{billNO});

    }

    public List<ConsumerPaidBillDetail> loadByLbillId(String saleBillId) {
        // Returns every row whose BILLNO equals the argument. The clause has no ORDER BY, so the
        // order of the list is not fixed.
        return queryRaw(" WHERE BILLNO=?", saleBillId);
    }

    /**
     * Properties of entity ConsumerPaidBillDetail.<br/>
     */
    public static class Properties {
        /**
         * Ordinals follow the cursor offsets used in readEntity and are one below the bindValues
         * parameter indexes. Only LID is flagged as the primary key.
         */
        public final static Property LId = new Property(0, Long.class, "lid", true, "LID");
        public final static Property Id = new Property(1, Long.class, "id", false, "ID");
        public final static Property billNo = new Property(2, String.class, "billNo", false, "BILLNO");
        public final static Property saleBillId = new Property(3, Long.class, "saleBillId", false, "SALEBILLID");
        public final static Property saleBillType = new Property(4, Integer.class, "saleBillType", false, "SALEBILLTYPE");
        public final static Property workTime = new Property(5, String.class, "workTime", false, "WORKTIME");
        public final static Property seq = new Property(6, Long.class, "seq", false, "SEQ");
        public final static Property consumerId = new Property(7, Long.class, "consumerId", false, "CONSUMERID");
        public final static Property consumerName = new Property(8, String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property origTotalAmount = new Property(9, Double.class, "origTotalAmount", false, "ORIGTOTALAMOUNT");
        public final static Property origDiscountAmount = new Property(10, Double.class, "origDiscountAmount", false, "ORIGDISCOUNTAMOUNT");
        public final static Property origPaidAmount = new Property(11, Double.class, "origPaidAmount", false, "ORIGPAIDAMOUNT");
        public final static Property origLeftAmount = new Property(12, Double.class, "origLeftAmount", false, "ORIGLEFTAMOUNT");
        public final static Property nowDiscountAmount = new Property(13, Double.class, "nowDiscountAmount", false, "NOWDISCOUNTAMOUNT");
        public final static Property nowPaidAmount = new Property(14, Double.class, "nowPaidAmount", false, "NOWPAIDAMOUNT");
        public final static Property leftAmount = new Property(15, Double.class, "leftAmount", false, "LEFTAMOUNT");
        public final static Property billDate = new Property(16, String.class, "billDate", false, "BILLDATE");
        public final static Property shangqianje = new Property(17, Double.class, "shangqianje", false, "SHANGQIANJE");
        public final static Property showBillid = new Property(18, Double.class, "showBillid", false, "SHOWBILLID");
        public final static Property saleBillNo = new Property(19, String.class, "saleBillNo", false, "SALEBILLNO");

        public final static Property orderBillNo = new Property(20, String.class, "orderBillNo", false, "ORDERBILLNO");

        public final static Property orderBillId = new Property(21, String.class, "orderBillId", false, "ORDERBILLID");

        public final static Property orderBillType = new Property(22, Integer.class, "orderBillType", false, "ORDERBILLTYPE");

        public final static Property remark = new Property(23, String.class, "remark", false, "REMARK");
    }


}
