/*
 * Keeps cost agreement bills in a local SQLite table through greenDAO. bindValues writes the
 * entity's fields column by column, and readEntity reads them back at the same positions. The key
 * is the local LID column, which SQLite assigns on insert and updateKeyAfterInsert copies back.
 * The ID column is carried as ordinary data, separate from that key. getDraft finds the row with
 * the largest LID among those whose LOCALSTATE holds the draft value from Constants.BillState.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.CostAgreement;

import java.util.List;
import com.calnoren.saas.commons.Constants;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps CostAgreement to T_COST_AGREEMENT. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class CostAgreementDao extends AbstractDao<CostAgreement, Long> {

    /**
     * Spliced directly into the create and drop statements below.
     */
    public static final String TABLENAME = "T_COST_AGREEMENT";

    /**
     * Properties of entity CostAgreement.<br/>
     */
    public static class Properties {
        /**
         * Local primary key at column 0. As INTEGER PRIMARY KEY it is the SQLite rowid, so it is
         * assigned on insert when left NULL. readKey, getKey, updateKeyAfterInsert and getDraft's
         * ordering all use this column.
         */
        public final static Property lid = new Property(0, Long.class, "lid", true, "LID");
        public final static Property billNo = new Property(1, String.class, "billNo", false, "BILLNO");
        public final static Property consumerName = new Property(2, String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property operTime = new Property(3, String.class, "operTime", false, "OPERTIME");
        public final static Property state = new Property(4, Integer.class, "state", false, "STATE");
        public final static Property approveFlag = new Property(5, Integer.class, "approveFlag", false, "APPROVEFLAG");
        public final static Property costTypeName = new Property(6, String.class, "costTypeName", false, "COSTTYPENAME");
        public final static Property userName = new Property(7, String.class, "userName", false, "USERNAME");
        /**
         * An ordinary nullable column, not the key. No constraint is declared on it, so several
         * rows may share a value or have none.
         */
        public final static Property id = new Property(8, Long.class, "id", false, "ID");
        public final static Property operId = new Property(9, Long.class, "operId", false, "OPERID");
        public final static Property createTime = new Property(10, String.class, "createTime", false, "CREATETIME");
        public final static Property remark = new Property(11, String.class, "remark", false, "REMARK");
        public final static Property saleRemark = new Property(12, String.class, "saleRemark", false, "SALEREMARK");
        public final static Property submitTime = new Property(13, String.class, "submitTime", false, "SUBMITTIME");
        public final static Property mgrId = new Property(14, Long.class, "mgrId", false, "MGRID");
        public final static Property billTypeFlag = new Property(15, Integer.class, "billTypeFlag", false, "BILLTYPEFLAG");
        public final static Property userId = new Property(16, Long.class, "userId", false, "USERID");
        public final static Property isFromMgr = new Property(17, Integer.class, "isFromMgr", false, "ISFROMMGR");
        public final static Property year = new Property(18, String.class, "year", false, "YEAR");
        public final static Property billType = new Property(19, Integer.class, "billType", false, "BILLTYPE");
        public final static Property approveOperName = new Property(20, String.class, "approveOperName", false, "APPROVEOPERNAME");
        public final static Property approveOperId = new Property(21, Long.class, "approveOperId", false, "APPROVEOPERID");
        public final static Property useType = new Property(22, Integer.class, "useType", false, "USETYPE");
        public final static Property updateTime = new Property(23, String.class, "updateTime", false, "UPDATETIME");
        public final static Property costTypeId = new Property(24, Long.class, "costTypeId", false, "COSTTYPEID");
        public final static Property cid = new Property(25, Long.class, "cid", false, "CID");
        public final static Property consumerId = new Property(26, Long.class, "consumerId", false, "CONSUMERID");
        public final static Property approveTime = new Property(27, String.class, "approveTime", false, "APPROVETIME");
        public final static Property consumerPhoneNumber = new Property(28, String.class, "consumerPhoneNumber", false, "CONSUMERPHONENUMBER");
        public final static Property workOperName = new Property(29, String.class, "workOperName", false, "WORKOPERNAME");
        public final static Property workOperPhone = new Property(30, String.class, "workOperPhone", false, "WORKOPERPHONE");
        public final static Property uuid = new Property(31, String.class, "uuid", false, "UUID");
        public final static Property approveFlagName = new Property(32, String.class, "approveFlagName", false, "APPROVEFLAGNAME");
        public final static Property deptid = new Property(33, Long.class, "deptid", false, "DEPTID");
        /**
         * getDraft filters on this column; a row is found as a draft only when it holds the DRAFT
         * value from Constants.BillState.
         */
        public final static Property localState = new Property(34, Integer.class, "localState", false, "LOCALSTATE");
        public final static Property serid = new Property(35, Long.class, "serid", false, "SERID");
    }

    public CostAgreementDao(DaoConfig config) {
        super(config);
    }

    public CostAgreementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With IF NOT EXISTS a repeated create does nothing. LID is the only column with a
        // constraint; every other column accepts NULL and has no default, so a field never bound
        // reads back as null.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY ," + // 0: lid
                "'BILLNO' TEXT ," + // 1: billNo
                "'CONSUMERNAME' TEXT ," + // 2: consumerName
                "'OPERTIME' TEXT ," + // 3: operTime
                "'STATE' INTEGER ," + // 4: state
                "'APPROVEFLAG' INTEGER ," + // 5: approveFlag
                "'COSTTYPENAME' TEXT ," + // 6: costTypeName
                "'USERNAME' TEXT ," + // 7: userName
                "'ID' INTEGER ," + // 8: id
                "'OPERID' INTEGER ," + // 9: operId
                "'CREATETIME' TEXT ," + // 10: createTime
                "'REMARK' TEXT ," + // 11: remark
                "'SALEREMARK' TEXT ," + // 12: saleRemark
                "'SUBMITTIME' TEXT ," + // 13: submitTime
                "'MGRID' INTEGER ," + // 14: mgrId
                "'BILLTYPEFLAG' INTEGER ," + // 15: billTypeFlag
                "'USERID' INTEGER ," + // 16: userId
                "'ISFROMMGR' INTEGER ," + // 17: isFromMgr
                "'YEAR' TEXT ," + // 18: year
                "'BILLTYPE' INTEGER ," + // 19: billType
                "'APPROVEOPERNAME' TEXT ," + // 20: approveOperName
                "'APPROVEOPERID' INTEGER ," + // 21: approveOperId
                "'USETYPE' INTEGER ," + // 22: useType
                "'UPDATETIME' TEXT ," + // 23: updateTime
                "'COSTTYPEID' INTEGER ," + // 24: costTypeId
                "'CID' INTEGER ," + // 25: cid
                "'CONSUMERID' INTEGER ," + // 26: consumerId
                "'APPROVETIME' TEXT ," + // 27: approveTime
                "'CONSUMERPHONENUMBER' TEXT ," + // 28: consumerPhoneNumber
                "'WORKOPERNAME' TEXT ," + // 29: workOperName
                "'WORKOPERPHONE' TEXT ," + // 30: workOperPhone
                "'UUID' TEXT ," + // 31: uuid
                "'APPROVEFLAGNAME' TEXT ," + // 32: approveFlagName
                "'DEPTID' INTEGER ," + // 33: deptid
                "'LOCALSTATE' INTEGER ," + // 34: localState
                "'SERID' INTEGER);"); // 35: serid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored agreement, drafts included; with ifExists false, dropping
        // a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CostAgreement entity) {
        // The statement is reused between entities, so clearing first makes each field left null
        // below bind as NULL instead of the previous entity's value.
        stmt.clearBindings();

        // A null lid binds NULL to the key column, so an insert gets a fresh rowid; a set lid
        // writes to that key.
        Long lid = entity.getLid();
        if (lid != null) {
            stmt.bindLong(1, lid);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(2, billNo);
        }

        String consumerName = entity.getConsumerName();
        if (consumerName != null) {
            stmt.bindString(3, consumerName);
        }

        String operTime = entity.getOperTime();
        if (operTime != null) {
            stmt.bindString(4, operTime);
        }

        // Integer fields widen to long for bindLong and come back through getInt in readEntity.
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(5, state);
        }

        Integer approveFlag = entity.getApproveFlag();
        if (approveFlag != null) {
            stmt.bindLong(6, approveFlag);
        }

        String costTypeName = entity.getCostTypeName();
        if (costTypeName != null) {
            stmt.bindString(7, costTypeName);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(8, userName);
        }

        // ID binds at index 9 (ordinal 8 plus one). Rows are matched by lid, not by this value, so
        // two rows may carry the same ID.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(9, id);
        }

        Long operId = entity.getOperId();
        if (operId != null) {
            stmt.bindLong(10, operId);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(11, createTime);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }

        String saleRemark = entity.getSaleRemark();
        if (saleRemark != null) {
            stmt.bindString(13, saleRemark);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(14, submitTime);
        }

        Long mgrId = entity.getMgrId();
        if (mgrId != null) {
            stmt.bindLong(15, mgrId);
        }

        Integer billTypeFlag = entity.getBillTypeFlag();
        if (billTypeFlag != null) {
            stmt.bindLong(16, billTypeFlag);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(17, userId);
        }

        Integer isFromMgr = entity.getIsFromMgr();
        if (isFromMgr != null) {
            stmt.bindLong(18, isFromMgr);
        }

        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(19, year);
        }

        Integer billType = entity.getBillType();
        if (billType != null) {
            stmt.bindLong(20, billType);
        }

        String approveOperName = entity.getApproveOperName();
        if (approveOperName != null) {
            stmt.bindString(21, approveOperName);
        }

        Long approveOperId = entity.getApproveOperId();
        if (approveOperId != null) {
            stmt.bindLong(22, approveOperId);
        }

        Integer useType = entity.getUseType();
        if (useType != null) {
            stmt.bindLong(23, useType);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(24, updateTime);
        }

        Long costTypeId = entity.getCostTypeId();
        if (costTypeId != null) {
            stmt.bindLong(25, costTypeId);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(26, cid);
        }

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(27, consumerId);
        }

        String approveTime = entity.getApproveTime();
        if (approveTime != null) {
            stmt.bindString(28, approveTime);
        }

        String consumerPhoneNumber = entity.getConsumerPhoneNumber();
        if (consumerPhoneNumber != null) {
            stmt.bindString(29, consumerPhoneNumber);
        }

        String workOperName = entity.getWorkOperName();
        if (workOperName != null) {
            stmt.bindString(30, workOperName);
        }

        String workOperPhone = entity.getWorkOperPhone();
        if (workOperPhone != null) {
            stmt.bindString(31, workOperPhone);
        }

        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(32, uuid);
        }

        String approveFlagName = entity.getApproveFlagName();
        if (approveFlagName != null) {
            stmt.bindString(33, approveFlagName);
        }

        Long deptid = entity.getDeptid();
        if (deptid != null) {
            stmt.bindLong(34, deptid);
        }

        // Writing localState here is what lets getDraft find this row later.
        Integer localState = entity.getLocalState();
        if (localState != null) {
            stmt.bindLong(35, localState);
        }

        // Last column, index 36 for ordinal 35, so the bind indexes in this method run 1 to 36
        // without gaps.
        Long serid = entity.getSerid();
        if (serid != null) {
            stmt.bindLong(36, serid);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the LID column at offset + 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CostAgreement readEntity(Cursor cursor, int offset) {
        // Delegates to the overload, so both read paths share one column mapping.
        CostAgreement entity = new CostAgreement();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CostAgreement entity, int offset) {
        // Each column is checked with isNull first because the numeric getters cannot return null;
        // a NULL column thus restores a null field instead of a number.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBillNo(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConsumerName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOperTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setApproveFlag(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCostTypeName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Offset 8 is the ID column; the key was already restored from offset 0.
        entity.setId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setOperId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setCreateTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSaleRemark(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSubmitTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMgrId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setBillTypeFlag(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setUserId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
        entity.setIsFromMgr(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setYear(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBillType(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setApproveOperName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setApproveOperId(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setUseType(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setUpdateTime(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCostTypeId(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setCid(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setConsumerId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setApproveTime(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setConsumerPhoneNumber(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setWorkOperName(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setWorkOperPhone(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setUuid(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setApproveFlagName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setDeptid(cursor.isNull(offset + 33) ? null : cursor.getLong(offset + 33));
        entity.setLocalState(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34));
        // Offset 35 is the last column, matching the final bind index 36 in bindValues.
        entity.setSerid(cursor.isNull(offset + 35) ? null : cursor.getLong(offset + 35));
    }

    @Override
    protected Long updateKeyAfterInsert(CostAgreement entity, long rowId) {
        // Writes the rowid SQLite assigned back into lid, so the same object can later be updated
        // or deleted by key.
        entity.setLid(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CostAgreement entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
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
     * 读取本地草稿协议（localState为草稿），没有时返回null
     */
    public CostAgreement getDraft() {
        // Loads every draft row, ordered from the largest LID down, and returns the first one, so
        // extra drafts beyond it are read but ignored.
        List<CostAgreement> list = queryRaw("where LOCALSTATE=? order by LID desc",
                String.valueOf(Constants.BillState.DRAFT.getValue()));
        // No draft, or an empty table, gives null rather than an exception.
        return list.isEmpty() ? null : list.get(0);
    }
}
