/*
 * Maps SaleBill entities to the T_SALEBILL SQLite table through greenDAO and adds sale-bill
 * queries on top of that mapping. Four places describe the same 66 columns in the same order: the
 * schema in createTable, the ordinals in Properties, the bind indices in bindValues and the cursor
 * offsets in both readEntity methods. A column must therefore change in all four at once. Writes
 * through insertOrReplace and update pass a state check that reads the stored row fresh and
 * refuses to lower a bill's state. The other methods find, count and delete bills by state and
 * type, removing detail rows through the session's detail DAO.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.blankj.utilcode.util.TimeUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.SaleBill;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The Long key is the LID column; readKey, getKey and updateKeyAfterInsert all read or write that
 * one value.
 */
public class SaleBillDao extends AbstractDao<SaleBill, Long> {

    /**
     * The raw SQL in the count and draft helpers concatenates this name directly into its
     * statements.
     */
    public static final String TABLENAME = "T_SALEBILL";
    /**
     * Tag for the errors that the query helpers catch and log instead of rethrowing.
     */
    private static final String TAG = "SaleBillDao";
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. isNeedDelete treats a bill as old
     * once its work time lies more than this before its reference moment.
     */
    private static final long MAX_TIME = 24 * 3600 * 1000L;

    /**
     * Properties of entity SaleBill.can use eq(),noteq()... to create
     * condition
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which is also the cursor offset
         * readEntity uses, and its last argument is the SQL column name. bindValues binds the same
         * column at ordinal + 1 because SQLite parameters start at 1. Example: UUID is ordinal 50,
         * bound at index 51 and read at offset + 50. LId carries the primary-key flag.
         */
        public final static Property LId = new Property(0, Long.class, "lid",
                true, "LID");
        public final static Property billNo = new Property(1, String.class,
                "billNo", false, "BILLNO");
        public final static Property type = new Property(2, Integer.class,
                "type", false, "TYPE");
        public final static Property orderBillId = new Property(3,
                String.class, "orderbillid", false, "ORDERBILLID");
        public final static Property warehouseId = new Property(4,
                Integer.class, "warehouseid", false, "WAREHOUSEID");
        public final static Property redFlag = new Property(5, Integer.class,
                "redflag", false, "REDFLAG");
        public final static Property consumerId = new Property(6, Long.class,
                "consumerid", false, "CONSUMERID");
        public final static Property totalAmount = new Property(7, Double.class,
                "totalamount", false, "TOTALAMOUNT");
        public final static Property paidAmount = new Property(8, Double.class,
                "paidAmount", false, "PAIDAMOUNT");
        public final static Property discountAmount = new Property(9,
                Double.class, "discountAmount", false, "DISCOUNTAMOUNT");
        public final static Property leftAmount = new Property(10, Double.class,
                "leftAmount", false, "LEFTAMOUNT");
        public final static Property nowPaidAmount = new Property(11,
                Double.class, "nowPaidAmount", false, "NOWPAIDAMOUNT");
        public final static Property nowDiscountAmount = new Property(12,
                Double.class, "nowDiscountAmount", false, "NOWDISCOUNTAMOUNT");
        public final static Property cashAccountId = new Property(13,
                Long.class, "cashAccountId", false, "CASHACCOUNTID");
        public final static Property cashAmount = new Property(14, Double.class,
                "cashAmount", false, "CASHAMOUNT");
        public final static Property bankAccountId = new Property(15,
                Long.class, "bankAccountId", false, "BANKACCOUNTID");
        public final static Property bankAmount = new Property(16, Double.class,
                "bankAmount", false, "BANKAMOUNT");
        public final static Property otherAccountId = new Property(17,
                Long.class, "otherAccountId", false, "OTHERACCOUNTID");
        public final static Property otherAmount = new Property(18, Double.class,
                "otherAmount", false, "OTHERAMOUNT");
        public final static Property prepayAmount = new Property(19,
                Double.class, "prepayAmount", false, "PREPAYAMOUNT");
        public final static Property prepayAccountId = new Property(20,
                Long.class, "prepayAccountId", false, "PREPAYACCOUNTID");
        public final static Property prepayLeftAmount = new Property(21,
                Double.class, "prepayLeftAmount", false, "PREPAYLEFTAMOUNT");
        public final static Property operTime = new Property(22, String.class,
                "operTime", false, "OPERTIME");
        public final static Property operId = new Property(23, Long.class,
                "operId", false, "OPERID");
        public final static Property workTime = new Property(24, String.class,
                "workTime", false, "WORKTIME");
        public final static Property workOperId = new Property(25, Long.class,
                "workOperId", false, "WORKOPERID");
        public final static Property approveFlag = new Property(26, Integer.class,
                "approveFlag", false, "APPROVEFLAG");
        public final static Property approveOperId = new Property(27,
                Long.class, "approveOperId", false, "APPROVEOPERID");
        public final static Property approveTime = new Property(28, String.class,
                "approveTime", false, "APPROVETIME");
        public final static Property remark = new Property(29, String.class,
                "remark", false, "REMARK");
        public final static Property submitTime = new Property(30, String.class,
                "submitTime", false, "SUBMITTIME");
        public final static Property afterDiscountAmount = new Property(31,
                Double.class, "afterDiscountAmount", false,
                "AFTERDISCOUNTAMOUNT");
        public final static Property consumerName = new Property(32,
                String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property state = new Property(33,
                Integer.class, "state", false, "STATE");
        public final static Property warehouseName = new Property(34,
                String.class, "warehouseName", false, "WAREHOUSENAME");
        public final static Property serid = new Property(35, Long.class,
                "serid", false, "SERID");
        public final static Property cid = new Property(36, Long.class,
                "cid", false, "CID");

        public final static Property nowLeftAmount = new Property(37,
                Long.class, "nowLeftAmount", false, "NOWLEFTAMOUNT");
        public final static Property pay1Amount = new Property(38,
                Double.class, "pay1Amount", false, "PAY1AMOUNT");
        public final static Property pay2Amount = new Property(39,
                Double.class, "pay2Amount", false, "PAY2AMOUNT");
        public final static Property pay1AccountName = new Property(40,
                String.class, "pay1AccountName", false, "PAY1ACCOUNTNAME");
        public final static Property pay2AccountName = new Property(41,
                String.class, "pay2AccountName", false, "PAY2ACCOUNTNAME");
        public final static Property pay1AccountId = new Property(42,
                Long.class, "pay1AccountId", false, "PAY1ACCOUNTID");
        public final static Property pay2AccountId = new Property(43,
                Long.class, "pay2AccountId", false, "PAY2ACCOUNTID");
        public final static Property pay1AccountType = new Property(44,
                String.class, "pay1AccountType", false, "PAY1ACCOUNTTYPE");
        public final static Property pay2AccountType = new Property(45,
                String.class, "pay2AccountType", false, "PAY2ACCOUNTTYPE");
        //预付补差新增 预付补差账户
        public final static Property preOrderAccountId = new Property(46,
                Long.class, "preOrderAccountId", false, "PREORDERACCOUNTID");
        //预付补差新增 预付补差金额
        public final static Property preOrderAmount = new Property(47,
                Double.class, "preOrderAmount", false, "PREORDERAMOUNT");

        //配送人ID
        public final static Property deliverId = new Property(48, Long.class,
                "deliverId", false, "DELIVERID");
        //配送人名字
        public final static Property deliverName = new Property(49, String.class,
                "deliverName", false, "DELIVERNAME");
        /**
         * Together with billNo and cid, this column is the lookup key in loadByBillNo.
         */
        public final static Property UUID = new Property(50, String.class,
                "uuid", false, "UUID");
        /**
         * PRICETYPE (51), UUID (50) and settleMethod (55) have the same numbers repeated in the
         * Index interface below.
         */
        public static final Property PRICETYPE = new Property(51, String.class,
                "priceType", false, "PRICETYPE");

        public final static Property workOperName = new Property(52,
                String.class, "workOperName", false, "WORKOPERNAME");
        public final static Property workOperPhone = new Property(53,
                String.class, "workOperPhone", false, "WORKOPERPHONE");
        /**
         * Although declared as Integer, hasReject holds 1 or 0 in the table; bindValues and
         * readEntity convert it to and from a boolean.
         */
        public final static Property hasReject = new Property(54,
                Integer.class, "hasReject", false, "HASREJECT");

        public final static Property settleMethod = new Property(55,
                Integer.class, "settleMethod", false, "SETTLE_METHOD");

        public final static Property billFrom = new Property(56,
                String.class, "billFrom", false, "billFrom");

        public final static Property wechatAccountId = new Property(57,
                String.class, "wechatAccountId", false, "wechatAccountId");
        public final static Property wechatAccountName = new Property(58,
                String.class, "wechatAccountName", false, "wechatAccountName");
        public final static Property wechatAmount = new Property(59,
                Double.class, "wechatAmount", false, "wechatAmount");
        public final static Property useRedEnvelopeAmount = new Property(60,
                Double.class, "useRedEnvelopeAmount", false, "useRedEnvelopeAmount");

        public final static Property payMode = new Property(61,
                Integer.class, "payMode", false, "payMode");
        public final static Property payResult = new Property(62,
                Integer.class, "payResult", false, "payResult");
        public final static Property settleConsumerId = new Property(63,
                Long.class, "settleConsumerId", false, "settleConsumerId");
        public final static Property settleConsumerName = new Property(64,
                String.class, "settleConsumerName", false, "settleConsumerName");
        /**
         * deptid is the last column, at ordinal 65. A new column would follow it with ordinal 66,
         * bind index 67 and cursor offset + 66, and would also go at the end of createTable.
         */
        public final static Property deptid = new Property(65,
                Long.class, "deptid", false, "deptid");


    }

