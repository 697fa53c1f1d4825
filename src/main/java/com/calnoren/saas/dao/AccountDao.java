/*
 * Maps Account entities to the T_ACCOUNT SQLite table through greenDAO and adds payment-account
 * queries. greenDAO calls bindValues when writing and readEntity when reading, with ID as the
 * primary key. The query helpers build on queryRaw and load, while updateAccountMoney and
 * deletebyAccoountId run SQL directly on the database.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.Account;

import java.util.List;
import java.util.ArrayList;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Account to T_ACCOUNT. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class AccountDao extends AbstractDao<Account, Long> {

    public static final String TABLENAME = "T_ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     */
    public static class Properties {
        /**
         * Ordinals are zero-based cursor offsets; the SQLite bind index in bindValues is ordinal +
         * 1.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property amount = new Property(3, Double.class, "amount", false, "AMOUNT");
        public final static Property state = new Property(4, Integer.class, "state", false, "STATE");
    }

    public AccountDao(DaoConfig config) {
        super(config);
    }

    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID INTEGER PRIMARY KEY makes ID the SQLite row id, which is why updateKeyAfterInsert can
        // copy rowId into the entity; AMOUNT is read back as a double.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'TYPE' TEXT ," + // 2: type
                "'AMOUNT' NUMERIC(14,4) ," + // 3: amount
                "'STATE' INTEGER);"); // 4: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Account entity) {
        // Clearing first matters because the statement is reused: a null field is not bound and
        // must end up as NULL, not as the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(4, amount);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same reader works when
        // they follow other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Account readEntity(Cursor cursor, int offset) {
        Account entity = new Account();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Account entity, long rowId) {
        // Copies the generated id into the entity so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Account entity) {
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
     * Type codes stored in TYPE.
     */
    public static final String TYPE_CASH = "c";
    public static final String TYPE_PREPAY = "pg";

    public Account loadById(Long id) {
        // Guards load, which needs a key; a null id simply gives null.
        return id == null ? null : load(id);
    }

    /**
     * 可用（state=0）的账户
     */
    public List<Account> getPayAccounts() {
        // queryRaw appends this clause to the table's select; state 0 marks a usable account.
        return queryRaw("where STATE=0 order by ID asc");
    }

    /**
     * 可用的指定类型账户：c现金、b银行、o其它、pg预收款
     */
    public List<Account> getPayAccounts(String type) {
        return queryRaw("where STATE=0 and TYPE=? order by ID asc", type);
    }

    public Account getPayAccounts(Long id) {
        return loadById(id);
    }

    /**
     * A null list gives an empty result; ids with no row are skipped, and the rest keep the order
     * of ids, duplicates included.
     */
    public List<Account> getPayAccounts(List<Long> ids) {
        List<Account> list = new ArrayList<>();
        if (ids == null) {
            return list;
        }
        for (Long id : ids) {
            Account account = loadById(id);
            if (account != null) {
                list.add(account);
            }
        }
        return list;
    }

    /**
     * 默认现金账户（第一个可用的现金账户），没有时返回null
     */
    public Account getCashDefaultAccount() {
        // Because the query sorts by ID ascending, the default is the active cash account with the
        // lowest ID.
        List<Account> list = getPayAccounts(TYPE_CASH);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 默认预收款账户，没有时返回null
     */
    public Account getPreOrderDefaultAccount() {
        List<Account> list = getPayAccounts(TYPE_PREPAY);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 默认现金账户的id，没有时返回null
     */
    public Long getXianjinAccount() {
        Account account = getCashDefaultAccount();
        return account == null ? null : account.getId();
    }

    public void updateAccountMoney(Long id, Double amount) {
        // Writes AMOUNT directly with SQL; a null amount stores NULL, and an id with no row
        // changes nothing.
        getDatabase().execSQL("update " + TABLENAME + " set AMOUNT=? where ID=?", new Object[]{amount, id});
    }

    /**
     * 删除服务器已删除的账户，ids以逗号分隔
     */
    public void deletebyAccoountId(String ids) {
        // ids must not be null. Pieces are trimmed and empty ones skipped, so "3, 5,,7" deletes
        // rows 3, 5 and 7; the text values still match the integer IDs because SQLite converts
        // them by the column's integer affinity.
        for (String id : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                getDatabase().execSQL("delete from " + TABLENAME + " where ID=?", new Object[]{id.trim()});
            }
        }
    }
}
