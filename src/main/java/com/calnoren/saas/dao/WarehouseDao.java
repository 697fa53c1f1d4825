/*
 * Stores Warehouse objects in the T_WAREHOUSE SQLite table through greenDAO's AbstractDao. The
 * base class calls bindValues to fill its insert and update statements, and readKey and readEntity
 * to turn cursor rows back into objects. It calls updateKeyAfterInsert to copy the new row id onto
 * the saved entity. On top of that mapping, three methods filter warehouses by state, fetch one by
 * its id, and decide from its type whether a warehouse counts as a cloud warehouse.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.Warehouse;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Warehouse to T_WAREHOUSE. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class WarehouseDao extends AbstractDao<Warehouse, Long> {

    public static final String TABLENAME = "T_WAREHOUSE";

    /**
     * Properties of entity Warehouse.<br/>
     */
    public static class Properties {
        /**
         * The ordinal doubles as the column's cursor position in readEntity, and the true flag
         * marks this as the primary key that readKey and getKey return.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property operStockReport = new Property(1, Integer.class, "operStockReport", false, "OPERSTOCKREPORT");
        public final static Property negativeStockMerge = new Property(2, Integer.class, "negativeStockMerge", false, "NEGATIVESTOCKMERGE");
        public final static Property type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property billOperType = new Property(4, Integer.class, "billOperType", false, "BILLOPERTYPE");
        public final static Property name = new Property(5, String.class, "name", false, "NAME");
        public final static Property state = new Property(6, Integer.class, "state", false, "STATE");
        public final static Property negativeStock = new Property(7, Integer.class, "negativeStock", false, "NEGATIVESTOCK");
    }

    public WarehouseDao(DaoConfig config) {
        super(config);
    }

    public WarehouseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running this against a database that already has the table does
        // nothing instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Declaring ID as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, which is why
        // updateKeyAfterInsert can use the insert's row id as the key.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'OPERSTOCKREPORT' INTEGER ," + // 1: operStockReport
                "'NEGATIVESTOCKMERGE' INTEGER ," + // 2: negativeStockMerge
                "'TYPE' INTEGER ," + // 3: type
                "'BILLOPERTYPE' INTEGER ," + // 4: billOperType
                "'NAME' TEXT ," + // 5: name
                "'STATE' INTEGER ," + // 6: state
                "'NEGATIVESTOCK' INTEGER);"); // 7: negativeStock
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Warehouse entity) {
        // The statement is reused from one entity to the next, so clearing first makes every field
        // skipped below go in as NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        // Bind indexes are one-based, so property ordinal n binds at index n+1; a null id stays
        // NULL, and SQLite then picks a fresh rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer operStockReport = entity.getOperStockReport();
        if (operStockReport != null) {
            stmt.bindLong(2, operStockReport);
        }

        Integer negativeStockMerge = entity.getNegativeStockMerge();
        if (negativeStockMerge != null) {
            stmt.bindLong(3, negativeStockMerge);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(4, type);
        }

        Integer billOperType = entity.getBillOperType();
        if (billOperType != null) {
            stmt.bindLong(5, billOperType);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(7, state);
        }

        Integer negativeStock = entity.getNegativeStock();
        if (negativeStock != null) {
            stmt.bindLong(8, negativeStock);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Warehouse readEntity(Cursor cursor, int offset) {
        Warehouse entity = new Warehouse();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Warehouse entity, int offset) {
        // Column k of this entity is read at offset+k, so the same code serves a cursor whose
        // entity columns start at 0 or later; the isNull checks keep SQL NULL as Java null instead
        // of the 0 that getInt would give.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOperStockReport(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setNegativeStockMerge(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBillOperType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNegativeStock(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(Warehouse entity, long rowId) {
        // Writing the row id back lets later update or delete calls on the same object find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Warehouse entity) {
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
     * 指定状态的仓库
     */
    public List<Warehouse> loadAll(byte state) {
        // For state 1 the argument is the string "1", which SQLite converts for comparison because
        // STATE has INTEGER affinity; results come in ascending ID order.
        return queryRaw("where STATE=? order by ID asc", String.valueOf(state));
    }

    public Warehouse getWarehouse(Long id) {
        // A null id skips the lookup, since load needs a key.
        return id == null ? null : load(id);
    }

    /**
     * 云仓类型为2、5、6，未知仓库不是云仓
     */
    public boolean isWarehouseCloud(Long id) {
        Warehouse warehouse = getWarehouse(id);
        // This check has to come before the unboxing on the next line, which would throw
        // NullPointerException on a null type.
        if (warehouse == null || warehouse.getType() == null) {
            return false;
        }
        int type = warehouse.getType();
        // For example, type 5 gives true and type 3 gives false.
        return type == 2 || type == 5 || type == 6;
    }
}
