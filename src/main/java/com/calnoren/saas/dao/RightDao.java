/*
 * Persists permission entries in SQLite through greenDAO's AbstractDao, with an Integer id on the
 * entity but a Long key for the DAO. AbstractDao calls bindValues on insert, readEntity on load
 * and updateKeyAfterInsert to put the new row id back. The used flag is stored as 0 or 1. The two
 * queries at the end filter on that flag and on the owning user, and they treat rows with no user
 * as matching any user.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.right.RightBean;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps RightBean to T_RIGHT. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class RightDao extends AbstractDao<RightBean, Long> {

    public static final String TABLENAME = "T_RIGHT";

    /**
     * Properties of entity RightBean.<br/>
     */
    public static class Properties {
        /**
         * The entity keeps the id as Integer while the DAO key type is Long; getKey and
         * updateKeyAfterInsert convert between the two.
         */
        public final static Property id = new Property(0, Integer.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property parentId = new Property(2, Integer.class, "parentId", false, "PARENTID");
        public final static Property uid = new Property(3, Long.class, "uid", false, "UID");
        public final static Property pid = new Property(4, Long.class, "pid", false, "PID");
        public final static Property used = new Property(5, Boolean.class, "used", false, "USED");
    }

    public RightDao(DaoConfig config) {
        super(config);
    }

    public RightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'PARENTID' INTEGER ," + // 2: parentId
                "'UID' INTEGER ," + // 3: uid
                "'PID' INTEGER ," + // 4: pid
                "'USED' INTEGER);"); // 5: used
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RightBean entity) {
        // Cleared first because AbstractDao reuses the statement; a null field must end up NULL,
        // not carry the previous entity's value.
        stmt.clearBindings();

        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Integer parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(3, parentId);
        }

        Long uid = entity.getUid();
        if (uid != null) {
            stmt.bindLong(4, uid);
        }

        Long pid = entity.getPid();
        if (pid != null) {
            stmt.bindLong(5, pid);
        }

        Boolean used = entity.getUsed();
        if (used != null) {
            // The Boolean is stored in an INTEGER column, with true as 1 and false as 0; the
            // USED=1 filter in loadAllRightFul depends on this encoding.
            stmt.bindLong(6, used ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RightBean readEntity(Cursor cursor, int offset) {
        RightBean entity = new RightBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RightBean entity, int offset) {
        // Integer fields are read with getInt and Long fields with getLong, matching the field
        // types; each NULL column becomes null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParentId(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUid(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPid(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        // Any non-zero stored value reads back as true, so the 1 written by bindValues gives true
        // and the 0 gives false.
        entity.setUsed(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(RightBean entity, long rowId) {
        // The cast keeps the entity id equal to the row id only while the row id fits in an int;
        // the returned key stays the full long.
        entity.setId((int) rowId);
        return rowId;
    }

    @Override
    public Long getKey(RightBean entity) {
        if (entity != null && entity.getId() != null) {
            // Widened to Long because the DAO key type is Long; a null id gives a null key rather
            // than failing on unboxing.
            return entity.getId().longValue();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * 当前用户已授权的权限（uid未保存的按当前用户处理）
     */
    public List<RightBean> loadAllRightFul(Long uid) {
        // A row with a NULL UID matches whatever uid is passed in, alongside rows whose UID equals
        // it; USED=1 keeps only rows whose flag was stored as true.
        return queryRaw("where USED=1 and (UID is null or UID=?)", String.valueOf(uid));
    }

    /**
     * 当前用户的指定权限
     */
    public List<RightBean> loadRightsById(Long uid, long rightId) {
        // Both values are bound as strings in placeholder order, right id first and uid second;
        // the list is empty when no row matches.
        return queryRaw("where ID=? and (UID is null or UID=?)", String.valueOf(rightId), String.valueOf(uid));
    }
}