    /**
     * Copies of three Property ordinals, usable as column positions in a cursor whose SaleBill
     * columns start at 0. Example: on a select * row, getString(Index.UUID) reads column 50, the
     * UUID text.
     */
    interface Index {
        int PRICETYPE = 51;

        int UUID = 50;
        int SETTLE_METHOD=55;
    }

    public SaleBillDao(DaoConfig config) {
        super(config);
    }

    public SaleBillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, calling createTable on an existing table does nothing; without it,
        // execSQL throws because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";

        // greenDAO builds its INSERT and SELECT column lists from Properties in ordinal order, and
        // select * returns columns in this declared order, so both must match. LID is INTEGER
        // PRIMARY KEY AUTOINCREMENT: inserting with it unbound lets SQLite assign a fresh id that
        // is not reused. NUMERIC(10,2) only sets numeric affinity; SQLite does not round stored
        // amounts to two places.
        db.execSQL("CREATE TABLE "
                + constraint
                + "'"
                + TABLENAME
                + "' ("
                + "'LID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: LId
                "'BILLNO' TEXT ," + // 1: billNo
                "'TYPE' INTEGER ," + // 2: type
                "'ORDERBILLID' TEXT ," + // 3: orderBillId
                "'WAREHOUSEID' INTEGER ," + // 4: warehouseId
                "'REDFLAG' INTEGER ," + // 5: redFlag
                "'CONSUMERID' INTEGER ," + // 6: consumerId
                "'TOTALAMOUNT' NUMERIC(10,2) ," + // 7: totalAmount
                "'PAIDAMOUNT' NUMERIC(10,2) ," + // 8: paidAmount
                "'DISCOUNTAMOUNT' NUMERIC(10,2) ," + // 9:  discountAmount 优惠
                "'LEFTAMOUNT' NUMERIC(10,2) ," + // 10: leftAmount
                "'NOWPAIDAMOUNT' NUMERIC(10,2) ," + // 11: nowPaidAmount
                "'NOWDISCOUNTAMOUNT' NUMERIC(10,2) ," + // 12: nowDiscountAmount
                "'CASHACCOUNTID' INTEGER ," + // 13: cashAccountId
                "'CASHAMOUNT' NUMERIC(10,2) ," + // 14: cashAmount
                "'BANKACCOUNTID' INTEGER ," + // 15: bankAccountId
                "'BANKAMOUNT' NUMERIC(10,2) ," + // 16: bankAmount
                "'OTHERACCOUNTID' INTEGER ," + // 17: otherAccountId
                "'OTHERAMOUNT' NUMERIC(10,2) ," + // 18: otherAmount
                "'PREPAYAMOUNT' NUMERIC(10,2) ," + // 19: prepayAmount
                "'PREPAYACCOUNTID' INTEGER ," + // 20: prepayAccountId
                "'PREPAYLEFTAMOUNT' NUMERIC(10,2) ," + // 21: prepayLeftAmount
                "'OPERTIME' TEXT ," + // 22: operTime
                "'OPERID' INTEGER ," + // 23: operId
                "'WORKTIME' TEXT ," + // 24: worktime
                "'WORKOPERID' INTEGER ," + // 25: workoperid
                "'APPROVEFLAG' INTEGER ," + // 26: approveFlag
                "'APPROVEOPERID' INTEGER ," + // 27: approveOperId
                "'APPROVETIME' TEXT ," + // 28: approveTime
                "'REMARK' TEXT ," + // 29: remark
                "'SUBMITTIME' TEXT ," + // 30: submitTime
                "'AFTERDISCOUNTAMOUNT' NUMERIC(10,2) ," + // 31: afterDiscountAmount
                "'CONSUMERNAME' TEXT ," + // 32: consumername
                "'STATE' INTEGER ," + // 33: state
                "'WAREHOUSENAME' TEXT ," + // 34: warehousename
                "'SERID' INTEGER , " +
                "'CID' INTEGER , " +
                "'NOWLEFTAMOUNT' NUMERIC(10,2) ," +
                "'PAY1AMOUNT' NUMERIC(10,2) ," + // 38: 支付一金额
                "'PAY2AMOUNT' NUMERIC(10,2) ," + // 39: 支付二金额
                "'PAY1ACCOUNTNAME' TEXT," + // 40: 支付一名称
                "'PAY2ACCOUNTNAME' TEXT," + // 41: 支付二名称
                "'PAY1ACCOUNTID' INTEGER," + // 42: 支付一id
                "'PAY2ACCOUNTID' INTEGER," + // 43: 支付二id
                "'PAY1ACCOUNTTYPE' TEXT," + // 44: 支付一类型
                "'PAY2ACCOUNTTYPE' TEXT," + // 45: 支付二类型

                "'preOrderAccountId' INTEGER," + // 46: 预付补差账户
                "'preOrderAmount' NUMERIC(10,2)," + // 47: 预付补差金额

                "'DELIVERID' INTEGER," + // 配送人id
                "'DELIVERNAME' TEXT," +// 配送人名称
                "'UUID' TEXT," +
                "'PRICETYPE' TEXT," +
                "'WORKOPERNAME' TEXT,"+
                "'WORKOPERPHONE' TEXT,"+ //workOperPhone
                "'HASREJECT' INTEGER,"+ //hasReject
                "'SETTLE_METHOD' INTEGER," +
                "'billFrom' TEXT," +
                "'wechatAccountId' TEXT," +
                "'wechatAccountName' TEXT," +
                "'wechatAmount' NUMERIC(10,2)," +
                "'useRedEnvelopeAmount' NUMERIC(10,2)," +

                "'payMode' INTEGER," +
                "'payResult' INTEGER," +
                "'settleConsumerId' INTEGER," +
                "'settleConsumerName' TEXT," +
                "'deptid' INTEGER" +
                ");");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists set, dropping an absent table is not an error. Dropping removes every
        // bill, drafts included.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'"
                + TABLENAME + "'";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, SaleBill entity) {
        // The insert statement is compiled once and reused for every entity. Clearing it first
        // makes each column skipped below (a null field) go in as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();

        // A null lid leaves parameter 1 NULL, so SQLite assigns a new id on insert.
        // updateKeyAfterInsert then copies that id back into the entity.
        Long LId = entity.getLid();
        if (LId != null) {
            stmt.bindLong(1, LId);
        }

        // Only null text fields are skipped; an empty string is stored as an empty string, not as
        // NULL.
        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(2, billNo);
        }

        // type is bound without a null check, like redFlag, approveFlag, hasReject, wechatAmount,
        // useRedEnvelopeAmount, payMode and payResult. These columns always receive a value on
        // write.
        stmt.bindLong(3, entity.getType());

        Long orderBillId = entity.getOrderBillId();
        if (orderBillId != null) {
            stmt.bindLong(4, orderBillId);
        }

        Long warehouseId = entity.getWarehouseId();
        if (warehouseId != null) {
            stmt.bindLong(5, warehouseId);
        }

        stmt.bindLong(6, entity.getRedFlag());

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(7, consumerId);
        }

        Double totalAmount = entity.getTotalAmount();
        if (totalAmount != null) {
            stmt.bindDouble(8, totalAmount);
        }

        Double paidAmount = entity.getPaidAmount();
        if (paidAmount != null) {
            stmt.bindDouble(9, paidAmount);
        }

        Double discountAmount = entity.getDiscountAmount();
        if (discountAmount != null) {
            stmt.bindDouble(10, discountAmount);
        }

        Double leftAmount = entity.getLeftAmount();
        if (leftAmount != null) {
            stmt.bindDouble(11, leftAmount);
        }

        Double nowPaidAmount = entity.getNowPaidAmount();
        if (nowPaidAmount != null) {
            stmt.bindDouble(12, nowPaidAmount);
        }

        Double nowDiscountAmount = entity.getNowDiscountAmount();
        if (nowDiscountAmount != null) {
            stmt.bindDouble(13, nowDiscountAmount);
        }

        Long cashAccountId = entity.getCashAccountId();
        if (cashAccountId != null) {
            stmt.bindLong(14, cashAccountId);
        }

        Double cashAmount = entity.getCashAmount();
        if (cashAmount != null) {
            stmt.bindDouble(15, cashAmount);
        }

        Long bankAccountId = entity.getBankAccountId();
        if (bankAccountId != null) {
            stmt.bindLong(16, bankAccountId);
        }

        Double bankAmount = entity.getBankAmount();
        if (bankAmount != null) {
            stmt.bindDouble(17, bankAmount);
        }

        Long otherAccountId = entity.getOtherAccountId();
        if (otherAccountId != null) {
            stmt.bindLong(18, otherAccountId);
        }

        Double otherAmount = entity.getOtherAmount();
        if (otherAmount != null) {
            stmt.bindDouble(19, otherAmount);
        }

        Double prepayAmount = entity.getPrepayAmount();
        if (prepayAmount != null) {
            stmt.bindDouble(20, prepayAmount);
        }

        Long prepayAccountId = entity.getPrepayAccountId();
        if (prepayAccountId != null) {
            stmt.bindLong(21, prepayAccountId);
        }

        Double prepayLeftAmount = entity.getPrepayLeftAmount();
        if (prepayLeftAmount != null) {
            stmt.bindDouble(22, prepayLeftAmount);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(23, operTime);
        }

        Long operId = entity.getOperId();
        if (operId != null) {
            stmt.bindLong(24, operId);
        }

        String workTime = entity.getWorkTime();
        if (workTime != null) {
            stmt.bindString(25, workTime);
        }

        Long workoperid = entity.getWorkOperId();
        if (workoperid != null) {
            stmt.bindLong(26, workoperid);
        }


        stmt.bindLong(27, entity.getApproveFlag());

        Long approveOperId = entity.getApproveOperId();
        if (approveOperId != null) {
            stmt.bindLong(28, approveOperId);
        }

        String approveTime = entity.getApproveTime();
        if (approveTime != null) {
            stmt.bindString(29, approveTime);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(30, remark);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(31, submitTime);
        }

        Double afterDiscountAmount = entity.getAfterDiscountAmount();
        if (afterDiscountAmount != null) {
            stmt.bindDouble(32, afterDiscountAmount);
        }

        String consumerName = entity.getConsumerName();
        if (consumerName != null) {
            stmt.bindString(33, consumerName);
        }

        // canUpdatebyState compares this stored state with the state of a later write; a null
        // state is stored as NULL.
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(34, state);
        }

        String warehousename = entity.getWarehouseName();
        if (warehousename != null) {
            stmt.bindString(35, warehousename);
        }
        Long serid = entity.getSerid();
        if (serid != null) {
            stmt.bindLong(36, serid);
        }
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(37, cid);
        }
        Double nowLeftAmount = entity.getNowLeftAmount();
        if (nowLeftAmount != null) {
            stmt.bindDouble(38, nowLeftAmount);
        }
        Double pay1Amount = entity.getPay1Amount();
        if (pay1Amount != null) {
            stmt.bindDouble(39, pay1Amount);
        }
        Double pay2Amount = entity.getPay2Amount();
        if (pay2Amount != null) {
            stmt.bindDouble(40, pay2Amount);
        }
        String pay1AccountName = entity.getPay1AccountName();
        if (pay1AccountName != null) {
            stmt.bindString(41, pay1AccountName);
        }

        String pay2AccountName = entity.getPay2AccountName();
        if (pay2AccountName != null) {
            stmt.bindString(42, pay2AccountName);
        }

        Long pay1AccountId = entity.getPay1AccountId();
        if (pay1AccountId != null) {
            stmt.bindLong(43, pay1AccountId);
        }
        Long pay2AccountId = entity.getPay2AccountId();
        if (pay2AccountId != null) {
            stmt.bindLong(44, pay2AccountId);
        }
        String pay1AccountType = entity.getPay1AccountType();
        if (pay1AccountType != null) {
            stmt.bindString(45, pay1AccountType);
        }
        String pay2AccountType = entity.getPay2AccountType();
        if (pay2AccountType != null) {
            stmt.bindString(46, pay2AccountType);
        }

        Long preOrderAccountId = entity.getPreOrderAccountId();
        if (preOrderAccountId != null) {
            stmt.bindLong(47, preOrderAccountId);
        }
        Double preOrderAmount = entity.getPreOrderAmount();
        if (preOrderAmount != null) {
            stmt.bindDouble(48, preOrderAmount);
        }
        Long deliverId = entity.getDeliverId();
        if (deliverId != null) {
            stmt.bindLong(49, deliverId);
        }

        String deliverName = entity.getDeliverName();
        if (deliverName != null) {
            stmt.bindString(50, deliverName);
        }

        // Index 51 is Properties.UUID (ordinal 50) plus one, matching Index.UUID for reads.
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(51, uuid);
        }

        String priceType = entity.getPriceType();
        if (priceType != null) {
            stmt.bindString(52, priceType);
        }

        String workOperName = entity.getWorkOperName();
        if (workOperName != null) {
            stmt.bindString(53, workOperName);
        }

        String workOperPhone = entity.getWorkOperPhone();
        if (workOperPhone != null) {
            stmt.bindString(54, workOperPhone);
        }

        // true binds 1 and false binds 0; readEntity turns only a stored 1 back into true.
        stmt.bindLong(55, entity.getHasReject()?1:0);

        Integer settleMethod = entity.getSettleMethod();
        if (settleMethod != null) {
            stmt.bindLong(56, settleMethod);
        }

        String billFrom = entity.getBillFrom();
        if (billFrom != null) {
            stmt.bindString(57, billFrom);
        }

        String wechatAccountId = entity.getWechatAccountId();
        if (wechatAccountId != null) {
            stmt.bindString(58, wechatAccountId);
        }

        String wechatAccountName = entity.getWechatAccountName();
        if (wechatAccountName != null) {
            stmt.bindString(59, wechatAccountName);
        }
        // These four values are bound without null checks, so after any write through this DAO the
        // four columns hold numbers, never NULL.
        stmt.bindDouble(60, entity.getWechatAmount());
        stmt.bindDouble(61, entity.getUseRedEnvelopeAmount());
        stmt.bindLong(62, entity.getPayMode());
        stmt.bindLong(63, entity.getPayResult());

        Long settleConsumerId = entity.getSettleConsumerId();
        if (settleConsumerId != null) {
            stmt.bindLong(64, settleConsumerId);
        }

        String settleConsumerName = entity.getSettleConsumerName();
        if (settleConsumerName != null) {
            stmt.bindString(65, settleConsumerName);
        }

        // Index 66 is the highest parameter, one for each of the 66 columns.
        Long deptid = entity.getDeptid();
        if (deptid != null) {
            stmt.bindLong(66, deptid);
        }

    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is LID. A NULL there gives a null key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public SaleBill readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row; only LID is checked for NULL. All offsets are
        // relative, so the same code reads a row whose SaleBill columns start later in the cursor.
        // Example: getDraft passes 0, so LID is column 0 and deptid is column 65.
        SaleBill entity = new SaleBill();
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
                + 0)); // LId
        entity.setBillNo(cursor.getString(offset + 1)); // billNo
        entity.setType(cursor.getInt(offset + 2)); // type
        entity.setOrderBillId(cursor.getLong(offset + 3)); // orderBillId
        entity.setWarehouseId(cursor.getLong(offset + 4)); // warehouseId
        entity.setRedFlag(cursor.getInt(offset + 5)); // redFlag
        entity.setConsumerId(cursor.getLong(offset + 6)); // consumerId
        entity.setTotalAmount(cursor.getDouble(offset + 7)); // totalAmount
        entity.setPaidAmount(cursor.getDouble(offset + 8)); // paidAmount
        entity.setDiscountAmount(cursor.getDouble(offset + 9)); // discountAmount
        entity.setLeftAmount(cursor.getDouble(offset + 10)); // leftAmount
        entity.setNowPaidAmount(cursor.getDouble(offset + 11)); // nowPaidAmount
        entity.setNowDiscountAmount(cursor.getDouble(offset + 12)); // nowDiscountAmount
        entity.setCashAccountId(cursor.getLong(offset + 13)); // cashAccountId
        entity.setCashAmount(cursor.getDouble(offset + 14)); // cashAmount
        entity.setBankAccountId(cursor.getLong(offset + 15)); // bankAccountId
        entity.setBankAmount(cursor.getDouble(offset + 16)); // bankAmount
        entity.setOtherAccountId(cursor.getLong(offset + 17)); // otherAccountId
        entity.setOtherAmount(cursor.getDouble(offset + 18)); // otherAmount
        entity.setPrepayAmount(cursor.getDouble(offset + 19)); // prepayAmount
        entity.setPrepayAccountId(cursor.getLong(offset + 20)); // prepayAccountId
        entity.setPrepayLeftAmount(cursor.getDouble(offset + 21)); // prepayLeftAmount
        entity.setOperTime(cursor.getString(offset + 22)); // operTime
        entity.setOperId(cursor.getLong(offset + 23)); // operId
        entity.setWorkTime(cursor.getString(offset + 24)); // worktime
        entity.setWorkOperId(cursor.getLong(offset + 25)); // workoperid
        entity.setApproveFlag(cursor.getInt(offset + 26)); // approveFlag
        entity.setApproveOperId(cursor.getLong(offset + 27)); // approveOperId
        entity.setApproveTime(cursor.getString(offset + 28)); // approveTime
        entity.setRemark(cursor.getString(offset + 29)); // remark
        // afterDiscountAmount (31) is set before submitTime (30). The order of the setters does
        // not matter, because each reads its own fixed offset.
        entity.setAfterDiscountAmount(cursor.getDouble(offset + 31)); // afterDiscountAmount
        entity.setSubmitTime(cursor.getString(offset + 30)); // submitTime
        entity.setConsumerName(cursor.getString(offset + 32)); // consumerName
        entity.setState(cursor.getInt(offset + 33)); // state
        entity.setWarehouseName(cursor.getString(offset + 34)); // warehouseName
        entity.setSerid(cursor.getLong(offset + 35)); // serid
        entity.setCid(cursor.getLong(offset + 36)); // cid
        entity.setNowLeftAmount(cursor.getDouble(offset + 37)); // nowLeftAmount
        entity.setPay1Amount(cursor.getDouble(offset + 38)); // pay1Amount
        entity.setPay2Amount(cursor.getDouble(offset + 39)); // pay2Amount
        entity.setPay1AccountName(cursor.getString(offset + 40)); // pay1AccountName
        entity.setPay2AccountName(cursor.getString(offset + 41)); // pay2AccountName
        entity.setPay1AccountId(cursor.getLong(offset + 42)); // pay1AccountId
        entity.setPay2AccountId(cursor.getLong(offset + 43)); // pay2AccountId
        entity.setPay1AccountType(cursor.getString(offset + 44)); // pay1AccountType
        entity.setPay2AccountType(cursor.getString(offset + 45)); // pay2AccountType
        entity.setPreOrderAccountId(cursor.getLong(offset + 46)); // preOrderAccountId
        entity.setPreOrderAmount(cursor.getDouble(offset + 47)); // preOrderAmount
        entity.setDeliverId(cursor.getLong(offset + 48)); // deliverId
        entity.setDeliverName(cursor.getString(offset + 49)); // deliverName
        entity.setUuid(cursor.getString(offset + 50)); // uuid
        entity.setPriceType(cursor.getString(offset + 51)); // priceType
        entity.setWorkOperName(cursor.getString(offset + 52)); // workOperName
        entity.setWorkOperPhone(cursor.getString(offset + 53)); // workOperPhone
        // Any stored value other than 1, including 0, gives false.
        entity.setHasReject((cursor.getInt(offset + 54)==1)  ? true : false);
        entity.setSettleMethod(cursor.getInt(offset + 55)); //配送方式
        entity.setBillFrom(cursor.getString(offset + 56)); // billFrom
        entity.setWechatAccountId(cursor.getString(offset + 57)); // wechatAccountId
        entity.setWechatAccountName(cursor.getString(offset + 58)); // wechatAccountName
        entity.setWechatAmount(cursor.getDouble(offset + 59)); // wechatAmount
        entity.setUseRedEnvelopeAmount(cursor.getDouble(offset + 60)); // useRedEnvelopeAmount
        entity.setPayMode(cursor.getInt(offset + 61)); // payMode
        entity.setPayResult(cursor.getInt(offset + 62)); // payResult
        entity.setSettleConsumerId(cursor.getLong(offset + 63)); // settleConsumerId
        entity.setSettleConsumerName(cursor.getString(offset + 64)); // settleConsumerName
        entity.setDeptid(cursor.getLong(offset + 65)); // deptid
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, SaleBill entity, int offset) {
        // Same mapping as the method above, applied to an instance the caller already holds, as
        // when greenDAO refreshes an entity. Any field change here must be mirrored there.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset
                + 0)); // LId
        entity.setBillNo(cursor.getString(offset + 1)); // billNo
        entity.setType(cursor.getInt(offset + 2)); // type
        entity.setOrderBillId(cursor.getLong(offset + 3)); // orderBillId
        entity.setWarehouseId(cursor.getLong(offset + 4)); // warehouseId
        entity.setRedFlag(cursor.getInt(offset + 5)); // redFlag
        entity.setConsumerId(cursor.getLong(offset + 6)); // consumerId
        entity.setTotalAmount(cursor.getDouble(offset + 7)); // totalAmount
        entity.setPaidAmount(cursor.getDouble(offset + 8)); // paidAmount
        entity.setDiscountAmount(cursor.getDouble(offset + 9)); // discountAmount
        entity.setLeftAmount(cursor.getDouble(offset + 10)); // leftAmount
        entity.setNowPaidAmount(cursor.getDouble(offset + 11)); // nowPaidAmount
        entity.setNowDiscountAmount(cursor.getDouble(offset + 12)); // nowDiscountAmount
        entity.setCashAccountId(cursor.getLong(offset + 13)); // cashAccountId
        entity.setCashAmount(cursor.getDouble(offset + 14)); // cashAmount
        entity.setBankAccountId(cursor.getLong(offset + 15)); // bankAccountId
        entity.setBankAmount(cursor.getDouble(offset + 16)); // bankAmount
        entity.setOtherAccountId(cursor.getLong(offset + 17)); // otherAccountId
        entity.setOtherAmount(cursor.getDouble(offset + 18)); // otherAmount
        entity.setPrepayAmount(cursor.getDouble(offset + 19)); // prepayAmount
        entity.setPrepayAccountId(cursor.getLong(offset + 20)); // prepayAccountId
        entity.setPrepayLeftAmount(cursor.getDouble(offset + 21)); // prepayLeftAmount
        entity.setOperTime(cursor.getString(offset + 22)); // operTime
        entity.setOperId(cursor.getLong(offset + 23)); // operId
        entity.setWorkTime(cursor.getString(offset + 24)); // worktime
        entity.setWorkOperId(cursor.getLong(offset + 25)); // workoperid
        entity.setApproveFlag(cursor.getInt(offset + 26)); // approveFlag
        entity.setApproveOperId(cursor.getLong(offset + 27)); // approveOperId
        entity.setApproveTime(cursor.getString(offset + 28)); // approveTime
        entity.setRemark(cursor.getString(offset + 29)); // remark
        entity.setAfterDiscountAmount(cursor.getDouble(offset + 31)); // afterDiscountAmount
        entity.setSubmitTime(cursor.getString(offset + 30)); // submitTime
        entity.setConsumerName(cursor.getString(offset + 32)); // consumerName
        entity.setState(cursor.getInt(offset + 33)); // state
        entity.setWarehouseName(cursor.getString(offset + 34));
        entity.setSerid(cursor.getLong(offset + 35));
        entity.setCid(cursor.getLong(offset + 36));
        entity.setNowLeftAmount(cursor.getDouble(offset + 37));
        entity.setPay1Amount(cursor.getDouble(offset + 38)); // pay1Amount
        entity.setPay2Amount(cursor.getDouble(offset + 39)); // pay2Amount
        entity.setPay1AccountName(cursor.getString(offset + 40)); // pay1AccountName
        entity.setPay2AccountName(cursor.getString(offset + 41)); // pay2AccountName
        entity.setPay1AccountId(cursor.getLong(offset + 42)); // pay1AccountId
        entity.setPay2AccountId(cursor.getLong(offset + 43)); // pay2AccountId
        entity.setPay1AccountType(cursor.getString(offset + 44)); // pay1AccountType
        entity.setPay2AccountType(cursor.getString(offset + 45)); // pay2AccountType
        entity.setPreOrderAccountId(cursor.getLong(offset + 46));
        entity.setPreOrderAmount(cursor.getDouble(offset + 47));
        entity.setDeliverId(cursor.getLong(offset + 48));
        entity.setDeliverName(cursor.getString(offset + 49));
        entity.setUuid(cursor.getString(offset + 50));
        entity.setPriceType(cursor.getString(offset + 51));
        entity.setWorkOperName(cursor.getString(offset + 52));
        entity.setWorkOperPhone(cursor.getString(offset + 53));
        // Same rule as in the other readEntity: only a stored 1 becomes true.
        entity.setHasReject((cursor.getInt(offset + 54)==1)  ? true : false);
        entity.setSettleMethod(cursor.getInt(offset + 55)); // settleMethod
        entity.setBillFrom(cursor.getString(offset + 56)); // billFrom
        entity.setWechatAccountId(cursor.getString(offset + 57)); // wechatAccountId
        entity.setWechatAccountName(cursor.getString(offset + 58)); // wechatAccountName
        entity.setWechatAmount(cursor.getDouble(offset + 59)); // wechatAmount
        entity.setUseRedEnvelopeAmount(cursor.getDouble(offset + 60)); // useRedEnvelopeAmount
        entity.setPayMode(cursor.getInt(offset + 61)); // payMode
        entity.setPayResult(cursor.getInt(offset + 62)); // payResult
        entity.setSettleConsumerId(cursor.getLong(offset + 63)); // settleConsumerId
        entity.setSettleConsumerName(cursor.getString(offset + 64)); // settleConsumerName
        entity.setDeptid(cursor.getLong(offset + 65));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(SaleBill entity, long rowId) {
        // Copies the id SQLite assigned into lid, so the entity now has a key. A later
        // insertOrReplace on the same object then goes through canUpdatebyState instead of the
        // plain insert path.
        entity.setLid(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(SaleBill entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getLid();
        } else {
            return null;
        }
    }

    /**
     * pagePosition counts from 1. Example: page 3 with pageSize 20 gives LIMIT 20 OFFSET 40, which
     * is rows 41 to 60. Within the type, lower states come first, and within a state the highest
     * LID comes first. All three values go to the placeholders as strings.
     */
    public List<SaleBill> loadByPage(int pagePosition, int pageSize, int type) {
        return queryRaw(" where " + "type=?" +
                        " ORDER BY state ASC,LID DESC LIMIT ? OFFSET ?",
                String.valueOf(type), String.valueOf(pageSize),
                String.valueOf((pagePosition - 1) * pageSize));
    }

    /**
     * Returns this consumer's bills with a positive LEFTAMOUNT, type 0 or 1 and state 2, highest
     * LID first. SQLite matches column names without regard to case, so LeftAmount finds
     * LEFTAMOUNT.
     */
    public List<SaleBill> loadList(String consumerId, Long cid) {
        return queryRaw(
                " where "
                        + "consumerid=?"
                        + " and LeftAmount > 0 and (type=0 or type=1)"
                        + " and state=2"
                        + " ORDER BY LID DESC", consumerId);

    }

    /**
     * Returns null when billNo or uuid is empty, when no row matches, or when the query throws.
     * With several matches, the first row in query order wins. orgID is bound to cid as given,
     * without an emptiness check.
     */
    public SaleBill loadByBillNo(String billNo, String uuid, String orgID) {
        if (StringUtils.isEmpty(billNo) || StringUtils.isEmpty(uuid)) {
            return null;
        }
        List<SaleBill> list = null;
        try {
            list = queryRaw("  where billNo=? and UUID=? and cid=?", billNo, uuid, orgID);
            if (list == null) {
                return null;
            }
            if (list.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return list.get(0);
    }

    /**
     * 删除开单时读取的草稿单
     */
    public void deleteBillDraft() {
        // For NORMAL and then ORDER type, removes the first draft that getDraft finds, then its
        // detail rows. Only one draft per type goes per call. The try wraps the whole loop, so an
        // exception while handling the first type also skips the second.
        try {
            for (int billType : new int[]{
                    Constants.BillType.NORMAL.getValue(),
                    Constants.BillType.ORDER.getValue()}) {
                SaleBill saleBill = getDraft(billType);
                if (saleBill != null) {
                    deleteDraftByLid(saleBill.getLid());
                    // Detail rows are matched by the bill's lid as a decimal string, through the
                    // session from DaoSessionUtil. The bill row has already been deleted at this
                    // point.
                    DaoSessionUtil.getDaoSession()
                            .getSaleBillDetailDao()
                            .deleteBySaleBillId(String
                                    .valueOf(saleBill.getLid()));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e(TAG, "deleteBillDraft error = " + ex.getMessage());
        }
    }

    /**
     * @param type 草稿单类型,见BillType
     * @return 草稿单或者null
     */
    public SaleBill getDraft(int type) {
        // Queries select * for draft state and the given type, so columns arrive in table order
        // and readEntity can start at offset 0. The entity is built directly, as a new object,
        // even if the session already holds that bill. Errors are logged and yield null, and the
        // finally block closes the cursor on every path.
        SaleBill saleBill = null;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(
                    "select * from " + TABLENAME + " where state=? and type=?",
                    new String[]{String.valueOf(Constants.BillState.DRAFT.getValue()),
                            String.valueOf(type)});
            // An empty result fails these checks and leaves null. With several drafts of the type,
            // only the first row is read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                saleBill = readEntity(cursor, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getDraft error = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return saleBill;
    }

    /**
     * 删除指定单据类型的草稿单
     */
    public void deleteDraft(int type) {
        // Unlike deleteBillDraft, this removes every draft of the type in a single statement and
        // leaves their detail rows in place.
        String sql = "delete from " + getTablename() + " where state=? and type=?";
        getDatabase().execSQL(sql, new String[]{String.valueOf(Constants.BillState.DRAFT.getValue()),
                String.valueOf(type)});
    }

    /**
     * Deletes by primary key in any state, which is why getSycnData also uses it for non-draft
     * bills. A null lid becomes the text "null", which matches no row. The raw SQL runs outside
     * greenDAO's entity handling, so a cached instance of the bill stays in the session.
     */
    public void deleteDraftByLid(Long lid) {
        String sql = "delete from " + getTablename() + " where LID=?";
        getDatabase().execSQL(sql, new String[]{String.valueOf(lid)});
    }

    /**
     * Counts rows of the type in every state, drafts included. Returns 0 on error.
     */
    public int getCount(int type) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(
                    "select count(*) from " + TABLENAME + " where type=?",
                    new String[]{String.valueOf(type)});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

        } catch (Exception e) {
            Log.e(TAG, "getCount error = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Parses workTime and a fixed timestamp written here into milliseconds. Returns true when the
     * work time lies more than MAX_TIME before that fixed moment. Example: two days earlier gives
     * 172,800,000 > 86,400,000, so true. Exactly one day earlier gives equality, so false. Any
     * later work time gives a negative difference, so false.
     */
    private boolean isNeedDelete(SaleBill saleBill) {
        long worktime = TimeUtils.string2Millis(saleBill.getWorkTime());
        if (TimeUtils.string2Millis("2021-09-29 00:00:00") - worktime  > MAX_TIME) {
            return true;
        }
        return false;
    }


    /**
     * Loads bills in state 1 of the given type. Each one flagged by isNeedDelete is deleted with
     * its detail rows during the loop and left out of the list. Any exception is swallowed, and
     * whatever list was already loaded, possibly null, is returned.
     */
    public List<SaleBill> getSycnData(int type) {
        List<SaleBill> pojos = null;
        try {
            pojos = queryRaw(" where " + "type=?"
                    + " and state=1", String.valueOf(type));

            if (pojos != null && pojos.size() > 0) {
                // Removal goes through the iterator, so the list can shrink during the loop
                // without a ConcurrentModificationException. Each removed bill loses its table row
                // and its detail rows before the next bill is examined.
                for (Iterator<SaleBill> it = pojos.iterator(); it.hasNext(); ) {
                    SaleBill pojo = it.next();
                    if (pojo != null && isNeedDelete(pojo)) {
                        Log.e(TAG, "delete old bill:" + pojo.getBillNo() + "," + pojo.getWorkTime());
                        deleteDraftByLid(pojo.getLid());
                        DaoSessionUtil.getDaoSession()
                                .getSaleBillDetailDao()
                                .deleteBySaleBillId(String
                                        .valueOf(pojo.getLid()));
                        it.remove();
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pojos;
    }

    /**
     * Counts AUDIT-state bills of every type except UNSIGN_ORDER. Errors are logged and give 0.
     */
    public int getOfflineSaleBillCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(
                    "select count(*) from " + TABLENAME
                            + " where state=? and type != ?",
                    new String[]{String.valueOf(Constants.BillState.AUDIT.getValue()),
                            String.valueOf(Constants.BillType.UNSIGN_ORDER.getValue())});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getOfflineSaleBillCount error = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }


    public int getTodaySaleBillCount() {
        // Today's date with a zero time, in yyyy-MM-dd HH:mm:ss layout. operTime is TEXT, so the
        // >= below compares strings; that matches time order only while operTime uses the same
        // zero-padded layout. Example: any operTime later today sorts after today's string with
        // 00:00:00.
        String currentDate = Utils.parseDate(new Date(), "yyyy-MM-dd 00:00:00");
        int count = 0;
        Cursor cursor = null;
        try {
            // Counts non-draft bills of NORMAL or REJECTED type whose operTime falls on or after
            // today's midnight.
            cursor = getDatabase().rawQuery(
                    "select count(*) from " + TABLENAME + " where operTime >=? and state!=? and (type=? or type=?)",
                    new String[]{currentDate, String.valueOf(Constants.BillState.DRAFT.getValue()),
                            String.valueOf(Constants.BillType.NORMAL.getValue()),
                            String.valueOf(Constants.BillType.REJECTED.getValue())});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTodaySaleBillCount error = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    public int getTodaySaleBillCountByCustomer(Long customerId) {
        // A null customer returns 0 without querying.
        if (customerId == null) {
            return 0;
        }
        String currentDate = Utils.parseDate(new Date(), "yyyy-MM-dd 00:00:00");
        int count = 0;
        Cursor cursor = null;
        try {
            // Here the state is the literal 2, and four types count: REJECTED_ORDER, NORMAL, ORDER
            // and REJECTED. The date bound works as in getTodaySaleBillCount.
            cursor = getDatabase().rawQuery(
                    "select count(*) from " + TABLENAME + " where operTime >=? and CONSUMERID=? and state=2 and (type=? or type=? or type=? or type=? )",
                    new String[]{currentDate, customerId.toString(),
                            String.valueOf(Constants.BillType.REJECTED_ORDER.getValue()),
                            String.valueOf(Constants.BillType.NORMAL.getValue()),
                            String.valueOf(Constants.BillType.ORDER.getValue()),
                            String.valueOf(Constants.BillType.REJECTED.getValue())});
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getTodaySaleBillCount error = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * 如果lid存在，说明是修改操作，需按状态判断是否允许写入
     */
    @Override
    public synchronized long insertOrReplace(SaleBill entity) {
        // Returns -1 when the entity is null or the state check refuses the write; otherwise it
        // returns the row id from the base method. A null lid means a new bill and skips the
        // check. Both this method and update are synchronized on the DAO, so the state read and
        // the write cannot interleave with another call to either.
        long res = -1L;
        if (entity != null) {
            if (entity.getLid() == null) {
                res = super.insertOrReplace(entity);
            } else if(canUpdatebyState(entity)) {
                res = super.insertOrReplace(entity);
            }
        }
        return res;
    }



    @Override
    public synchronized void update(SaleBill entity) {
        // A null entity is ignored instead of reaching the base update.
        if(entity == null)
            return;
        // A refused update returns silently, with no signal to the caller; the stored row keeps
        // its higher state.
        if (canUpdatebyState(entity)) {
            super.update(entity);
            return;
        }
        return;
    }

    /*
     * 如果状态小于数据库中订单的订单状态则
     * 不支持修改数据库, 返回false
     */
    private boolean canUpdatebyState(SaleBill entity) {
        // A null entity is refused.
        if (entity == null) return false;

        //修改订单状态, 直接支持修改订单状态
        if (entity.isSupportResetOrderState) {
            Log.i(TAG, "save bill lid:" + entity.getLid() + ",reset order state:" + entity.getState() + "," + entity.getBillNo());
            return true;
        }

        // Clearing the session's identity scopes makes the next query build a new entity from the
        // stored row. Without it, the query could return the cached instance, possibly the very
        // object being saved, and compare its new state with itself. The clear covers every DAO of
        // the session, not just this one.
        DaoSessionUtil.getDaoSession().clear();
        int state = getSateByLid(entity.getLid());
        // The write is allowed when the new state is null or at least the stored one. Example:
        // stored 2 and new 1 is refused, while new 2 or 3 is allowed. A missing row gives -1, so
        // any new state of -1 or higher passes.
        if (entity.getState() == null
                || (entity.getState() != null && entity.getState() >= state))
            return true;
        else
            return false;
    }

    /**
     * Returns -1 for a null lid, for no matching row, or for a row whose state is NULL; otherwise
     * it returns the stored state.
     */
    public int getSateByLid(Long lid) {
        if (lid == null) {
            return -1;
        }
        List<SaleBill> list = queryRaw("where LID = ?", String.valueOf(lid));
        int state = -1;
        if (list == null || list.isEmpty() || list.get(0) == null) {
            return state;
        } else {
            Integer storedState = list.get(0).getState();
            if (storedState == null) {
                return state;
            } else {
                state = storedState;
            }
        }

        return state;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates for this entity; they still pass through the
        // update override above, which applies the state check.
        return true;
    }

    /**
     * 待上传（state=1）的指定类型单据数
     */
    public int getCountAndState(int type) {
        // Counts bills of the type in AUDIT state. On an empty cursor, moveToFirst returns false
        // and the count stays 0; errors also give 0.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(
                    "select count(*) from " + TABLENAME + " where type=? and state=?",
                    new String[]{String.valueOf(type), String.valueOf(Constants.BillState.AUDIT.getValue())});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCountAndState error = " + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }
}
