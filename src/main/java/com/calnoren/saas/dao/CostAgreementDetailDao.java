/*
 * Stores cost agreement detail rows in a local SQLite table through greenDAO's AbstractDao, keyed
 * by a nullable Long that doubles as the SQLite row id. createTable and dropTable manage the
 * schema. bindValues copies an entity's fields into a prepared statement for writes. readKey and
 * the two readEntity methods rebuild keys and entities from a cursor row, starting at a
 * caller-given column offset. After an insert, updateKeyAfterInsert writes the generated id back
 * into the entity, and getListByBillId fetches the details of one bill in a fixed order.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.CostAgreementDetail;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps CostAgreementDetail to T_COST_AGREEMENT_DETAIL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class CostAgreementDetailDao extends AbstractDao<CostAgreementDetail, Long> {

    /**
     * Table name, quoted as a literal in the CREATE and DROP statements; changing it points
     * createTable, dropTable and every query of this DAO at a different table.
     */
    public static final String TABLENAME = "T_COST_AGREEMENT_DETAIL";

    /**
     * Properties of entity CostAgreementDetail.<br/>
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * only lid passes true. The ordinal equals the readEntity cursor offset and is one less
         * than the bindValues index, e.g. goodsName is ordinal 1, cursor offset + 1, bind index 2.
         */
        public final static Property lid = new Property(0, Long.class, "lid", true, "LID");
        public final static Property goodsName = new Property(1, String.class, "goodsName", false, "GOODSNAME");
        /**
         * Declared NUMERIC(14,4) in createTable, but SQLite does not enforce that precision, so
         * the double is stored as given and read back with getDouble.
         */
        public final static Property quantity = new Property(2, Double.class, "quantity", false, "QUANTITY");
        public final static Property amount = new Property(3, Double.class, "amount", false, "AMOUNT");
        public final static Property currUnitName = new Property(4, String.class, "currUnitName", false, "CURRUNITNAME");
        public final static Property remark = new Property(5, String.class, "remark", false, "REMARK");
        /**
         * Java Integer in a SQLite INTEGER column: written with bindLong (widened to long) and
         * read back with getInt.
         */
        public final static Property month = new Property(6, Integer.class, "month", false, "MONTH");
        /**
         * Held as TEXT, so any SQL comparison or ordering on this column is by string, not by
         * number, unlike the Double leftQuantity at ordinal 13.
         */
        public final static Property leftQuantityStr = new Property(7, String.class, "leftQuantityStr", false, "LEFTQUANTITYSTR");
        public final static Property occupiedQuantity = new Property(8, String.class, "occupiedQuantity", false, "OCCUPIEDQUANTITY");
        public final static Property goodsId = new Property(9, Long.class, "goodsId", false, "GOODSID");
        public final static Property pkgWholesale = new Property(10, Double.class, "pkgWholesale", false, "PKGWHOLESALE");
        public final static Property midWholesale = new Property(11, Double.class, "midWholesale", false, "MIDWHOLESALE");
        public final static Property billNo = new Property(12, String.class, "billNo", false, "BILLNO");
        public final static Property leftQuantity = new Property(13, Double.class, "leftQuantity", false, "LEFTQUANTITY");
        public final static Property baseWholesale = new Property(14, Double.class, "baseWholesale", false, "BASEWHOLESALE");
        public final static Property barcode = new Property(15, String.class, "barcode", false, "BARCODE");
        public final static Property baseUnitFactor = new Property(16, Double.class, "baseUnitFactor", false, "BASEUNITFACTOR");
        public final static Property cid = new Property(17, Long.class, "cid", false, "CID");
        public final static Property currUnitId = new Property(18, String.class, "currUnitId", false, "CURRUNITID");
        public final static Property usedQuantity = new Property(19, Double.class, "usedQuantity", false, "USEDQUANTITY");
        public final static Property unitFactorName = new Property(20, String.class, "unitFactorName", false, "UNITFACTORNAME");
        public final static Property midUnitName = new Property(21, String.class, "midUnitName", false, "MIDUNITNAME");
        public final static Property baseUnitName = new Property(22, String.class, "baseUnitName", false, "BASEUNITNAME");
        public final static Property currUnitFactor = new Property(23, Double.class, "currUnitFactor", false, "CURRUNITFACTOR");
        public final static Property baseUnitId = new Property(24, String.class, "baseUnitId", false, "BASEUNITID");
        public final static Property leftAmount = new Property(25, Double.class, "leftAmount", false, "LEFTAMOUNT");
        public final static Property usedAmount = new Property(26, Double.class, "usedAmount", false, "USEDAMOUNT");
        public final static Property pkgBarcode = new Property(27, String.class, "pkgBarcode", false, "PKGBARCODE");
        /**
         * The column getListByBillId filters on to select one bill's details.
         */
        public final static Property billId = new Property(28, Long.class, "billId", false, "BILLID");
        public final static Property midUnitFactor = new Property(29, Double.class, "midUnitFactor", false, "MIDUNITFACTOR");
        public final static Property pkgUnitName = new Property(30, String.class, "pkgUnitName", false, "PKGUNITNAME");
        public final static Property baseBarcode = new Property(31, String.class, "baseBarcode", false, "BASEBARCODE");
        public final static Property currUnitFactorName = new Property(32, String.class, "currUnitFactorName", false, "CURRUNITFACTORNAME");
        public final static Property pkgUnitFactor = new Property(33, Double.class, "pkgUnitFactor", false, "PKGUNITFACTOR");
        public final static Property midBarcode = new Property(34, String.class, "midBarcode", false, "MIDBARCODE");
        public final static Property pkgUnitId = new Property(35, String.class, "pkgUnitId", false, "PKGUNITID");
        /**
         * Primary sort key in getListByBillId; ties fall back to LID.
         */
        public final static Property seq = new Property(36, Long.class, "seq", false, "SEQ");
        public final static Property midUnitId = new Property(37, String.class, "midUnitId", false, "MIDUNITID");
        public final static Property guidePrice = new Property(38, Double.class, "guidePrice", false, "GUIDEPRICE");
        public final static Property discount = new Property(39, Double.class, "discount", false, "DISCOUNT");
        public final static Property year = new Property(40, String.class, "year", false, "YEAR");
        public final static Property saleRemark = new Property(41, String.class, "saleRemark", false, "SALEREMARK");
        public final static Property specifyDateOpt = new Property(42, String.class, "specifyDateOpt", false, "SPECIFYDATEOPT");
        public final static Property specifyDateValue = new Property(43, String.class, "specifyDateValue", false, "SPECIFYDATEVALUE");
        /**
         * Last ordinal, 44, which is bind index 45 and cursor offset + 44; a new property must
         * take the next ordinal and be added in the same position to createTable, bindValues and
         * readEntity.
         */
        public final static Property acceptAdjust = new Property(44, Integer.class, "acceptAdjust", false, "ACCEPTADJUST");
    }

    /**
     * Builds the DAO from its config alone, without a session.
     */
    public CostAgreementDetailDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO from its config and registers it with the owning DaoSession.
     */
    public CostAgreementDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space keeps the joined SQL well formed ("CREATE TABLE IF NOT EXISTS
        // 'T_...'"); with false, execSQL throws an SQLException if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // 'LID' INTEGER PRIMARY KEY makes LID an alias of SQLite's rowid, so inserting a row whose
        // lid is NULL lets SQLite assign the id that updateKeyAfterInsert later receives.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY ," + // 0: lid
                "'GOODSNAME' TEXT ," + // 1: goodsName
                "'QUANTITY' NUMERIC(14,4) ," + // 2: quantity
                "'AMOUNT' NUMERIC(14,4) ," + // 3: amount
                "'CURRUNITNAME' TEXT ," + // 4: currUnitName
                "'REMARK' TEXT ," + // 5: remark
                "'MONTH' INTEGER ," + // 6: month
                "'LEFTQUANTITYSTR' TEXT ," + // 7: leftQuantityStr
                "'OCCUPIEDQUANTITY' TEXT ," + // 8: occupiedQuantity
                "'GOODSID' INTEGER ," + // 9: goodsId
                "'PKGWHOLESALE' NUMERIC(14,4) ," + // 10: pkgWholesale
                "'MIDWHOLESALE' NUMERIC(14,4) ," + // 11: midWholesale
                "'BILLNO' TEXT ," + // 12: billNo
                "'LEFTQUANTITY' NUMERIC(14,4) ," + // 13: leftQuantity
                "'BASEWHOLESALE' NUMERIC(14,4) ," + // 14: baseWholesale
                "'BARCODE' TEXT ," + // 15: barcode
                "'BASEUNITFACTOR' NUMERIC(14,4) ," + // 16: baseUnitFactor
                "'CID' INTEGER ," + // 17: cid
                "'CURRUNITID' TEXT ," + // 18: currUnitId
                "'USEDQUANTITY' NUMERIC(14,4) ," + // 19: usedQuantity
                "'UNITFACTORNAME' TEXT ," + // 20: unitFactorName
                "'MIDUNITNAME' TEXT ," + // 21: midUnitName
                "'BASEUNITNAME' TEXT ," + // 22: baseUnitName
                "'CURRUNITFACTOR' NUMERIC(14,4) ," + // 23: currUnitFactor
                "'BASEUNITID' TEXT ," + // 24: baseUnitId
                "'LEFTAMOUNT' NUMERIC(14,4) ," + // 25: leftAmount
                "'USEDAMOUNT' NUMERIC(14,4) ," + // 26: usedAmount
                "'PKGBARCODE' TEXT ," + // 27: pkgBarcode
                "'BILLID' INTEGER ," + // 28: billId
                "'MIDUNITFACTOR' NUMERIC(14,4) ," + // 29: midUnitFactor
                "'PKGUNITNAME' TEXT ," + // 30: pkgUnitName
                "'BASEBARCODE' TEXT ," + // 31: baseBarcode
                "'CURRUNITFACTORNAME' TEXT ," + // 32: currUnitFactorName
                "'PKGUNITFACTOR' NUMERIC(14,4) ," + // 33: pkgUnitFactor
                "'MIDBARCODE' TEXT ," + // 34: midBarcode
                "'PKGUNITID' TEXT ," + // 35: pkgUnitId
                "'SEQ' INTEGER ," + // 36: seq
                "'MIDUNITID' TEXT ," + // 37: midUnitId
                "'GUIDEPRICE' NUMERIC(14,4) ," + // 38: guidePrice
                "'DISCOUNT' NUMERIC(14,4) ," + // 39: discount
                "'YEAR' TEXT ," + // 40: year
                "'SALEREMARK' TEXT ," + // 41: saleRemark
                "'SPECIFYDATEOPT' TEXT ," + // 42: specifyDateOpt
                "'SPECIFYDATEVALUE' TEXT ," + // 43: specifyDateValue
                "'ACCEPTADJUST' INTEGER);"); // 44: acceptAdjust
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Same optional-clause pattern as createTable; with ifExists false, dropping a missing
        // table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CostAgreementDetail entity) {
        // Resets every parameter to NULL first; if the statement is reused, a field that is null
        // now would otherwise keep the value bound for the previous entity.
        stmt.clearBindings();

        // Each nullable field is bound only when non-null and otherwise stays NULL from
        // clearBindings. For lid this means a new entity with no id inserts NULL and SQLite picks
        // the row id.
        Long lid = entity.getLid();
        if (lid != null) {
            // Statement parameters are 1-based, so ordinal 0 binds at index 1.
            stmt.bindLong(1, lid);
        }

        String goodsName = entity.getGoodsName();
        if (goodsName != null) {
            stmt.bindString(2, goodsName);
        }

        // Double fields are unboxed into bindDouble; a null would throw on unboxing, which the
        // check prevents.
        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(3, quantity);
        }

        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(4, amount);
        }

        String currUnitName = entity.getCurrUnitName();
        if (currUnitName != null) {
            stmt.bindString(5, currUnitName);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }

        // Integer month is widened to long for bindLong, as SQLiteStatement has no int binder.
        Integer month = entity.getMonth();
        if (month != null) {
            stmt.bindLong(7, month);
        }

        // Numeric-looking strings such as this one are bound as TEXT, not converted.
        String leftQuantityStr = entity.getLeftQuantityStr();
        if (leftQuantityStr != null) {
            stmt.bindString(8, leftQuantityStr);
        }

        String occupiedQuantity = entity.getOccupiedQuantity();
        if (occupiedQuantity != null) {
            stmt.bindString(9, occupiedQuantity);
        }

        Long goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindLong(10, goodsId);
        }

        Double pkgWholesale = entity.getPkgWholesale();
        if (pkgWholesale != null) {
            stmt.bindDouble(11, pkgWholesale);
        }

        Double midWholesale = entity.getMidWholesale();
        if (midWholesale != null) {
            stmt.bindDouble(12, midWholesale);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(13, billNo);
        }

        Double leftQuantity = entity.getLeftQuantity();
        if (leftQuantity != null) {
            stmt.bindDouble(14, leftQuantity);
        }

        Double baseWholesale = entity.getBaseWholesale();
        if (baseWholesale != null) {
            stmt.bindDouble(15, baseWholesale);
        }

        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(16, barcode);
        }

        Double baseUnitFactor = entity.getBaseUnitFactor();
        if (baseUnitFactor != null) {
            stmt.bindDouble(17, baseUnitFactor);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(18, cid);
        }

        String currUnitId = entity.getCurrUnitId();
        if (currUnitId != null) {
            stmt.bindString(19, currUnitId);
        }

        Double usedQuantity = entity.getUsedQuantity();
        if (usedQuantity != null) {
            stmt.bindDouble(20, usedQuantity);
        }

        String unitFactorName = entity.getUnitFactorName();
        if (unitFactorName != null) {
            stmt.bindString(21, unitFactorName);
        }

        String midUnitName = entity.getMidUnitName();
        if (midUnitName != null) {
            stmt.bindString(22, midUnitName);
        }

        String baseUnitName = entity.getBaseUnitName();
        if (baseUnitName != null) {
            stmt.bindString(23, baseUnitName);
        }

        Double currUnitFactor = entity.getCurrUnitFactor();
        if (currUnitFactor != null) {
            stmt.bindDouble(24, currUnitFactor);
        }

        String baseUnitId = entity.getBaseUnitId();
        if (baseUnitId != null) {
            stmt.bindString(25, baseUnitId);
        }

        Double leftAmount = entity.getLeftAmount();
        if (leftAmount != null) {
            stmt.bindDouble(26, leftAmount);
        }

        Double usedAmount = entity.getUsedAmount();
        if (usedAmount != null) {
            stmt.bindDouble(27, usedAmount);
        }

        String pkgBarcode = entity.getPkgBarcode();
        if (pkgBarcode != null) {
            stmt.bindString(28, pkgBarcode);
        }

        // billId is bound at index 29 and read back at offset + 28, the key getListByBillId
        // matches against.
        Long billId = entity.getBillId();
        if (billId != null) {
            stmt.bindLong(29, billId);
        }

        Double midUnitFactor = entity.getMidUnitFactor();
        if (midUnitFactor != null) {
            stmt.bindDouble(30, midUnitFactor);
        }

        String pkgUnitName = entity.getPkgUnitName();
        if (pkgUnitName != null) {
            stmt.bindString(31, pkgUnitName);
        }

        String baseBarcode = entity.getBaseBarcode();
        if (baseBarcode != null) {
            stmt.bindString(32, baseBarcode);
        }

        String currUnitFactorName = entity.getCurrUnitFactorName();
        if (currUnitFactorName != null) {
            stmt.bindString(33, currUnitFactorName);
        }

        Double pkgUnitFactor = entity.getPkgUnitFactor();
        if (pkgUnitFactor != null) {
            stmt.bindDouble(34, pkgUnitFactor);
        }

        String midBarcode = entity.getMidBarcode();
        if (midBarcode != null) {
            stmt.bindString(35, midBarcode);
        }

        String pkgUnitId = entity.getPkgUnitId();
        if (pkgUnitId != null) {
            stmt.bindString(36, pkgUnitId);
        }

        // seq is stored as given; nothing here assigns or checks it, so ordering in
        // getListByBillId depends on callers setting it.
        Long seq = entity.getSeq();
        if (seq != null) {
            stmt.bindLong(37, seq);
        }

        String midUnitId = entity.getMidUnitId();
        if (midUnitId != null) {
            stmt.bindString(38, midUnitId);
        }

        Double guidePrice = entity.getGuidePrice();
        if (guidePrice != null) {
            stmt.bindDouble(39, guidePrice);
        }

        Double discount = entity.getDiscount();
        if (discount != null) {
            stmt.bindDouble(40, discount);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(41, year);
        }

        String saleRemark = entity.getSaleRemark();
        if (saleRemark != null) {
            stmt.bindString(42, saleRemark);
        }

        String specifyDateOpt = entity.getSpecifyDateOpt();
        if (specifyDateOpt != null) {
            stmt.bindString(43, specifyDateOpt);
        }

        String specifyDateValue = entity.getSpecifyDateValue();
        if (specifyDateValue != null) {
            stmt.bindString(44, specifyDateValue);
        }

        // Final parameter, index 45; the INSERT statement used with this method must have exactly
        // 45 placeholders in this column order.
        Integer acceptAdjust = entity.getAcceptAdjust();
        if (acceptAdjust != null) {
            stmt.bindLong(45, acceptAdjust);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is always the first entity column, so it sits at offset + 0; offset shifts reads
        // when entity columns follow others, e.g. offset 3 reads LID from column 3. NULL yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CostAgreementDetail readEntity(Cursor cursor, int offset) {
        // Allocates an empty entity and delegates to the overload, so both read paths share one
        // column mapping.
        CostAgreementDetail entity = new CostAgreementDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CostAgreementDetail entity, int offset) {
        // Each column is read at offset plus its ordinal. The isNull check keeps a NULL column as
        // Java null; without it getLong or getDouble would return whatever the cursor
        // implementation gives for NULL.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGoodsName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setQuantity(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setCurrUnitName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read with getInt to match the Integer field; values written from an Integer always fit.
        entity.setMonth(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setLeftQuantityStr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOccupiedQuantity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGoodsId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setPkgWholesale(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setMidWholesale(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setBillNo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLeftQuantity(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setBaseWholesale(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setBarcode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBaseUnitFactor(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setCid(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setCurrUnitId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUsedQuantity(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setUnitFactorName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMidUnitName(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setBaseUnitName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCurrUnitFactor(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setBaseUnitId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setLeftAmount(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setUsedAmount(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setPkgBarcode(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // billId comes back from offset + 28, matching bind index 29 in bindValues.
        entity.setBillId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setMidUnitFactor(cursor.isNull(offset + 29) ? null : cursor.getDouble(offset + 29));
        entity.setPkgUnitName(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setBaseBarcode(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setCurrUnitFactorName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPkgUnitFactor(cursor.isNull(offset + 33) ? null : cursor.getDouble(offset + 33));
        entity.setMidBarcode(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setPkgUnitId(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setSeq(cursor.isNull(offset + 36) ? null : cursor.getLong(offset + 36));
        entity.setMidUnitId(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setGuidePrice(cursor.isNull(offset + 38) ? null : cursor.getDouble(offset + 38));
        entity.setDiscount(cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39));
        entity.setYear(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setSaleRemark(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setSpecifyDateOpt(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setSpecifyDateValue(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        // Last entity column, offset + 44; a cursor with fewer columns after offset would fail
        // here or earlier.
        entity.setAcceptAdjust(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44));
    }

    @Override
    protected Long updateKeyAfterInsert(CostAgreementDetail entity, long rowId) {
        // rowId is the id SQLite assigned on insert; because LID aliases the rowid they are the
        // same value. Storing it on the entity lets later updates and deletes by key reach this
        // row.
        entity.setLid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CostAgreementDetail entity) {
        // Null-safe: a null entity and an entity whose lid was never set both give a null key.
        if (entity != null) {
            return entity.getLid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update operations for this entity type.
        return true;
    }


    /**
     * 协议明细，按录入顺序
     */
    public List<CostAgreementDetail> getListByBillId(Long billId) {
        // queryRaw appends this clause to a SELECT of all entity columns. The id is passed as a
        // string; the INTEGER affinity of BILLID converts "42" to 42, so billId 42 matches. A null
        // billId becomes the text "null", which never equals an integer, so the result is empty.
        // Ascending order puts NULL SEQ values first. The ArrayList wrapper hands the caller its
        // own modifiable copy of the query result.
        return new java.util.ArrayList<>(queryRaw("where BILLID=? order by SEQ asc,LID asc", String.valueOf(billId)));
    }
}
