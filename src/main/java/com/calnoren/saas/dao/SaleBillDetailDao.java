/*
 * Stores sale bill line items in the T_SALEBILLDETAIL SQLite table through greenDAO and runs the
 * line-item queries and summaries that the billing screens use. bindValues writes an entity into
 * the insert or update statement by parameter position, and both readEntity overloads rebuild an
 * entity from a cursor by column offset, so those three methods and the Properties ordinals must
 * keep the same column order. Most query methods read bill ids from T_SALEBILL first, or join it,
 * and then filter details by goods, warehouse, pre-order or return flag. getTotalQuantity turns a
 * list of details into a per-unit text summary, and getDataCheckEntities with getInspectDetails
 * export raw rows as JSON for data checks.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.GoodsRemark;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for table "T_SALEBILLDETAIL".
 */
public class SaleBillDetailDao extends AbstractDao<SaleBillDetail, Long> {

    /**
     * Log tag for the error paths in the query methods below.
     */
    private static final String TAG = "SaleBillDetailDao";
    /**
     * Table name used in the CREATE and DROP statements of this class.
     */
    public static final String TABLENAME = "T_SALEBILLDETAIL";

	/** 开单预加载，分页，每页15条数据*/
    public static int PAGESIZE=15;

    /**
     * Properties of entity SaleBillDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and the offset that readEntity
         * reads, so adding a column means appending here, in createTable, in bindValues and in
         * both readEntity overloads at the same index.
         */
        public final static Property LId = new Property(0, Long.class, "lid", true, "LID");
        public final static Property LbillId = new Property(1, Long.class, "lbillId", false, "LBILLID");
        public final static Property Id = new Property(2, Long.class, "id", false, "ID");
        /**
         * The bill number is stored in a column named BILLID, so queries that filter on "billId =
         * ?" match bill number text, and getLatestPD joins T_SALEBILL.BILLNO to this column.
         */
        public final static Property billNo = new Property(3, String.class, "billNo", false, "BILLID");
        public final static Property inoutFlag = new Property(4, Integer.class, "inoutFlag", false, "INOUTFLAG");
        public final static Property seq = new Property(5, Integer.class, "seq", false, "SEQ");
        public final static Property warehouseId = new Property(6, Long.class, "warehouseId", false, "WAREHOUSEID");
        public final static Property goodsId = new Property(7, Long.class, "goodsId", false, "GOODSID");
        public final static Property goodsName = new Property(8, String.class, "goodsName", false, "GOODSNAME");
        public final static Property barcode = new Property(9, String.class, "barcode", false, "BARCODE");
        public final static Property batchNo = new Property(10, String.class, "batchNo", false, "BATCHNO");
        public final static Property currUnitName = new Property(11, String.class, "currUnitName", false, "CURRUNITNAME");
        public final static Property currUnitFactor = new Property(12, Integer.class, "currUnitFactor", false, "CURRUNITFACTOR");
        /**
         * Declared at position 13, but bindValues writes the entity's quantity to position 25
         * (QUANTITYNEW) and readEntity reads it back from there; this column is never written by
         * bindValues.
         */
        public final static Property quantity = new Property(13, Long.class, "quantity", false, "QUANTITY");
        public final static Property origPrice = new Property(14, Double.class, "origPrice", false, "ORIGPRICE");
        public final static Property realPrice = new Property(15, Double.class, "realPrice", false, "REALPRICE");
        public final static Property costPrice = new Property(16, Double.class, "costPrice", false, "COSTPRICE");
        public final static Property subAmount = new Property(17, Double.class, "subAmount", false, "SUBAMOUNT");
        public final static Property discount = new Property(18, Integer.class, "discount", false, "DISCOUNT");
        public final static Property pkgUnitName = new Property(19, String.class, "pkgUnitName", false, "PKGUNITNAME");
        public final static Property baseUnitName = new Property(20, String.class, "baseUnitName", false, "BASEUNITNAME");
        public final static Property REMARK = new Property(21, String.class, "remark", false, "REMARK");
        public final static Property UNITFACTOR = new Property(22, Integer.class, "unitFactor", false, "UNITFACTOR");
        public final static Property baseBarcode = new Property(23, Integer.class, "baseBarcode", false, "BASEBARCODE");
        public final static Property pkgBarcode = new Property(24, Integer.class, "pkgBarcode", false, "PKGBARCODE");
        public final static Property quantityNew = new Property(25, Double.class, "quantityNew", false, "QUANTITYNEW");
        public final static Property UNITFACTORNEW = new Property(26, Double.class, "unitFactorNew", false, "UNITFACTORNEW");
        public final static Property currUnitFactorNew = new Property(27, Double.class, "currUnitFactorNew", false, "CURRUNITFACTORNEW");
        public final static Property currUnitFactorName = new Property(28, String.class, "currUnitFactorName", false, "CURRUNITFACTORNAME");
        public final static Property productionDate = new Property(29, String.class, "productionDate", false, "PRODUCTIONDATE");
        public final static Property productionDateState = new Property(30, Integer.class, "productionDateState", false, "PRODUCTIONDATESTATE");
        public final static Property isBack = new Property(31, Integer.class, "isBack", false, "ISBACK");
        public final static Property goodState = new Property(32, Integer.class, "goodState", false, "GOODSTATE");
        public final static Property currUnitId = new Property(33, String.class, "currUnitId", false, "CURRUNITID");
        public final static Property goodsTasteDetail = new Property(34, String.class, "goodsTasteDetail", false, "GOODSTASTEDETAIL");
        public final static Property preOrderBillId = new Property(35, Long.class, "preOrderBillId", false, "PREORDERBILLID");
        public final static Property preOrderBillNo = new Property(36, String.class, "preOrderBillNo", false, "PREORDERBILLNO");
        /**
         * deleteByDetailAttachmentNum filters on this column name, which differs from the property
         * name.
         */
        public final static Property detailAttachmentNum = new Property(37, String.class, "detailAttachmentNum", false, "DETAIL_ATTACHMENT_NUM");
        public final static Property preOrderBillDetailId = new Property(38, Long.class, "preOrderBillDetailId", false, "PREORDERBILL_DETAILID");
        public final static Property dateRemark = new Property(39, String.class, "dateRemark", false, "DATEREMARK");
        /**
         * The column name is spelled SPWCIFYDATEOPT in createTable as well, so raw SQL that refers
         * to this field has to use that spelling.
         */
        public final static Property specifyDateOpt = new Property(40, String.class, "specifyDateOpt", false, "SPWCIFYDATEOPT");
        public final static Property specifyDateValue = new Property(41, String.class, "specifyDateValue", false, "SPECIFYDATEVALUE");
        public final static Property acceptAdjust = new Property(42, Integer.class, "acceptAdjust", false, "ACCEPTADJUST");
        /**
         * From here on, column names are the same mixed-case text as the property names.
         */
        public final static Property productionDateSource = new Property(43, Integer.class, "productionDateSource", false, "productionDateSource");
        public final static Property parentId = new Property(44, Integer.class, "parentId", false, "parentId");
        public final static Property guidePrice = new Property(45, Double.class, "guidePrice", false, "guidePrice");
        public final static Property priceDiscountRate = new Property(46, Double.class, "priceDiscountRate", false, "priceDiscountRate");
        public final static Property source = new Property(47, String.class, "source", false, "source");
        public final static Property sourceId = new Property(48, String.class, "sourceId", false, "sourceId");
    }


    public SaleBillDetailDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session variant hands daoSession to AbstractDao together with the config.
     */
    public SaleBillDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, running this on an existing table leaves it unchanged instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // readEntity reads columns by position, so this column order must match the Properties
        // ordinals exactly.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'LID' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: LId
                "'LBILLID' INTEGER ," + // 1: LbillId
                "'ID' INTEGER ," + // 2: Id
                "'BILLID' TEXT ," + // 3: BillId
                "'INOUTFLAG' INTEGER ," + // 4: InoutFlag
                "'SEQ' INTEGER ," + // 5: Seq
                "'WAREHOUSEID' INTEGER ," + // 6: WarehouseId
                "'GOODSID' INTEGER ," + // 7: GoodsId
                "'GOODSNAME' TEXT ," + // 8: GoodsName
                "'BARCODE' TEXT ," + // 9: Barcode
                "'BATCHNO' TEXT ," + // 10: BatchNo
                "'CURRUNITNAME' TEXT ," + // 11: CurrUnitName
                "'CURRUNITFACTOR' INTEGER ," + // 12: CurrUnitFactor
                "'QUANTITY' INTEGER ," + // 13: Quantity
                "'ORIGPRICE' NUMERIC(10,2) ," + // 14: OrigPrice
                "'REALPRICE' NUMERIC(10,2) ," + // 15: RealPrice
                "'COSTPRICE' NUMERIC(10,2) ," + // 16: CostPrice
                "'SUBAMOUNT' NUMERIC(10,2) ," + // 17: SubAmount
                "'DISCOUNT' INTEGER ," + // 18: Discount
                "'PKGUNITNAME' TEXT ," + // 19: PkgUnitName
                "'BASEUNITNAME'  ," + // 20: BaseUnitName
                "'REMARK' TEXT ," + // 21: remark
                "'UNITFACTOR' INTEGER ," + // 22: unitFactor
                "'BASEBARCODE' TEXT ," + // 23: baseBarcode
                "'PKGBARCODE' TEXT," + // 24: pkgBarcode
                "'QUANTITYNEW' NUMERIC(24,4)," + // 25: quantityNew
                "'UNITFACTORNEW' NUMERIC(24,4)," + // 26: unitFactorNew
                "'CURRUNITFACTORNEW' NUMERIC(24,4)," + // 27: currUnitFactorNew
                "'CURRUNITFACTORNAME' TEXT," + // 28: currUnitFactorName
                "'PRODUCTIONDATE' TEXT," + // 29: productionDate
                "'PRODUCTIONDATESTATE' INTEGER," + // 30: productionDateState
                "'ISBACK' INTEGER," + // 31: isBack
                "'GOODSTATE' INTEGER," + // 32: goodState
                "'CURRUNITID' TEXT, " + // 33: currUnitId
                "'GOODSTASTEDETAIL' TEXT, " + // 34: goodsTasteDetail 口味集合
                "'PREORDERBILLID' INTEGER ," + //35 : preOrderBillId
                "'PREORDERBILLNO' TEXT ," + //36 : preOrderBillNo
                "'DETAIL_ATTACHMENT_NUM' INTEGER ," + //37 : detailAttachmentNum 销售清单的附加信息编号
                "'PREORDERBILL_DETAILID' INTEGER ," +//38 : preOrderBillDetailId
                "'DATEREMARK' TEXT ," +
                "'SPWCIFYDATEOPT' TEXT ," +
                "'SPECIFYDATEVALUE' TEXT ," +
                "'ACCEPTADJUST' INTEGER ," + // acceptAdjust
		        "'productionDateSource' INTEGER ," +
                "'parentId' INTEGER ," +
				"'guidePrice' NUMERIC(10,4) ," +
				"'priceDiscountRate' NUMERIC(4,4), " +
				"'source' TEXT, " +
				"'sourceId' TEXT " +
				");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists lets this run when the table is already gone without raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SaleBillDetail entity) {
        // Clearing first keeps a reused statement from carrying values over from the previous
        // entity; every parameter left unbound below is then stored as NULL.
        stmt.clearBindings();
 
        // SQLite parameters start at 1, so the property at position n is bound at index n + 1. A
        // null LID stays NULL, and the AUTOINCREMENT key then assigns the row id.
        Long LId = entity.getLid();
        if (LId != null) {
            stmt.bindLong(1, LId);
        }
 
        if (entity.getLbillId() != null) {
            stmt.bindLong(2, entity.getLbillId());
        }
 
        if (entity.getId() != null) {
            stmt.bindLong(3, entity.getId());
        }
 
        if (entity.getBillNo() != null) {
            stmt.bindString(4, entity.getBillNo());
        }

        if (entity.getInoutFlag() != null) {
            stmt.bindLong(5, entity.getInoutFlag());
        }
 
        if (entity.getSeq() != null) {
            stmt.bindLong(6, entity.getSeq());
        }
 
        if (entity.getWarehouseId() != null) {
            stmt.bindLong(7, entity.getWarehouseId());
        }
 
        if (entity.getGoodsId() != null) {
            stmt.bindLong(8, entity.getGoodsId());
        }
 
        if (entity.getGoodsName() != null) {
            stmt.bindString(9, entity.getGoodsName());
        }
 
        if (entity.getBarcode() != null) {
            stmt.bindString(10, entity.getBarcode());
        }
 
        if (entity.getBatchNo() != null) {
            stmt.bindString(11, entity.getBatchNo());
        }
 
        if (entity.getCurrUnitName() != null) {
            stmt.bindString(12, entity.getCurrUnitName());
        }

        // Indexes 13 and 14 (CURRUNITFACTOR and QUANTITY) are not bound; the current unit factor
        // and the quantity are written to the NEW columns at 26 to 28.
        if (entity.getOrigPrice() != null) {
            stmt.bindDouble(15, entity.getOrigPrice());
        }

        // A null real price is stored as the sentinel -1, and readEntity maps any negative value
        // back to null. For example null is written as -1 and read back as null, while 0 is
        // written as 0 and read back as 0.
        if (entity.getRealPrice() != null) {
            stmt.bindDouble(16, entity.getRealPrice());
        }else{
            stmt.bindDouble(16,-1);
        }

        if (entity.getCostPrice() != null) {
            stmt.bindDouble(17, entity.getCostPrice());
        }

        if (entity.getSubAmount() != null) {
            stmt.bindDouble(18, entity.getSubAmount());
        }
 
        if (entity.getDiscount() != null) {
            stmt.bindLong(19, entity.getDiscount());
        }
 
        if (entity.getPkgUnitName() != null) {
            stmt.bindString(20, entity.getPkgUnitName());
        }
 
        if (entity.getBaseUnitName() != null) {
            stmt.bindString(21, entity.getBaseUnitName());
        }
        if (entity.getRemark() != null) {
            stmt.bindString(22, entity.getRemark());
        }

        // Index 23 (UNITFACTOR) is not bound. The barcodes are bound as strings into the TEXT
        // columns even though their Properties entries say Integer.
        if (entity.getBaseBarcode() != null) {
            stmt.bindString(24, entity.getBaseBarcode());
        }

        if (entity.getPkgBarcode() != null) {
            stmt.bindString(25, entity.getPkgBarcode());
        }

        // Quantity, unit factor and current unit factor go into the NUMERIC(24,4) columns
        // QUANTITYNEW, UNITFACTORNEW and CURRUNITFACTORNEW, which is where readEntity reads them.
        if (entity.getQuantity() != null) {
            stmt.bindDouble(26, entity.getQuantity());
        }

        if (entity.getUnitFactor() != null) {
            stmt.bindDouble(27, entity.getUnitFactor());
        }

        if (entity.getCurrUnitFactor() != null) {
            stmt.bindDouble(28, entity.getCurrUnitFactor());
        }

        if (entity.getCurrUnitFactorName() != null) {
            stmt.bindString(29, entity.getCurrUnitFactorName());
        }

        if (entity.getProductionDate() != null) {
            stmt.bindString(30, entity.getProductionDate());
        }

        if (entity.getProductionDateState() != null) {
            stmt.bindLong(31, entity.getProductionDateState());
        }
        if (entity.getIsBack() != null) {
            stmt.bindLong(32, entity.getIsBack());
        }
        if (entity.getGoodState() != null) {
            stmt.bindLong(33, entity.getGoodState());
        }
        if (entity.getCurrUnitId() != null) {
            stmt.bindString(34, entity.getCurrUnitId());
        }
        // The taste list is stored as JSON text through Utils.objToJson; readEntity parses it back
        // with a TypeToken for List<GoodsTasteDetail>.
        if (entity.getGoodsTasteDetail() != null) {
            stmt.bindString(35, Utils.objToJson(entity.getGoodsTasteDetail()));
        }
         if (entity.getPreOrderBillId() != null) {
            stmt.bindLong(36, entity.getPreOrderBillId());
        }
        if (entity.getPreOrderBillNo() != null) {
            stmt.bindString(37, entity.getPreOrderBillNo());
        }
        if (entity.getDetailAttachmentNum() != null) {
            stmt.bindLong(38, entity.getDetailAttachmentNum());
        }
        if (entity.getPreOrderBillDetailId() != null) {
            stmt.bindLong(39, entity.getPreOrderBillDetailId());
        }
        if (entity.getDateRemark() != null) {
            stmt.bindString(40, entity.getDateRemark());
        }
        if (entity.getSpecifyDateOpt() != null) {
            stmt.bindString(41, entity.getSpecifyDateOpt());
        }
        if (entity.getSpecifyDateValue() != null) {
            stmt.bindString(42, entity.getSpecifyDateValue());
        }
        if (entity.getAcceptAdjust() != null) {
            stmt.bindLong(43, entity.getAcceptAdjust());
        }

        // productionDateSource is bound without a null check, straight from the public field, and
        // readEntity assigns offset 43 back to the same field.
        stmt.bindLong(44, entity.productionDateSource);

        if (entity.getParentId() != null) {
            stmt.bindLong(45, entity.getParentId());
        }

        if (entity.getGuidePrice()!=null){
			stmt.bindDouble(46, entity.getGuidePrice());
		}
		if (entity.getPriceDiscountRate() != null) {
			stmt.bindDouble(47, entity.getPriceDiscountRate());
		}
		if (entity.getSource() != null) {
			stmt.bindString(48, entity.getSource());
		}
		if (entity.getSourceId() != null) {
			stmt.bindString(49, entity.getSourceId());
		}
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the LID column at position 0; it is null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public SaleBillDetail readEntity(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. This class always passes
        // 0, because its joined queries select A.* first and add their extra B_ columns after it.
        SaleBillDetail entity = new SaleBillDetail();
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Unlike LID, these columns are read without an isNull check, so a NULL column gives
        // whatever the cursor returns for NULL with that getter, not a null field.
        entity.setLbillId(cursor.getLong(offset + 1));
        entity.setId(cursor.getLong(offset + 2));
        entity.setBillNo(cursor.getString(offset + 3));
        entity.setInoutFlag(cursor.getInt(offset + 4));
        entity.setSeq(cursor.getInt(offset + 5));
        entity.setWarehouseId(cursor.getLong(offset + 6));
        entity.setGoodsId(cursor.getLong(offset + 7));
        entity.setGoodsName(cursor.getString(offset + 8));
        entity.setBarcode(cursor.getString(offset + 9));
        entity.setBatchNo(cursor.getString(offset + 10));
        entity.setCurrUnitName(cursor.getString(offset + 11));
        // Positions 12 and 13 are skipped here; the current unit factor and the quantity come from
        // positions 27 and 25 below.
        entity.setOrigPrice(cursor.getDouble(offset + 14));

        // getDouble returns a primitive that is boxed here, so the null test never matches; a
        // negative value, normally the -1 sentinel from bindValues, is what turns the price into
        // null.
        Double realPrice = cursor.getDouble(offset + 15);
        if (realPrice == null || realPrice < 0){
        	entity.setRealPrice(null);
        }else{
        	entity.setRealPrice(realPrice);
        }

        entity.setCostPrice(cursor.getDouble(offset + 16));

        // The subtotal is kept only when a real price exists. For example, a row stored with price
        // -1 reads back with both realPrice and subAmount null, whatever column 17 holds.
        if(entity.getRealPrice() != null){
            entity.setSubAmount(cursor.getDouble(offset + 17));
        }else{
            entity.setSubAmount(null);
        }

        entity.setDiscount(cursor.getInt(offset + 18));
        entity.setPkgUnitName(cursor.getString(offset + 19));
        entity.setBaseUnitName(cursor.getString(offset + 20));
        entity.setRemark(cursor.getString(offset + 21));
        // Position 22 (UNITFACTOR) is not read; the unit factor comes from UNITFACTORNEW at
        // position 26.
        entity.setBaseBarcode(cursor.getString(offset + 23));
        entity.setPkgBarcode(cursor.getString(offset + 24));
        // These three values come from the NUMERIC(24,4) columns that bindValues fills from the
        // entity's quantity and factors.
        entity.setQuantity(cursor.getDouble(offset + 25)); //quantity
        entity.setUnitFactor(cursor.getDouble(offset + 26)); //unitFactor
        entity.setCurrUnitFactor(cursor.getDouble(offset + 27)); //currUnitFactor
        entity.setCurrUnitFactorName(cursor.getString(offset + 28)); //currUnitFactorName
        entity.setProductionDate(cursor.getString(offset + 29)); //productionDate
        entity.setProductionDateState(cursor.getInt(offset + 30)); //productionDateState
        entity.setIsBack(cursor.getInt(offset + 31)); //isBack
        entity.setGoodState(cursor.getInt(offset + 32));
        entity.setCurrUnitId(cursor.getString(offset + 33)); //currUnitId
        // The anonymous TypeToken keeps the generic element type for JSON parsing. When jsonToObj
        // returns null, the entity's taste list keeps its default value.
        TypeToken<List<GoodsTasteDetail>> type = new TypeToken<List<GoodsTasteDetail>>() {};
        Object goodsTastes = Utils. jsonToObj(cursor.getString(offset + 34), type.getType());
        if (goodsTastes!=null)
            entity.setGoodsTasteDetail((List<GoodsTasteDetail>) goodsTastes);
        entity.setPreOrderBillId(cursor.getLong(offset + 35));
        entity.setPreOrderBillNo(cursor.getString(offset + 36));
        entity.setDetailAttachmentNum(cursor.getLong(offset + 37));
        entity.setPreOrderBillDetailId(cursor.getLong(offset + 38));
        entity.setDateRemark(cursor.getString(offset + 39));
        entity.setSpecifyDateOpt(cursor.getString(offset + 40));
        entity.setSpecifyDateValue(cursor.getString(offset + 41));
        entity.setAcceptAdjust(cursor.getInt(offset + 42));
        entity.productionDateSource = cursor.getInt(offset + 43);
        entity.setParentId(cursor.getLong(offset + 44));

		// A zero guide price counts as absent: 0 reads as null and 12.5 reads as 12.5. The null
		// test cannot match, for the same reason as realPrice.
		Double guidePrice = cursor.getDouble(offset + 45);
		if (guidePrice == null || guidePrice == 0){
			entity.setGuidePrice(null);
		}else{
			entity.setGuidePrice(guidePrice);
		}
		// A zero discount rate is kept as 0 only when a guide price exists. Guide 0 with rate 0
		// gives null for both; guide 10 with rate 0 gives 10 and 0; any non-zero rate is kept as
		// read.
		Double priceDiscountRate = cursor.getDouble(offset + 46);
		if (priceDiscountRate == 0){
			entity.setPriceDiscountRate( entity.getGuidePrice() == null ? null : priceDiscountRate);
		}else{
			entity.setPriceDiscountRate(priceDiscountRate);
		}
		entity.setSource(cursor.getString(offset + 47));
		entity.setSourceId(cursor.getString(offset + 48));

        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SaleBillDetail entity, int offset) {
        // Refills an existing entity with the same column mapping and null rules as readEntity
        // above; a change to the column layout must be made in both methods and in bindValues.
        entity.setLid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLbillId(cursor.getLong(offset + 1));
        entity.setId(cursor.getLong(offset + 2));
        entity.setBillNo(cursor.getString(offset + 3));
        entity.setInoutFlag(cursor.getInt(offset + 4));
        entity.setSeq(cursor.getInt(offset + 5));
        entity.setWarehouseId(cursor.getLong(offset + 6));
        entity.setGoodsId(cursor.getLong(offset + 7));
        entity.setGoodsName(cursor.getString(offset + 8));
        entity.setBarcode(cursor.getString(offset + 9));
        entity.setBatchNo(cursor.getString(offset + 10));
        entity.setCurrUnitName(cursor.getString(offset + 11));
        entity.setOrigPrice(cursor.getDouble(offset + 14));

        Double realPrice = cursor.getDouble(offset + 15);
        if (realPrice == null || realPrice < 0){
        	entity.setRealPrice(null);
        }else{
        	entity.setRealPrice(realPrice);
        }

        entity.setCostPrice(cursor.getDouble(offset + 16));

        if(entity.getRealPrice() != null){
            entity.setSubAmount(cursor.getDouble(offset + 17));
        }else{
            entity.setSubAmount(null);
        }

        entity.setDiscount(cursor.getInt(offset + 18));
        entity.setPkgUnitName(cursor.getString(offset + 19));
        entity.setBaseUnitName(cursor.getString(offset + 20));
        entity.setRemark(cursor.getString(offset + 21));
        entity.setBaseBarcode(cursor.getString(offset + 23));
        entity.setPkgBarcode(cursor.getString(offset + 24));
        entity.setQuantity(cursor.getDouble(offset + 25)); //quantity
        entity.setUnitFactor(cursor.getDouble(offset + 26)); //unitFactor
        entity.setCurrUnitFactor(cursor.getDouble(offset + 27)); //currUnitFactor
        entity.setCurrUnitFactorName(cursor.getString(offset + 28)); //currUnitFactorName
        entity.setProductionDate(cursor.getString(offset + 29)); //productionDate
        entity.setProductionDateState(cursor.getInt(offset + 30)); //productionDateState
        entity.setIsBack(cursor.getInt(offset + 31)); //isBack
        entity.setGoodState(cursor.getInt(offset + 32));
        entity.setCurrUnitId(cursor.getString(offset + 33)); //currUnitId
        TypeToken<List<GoodsTasteDetail>> type = new TypeToken<List<GoodsTasteDetail>>() {};
        Object goodsTastes = Utils. jsonToObj(cursor.getString(offset + 34), type.getType());
        if (goodsTastes!=null)
            entity.setGoodsTasteDetail((List<GoodsTasteDetail>) goodsTastes);
        entity.setPreOrderBillId(cursor.getLong(offset + 35));
        entity.setPreOrderBillNo(cursor.getString(offset + 36));
        entity.setDetailAttachmentNum(cursor.getLong(offset + 37));
        entity.setPreOrderBillDetailId(cursor.getLong(offset + 38));
        entity.setDateRemark(cursor.getString(offset + 39));
        entity.setSpecifyDateOpt(cursor.getString(offset + 40));
        entity.setSpecifyDateValue(cursor.getString(offset + 41));
        entity.setAcceptAdjust(cursor.getInt(offset + 42));
        entity.productionDateSource = cursor.getInt(offset + 43);
        entity.setParentId(cursor.getLong(offset + 44));


		Double guidePrice = cursor.getDouble(offset + 45);
		if (guidePrice == null || guidePrice == 0){
			entity.setGuidePrice(null);
		}else{
			entity.setGuidePrice(guidePrice);
		}
		Double priceDiscountRate = cursor.getDouble(offset + 46);
		if (priceDiscountRate == 0){
			entity.setPriceDiscountRate( entity.getGuidePrice() == null ? null : priceDiscountRate);
		}else{
			entity.setPriceDiscountRate(priceDiscountRate);
		}
		entity.setSource(cursor.getString(offset + 47));
		entity.setSourceId(cursor.getString(offset + 48));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SaleBillDetail entity, long rowId) {
        // The rowid from the insert is written back as LID, so after insert the entity carries the
        // key that later updates and deletes use. In SQLite an INTEGER PRIMARY KEY column is the
        // rowid.
        entity.setLid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SaleBillDetail entity) {
        // Returns null for a null entity as well as for an entity that has not been inserted yet.
        if(entity != null) {
            return entity.getLid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on this entity type.
        return true;
    }
    
    /**
     * Returns details, newest first, from non-draft NORMAL bills of the given consumer whose
     * remark is empty, null or one of the user's remembered goods remarks; the query's type
     * parameter is always NORMAL.
     */
    public List<SaleBillDetail> getLastCachedSaleBill(int billType,String consumerId){
    	List<GoodsRemark> goodsRemarks = AppCache.getInstance().getUser().getGoodsRemarkInRemember();
    	StringBuffer goodRemarkNames = new StringBuffer();
    	String selection="where ";
    	List<String> whereValues = new ArrayList<String>();
    	// Builds one placeholder per remembered remark and collects the names in the same order.
    	// For two remarks the clause becomes "remark in (?,?)" and whereValues starts with those
    	// two names.
    	int index=0;
    	for (GoodsRemark goodsRemark : goodsRemarks) {
    		goodRemarkNames.append("?");
    		if(index<goodsRemarks.size()-1){
    			goodRemarkNames.append(",");
    		}
    		whereValues.add(goodsRemark.getName());
    		index++;
		}
    	// With no remembered remarks, only details whose remark is null or empty match.
    	if(goodRemarkNames.length()>0){
    		selection+="(remark is null or remark='' or "+String.format(" remark in (%s)", goodRemarkNames.toString())+") ";
    	}else{
    		selection+="(remark is null or remark='') ";
    	}
    	// The bill filter comes after the remark placeholders, so the values for type, consumer
    	// and state have to be appended after the remark names to keep arguments aligned with
    	// their "?" markers.
    	selection+="and lbillId in (select lid from T_SALEBILL" +
				" where type=? and consumerid=? and state!=?" +
				" order by lid DESC) order by lid DESC";
		whereValues.add(String.valueOf(Constants.BillType.NORMAL.getValue()));
		whereValues.add(String.valueOf(consumerId));
		whereValues.add(String.valueOf(Constants.BillState.DRAFT.getValue()));
		
    	// Converts the collected values into the String[] that queryRaw expects, keeping their
    	// order.
    	String[] selectionArgs= new String[whereValues.size()];
    	whereValues.toArray(selectionArgs);
    	List<SaleBillDetail> list = queryRaw(selection, selectionArgs);
    	return list;
    }

    /*
     * 获取用户选择的生产日期
     */
    public String getLatestPD(Long goodsId,int billType){
        // Returns the production date of the newest matching detail for the goods, or "" for loan,
        // back and rejected bill types, when nothing matches, or when reading the column fails.
        String selection = "";
        if (billType == Constants.BillType.LOAN_BILL.getValue() || billType == Constants.BillType.BACK_BILL.getValue()||billType == Constants.BillType.REJECTED.getValue()){
            return "";
        }else if (billType == Constants.BillType.NORMAL.getValue()){
            // state is read from T_SALEBILL because the detail table has no state column;
            // goodState is read from the detail row. In LIKE, '%%XS%%' matches any BILLID that
            // contains XS, and the next branch does the same for XD.
            selection = "where goodsId=? and goodState=-1 and state=2 and BILLID LIKE '%%XS%%' order by lid desc LIMIT 1";
        }else if(billType == Constants.BillType.ORDER.getValue()){
            selection = "where goodsId=? and goodState=-1 and state=2 and BILLID LIKE '%%XD%%' order by lid desc LIMIT 1";
        }else{
            // Other bill types drop the bill-number pattern and take the newest matching detail of
            // any bill.
            selection = "where goodsId=? and goodState=-1 and state=2 order by lid desc LIMIT 1";
        }

        // The left join pairs each bill with its details through the bill number; "order by lid
        // desc LIMIT 1" keeps only the newest row.
        String sql = "select t2.* from T_SALEBILL t1 left join T_SALEBILLDETAIL t2 on t1.BILLNO=t2.BILLID " + selection;
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(goodsId)});
        if (cursor != null && cursor.getCount() != 0){
            try {
                cursor.moveToFirst();
                // The column is found by name from Properties, so the lookup does not depend on
                // where t2's columns fall in the result.
                return cursor.getString(cursor.getColumnIndex(Properties.productionDate.columnName));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            } finally {
                cursor.close();
            }
        }else{
            // An empty cursor is closed here as well, since the finally block only covers the
            // non-empty branch.
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            return "";
        }
    }

	public List<SaleBillDetail> loadByPage(int pageIndex) {
		// Pages are 1-based and ordered newest first by LID. With 15 rows per page, page 1 reads
		// offset 0 and page 3 reads offset 30.
		int offset=(pageIndex-1)*PAGESIZE;
		String selection = " ORDER BY LID DESC LIMIT ? OFFSET ?";
		String [] selectionArg= new String[]{String.valueOf(PAGESIZE),String.valueOf(offset)};

		return queryRaw(selection, selectionArg);
	}

	/**
	 * Returns every detail whose LBILLID equals the given local bill row id, in the order the
	 * database returns them.
	 */
	public List<SaleBillDetail> loadByLbillId(Long SaleBillId) {
		String selection = " WHERE LBILLID=?";
		String [] selectionArg= new String[]{String.valueOf(SaleBillId)};
		
		return queryRaw(selection, selectionArg);
	}
	/**根据lBillId删除销售明细信息*/
	public void deleteBySaleBillId(String SaleBillId) {
		// Deletes the details of one bill by LBILLID; the id arrives as text and is bound as a
		// parameter.
		String sql= "delete from " + getTablename() + " where LBILLID=?";
		String[] selectionArg = new String[]{SaleBillId};
		db.execSQL(sql,selectionArg);
	}

	public boolean checkSaleBillHasReject(String billId){
		boolean isHaveReject = false;
		// The BILLID column holds the bill number, so billId here is a bill number.
		String selection = "where billId = ?";
		String [] selectionArg= new String[]{billId};
		List<SaleBillDetail> saleBillDetails = queryRaw(selection,selectionArg);
		if (saleBillDetails == null || saleBillDetails.size()<=0)
			return isHaveReject;
		// The result is true when any detail has goodState 1; the loop keeps going after the first
		// match, but that does not change the result.
		for (SaleBillDetail saleBillDetail : saleBillDetails) {
			if (saleBillDetail.getGoodState() == 1)
				isHaveReject = true;
		}
		return isHaveReject;
	}

	/*
	* 获取没有提交的销售单明细
	* */
	public List<SaleBillDetail> getUnsumbitSaleBillDetails(Long goodsid , int billType){
		// Returns details for the goods in bills selected by getCursorByBillType, which means
		// bills that are still draft or under audit. On any exception it logs and returns the list
		// as it stood, which is empty unless the final query had already finished.
		Cursor cursor = null;
		List<SaleBillDetail> saleBillDetails = new ArrayList<SaleBillDetail>();
		try {
			cursor = getCursorByBillType(billType);
			int count = cursor.getCount();
			if (count > 0){
				String lids = "";
				// Joins the bill lids into a comma list, for example lids 5, 9 and 12 become
				// "5,9,12". They are read with getLong, so only numbers are inlined into the IN
				// clause.
				for (int i = 0; i < count; i++){
					if (cursor.moveToNext()){
						lids += cursor.getLong(0);
						if (i < count - 1)
							lids += ",";
					}else{
						break;
					}
				}
				if(StringUtils.isNotEmpty(lids)){
					String selection = "WHERE goodsid=? AND lbillId in (" + lids + ")";
					// The goods id is the only bound parameter, because the lid list is already
					// part of the SQL text.
					saleBillDetails = queryRaw(selection, String.valueOf(goodsid));
				}
			}
		} catch (Exception e) {
		    Log.e(TAG, "getUnsumbitSaleBillDetails error = " + e.getMessage());
		}finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return saleBillDetails;
	}

	/**
	 * Returns a cursor over lid values from T_SALEBILL; the caller owns it and has to close it.
	 */
	private Cursor getCursorByBillType(int billType){
		Cursor cursor = null;
		// Constants.INTENT_TYPE_VALUE is global state, so the same call returns different bills
		// depending on whether the app is in the bill-deliver flow.
		if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.UNSIGN_ORDER.getValue() ) && Constants.INTENT_TYPE_VALUE == Constants.IntentType.BillDeliver.getValue()){
			// Arguments in order: DRAFT, AUDIT, UNSIGN_ORDER, AUDIT, NORMAL. A NORMAL or
			// UNSIGN_ORDER caller in deliver mode therefore gets draft or audited unsigned orders
			// plus audited normal bills.
			String sql =  "select lid from T_SALEBILL where ((state=? or state=?) and type=?) or (state=? and type=?)";
			cursor = getDatabase().rawQuery(sql, new String[]{String.valueOf(Constants.BillState.DRAFT.getValue()),String.valueOf(Constants.BillState.AUDIT.getValue())
					,String.valueOf(Constants.BillType.UNSIGN_ORDER.getValue()), String.valueOf(Constants.BillState.AUDIT.getValue()), String.valueOf(Constants.BillType.NORMAL.getValue())});
		}else{

			// Any other case selects draft or audited bills of exactly the requested type.
			String sql = "select lid from T_SALEBILL"
					+ " where (state=? or state=?) and type=?";
			cursor = getDatabase().rawQuery(
					sql,
					new String[] {
							String.valueOf(Constants.BillState.DRAFT.getValue()),
							String.valueOf(Constants.BillState.AUDIT.getValue()),
							String.valueOf(billType) });
		}
		return cursor;
	}

	/**
	 * 获取和传入billType同一种类型的、与指定商品匹配的、没有提交过的销售单明细。
	 */
	public List<SaleBillDetail> getUnsumbitSaleBillDetails(Long goodsid,Long preOrderBillId , int billType) {
		// Does the same lid-list lookup as the two-argument overload, but without a try block, so
		// database exceptions reach the caller. The cursor is closed on both the empty path and
		// the normal path.
		List<SaleBillDetail> saleBillDetails = new ArrayList<SaleBillDetail>();
		Cursor cursor = getCursorByBillType(billType);
		if (cursor.getCount() == 0){
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			return saleBillDetails;
		}
		int count = cursor.getCount();
		String lids = "";
		for (int i = 0; i < count; i++){
			if (cursor.moveToNext()){
				lids += cursor.getLong(0);
				if (i < count - 1)
					lids += ",";
			}else{
				break;
			}
		}
		if(StringUtils.isNotEmpty(lids)){
			String selection = "WHERE goodsid=? AND lbillId in (" + lids + ")";
			saleBillDetails = queryRaw(selection, String.valueOf(goodsid));
		}
		if(cursor != null && ! cursor.isClosed())
			cursor.close();
		return saleBillDetails;
	}

	/**
	 * 是否是开单的退货
	 *
	 * @param billType
	 * @param saleBillDetail
	 * @return
	 */
	private boolean isRejectInSalebill(int billType, SaleBillDetail saleBillDetail) {
		// A detail counts as a return only on NORMAL or REJECTED_ORDER bills, and only when its
		// quantity is negative or its goodState equals GoodState.REJECT. Both checks test for null
		// first, so unset fields simply do not match.
		if ((billType == Constants.BillType.NORMAL.getValue()
				&& ((null != saleBillDetail.getQuantity() && saleBillDetail.getQuantity() < 0) ||
				(null != saleBillDetail.getGoodState() && saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue())))
				|| (billType == Constants.BillType.REJECTED_ORDER.getValue() && (null != saleBillDetail.getQuantity() && saleBillDetail.getQuantity() < 0 ||
                        null != saleBillDetail.getGoodState() && saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()))) {
			return true;
		}
		return false;
	}

	/**
	 * 将hashTable根据转化系数值由大到小排序
	 *
	 * @param table
	 * @return
	 */
	private List<SaleBillDetail> sortUnits(Hashtable<String, SaleBillDetail> table) {
		// Copies the entries into a list and sorts them by current unit factor, largest first, so
		// a unit with factor 12 comes before one with factor 1. Collections.sort is stable, so
		// equal factors keep the Hashtable's iteration order.
		List<Map.Entry<String, SaleBillDetail>> list = new ArrayList<Map.Entry<String, SaleBillDetail>>(table.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, SaleBillDetail>>() {
			public int compare(Map.Entry<String, SaleBillDetail> o1,
							   Map.Entry<String, SaleBillDetail> o2) {
				// The call is safe only because getTotalQuantity always stores a non-null factor
				// (0 if missing).
				return o2.getValue().getCurrUnitFactor()
						.compareTo(o1.getValue().getCurrUnitFactor());
			}
		});

		List<SaleBillDetail> sortUnits = new ArrayList<>();
		for (Map.Entry<String, SaleBillDetail> entry : list) {
			sortUnits.add(entry.getValue());
		}
		return sortUnits;

	}

	/**
	 * 获取销售清单单据的合计信息
	 * @return
	 */
	public String getTotalQuantity(int billType, List<SaleBillDetail> saleBillDetails) {
		// Builds the summary text: quantities are summed per unit name, split into sale and return
		// groups, and each group is listed from the largest unit factor to the smallest.
		String result = "";
		String resultSale = "";
		String resultReject = "";
		/**销售*/
		Hashtable<String, SaleBillDetail> saleUnits = new Hashtable<String, SaleBillDetail>();
		/**退货*/
		Hashtable<String, SaleBillDetail> rejectUnits = new Hashtable<String, SaleBillDetail>();
		for (int i = 0; i < saleBillDetails.size(); i++) {
			SaleBillDetail saleBillDetail = saleBillDetails.get(i);
			// The unit name is the Hashtable key, and Hashtable rejects null keys with
			// NullPointerException, so each detail passed in needs a current unit name.
			String key = saleBillDetail.getCurrUnitName();
			Hashtable<String, SaleBillDetail> tabels;
			if (isRejectInSalebill(billType, saleBillDetail)) {
				tabels = rejectUnits;
			} else {
				tabels = saleUnits;
			}
			SaleBillDetail tableSaleBillDetail;
			if (tabels.containsKey(key)) {
				tableSaleBillDetail = tabels.get(key);
			} else {
				// The first detail seen for a unit creates the accumulator and fixes that unit's
				// factor; later details with the same name add to its quantity only.
				tableSaleBillDetail = new SaleBillDetail();
				tableSaleBillDetail.setCurrUnitName(key);
				Double currUnitFactor = saleBillDetail.getCurrUnitFactor();
				if (currUnitFactor == null) {
					currUnitFactor = 0d;
				}
				tableSaleBillDetail.setCurrUnitFactor(currUnitFactor);
				tabels.put(key, tableSaleBillDetail);
			}
			// Details with a null quantity add nothing; the rest are added through
			// Utils.addTwoDouble.
			Double quantity = tableSaleBillDetail.getQuantity();
			if (quantity == null) {
				quantity = 0d;
			}
			if (saleBillDetail.getQuantity() != null) {
				quantity = Utils.addTwoDouble(quantity,
						saleBillDetail.getQuantity());
			}
			tableSaleBillDetail.setQuantity(quantity);
		}

		// Example for NORMAL: sale details 2 box, 3 bottle and 1 box plus a return of -1 bottle
		// give the groups box 3 and bottle 3 (box has the larger factor) and bottle -1.
		List<SaleBillDetail> saleTables = sortUnits(saleUnits);
		List<SaleBillDetail> rejectTables = sortUnits(rejectUnits);

		for (SaleBillDetail saleBillDetail : saleTables) {
			String quantity = Utils.formatDouble(saleBillDetail.getQuantity());
			// Removes a trailing ".0" from the formatted value, so 3.0 prints as "3" and 2.5 stays
			// "2.5".
			if (quantity.endsWith(".0")) {
				quantity = quantity.substring(0, quantity.length() - 2);
			}
			resultSale += quantity + saleBillDetail.getCurrUnitName();
		}
		for (SaleBillDetail saleBillDetail : rejectTables) {
			String quantity = Utils.formatDouble(saleBillDetail.getQuantity());
			if (quantity.endsWith(".0")) {
				quantity = quantity.substring(0, quantity.length() - 2);
			}
			resultReject += quantity + saleBillDetail.getCurrUnitName();
		}

		// Only NORMAL bills show returns. The 销: prefix appears only when both groups are present,
		// so the example above prints "销:3box3bottle 退:-1bottle".
		if (billType == Constants.BillType.NORMAL.getValue()) {

			if (!resultSale.equals("")) {
				result = "";
				if (!resultReject.equals("")) {
					result += "销:";
				}
				result += resultSale;
			} else {
				result = "";
			}

			// When only returns exist, the result starts with a space, as in " 退:-1bottle".
			if (!resultReject.equals("")) {
				result += " 退:" + resultReject;
			}
		} else {
			// For every other bill type only the sale text is returned, so details that
			// isRejectInSalebill routed to the return group (REJECTED_ORDER) are left out.
			result = resultSale;
		}
		return result;
	}

	/**
	 * Inlines the numbers into an IN list; for [4, 7] the SQL becomes "delete from ... where
	 * DETAIL_ATTACHMENT_NUM in (4,7)". Each element is converted with toString, so every element
	 * must be non-null.
	 */
	public void deleteByDetailAttachmentNum(List<Long> detailAttachmentNums) {
		String selection = " where DETAIL_ATTACHMENT_NUM in (";
		for (int i = 0; i < detailAttachmentNums.size(); i++) {
			if (i == 0) {
				selection += detailAttachmentNums.get(i).toString();
			} else {
				selection += "," + detailAttachmentNums.get(i).toString();
			}
		}
		selection += ")";
		String sql = "delete from " + getTablename() + selection;
		db.execSQL(sql);
	}
	/**
	 * Adds a brand filter for the goods subquery when the user has department-linked brand ids:
	 * goods of those brands or with brandId 0. The id text is inserted into the SQL as it is.
	 */
	private String whereBrandIds() {
		String ids = AppCache.getInstance().getUser().getDeptRelatedBrandIds();
		if (StringUtils.isNotEmpty(ids)) {
			return " and ( brandId  in (" + ids + ") or brandId is 0 )";
		}else {
			return  "";
		}
	}
	/**
	 * 获取已存在的未提交的相同商品信息
	 *
	 * @param goodsid
	 * @param backOnly
	 *            是否只需要退货的数据
	 * @param parentFlag
	 *            是否直接使用传入的goodsId来查询：true:parentId  false:id
	 * @param billType
     *            当前所开列表的单据类型
	 * @param excludeLid
	 * 			 排除的saleBillDetail的lid
	 * @return
	 */
	public List<SaleBillDetail> getUnsumbitExistSaleBillDetails(
			boolean parentFlag, Long goodsid, String warehouseId, boolean backOnly, int billType, Long preOrderBillId, Long excludeLid) {

		// Joins each detail (A) with its goods row (B), which is found by PARENTID when parentFlag
		// is set and by id otherwise. The subquery also pulls the goods' midUnitFactor and
		// unitFactorNew under B_ aliases.
		String sql = (parentFlag ? "select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew " +
				" from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where "
				+ " PARENTID" : "select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew " +
				" from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where "+ " id");
		// The ")" here closes the goods subquery after the brand filter. Details are limited to
		// draft or audited bills of the given type.
		sql += " = ? "+ whereBrandIds()+ ")" +
				" as B  where A.goodsid = b.id and "+
				" A.lbillId in (select lid from T_SALEBILL"
				+ " where"+ " (state=? or state=?) and type=?) "
				;

		// Each optional clause adds one "?" to the SQL, and the argument list below has to add its
		// value under the same condition and in the same order.
		if (backOnly) {// 退货数据
			sql += " and A.ISBACK = 1";
		}
		if (StringUtils.isNotEmpty(warehouseId)) {
			sql += " and A.WAREHOUSEID =?";
		}
		// -1 and null both mean no pre-order filter.
		if (preOrderBillId != null && preOrderBillId != -1) {
			sql += " and A.PREORDERBILLID =?";
		}
		// Excluding a lid leaves the detail being edited out of its own duplicate check; null or
		// values of 0 or less disable the exclusion.
		if (excludeLid != null && excludeLid > 0) {
			sql += " and A.lid <>?";
		}

		List<SaleBillDetail> saleBillDetails = new ArrayList<SaleBillDetail>();

		//相同商品、单据状态是草稿/审核、单据类型和传入的类型一样
		List<String> list =       new ArrayList<String>();
		// Argument order: goods id, DRAFT, AUDIT, bill type, then warehouse, pre-order and
		// excluded lid when their clauses were added.
		list.add(String.valueOf(goodsid));
		list.add(String.valueOf(Constants.BillState.DRAFT.getValue()));
		list.add(String.valueOf(Constants.BillState.AUDIT.getValue()));
		list.add(String.valueOf(billType));
		if (StringUtils.isNotEmpty(warehouseId)) {
			list.add(warehouseId);
		}
		if (preOrderBillId != null && preOrderBillId != -1) {
			list.add(String.valueOf(preOrderBillId));
		}
		if (excludeLid != null && excludeLid > 0) {
			list.add(String.valueOf(excludeLid));
		}

		String[] selectionArgs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			selectionArgs[i] = list.get(i);
		}

		Cursor cursor = getDatabase().rawQuery(sql,
				selectionArgs);
		if(cursor.getCount()==0){
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			return saleBillDetails;
		}
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			if (cursor.moveToNext()) {
				// Offset 0 works because A.* comes first in the select and keeps the table's
				// column order; the B_ columns follow it.
				SaleBillDetail entity= readEntity(cursor, 0);
				// The factors are replaced with the goods table's values, so the unit factor that
				// readEntity read from the detail row is overwritten by the goods' unitFactorNew.
				Double mid_unitFactor = cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor"));
				entity.setMidUnitFactor(mid_unitFactor);
				Double unitFactor = cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew"));
				entity.setUnitFactor(unitFactor);
				saleBillDetails.add(entity);
			}else{
				break;
			}
		}
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return saleBillDetails;
	}


	/**
	 * Same query as the overload above, without the excluded-lid clause; this one also handles a
	 * null cursor before reading the count.
	 */
	public List<SaleBillDetail> getUnsumbitExistSaleBillDetails(boolean parentFlag, Long goodsid,String warehouseId, boolean backOnly, int billType,Long preOrderBillId) {
		String sql = (parentFlag ? "select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where " + " PARENTID" :
				"select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where "
						+ " id");
		sql += " = ? "+ whereBrandIds()+ ") as B  where A.goodsid = b.id and " + " A.lbillId in (select lid from T_SALEBILL"
				+ " where"+ " (state=? or state=?) and type=?) ";
		if (backOnly){//退货
			sql += " and A.ISBACK = 1";
		}
		if(StringUtils.isNotEmpty(warehouseId)){
			sql += " and A.WAREHOUSEID =?";
		}
		if(preOrderBillId != null && preOrderBillId != -1){
			sql += " and A.PREORDERBILLID =?";
		}

		List<SaleBillDetail> saleBillDetails = new ArrayList<SaleBillDetail>();

		//相同商品、单据状态是草稿/审核、单据类型和传入的类型一样
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(goodsid));
		list.add(String.valueOf(Constants.BillState.DRAFT.getValue()));
		list.add(String.valueOf(Constants.BillState.AUDIT.getValue()));
		list.add(String.valueOf(billType));
		if (StringUtils.isNotEmpty(warehouseId)) {
			list.add(warehouseId);
		}
		if (preOrderBillId != null && preOrderBillId != -1) {
			list.add(String.valueOf(preOrderBillId));
		}

		String[] selectionArgs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			selectionArgs[i] = list.get(i);
		}

		Cursor cursor = getDatabase().rawQuery(sql,
				selectionArgs);
		if(cursor==null||cursor.getCount()==0){
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			return saleBillDetails;
		}
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			if (cursor.moveToNext()) {
				SaleBillDetail entity= readEntity(cursor, 0);
				Double mid_unitFactor = cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor"));
				entity.setMidUnitFactor(mid_unitFactor);
				Double unitFactor = cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew"));
				entity.setUnitFactor(unitFactor);
				saleBillDetails.add(entity);
			}else{
				break;
			}
		}
		cursor.close();
		return saleBillDetails;
	}


	/**
	 * 获取用于预订单提交的、spu相同的、未提交的退货项。(仍然需要根据预订单和预订单明细过滤)
	 * @param parentFlag
	 * @param goodsid
	 * @param billType
	 * @param preOrderBillId
	 * @param preOrderBillDetailId
	 * @return
	 */
	public Double getUnsumbitSaleBillDetailsQuanlityForPreOrder(boolean parentFlag,Long goodsid , int billType,Long preOrderBillId,Long preOrderBillDetailId) {

		// Sums, in base units, the return quantity (ISBACK = 1) of matching goods in draft or
		// audited bills of the given type. It can be narrowed to one pre-order and one pre-order
		// line, and it returns 0.0 when nothing matches.
		String sql = (parentFlag ? "select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where " + " PARENTID" :
				"select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where "
						+ " id");
		sql += " = ? "+ whereBrandIds()+ ") as B  where A.goodsid = b.id and " + " A.lbillId in (select lid from T_SALEBILL"
				+ " where"+ " (state=? or state=?) and type=?) ";
		sql += " and A.ISBACK = 1";//只取退货

		if(preOrderBillId != null && preOrderBillId != -1){
			sql += " and A.PREORDERBILLID =?";
		}
		// As with the pre-order id, -1 or null means no filter on the pre-order line.
		if(preOrderBillDetailId != null && preOrderBillDetailId != -1){
			sql += " and A.PREORDERBILL_DETAILID =?";
		}

		List<SaleBillDetail> saleBillDetails = new ArrayList<SaleBillDetail>();

		//相同商品、单据状态是草稿/审核、单据类型和传入的类型一样
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(goodsid));
		list.add(String.valueOf(Constants.BillState.DRAFT.getValue()));
		list.add(String.valueOf(Constants.BillState.AUDIT.getValue()));
		list.add(String.valueOf(billType));

		if(preOrderBillId != null && preOrderBillId != -1){
			list.add(String.valueOf(preOrderBillId));
		}
		if(preOrderBillDetailId != null && preOrderBillDetailId != -1){
			list.add(String.valueOf(preOrderBillDetailId));
		}

		String[] selectionArgs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			selectionArgs[i] = list.get(i);
		}
		Cursor cursor = null;
		// Read errors are logged, and the sum then covers only the rows read before the failure;
		// the cursor is closed in finally either way.
		try {
			cursor = getDatabase().rawQuery(sql, selectionArgs);
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				return 0.0;
			}
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				if (cursor.moveToNext()) {
					SaleBillDetail entity = readEntity(cursor, 0);
					Double mid_unitFactor = cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor"));
					entity.setMidUnitFactor(mid_unitFactor);
					Double unitFactor = cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew"));
					entity.setUnitFactor(unitFactor);
					saleBillDetails.add(entity);
				} else {
					break;
				}
			}
		} catch (Exception e) {
		    Log.e(TAG, "getUnsumbitSaleBillDetailsQuanlityForPreOrder error = " + e.getMessage());
		}finally {
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// Each row is converted to base units from its current unit id, its quantity and the
		// goods' unit and middle factors taken from the join, and the results are added with
		// Utils.addTwoDouble.
		Double quantity=0.0;
		for (SaleBillDetail saleBillDetail : saleBillDetails) {
			quantity= Utils.addTwoDouble(quantity,  Utils.toBaseUnitQuantityByUnitId(saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(), saleBillDetail.getUnitFactor(), saleBillDetail.getMidUnitFactor()));
		}
		return quantity;
	}


	/**
	 * 获取用于预订单提交的、spu相同的、未提交的退货项。(排除当前项！，同时根据预订单和预订单明细过滤)。
	 * @param parentFlag
	 * @param goodsid
	 * @param billType
	 * @param preOrderBillId
	 * @param preOrderBillDetailId
	 * @return
	 */
	public Double getUnsumbitExistSaleBillDetailsQuanlityForPreOrder(boolean parentFlag,Long goodsid , int billType,Long preOrderBillId,Long preOrderBillDetailId,Long excludeLid) {

		// Same base-unit return total as the method above, but leaves out the detail with
		// excludeLid when that id is positive. It has no try block, so query errors reach the
		// caller.
		String sql = (parentFlag ? "select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where " + " PARENTID" :
				"select A.*,B.midUnitFactor as B_midUnitFactor ,B.unitFactorNew as B_unitFactorNew from T_SALEBILLDETAIL as A,(select id,midUnitFactor,unitFactorNew from T_DOC_GOODS where "
						+ " id");
		sql += " = ? "+ whereBrandIds()+ " ) as B  where A.goodsid = b.id and " + " A.lbillId in (select lid from T_SALEBILL"
				+ " where"+ " (state=? or state=?) and type=?) ";
		sql += " and A.ISBACK = 1";//只取退货

		if(preOrderBillId != null && preOrderBillId != -1){
			sql += " and A.PREORDERBILLID =?";
		}
		if(preOrderBillDetailId != null && preOrderBillDetailId != -1){
			sql += " and A.PREORDERBILL_DETAILID =?";
		}
		if (excludeLid != null && excludeLid > 0) {
			sql += " and A.lid <>?";
		}

		List<SaleBillDetail> saleBillDetails = new ArrayList<SaleBillDetail>();

		//相同商品、单据状态是草稿/审核、单据类型和传入的类型一样
		List<String> list = new ArrayList<String>();
		list.add(String.valueOf(goodsid));
		list.add(String.valueOf(Constants.BillState.DRAFT.getValue()));
		list.add(String.valueOf(Constants.BillState.AUDIT.getValue()));
		list.add(String.valueOf(billType));

		if(preOrderBillId != null && preOrderBillId != -1){
			list.add(String.valueOf(preOrderBillId));
		}
		if(preOrderBillDetailId != null && preOrderBillDetailId != -1){
			list.add(String.valueOf(preOrderBillDetailId));
		}
		if(excludeLid != null && excludeLid >0 ){
			list.add(String.valueOf(excludeLid));
		}

		String[] selectionArgs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			selectionArgs[i] = list.get(i);
		}

		Cursor cursor = getDatabase().rawQuery(sql,
				selectionArgs);
		// getCount is called before any null check, so this method expects rawQuery to return a
		// cursor.
		if(cursor.getCount()==0){
			if(cursor != null && !cursor.isClosed())
				cursor.close();
			return 0.0;
		}
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			if (cursor.moveToNext()) {
				SaleBillDetail entity= readEntity(cursor, 0);
				Double mid_unitFactor = cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor"));
				entity.setMidUnitFactor(mid_unitFactor);
				Double unitFactor = cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew"));
				entity.setUnitFactor(unitFactor);
				saleBillDetails.add(entity);
			}else{
				break;
			}
		}
		if(cursor != null && !cursor.isClosed()){
			cursor.close();
		}
		Double quantity=0.0;
		for (SaleBillDetail saleBillDetail : saleBillDetails) {
			quantity= Utils.addTwoDouble(quantity,  Utils.toBaseUnitQuantityByUnitId(saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(), saleBillDetail.getUnitFactor(), saleBillDetail.getMidUnitFactor()));
		}
		return quantity;
	}

	/**
	 * 根据SQL语句生成供后台数据核对的JSONArray对象
	 *
	 * @param sql
	 *            生成的语句
	 * @return 返回JSONArray对象
	 */
	public JSONArray getDataCheckEntities(String sql) {
		// Runs the SQL it is given, with no arguments, and turns each result row into a JSON
		// object tagged with the current user's cid and uid. Column values are exported as
		// strings.
		Cursor cursor = null;
		JSONArray array = new JSONArray();
		try {
			cursor = getDatabase().rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					JSONObject object = new JSONObject();
					object.put("cid", AppCache.getInstance().getUser().getCid());
					object.put("uid", AppCache.getInstance().getUser().getId());
					// Column 0 is not exported; columns 1 onward are stored under their column
					// names.
					for (int i = 1; i < cursor.getColumnCount(); i++) {// 跳过下标为0的列
						object.put(cursor.getColumnName(i),
								cursor.getString(i));
					}
					// A row that has a billNo column also gets that bill's header and detail rows,
					// from getInspectDetails, under "Result".
					if (object.has("billNo")) {// 有单号时附加单据明细
						JSONObject saleBillDetailObject = getInspectDetails(object
								.getString("billNo"));
						object.put("Result", saleBillDetailObject);
					}

					array.put(object);
				}
			}
		} catch (SQLiteException e) {
			// On an SQL or JSON error the array returned holds the rows built before the failure.
			Log.e(TAG, "error = " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "error = " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return array;
	}

	/**
	 * 获取单据的底层详细数据，用于后台数据核对
	 *
	 * @param saleBillNo
	 *            单据id
	 * @return
	 */
	public JSONObject getInspectDetails(String saleBillNo) {
		// Returns {"salebill": [...], "salebillDetail": [...]} for one bill number. Each row's
		// columns after index 0 are stored as strings, and details are matched on the BILLID
		// column that holds the bill number.
		JSONObject object = new JSONObject();
		Cursor cursorSaleBill = null;
		Cursor cursorSaleBillDetail = null;
		try {
			String selection = "select * from T_SALEBILL where billNo = ?";
			String[] selectionArg = new String[] { saleBillNo };
			cursorSaleBill = getDatabase().rawQuery(selection, selectionArg);

			JSONArray mSaleBillArray = new JSONArray();
			if (cursorSaleBill != null && cursorSaleBill.getCount() > 0) {
				while (cursorSaleBill.moveToNext()) {
					JSONObject saleBillObject = new JSONObject();
					for (int i = 1; i < cursorSaleBill.getColumnCount(); i++) {// 跳过下标为0的列

						saleBillObject.put(cursorSaleBill.getColumnName(i),
								cursorSaleBill.getString(i));

					}
					mSaleBillArray.put(saleBillObject);
				}
			}
			object.put("salebill", mSaleBillArray);
			// The detail query runs only after "salebill" has been added, so after an error in the
			// first part neither key may be present.
			String selectionSaleDetail = "select * from T_SALEBILLDETAIL where billId = ?";
			String[] selectionArgSaleDetail = new String[] { saleBillNo };
			cursorSaleBillDetail = getDatabase().rawQuery(selectionSaleDetail,
					selectionArgSaleDetail);

			JSONArray mSaleBillDetailArray = new JSONArray();
			if (cursorSaleBillDetail != null
					&& cursorSaleBillDetail.getCount() > 0) {
				while (cursorSaleBillDetail.moveToNext()) {
					JSONObject saleBillDetailObject = new JSONObject();
					for (int i = 1; i < cursorSaleBillDetail.getColumnCount(); i++) {// 跳过下标为0的列
						saleBillDetailObject.put(
								cursorSaleBillDetail.getColumnName(i),
								cursorSaleBillDetail.getString(i));
					}
					mSaleBillDetailArray.put(saleBillDetailObject);
				}
			}
			object.put("salebillDetail", mSaleBillDetailArray);
		} catch (JSONException e) {
			Log.e(TAG, "error = " + e.getMessage());
		} catch (SQLiteException e) {
		    Log.e(TAG, "error = " + e.getMessage());
		}finally {
			if (cursorSaleBill != null && !cursorSaleBill.isClosed()) {
				cursorSaleBill.close();
			}
			if (cursorSaleBillDetail != null && !cursorSaleBillDetail.isClosed()) {
				cursorSaleBillDetail.close();
			}
		}
		return object;
	}
}
