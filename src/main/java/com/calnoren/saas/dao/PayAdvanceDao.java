/*
 * Stores prepayment bills in a local SQLite table through greenDAO, and adds draft handling,
 * paging and bill-number lookups on top of the inherited create, read, update and delete methods.
 * The base AbstractDao calls bindValues to write all forty fields of a PayAdvance into a prepared
 * statement, and readEntity to rebuild one from a cursor row, so these two methods and createTable
 * share one column order. Drafts are rows whose STATE equals Constants.BillState.DRAFT.getValue().
 * getPayAdvance reads the draft with the largest ID, and deleteDraft removes all drafts.
 * updateEntity chooses insert or update depending on whether the bill has an ID yet.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.PayAdvance;

import java.util.List;
import com.calnoren.saas.commons.Constants;
import com.calnoren.common.utils.StringUtils;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps PayAdvance to T_PAY_ADVANCE. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class PayAdvanceDao extends AbstractDao<PayAdvance, Long> {

    public static final String TABLENAME = "T_PAY_ADVANCE";

    /**
     * Properties of entity PayAdvance.<br/>
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 39 with no gaps. bindValues uses ordinal plus one as the
         * parameter index, and readEntity uses offset plus ordinal as the cursor column. Adding a
         * property in the middle therefore shifts every later index in both methods and in
         * createTable.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property billNo = new Property(1, String.class, "billNo", false, "BILLNO");
        public final static Property consumerName = new Property(2, String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property state = new Property(3, Integer.class, "state", false, "STATE");
        public final static Property workTime = new Property(4, String.class, "workTime", false, "WORKTIME");
        /**
         * Amounts are Double in Java and NUMERIC(14,4) in the table. SQLite does not enforce that
         * precision, so values are stored as given and not rounded to four decimals.
         */
        public final static Property prepayAmount = new Property(5, Double.class, "prepayAmount", false, "PREPAYAMOUNT");
        /**
         * redFlag is a Long while state and approveFlag are Integer. readEntity reads redFlag with
         * getLong and the other two with getInt, so the PayAdvance setters must accept these same
         * boxed types.
         */
        public final static Property redFlag = new Property(6, Long.class, "redFlag", false, "REDFLAG");
        public final static Property approveFlag = new Property(7, Integer.class, "approveFlag", false, "APPROVEFLAG");
        public final static Property prepayAccountName = new Property(8, String.class, "prepayAccountName", false, "PREPAYACCOUNTNAME");
        public final static Property remark = new Property(9, String.class, "remark", false, "REMARK");
        public final static Property discountAmount = new Property(10, Double.class, "discountAmount", false, "DISCOUNTAMOUNT");
        public final static Property nowLeftAmount = new Property(11, Double.class, "nowLeftAmount", false, "NOWLEFTAMOUNT");
        public final static Property cashAccountId = new Property(12, Long.class, "cashAccountId", false, "CASHACCOUNTID");
        public final static Property cashAmount = new Property(13, Double.class, "cashAmount", false, "CASHAMOUNT");
        public final static Property bankAccountId = new Property(14, Long.class, "bankAccountId", false, "BANKACCOUNTID");
        public final static Property bankAmount = new Property(15, Double.class, "bankAmount", false, "BANKAMOUNT");
        public final static Property bankAccountName = new Property(16, String.class, "bankAccountName", false, "BANKACCOUNTNAME");
        public final static Property otherAccountId = new Property(17, Long.class, "otherAccountId", false, "OTHERACCOUNTID");
        public final static Property otherAmount = new Property(18, Double.class, "otherAmount", false, "OTHERAMOUNT");
        public final static Property otherAccountName = new Property(19, String.class, "otherAccountName", false, "OTHERACCOUNTNAME");
        public final static Property approveTime = new Property(20, String.class, "approveTime", false, "APPROVETIME");
        public final static Property workOperName = new Property(21, String.class, "workOperName", false, "WORKOPERNAME");
        public final static Property workOperPhone = new Property(22, String.class, "workOperPhone", false, "WORKOPERPHONE");
        public final static Property consumerId = new Property(23, Long.class, "consumerId", false, "CONSUMERID");
        public final static Property prepayAccountId = new Property(24, Long.class, "prepayAccountId", false, "PREPAYACCOUNTID");
        public final static Property uid = new Property(25, Long.class, "uid", false, "UID");
        public final static Property serid = new Property(26, Long.class, "serid", false, "SERID");
        public final static Property paidAmount = new Property(27, Double.class, "paidAmount", false, "PAIDAMOUNT");
        public final static Property settleConsumerId = new Property(28, Long.class, "settleConsumerId", false, "SETTLECONSUMERID");
        public final static Property settleConsumerName = new Property(29, String.class, "settleConsumerName", false, "SETTLECONSUMERNAME");
        /**
         * uuid is stored as TEXT and cid as INTEGER. loadByBillNo filters on both, together with
         * BILLNO.
         */
        public final static Property uuid = new Property(30, String.class, "uuid", false, "UUID");
        public final static Property cid = new Property(31, Long.class, "cid", false, "CID");
        public final static Property paidAccountId = new Property(32, Long.class, "paidAccountId", false, "PAIDACCOUNTID");
        public final static Property payeeId = new Property(33, Long.class, "payeeId", false, "PAYEEID");
        public final static Property workId = new Property(34, Long.class, "workId", false, "WORKID");
        public final static Property operId = new Property(35, Long.class, "operId", false, "OPERID");
        public final static Property payeeName = new Property(36, String.class, "payeeName", false, "PAYEENAME");
        public final static Property operName = new Property(37, String.class, "operName", false, "OPERNAME");
        public final static Property workName = new Property(38, String.class, "workName", false, "WORKNAME");
        public final static Property operTime = new Property(39, String.class, "operTime", false, "OPERTIME");
    }

    public PayAdvanceDao(DaoConfig config) {
        super(config);
    }

    public PayAdvanceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement leaves an existing table and its rows untouched.
        // With false, an existing table makes execSQL throw an SQLException.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is INTEGER PRIMARY KEY, so it is the SQLite rowid and is assigned on insert when left
        // NULL. Under NUMERIC affinity, a whole-number Double such as 100.0 is stored as the
        // integer 100, and getDouble in readEntity still returns 100.0.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'BILLNO' TEXT ," + // 1: billNo
                "'CONSUMERNAME' TEXT ," + // 2: consumerName
                "'STATE' INTEGER ," + // 3: state
                "'WORKTIME' TEXT ," + // 4: workTime
                "'PREPAYAMOUNT' NUMERIC(14,4) ," + // 5: prepayAmount
                "'REDFLAG' INTEGER ," + // 6: redFlag
                "'APPROVEFLAG' INTEGER ," + // 7: approveFlag
                "'PREPAYACCOUNTNAME' TEXT ," + // 8: prepayAccountName
                "'REMARK' TEXT ," + // 9: remark
                "'DISCOUNTAMOUNT' NUMERIC(14,4) ," + // 10: discountAmount
                "'NOWLEFTAMOUNT' NUMERIC(14,4) ," + // 11: nowLeftAmount
                "'CASHACCOUNTID' INTEGER ," + // 12: cashAccountId
                "'CASHAMOUNT' NUMERIC(14,4) ," + // 13: cashAmount
                "'BANKACCOUNTID' INTEGER ," + // 14: bankAccountId
                "'BANKAMOUNT' NUMERIC(14,4) ," + // 15: bankAmount
                "'BANKACCOUNTNAME' TEXT ," + // 16: bankAccountName
                "'OTHERACCOUNTID' INTEGER ," + // 17: otherAccountId
                "'OTHERAMOUNT' NUMERIC(14,4) ," + // 18: otherAmount
                "'OTHERACCOUNTNAME' TEXT ," + // 19: otherAccountName
                "'APPROVETIME' TEXT ," + // 20: approveTime
                "'WORKOPERNAME' TEXT ," + // 21: workOperName
                "'WORKOPERPHONE' TEXT ," + // 22: workOperPhone
                "'CONSUMERID' INTEGER ," + // 23: consumerId
                "'PREPAYACCOUNTID' INTEGER ," + // 24: prepayAccountId
                "'UID' INTEGER ," + // 25: uid
                "'SERID' INTEGER ," + // 26: serid
                "'PAIDAMOUNT' NUMERIC(14,4) ," + // 27: paidAmount
                "'SETTLECONSUMERID' INTEGER ," + // 28: settleConsumerId
                "'SETTLECONSUMERNAME' TEXT ," + // 29: settleConsumerName
                "'UUID' TEXT ," + // 30: uuid
                "'CID' INTEGER ," + // 31: cid
                "'PAIDACCOUNTID' INTEGER ," + // 32: paidAccountId
                "'PAYEEID' INTEGER ," + // 33: payeeId
                "'WORKID' INTEGER ," + // 34: workId
                "'OPERID' INTEGER ," + // 35: operId
                "'PAYEENAME' TEXT ," + // 36: payeeName
                "'OPERNAME' TEXT ," + // 37: operName
                "'WORKNAME' TEXT ," + // 38: workName
                "'OPERTIME' TEXT);"); // 39: operTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PayAdvance entity) {
        // Every parameter is reset to NULL first, so any of the forty fields that is null stays
        // NULL instead of keeping a value from an earlier bill bound on the same statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid.
        // updateKeyAfterInsert then stores that rowid in the entity.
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

        // Integer values such as state are widened to long by bindLong. The draft queries below
        // compare this column with the draft state value.
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(4, state);
        }

        String workTime = entity.getWorkTime();
        if (workTime != null) {
            stmt.bindString(5, workTime);
        }

        // Doubles are bound with bindDouble. A null amount leaves the column NULL, which
        // readEntity turns back into null rather than 0.0.
        Double prepayAmount = entity.getPrepayAmount();
        if (prepayAmount != null) {
            stmt.bindDouble(6, prepayAmount);
        }

        // redFlag is already a Long, so it goes straight to bindLong at index 7.
        Long redFlag = entity.getRedFlag();
        if (redFlag != null) {
            stmt.bindLong(7, redFlag);
        }

        Integer approveFlag = entity.getApproveFlag();
        if (approveFlag != null) {
            stmt.bindLong(8, approveFlag);
        }

        String prepayAccountName = entity.getPrepayAccountName();
        if (prepayAccountName != null) {
            stmt.bindString(9, prepayAccountName);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(10, remark);
        }

        Double discountAmount = entity.getDiscountAmount();
        if (discountAmount != null) {
            stmt.bindDouble(11, discountAmount);
        }

        Double nowLeftAmount = entity.getNowLeftAmount();
        if (nowLeftAmount != null) {
            stmt.bindDouble(12, nowLeftAmount);
        }

        Long cashAccountId = entity.getCashAccountId();
        if (cashAccountId != null) {
            stmt.bindLong(13, cashAccountId);
        }

        Double cashAmount = entity.getCashAmount();
        if (cashAmount != null) {
            stmt.bindDouble(14, cashAmount);
        }

        Long bankAccountId = entity.getBankAccountId();
        if (bankAccountId != null) {
            stmt.bindLong(15, bankAccountId);
        }

        Double bankAmount = entity.getBankAmount();
        if (bankAmount != null) {
            stmt.bindDouble(16, bankAmount);
        }

        String bankAccountName = entity.getBankAccountName();
        if (bankAccountName != null) {
            stmt.bindString(17, bankAccountName);
        }

        Long otherAccountId = entity.getOtherAccountId();
        if (otherAccountId != null) {
            stmt.bindLong(18, otherAccountId);
        }

        Double otherAmount = entity.getOtherAmount();
        if (otherAmount != null) {
            stmt.bindDouble(19, otherAmount);
        }

        String otherAccountName = entity.getOtherAccountName();
        if (otherAccountName != null) {
            stmt.bindString(20, otherAccountName);
        }

        String approveTime = entity.getApproveTime();
        if (approveTime != null) {
            stmt.bindString(21, approveTime);
        }

        String workOperName = entity.getWorkOperName();
        if (workOperName != null) {
            stmt.bindString(22, workOperName);
        }

        String workOperPhone = entity.getWorkOperPhone();
        if (workOperPhone != null) {
            stmt.bindString(23, workOperPhone);
        }

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(24, consumerId);
        }

        Long prepayAccountId = entity.getPrepayAccountId();
        if (prepayAccountId != null) {
            stmt.bindLong(25, prepayAccountId);
        }

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(26, uid);
        }

        Long serid = entity.getSerid();
        if (serid != null) {
            stmt.bindLong(27, serid);
        }

        Double paidAmount = entity.getPaidAmount();
        if (paidAmount != null) {
            stmt.bindDouble(28, paidAmount);
        }

        Long settleConsumerId = entity.getSettleConsumerId();
        if (settleConsumerId != null) {
            stmt.bindLong(29, settleConsumerId);
        }

        String settleConsumerName = entity.getSettleConsumerName();
        if (settleConsumerName != null) {
            stmt.bindString(30, settleConsumerName);
        }

        // Parameter 31 is UUID, one of the three values that loadByBillNo must all match.
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(31, uuid);
        }

        // CID is bound as a number here. loadByBillNo receives it as a string and relies on column
        // affinity to compare the two.
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(32, cid);
        }

        Long paidAccountId = entity.getPaidAccountId();
        if (paidAccountId != null) {
            stmt.bindLong(33, paidAccountId);
        }

        Long payeeId = entity.getPayeeId();
        if (payeeId != null) {
            stmt.bindLong(34, payeeId);
        }

        Long workId = entity.getWorkId();
        if (workId != null) {
            stmt.bindLong(35, workId);
        }

        Long operId = entity.getOperId();
        if (operId != null) {
            stmt.bindLong(36, operId);
        }

        String payeeName = entity.getPayeeName();
        if (payeeName != null) {
            stmt.bindString(37, payeeName);
        }

        String operName = entity.getOperName();
        if (operName != null) {
            stmt.bindString(38, operName);
        }

        String workName = entity.getWorkName();
        if (workName != null) {
            stmt.bindString(39, workName);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(40, operTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // ID is the first column of the entity's block, so it sits at offset. A NULL ID gives null
        // rather than the 0 that getLong would return.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PayAdvance readEntity(Cursor cursor, int offset) {
        PayAdvance entity = new PayAdvance();
        // Delegates to the three-argument form so that building a new bill and refilling an
        // existing one share one column layout.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PayAdvance entity, int offset) {
        // Every read is guarded by isNull because getLong, getInt and getDouble return 0 for a
        // NULL column, which would make a missing ID or amount look like zero.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBillNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConsumerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // STATE is read with getInt into the Integer state, matching the bindLong write at
        // parameter 4.
        entity.setState(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setWorkTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // The NUMERIC column may hold an integer, for example 100 for 100.0. getDouble converts it
        // back to a double in either case.
        entity.setPrepayAmount(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setRedFlag(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setApproveFlag(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setPrepayAccountName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDiscountAmount(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setNowLeftAmount(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setCashAccountId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setCashAmount(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setBankAccountId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setBankAmount(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setBankAccountName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOtherAccountId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setOtherAmount(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setOtherAccountName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setApproveTime(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setWorkOperName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setWorkOperPhone(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setConsumerId(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setPrepayAccountId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setUid(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setSerid(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setPaidAmount(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setSettleConsumerId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setSettleConsumerName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setUuid(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setCid(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setPaidAccountId(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
        entity.setPayeeId(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setWorkId(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setOperId(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
        entity.setPayeeName(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setOperName(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setWorkName(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        // The last column read is offset + 39, so the cursor must hold at least offset + 40
        // columns in createTable's order.
        entity.setOperTime(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
    }

    @Override
    protected Long updateKeyAfterInsert(PayAdvance entity, long rowId) {
        // rowId is the inserted row's rowid, which equals ID. Writing it back makes updateEntity
        // take the update branch on a later call.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PayAdvance entity) {
        // Returns null both for a null bill and for one that has not been inserted yet.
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
     * 草稿预收款单，没有时返回null
     */
    public PayAdvance getPayAdvance() {
        // Drafts come back in descending ID order, so the first element is the draft with the
        // largest ID. The state value is passed as a string parameter and compared with the
        // INTEGER STATE column through its affinity.
        List<PayAdvance> list = queryRaw("where STATE=? order by ID desc",
                String.valueOf(Constants.BillState.DRAFT.getValue()));
        // An empty result gives null, so callers have to check before using the bill.
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteDraft() {
        // Removes every draft row in a single statement, with the state value bound as a
        // parameter.
        getDatabase().execSQL("delete from " + TABLENAME + " where STATE=?",
                new Object[]{Constants.BillState.DRAFT.getValue()});
    }

    public void deleteByBillno(String billNo) {
        // Deletes every row with this bill number, whatever its UUID or CID. A null billNo binds
        // NULL, and BILLNO=NULL is never true, so nothing is deleted.
        getDatabase().execSQL("delete from " + TABLENAME + " where BILLNO=?", new Object[]{billNo});
    }

    /**
     * 已保存的更新，未保存的新增
     */
    public void updateEntity(PayAdvance payAdvance) {
        // A null ID means the bill has never been inserted. insert stores it and fills in the new
        // ID through updateKeyAfterInsert, so a second call with the same object takes the update
        // branch instead of adding another row.
        if (payAdvance.getId() == null) {
            insert(payAdvance);
        } else {
            // update rewrites every column of the row whose ID equals the bill's ID.
            update(payAdvance);
        }
    }

    public int getCount() {
        // count() returns the number of all rows as a long, drafts included. The cast to int keeps
        // that value as long as the row count stays within int range.
        return (int) count();
    }

    /**
     * 状态小的在前，同状态最新的在前，page从1开始
     */
    public List<PayAdvance> loadByPage(int page, int pageSize) {
        // Lower STATE values come first, and within one state the largest ID comes first. With
        // pageSize 20, page 1 skips 0 rows and page 2 skips (2-1)*20 = 20 rows.
        return queryRaw("order by STATE asc,ID desc limit ? offset ?",
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }

    /**
     * 单号、UUID、CID都相同的单据，没有时返回null
     */
    public PayAdvance loadByBillNo(String billNo, String uuid, String cid) {
        // If StringUtils.isEmpty reports either billNo or uuid as empty, the method returns null
        // without running a query.
        if (StringUtils.isEmpty(billNo) || StringUtils.isEmpty(uuid)) {
            return null;
        }
        // cid arrives as a string and is compared with the INTEGER CID column. The column's
        // affinity turns a numeric string such as "12" into 12 before the comparison.
        List<PayAdvance> list = queryRaw("where BILLNO=? and UUID=? and CID=?", billNo, uuid, cid);
        // When several rows match, the first row the query returns is used. No ORDER BY is given,
        // so which row that is is not fixed.
        return list.isEmpty() ? null : list.get(0);
    }
}
