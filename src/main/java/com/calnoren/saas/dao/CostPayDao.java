/*
 * Persists cost payment records in the T_COST_PAY SQLite table through greenDAO's AbstractDao,
 * which drives the generated hooks: bindValues turns an entity into statement parameters on insert
 * and update, readEntity turns a cursor row back into an entity, and updateKeyAfterInsert writes
 * the new row id back into the entity. The helper methods add list, load, insert, update and
 * delete wrappers, plus raw SQL for sums and bulk column updates. Each raw UPDATE has no WHERE
 * clause, so it rewrites every row in the table. Raw SQL goes straight to the database, so CostPay
 * objects already in memory keep their old field values until they are read again.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.CostPay;

import java.util.ArrayList;
import java.util.List;
import com.calnoren.saas.commons.Constants;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps CostPay to T_COST_PAY. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class CostPayDao extends AbstractDao<CostPay, Long> {

    /**
     * The generated DDL and the raw SQL in the helper methods both use this name, so a rename here
     * moves every query with it.
     */
    public static final String TABLENAME = "T_COST_PAY";

    /**
     * Properties of entity CostPay.<br/>
     */
    public static class Properties {
        /**
         * Each Property gives the field's ordinal, Java type, field name, primary-key flag and
         * column name. The ordinal is the zero-based cursor offset that readEntity uses and is one
         * less than the bind index in bindValues: ordinal 5 for costcontractDetailId pairs with
         * offset 5 and bind index 6.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property costTypeName = new Property(1, String.class, "costTypeName", false, "COSTTYPENAME");
        public final static Property expenditureAmount = new Property(2, Double.class, "expenditureAmount", false, "EXPENDITUREAMOUNT");
        public final static Property remark = new Property(3, String.class, "remark", false, "REMARK");
        public final static Property consumerName = new Property(4, String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property costcontractDetailId = new Property(5, Long.class, "costcontractDetailId", false, "COSTCONTRACTDETAILID");
        public final static Property billNo = new Property(6, String.class, "billNo", false, "BILLNO");
        public final static Property costTypeId = new Property(7, Long.class, "costTypeId", false, "COSTTYPEID");
        public final static Property consumerId = new Property(8, Long.class, "consumerId", false, "CONSUMERID");
        public final static Property cid = new Property(9, Long.class, "cid", false, "CID");
        public final static Property billId = new Property(10, Long.class, "billId", false, "BILLID");
        public final static Property seq = new Property(11, Long.class, "seq", false, "SEQ");
        public final static Property payAmountId = new Property(12, Long.class, "payAmountId", false, "PAYAMOUNTID");
        public final static Property costcontractId = new Property(13, Long.class, "costcontractId", false, "COSTCONTRACTID");
        public final static Property workTime = new Property(14, String.class, "workTime", false, "WORKTIME");
        public final static Property uuid = new Property(15, String.class, "uuid", false, "UUID");
        public final static Property settleConsumerId = new Property(16, Long.class, "settleConsumerId", false, "SETTLECONSUMERID");
        public final static Property settleConsumerName = new Property(17, String.class, "settleConsumerName", false, "SETTLECONSUMERNAME");
        public final static Property nowLeftAmount = new Property(18, Double.class, "nowLeftAmount", false, "NOWLEFTAMOUNT");
        public final static Property uid = new Property(19, Long.class, "uid", false, "UID");
        public final static Property operTime = new Property(20, String.class, "operTime", false, "OPERTIME");
        public final static Property paymentAccountName = new Property(21, String.class, "paymentAccountName", false, "PAYMENTACCOUNTNAME");
        public final static Property serid = new Property(22, Long.class, "serid", false, "SERID");
        public final static Property redFlag = new Property(23, Integer.class, "redFlag", false, "REDFLAG");
        public final static Property state = new Property(24, Integer.class, "state", false, "STATE");
        public final static Property costcontractBillNo = new Property(25, String.class, "costcontractBillNo", false, "COSTCONTRACTBILLNO");
        public final static Property accountId = new Property(26, Long.class, "accountId", false, "ACCOUNTID");
    }

    /**
     * Passes the config to AbstractDao, which holds the database and the prepared table statements
     * that every method here relies on.
     */
    public CostPayDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as above, and also hands the session to AbstractDao.
     */
    public CostPayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid, so
        // inserting with a null id lets SQLite assign one. NUMERIC(14,4) on the two amount columns
        // gives numeric affinity only, because SQLite does not enforce the precision; amounts are
        // bound and read back as doubles. With ifNotExists false the statement fails if the table
        // already exists.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'COSTTYPENAME' TEXT ," + // 1: costTypeName
                "'EXPENDITUREAMOUNT' NUMERIC(14,4) ," + // 2: expenditureAmount
                "'REMARK' TEXT ," + // 3: remark
                "'CONSUMERNAME' TEXT ," + // 4: consumerName
                "'COSTCONTRACTDETAILID' INTEGER ," + // 5: costcontractDetailId
                "'BILLNO' TEXT ," + // 6: billNo
                "'COSTTYPEID' INTEGER ," + // 7: costTypeId
                "'CONSUMERID' INTEGER ," + // 8: consumerId
                "'CID' INTEGER ," + // 9: cid
                "'BILLID' INTEGER ," + // 10: billId
                "'SEQ' INTEGER ," + // 11: seq
                "'PAYAMOUNTID' INTEGER ," + // 12: payAmountId
                "'COSTCONTRACTID' INTEGER ," + // 13: costcontractId
                "'WORKTIME' TEXT ," + // 14: workTime
                "'UUID' TEXT ," + // 15: uuid
                "'SETTLECONSUMERID' INTEGER ," + // 16: settleConsumerId
                "'SETTLECONSUMERNAME' TEXT ," + // 17: settleConsumerName
                "'NOWLEFTAMOUNT' NUMERIC(14,4) ," + // 18: nowLeftAmount
                "'UID' INTEGER ," + // 19: uid
                "'OPERTIME' TEXT ," + // 20: operTime
                "'PAYMENTACCOUNTNAME' TEXT ," + // 21: paymentAccountName
                "'SERID' INTEGER ," + // 22: serid
                "'REDFLAG' INTEGER ," + // 23: redFlag
                "'STATE' INTEGER ," + // 24: state
                "'COSTCONTRACTBILLNO' TEXT ," + // 25: costcontractBillNo
                "'ACCOUNTID' INTEGER);"); // 26: accountId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error; with true it does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CostPay entity) {
        // The compiled statement is reused across inserts, so values bound for the previous entity
        // must be cleared. Any field left unbound below then goes in as NULL.
        stmt.clearBindings();

        // Bind indexes are one-based, one above the Property ordinal. A null id stays unbound, so
        // SQLite assigns the rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String costTypeName = entity.getCostTypeName();
        if (costTypeName != null) {
            stmt.bindString(2, costTypeName);
        }

        // Amounts go in as doubles. A null amount becomes NULL, which the SUM in getTotleAmount
        // skips.
        Double expenditureAmount = entity.getExpenditureAmount();
        if (expenditureAmount != null) {
            stmt.bindDouble(3, expenditureAmount);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }

        String consumerName = entity.getConsumerName();
        if (consumerName != null) {
            stmt.bindString(5, consumerName);
        }

        Long costcontractDetailId = entity.getCostcontractDetailId();
        if (costcontractDetailId != null) {
            stmt.bindLong(6, costcontractDetailId);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(7, billNo);
        }

        Long costTypeId = entity.getCostTypeId();
        if (costTypeId != null) {
            stmt.bindLong(8, costTypeId);
        }

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(9, consumerId);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(10, cid);
        }

        Long billId = entity.getBillId();
        if (billId != null) {
            stmt.bindLong(11, billId);
        }

        Long seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(12, seq);
        }

        Long payAmountId = entity.getPayAmountId();
        if (payAmountId != null) {
            stmt.bindLong(13, payAmountId);
        }

        Long costcontractId = entity.getCostcontractId();
        if (costcontractId != null) {
            stmt.bindLong(14, costcontractId);
        }

        String workTime = entity.getWorkTime();
        if (workTime != null) {
            stmt.bindString(15, workTime);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(16, uuid);
        }

        Long settleConsumerId = entity.getSettleConsumerId();
        if (settleConsumerId != null) {
            stmt.bindLong(17, settleConsumerId);
        }

        String settleConsumerName = entity.getSettleConsumerName();
        if (settleConsumerName != null) {
            stmt.bindString(18, settleConsumerName);
        }

        Double nowLeftAmount = entity.getNowLeftAmount();
        if (nowLeftAmount != null) {
            stmt.bindDouble(19, nowLeftAmount);
        }

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(20, uid);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(21, operTime);
        }

        String paymentAccountName = entity.getPaymentAccountName();
        if (paymentAccountName != null) {
            stmt.bindString(22, paymentAccountName);
        }

        Long serid = entity.getSerid();
        if (serid != null) {
            stmt.bindLong(23, serid);
        }

        // Integer fields widen to long for bindLong and are read back with getInt in readEntity.
        Integer redFlag = entity.getRedFlag();
        if (redFlag != null) {
            stmt.bindLong(24, redFlag);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(25, state);
        }

        String costcontractBillNo = entity.getCostcontractBillNo();
        if (costcontractBillNo != null) {
            stmt.bindString(26, costcontractBillNo);
        }

        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(27, accountId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset + 0, matching the ID ordinal; a NULL ID yields a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CostPay readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity and fills it through the three-argument overload, so both paths
        // share one column mapping.
        CostPay entity = new CostPay();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CostPay entity, int offset) {
        // offset is where this entity's columns start in the cursor row. Each column is tested
        // with isNull first because the primitive cursor getters cannot return null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCostTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // A stored 12.5 comes back as Double 12.5, and a NULL comes back as null rather than 0.0.
        entity.setExpenditureAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setConsumerName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCostcontractDetailId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setBillNo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCostTypeId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setConsumerId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCid(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setBillId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setSeq(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setPayAmountId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCostcontractId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setWorkTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUuid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSettleConsumerId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setSettleConsumerName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setNowLeftAmount(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setUid(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setOperTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPaymentAccountName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSerid(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setRedFlag(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setState(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setCostcontractBillNo(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setAccountId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
    }

    @Override
    protected Long updateKeyAfterInsert(CostPay entity, long rowId) {
        // greenDAO calls this after an insert with the rowid the row received, so from then on the
        // entity's id matches its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CostPay entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh an existing entity in place through the
        // three-argument readEntity.
        return true;
    }


    public List<CostPay> getCostPays() {
        // queryRaw appends this text to greenDAO's SELECT over all columns, so rows come back in
        // ascending ID order. The result is copied into a new ArrayList that the caller may
        // change.
        return new ArrayList<>(queryRaw("order by ID asc"));
    }

    /**
     * Loads by primary key and returns null when no row has this ID.
     */
    public CostPay getCostPay(Long id) {
        return load(id);
    }

    public boolean addCostPay(CostPay costPay) {
        // insert returns the rowid, and success is reported only when it is positive, so an entity
        // carrying an explicit id of 0 or below also yields false.
        return insert(costPay) > 0;
    }

    public boolean updateCostPay(CostPay costPay) {
        // Updates the row whose ID equals the entity's id. The result is true whenever update
        // returns without throwing, even if no row had that id.
        update(costPay);
        return true;
    }

    public boolean updateCostPays(List<CostPay> costPays) {
        // updateInTx runs all the updates in one transaction, so a failure part way rolls back the
        // earlier ones. The constant true does not report the outcome.
        updateInTx(costPays);
        return true;
    }

    public boolean deleteCostPay(Long id) {
        // Deleting an id that has no row is not an error, and true is returned either way.
        deleteByKey(id);
        return true;
    }

    /**
     * 上传后删除本地全部费用支出
     */
    public boolean deleteByWorkId() {
        // Takes no id of any kind and removes every row of T_COST_PAY through deleteAll.
        deleteAll();
        return true;
    }

    /**
     * 本地费用支出合计
     */
    public Double getTotleAmount() {
        // SUM skips NULL amounts and returns NULL over an empty table. For example, rows of 10.5,
        // NULL and 4.5 give 15.0.
        Cursor cursor = getDatabase().rawQuery("select sum(EXPENDITUREAMOUNT) from " + TABLENAME, null);
        try {
            // A NULL sum, as from an empty table, becomes 0.0 so that callers always get a number.
            // The cursor is closed in finally even if reading throws.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 本地其它费用支出已占用该协议明细的金额（不含costPayId这条）
     */
    public Double getExistRecordAmout(Long costcontractDetailId, Long costPayId) {
        // Both arguments are passed as text through String.valueOf, so a null becomes the string
        // "null", which matches no integer column value. A null detail id therefore sums nothing,
        // and a null costPayId excludes no row. Example: rows for detail 7 with ID 1 at 100, ID 2
        // at 50 and ID 3 at 30, called with (7, 2), give 130.0.
        Cursor cursor = getDatabase().rawQuery("select sum(EXPENDITUREAMOUNT) from " + TABLENAME
                        + " where COSTCONTRACTDETAILID=? and ID<>?",
                new String[]{String.valueOf(costcontractDetailId), String.valueOf(costPayId)});
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0.0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 全部费用支出改为该客户
     */
    public boolean updateCustomerInfo(Long consumerId, String consumerName) {
        // The values are bound as parameters rather than concatenated, so quotes in consumerName
        // need no escaping, and null arguments store NULL.
        getDatabase().execSQL("update " + TABLENAME + " set CONSUMERID=?,CONSUMERNAME=?", new Object[]{consumerId, consumerName});
        return true;
    }

    public boolean updateDebtAmount(Double debts) {
        // Every row gets the same NOWLEFTAMOUNT; passing 250.0 writes 250.0 to all rows whatever
        // their own amounts.
        getDatabase().execSQL("update " + TABLENAME + " set NOWLEFTAMOUNT=?", new Object[]{debts});
        return true;
    }

    /**
     * 全部费用支出标记为已提交
     */
    public void updateState() {
        // STATE on every row becomes the value of Constants.BillState.SUBMIT.getValue(). Unlike
        // the other bulk updates, this method returns nothing.
        getDatabase().execSQL("update " + TABLENAME + " set STATE=?", new Object[]{Constants.BillState.SUBMIT.getValue()});
    }
}
