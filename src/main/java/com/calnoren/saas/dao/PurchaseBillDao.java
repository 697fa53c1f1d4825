/*
 * Stores PurchaseBill objects in a local SQLite table and reads them back, built on greenDAO's
 * AbstractDao with the Long lid as the key. createTable and dropTable manage the schema,
 * bindValues copies an entity's fields into an insert or update statement, and readEntity fills an
 * entity from a cursor row; the base class calls these from its load, insert, update and query
 * methods. All of these share one column layout: Property ordinal n is cursor offset n and
 * statement parameter n + 1. On top of that, a few queries find and remove draft bills, page
 * through bills by state and lid, and look up one bill's saved state.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.PurchaseBill;

import java.util.List;
import com.calnoren.saas.commons.Constants;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps PurchaseBill to T_PURCHASEBILL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class PurchaseBillDao extends AbstractDao<PurchaseBill, Long> {

    /**
     * Written straight into the SQL built by createTable, dropTable and deleteDraft, so those
     * three statements always name the same table.
     */
    public static final String TABLENAME = "T_PURCHASEBILL";

    /**
     * Properties of entity PurchaseBill.<br/>
     */
    public static class Properties {
        /**
         * The primary-key property, marked by the fourth argument true. Its ordinal 0 is why
         * readKey reads offset + 0 and bindValues binds lid to parameter 1.
         */
        public final static Property lid = new Property(0, Long.class, "lid", true, "LID");
        public final static Property orderBillNo = new Property(1, String.class, "orderBillNo", false, "ORDERBILLNO");
        public final static Property orderBillId = new Property(2, Long.class, "orderBillId", false, "ORDERBILLID");
        public final static Property footerStatitData = new Property(3, String.class, "footerStatitData", false, "FOOTERSTATITDATA");
        public final static Property supplierJSON = new Property(4, String.class, "supplierJSON", false, "SUPPLIERJSON");
        public final static Property supplierMoney = new Property(5, String.class, "supplierMoney", false, "SUPPLIERMONEY");
        public final static Property operTimeDes = new Property(6, String.class, "operTimeDes", false, "OPERTIMEDES");
        public final static Property id = new Property(7, Long.class, "id", false, "ID");
        public final static Property cid = new Property(8, Long.class, "cid", false, "CID");
        public final static Property billNo = new Property(9, String.class, "billNo", false, "BILLNO");
        public final static Property deliveryType = new Property(10, Integer.class, "deliveryType", false, "DELIVERYTYPE");
        /**
         * Declared Integer like the other flag fields. Even so, bindValues binds it without a null
         * check and readEntity reads it without isNull, so this is the one column whose value is
         * treated as always present.
         */
        public final static Property billType = new Property(11, Integer.class, "billType", false, "BILLTYPE");
        public final static Property approveTime = new Property(12, String.class, "approveTime", false, "APPROVETIME");
        public final static Property remark = new Property(13, String.class, "remark", false, "REMARK");
        public final static Property submitTime = new Property(14, String.class, "submitTime", false, "SUBMITTIME");
        public final static Property supplierId = new Property(15, Long.class, "supplierId", false, "SUPPLIERID");
        public final static Property supplierName = new Property(16, String.class, "supplierName", false, "SUPPLIERNAME");
        public final static Property supplierPhoneNumber = new Property(17, String.class, "supplierPhoneNumber", false, "SUPPLIERPHONENUMBER");
        /**
         * Double properties such as this one map to NUMERIC(14,4) columns. bindValues writes them
         * with bindDouble and readEntity reads them back with getDouble.
         */
        public final static Property totalAmount = new Property(18, Double.class, "totalAmount", false, "TOTALAMOUNT");
        public final static Property paidAmount = new Property(19, Double.class, "paidAmount", false, "PAIDAMOUNT");
        public final static Property discountAmount = new Property(20, Double.class, "discountAmount", false, "DISCOUNTAMOUNT");
        public final static Property afterDiscountAmount = new Property(21, Double.class, "afterDiscountAmount", false, "AFTERDISCOUNTAMOUNT");
        public final static Property leftAmount = new Property(22, Double.class, "leftAmount", false, "LEFTAMOUNT");
        public final static Property cashAmount = new Property(23, Double.class, "cashAmount", false, "CASHAMOUNT");
        public final static Property bankAccountId = new Property(24, Long.class, "bankAccountId", false, "BANKACCOUNTID");
        public final static Property cashAccountId = new Property(25, Long.class, "cashAccountId", false, "CASHACCOUNTID");
        public final static Property bankAmount = new Property(26, Double.class, "bankAmount", false, "BANKAMOUNT");
        public final static Property prepayAmount = new Property(27, Double.class, "prepayAmount", false, "PREPAYAMOUNT");
        public final static Property prepayAccountId = new Property(28, Long.class, "prepayAccountId", false, "PREPAYACCOUNTID");
        public final static Property prepayAmountName = new Property(29, String.class, "prepayAmountName", false, "PREPAYAMOUNTNAME");
        public final static Property prepayLeftAmount = new Property(30, Double.class, "prepayLeftAmount", false, "PREPAYLEFTAMOUNT");
        public final static Property totalSaleamount = new Property(31, Double.class, "totalSaleamount", false, "TOTALSALEAMOUNT");
        public final static Property totalRateamount = new Property(32, Double.class, "totalRateamount", false, "TOTALRATEAMOUNT");
        public final static Property warehouseId = new Property(33, Long.class, "warehouseId", false, "WAREHOUSEID");
        public final static Property warehouseName = new Property(34, String.class, "warehouseName", false, "WAREHOUSENAME");
        public final static Property operTime = new Property(35, String.class, "operTime", false, "OPERTIME");
        public final static Property operId = new Property(36, Long.class, "operId", false, "OPERID");
        public final static Property operName = new Property(37, String.class, "operName", false, "OPERNAME");
        public final static Property workOperId = new Property(38, Long.class, "workOperId", false, "WORKOPERID");
        public final static Property workOperName = new Property(39, String.class, "workOperName", false, "WORKOPERNAME");
        public final static Property workOperPhone = new Property(40, String.class, "workOperPhone", false, "WORKOPERPHONE");
        public final static Property workTime = new Property(41, String.class, "workTime", false, "WORKTIME");
        public final static Property approveOperId = new Property(42, Long.class, "approveOperId", false, "APPROVEOPERID");
        public final static Property approveOperName = new Property(43, String.class, "approveOperName", false, "APPROVEOPERNAME");
        public final static Property approveFlag = new Property(44, Integer.class, "approveFlag", false, "APPROVEFLAG");
        public final static Property type = new Property(45, Integer.class, "type", false, "TYPE");
        public final static Property redFlag = new Property(46, Integer.class, "redFlag", false, "REDFLAG");
        public final static Property printCount = new Property(47, Integer.class, "printCount", false, "PRINTCOUNT");
        public final static Property printTime = new Property(48, String.class, "printTime", false, "PRINTTIME");
        public final static Property state = new Property(49, Integer.class, "state", false, "STATE");
        public final static Property otherAccountId = new Property(50, Long.class, "otherAccountId", false, "OTHERACCOUNTID");
        public final static Property otherAmount = new Property(51, Double.class, "otherAmount", false, "OTHERAMOUNT");
        public final static Property deptid = new Property(52, Long.class, "deptid", false, "DEPTID");
        public final static Property uuid = new Property(53, String.class, "uuid", false, "UUID");
        public final static Property accountJson = new Property(54, String.class, "accountJson", false, "ACCOUNTJSON");
        public final static Property billTypeFlag = new Property(55, Long.class, "billTypeFlag", false, "BILLTYPEFLAG");
        public final static Property mpState = new Property(56, Integer.class, "mpState", false, "MPSTATE");
        public final static Property nowLeftAmount = new Property(57, Double.class, "nowLeftAmount", false, "NOWLEFTAMOUNT");
        public final static Property nowPaidAmount = new Property(58, Double.class, "nowPaidAmount", false, "NOWPAIDAMOUNT");
        public final static Property nowDiscountAmount = new Property(59, Double.class, "nowDiscountAmount", false, "NOWDISCOUNTAMOUNT");
    }

    /**
     * Builds the DAO from its config alone, with no DaoSession passed to the base class.
     */
    public PurchaseBillDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the single-argument form, but it also hands the owning DaoSession to the base class.
     */
    public PurchaseBillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'T_PURCHASEBILL'
        // (...). Running it against a database that already has the table then does nothing
        // instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LID is declared INTEGER PRIMARY KEY, which in SQLite makes it an alias for the rowid. An
        // insert that leaves it NULL therefore gets a fresh id from SQLite. NUMERIC(14,4) only
        // gives numeric affinity: SQLite does not enforce the precision or scale, so an amount
        // keeps whatever double was bound.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY ," + // 0: lid
                "'ORDERBILLNO' TEXT ," + // 1: orderBillNo
                "'ORDERBILLID' INTEGER ," + // 2: orderBillId
                "'FOOTERSTATITDATA' TEXT ," + // 3: footerStatitData
                "'SUPPLIERJSON' TEXT ," + // 4: supplierJSON
                "'SUPPLIERMONEY' TEXT ," + // 5: supplierMoney
                "'OPERTIMEDES' TEXT ," + // 6: operTimeDes
                "'ID' INTEGER ," + // 7: id
                "'CID' INTEGER ," + // 8: cid
                "'BILLNO' TEXT ," + // 9: billNo
                "'DELIVERYTYPE' INTEGER ," + // 10: deliveryType
                "'BILLTYPE' INTEGER ," + // 11: billType
                "'APPROVETIME' TEXT ," + // 12: approveTime
                "'REMARK' TEXT ," + // 13: remark
                "'SUBMITTIME' TEXT ," + // 14: submitTime
                "'SUPPLIERID' INTEGER ," + // 15: supplierId
                "'SUPPLIERNAME' TEXT ," + // 16: supplierName
                "'SUPPLIERPHONENUMBER' TEXT ," + // 17: supplierPhoneNumber
                "'TOTALAMOUNT' NUMERIC(14,4) ," + // 18: totalAmount
                "'PAIDAMOUNT' NUMERIC(14,4) ," + // 19: paidAmount
                "'DISCOUNTAMOUNT' NUMERIC(14,4) ," + // 20: discountAmount
                "'AFTERDISCOUNTAMOUNT' NUMERIC(14,4) ," + // 21: afterDiscountAmount
                "'LEFTAMOUNT' NUMERIC(14,4) ," + // 22: leftAmount
                "'CASHAMOUNT' NUMERIC(14,4) ," + // 23: cashAmount
                "'BANKACCOUNTID' INTEGER ," + // 24: bankAccountId
                "'CASHACCOUNTID' INTEGER ," + // 25: cashAccountId
                "'BANKAMOUNT' NUMERIC(14,4) ," + // 26: bankAmount
                "'PREPAYAMOUNT' NUMERIC(14,4) ," + // 27: prepayAmount
                "'PREPAYACCOUNTID' INTEGER ," + // 28: prepayAccountId
                "'PREPAYAMOUNTNAME' TEXT ," + // 29: prepayAmountName
                "'PREPAYLEFTAMOUNT' NUMERIC(14,4) ," + // 30: prepayLeftAmount
                "'TOTALSALEAMOUNT' NUMERIC(14,4) ," + // 31: totalSaleamount
                "'TOTALRATEAMOUNT' NUMERIC(14,4) ," + // 32: totalRateamount
                "'WAREHOUSEID' INTEGER ," + // 33: warehouseId
                "'WAREHOUSENAME' TEXT ," + // 34: warehouseName
                "'OPERTIME' TEXT ," + // 35: operTime
                "'OPERID' INTEGER ," + // 36: operId
                "'OPERNAME' TEXT ," + // 37: operName
                "'WORKOPERID' INTEGER ," + // 38: workOperId
                "'WORKOPERNAME' TEXT ," + // 39: workOperName
                "'WORKOPERPHONE' TEXT ," + // 40: workOperPhone
                "'WORKTIME' TEXT ," + // 41: workTime
                "'APPROVEOPERID' INTEGER ," + // 42: approveOperId
                "'APPROVEOPERNAME' TEXT ," + // 43: approveOperName
                "'APPROVEFLAG' INTEGER ," + // 44: approveFlag
                "'TYPE' INTEGER ," + // 45: type
                "'REDFLAG' INTEGER ," + // 46: redFlag
                "'PRINTCOUNT' INTEGER ," + // 47: printCount
                "'PRINTTIME' TEXT ," + // 48: printTime
                "'STATE' INTEGER ," + // 49: state
                "'OTHERACCOUNTID' INTEGER ," + // 50: otherAccountId
                "'OTHERAMOUNT' NUMERIC(14,4) ," + // 51: otherAmount
                "'DEPTID' INTEGER ," + // 52: deptid
                "'UUID' TEXT ," + // 53: uuid
                "'ACCOUNTJSON' TEXT ," + // 54: accountJson
                "'BILLTYPEFLAG' INTEGER ," + // 55: billTypeFlag
                "'MPSTATE' INTEGER ," + // 56: mpState
                "'NOWLEFTAMOUNT' NUMERIC(14,4) ," + // 57: nowLeftAmount
                "'NOWPAIDAMOUNT' NUMERIC(14,4) ," + // 58: nowPaidAmount
                "'NOWDISCOUNTAMOUNT' NUMERIC(14,4));"); // 59: nowDiscountAmount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS 'T_PURCHASEBILL', which succeeds
        // even when the table is missing. With false, dropping a missing table makes execSQL throw
        // an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PurchaseBill entity) {
        // The base class can reuse one compiled statement for several entities. Clearing it first
        // means a parameter skipped below is written as NULL, not as a value left over from the
        // previous entity.
        stmt.clearBindings();

        // Each field is bound only when it is non-null, so a null field is stored as SQL NULL. The
        // parameter number is the Property ordinal plus one: lid (ordinal 0) is parameter 1 and
        // nowDiscountAmount (ordinal 59) is parameter 60. A null lid leaves LID NULL, and SQLite
        // then assigns the rowid.
        Long lid = entity.getLid();
        if (lid != null) {
            stmt.bindLong(1, lid);
        }

        String orderBillNo = entity.getOrderBillNo();
        if (orderBillNo != null) {
            stmt.bindString(2, orderBillNo);
        }

        Long orderBillId = entity.getOrderBillId();
        if (orderBillId != null) {
            stmt.bindLong(3, orderBillId);
        }

        String footerStatitData = entity.getFooterStatitData();
        if (footerStatitData != null) {
            stmt.bindString(4, footerStatitData);
        }

        String supplierJSON = entity.getSupplierJSON();
        if (supplierJSON != null) {
            stmt.bindString(5, supplierJSON);
        }

        String supplierMoney = entity.getSupplierMoney();
        if (supplierMoney != null) {
            stmt.bindString(6, supplierMoney);
        }

        String operTimeDes = entity.getOperTimeDes();
        if (operTimeDes != null) {
            stmt.bindString(7, operTimeDes);
        }

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(8, id);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(9, cid);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(10, billNo);
        }

        Integer deliveryType = entity.getDeliveryType();
        if (deliveryType != null) {
            // Integer fields are widened and bound with bindLong; readEntity reads them back with
            // getInt, and the values fit because they started as ints.
            stmt.bindLong(11, deliveryType);
        }
        // Unlike every other field here, this one is bound without a null check, so whatever
        // getBillType returns is written straight to parameter 12 (ordinal 11).
        stmt.bindLong(12, entity.getBillType());

        String approveTime = entity.getApproveTime();
        if (approveTime != null) {
            stmt.bindString(13, approveTime);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(14, remark);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(15, submitTime);
        }

        Long supplierId = entity.getSupplierId();
        if (supplierId != null) {
            stmt.bindLong(16, supplierId);
        }

        String supplierName = entity.getSupplierName();
        if (supplierName != null) {
            stmt.bindString(17, supplierName);
        }

        String supplierPhoneNumber = entity.getSupplierPhoneNumber();
        if (supplierPhoneNumber != null) {
            stmt.bindString(18, supplierPhoneNumber);
        }

        Double totalAmount = entity.getTotalAmount();
        if (totalAmount != null) {
            // Double fields go through bindDouble, which matches the getDouble reads at the same
            // ordinal minus one in readEntity.
            stmt.bindDouble(19, totalAmount);
        }

        Double paidAmount = entity.getPaidAmount();
        if (paidAmount != null) {
            stmt.bindDouble(20, paidAmount);
        }

        Double discountAmount = entity.getDiscountAmount();
        if (discountAmount != null) {
            stmt.bindDouble(21, discountAmount);
        }

        Double afterDiscountAmount = entity.getAfterDiscountAmount();
        if (afterDiscountAmount != null) {
            stmt.bindDouble(22, afterDiscountAmount);
        }

        Double leftAmount = entity.getLeftAmount();
        if (leftAmount != null) {
            stmt.bindDouble(23, leftAmount);
        }

        Double cashAmount = entity.getCashAmount();
        if (cashAmount != null) {
            stmt.bindDouble(24, cashAmount);
        }

        Long bankAccountId = entity.getBankAccountId();
        if (bankAccountId != null) {
            stmt.bindLong(25, bankAccountId);
        }

        Long cashAccountId = entity.getCashAccountId();
        if (cashAccountId != null) {
            stmt.bindLong(26, cashAccountId);
        }

        Double bankAmount = entity.getBankAmount();
        if (bankAmount != null) {
            stmt.bindDouble(27, bankAmount);
        }

        Double prepayAmount = entity.getPrepayAmount();
        if (prepayAmount != null) {
            stmt.bindDouble(28, prepayAmount);
        }

        Long prepayAccountId = entity.getPrepayAccountId();
        if (prepayAccountId != null) {
            stmt.bindLong(29, prepayAccountId);
        }

        String prepayAmountName = entity.getPrepayAmountName();
        if (prepayAmountName != null) {
            stmt.bindString(30, prepayAmountName);
        }

        Double prepayLeftAmount = entity.getPrepayLeftAmount();
        if (prepayLeftAmount != null) {
            stmt.bindDouble(31, prepayLeftAmount);
        }

        Double totalSaleamount = entity.getTotalSaleamount();
        if (totalSaleamount != null) {
            stmt.bindDouble(32, totalSaleamount);
        }

        Double totalRateamount = entity.getTotalRateamount();
        if (totalRateamount != null) {
            stmt.bindDouble(33, totalRateamount);
        }

        Long warehouseId = entity.getWarehouseId();
        if (warehouseId != null) {
            stmt.bindLong(34, warehouseId);
        }

        String warehouseName = entity.getWarehouseName();
        if (warehouseName != null) {
            stmt.bindString(35, warehouseName);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(36, operTime);
        }

        Long operId = entity.getOperId();
        if (operId != null) {
            stmt.bindLong(37, operId);
        }

        String operName = entity.getOperName();
        if (operName != null) {
            stmt.bindString(38, operName);
        }

        Long workOperId = entity.getWorkOperId();
        if (workOperId != null) {
            stmt.bindLong(39, workOperId);
        }

        String workOperName = entity.getWorkOperName();
        if (workOperName != null) {
            stmt.bindString(40, workOperName);
        }

        String workOperPhone = entity.getWorkOperPhone();
        if (workOperPhone != null) {
            stmt.bindString(41, workOperPhone);
        }

        String workTime = entity.getWorkTime();
        if (workTime != null) {
            stmt.bindString(42, workTime);
        }

        Long approveOperId = entity.getApproveOperId();
        if (approveOperId != null) {
            stmt.bindLong(43, approveOperId);
        }

        String approveOperName = entity.getApproveOperName();
        if (approveOperName != null) {
            stmt.bindString(44, approveOperName);
        }

        Integer approveFlag = entity.getApproveFlag();
        if (approveFlag != null) {
            stmt.bindLong(45, approveFlag);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(46, type);
        }

        Integer redFlag = entity.getRedFlag();
        if (redFlag != null) {
            stmt.bindLong(47, redFlag);
        }

        Integer printCount = entity.getPrintCount();
        if (printCount != null) {
            stmt.bindLong(48, printCount);
        }

        String printTime = entity.getPrintTime();
        if (printTime != null) {
            stmt.bindString(49, printTime);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(50, state);
        }

        Long otherAccountId = entity.getOtherAccountId();
        if (otherAccountId != null) {
            stmt.bindLong(51, otherAccountId);
        }

        Double otherAmount = entity.getOtherAmount();
        if (otherAmount != null) {
            stmt.bindDouble(52, otherAmount);
        }

        Long deptid = entity.getDeptid();
        if (deptid != null) {
            stmt.bindLong(53, deptid);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(54, uuid);
        }

        String accountJson = entity.getAccountJson();
        if (accountJson != null) {
            stmt.bindString(55, accountJson);
        }

        Long billTypeFlag = entity.getBillTypeFlag();
        if (billTypeFlag != null) {
            stmt.bindLong(56, billTypeFlag);
        }

        Integer mpState = entity.getMpState();
        if (mpState != null) {
            stmt.bindLong(57, mpState);
        }

        Double nowLeftAmount = entity.getNowLeftAmount();
        if (nowLeftAmount != null) {
            stmt.bindDouble(58, nowLeftAmount);
        }

        Double nowPaidAmount = entity.getNowPaidAmount();
        if (nowPaidAmount != null) {
            stmt.bindDouble(59, nowPaidAmount);
        }

        Double nowDiscountAmount = entity.getNowDiscountAmount();
        if (nowDiscountAmount != null) {
            // Parameter 60 is the last one and matches the sixtieth column in createTable. A new
            // column needs the next parameter here, a new Property ordinal and a new cursor
            // offset, all added together.
            stmt.bindDouble(60, nowDiscountAmount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0 because lid has ordinal 0. A NULL LID yields a null key
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PurchaseBill readEntity(Cursor cursor, int offset) {
        // Creates a new entity and fills it through the overload below, so one column mapping
        // serves both fresh and reused entities.
        PurchaseBill entity = new PurchaseBill();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PurchaseBill entity, int offset) {
        // offset is the cursor index of this entity's first column. With offset 5, for example,
        // LID is read from column 5 and nowDiscountAmount from column 64. Each nullable column is
        // checked with isNull first, so a NULL becomes a null field rather than whatever default
        // the typed getter would return.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrderBillNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrderBillId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFooterStatitData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSupplierJSON(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSupplierMoney(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOperTimeDes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCid(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setBillNo(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDeliveryType(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        // Read without an isNull check, which mirrors the unconditional bind of billType in
        // bindValues.
        entity.setBillType(cursor.getInt(offset + 11));
        entity.setApproveTime(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRemark(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSubmitTime(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSupplierId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setSupplierName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSupplierPhoneNumber(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTotalAmount(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setPaidAmount(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setDiscountAmount(cursor.isNull(offset + 20) ? null : cursor.getDouble(offset + 20));
        entity.setAfterDiscountAmount(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setLeftAmount(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setCashAmount(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setBankAccountId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setCashAccountId(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setBankAmount(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setPrepayAmount(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setPrepayAccountId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setPrepayAmountName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setPrepayLeftAmount(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
        entity.setTotalSaleamount(cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31));
        entity.setTotalRateamount(cursor.isNull(offset + 32) ? null : cursor.getDouble(offset + 32));
        entity.setWarehouseId(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setWarehouseName(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setOperTime(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setOperId(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setOperName(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setWorkOperId(cursor.isNull(offset + 38) ? null : cursor.getLong(offset + 38));
        entity.setWorkOperName(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setWorkOperPhone(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setWorkTime(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setApproveOperId(cursor.isNull(offset + 42) ? null : cursor.getLong(offset + 42));
        entity.setApproveOperName(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setApproveFlag(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44));
        entity.setType(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45));
        entity.setRedFlag(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        entity.setPrintCount(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47));
        entity.setPrintTime(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setState(cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49));
        entity.setOtherAccountId(cursor.isNull(offset + 50) ? null : cursor.getLong(offset + 50));
        entity.setOtherAmount(cursor.isNull(offset + 51) ? null : cursor.getDouble(offset + 51));
        entity.setDeptid(cursor.isNull(offset + 52) ? null : cursor.getLong(offset + 52));
        entity.setUuid(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setAccountJson(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setBillTypeFlag(cursor.isNull(offset + 55) ? null : cursor.getLong(offset + 55));
        entity.setMpState(cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56));
        entity.setNowLeftAmount(cursor.isNull(offset + 57) ? null : cursor.getDouble(offset + 57));
        entity.setNowPaidAmount(cursor.isNull(offset + 58) ? null : cursor.getDouble(offset + 58));
        // Offset 59 is the last column; it must stay equal to that property's ordinal and to its
        // bind index minus one.
        entity.setNowDiscountAmount(cursor.isNull(offset + 59) ? null : cursor.getDouble(offset + 59));
    }

    @Override
    protected Long updateKeyAfterInsert(PurchaseBill entity, long rowId) {
        // rowId is the id SQLite gave the new row. Because LID aliases the rowid, it equals the
        // LID column, and writing it back keeps the object matched to its row. For example, a bill
        // inserted with lid null that lands as row 17 comes back with lid 17.
        entity.setLid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PurchaseBill entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getLid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that PurchaseBill objects can be changed in place,
        // which updateKeyAfterInsert does when it sets lid.
        return true;
    }


    /**
     * 草稿采购单，没有时返回null
     */
    public PurchaseBill getDraft() {
        // queryRaw puts its own select of all entity columns in front of this clause, so only the
        // where and order parts are written here. The state is passed as a string, and SQLite
        // applies the INTEGER STATE column's numeric affinity to the bound value before comparing.
        // When several drafts exist, LID desc puts the newest first.
        List<PurchaseBill> list = queryRaw("where STATE=? order by LID desc",
                String.valueOf(Constants.BillState.DRAFT.getValue()));
        // Only the highest-LID draft is returned. An empty result gives null rather than an
        // exception.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Removes every row in the draft state, not just the one getDraft returns. The SQL runs
     * directly on the database instead of through the DAO delete methods, so any entity the DAO
     * has already loaded or cached is left as it was.
     */
    public void deleteDraft() {
        // The draft value is passed as a bind argument, so the state number never has to be pasted
        // into the SQL text.
        getDatabase().execSQL("delete from " + TABLENAME + " where STATE=?",
                new Object[]{Constants.BillState.DRAFT.getValue()});
    }

    public int getCount() {
        // count() returns a long; the cast narrows it to int for callers.
        return (int) count();
    }

    /**
     * 状态小的在前，同状态最新的在前，page从1开始
     */
    public List<PurchaseBill> loadByPage(int page, int pageSize) {
        // Sorting by STATE ascending, then LID descending, puts lower states first and, within one
        // state, the most recently inserted rows first. SQLite sorts NULL lowest, so rows with no
        // state come before all others. The offset is (page - 1) * pageSize: page 1 with size 20
        // gives offset 0 (rows 1 to 20), and page 3 gives offset 40 (rows 41 to 60). A page past
        // the end returns an empty list.
        return queryRaw("order by STATE asc,LID desc limit ? offset ?",
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }

    /**
     * 本地保存的状态，没有时返回-1
     */
    public int getSateByLid(Long lid) {
        // A null lid returns -1 at once, without calling load, which needs a real key.
        if (lid == null) {
            return -1;
        }
        // Looks the bill up by its primary key through the base class.
        PurchaseBill purchaseBill = load(lid);
        // A missing row and a stored NULL state both give -1. For example, asking for lid 42 when
        // no such row exists returns -1.
        if (purchaseBill == null || purchaseBill.getState() == null) {
            return -1;
        }
        // The stored Integer state is returned as a plain int; it is non-null here because of the
        // check above.
        return purchaseBill.getState();
    }
}
