/*
 * Persists goods price plan rows in SQLite via greenDAO, keyed by ID. Each row holds three prices,
 * a cid, a goods id, a price plan id and an update time. bindValues and readEntity convert between
 * entity and row by position, and those positions must stay aligned with Properties and
 * createTable. loadByGoodsIdAndPlanId adds a lookup for the row that links one goods id to one
 * price plan id.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.GoodsPricePlan;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps GoodsPricePlan to T_GOODS_PRICE_PLAN. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class GoodsPricePlanDao extends AbstractDao<GoodsPricePlan, Long> {

    public static final String TABLENAME = "T_GOODS_PRICE_PLAN";

    /**
     * Properties of entity GoodsPricePlan.<br/>
     */
    public static class Properties {
        /**
         * Ordinals run 0 to 7 in the same order as the CREATE TABLE columns, the cursor offsets in
         * readEntity and, plus one, the bind indexes.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property basePlanPrice = new Property(1, Double.class, "basePlanPrice", false, "BASEPLANPRICE");
        public final static Property pkgPlanPrice = new Property(2, Double.class, "pkgPlanPrice", false, "PKGPLANPRICE");
        public final static Property midPlanPrice = new Property(3, Double.class, "midPlanPrice", false, "MIDPLANPRICE");
        public final static Property cid = new Property(4, Long.class, "cid", false, "CID");
        public final static Property goodsId = new Property(5, Long.class, "goodsId", false, "GOODSID");
        public final static Property pricePlanId = new Property(6, Long.class, "pricePlanId", false, "PRICEPLANID");
        /**
         * updateTime is kept as a String and stored as TEXT with no parsing, so its format is
         * whatever the caller set.
         */
        public final static Property updateTime = new Property(7, String.class, "updateTime", false, "UPDATETIME");
    }

    public GoodsPricePlanDao(DaoConfig config) {
        super(config);
    }

    public GoodsPricePlanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NUMERIC(14,4) gives the price columns NUMERIC affinity, and SQLite does not enforce the
        // 14,4 size, so prices are not rounded to four decimals. A price of 5.0 is stored as the
        // integer 5 and still reads back as 5.0 through getDouble.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'BASEPLANPRICE' NUMERIC(14,4) ," + // 1: basePlanPrice
                "'PKGPLANPRICE' NUMERIC(14,4) ," + // 2: pkgPlanPrice
                "'MIDPLANPRICE' NUMERIC(14,4) ," + // 3: midPlanPrice
                "'CID' INTEGER ," + // 4: cid
                "'GOODSID' INTEGER ," + // 5: goodsId
                "'PRICEPLANID' INTEGER ," + // 6: pricePlanId
                "'UPDATETIME' TEXT);"); // 7: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GoodsPricePlan entity) {
        // Clearing first turns every parameter skipped for a null field into SQL NULL, rather than
        // a value left from the previous entity bound on this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Double basePlanPrice = entity.getBasePlanPrice();
        if (basePlanPrice != null) {
            // A null price leaves parameter 2 unbound and so NULL, which readEntity turns back
            // into null.
            stmt.bindDouble(2, basePlanPrice);
        }

        Double pkgPlanPrice = entity.getPkgPlanPrice();
        if (pkgPlanPrice != null) {
            stmt.bindDouble(3, pkgPlanPrice);
        }

        Double midPlanPrice = entity.getMidPlanPrice();
        if (midPlanPrice != null) {
            stmt.bindDouble(4, midPlanPrice);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(5, cid);
        }

        Long goodsId = entity.getGoodsId();
        if (goodsId != null) {
            stmt.bindLong(6, goodsId);
        }

        Long pricePlanId = entity.getPricePlanId();
        if (pricePlanId != null) {
            stmt.bindLong(7, pricePlanId);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(8, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the ID column at the start of this entity's columns; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GoodsPricePlan readEntity(Cursor cursor, int offset) {
        GoodsPricePlan entity = new GoodsPricePlan();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GoodsPricePlan entity, int offset) {
        // offset shifts every column index, so the same code reads this entity whether its columns
        // start at 0 or later in a wider cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBasePlanPrice(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setPkgPlanPrice(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMidPlanPrice(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setCid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setGoodsId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setPricePlanId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(GoodsPricePlan entity, long rowId) {
        // Stores the rowid SQLite assigned into id so the entity can be updated or deleted by key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GoodsPricePlan entity) {
        // A null entity yields a null key instead of an exception.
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


    public GoodsPricePlan loadByGoodsIdAndPlanId(Long goodsId, Long pricePlanId) {
        // queryRaw appends this clause to the DAO's select over all columns. Both ids are passed
        // as text, and SQLite converts them to integers when comparing with the INTEGER columns,
        // so "42" matches 42. A null id becomes the text "null", which matches no row.
        List<GoodsPricePlan> list = queryRaw("where GOODSID=? and PRICEPLANID=?",
                String.valueOf(goodsId), String.valueOf(pricePlanId));
        // An empty result gives null. If several rows share the pair, the first row SQLite returns
        // wins; with no ORDER BY, SQLite chooses which one that is.
        return list.isEmpty() ? null : list.get(0);
    }
}
