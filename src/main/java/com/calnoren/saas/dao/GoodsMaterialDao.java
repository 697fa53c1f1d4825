/*
 * Persists goods material links in SQLite through greenDAO. Each entity is one row of five
 * nullable integer columns, keyed by ID. createTable and dropTable manage the table. bindValues
 * writes an entity into a statement by 1-based parameter index, and readEntity reads it back by
 * 0-based cursor offset. To add or reorder a field, change the Properties ordinal, the CREATE
 * TABLE column, the bind index and the cursor offset together. After an insert, the base class
 * passes the new row id to updateKeyAfterInsert, which stores it on the entity.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.GoodsMaterial;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps GoodsMaterial to T_GOODS_MATERIAL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class GoodsMaterialDao extends AbstractDao<GoodsMaterial, Long> {

    public static final String TABLENAME = "T_GOODS_MATERIAL";

    /**
     * Properties of entity GoodsMaterial.<br/>
     */
    public static class Properties {
        /**
         * Ordinal 0 marks the primary key. Each ordinal equals the cursor offset used in
         * readEntity and is one less than the bind index in bindValues, so mainGoodsId at ordinal
         * 1 binds at 2.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property mainGoodsId = new Property(1, Long.class, "mainGoodsId", false, "MAINGOODSID");
        public final static Property materialGoodsId = new Property(2, Long.class, "materialGoodsId", false, "MATERIALGOODSID");
        public final static Property mainGoodsFactor = new Property(3, Integer.class, "mainGoodsFactor", false, "MAINGOODSFACTOR");
        public final static Property materialGoodsFactor = new Property(4, Integer.class, "materialGoodsFactor", false, "MATERIALGOODSFACTOR");
    }

    public GoodsMaterialDao(DaoConfig config) {
        super(config);
    }

    public GoodsMaterialDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert that
        // leaves it unbound gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'MAINGOODSID' INTEGER ," + // 1: mainGoodsId
                "'MATERIALGOODSID' INTEGER ," + // 2: materialGoodsId
                "'MAINGOODSFACTOR' INTEGER ," + // 3: mainGoodsFactor
                "'MATERIALGOODSFACTOR' INTEGER);"); // 4: materialGoodsFactor
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GoodsMaterial entity) {
        // Clearing first makes each parameter skipped below for a null field bind as SQL NULL,
        // instead of keeping a value bound for an earlier entity on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long mainGoodsId = entity.getMainGoodsId();
        if (mainGoodsId != null) {
            stmt.bindLong(2, mainGoodsId);
        }

        Long materialGoodsId = entity.getMaterialGoodsId();
        if (materialGoodsId != null) {
            stmt.bindLong(3, materialGoodsId);
        }

        Integer mainGoodsFactor = entity.getMainGoodsFactor();
        if (mainGoodsFactor != null) {
            // The Integer factor widens to long for bindLong, and the column stores it as an
            // integer.
            stmt.bindLong(4, mainGoodsFactor);
        }

        Integer materialGoodsFactor = entity.getMaterialGoodsFactor();
        if (materialGoodsFactor != null) {
            stmt.bindLong(5, materialGoodsFactor);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is the first
        // of them. A NULL key reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GoodsMaterial readEntity(Cursor cursor, int offset) {
        GoodsMaterial entity = new GoodsMaterial();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GoodsMaterial entity, int offset) {
        // Each column is null-checked before it is read, so a NULL cell stays null in the entity
        // instead of turning into 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMainGoodsId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setMaterialGoodsId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMainGoodsFactor(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMaterialGoodsFactor(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(GoodsMaterial entity, long rowId) {
        // Copies the rowid SQLite assigned back into the entity so later updates and deletes by
        // key find the row. For example, inserting with id null into a table whose largest ID is 7
        // gives rowId 8, which lands in id here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GoodsMaterial entity) {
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
}
