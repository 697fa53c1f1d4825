/*
 * Stores stock move bills in T_MOVEBILL through greenDAO, keyed by the local LID column. The ID
 * column is kept as an ordinary field alongside it. The mapping methods convert between a MoveBill
 * and its 22 columns by position, and the query helpers build on them. getDraft and deleteDraft
 * work on rows in the draft state for one bill type, loadByPage pages through all bills,
 * getSateByLid reads one bill's state by key, and loadByBillNo finds a bill by number, uuid and
 * cid. MoveBillDetailDao links its rows to these bills through their LID.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.MoveBill;

import java.util.List;
import com.calnoren.saas.commons.Constants;
import com.calnoren.common.utils.StringUtils;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MoveBill to T_MOVEBILL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class MoveBillDao extends AbstractDao<MoveBill, Long> {

    /**
     * MoveBillDetailDao's getMoveBillDetails subquery also uses this name, so renaming the table
     * changes both.
     */
    public static final String TABLENAME = "T_MOVEBILL";

    /**
     * Properties of entity MoveBill.<br/>
     */
    public static class Properties {
        /**
         * LID at ordinal 0 is the primary key, so load, getKey, readKey and updateKeyAfterInsert
         * all work with lid rather than id.
         */
        public final static Property lid = new Property(0, Long.class, "lid", true, "LID");
        public final static Property billNo = new Property(1, String.class, "billNo", false, "BILLNO");
        public final static Property workTime = new Property(2, String.class, "workTime", false, "WORKTIME");
        public final static Property inWarehouseName = new Property(3, String.class, "inWarehouseName", false, "INWAREHOUSENAME");
        public final static Property outWarehouseName = new Property(4, String.class, "outWarehouseName", false, "OUTWAREHOUSENAME");
        public final static Property redFlag = new Property(5, Integer.class, "redFlag", false, "REDFLAG");
        public final static Property approveFlag = new Property(6, Integer.class, "approveFlag", false, "APPROVEFLAG");
        public final static Property state = new Property(7, Integer.class, "state", false, "STATE");
        /**
         * id at ordinal 8 is not the key. It is stored and read like any other column, and with no
         * constraint on it, several rows may hold the same value.
         */
        public final static Property id = new Property(8, Long.class, "id", false, "ID");
        public final static Property moveBillType = new Property(9, Integer.class, "moveBillType", false, "MOVEBILLTYPE");
        public final static Property uuid = new Property(10, String.class, "uuid", false, "UUID");
        public final static Property outWarehouseId = new Property(11, Long.class, "outWarehouseId", false, "OUTWAREHOUSEID");
        public final static Property inWarehouseId = new Property(12, Long.class, "inWarehouseId", false, "INWAREHOUSEID");
        public final static Property mpState = new Property(13, Integer.class, "mpState", false, "MPSTATE");
        public final static Property cid = new Property(14, Long.class, "cid", false, "CID");
        public final static Property serid = new Property(15, Long.class, "serid", false, "SERID");
        public final static Property remark = new Property(16, String.class, "remark", false, "REMARK");
        public final static Property operTime = new Property(17, String.class, "operTime", false, "OPERTIME");
        public final static Property billType = new Property(18, Integer.class, "billType", false, "BILLTYPE");
        public final static Property submitTime = new Property(19, String.class, "submitTime", false, "SUBMITTIME");
        public final static Property deliveryType = new Property(20, Integer.class, "deliveryType", false, "DELIVERYTYPE");
        public final static Property approveTime = new Property(21, String.class, "approveTime", false, "APPROVETIME");
    }

    public MoveBillDao(DaoConfig config) {
        super(config);
    }

    public MoveBillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LID INTEGER PRIMARY KEY aliases the SQLite rowid, while ID further down is a plain
        // INTEGER column.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY ," + // 0: lid
                "'BILLNO' TEXT ," + // 1: billNo
                "'WORKTIME' TEXT ," + // 2: workTime
                "'INWAREHOUSENAME' TEXT ," + // 3: inWarehouseName
                "'OUTWAREHOUSENAME' TEXT ," + // 4: outWarehouseName
                "'REDFLAG' INTEGER ," + // 5: redFlag
                "'APPROVEFLAG' INTEGER ," + // 6: approveFlag
                "'STATE' INTEGER ," + // 7: state
                "'ID' INTEGER ," + // 8: id
                "'MOVEBILLTYPE' INTEGER ," + // 9: moveBillType
                "'UUID' TEXT ," + // 10: uuid
                "'OUTWAREHOUSEID' INTEGER ," + // 11: outWarehouseId
                "'INWAREHOUSEID' INTEGER ," + // 12: inWarehouseId
                "'MPSTATE' INTEGER ," + // 13: mpState
                "'CID' INTEGER ," + // 14: cid
                "'SERID' INTEGER ," + // 15: serid
                "'REMARK' TEXT ," + // 16: remark
                "'OPERTIME' TEXT ," + // 17: operTime
                "'BILLTYPE' INTEGER ," + // 18: billType
                "'SUBMITTIME' TEXT ," + // 19: submitTime
                "'DELIVERYTYPE' INTEGER ," + // 20: deliveryType
                "'APPROVETIME' TEXT);"); // 21: approveTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MoveBill entity) {
        // Clearing first makes every parameter skipped below for a null field bind as SQL NULL,
        // not as a value left from a previous entity on this statement.
        stmt.clearBindings();

        Long lid = entity.getLid();
        if (lid != null) {
            // A lid that is already set binds at 1 and is kept as the row key. A null lid leaves
            // it unbound so SQLite picks the rowid.
            stmt.bindLong(1, lid);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(2, billNo);
        }

        String workTime = entity.getWorkTime();
        if (workTime != null) {
            stmt.bindString(3, workTime);
        }

        String inWarehouseName = entity.getInWarehouseName();
        if (inWarehouseName != null) {
            stmt.bindString(4, inWarehouseName);
        }

        String outWarehouseName = entity.getOutWarehouseName();
        if (outWarehouseName != null) {
            stmt.bindString(5, outWarehouseName);
        }

        Integer redFlag = entity.getRedFlag();
        if (redFlag != null) {
            // The Integer flags and states widen to long for bindLong.
            stmt.bindLong(6, redFlag);
        }

        Integer approveFlag = entity.getApproveFlag();
        if (approveFlag != null) {
            stmt.bindLong(7, approveFlag);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(8, state);
        }

        Long id = entity.getId();
        if (id != null) {
            // id binds at parameter 9, matching ordinal 8 and cursor offset 8; it takes no part in
            // key handling.
            stmt.bindLong(9, id);
        }

        Integer moveBillType = entity.getMoveBillType();
        if (moveBillType != null) {
            stmt.bindLong(10, moveBillType);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(11, uuid);
        }

        Long outWarehouseId = entity.getOutWarehouseId();
        if (outWarehouseId != null) {
            stmt.bindLong(12, outWarehouseId);
        }

        Long inWarehouseId = entity.getInWarehouseId();
        if (inWarehouseId != null) {
            stmt.bindLong(13, inWarehouseId);
        }

        Integer mpState = entity.getMpState();
        if (mpState != null) {
            stmt.bindLong(14, mpState);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(15, cid);
        }

        Long serid = entity.getSerid();
        if (serid != null) {
            stmt.bindLong(16, serid);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(17, remark);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(18, operTime);
        }

        Integer billType = entity.getBillType();
        if (billType != null) {
            stmt.bindLong(19, billType);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(20, submitTime);
        }

        Integer deliveryType = entity.getDeliveryType();
        if (deliveryType != null) {
            stmt.bindLong(21, deliveryType);
        }

        String approveTime = entity.getApproveTime();
        if (approveTime != null) {
            stmt.bindString(22, approveTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads LID, the first column at offset, as the key; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MoveBill readEntity(Cursor cursor, int offset) {
        MoveBill entity = new MoveBill();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MoveBill entity, int offset) {
        // Every column is null-checked before reading, so NULL cells stay null instead of becoming
        // 0 or an empty value.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBillNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWorkTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setInWarehouseName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOutWarehouseName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRedFlag(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setApproveFlag(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // Offset 8 fills the plain id field. The key was already set from offset 0 above.
        entity.setId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMoveBillType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setUuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOutWarehouseId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setInWarehouseId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setMpState(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCid(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setSerid(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setRemark(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setOperTime(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBillType(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSubmitTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDeliveryType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setApproveTime(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
    }

    @Override
    protected Long updateKeyAfterInsert(MoveBill entity, long rowId) {
        // The assigned rowid goes into lid, so id keeps whatever value the caller gave.
        entity.setLid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MoveBill entity) {
        if (entity != null) {
            // The key is lid; a null entity yields null instead of an exception.
            return entity.getLid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * 草稿状态的指定类型调拨单，没有时返回null
     */
    public MoveBill getDraft(int billType) {
        // Ordering by LID descending puts the draft with the largest LID first. For rows keyed by
        // SQLite, that is the latest inserted one. Both arguments are text, and SQLite compares
        // them as integers against STATE and BILLTYPE.
        List<MoveBill> list = queryRaw("where STATE=? and BILLTYPE=? order by LID desc",
                String.valueOf(Constants.BillState.DRAFT.getValue()), String.valueOf(billType));
        // null when the type has no draft; if there are several, only the first is returned.
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteDraft(int billType) {
        // Removes every draft row of this bill type, not only the one getDraft returns. execSQL
        // binds the Object arguments by their Java type, so both are bound as integers.
        getDatabase().execSQL("delete from " + TABLENAME + " where STATE=? and BILLTYPE=?",
                new Object[]{Constants.BillState.DRAFT.getValue(), billType});
    }

    public int getCount() {
        // count() returns a long, which is narrowed to int here.
        return (int) count();
    }

    /**
     * 状态小的在前，同状态最新的在前，page从1开始
     */
    public List<MoveBill> loadByPage(int page, int pageSize) {
        // The offset skips the earlier pages. Page 1 with pageSize 20 gives limit 20 offset 0;
        // page 3 gives offset 40, so rows 41 to 60 in this order. Rows with a lower STATE come
        // first, and within one STATE the larger LID comes first; SQLite sorts NULL STATE before
        // any number.
        return queryRaw("order by STATE asc,LID desc limit ? offset ?",
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }

    /**
     * 本地保存的状态，没有时返回-1
     */
    public int getSateByLid(Long lid) {
        // A null lid returns -1 without touching the database.
        if (lid == null) {
            return -1;
        }
        // load looks the bill up by its LID primary key and returns null when no row has that key.
        MoveBill moveBill = load(lid);
        // A missing row and a null state both give -1, the same result as a null lid.
        if (moveBill == null || moveBill.getState() == null) {
            return -1;
        }
        // Unboxes the stored state; this point is only reached when it is not null.
        return moveBill.getState();
    }

    /**
     * 单号、UUID、CID都相同的单据，没有时返回null
     */
    public MoveBill loadByBillNo(String billNo, String uuid, String cid) {
        // When billNo or uuid is empty by StringUtils.isEmpty, the method returns null without a
        // query; cid is not checked.
        if (StringUtils.isEmpty(billNo) || StringUtils.isEmpty(uuid)) {
            return null;
        }
        // CID is an INTEGER column, and the text cid is converted for the comparison, so "15"
        // matches 15. All three values must match, and the first matching row is returned.
        List<MoveBill> list = queryRaw("where BILLNO=? and UUID=? and CID=?", billNo, uuid, cid);
        return list.isEmpty() ? null : list.get(0);
    }
}
