/*
 * Maps ConsumerForPush objects to rows of the T_DOC_CONSUMER_MAP SQLite table through greenDAO's
 * AbstractDao, keyed by the ID column. createTable and dropTable manage the schema. bindValues
 * writes an entity's fields into a prepared statement by column position, and the two readEntity
 * methods rebuild an entity from a cursor row starting at a given offset. The column order is
 * shared by the CREATE TABLE text, the bind indexes, the cursor offsets and the Properties
 * ordinals, so all four must change together. loadAllBigConsumer is the one custom query and
 * filters on the bigConsumerFlag column.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.mvp.push.model.ConsumerForPush;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

public class ConsumerMapDao extends AbstractDao<ConsumerForPush, Long> {

    private static final String TAG = "ConsumerMapDao";

    public static final String TABLENAME = "T_DOC_CONSUMER_MAP";

    public static final int PAGESIZE = 50;

    public ConsumerMapDao(DaoConfig config) {
        super(config);
    }

    public ConsumerMapDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on a
     * database that already has the table does nothing instead of throwing. ID is declared INTEGER
     * PRIMARY KEY, which makes it SQLite's rowid, so an insert that leaves ID empty gets one
     * assigned.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' ("
                + "'ID' INTEGER PRIMARY KEY,"
                + "'NAME' TEXT ,"
                + "'SHORTNAME' TEXT ,"
                + "'CONTACTNAME' TEXT ,"
                + "'CONTACTTEL' TEXT ,"
                + "'AREAID' INTEGER ,"
                + "'ADDRESS' TEXT ,"
                + "'ADDRLAT' NUMERIC(10,6) ,"
                + "'ADDRLNG' NUMERIC(10,6) ,"
                + "'ISSELECT' INTEGER ,"
                + "'bigConsumerFlag' INTEGER ,"
                + "'routeIds' TEXT);");
    }

    /**
     * With ifExists false, dropping a table that is absent makes execSQL throw.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConsumerForPush entity) {
        // Clearing first resets every parameter to NULL. Each field skipped below because it is
        // null is then stored as NULL, rather than keeping a value bound for an earlier entity on
        // this reused statement.
        stmt.clearBindings();

        // Parameter 1 is ID. Leaving it unbound as NULL lets SQLite assign the rowid on insert,
        // which updateKeyAfterInsert then copies back onto the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(3, shortName);
        }

        String contactName = entity.getContactName();
        if (contactName != null) {
            stmt.bindString(4, contactName);
        }

        String contactTel = entity.getContactTel();
        if (contactTel != null) {
            stmt.bindString(5, contactTel);
        }

        Long areaId = entity.getAreaId();
        if (areaId != null) {
            stmt.bindLong(6, areaId);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }

        Double addrLat = entity.getAddrLat();
        if (addrLat != null) {
            stmt.bindDouble(8, addrLat);
        }

        Double addrLng = entity.getAddrLng();
        if (addrLng != null) {
            stmt.bindDouble(9, addrLng);
        }

        // The flag is always bound, as 1 or 0, so this column never holds NULL for rows written
        // here.
        boolean isSelect = entity.isSelect();
        if (isSelect) {
            stmt.bindLong(10, 1);
        } else {
            stmt.bindLong(10, 0);
        }

        Integer bigConsumerFlag = entity.getBigConsumerFlag();
        if(null!= bigConsumerFlag){
            stmt.bindLong(11, bigConsumerFlag);
        }

	String routeIds = entity.getRouteIds();
	if(null!=routeIds){
	    stmt.bindString(12, routeIds);
	}
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset 0 is the ID column, and a NULL key comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConsumerForPush readEntity(Cursor cursor, int offset) {
        ConsumerForPush entity = new ConsumerForPush();
        // Nullable numeric columns are checked for NULL before reading, so a stored NULL comes
        // back as null rather than as zero.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setShortName(cursor.getString(offset + 2));
        entity.setContactName(cursor.getString(offset + 3));
        entity.setContactTel(cursor.getString(offset + 4));
        entity.setAreaId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAddress(cursor.getString(offset + 6));
        entity.setAddrLat(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setAddrLng(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        // Only a stored 1 gives true; 0 or any other number gives false, and so does NULL, which
        // the cursor reads as 0.
        entity.setSelect(cursor.getLong(offset + 9) == 1);
        entity.setBigConsumerFlag(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setRouteIds(cursor.getString(offset + 11));
        return entity;
    }

    /**
     * Fills an existing entity instead of creating one and reads the same offsets as the method
     * above, so a column change must be copied into both.
     */
    @Override
    public void readEntity(Cursor cursor, ConsumerForPush entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setShortName(cursor.getString(offset + 2));
        entity.setContactName(cursor.getString(offset + 3));
        entity.setContactTel(cursor.getString(offset + 4));
        entity.setAreaId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAddress(cursor.getString(offset + 6));
        entity.setAddrLat(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setAddrLng(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setSelect(cursor.getLong(offset + 9) == 1);
        entity.setBigConsumerFlag(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setRouteIds(cursor.getString(offset + 11));
    }

    /**
     * Runs after an insert with the new rowid. Because ID is the rowid alias, the entity's id then
     * equals the stored key.
     */
    @Override
    protected Long updateKeyAfterInsert(ConsumerForPush entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one not yet inserted, whose id is still null.
     */
    @Override
    public Long getKey(ConsumerForPush entity) {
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
     * Plain delegations to AbstractDao, kept so that callers see them as members of this class.
     */
    @Override
    public ConsumerForPush load(Long key) {
        return super.load(key);
    }

    @Override
    public List<ConsumerForPush> loadAll() {
        return super.loadAll();
    }

    /**
     * 重点客
     */
    public List<ConsumerForPush> loadAllBigConsumer(){
        // queryRaw appends this clause to the DAO's select of all columns. The argument is bound
        // as the text "1", and the column's INTEGER affinity converts it to 1 before comparing.
        // Only rows flagged 1 match; rows whose flag is NULL or 0 are left out.
        return queryRaw(" where bigConsumerFlag=?", "1");
    }

    /**
     * Properties of entity ConsumerForPush.<br/>
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset read in readEntity and is one less than the
         * parameter index in bindValues; keep them in step when adding a column.
         */
        public final static Property id  = new Property(0, Long.class, "id", true, "ID");
        public final static Property name  = new Property(1, String.class, "name", false, "NAME");
        public final static Property shortName  = new Property(2, String.class, "shortName", false, "SHORTNAME");
        public final static Property contactName  = new Property(3, String.class, "contactName", false, "CONTACTNAME");
        public final static Property contactTel  = new Property(4, String.class, "contactTel", false, "CONTACTTEL");
        public final static Property areaId  = new Property(5, Long.class, "areaId", false, "AREAID");
        public final static Property address  = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property addrLat  = new Property(7, Double.class, "addrLat", false, "ADDRLAT");
        public final static Property addrLng  = new Property(8, Double.class, "addrLng", false, "ADDRLNG");
        public final static Property isSelect  = new Property(9, Boolean.class, "isSelect", false, "ISSELECT");
        /**
         * SQLite column names ignore case, so BIGCONSUMERFLAG refers to the bigConsumerFlag column
         * created above.
         */
        public final static Property bigConsumerFlag = new Property(10, Integer.class, "bigConsumerFlag", false, "BIGCONSUMERFLAG");
        public final static Property routeIds = new Property(11, String.class, "routeIds", false, "ROUTEIDS");
	}

    interface Index {
        public static final int SETTLE_METHOD = 22;
    }
}
