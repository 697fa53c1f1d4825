/*
 * Maps SaleBillDetail entities to rows of the T_LOANBILLDETAIL SQLite table through greenDAO's
 * AbstractDao, and adds query helpers over that table. createTable fixes the column layout.
 * bindValues writes fields into 1-based statement slots, and readEntity reads them back from
 * 0-based cursor columns shifted by an offset, so both must stay aligned with the Properties
 * ordinals. The helpers join details to their header rows in T_LOANBILL (LBILLID to lid, or BILLID
 * to billNo) and sometimes to T_DOC_GOODS for unit factors. They then return entity lists, sum
 * quantities in base units, or export raw rows as JSON. getTotalQuantity turns a given detail list
 * into a per-unit display string.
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
import com.calnoren.saas.commons.Constants.BillState;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.GoodsRemark;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for table T_LOANBILLDETAIL.
 */
public class LoanBillDetailDao extends AbstractDao<SaleBillDetail, Long> {

	private static final String TAG = "LoanBillDetailDao";

	public static final String TABLENAME = "T_LOANBILLDETAIL";

	/**
	 * Not final, and loadByPage reads it on every call, so changing it changes the page size of
	 * later calls.
	 */
	public static int PAGESIZE = 15;

	/** Properties of entity SaleBillDetail. Can be used for QueryBuilder and for referencing column names. */
	public static class Properties {
		/**
		 * Each ordinal is the cursor column position that readEntity reads as offset + ordinal,
		 * and one less than the slot bindValues uses: goodsId, ordinal 7, is bound at slot 8.
		 */
		public final static Property LId = new Property(0, Long.class, "lid", true, "LID");
		public final static Property LbillId = new Property(1, Long.class, "lbillId", false, "LBILLID");
		public final static Property Id = new Property(2, Long.class, "id", false, "ID");
		/**
		 * The property is billNo but the column is BILLID; getLatestPD joins this column to
		 * T_LOANBILL.BILLNO, so it holds the bill number, not a numeric id.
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
		 * The entity's quantity is neither written to nor read from this column; bindValues and
		 * readEntity use QUANTITYNEW at ordinal 25 instead.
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
		public final static Property detailAttachmentNum = new Property(37, String.class, "detailAttachmentNum", false, "DETAIL_ATTACHMENT_NUM");
		public final static Property preOrderBillDetailId = new Property(38, Long.class, "preOrderBillDetailId", false, "PREORDERBILL_DETAILID");
		public final static Property dateRemark = new Property(39, String.class, "dateRemark", false, "DATEREMARK");
		/**
		 * The column name SPWCIFYDATEOPT is also used in createTable; both spellings must stay
		 * identical or inserts and reads fail to match the schema.
		 */
		public final static Property specifyDateOpt = new Property(40, String.class, "specifyDateOpt", false, "SPWCIFYDATEOPT");
		public final static Property specifyDateValue = new Property(41, String.class, "specifyDateValue", false, "SPECIFYDATEVALUE");
		public final static Property acceptAdjust = new Property(42, Integer.class, "acceptAdjust", false, "ACCEPTADJUST");
		/**
		 * From here on the column names are camel case and equal to the property names, as in
		 * createTable.
		 */
		public final static Property productionDateSource = new Property(43, Integer.class, "productionDateSource", false, "productionDateSource");
		public final static Property parentId = new Property(44, Integer.class, "parentId", false, "parentId");

		public final static Property guidePrice = new Property(45, Double.class, "guidePrice", false, "guidePrice"); // 指导价
		public final static Property priceDiscountRate = new Property(46, Double.class, "priceDiscountRate", false, "priceDiscountRate"); // 指导价折扣率
		public final static Property source = new Property(47, String.class, "source", false, "source"); // 来源单据的类型（调出单、领用出库单）
		public final static Property sourceId = new Property(48, String.class, "sourceId", false, "sourceId"); // 来源单据的ID
		public final static Property loanBillDetailId = new Property(49, String.class, "loanBillDetailId", false, "loanBillDetailId"); // 对应领用单详情ID

	}

	public LoanBillDetailDao(DaoConfig config) {
		super(config);
	}

