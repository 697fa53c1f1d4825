/*
 * Stores the line items of move bills in T_MOVEBILLDETAIL through greenDAO. Each goods line is one
 * row of 31 columns, keyed by a local LID. A row points to its bill through BILLID, which
 * getMoveBillDetails treats as the LID of a row in MoveBillDao's table. bindValues and readEntity
 * map the entity to and from the row by position. overStock is the one field bound without a null
 * check and read without one. The helpers delete or list all lines of one bill, and list one goods
 * item's lines across bills in a given state.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.MoveBillDetail;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MoveBillDetail to T_MOVEBILLDETAIL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class MoveBillDetailDao extends AbstractDao<MoveBillDetail, Long> {

    public static final String TABLENAME = "T_MOVEBILLDETAIL";

    /**
     * Properties of entity MoveBillDetail.<br/>
     */
    public static class Properties {
        /**
         * Ordinals 0 to 30 follow the CREATE TABLE column order and the readEntity offsets; bind
         * indexes are each ordinal plus one.
         */
        public final static Property lid = new Property(0, Long.class, "lid", true, "LID");
        /**
         * Declared with Boolean type but stored in an INTEGER column as 0 or 1.
         */
        public final static Property overStock = new Property(1, Boolean.class, "overStock", false, "OVERSTOCK");
        public final static Property specifyDateOpt = new Property(2, String.class, "specifyDateOpt", false, "SPECIFYDATEOPT");
        public final static Property specifyDateValue = new Property(3, String.class, "specifyDateValue", false, "SPECIFYDATEVALUE");
        public final static Property productionDate = new Property(4, String.class, "productionDate", false, "PRODUCTIONDATE");
        public final static Property goodsName = new Property(5, String.class, "goodsName", false, "GOODSNAME");
        public final static Property quantity = new Property(6, Double.class, "quantity", false, "QUANTITY");
        public final static Property currUnitName = new Property(7, String.class, "currUnitName", false, "CURRUNITNAME");
        public final static Property goodsId = new Property(8, Long.class, "goodsId", false, "GOODSID");
        public final static Property currUnitFactor = new Property(9, Double.class, "currUnitFactor", false, "CURRUNITFACTOR");
        public final static Property cid = new Property(10, Long.class, "cid", false, "CID");
        /**
         * BILLID ties the line to a move bill; the three helper methods at the end of the class
         * filter on it.
         */
        public final static Property billId = new Property(11, Long.class, "billId", false, "BILLID");
        public final static Property billNo = new Property(12, String.class, "billNo", false, "BILLNO");
        public final static Property serId = new Property(13, Long.class, "serId", false, "SERID");
        public final static Property inWarehouseId = new Property(14, Long.class, "inWarehouseId", false, "INWAREHOUSEID");
        public final static Property outWarehouseId = new Property(15, Long.class, "outWarehouseId", false, "OUTWAREHOUSEID");
        public final static Property currWholesale = new Property(16, Double.class, "currWholesale", false, "CURRWHOLESALE");
        public final static Property baseWholesale = new Property(17, Double.class, "baseWholesale", false, "BASEWHOLESALE");
        public final static Property pkgWholesale = new Property(18, Double.class, "pkgWholesale", false, "PKGWHOLESALE");
        public final static Property productionDateState = new Property(19, Integer.class, "productionDateState", false, "PRODUCTIONDATESTATE");
        public final static Property batchNo = new Property(20, String.class, "batchNo", false, "BATCHNO");
        public final static Property barcode = new Property(21, String.class, "barcode", false, "BARCODE");
        public final static Property currUnitFactorName = new Property(22, String.class, "currUnitFactorName", false, "CURRUNITFACTORNAME");
        /**
         * currUnitId is stored as TEXT, unlike the other id columns, which are INTEGER.
         */
        public final static Property currUnitId = new Property(23, String.class, "currUnitId", false, "CURRUNITID");
        public final static Property baseUnitName = new Property(24, String.class, "baseUnitName", false, "BASEUNITNAME");
        public final static Property pkgUnitName = new Property(25, String.class, "pkgUnitName", false, "PKGUNITNAME");
        public final static Property contractPrice = new Property(26, Double.class, "contractPrice", false, "CONTRACTPRICE");
        public final static Property contractAmount = new Property(27, Double.class, "contractAmount", false, "CONTRACTAMOUNT");
        public final static Property acceptAdjust = new Property(28, Integer.class, "acceptAdjust", false, "ACCEPTADJUST");
        /**
         * SEQ sets the order of lines within a bill in getListByBillId.
         */
        public final static Property seq = new Property(29, Long.class, "seq", false, "SEQ");
        public final static Property subAmount = new Property(30, Double.class, "subAmount", false, "SUBAMOUNT");
    }

    public MoveBillDetailDao(DaoConfig config) {
        super(config);
    }

    public MoveBillDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The NUMERIC(14,4) columns for quantities, factors, prices and amounts get NUMERIC
        // affinity, and SQLite does not enforce the size. A quantity of 3.0 is stored as the
        // integer 3 and 2.5 as a real, and both read back through getDouble.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY ," + // 0: lid
                "'OVERSTOCK' INTEGER ," + // 1: overStock
                "'SPECIFYDATEOPT' TEXT ," + // 2: specifyDateOpt
                "'SPECIFYDATEVALUE' TEXT ," + // 3: specifyDateValue
                "'PRODUCTIONDATE' TEXT ," + // 4: productionDate
                "'GOODSNAME' TEXT ," + // 5: goodsName
                "'QUANTITY' NUMERIC(14,4) ," + // 6: quantity
                "'CURRUNITNAME' TEXT ," + // 7: currUnitName
                "'GOODSID' INTEGER ," + // 8: goodsId
                "'CURRUNITFACTOR' NUMERIC(14,4) ," + // 9: currUnitFactor
                "'CID' INTEGER ," + // 10: cid
                "'BILLID' INTEGER ," + // 11: billId
                "'BILLNO' TEXT ," + // 12: billNo
                "'SERID' INTEGER ," + // 13: serId
                "'INWAREHOUSEID' INTEGER ," + // 14: inWarehouseId
                "'OUTWAREHOUSEID' INTEGER ," + // 15: outWarehouseId
                "'CURRWHOLESALE' NUMERIC(14,4) ," + // 16: currWholesale
                "'BASEWHOLESALE' NUMERIC(14,4) ," + // 17: baseWholesale
                "'PKGWHOLESALE' NUMERIC(14,4) ," + // 18: pkgWholesale
                "'PRODUCTIONDATESTATE' INTEGER ," + // 19: productionDateState
                "'BATCHNO' TEXT ," + // 20: batchNo
                "'BARCODE' TEXT ," + // 21: barcode
                "'CURRUNITFACTORNAME' TEXT ," + // 22: currUnitFactorName
                "'CURRUNITID' TEXT ," + // 23: currUnitId
                "'BASEUNITNAME' TEXT ," + // 24: baseUnitName
                "'PKGUNITNAME' TEXT ," + // 25: pkgUnitName
                "'CONTRACTPRICE' NUMERIC(14,4) ," + // 26: contractPrice
                "'CONTRACTAMOUNT' NUMERIC(14,4) ," + // 27: contractAmount
                "'ACCEPTADJUST' INTEGER ," + // 28: acceptAdjust
                "'SEQ' INTEGER ," + // 29: seq
                "'SUBAMOUNT' NUMERIC(14,4));"); // 30: subAmount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MoveBillDetail entity) {
        // Clearing first makes every parameter skipped for a null field bind as SQL NULL, rather
        // than keeping a value bound for an earlier entity on this statement.
        stmt.clearBindings();

        Long lid = entity.getLid();
        if (lid != null) {
            // A lid already set is kept as the row key; a null lid lets SQLite assign the rowid.
            stmt.bindLong(1, lid);
        }
        // Bound unconditionally, with true as 1 and false as 0, so this method does not leave
        // OVERSTOCK NULL.
        stmt.bindLong(2, entity.isOverStock() ? 1L : 0L);

        String specifyDateOpt = entity.getSpecifyDateOpt();
        if (specifyDateOpt != null) {
            stmt.bindString(3, specifyDateOpt);
        }

        String specifyDateValue = entity.getSpecifyDateValue();
        if (specifyDateValue != null) {
            stmt.bindString(4, specifyDateValue);
        }

        String productionDate = entity.getProductionDate();
        if (productionDate != null) {
            stmt.bindString(5, productionDate);
        }

        String goodsName = entity.getGoodsName();
        if (goodsName != null) {
            stmt.bindString(6, goodsName);
        }

        Double quantity = entity.getQuantity();
        if (quantity != null) {
            // A null quantity stays unbound and becomes NULL, which readEntity turns back into
            // null.
            stmt.bindDouble(7, quantity);
        }

        String currUnitName = entity.getCurrUnitName();
        if (currUnitName != null) {
            stmt.bindString(8, currUnitName);
        }

        Long goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindLong(9, goodsId);
        }

        Double currUnitFactor = entity.getCurrUnitFactor();
        if (currUnitFactor != null) {
            stmt.bindDouble(10, currUnitFactor);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(11, cid);
        }

        Long billId = entity.getBillId();
        if (billId != null) {
            // billId binds at 12, the column that deleteByBillId, getListByBillId and
            // getMoveBillDetails filter on.
            stmt.bindLong(12, billId);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(13, billNo);
        }

        Long serId = entity.getSerId();
        if (serId != null) {
            stmt.bindLong(14, serId);
        }

        Long inWarehouseId = entity.getInWarehouseId();
        if (inWarehouseId != null) {
            stmt.bindLong(15, inWarehouseId);
        }

        Long outWarehouseId = entity.getOutWarehouseId();
        if (outWarehouseId != null) {
            stmt.bindLong(16, outWarehouseId);
        }

        Double currWholesale = entity.getCurrWholesale();
        if (currWholesale != null) {
            stmt.bindDouble(17, currWholesale);
        }

        Double baseWholesale = entity.getBaseWholesale();
        if (baseWholesale != null) {
            stmt.bindDouble(18, baseWholesale);
        }

        Double pkgWholesale = entity.getPkgWholesale();
        if (pkgWholesale != null) {
            stmt.bindDouble(19, pkgWholesale);
        }

        Integer productionDateState = entity.getProductionDateState();
        if (productionDateState != null) {
            stmt.bindLong(20, productionDateState);
        }

        String batchNo = entity.getBatchNo();
        if (batchNo != null) {
            stmt.bindString(21, batchNo);
        }

        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(22, barcode);
        }

        String currUnitFactorName = entity.getCurrUnitFactorName();
        if (currUnitFactorName != null) {
            stmt.bindString(23, currUnitFactorName);
        }

        String currUnitId = entity.getCurrUnitId();
        if (currUnitId != null) {
            stmt.bindString(24, currUnitId);
        }

        String baseUnitName = entity.getBaseUnitName();
        if (baseUnitName != null) {
            stmt.bindString(25, baseUnitName);
        }

        String pkgUnitName = entity.getPkgUnitName();
        if (pkgUnitName != null) {
            stmt.bindString(26, pkgUnitName);
        }

        Double contractPrice = entity.getContractPrice();
        if (contractPrice != null) {
            stmt.bindDouble(27, contractPrice);
        }

        Double contractAmount = entity.getContractAmount();
        if (contractAmount != null) {
            stmt.bindDouble(28, contractAmount);
        }

        Integer acceptAdjust = entity.getAcceptAdjust();
        if (acceptAdjust != null) {
            stmt.bindLong(29, acceptAdjust);
        }

        Long seq = entity.getSeq();
        if (seq != null) {
            // seq binds as a long at 30; a null seq leaves SEQ NULL, which sorts first in
            // getListByBillId.
            stmt.bindLong(30, seq);
        }

        Double subAmount = entity.getSubAmount();
        if (subAmount != null) {
            stmt.bindDouble(31, subAmount);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads LID at the start of this entity's columns as the key; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MoveBillDetail readEntity(Cursor cursor, int offset) {
        MoveBillDetail entity = new MoveBillDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MoveBillDetail entity, int offset) {
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read as a short with no isNull check and compared with zero, so 1 gives true and 0 gives
        // false. The values bindValues writes are always one of these.
        entity.setOverStock(cursor.getShort(offset + 1) != 0);
        entity.setSpecifyDateOpt(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSpecifyDateValue(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProductionDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGoodsName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // A quantity stored as the integer 3 comes back as 3.0 through getDouble.
        entity.setQuantity(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setCurrUnitName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGoodsId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setCurrUnitFactor(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setCid(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        // billId comes back from BILLID at offset 11, the value the helper queries filter on.
        entity.setBillId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setBillNo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSerId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setInWarehouseId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setOutWarehouseId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setCurrWholesale(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setBaseWholesale(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setPkgWholesale(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setProductionDateState(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setBatchNo(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBarcode(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCurrUnitFactorName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCurrUnitId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setBaseUnitName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPkgUnitName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setContractPrice(cursor.isNull(offset + 26) ? null : cursor.getDouble(offset + 26));
        entity.setContractAmount(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setAcceptAdjust(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setSeq(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setSubAmount(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
    }

    @Override
    protected Long updateKeyAfterInsert(MoveBillDetail entity, long rowId) {
        // The rowid SQLite assigned is written into lid so later updates and deletes by key find
        // this line.
        entity.setLid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MoveBillDetail entity) {
        if (entity != null) {
            // The key is lid; a null entity yields null instead of an exception.
            return entity.getLid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    public void deleteByBillId(Long billId) {
        // Deletes every line of the bill in one statement. A null billId binds SQL NULL, and
        // BILLID = NULL is never true, so nothing is deleted.
        getDatabase().execSQL("delete from " + TABLENAME + " where BILLID=?", new Object[]{billId});
    }

    public List<MoveBillDetail> getListByBillId(Long billId) {
        // Lines come back in SEQ order, with ties broken by LID; SQLite sorts NULL SEQ first. For
        // example, rows (SEQ 2, LID 5), (SEQ 1, LID 9) and (SEQ 1, LID 7) come back as LID 7, 9,
        // 5.
        return queryRaw("where BILLID=? order by SEQ asc,LID asc", String.valueOf(billId));
    }

    /**
     * 指定状态的调拨单中该商品的明细
     */
    public List<MoveBillDetail> getMoveBillDetails(Long goodsId, int state) {
        // The subquery collects the LIDs of every move bill with the given state, and only lines
        // of this goods whose BILLID is among them are returned, so this works when BILLID holds
        // the parent bill's LID. For example, with bill LID 1 in state 0 and LID 2 in state 1,
        // state 1 returns only this goods' lines with BILLID 2.
        return queryRaw("where GOODSID=? and BILLID in (select LID from " + MoveBillDao.TABLENAME + " where STATE=?)",
                String.valueOf(goodsId), String.valueOf(state));
    }
}
