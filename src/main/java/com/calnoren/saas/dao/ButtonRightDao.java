/*
 * Maps Button permission entries to the T_BUTTON_RIGHT table through greenDAO and adds queries
 * that find buttons enabled under a right. The table has no primary key, so every key hook returns
 * null and rows are reached only through queryRaw with ID and RIGHTID filters.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.right.Button;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Button to T_BUTTON_RIGHT. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class ButtonRightDao extends AbstractDao<Button, Void> {

    public static final String TABLENAME = "T_BUTTON_RIGHT";

    /**
     * Properties of entity Button.<br/>
     */
    public static class Properties {
        /**
         * ID is an ordinary column here, not a key, so the same ID may occur under several rights.
         */
        public final static Property id = new Property(0, Long.class, "id", false, "ID");
        public final static Property rightId = new Property(1, Integer.class, "rightId", false, "RIGHTID");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property code = new Property(3, String.class, "code", false, "CODE");
        public final static Property used = new Property(4, Boolean.class, "used", false, "USED");
    }

    public ButtonRightDao(DaoConfig config) {
        super(config);
    }

    public ButtonRightDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is a primary key, so a repeated ID never makes an insert fail; USED holds 1 or
        // 0.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER ," + // 0: id
                "'RIGHTID' INTEGER ," + // 1: rightId
                "'NAME' TEXT ," + // 2: name
                "'CODE' TEXT ," + // 3: code
                "'USED' INTEGER);"); // 4: used
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Button entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer rightId = entity.getRightId();
        if (rightId != null) {
            stmt.bindLong(2, rightId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
        // USED is always bound, as 1 for used and 0 otherwise, so it is never NULL after an
        // insert.
        stmt.bindLong(5, entity.isUsed() ? 1L : 0L);
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read.
        return null;
    }

    @Override
    public Button readEntity(Cursor cursor, int offset) {
        Button entity = new Button();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Button entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRightId(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Any nonzero value reads as used.
        entity.setUsed(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Void updateKeyAfterInsert(Button entity, long rowId) {
        // 没有主键
        return null;
    }

    @Override
    public Void getKey(Button entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return false;
    }


    /**
     * 权限下可用的按钮
     */
    public List<Button> getUsedList(String rightId) {
        // rightId is a string but still matches the integer RIGHTID through SQLite's integer
        // affinity.
        return queryRaw("where RIGHTID=? and USED=1", rightId);
    }

    /**
     * 可用的按钮，id和rightId可以是用“;”分隔的多个值
     */
    public List<Button> getUsedList(String id, String rightId) {
        // Both arguments must be non-null. For id "3;4" and rightId "10" the args are 3, 4, 10 and
        // the clause reads ID in (?,?) and RIGHTID in (?); the ID values come first so they line
        // up with the first placeholders. split drops trailing empty pieces, so "3;4;" counts two
        // ids, and an empty string still yields one empty argument, so IN () never appears.
        String[] ids = id.split(";");
        String[] rightIds = rightId.split(";");
        String[] args = new String[ids.length + rightIds.length];
        System.arraycopy(ids, 0, args, 0, ids.length);
        System.arraycopy(rightIds, 0, args, ids.length, rightIds.length);
        return queryRaw("where USED=1 and ID in (" + placeholders(ids.length) + ") and RIGHTID in ("
                + placeholders(rightIds.length) + ")", args);
    }

    /**
     * 指定权限下的按钮，没有时返回null
     */
    public Button getButton(String id, String rightId) {
        // With no ORDER BY and no unique key, which matching row comes first is up to SQLite.
        List<Button> list = queryRaw("where ID=? and RIGHTID=?", id, rightId);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // A count of 3 gives "?,?,?" and a count of 0 gives an empty string.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