	/**
	 * The session form lets greenDAO link this DAO with the other DAOs of the same DaoSession.
	 */
	public LoanBillDetailDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With IF NOT EXISTS, running the statement again on an existing table is a no-op instead
		// of an error.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		StringBuilder builder = new StringBuilder("CREATE TABLE ");
		builder.append(constraint);
		builder.append("'");
		builder.append(TABLENAME);
		builder.append("' (");
		// LID is the greenDAO key; updateKeyAfterInsert copies the row id SQLite assigns back into
		// the entity.
		builder.append("'LID' INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append("'LBILLID' INTEGER ,");
		builder.append("'ID' INTEGER ,");
		builder.append("'BILLID' TEXT ,");
		builder.append("'INOUTFLAG' INTEGER ,");
		builder.append("'SEQ' INTEGER ,");
		builder.append("'WAREHOUSEID' INTEGER ,");
		builder.append("'GOODSID' INTEGER ,");
		builder.append("'GOODSNAME' TEXT ,");
		builder.append("'BARCODE' TEXT ,");
		builder.append("'BATCHNO' TEXT ,");
		builder.append("'CURRUNITNAME' TEXT ,");
		builder.append("'CURRUNITFACTOR' INTEGER ,");
		builder.append("'QUANTITY' INTEGER ,");
		builder.append("'ORIGPRICE' NUMERIC(10,2) ,");
		builder.append("'REALPRICE' NUMERIC(10,2) ,");
		builder.append("'COSTPRICE' NUMERIC(10,2) ,");
		builder.append("'SUBAMOUNT' NUMERIC(10,2) ,");
		builder.append("'DISCOUNT' INTEGER ,");
		builder.append("'PKGUNITNAME' TEXT ,");
		// BASEUNITNAME is declared without a type, so SQLite gives it no type affinity and keeps
		// each value as bound; bindValues binds strings there.
		builder.append("'BASEUNITNAME' ");
		builder.append(" ,'REMARK' TEXT ,");
		builder.append("'UNITFACTOR' INTEGER ,");
		builder.append("'BASEBARCODE' TEXT ,");
		builder.append("'PKGBARCODE' TEXT");
		// The NEW columns hold decimal quantity and factors at scale 4; bindValues writes the
		// entity's quantity, unitFactor and currUnitFactor into these, not into the integer
		// columns declared above.
		builder.append(",'QUANTITYNEW' NUMERIC(24,4)");
		builder.append(",'UNITFACTORNEW' NUMERIC(24,4)");
		builder.append(",'CURRUNITFACTORNEW' NUMERIC(24,4)");
		builder.append(",'CURRUNITFACTORNAME' TEXT");
		builder.append(",'PRODUCTIONDATE' TEXT");
		builder.append(",'PRODUCTIONDATESTATE' INTEGER");
		builder.append(",'ISBACK' INTEGER");
		builder.append(",'GOODSTATE' INTEGER");
		builder.append(",'CURRUNITID' TEXT");
		builder.append(",'GOODSTASTEDETAIL' TEXT");
		builder.append(",'PREORDERBILLID' INTEGER");
		builder.append(",'PREORDERBILLNO' TEXT");
		builder.append(",'DETAIL_ATTACHMENT_NUM' INTEGER");
		builder.append(",'PREORDERBILL_DETAILID' INTEGER");
		builder.append(",'DATEREMARK' TEXT");
		builder.append(",'SPWCIFYDATEOPT' TEXT");
		builder.append(",'SPECIFYDATEVALUE' TEXT");
		builder.append(",'ACCEPTADJUST' INTEGER");

		builder.append(",'productionDateSource' INTEGER");
		builder.append(",'parentId' INTEGER");
		builder.append(",'guidePrice' NUMERIC(10,4)");// 指导价
		// The declared precision is not enforced by SQLite; values are stored with NUMERIC
		// affinity as bound.
		builder.append(",'priceDiscountRate' NUMERIC(4,4)");// 折扣率

		// 来源单据的类型（调出单、领用出库单）
		builder.append(",'source' TEXT");
		// 来源单据的ID
		builder.append(",'sourceId' TEXT");
		// 对应领用单详情ID
		builder.append(",'loanBillDetailId' INTEGER");

		builder.append(");");

		// The whole CREATE statement is built as one string and run in a single execSQL call.
		db.execSQL(builder.toString());

	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		// ifExists avoids an error when the table is already gone.
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, SaleBillDetail entity) {
		// greenDAO reuses the prepared statement, so old bindings are cleared first; any slot left
		// unbound below is written as NULL.
		stmt.clearBindings();

		Long LId = entity.getLid();
		if (LId != null) {
			// When lid is null, slot 1 stays NULL and SQLite assigns the next AUTOINCREMENT value
			// on insert.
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

		// Slots 13 and 14 (CURRUNITFACTOR, QUANTITY) are never bound, so those columns stay NULL;
		// the values go to slots 26 to 28.
		if (entity.getOrigPrice() != null) {
			stmt.bindDouble(15, entity.getOrigPrice());
		}

		if (entity.getRealPrice() != null) {
			stmt.bindDouble(16, entity.getRealPrice());
		} else {
			// A missing real price is stored as -1. readEntity turns any negative stored value
			// back into null.
			stmt.bindDouble(16, -1);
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

		// Slot 23 (UNITFACTOR) is skipped too; the unit factor goes to slot 27 (UNITFACTORNEW).
		if (entity.getBaseBarcode() != null) {
			stmt.bindString(24, entity.getBaseBarcode());
		}

		if (entity.getPkgBarcode() != null) {
			stmt.bindString(25, entity.getPkgBarcode());
		}

		if (entity.getQuantity() != null) {
			// Doubles land in the NUMERIC(24,4) columns, so fractional quantities such as 1.5
			// survive a round trip.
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
		if (entity.getGoodsTasteDetail() != null) {
			// The taste list is stored as JSON text; readEntity parses it back as
			// List<GoodsTasteDetail>.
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

		// Bound with no null check, straight from the public field rather than a getter;
		// readEntity fills the same field directly.
		stmt.bindLong(44, entity.productionDateSource);

		if (entity.getParentId() != null) {
			stmt.bindLong(45, entity.getParentId());
		}
		if (entity.getGuidePrice() != null) {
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

		if (entity.getLoanBillDetailId() != null) {
			// Stored with bindLong into the INTEGER column, and readEntity reads it back with
			// getLong.
			stmt.bindLong(50, entity.getLoanBillDetailId());
		}

	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		int index = 0 + offset;
		// The key is the LID column at the given offset; a NULL value gives a null key instead of
		// 0.
		return cursor.isNull(index) ? null : cursor.getLong(index);
	}

	/** @inheritdoc */
	@Override
	public SaleBillDetail readEntity(Cursor cursor, int offset) {
		SaleBillDetail entity = new SaleBillDetail();
		// Delegates to the filling variant so the column mapping lives in one place.
		readEntity(cursor, entity, offset);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, SaleBillDetail entity, int offset) {
		// Apart from LID, numeric columns are read without isNull checks, so a NULL numeric column
		// comes back as 0 rather than null on SQLite cursors. The offset lets the join queries
		// call readEntity(cursor, 0) when A.* comes first.
		int index = 0 + offset;
		entity.setLid(cursor.isNull(index) ? null : cursor.getLong(index));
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
		// Ordinals 12 and 13 are skipped to match the unbound slots in bindValues.
		entity.setOrigPrice(cursor.getDouble(offset + 14));

		// 未设置实际价格时存储为 -1
		Double realPrice = cursor.getDouble(offset + 15);
		// getDouble returns a primitive, so the boxed value is never null; the test that matters
		// is the sign. The stored -1 (or any negative price) becomes null, and 0.0 is kept.
		if (realPrice != null && !(realPrice < 0)) {
			entity.setRealPrice(realPrice);
		} else {
			entity.setRealPrice(null);
		}
		entity.setCostPrice(cursor.getDouble(offset + 16));
		// The subtotal is kept only if a real price survived, so an unset price also clears
		// subAmount.
		if (entity.getRealPrice() != null) {
			entity.setSubAmount(cursor.getDouble(offset + 17));
		} else {
			entity.setSubAmount(null);
		}
		entity.setDiscount(cursor.getInt(offset + 18));
		entity.setPkgUnitName(cursor.getString(offset + 19));
		entity.setBaseUnitName(cursor.getString(offset + 20));
		entity.setRemark(cursor.getString(offset + 21));
		// Ordinal 22 (UNITFACTOR) is skipped; the unit factor comes from ordinal 26.
		entity.setBaseBarcode(cursor.getString(offset + 23));
		entity.setPkgBarcode(cursor.getString(offset + 24));
		entity.setQuantity(cursor.getDouble(offset + 25));
		entity.setUnitFactor(cursor.getDouble(offset + 26));
		entity.setCurrUnitFactor(cursor.getDouble(offset + 27));
		entity.setCurrUnitFactorName(cursor.getString(offset + 28));
		entity.setProductionDate(cursor.getString(offset + 29));
		entity.setProductionDateState(cursor.getInt(offset + 30));
		entity.setIsBack(cursor.getInt(offset + 31));
		entity.setGoodState(Integer.valueOf(cursor.getInt(offset + 32)));
		entity.setCurrUnitId(cursor.getString(offset + 33));

		// The TypeToken subclass keeps the generic List<GoodsTasteDetail> type at runtime for
		// Utils.jsonToObj. When the parse gives null, the entity's own taste list is left as it
		// was.
		Type tasteType = new TypeToken<List<GoodsTasteDetail>>() {
		}.getType();
		Object goodsTaste = Utils.jsonToObj(cursor.getString(offset + 34), tasteType);
		if (goodsTaste != null) {
			entity.setGoodsTasteDetail((List<GoodsTasteDetail>) goodsTaste);
		}

		entity.setPreOrderBillId(cursor.getLong(offset + 35));
		entity.setPreOrderBillNo(cursor.getString(offset + 36));
		entity.setDetailAttachmentNum(cursor.getLong(offset + 37));
		entity.setPreOrderBillDetailId(cursor.getLong(offset + 38));
		entity.setDateRemark(cursor.getString(offset + 39));
		entity.setSpecifyDateOpt(cursor.getString(offset + 40));
		entity.setSpecifyDateValue(cursor.getString(offset + 41));
		entity.setAcceptAdjust(cursor.getInt(offset + 42));
		// Assigned straight to the field, mirroring the unchecked bind in bindValues.
		entity.productionDateSource = cursor.getInt(offset + 43);
		entity.setParentId(cursor.getLong(offset + 44));

		// 指导价为 0 时视为未设置
		Double guidePrice = cursor.getDouble(offset + 45);
		// A stored 0, and a NULL that reads as 0, both mean no guide price.
		if (guidePrice != null && guidePrice.doubleValue() != 0.0) {
			entity.setGuidePrice(guidePrice);
		} else {
			entity.setGuidePrice(null);
		}
		Double discountRate = cursor.getDouble(offset + 46);
		// A zero rate is kept only alongside a guide price. For example, guide 12.5 and rate 0
		// give rate 0.0, while guide 0 and rate 0 give null for both. Non-zero rates are always
		// kept.
		if (discountRate.doubleValue() == 0.0) {
			entity.setPriceDiscountRate(entity.getGuidePrice() == null ? null : discountRate);
		} else {
			entity.setPriceDiscountRate(discountRate);
		}

		entity.setSource(cursor.getString(offset + 47));
		entity.setSourceId(cursor.getString(offset + 48));
		entity.setLoanBillDetailId(cursor.getLong(offset + 49));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(SaleBillDetail entity, long rowId) {
		// Called by greenDAO after insert so the entity carries its new primary key.
		entity.setLid(rowId);
		return rowId;
	}

	@Override
	public Long getKey(SaleBillDetail entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.getLid();
		} else {
			return null;
		}
	}

	@Override
	protected boolean isEntityUpdateable() {
		// Returning true lets greenDAO run update() and attach entities to its identity scope.
		return true;
	}

	/**
	 * 获取最后缓存的销售单明细，根据默认排序顺序返回
	 * 
	 * @param saleBillType
	 * @param consumerId
	 * @return List<SaleBillDetail>
	 */
	public List<SaleBillDetail> getLastCachedSaleBill(int saleBillType, String consumerId) {
		// The current user's remembered goods remarks decide which non-empty remarks are accepted.
		List<GoodsRemark> goodsList = AppCache.getInstance().getUser().getGoodsRemarkInRemember();

		List<SaleBillDetail> saleBillDetails = null;

		StringBuffer buffer = new StringBuffer();
		List<String> praList = new ArrayList<String>();
		int i = 0;
		// Builds one placeholder per remark, with commas between them, and collects the names in
		// the same order. Three remarks give "?,?,?" and three bind arguments.
		for (GoodsRemark goods : goodsList) {
			buffer.append("?");
			if (i < goodsList.size() - 1) {
				buffer.append(",");
			}
			praList.add(goods.getName());
			i++;
		}

		String whereCondition = "";
		// With remarks, rows with an empty or null remark or one of the listed remarks qualify;
		// without remarks, only empty or null ones do. Both forms keep details whose header has
		// the given type and consumer and is not a draft.
		if (buffer.length() > 0) {
			whereCondition = "where (remark is null or remark='' or " + String.format(" remark in (%s)", new Object[] { buffer.toString() });
			whereCondition += ") and lbillId in (select lid from T_LOANBILL where type=? and consumerid=? and state!=? order by lid DESC) order by lid DESC";
		} else {
			whereCondition = "where (remark is null or remark='') and lbillId in (select lid from T_LOANBILL where type=? and consumerid=? and state!=? order by lid DESC) order by lid DESC";
		}
		// Bind arguments must follow placeholder order: the remark names first, then type,
		// consumer and state for the subquery.
		List<String> paras = new ArrayList<String>();
		paras.addAll(praList);

		// The header type is bound from BillType.NORMAL.
		paras.add(String.valueOf(BillType.NORMAL.getValue()));
		paras.add(String.valueOf(consumerId));
		paras.add(String.valueOf(BillState.DRAFT.getValue()));

		String[] selectionArgs = new String[paras.size()];
		paras.toArray(selectionArgs);
		// queryRaw prefixes the entity select, so the string only supplies the WHERE and ORDER BY
		// parts; rows come newest LID first.
		saleBillDetails = queryRaw(whereCondition, selectionArgs);

		return saleBillDetails;
	}

	/**
	 * 根据商品ID获取C商品detail中的最新PD
	 * 
	 * @param goodsId
	 * @param saleBillType
	 * @return String
	 */
	public String getLatestPD(Long goodsId, int saleBillType) {
		// 先查询最后一次录入的保质期
		String sql = "select t2.* from T_LOANBILL t1 left join T_LOANBILLDETAIL t2 on t1.BILLNO=t2.BILLID ";
		// The bill type picks a bill-number pattern. In this plain string passed to rawQuery,
		// '%%XS%%' reaches SQL as written, and LIKE treats each % as a wildcard, so it matches the
		// same as '%XS%'. Types other than NORMAL and ORDER get no number filter.
		if (saleBillType == Constants.BillType.NORMAL.getValue()) {
			sql += "where goodsId=? and goodState=-1 and state=2 and BILLID LIKE '%%XS%%' order by lid desc LIMIT 1";
		} else if (saleBillType == Constants.BillType.ORDER.getValue()) {
			sql += "where goodsId=? and goodState=-1 and state=2 and BILLID LIKE '%%XD%%' order by lid desc LIMIT 1";
		} else {
			sql += "where goodsId=? and goodState=-1 and state=2 order by lid desc LIMIT 1";
		}
		// ORDER BY lid DESC with LIMIT 1 keeps only the newest matching detail for the goods id.
		Cursor cur = getDatabase().rawQuery(sql, new String[] { String.valueOf(goodsId) });
		if (cur != null && cur.getCount() != 0) {
			try {
				cur.moveToFirst();
				// The column is looked up by its name, PRODUCTIONDATE; the value may be null if
				// that row stored none.
				String productionDate = cur.getString(cur.getColumnIndex(Properties.productionDate.columnName));
				return productionDate;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// finally closes the cursor on both the return path and the exception path.
				cur.close();
				cur = null;
			}
		} else {
			if (cur != null && !cur.isClosed()) {
				cur.close();
				cur = null;
			}
		}
		// Reached when no row matched or the read threw; callers get "" rather than null in both
		// cases.
		return "";

	}

	/**
	 * 分页加载销售单明细
	 * 
	 * @param page
	 * @return
	 */
	public List<SaleBillDetail> loadByPage(int page) {
		String where = " ORDER BY LID DESC LIMIT ? OFFSET ?";
		// page is 1-based: page 1 gives offset 0, and page 3 gives offset 30 with the default
		// PAGESIZE of 15.
		int offset = PAGESIZE * (page - 1);
		return queryRaw(where, String.valueOf(PAGESIZE), String.valueOf(offset));
	}

	/**
	 * 根据销售单主表ID获取所有子表明细
	 * 
	 * @param lbillId
	 * @return List<SaleBillDetail>
	 */
	public List<SaleBillDetail> loadByLbillId(Long lbillId) {
		// Matches on the header's numeric lid, not on the bill number.
		return queryRaw(" WHERE LBILLID=?", String.valueOf(lbillId));
	}

	/**
	 * 根据销售单ID删除明细
	 * 
	 * @param saleBillId
	 */
	public void deleteBySaleBillId(String saleBillId) {
		// Removes every detail of one header by LBILLID; the id arrives as a string and SQLite
		// compares it against the INTEGER column.
		String sql = "delete from " + getTablename() + " where LBILLID=?";
		getDatabase().execSQL(sql, new String[] { saleBillId });
	}

	/**
	 * 销售单是否有退货商品
	 * 
	 * @param saleBillId
	 */
	public boolean checkSaleBillHasReject(String saleBillId) {
		// BILLID holds the bill number, so this method takes a bill number, unlike
		// deleteBySaleBillId, which takes the header lid.
		List<SaleBillDetail> details = queryRaw("where billId = ?", saleBillId);
		boolean flag = false;
		if (details != null && details.size() > 0) {
			for (SaleBillDetail saleBillDetail : details) {
				// A goodState of 1 marks the bill; readEntity always sets goodState, so the
				// unboxing here gets a value. The loop continues after a match, but the flag stays
				// true.
				if (saleBillDetail.getGoodState().intValue() == 1) {
					flag = true;
				}
			}

		}
		return flag;
	}

	/**
	 * 获取未提交销售单商品统计
	 * 
	 * @param goodsId
	 * @param saleBillType
	 * @return
	 */
	public List<SaleBillDetail> getUnsumbitSaleBillDetails(Long goodsId, int saleBillType) {
		// Two steps: header lids come from getCursorByBillType, then details for the goods id are
		// loaded whose LBILLID is among them.
		List<SaleBillDetail> billDetails = new ArrayList<SaleBillDetail>();
		Cursor cur = null;

		try {
			cur = getCursorByBillType(saleBillType);

			int count = cur.getCount();
			if (count > 0) {
				String ids = "";
				// The lids are inlined as a comma list, so lids 7 and 9 give "7,9"; they come from
				// an INTEGER column, not from caller text.
				for (int k = 0; k < count && cur.moveToNext(); k++) {
					ids = ids + cur.getLong(0);
					if (k < count - 1) {
						ids = ids + ",";
					}
				}
				if (StringUtils.isNotEmpty(ids)) {
					String where = "WHERE goodsid=? AND lbillId in (" + ids + ")";
					billDetails = queryRaw(where, String.valueOf(goodsId));
				}
			}
		} catch (Exception e) {
			// Any failure is only logged; the list returned is empty unless queryRaw had already
			// replaced it.
			Log.e(TAG, "getUnsumbitSaleBillDetails error = " + e.getMessage());
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return billDetails;
	}

	private Cursor getCursorByBillType(int saleBillType) {

		String where = "";
		Cursor cur = null;
		// In the deliver intent (global INTENT_TYPE_VALUE) with a NORMAL or UNSIGN_ORDER type, the
		// query takes UNSIGN_ORDER headers in draft or audit state plus NORMAL headers in audit
		// state only. Otherwise it takes draft or audit headers of the requested type. The caller
		// must close the returned cursor.
		if ((saleBillType == Constants.BillType.NORMAL.getValue() || saleBillType == Constants.BillType.UNSIGN_ORDER.getValue())
				&& Constants.INTENT_TYPE_VALUE == Constants.IntentType.BillDeliver.getValue()) {
			where = "select lid from T_LOANBILL where ((state=? or state=?) and type=?) or (state=? and type=?)";
			cur = getDatabase().rawQuery(
					where,
					new String[] { String.valueOf(BillState.DRAFT.getValue()), String.valueOf(BillState.AUDIT.getValue()),
							String.valueOf(BillType.UNSIGN_ORDER.getValue()), String.valueOf(BillState.AUDIT.getValue()), String.valueOf(BillType.NORMAL.getValue()) });
		} else {
			where = "select lid from T_LOANBILL where (state=? or state=?) and type=?";
			cur = getDatabase().rawQuery(where,
					new String[] { String.valueOf(BillState.DRAFT.getValue()), String.valueOf(BillState.AUDIT.getValue()), String.valueOf(saleBillType) });
		}

		return cur;
	}

	/**
	 * 获取未提交仓库商品统计
	 * 
	 * @param goodsId
	 * @param saleBillType
	 * @param warehouseId
	 * @return
	 */
	public List<SaleBillDetail> getUnsumbitSaleBillDetails(Long goodsId, Long warehouseId, int saleBillType) {
		List<SaleBillDetail> billDetails = new ArrayList<SaleBillDetail>();
		Cursor cursor = getCursorByBillType(saleBillType);
		// An empty header set closes the cursor and returns at once, so no "in ()" query is built.
		if (cursor.getCount() == 0) {
			cursor.close();
			return billDetails;
		}

		int count = cursor.getCount();
		String ids = "";
		for (int k = 0; k < count && cursor.moveToNext(); k++) {
			ids = ids + cursor.getLong(0);
			if (k < count - 1) {
				ids = ids + ",";
			}
		}
		if (StringUtils.isNotEmpty(ids)) {
			// Same as the two-argument overload but also limited to one warehouse; goods and
			// warehouse ids are bound in that order.
			String where = "WHERE goodsid=? AND warehouseid=? AND lbillId in (" + ids + ")";
			billDetails = queryRaw(where, String.valueOf(goodsId), String.valueOf(warehouseId));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return billDetails;
	}

	/**
	 * Only NORMAL and REJECTED_ORDER bills can have rejected lines. A detail counts as rejected
	 * when its quantity is negative (for example -2) or its goodState equals GoodState.REJECT.
	 * Every other bill type returns false.
	 */
	private boolean isRejectInSalebill(int salebillType, SaleBillDetail saleBillDetail) {
		if (salebillType == Constants.BillType.NORMAL.getValue()) {
			if (saleBillDetail.getQuantity() != null && saleBillDetail.getQuantity() < 0 ||
					saleBillDetail.getGoodState() != null && saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
				return true;
			}
			return false;
		} else if (salebillType == Constants.BillType.REJECTED_ORDER.getValue()) {
			if (saleBillDetail.getQuantity() != null && saleBillDetail.getQuantity() < 0 ||
					saleBillDetail.getGoodState() != null && saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Sorts the grouped details by currUnitFactor, largest first, so factors 24, 6 and 1 come out
	 * in that order. getTotalQuantity never stores a null factor, so compareTo does not see null.
	 */
	private List<SaleBillDetail> sortUnits(Hashtable<String, SaleBillDetail> units) {
		List<Entry<String, SaleBillDetail>> list = new ArrayList<Entry<String, SaleBillDetail>>(units.entrySet());
		Collections.sort(list, new Comparator<Entry<String, SaleBillDetail>>() {
			@Override
			public int compare(Entry<String, SaleBillDetail> lhs, Entry<String, SaleBillDetail> rhs) {
				return rhs.getValue().getCurrUnitFactor().compareTo(lhs.getValue().getCurrUnitFactor());
			}
		});

		List<SaleBillDetail> result = new ArrayList<SaleBillDetail>();
		for (Entry<String, SaleBillDetail> entry : list) {
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Splits the details into normal and rejected groups, sums quantities per unit name in each
	 * group, and renders each group as quantity plus unit name, largest unit first.
	 */
	public String getTotalQuantity(int billType, List<SaleBillDetail> billDetails) {
		Hashtable<String, SaleBillDetail> nuits = new Hashtable<String, SaleBillDetail>();
		Hashtable<String, SaleBillDetail> ruits = new Hashtable<String, SaleBillDetail>();

		for (int i = 0; i < billDetails.size(); i++) {

			SaleBillDetail detail = billDetails.get(i);
			String unitname = detail.getCurrUnitName();
			// isRejectInSalebill picks the table: ruits for rejected lines, nuits for the rest.
			Hashtable<String, SaleBillDetail> uits = isRejectInSalebill(billType, detail) ? ruits : nuits;

			SaleBillDetail unitDetail = null;
			// Groups are keyed by currUnitName. The first detail seen for a name fixes that
			// group's factor, and a null factor becomes 0.0 so it sorts last. Hashtable rejects
			// null keys, so a null unit name throws NullPointerException.
			if (uits.containsKey(unitname)) {
				unitDetail = uits.get(unitname);
			} else {
				unitDetail = new SaleBillDetail();
				unitDetail.setCurrUnitName(unitname);
				Double currUnitFactor = detail.getCurrUnitFactor();
				if (currUnitFactor == null) {
					currUnitFactor = 0.0d;
				}
				unitDetail.setCurrUnitFactor(currUnitFactor);
				uits.put(unitname, unitDetail);
			}

			// Keeps a running sum through Utils.addTwoDouble; details with a null quantity add
			// nothing.
			Double quantity = unitDetail.getQuantity() == null ? 0.0d : unitDetail.getQuantity();
			if (detail.getQuantity() != null) {
				quantity = Utils.addTwoDouble(quantity, detail.getQuantity());
			}
			unitDetail.setQuantity(quantity);
		}

		List<SaleBillDetail> salebillUits = sortUnits(nuits);
		List<SaleBillDetail> rejectUnits = sortUnits(ruits);

		String salebillUitString = "";
		for (SaleBillDetail detail : salebillUits) {
			String quantity = Utils.formatDouble(detail.getQuantity());
			// A formatted "3.0" is shown as "3", while "2.5" stays. Groups are joined with no
			// separator, each number directly followed by its unit name.
			if (quantity.endsWith(".0")) {
				quantity = quantity.substring(0, quantity.length() - 2);
			}
			salebillUitString += quantity + detail.getCurrUnitName();
		}

		String rejectUitString = "";
		for (SaleBillDetail detail : rejectUnits) {
			String quantity = Utils.formatDouble(detail.getQuantity());
			if (quantity.endsWith(".0")) {
				quantity = quantity.substring(0, quantity.length() - 2);
			}
			rejectUitString += quantity + detail.getCurrUnitName();
		}

		// Only NORMAL bills show the rejected part; for other types, only the normal groups are
		// returned.
		if (billType == BillType.NORMAL.getValue()) {
			if (!salebillUitString.equals("")) {
				// "" + "销:" is just "销:", so the sale prefix appears only when rejects also exist.
				// With sales "3U" and rejects "1U" the result is "销:3U 退:1U". With sales only it
				// is "3U", and with rejects only it is " 退:1U".
				salebillUitString = (rejectUitString.equals("") ? "" : "" + "销:") + salebillUitString;
			} else {
				salebillUitString = "";
			}
			if (!rejectUitString.equals("")) {
				salebillUitString += " 退:" + rejectUitString;
			}
		}
		return salebillUitString;
	}

	/**
	 * 根据标示删除detail
	 * 
	 * @param detailAttachmentNums
	 *            标示集合
	 */
	public void deleteByDetailAttachmentNum(List<Long> detailAttachmentNums) {
		// The numbers are inlined into the IN list, so [4, 7] gives "where DETAIL_ATTACHMENT_NUM
		// in (4,7)".
		String where = " where DETAIL_ATTACHMENT_NUM in (";
		for (int i = 0; i < detailAttachmentNums.size(); i++) {
			if (i == 0) {
				where += detailAttachmentNums.get(i).toString();
			} else {
				where += ("," + detailAttachmentNums.get(i).toString());
			}
		}
		where += ")";

		String sql = "delete from " + getTablename() + where;
		getDatabase().execSQL(sql);
	}

	/**
	 * 商品acl
	 * 
	 * @return
	 */
	private String whereBrandIds() {
		// The user's related brand ids are inserted verbatim inside IN (...). An empty value adds
		// no filter, and goods with brandId 0 always pass.
		String brandIds = AppCache.getInstance().getUser().getDeptRelatedBrandIds();
		String brandIdsCondition = "";
		if (StringUtils.isNotEmpty(brandIds)) {
			brandIdsCondition = " and ( brandId  in (" + brandIds + ") or brandId is 0 )";
		}
		return brandIdsCondition;
	}

	/**
	 * 获取未提交状态下的同品订货下的已存在的商品 category 预购单
	 * 
	 * @param isChild
	 * @param goodsId
	 * @param consumerId
	 * @return
	 */
	public List<SaleBillDetail> getUnsumbitExistSaleBillDetails(boolean isChild, Long goodsId, String consumerId, boolean preOrderBill, int saleBillType, Long preOrderid,
			Long billDetailId) {
		// isChild matches goods by PARENTID instead of id, so a parent goods id selects the
		// details of all its child goods.
		String goodsColumn = " id";
		if (isChild) {
			goodsColumn = " PARENTID";
		}
		// Subquery B selects the matching goods (brand-filtered) with midUnitFactor and
		// unitFactorNew aliased as B_ columns. A is limited to details whose header is in draft or
		// audit state and of the given type.
		String sql = "select A.*,B.midUnitFactor as B_midUnitFactor" + " ,B.unitFactorNew as B_unitFactorNew " + " from " + TABLENAME + " as A," + "("
				+ "select id,midUnitFactor,unitFactorNew from T_DOC_GOODS" + " where " + goodsColumn + " = ? " + whereBrandIds() + ") as B  where A.goodsid = b.id and "
				+ " A.lbillId in ( select lid from T_LOANBILL where  (state=? or state=?) and type=? " + ")" + " ";

		if (preOrderBill) {
			sql += " and A.ISBACK = 1";
		}
		// A non-empty consumerId is compared against WAREHOUSEID, not a consumer column.
		if (StringUtils.isNotEmpty(consumerId)) {
			sql += " and A.WAREHOUSEID =?";
		}

		// null or -1 means no pre-order filter.
		if (preOrderid != null && preOrderid != -1) {
			sql += " and A.PREORDERBILLID =?";
		}
		// A positive billDetailId leaves that detail itself out of the result via LID <>.
		if (billDetailId != null && billDetailId > 0) {
			sql += " and A.lid <>?";
		}

		List<SaleBillDetail> billDetails = new ArrayList<SaleBillDetail>();

		// Arguments are added in the same order as the optional clauses above; adding a clause
		// without its argument here would shift every later placeholder.
		List<String> paras = new ArrayList<String>();
		paras.add(String.valueOf(goodsId));
		paras.add(String.valueOf(BillState.DRAFT.getValue()));
		paras.add(String.valueOf(BillState.AUDIT.getValue()));
		paras.add(String.valueOf(saleBillType));

		if (StringUtils.isNotEmpty(consumerId)) {
			paras.add(String.valueOf(consumerId));
		}

		if (preOrderid != null && preOrderid != -1) {
			paras.add(String.valueOf(preOrderid));
		}

		if (billDetailId != null && billDetailId > 0) {
			paras.add(String.valueOf(billDetailId));
		}

		String[] selectionArgs = new String[paras.size()];
		for (int i = 0; i < paras.size(); i++) {
			selectionArgs[i] = paras.get(i);
		}

		Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
		if (cursor.getCount() == 0) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return billDetails;
		}
		int count = cursor.getCount();
		for (int k = 0; k < count && cursor.moveToNext(); k++) {
			// readEntity(cursor, 0) works because A.* are the leading columns. The extra B_
			// columns are read by name, and the goods table's unitFactorNew replaces the unit
			// factor read from the detail.
			SaleBillDetail detail = readEntity(cursor, 0);
			detail.setMidUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor")));
			detail.setUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew")));
			billDetails.add(detail);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return billDetails;

	}

	/**
	 * @category 预订单
	 */
	public List<SaleBillDetail> getUnsumbitExistSaleBillDetails(boolean isChild, Long goodsId, String consumerId, boolean preOrderBill, int saleBillType, Long preOrderid) {
		String goodsColumn = " id";
		if (isChild) {
			goodsColumn = " PARENTID";
		}
		String sql = "select A.*,B.midUnitFactor as B_midUnitFactor" + " ,B.unitFactorNew as B_unitFactorNew " + " from " + TABLENAME + " as A," + "("
				+ "select id,midUnitFactor,unitFactorNew from T_DOC_GOODS" + " where " + goodsColumn + " = ? " + whereBrandIds() + ") as B  where A.goodsid = b.id and "
				+ " A.lbillId in ( select lid from T_LOANBILL where  (state=? or state=?) and type=? " + ")" + " ";

		if (preOrderBill) {
			sql += " and A.ISBACK = 1";
		}
		if (StringUtils.isNotEmpty(consumerId)) {
			sql += " and A.WAREHOUSEID =?";
		}

		if (preOrderid != null && preOrderid != -1) {
			sql += " and A.PREORDERBILLID =?";
		}

		List<SaleBillDetail> billDetails = new ArrayList<SaleBillDetail>();

		List<String> paras = new ArrayList<String>();
		paras.add(String.valueOf(goodsId));
		paras.add(String.valueOf(BillState.DRAFT.getValue()));
		paras.add(String.valueOf(BillState.AUDIT.getValue()));
		paras.add(String.valueOf(saleBillType));
		if (StringUtils.isNotEmpty(consumerId)) {
			paras.add(String.valueOf(consumerId));
		}
		if (preOrderid != null && preOrderid != -1) {
			paras.add(String.valueOf(preOrderid));
		}
		String[] selectionArgs = new String[paras.size()];
		for (int i = 0; i < paras.size(); i++) {
			selectionArgs[i] = paras.get(i);
		}

		Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
		// Rows are mapped the same way as the overload above; the cursor is closed on both
		// branches before returning.
		if (cursor != null && cursor.getCount() != 0) {
			int count = cursor.getCount();
			for (int k = 0; k < count && cursor.moveToNext(); k++) {
				SaleBillDetail detail = readEntity(cursor, 0);
				detail.setMidUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor")));
				detail.setUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew")));
				billDetails.add(detail);
			}
			cursor.close();
			return billDetails;
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return billDetails;
		}

	}

	/**
	 * 预订单相关：获取未提交单据中预订商品的基本单位数量（isBack=1）
	 * 
	 * @param isChild
	 * @param goodsId
	 * @param billType
	 * @param preOrderBillId
	 * @param preOrderBillDetailId
	 * @return Double
	 */
	public Double getUnsumbitSaleBillDetailsQuanlityForPreOrder(boolean isChild, Long goodsId, int billType, Long preOrderBillId, Long preOrderBillDetailId) {
		// Only ISBACK = 1 details count, limited by pre-order bill and pre-order detail when those
		// ids are neither null nor -1.
		String goodsColumn = " id";
		if (isChild) {
			goodsColumn = " PARENTID";
		}

		String sql = "select A.*,B.midUnitFactor as B_midUnitFactor" + " ,B.unitFactorNew as B_unitFactorNew" + " from " + TABLENAME + " as A," + "("
				+ "select id,midUnitFactor,unitFactorNew from T_DOC_GOODS" + " where " + goodsColumn + " = ? " + whereBrandIds() + ") "

				+ "as B  where A.goodsid = b.id and "
				+ " A.lbillId in ( select lid from T_LOANBILL where  (state=? or state=?) and type=? " + ") and A.ISBACK = 1 ";
		if (preOrderBillId != null && preOrderBillId != -1) {
			sql += " and A.PREORDERBILLID" + " =?";
		}

		if (preOrderBillDetailId != null && preOrderBillDetailId != -1) {
			sql += " and A.PREORDERBILL_DETAILID =?";
		}

		List<SaleBillDetail> billDetails = new ArrayList<SaleBillDetail>();

		List<String> paras = new ArrayList<String>();
		paras.add(String.valueOf(goodsId));
		paras.add(String.valueOf(BillState.DRAFT.getValue()));
		paras.add(String.valueOf(BillState.AUDIT.getValue()));
		paras.add(String.valueOf(billType));

		if (preOrderBillId != null && preOrderBillId != -1) {
			paras.add(String.valueOf(preOrderBillId));
		}

		if (preOrderBillDetailId != null && preOrderBillDetailId != -1) {
			paras.add(String.valueOf(preOrderBillDetailId));
		}

		String[] selectionArgs = new String[paras.size()];
		for (int i = 0; i < paras.size(); i++) {
			selectionArgs[i] = paras.get(i);
		}

		Cursor cursor = null;
		try {
			cursor = getDatabase().rawQuery(sql, selectionArgs);
			if (cursor == null || cursor.getCount() == 0) {
				// The early return still runs the finally block, so the cursor is closed.
				return 0.0d;
			}
			int count = cursor.getCount();
			for (int k = 0; k < count && cursor.moveToNext(); k++) {
				SaleBillDetail detail = readEntity(cursor, 0);
				detail.setMidUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor")));
				detail.setUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew")));
				billDetails.add(detail);
			}
		} catch (Exception e) {
			// After a failure, the sum below covers only the details read before it.
			Log.e(TAG, "getUnsumbitSaleBillDetailsQuanlityForPreOrder error = " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Double mycount = 0.0d;
		for (SaleBillDetail saleBillDetail : billDetails) {
			// Each line is converted to base units with Utils.toBaseUnitQuantityByUnitId, using
			// its current unit id, quantity, and the goods unit and middle factors, then added
			// with addTwoDouble.
			mycount = Utils.addTwoDouble(mycount, Utils.toBaseUnitQuantityByUnitId(saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(), saleBillDetail.getUnitFactor(),
					saleBillDetail.getMidUnitFactor()));
		}
		return mycount;
	}

	/**
	 * 预订单相关：获取未提交的已存在单据中预订商品的基本单位数量（isBack=1），排除指定明细
	 * 
	 * @param isChild
	 * @param goodsId
	 * @param billType
	 * @param preOrderBillId
	 * @param preOrderBillDetailId
	 * @param billDetailId
	 * @return Double
	 */
	public Double getUnsumbitExistSaleBillDetailsQuanlityForPreOrder(boolean isChild, Long goodsId, int billType, Long preOrderBillId, Long preOrderBillDetailId, Long billDetailId) {
		// Same as getUnsumbitSaleBillDetailsQuanlityForPreOrder, but a positive billDetailId
		// removes that LID from the sum.
		String goodsColumn = " id";
		if (isChild) {
			goodsColumn = " PARENTID";
		}

		String sql = "select A.*,B.midUnitFactor as B_midUnitFactor" + " ,B.unitFactorNew as B_unitFactorNew" + " from " + TABLENAME + " as A," + "("
				+ "select id,midUnitFactor,unitFactorNew from T_DOC_GOODS" + " where " + goodsColumn + " = ? " + whereBrandIds() + " ) "

				+ "as B  where A.goodsid = b.id and "
				+ " A.lbillId in ( select lid from T_LOANBILL where  (state=? or state=?) and type=? " + ") and A.ISBACK = 1 ";

		if (preOrderBillId != null && preOrderBillId != -1) {
			sql += " and A.PREORDERBILLID" + " =?";
		}

		if (preOrderBillDetailId != null && preOrderBillDetailId != -1) {
			sql += " and A.PREORDERBILL_DETAILID =?";
		}

		if (billDetailId != null && billDetailId > 0) {
			sql += " and A.lid <>?";
		}

		List<SaleBillDetail> billDetails = new ArrayList<SaleBillDetail>();

		List<String> paras = new ArrayList<String>();
		paras.add(String.valueOf(goodsId));
		paras.add(String.valueOf(BillState.DRAFT.getValue()));
		paras.add(String.valueOf(BillState.AUDIT.getValue()));
		paras.add(String.valueOf(billType));

		if (preOrderBillId != null && preOrderBillId != -1) {
			paras.add(String.valueOf(preOrderBillId));
		}

		if (preOrderBillDetailId != null && preOrderBillDetailId != -1) {
			paras.add(String.valueOf(preOrderBillDetailId));
		}
		if (billDetailId != null && billDetailId > 0) {
			paras.add(String.valueOf(billDetailId));
		}

		String[] selectionArgs = new String[paras.size()];
		for (int i = 0; i < paras.size(); i++) {
			selectionArgs[i] = paras.get(i);
		}

		Cursor cursor = getDatabase().rawQuery(sql, selectionArgs);
		// An empty result gives 0.0 after closing the cursor.
		if (cursor.getCount() == 0) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return 0.0d;
		}

		int count = cursor.getCount();
		for (int k = 0; k < count && cursor.moveToNext(); k++) {
			SaleBillDetail detail = readEntity(cursor, 0);
			detail.setMidUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_midUnitFactor")));
			detail.setUnitFactor(cursor.getDouble(cursor.getColumnIndex("B_unitFactorNew")));
			billDetails.add(detail);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		Double mycount = 0.0d;
		for (SaleBillDetail saleBillDetail : billDetails) {

			mycount = Utils.addTwoDouble(mycount, Utils.toBaseUnitQuantityByUnitId(saleBillDetail.getCurrUnitId(), saleBillDetail.getQuantity(), saleBillDetail.getUnitFactor(),
					saleBillDetail.getMidUnitFactor()));

		}
		return mycount;

	}

	/**
	 * Runs the given SQL with no bind arguments. Each row becomes a JSON object with the current
	 * user's cid and uid plus every column from index 1 on as a string; column 0 is skipped. A
	 * billNo column adds a nested "Result" from getInspectDetails.
	 */
	public JSONArray getDataCheckEntities(String sql) {
		JSONArray array = new JSONArray();
		Cursor cur = null;
		try {
			cur = getDatabase().rawQuery(sql, null);
			if (cur != null && cur.getCount() > 0) {
				while (cur.moveToNext()) {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put("cid", AppCache.getInstance().getUser().getCid());
					jsonObject.put("uid", AppCache.getInstance().getUser().getId());

					int columns = cur.getColumnCount();
					for (int i = 1; i < columns; i++) {
						jsonObject.put(cur.getColumnName(i), cur.getString(i));
					}

					if (jsonObject.has("billNo")) {
						jsonObject.put("Result", getInspectDetails(jsonObject.getString("billNo")));
					}

					array.put(jsonObject);
				}

			}
		} catch (SQLiteException e) {
			// SQLite and JSON errors are logged, and the rows built so far are still returned.
			Log.e(TAG, "error = " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "error = " + e.getMessage());
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return array;
	}

	/**
	 * 数据检查 查询销售单以及销售单详情
	 * 
	 * @param salebillID
	 * @return
	 */
	public JSONObject getInspectDetails(String salebillID) {
		// Collects the header rows from T_LOANBILL and the detail rows from T_LOANBILLDETAIL for
		// one bill number, under "salebill" and "salebillDetail". Each row keeps columns from
		// index 1 on as strings.
		JSONObject resultJson = new JSONObject();
		Cursor cur1 = null;
		Cursor cur2 = null;

		String sql = "select * from T_LOANBILL where billNo = ?";
		try {
			cur1 = getDatabase().rawQuery(sql, new String[] { salebillID });
			JSONArray orderBillArray = new JSONArray();
			if (cur1 != null && cur1.getCount() > 0) {
				while (cur1.moveToNext()) {
					JSONObject jsonObject = new JSONObject();
					int columns = cur1.getColumnCount();
					for (int i = 1; i < columns; i++) {
						jsonObject.put(cur1.getColumnName(i), cur1.getString(i));
					}
					orderBillArray.put(jsonObject);
				}
			}
			resultJson.put("salebill", orderBillArray);

			// Detail rows are matched through BILLID, which holds the bill number.
			sql = "select * from T_LOANBILLDETAIL where billId = ?";
			cur2 = getDatabase().rawQuery(sql, new String[] { salebillID });
			JSONArray orderBillDetailArray = new JSONArray();
			if (cur2 != null && cur2.getCount() > 0) {
				while (cur2.moveToNext()) {
					JSONObject jsonObject = new JSONObject();
					int columns = cur2.getColumnCount();
					for (int i = 1; i < columns; i++) {
						jsonObject.put(cur2.getColumnName(i), cur2.getString(i));
					}
					orderBillDetailArray.put(jsonObject);
				}
			}

			resultJson.put("salebillDetail", orderBillDetailArray);

		} catch (SQLiteException e) {
			// After an error, the result may lack one or both keys.
			Log.e(TAG, "error = " + e.getMessage());
		} catch (JSONException e) {
			Log.e(TAG, "error = " + e.getMessage());
		} finally {
			// Both cursors are closed independently, so a failure in the second query still
			// releases the first.
			if (cur1 != null && !cur1.isClosed()) {
				cur1.close();
			}

			if (cur2 != null && !cur2.isClosed()) {
				cur2.close();
			}
		}

		return resultJson;
	}
}
