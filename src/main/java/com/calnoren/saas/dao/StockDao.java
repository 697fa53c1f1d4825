/*
 * Keeps stock rows, with warehouse id and name, quantities and three prices, in the T_STOCK SQLite
 * table through greenDAO's AbstractDao, keyed by a long ID. Quantities come in two shapes:
 * availableQuantity and the two display fields are TEXT, while quantity and inQuantity are doubles
 * in NUMERIC columns, and the prices are TEXT. bindValues writes the eleven fields into a
 * statement in column order, readEntity rebuilds them from a cursor row starting at a given
 * offset, and updateKeyAfterInsert copies the assigned row id back. Only the queries inherited
 * from AbstractDao read this table.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.Stock;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Stock to T_STOCK. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class StockDao extends AbstractDao<Stock, Long> {

    public static final String TABLENAME = "T_STOCK";

    /**
     * Properties of entity Stock.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property displayAvailableQuantity = new Property(1, String.class, "displayAvailableQuantity", false, "DISPLAYAVAILABLEQUANTITY");
        public final static Property warehouseName = new Property(2, String.class, "warehouseName", false, "WAREHOUSENAME");
        public final static Property warehouseId = new Property(3, Long.class, "warehouseId", false, "WAREHOUSEID");
        public final static Property availableQuantity = new Property(4, String.class, "availableQuantity", false, "AVAILABLEQUANTITY");
        public final static Property displayInQuantity = new Property(5, String.class, "displayInQuantity", false, "DISPLAYINQUANTITY");
        /**
         * Declared Double against a NUMERIC(14,4) column; SQLite ignores the (14,4), so values are
         * not rounded to four places, and a whole value such as 5.0 may be stored as the integer 5
         * yet still reads back as 5.0 through getDouble.
         */
        public final static Property quantity = new Property(6, Double.class, "quantity", false, "QUANTITY");
        public final static Property inQuantity = new Property(7, Double.class, "inQuantity", false, "INQUANTITY");
        public final static Property baseGoodsPrice = new Property(8, String.class, "baseGoodsPrice", false, "BASEGOODSPRICE");
        public final static Property midGoodsPrice = new Property(9, String.class, "midGoodsPrice", false, "MIDGOODSPRICE");
        public final static Property pkgGoodsPrice = new Property(10, String.class, "pkgGoodsPrice", false, "PKGGOODSPRICE");
    }

    public StockDao(DaoConfig config) {
        super(config);
    }

    public StockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // readEntity reads by position from the given offset, not by column name, so this column
        // list also fixes where each field is found in any cursor built over the table.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'DISPLAYAVAILABLEQUANTITY' TEXT ," + // 1: displayAvailableQuantity
                "'WAREHOUSENAME' TEXT ," + // 2: warehouseName
                "'WAREHOUSEID' INTEGER ," + // 3: warehouseId
                "'AVAILABLEQUANTITY' TEXT ," + // 4: availableQuantity
                "'DISPLAYINQUANTITY' TEXT ," + // 5: displayInQuantity
                "'QUANTITY' NUMERIC(14,4) ," + // 6: quantity
                "'INQUANTITY' NUMERIC(14,4) ," + // 7: inQuantity
                "'BASEGOODSPRICE' TEXT ," + // 8: baseGoodsPrice
                "'MIDGOODSPRICE' TEXT ," + // 9: midGoodsPrice
                "'PKGGOODSPRICE' TEXT);"); // 10: pkgGoodsPrice
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw an
        // SQLException; with true the statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Stock entity) {
        // Clearing resets every parameter to NULL, so each of the eleven fields that is null on
        // this entity is written as NULL rather than with a value left from an earlier bind of the
        // same statement.
        stmt.clearBindings();

        // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next rowid; a set id
        // is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String displayAvailableQuantity = entity.getDisplayAvailableQuantity();
        if (displayAvailableQuantity != null) {
            stmt.bindString(2, displayAvailableQuantity);
        }

        String warehouseName = entity.getWarehouseName();
        if (warehouseName != null) {
            stmt.bindString(3, warehouseName);
        }

        Long warehouseId = entity.getWarehouseId();
        if (warehouseId != null) {
            stmt.bindLong(4, warehouseId);
        }

        String availableQuantity = entity.getAvailableQuantity();
        if (availableQuantity != null) {
            stmt.bindString(5, availableQuantity);
        }

        String displayInQuantity = entity.getDisplayInQuantity();
        if (displayInQuantity != null) {
            stmt.bindString(6, displayInQuantity);
        }

        Double quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindDouble(7, quantity);
        }

        Double inQuantity = entity.getInQuantity();
        if (inQuantity != null) {
            stmt.bindDouble(8, inQuantity);
        }

        String baseGoodsPrice = entity.getBaseGoodsPrice();
        if (baseGoodsPrice != null) {
            stmt.bindString(9, baseGoodsPrice);
        }

        String midGoodsPrice = entity.getMidGoodsPrice();
        if (midGoodsPrice != null) {
            stmt.bindString(10, midGoodsPrice);
        }

        String pkgGoodsPrice = entity.getPkgGoodsPrice();
        if (pkgGoodsPrice != null) {
            stmt.bindString(11, pkgGoodsPrice);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID column at the row's offset, so a key can be had without building the
        // whole Stock; the isNull check gives null where getLong alone would return 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Stock readEntity(Cursor cursor, int offset) {
        // The offset lets a Stock be read from the middle of a wider row, for example columns 11
        // to 21 of a join that puts another 11-column table first.
        Stock entity = new Stock();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Stock entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDisplayAvailableQuantity(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWarehouseName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setWarehouseId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAvailableQuantity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDisplayInQuantity(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // isNull is checked first because getDouble on a NULL column returns 0.0, which would turn
        // a missing quantity into zero.
        entity.setQuantity(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setInQuantity(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setBaseGoodsPrice(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMidGoodsPrice(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPkgGoodsPrice(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(Stock entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Stock entity) {
        // A null entity yields a null key instead of a NullPointerException, and an entity whose
        // id has not been set also yields null.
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
}
