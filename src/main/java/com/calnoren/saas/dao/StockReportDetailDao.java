/*
 * Stores the line items of a stock report in T_STOCK_REPORT_DETAIL, each row pointing at its
 * header through STOCKRPORTID and placed within it by SEQ. Two fields are objects rather than
 * plain columns: purchase, a single StockReportDetail.Purchase, and stock, a list of
 * StockReportDetail.Stock, which bindValues turns into JSON text with Gson and readEntity parses
 * back with TypeTokens. The rest is the usual greenDAO mapping driven by AbstractDao, and
 * findByStockRportId loads all lines of one report in SEQ order.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.StockReportDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import java.util.List;

/**
 * Maps StockReportDetail to T_STOCK_REPORT_DETAIL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class StockReportDetailDao extends AbstractDao<StockReportDetail, Long> {

    public static final String TABLENAME = "T_STOCK_REPORT_DETAIL";

    /**
     * Properties of entity StockReportDetail.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property stockRportId = new Property(1, Long.class, "stockRportId", false, "STOCKRPORTID");
        public final static Property goodsId = new Property(2, Long.class, "goodsId", false, "GOODSID");
        public final static Property goodsName = new Property(3, String.class, "goodsName", false, "GOODSNAME");
        /**
         * The Property type is String because the column holds JSON text while the entity field
         * holds a Purchase object; the property is named purchase but the column is PURCHASEJSON,
         * which raw SQL must use.
         */
        public final static Property purchase = new Property(4, String.class, "purchase", false, "PURCHASEJSON");
        public final static Property seq = new Property(5, Long.class, "seq", false, "SEQ");
        public final static Property stock = new Property(6, String.class, "stock", false, "STOCKJSON");
        public final static Property midUnitFactor = new Property(7, Double.class, "midUnitFactor", false, "MIDUNITFACTOR");
        public final static Property unitFactor = new Property(8, Double.class, "unitFactor", false, "UNITFACTOR");
    }

    public StockReportDetailDao(DaoConfig config) {
        super(config);
    }

    public StockReportDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'STOCKRPORTID' INTEGER ," + // 1: stockRportId
                "'GOODSID' INTEGER ," + // 2: goodsId
                "'GOODSNAME' TEXT ," + // 3: goodsName
                "'PURCHASEJSON' TEXT ," + // 4: purchase
                "'SEQ' INTEGER ," + // 5: seq
                "'STOCKJSON' TEXT ," + // 6: stock
                "'MIDUNITFACTOR' NUMERIC(14,4) ," + // 7: midUnitFactor
                "'UNITFACTOR' NUMERIC(14,4));"); // 8: unitFactor
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, StockReportDetail entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long stockRportId = entity.getStockRportId();
        if (stockRportId != null) {
            stmt.bindLong(2, stockRportId);
        }

        Long goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindLong(3, goodsId);
        }

        String goodsName = entity.getGoodsName();
        if (goodsName != null) {
            stmt.bindString(4, goodsName);
        }

        if (entity.getPurchase() != null) {
            // A null purchase leaves parameter 5 NULL, which readEntity turns back into null; a
            // non-null one is stored as its Gson JSON, so fields Gson does not serialize, such as
            // transient ones, are not kept.
            stmt.bindString(5, new Gson().toJson(entity.getPurchase()));
        }
        // SEQ is bound without a null check, so every row written through bindValues has a value
        // in it; readEntity reads it back the same way.
        stmt.bindLong(6, entity.getSeq());

        if (entity.getStock() != null) {
            // The list is serialized whole: an empty list becomes [] and reads back as an empty
            // list, while a null list leaves the column NULL and reads back as null.
            stmt.bindString(7, new Gson().toJson(entity.getStock()));
        }

        Double midUnitFactor = entity.getMidUnitFactor();
        if (midUnitFactor != null) {
            stmt.bindDouble(8, midUnitFactor);
        }

        Double unitFactor = entity.getUnitFactor();
        if (unitFactor != null) {
            stmt.bindDouble(9, unitFactor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public StockReportDetail readEntity(Cursor cursor, int offset) {
        StockReportDetail entity = new StockReportDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StockReportDetail entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStockRportId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setGoodsId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setGoodsName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The anonymous TypeToken subclass carries the full generic type to Gson; for the list at
        // offset 6 this is what makes the elements come back as StockReportDetail.Stock objects
        // rather than generic maps.
        entity.setPurchase(cursor.isNull(offset + 4) ? null : new Gson().<StockReportDetail.Purchase>fromJson(cursor.getString(offset + 4),
                new TypeToken<StockReportDetail.Purchase>() {
                }.getType()));
        // With no isNull check, a NULL SEQ from a row written some other way reads back as 0,
        // because getLong returns 0 for NULL.
        entity.setSeq(cursor.getLong(offset + 5));
        entity.setStock(cursor.isNull(offset + 6) ? null : new Gson().<List<StockReportDetail.Stock>>fromJson(cursor.getString(offset + 6),
                new TypeToken<List<StockReportDetail.Stock>>() {
                }.getType()));
        entity.setMidUnitFactor(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setUnitFactor(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(StockReportDetail entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StockReportDetail entity) {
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


    public List<StockReportDetail> findByStockRportId(Long stockRportId) {
        // Lines come back in SEQ order with ID as tiebreaker; a null stockRportId becomes the text
        // "null", which never equals an integer STOCKRPORTID, so the result is then an empty list.
        return queryRaw("where STOCKRPORTID=? order by SEQ asc,ID asc", String.valueOf(stockRportId));
    }
}
