/*
 * Keeps small typed key/value strings in T_DATA_TEMP, where the pair of TYPE and KEY picks a
 * record and VALUE holds its text. The generated hooks map entities to rows for greenDAO, and the
 * helpers find, upsert, delete and load those pairs. The payment-account helpers store one record
 * per account, with KEY set to KEY_PAY_TOP, TYPE set to the account id and VALUE holding a usage
 * count as text. They rank accounts by that count and look up each account's type in the account
 * table.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.DataTemp;

import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;
import java.util.HashSet;
import com.calnoren.saas.pojo.server.Account;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps DataTemp to T_DATA_TEMP. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class DataTempDao extends AbstractDao<DataTemp, Long> {

    public static final String TABLENAME = "T_DATA_TEMP";

    /**
     * Properties of entity DataTemp.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property key = new Property(3, String.class, "key", false, "KEY");
    }

    public DataTempDao(DaoConfig config) {
        super(config);
    }

    public DataTempDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No unique constraint covers TYPE and KEY, so one row per pair holds only while callers
        // write through insertOrUpdate.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'TYPE' TEXT ," + // 1: type
                "'VALUE' TEXT ," + // 2: value
                "'KEY' TEXT);"); // 3: key
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DataTemp entity) {
        // Clears bindings left by the previous entity. Null fields stay unbound and are stored as
        // NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }

        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(4, key);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DataTemp readEntity(Cursor cursor, int offset) {
        DataTemp entity = new DataTemp();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DataTemp entity, int offset) {
        // Offsets follow the Property ordinals: ID at 0, TYPE at 1, VALUE at 2 and KEY at 3.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setKey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DataTemp entity, long rowId) {
        // Writes the rowid SQLite assigned into the entity, so the object passed to insert carries
        // its new id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DataTemp entity) {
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
     * 常用支付账户的记录：key为T_PAY_TOP，type为账户id，value为使用次数
     */
    public static final String KEY_PAY_TOP = "T_PAY_TOP";

    private DataTemp find(String type, String key) {
        // If several rows share the pair, the first one the query returns is used. SQL equality
        // never matches NULL, so a null type or key finds nothing.
        List<DataTemp> list = queryRaw("where TYPE=? and KEY=?", type, key);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 同类型同key的记录存在时更新值，否则新增
     */
    public void insertOrUpdate(DataTemp dataTemp) {
        // The lookup is by pair rather than by id, so a dataTemp with a missing or stale id still
        // lands on the matching row.
        DataTemp exist = find(dataTemp.getType(), dataTemp.getKey());
        if (exist == null) {
            insert(dataTemp);
        } else {
            // The existing row's id is copied into the caller's object, which this call changes,
            // so update rewrites that row instead of adding a new one.
            dataTemp.setId(exist.getId());
            update(dataTemp);
        }
    }

    public void delete(String type, String key) {
        getDatabase().execSQL("delete from " + TABLENAME + " where TYPE=? and KEY=?", new Object[]{type, key});
    }

    public void clearByType(String type) {
        getDatabase().execSQL("delete from " + TABLENAME + " where TYPE=?", new Object[]{type});
    }

    public void deleteByTypeAndKeys(String type, List<String> keys) {
        // Runs one DELETE per key with no transaction; an empty list does nothing.
        for (String key : keys) {
            delete(type, key);
        }
    }

    /**
     * 指定类型下的key、value，没有时为null
     */
    public Map<String, String> loadMapByType(String type) {
        Map<String, String> map = new HashMap<>();
        for (DataTemp dataTemp : queryRaw("where TYPE=?", type)) {
            // If two rows share a key, the later one returned overwrites the earlier one in the
            // map.
            map.put(dataTemp.getKey(), dataTemp.getValue());
        }
        // Returns null rather than an empty map when the type has no rows, unlike loadMap, which
        // always returns a map.
        return map.isEmpty() ? null : map;
    }

    public Map<String, String> loadMap(String type, String key) {
        Map<String, String> map = new HashMap<>();
        DataTemp dataTemp = find(type, key);
        if (dataTemp != null) {
            map.put(dataTemp.getKey(), dataTemp.getValue());
        }
        return map;
    }

    /**
     * 账户的使用次数
     */
    public int getSum_payAccount(String accountId) {
        DataTemp dataTemp = find(accountId, KEY_PAY_TOP);
        if (dataTemp == null || dataTemp.getValue() == null) {
            return 0;
        }
        // The count is stored as text, so a VALUE that is not an integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(dataTemp.getValue());
    }

    /**
     * 使用次数加1
     */
    public void setTop_payAccount(Account account) {
        DataTemp dataTemp = new DataTemp();
        dataTemp.setKey(KEY_PAY_TOP);
        dataTemp.setType(String.valueOf(account.getId()));
        // Reads the current count and writes it back plus one: a stored "3" becomes "4", and an
        // account with no record starts at "1".
        dataTemp.setValue(String.valueOf(getSum_payAccount(String.valueOf(account.getId())) + 1));
        insertOrUpdate(dataTemp);
    }

    /**
     * 常用账户id，使用次数多的在前
     */
    public List<Long> getTop_payAccount() {
        List<Long> ids = new ArrayList<>();
        // CAST orders the counts numerically, so "10" sorts above "9", where text order would put
        // "9" first. Each TYPE must parse as a long, or Long.valueOf throws.
        for (DataTemp dataTemp : queryRaw("where KEY=? order by CAST(VALUE AS INTEGER) desc", KEY_PAY_TOP)) {
            ids.add(Long.valueOf(dataTemp.getType()));
        }
        return ids;
    }

    /**
     * 每种账户类型最常用的一个账户id
     */
    public List<Long> getTop_payAccountWithDiffType() {
        List<Long> ids = new ArrayList<>();
        Set<String> types = new HashSet<>();
        for (Long id : getTop_payAccount()) {
            // Looks up each id's TYPE in the account table with one query per id, in the count
            // order from getTop_payAccount.
            Cursor cursor = getDatabase().rawQuery("select TYPE from " + AccountDao.TABLENAME + " where ID=?",
                    new String[]{String.valueOf(id)});
            try {
                // types.add returns false for a type already seen, so only the first, most used,
                // account of each type is kept, and ids with no account row are skipped. Example:
                // ids 5, 8 and 2 with types A, A and B give 5 and 2.
                if (cursor.moveToFirst() && types.add(cursor.getString(0))) {
                    ids.add(id);
                }
            } finally {
                cursor.close();
            }
        }
        return ids;
    }
}
