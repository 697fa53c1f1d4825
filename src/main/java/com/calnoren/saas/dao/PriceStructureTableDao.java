/*
 * Maps an entity that holds only a numeric id to a one-column SQLite table through the greenDAO
 * base class. createTable and dropTable manage the schema, bindValues writes the id at bind index
 * 1, and readKey and readEntity read it back from cursor offset 0. Because ID is INTEGER PRIMARY
 * KEY it is the rowid, and updateKeyAfterInsert copies the assigned rowid onto the entity.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.PriceStructureTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps PriceStructureTable to T_PRICESTRUCTURE_TABLE. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class PriceStructureTableDao extends AbstractDao<PriceStructureTable, Long> {

    public static final String TABLENAME = "T_PRICESTRUCTURE_TABLE";

    /**
     * Properties of entity PriceStructureTable.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
    }

    public PriceStructureTableDao(DaoConfig config) {
        super(config);
    }

    public PriceStructureTableDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is the only column, so each row carries nothing but its key.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PriceStructureTable entity) {
        // Clearing first leaves a null id unbound, so SQLite treats it as NULL and chooses the
        // rowid on insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PriceStructureTable readEntity(Cursor cursor, int offset) {
        PriceStructureTable entity = new PriceStructureTable();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PriceStructureTable entity, int offset) {
        // offset points at this entity's first column within a possibly wider row, and the id is
        // read from that one position; NULL maps to a null id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
    }

    @Override
    protected Long updateKeyAfterInsert(PriceStructureTable entity, long rowId) {
        // Writing the rowid back means a later update or delete by key targets the row just
        // inserted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PriceStructureTable entity) {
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
