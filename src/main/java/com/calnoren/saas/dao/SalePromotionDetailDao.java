/*
 * Stores the promotion detail lines of a bill in SQLite through greenDAO's AbstractDao. Lines are
 * grouped in two ways. The detail attachment number is shared by the rows of one detail, and the
 * promotion sequence links a promotion row to its gift rows marked ISPRESENT=1.
 * deleteByDetailAttachmentNum uses both groupings to remove a detail together with the gifts of
 * its promotions. The two max queries report the highest numbers in use, with fallbacks for an
 * empty table.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.SalePromotionDetail;

import java.util.List;
import java.util.ArrayList;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps SalePromotionDetail to T_SALE_PROMOTION_DETAIL. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class SalePromotionDetailDao extends AbstractDao<SalePromotionDetail, Long> {

    public static final String TABLENAME = "T_SALE_PROMOTION_DETAIL";

    /**
     * Properties of entity SalePromotionDetail.<br/>
     */
    public static class Properties {
        /**
         * Ordinals 0 to 23 must equal the column positions in createTable and the offsets in
         * readEntity, and be one less than the bind indexes in bindValues.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property serId = new Property(1, Long.class, "serId", false, "SERID");
        public final static Property cid = new Property(2, Long.class, "cid", false, "CID");
        public final static Property billId = new Property(3, Long.class, "billId", false, "BILLID");
        public final static Property billNo = new Property(4, String.class, "billNo", false, "BILLNO");
        public final static Property isPromotion = new Property(5, Integer.class, "isPromotion", false, "ISPROMOTION");
        public final static Property detailAttachmentNum = new Property(6, Long.class, "detailAttachmentNum", false, "DETAILATTACHMENTNUM");
        public final static Property promotionSeq = new Property(7, Long.class, "promotionSeq", false, "PROMOTIONSEQ");
        public final static Property promotionName = new Property(8, String.class, "promotionName", false, "PROMOTIONNAME");
        public final static Property promotionId = new Property(9, Long.class, "promotionId", false, "PROMOTIONID");
        public final static Property promotionGoodsId = new Property(10, Long.class, "promotionGoodsId", false, "PROMOTIONGOODSID");
        public final static Property isPresent = new Property(11, Integer.class, "isPresent", false, "ISPRESENT");
        public final static Property presentGoodsId = new Property(12, Long.class, "presentGoodsId", false, "PRESENTGOODSID");
        public final static Property isCostcontract = new Property(13, Integer.class, "isCostcontract", false, "ISCOSTCONTRACT");
        public final static Property costcontractId = new Property(14, Long.class, "costcontractId", false, "COSTCONTRACTID");
        public final static Property costcontractDetailId = new Property(15, Long.class, "costcontractDetailId", false, "COSTCONTRACTDETAILID");
        public final static Property goodsDiscount = new Property(16, Double.class, "goodsDiscount", false, "GOODSDISCOUNT");
        public final static Property guidePrice = new Property(17, Double.class, "guidePrice", false, "GUIDEPRICE");
        public final static Property ruleId = new Property(18, Integer.class, "ruleId", false, "RULEID");
        public final static Property promotionType = new Property(19, Integer.class, "promotionType", false, "PROMOTIONTYPE");
        public final static Property promotionPriceType = new Property(20, Integer.class, "promotionPriceType", false, "PROMOTIONPRICETYPE");
        public final static Property promotionNo = new Property(21, String.class, "promotionNo", false, "PROMOTIONNO");
        public final static Property dateRemark = new Property(22, String.class, "dateRemark", false, "DATEREMARK");
        public final static Property costTypeName = new Property(23, String.class, "costTypeName", false, "COSTTYPENAME");
    }

    public SalePromotionDetailDao(DaoConfig config) {
        super(config);
    }

    public SalePromotionDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NUMERIC(14,4) gives the two double columns numeric affinity in SQLite; the precision is
        // not enforced, and readEntity reads them back with getDouble.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SERID' INTEGER ," + // 1: serId
                "'CID' INTEGER ," + // 2: cid
                "'BILLID' INTEGER ," + // 3: billId
                "'BILLNO' TEXT ," + // 4: billNo
                "'ISPROMOTION' INTEGER ," + // 5: isPromotion
                "'DETAILATTACHMENTNUM' INTEGER ," + // 6: detailAttachmentNum
                "'PROMOTIONSEQ' INTEGER ," + // 7: promotionSeq
                "'PROMOTIONNAME' TEXT ," + // 8: promotionName
                "'PROMOTIONID' INTEGER ," + // 9: promotionId
                "'PROMOTIONGOODSID' INTEGER ," + // 10: promotionGoodsId
                "'ISPRESENT' INTEGER ," + // 11: isPresent
                "'PRESENTGOODSID' INTEGER ," + // 12: presentGoodsId
                "'ISCOSTCONTRACT' INTEGER ," + // 13: isCostcontract
                "'COSTCONTRACTID' INTEGER ," + // 14: costcontractId
                "'COSTCONTRACTDETAILID' INTEGER ," + // 15: costcontractDetailId
                "'GOODSDISCOUNT' NUMERIC(14,4) ," + // 16: goodsDiscount
                "'GUIDEPRICE' NUMERIC(14,4) ," + // 17: guidePrice
                "'RULEID' INTEGER ," + // 18: ruleId
                "'PROMOTIONTYPE' INTEGER ," + // 19: promotionType
                "'PROMOTIONPRICETYPE' INTEGER ," + // 20: promotionPriceType
                "'PROMOTIONNO' TEXT ," + // 21: promotionNo
                "'DATEREMARK' TEXT ," + // 22: dateRemark
                "'COSTTYPENAME' TEXT);"); // 23: costTypeName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SalePromotionDetail entity) {
        // Clearing is needed because AbstractDao reuses the statement; any null field below is
        // skipped and must end up NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Each field binds at its column index plus one; for example, id binds at 1 and
            // costTypeName (column 23) at 24.
            stmt.bindLong(1, id);
        }

        Long serId = entity.getSerId();
        if (serId != null) {
            stmt.bindLong(2, serId);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(3, cid);
        }

        Long billId = entity.getBillId();
        if (billId != null) {
            stmt.bindLong(4, billId);
        }

        String billNo = entity.getBillNo();
        if (billNo != null) {
            stmt.bindString(5, billNo);
        }

        Integer isPromotion = entity.getIsPromotion();
        if (isPromotion != null) {
            // ISPROMOTION, ISPRESENT and ISCOSTCONTRACT are stored as plain integers, not
            // booleans; the gift query in deleteByDetailAttachmentNum matches ISPRESENT=1.
            stmt.bindLong(6, isPromotion);
        }

        Long detailAttachmentNum = entity.getDetailAttachmentNum();
        if (detailAttachmentNum != null) {
            stmt.bindLong(7, detailAttachmentNum);
        }

        Long promotionSeq = entity.getPromotionSeq();
        if (promotionSeq != null) {
            stmt.bindLong(8, promotionSeq);
        }

        String promotionName = entity.getPromotionName();
        if (promotionName != null) {
            stmt.bindString(9, promotionName);
        }

        Long promotionId = entity.getPromotionId();
        if (promotionId != null) {
            stmt.bindLong(10, promotionId);
        }

        Long promotionGoodsId = entity.getPromotionGoodsId();
        if (promotionGoodsId != null) {
            stmt.bindLong(11, promotionGoodsId);
        }

        Integer isPresent = entity.getIsPresent();
        if (isPresent != null) {
            stmt.bindLong(12, isPresent);
        }

        Long presentGoodsId = entity.getPresentGoodsId();
        if (presentGoodsId != null) {
            stmt.bindLong(13, presentGoodsId);
        }

        Integer isCostcontract = entity.getIsCostcontract();
        if (isCostcontract != null) {
            stmt.bindLong(14, isCostcontract);
        }

        Long costcontractId = entity.getCostcontractId();
        if (costcontractId != null) {
            stmt.bindLong(15, costcontractId);
        }

        Long costcontractDetailId = entity.getCostcontractDetailId();
        if (costcontractDetailId != null) {
            stmt.bindLong(16, costcontractDetailId);
        }

        Double goodsDiscount = entity.getGoodsDiscount();
        if (goodsDiscount != null) {
            // bindDouble is used so fractional discounts and prices keep their fraction.
            stmt.bindDouble(17, goodsDiscount);
        }

        Double guidePrice = entity.getGuidePrice();
        if (guidePrice != null) {
            stmt.bindDouble(18, guidePrice);
        }

        Integer ruleId = entity.getRuleId();
        if (ruleId != null) {
            stmt.bindLong(19, ruleId);
        }

        Integer promotionType = entity.getPromotionType();
        if (promotionType != null) {
            stmt.bindLong(20, promotionType);
        }

        Integer promotionPriceType = entity.getPromotionPriceType();
        if (promotionPriceType != null) {
            stmt.bindLong(21, promotionPriceType);
        }

        String promotionNo = entity.getPromotionNo();
        if (promotionNo != null) {
            stmt.bindString(22, promotionNo);
        }

        String dateRemark = entity.getDateRemark();
        if (dateRemark != null) {
            stmt.bindString(23, dateRemark);
        }

        String costTypeName = entity.getCostTypeName();
        if (costTypeName != null) {
            stmt.bindString(24, costTypeName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's first column starts in the cursor; the key is the first of
        // these columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SalePromotionDetail readEntity(Cursor cursor, int offset) {
        SalePromotionDetail entity = new SalePromotionDetail();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SalePromotionDetail entity, int offset) {
        // Each getter is chosen by the field type (getLong, getInt, getDouble or getString), and
        // each NULL column gives a null field.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setBillId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setBillNo(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsPromotion(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDetailAttachmentNum(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPromotionSeq(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPromotionName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPromotionId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setPromotionGoodsId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setIsPresent(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPresentGoodsId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setIsCostcontract(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCostcontractId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setCostcontractDetailId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setGoodsDiscount(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        entity.setGuidePrice(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setRuleId(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setPromotionType(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setPromotionPriceType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setPromotionNo(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDateRemark(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCostTypeName(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
    }

    @Override
    protected Long updateKeyAfterInsert(SalePromotionDetail entity, long rowId) {
        // Puts the SQLite-assigned row id into the entity, so delete(present) and later updates
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SalePromotionDetail entity) {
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


    public List<SalePromotionDetail> getByDetailAttachmentNum(Long detailAttachmentNum) {
        // Rows come back in ascending ID order; the id is bound as a string, and with no match the
        // list is empty.
        return queryRaw("where DETAILATTACHMENTNUM=? order by ID asc", String.valueOf(detailAttachmentNum));
    }

    public SalePromotionDetail getByDetailAttachmentNumAndNo(String billNo, Long detailAttachmentNum) {
        // Both values are bound as strings. There is no ORDER BY, so when several rows match,
        // which one comes first is up to SQLite.
        List<SalePromotionDetail> list = queryRaw("where BILLNO=? and DETAILATTACHMENTNUM=?",
                billNo, String.valueOf(detailAttachmentNum));
        // Returns null for no match rather than an empty list.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 删除促销明细行，同时删除同一促销（促销序号相同）的赠品行，返回这些赠品行的附件号
     */
    public List<Long> deleteByDetailAttachmentNum(Long detailAttachmentNum) {
        // Numbers are collected in first-seen order without duplicates; contains compares with
        // Long.equals, so equal numbers in different boxes count as one.
        List<Long> presentNums = new ArrayList<>();
        for (SalePromotionDetail detail : getByDetailAttachmentNum(detailAttachmentNum)) {
            // A row with no promotion sequence has no gift rows to follow, so only its own rows
            // are removed by the bulk delete below.
            if (detail.getPromotionSeq() == null) {
                continue;
            }
            // Matches gift rows of the same promotion that belong to another attachment number;
            // the rows of this detail itself are left to the bulk delete below.
            for (SalePromotionDetail present : queryRaw("where PROMOTIONSEQ=? and ISPRESENT=1 and DETAILATTACHMENTNUM<>?",
                    String.valueOf(detail.getPromotionSeq()), String.valueOf(detailAttachmentNum))) {
                if (present.getDetailAttachmentNum() != null && !presentNums.contains(present.getDetailAttachmentNum())) {
                    presentNums.add(present.getDetailAttachmentNum());
                }
                // Deleted one at a time through the DAO by key. Because gifts are removed as they
                // are found, a later row of the same detail with the same sequence does not find
                // them again.
                delete(present);
            }
        }
        // Runs after the gifts are gone and removes all rows of the given number in one statement.
        // Example: rows with number 5 and seq 2, number 6 and seq 2 with ISPRESENT 1, number 8 and
        // seq 2 with ISPRESENT 1, and number 9 and seq 3 with ISPRESENT 1. Passing 5 deletes rows
        // 6 and 8, returns [6, 8], then deletes the rows numbered 5; row 9 stays.
        getDatabase().execSQL("delete from " + TABLENAME + " where DETAILATTACHMENTNUM=?", new Object[]{detailAttachmentNum});
        return presentNums;
    }

    /**
     * 最大的明细附件号，没有时为0
     */
    public long getMaxDetailAttachmentNum() {
        Cursor cursor = getDatabase().rawQuery("select max(DETAILATTACHMENTNUM) from " + TABLENAME, null);
        try {
            // max over no rows, or over only NULL values, still yields one row holding NULL, which
            // the isNull check turns into 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    /**
     * 最大的促销序号，没有时为null
     */
    public Long getMaxPromotionSeq() {
        Cursor cursor = getDatabase().rawQuery("select max(PROMOTIONSEQ) from " + TABLENAME, null);
        try {
            // The same single NULL row arises on an empty table, but here it becomes null, which
            // is distinct from a stored maximum of 0.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }
}
