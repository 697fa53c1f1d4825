/*
 * Stores purchase-bill line items in SQLite through the greenDAO base class and adds queries by
 * bill and by goods. The row key is LID in the first column, while ID is an ordinary column at
 * position 3; readKey, getKey and updateKeyAfterInsert all work on LID. The thirty columns keep
 * one order across the Properties ordinals, the CREATE TABLE list, the one-based bind indexes and
 * the zero-based cursor offsets, so a new column must go into all four at the same place. Lines
 * join a bill through BILLID, which the supplier query matches against the bill table's LID.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.PurchaseBillDetail;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps PurchaseBillDetail to T_PURCHASEBILLDETAIL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class PurachseBillDetailDao extends AbstractDao<PurchaseBillDetail, Long> {

    public static final String TABLENAME = "T_PURCHASEBILLDETAIL";

    /**
     * Properties of entity PurchaseBillDetail.<br/>
     */
    public static class Properties {
        /**
         * lid is the only Property whose primary-key flag is true.
         */
        public final static Property lid = new Property(0, Long.class, "lid", true, "LID");
        public final static Property realPrice = new Property(1, Double.class, "realPrice", false, "REALPRICE");
        public final static Property subAmount = new Property(2, Double.class, "subAmount", false, "SUBAMOUNT");
        /**
         * ID has no key or unique constraint in createTable, so it may repeat or be null across
         * rows; lookups by key go through LID instead.
         */
        public final static Property id = new Property(3, Long.class, "id", false, "ID");
        public final static Property currUnitFactor = new Property(4, Double.class, "currUnitFactor", false, "CURRUNITFACTOR");
        public final static Property currUnitId = new Property(5, String.class, "currUnitId", false, "CURRUNITID");
        public final static Property quantity = new Property(6, Double.class, "quantity", false, "QUANTITY");
        /**
         * deleteByBillId, getListByBillId and getLastCachedSaleBill all filter on this column.
         */
        public final static Property billId = new Property(7, Long.class, "billId", false, "BILLID");
        public final static Property billNo = new Property(8, String.class, "billNo", false, "BILLNO");
        public final static Property goodsId = new Property(9, Long.class, "goodsId", false, "GOODSID");
        public final static Property productionDateState = new Property(10, String.class, "productionDateState", false, "PRODUCTIONDATESTATE");
        public final static Property productionDate = new Property(11, String.class, "productionDate", false, "PRODUCTIONDATE");
        public final static Property goodsName = new Property(12, String.class, "goodsName", false, "GOODSNAME");
        /**
         * seq is the first sort key in getListByBillId, with LID breaking ties.
         */
        public final static Property seq = new Property(13, Integer.class, "seq", false, "SEQ");
        public final static Property guidePrice = new Property(14, Double.class, "guidePrice", false, "GUIDEPRICE");
        public final static Property warehouseId = new Property(15, Long.class, "warehouseId", false, "WAREHOUSEID");
        public final static Property inoutFlag = new Property(16, Integer.class, "inoutFlag", false, "INOUTFLAG");
        public final static Property type = new Property(17, Integer.class, "type", false, "TYPE");
        public final static Property remark = new Property(18, String.class, "remark", false, "REMARK");
        public final static Property priceDiscountRate = new Property(19, Double.class, "priceDiscountRate", false, "PRICEDISCOUNTRATE");
        public final static Property currUnitName = new Property(20, String.class, "currUnitName", false, "CURRUNITNAME");
        public final static Property salePrice = new Property(21, Double.class, "salePrice", false, "SALEPRICE");
        /**
         * The field is spelled saleamount, so its accessors are getSaleamount and setSaleamount,
         * while the column is SALEAMOUNT.
         */
        public final static Property saleamount = new Property(22, Double.class, "saleamount", false, "SALEAMOUNT");
        public final static Property origPrice = new Property(23, Double.class, "origPrice", false, "ORIGPRICE");
        public final static Property discount = new Property(24, Double.class, "discount", false, "DISCOUNT");
        public final static Property currUnitFactorName = new Property(25, String.class, "currUnitFactorName", false, "CURRUNITFACTORNAME");
        public final static Property cid = new Property(26, Long.class, "cid", false, "CID");
        public final static Property costPrice = new Property(27, Double.class, "costPrice", false, "COSTPRICE");
        public final static Property barcode = new Property(28, String.class, "barcode", false, "BARCODE");
        public final static Property baseUnitName = new Property(29, String.class, "baseUnitName", false, "BASEUNITNAME");
    }

    public PurachseBillDetailDao(DaoConfig config) {
        super(config);
    }

    public PurachseBillDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring LID INTEGER PRIMARY KEY makes it the rowid. The NUMERIC(14,4) columns only get
        // NUMERIC affinity, whose precision and scale SQLite does not enforce, so a quantity such
        // as 2.33333 keeps all its digits.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY ," + // 0: lid
                "'REALPRICE' NUMERIC(14,4) ," + // 1: realPrice
                "'SUBAMOUNT' NUMERIC(14,4) ," + // 2: subAmount
                "'ID' INTEGER ," + // 3: id
                "'CURRUNITFACTOR' NUMERIC(14,4) ," + // 4: currUnitFactor
                "'CURRUNITID' TEXT ," + // 5: currUnitId
                "'QUANTITY' NUMERIC(14,4) ," + // 6: quantity
                "'BILLID' INTEGER ," + // 7: billId
                "'BILLNO' TEXT ," + // 8: billNo
                "'GOODSID' INTEGER ," + // 9: goodsId
                "'PRODUCTIONDATESTATE' TEXT ," + // 10: productionDateState
                "'PRODUCTIONDATE' TEXT ," + // 11: productionDate
                "'GOODSNAME' TEXT ," + // 12: goodsName
                "'SEQ' INTEGER ," + // 13: seq
                "'GUIDEPRICE' NUMERIC(14,4) ," + // 14: guidePrice
                "'WAREHOUSEID' INTEGER ," + // 15: warehouseId
                "'INOUTFLAG' INTEGER ," + // 16: inoutFlag
                "'TYPE' INTEGER ," + // 17: type
                "'REMARK' TEXT ," + // 18: remark
                "'PRICEDISCOUNTRATE' NUMERIC(14,4) ," + // 19: priceDiscountRate
                "'CURRUNITNAME' TEXT ," + // 20: currUnitName
                "'SALEPRICE' NUMERIC(14,4) ," + // 21: salePrice
                "'SALEAMOUNT' NUMERIC(14,4) ," + // 22: saleamount
                "'ORIGPRICE' NUMERIC(14,4) ," + // 23: origPrice
                "'DISCOUNT' NUMERIC(14,4) ," + // 24: discount
                "'CURRUNITFACTORNAME' TEXT ," + // 25: currUnitFactorName
                "'CID' INTEGER ," + // 26: cid
                "'COSTPRICE' NUMERIC(14,4) ," + // 27: costPrice
                "'BARCODE' TEXT ," + // 28: barcode
                "'BASEUNITNAME' TEXT);"); // 29: baseUnitName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws an SQLException when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PurchaseBillDetail entity) {
        // After clearing, each null field below is skipped and SQLite stores the unbound parameter
        // as NULL. Without the clear, a reused statement could keep a value from the previous line
        // item.
        stmt.clearBindings();

        Long lid = entity.getLid();
        if (lid != null) {
            // A null lid leaves the rowid unbound so SQLite assigns one on insert, while a set lid
            // is written as the row key.
            stmt.bindLong(1, lid);
        }

        Double realPrice = entity.getRealPrice();
        if (realPrice != null) {
            stmt.bindDouble(2, realPrice);
        }

        Double subAmount = entity.getSubAmount();
        if (subAmount != null) {
            stmt.bindDouble(3, subAmount);
        }

        Long id = entity.getId();
        if (id != null) {
            // Every bind index here is the Property ordinal plus one, so ID at ordinal 3 binds at
            // index 4.
            stmt.bindLong(4, id);
        }

        Double currUnitFactor = entity.getCurrUnitFactor();
        if (currUnitFactor != null) {
            stmt.bindDouble(5, currUnitFactor);
        }

        String currUnitId = entity.getCurrUnitId();
        if (currUnitId != null) {
            stmt.bindString(6, currUnitId);
        }

        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(7, quantity);
        }

        Long billId = entity.getBillId();
        if (billId != null) {
            stmt.bindLong(8, billId);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(9, billNo);
        }

        Long goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindLong(10, goodsId);
        }

        String productionDateState = entity.getProductionDateState();
        if (productionDateState != null) {
            stmt.bindString(11, productionDateState);
        }

        String productionDate = entity.getProductionDate();
        if (productionDate != null) {
            stmt.bindString(12, productionDate);
        }

        String goodsName = entity.getGoodsName();
        if (goodsName != null) {
            stmt.bindString(13, goodsName);
        }

        Integer seq = entity.getSeq();
        if (seq != null) {
            // Integer fields such as seq, inoutFlag and type are widened to long for bindLong and
            // read back with getInt.
            stmt.bindLong(14, seq);
        }

        Double guidePrice = entity.getGuidePrice();
        if (guidePrice != null) {
            stmt.bindDouble(15, guidePrice);
        }

        Long warehouseId = entity.getWarehouseId();
        if (warehouseId != null) {
            stmt.bindLong(16, warehouseId);
        }

        Integer inoutFlag = entity.getInoutFlag();
        if (inoutFlag != null) {
            stmt.bindLong(17, inoutFlag);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(18, type);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(19, remark);
        }

        Double priceDiscountRate = entity.getPriceDiscountRate();
        if (priceDiscountRate != null) {
            stmt.bindDouble(20, priceDiscountRate);
        }

        String currUnitName = entity.getCurrUnitName();
        if (currUnitName != null) {
            stmt.bindString(21, currUnitName);
        }

        Double salePrice = entity.getSalePrice();
        if (salePrice != null) {
            stmt.bindDouble(22, salePrice);
        }

        Double saleamount = entity.getSaleamount();
        if (saleamount != null) {
            stmt.bindDouble(23, saleamount);
        }

        Double origPrice = entity.getOrigPrice();
        if (origPrice != null) {
            stmt.bindDouble(24, origPrice);
        }

        Double discount = entity.getDiscount();
        if (discount != null) {
            stmt.bindDouble(25, discount);
        }

        String currUnitFactorName = entity.getCurrUnitFactorName();
        if (currUnitFactorName != null) {
            stmt.bindString(26, currUnitFactorName);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(27, cid);
        }

        Double costPrice = entity.getCostPrice();
        if (costPrice != null) {
            stmt.bindDouble(28, costPrice);
        }

        String barcode = entity.getBarcode();
        if (barcode != null) {
            stmt.bindString(29, barcode);
        }

        String baseUnitName = entity.getBaseUnitName();
        if (baseUnitName != null) {
            // baseUnitName is the last column, at ordinal 29 and bind index 30.
            stmt.bindString(30, baseUnitName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is LID, at the row's first column, and NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PurchaseBillDetail readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the overload below, so both read paths
        // share one column mapping.
        PurchaseBillDetail entity = new PurchaseBillDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PurchaseBillDetail entity, int offset) {
        // Each column is read at offset plus its ordinal, and NULL becomes null on the entity. A
        // row starting at offset 0 puts LID at column 0 and BASEUNITNAME at column 29.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRealPrice(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setSubAmount(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCurrUnitFactor(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setCurrUnitId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setQuantity(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setBillId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setBillNo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGoodsId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setProductionDateState(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setProductionDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGoodsName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSeq(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setGuidePrice(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setWarehouseId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setInoutFlag(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setRemark(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPriceDiscountRate(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setCurrUnitName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setSalePrice(cursor.isNull(offset + 21) ? null : cursor.getDouble(offset + 21));
        entity.setSaleamount(cursor.isNull(offset + 22) ? null : cursor.getDouble(offset + 22));
        entity.setOrigPrice(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setDiscount(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setCurrUnitFactorName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCid(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setCostPrice(cursor.isNull(offset + 27) ? null : cursor.getDouble(offset + 27));
        entity.setBarcode(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setBaseUnitName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
    }

    @Override
    protected Long updateKeyAfterInsert(PurchaseBillDetail entity, long rowId) {
        // The assigned rowid becomes the entity's lid and id is left untouched. For example,
        // inserting a line with a null lid when the highest LID is 41 typically yields rowId 42
        // and setLid(42).
        entity.setLid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PurchaseBillDetail entity) {
        if (entity != null) {
            // The greenDAO key is lid, not id, so deleting an entity or loading by key goes by
            // LID.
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
        // Removes every line of one bill in a single statement with billId bound as a parameter,
        // and a null billId matches no rows because BILLID = NULL is never true in SQL. The delete
        // goes straight to the database, so any entities the base class holds in memory for these
        // rows are left as they are.
        getDatabase().execSQL("delete from " + TABLENAME + " where BILLID=?", new Object[]{billId});
    }

    public void deleteByLId(Long lid) {
        // Delegates to the base class's delete by key, which removes the row whose LID equals lid.
        deleteByKey(lid);
    }

    public List<PurchaseBillDetail> getListByBillId(Long billId) {
        // queryRaw puts the base class's select of all columns in front of this clause, so the
        // text starts at where. The id is passed as text, and SQLite applies BILLID's integer
        // affinity to the comparison, so "42" matches 42. Rows with NULL SEQ sort first, and LID
        // gives equal SEQ values a fixed order.
        return queryRaw("where BILLID=? order by SEQ asc,LID asc", String.valueOf(billId));
    }

    /**
     * 该供应商最近采购单里这个商品的明细，最新的在前
     */
    public List<PurchaseBillDetail> getLastCachedSaleBill(Long goodsId, Long supplierId) {
        // The subquery collects the LID of every bill row for the supplier from the bill table,
        // and a line is kept when its BILLID is in that set and its GOODSID matches. Sorting by
        // BILLID then LID, both descending, puts the largest bill key first and the largest LID
        // first within a bill. For example, lines (bill 9, lid 30), (bill 12, lid 41) and (bill
        // 12, lid 40) come out as 41, 40, 30.
        return queryRaw("where GOODSID=? and BILLID in (select LID from " + PurchaseBillDao.TABLENAME
                        + " where SUPPLIERID=?) order by BILLID desc,LID desc",
                String.valueOf(goodsId), String.valueOf(supplierId));
    }
}
