/*
 * Saves WaterMark photo records in the T_WATER_MARK SQLite table through greenDAO's AbstractDao,
 * which calls bindValues to write, readKey and readEntity to read back, and updateKeyAfterInsert
 * to set a new row's id. Each record belongs to a visit record through RECORDID and carries a KEY,
 * paths and labels. The queries at the end split one record's photos by KEY: the row whose KEY is
 * "head", all the other photos, or the photos of one GROUP_ID. Two deletes remove a record's
 * photos in bulk or one by id.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.mvp.visit.model.WaterMark;

import java.util.List;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps WaterMark to T_WATER_MARK. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class WaterMarkDao extends AbstractDao<WaterMark, Long> {

    public static final String TABLENAME = "T_WATER_MARK";

    /**
     * Properties of entity WaterMark.<br/>
     */
    public static class Properties {
        /**
         * The ordinal is the column's cursor position in readEntity. Some column names differ from
         * the property names (imgId is IMG_ID, groupId is GROUP_ID, groupName is GROUP_NAME), and
         * the raw SQL below has to use the column form.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property recordId = new Property(1, Long.class, "recordId", false, "RECORDID");
        public final static Property key = new Property(2, String.class, "key", false, "KEY");
        public final static Property imgId = new Property(3, String.class, "imgId", false, "IMG_ID");
        public final static Property localPath = new Property(4, String.class, "localPath", false, "LOCALPATH");
        public final static Property serverPath = new Property(5, String.class, "serverPath", false, "SERVERPATH");
        public final static Property serverPathThumb = new Property(6, String.class, "serverPathThumb", false, "SERVERPATHTHUMB");
        public final static Property customerName = new Property(7, String.class, "customerName", false, "CUSTOMERNAME");
        public final static Property address = new Property(8, String.class, "address", false, "ADDRESS");
        public final static Property date = new Property(9, String.class, "date", false, "DATE");
        public final static Property content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property groupId = new Property(11, String.class, "groupId", false, "GROUP_ID");
        public final static Property groupName = new Property(12, String.class, "groupName", false, "GROUP_NAME");
    }

    public WaterMarkDao(DaoConfig config) {
        super(config);
    }

    public WaterMarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is INTEGER PRIMARY KEY, so it aliases the rowid; IF NOT EXISTS is added only when
        // ifNotExists is true.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'RECORDID' INTEGER ," + // 1: recordId
                "'KEY' TEXT ," + // 2: key
                "'IMG_ID' TEXT ," + // 3: imgId
                "'LOCALPATH' TEXT ," + // 4: localPath
                "'SERVERPATH' TEXT ," + // 5: serverPath
                "'SERVERPATHTHUMB' TEXT ," + // 6: serverPathThumb
                "'CUSTOMERNAME' TEXT ," + // 7: customerName
                "'ADDRESS' TEXT ," + // 8: address
                "'DATE' TEXT ," + // 9: date
                "'CONTENT' TEXT ," + // 10: content
                "'GROUP_ID' TEXT ," + // 11: groupId
                "'GROUP_NAME' TEXT);"); // 12: groupName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WaterMark entity) {
        // The statement is reused, so without clearing it a null field here would keep the value
        // bound for the previous photo.
        stmt.clearBindings();

        // Property ordinal n binds at one-based index n+1, so the 13 fields use indexes 1 to 13; a
        // null id stays NULL so SQLite assigns one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(2, recordId);
        }

        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(3, key);
        }

        String imgId = entity.getImgId();
        if (imgId != null) {
            stmt.bindString(4, imgId);
        }

        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }

        String serverPath = entity.getServerPath();
        if (serverPath != null) {
            stmt.bindString(6, serverPath);
        }

        String serverPathThumb = entity.getServerPathThumb();
        if (serverPathThumb != null) {
            stmt.bindString(7, serverPathThumb);
        }

        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(8, customerName);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(9, address);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(10, date);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }

        String groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindString(12, groupId);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(13, groupName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WaterMark readEntity(Cursor cursor, int offset) {
        WaterMark entity = new WaterMark();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WaterMark entity, int offset) {
        // Column k is read at offset+k, and each isNull check turns SQL NULL into Java null rather
        // than 0 or an empty value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecordId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImgId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setServerPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setServerPathThumb(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCustomerName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAddress(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGroupId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setGroupName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    @Override
    protected Long updateKeyAfterInsert(WaterMark entity, long rowId) {
        // Because ID aliases the rowid, the insert's row id is the key that later updates and
        // deletes need.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WaterMark entity) {
        // A null entity has no key and yields null instead of throwing.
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
     * 门头照的key
     */
    private static final String HEAD_KEY = "head";

    /**
     * 拜访记录的门头照，没有时返回null
     */
    public WaterMark getWaterMarkByIDAndHead(Long recordId) {
        // A null recordId becomes the string "null", which matches no integer RECORDID, so the
        // result is null. With no ORDER BY, if several head rows exist, SQLite decides which one
        // comes first.
        List<WaterMark> list = queryRaw("where RECORDID=? and KEY=?", String.valueOf(recordId), HEAD_KEY);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 拜访记录中门头照以外的照片
     */
    public List<WaterMark> getWaterMarkContentByrecordID(Long recordId) {
        // The KEY is null branch is needed because in SQL, NULL<>'head' is not true, so photos
        // with no key would otherwise be dropped; results come in insertion order by ID.
        return queryRaw("where RECORDID=? and (KEY is null or KEY<>?) order by ID asc", String.valueOf(recordId), HEAD_KEY);
    }

    /**
     * 拜访记录中某个品牌分组的照片
     */
    public List<WaterMark> getWaterMarkListByBrand(Long recordId, String groupId) {
        // Only photos whose GROUP_ID exactly equals the given string are returned, in ascending ID
        // order.
        return queryRaw("where RECORDID=? and GROUP_ID=? order by ID asc", String.valueOf(recordId), groupId);
    }

    public void deleteByRecordId(Long recordId) {
        // This runs SQL directly on the database and does not go through the DAO's delete methods;
        // a null recordId is bound as NULL, and RECORDID=NULL matches no row.
        getDatabase().execSQL("delete from " + TABLENAME + " where RECORDID=?", new Object[]{recordId});
    }

    public void deleteWaterMarkById(Long recordId, Long id) {
        // Both conditions must hold, so an id that belongs to a different record deletes nothing.
        getDatabase().execSQL("delete from " + TABLENAME + " where RECORDID=? and ID=?", new Object[]{recordId, id});
    }
}
