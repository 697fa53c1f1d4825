/*
 * Persists Goods entities in a local SQLite table through greenDAO's AbstractDao, and adds
 * keyword, type and brand searches on top of the generic load and update calls. createTable fixes
 * the column order. bindValues writes an entity into a prepared statement by 1-based index, and
 * readEntity rebuilds it from cursor columns starting at a caller-given offset, so these and the
 * Properties ordinals must change together. Nested GoodsType and Brand objects are flattened into
 * their own columns. The search methods build WHERE fragments with a parallel argument list, then
 * page or count through shared helpers that need placeholders and arguments in the same order.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.Goods;

import com.calnoren.saas.pojo.server.Brand;
import com.calnoren.saas.pojo.server.GoodsType;
import java.util.List;
import java.util.ArrayList;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Goods to T_DOC_GOODS. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class GoodsDao extends AbstractDao<Goods, Long> {

    /**
     * Table name shared by the DDL, the drop statement, the raw count query and the correlated
     * subqueries built below, so renaming it here renames it in every statement this class issues.
     */
    public static final String TABLENAME = "T_DOC_GOODS";

    /**
     * Properties of entity Goods.<br/>
     */
    public static class Properties {
        /**
         * Each Property's ordinal is the column's position in createTable and its cursor offset,
         * relative to the entity start, in readEntity. bindValues uses ordinal plus one because
         * statement bindings are 1-based. For example, name has ordinal 2, is bound at index 3 and
         * is read from offset + 2. The last constructor argument is the column name that greenDAO
         * query builders put into generated SQL.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property articleNumber = new Property(1, String.class, "articleNumber", false, "ARTICLENUMBER");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
        public final static Property pkgWholesale = new Property(3, Double.class, "pkgWholesale", false, "PKGWHOLESALE");
        public final static Property pkgUnitName = new Property(4, String.class, "pkgUnitName", false, "PKGUNITNAME");
        public final static Property pkgPurchase = new Property(5, Double.class, "pkgPurchase", false, "PKGPURCHASE");
        public final static Property midWholesale = new Property(6, Double.class, "midWholesale", false, "MIDWHOLESALE");
        public final static Property midUnitName = new Property(7, String.class, "midUnitName", false, "MIDUNITNAME");
        public final static Property midPurchase = new Property(8, Double.class, "midPurchase", false, "MIDPURCHASE");
        public final static Property baseWholesale = new Property(9, Double.class, "baseWholesale", false, "BASEWHOLESALE");
        public final static Property baseUnitName = new Property(10, String.class, "baseUnitName", false, "BASEUNITNAME");
        public final static Property basePurchase = new Property(11, Double.class, "basePurchase", false, "BASEPURCHASE");
        public final static Property unitFactor = new Property(12, Double.class, "unitFactor", false, "UNITFACTOR");
        public final static Property midUnitFactor = new Property(13, Double.class, "midUnitFactor", false, "MIDUNITFACTOR");
        /**
         * Boolean columns such as BACK are stored as INTEGER 0 or 1. For back, bindValues always
         * writes a value, while discount on the next line may be stored as NULL.
         */
        public final static Property back = new Property(14, Boolean.class, "back", false, "BACK");
        public final static Property discount = new Property(15, Boolean.class, "discount", false, "DISCOUNT");
        public final static Property unitFactorName = new Property(16, String.class, "unitFactorName", false, "UNITFACTORNAME");
        public final static Property pkgGuidePrice = new Property(17, Double.class, "pkgGuidePrice", false, "PKGGUIDEPRICE");
        public final static Property midGuidePrice = new Property(18, Double.class, "midGuidePrice", false, "MIDGUIDEPRICE");
        public final static Property baseGuidePrice = new Property(19, Double.class, "baseGuidePrice", false, "BASEGUIDEPRICE");
        /**
         * Integer properties are widened to long when bound and read back with getInt. A NULL
         * column comes back as null rather than 0.
         */
        public final static Property acceptAdjust = new Property(20, Integer.class, "acceptAdjust", false, "ACCEPTADJUST");
        public final static Property specifyDateValue = new Property(21, String.class, "specifyDateValue", false, "SPECIFYDATEVALUE");
        public final static Property specifyDateOpt = new Property(22, String.class, "specifyDateOpt", false, "SPECIFYDATEOPT");
        public final static Property midCheapest = new Property(23, Double.class, "midCheapest", false, "MIDCHEAPEST");
        public final static Property baseCheapest = new Property(24, Double.class, "baseCheapest", false, "BASECHEAPEST");
        public final static Property pkgCheapest = new Property(25, Double.class, "pkgCheapest", false, "PKGCHEAPEST");
        public final static Property preOrderBillId = new Property(26, Long.class, "preOrderBillId", false, "PREORDERBILLID");
        public final static Property preOrderBillDetailId = new Property(27, Long.class, "preOrderBillDetailId", false, "PREORDERBILLDETAILID");
        public final static Property occupiedQuantity = new Property(28, String.class, "occupiedQuantity", false, "OCCUPIEDQUANTITY");
        public final static Property productionDateState = new Property(29, Integer.class, "productionDateState", false, "PRODUCTIONDATESTATE");
        public final static Property specifications1 = new Property(30, String.class, "specifications1", false, "SPECIFICATIONS1");
        public final static Property baseBarcode = new Property(31, String.class, "baseBarcode", false, "BASEBARCODE");
        public final static Property disPlayProductDate = new Property(32, String.class, "disPlayProductDate", false, "DISPLAYPRODUCTDATE");
        public final static Property queryText = new Property(33, String.class, "queryText", false, "QUERYTEXT");
        public final static Property sortTimestamp = new Property(34, Long.class, "sortTimestamp", false, "SORTTIMESTAMP");
        public final static Property typeInput = new Property(35, Integer.class, "typeInput", false, "TYPEINPUT");
        public final static Property overAvalibleStock = new Property(36, Boolean.class, "overAvalibleStock", false, "OVERAVALIBLESTOCK");
        public final static Property showProductDate = new Property(37, Boolean.class, "showProductDate", false, "SHOWPRODUCTDATE");
        public final static Property pkgRealPrice = new Property(38, Double.class, "pkgRealPrice", false, "PKGREALPRICE");
        public final static Property midRealPrice = new Property(39, Double.class, "midRealPrice", false, "MIDREALPRICE");
        public final static Property baseRealPrice = new Property(40, Double.class, "baseRealPrice", false, "BASEREALPRICE");
        public final static Property pkgOrigPrice = new Property(41, Double.class, "pkgOrigPrice", false, "PKGORIGPRICE");
        public final static Property midOrigPrice = new Property(42, Double.class, "midOrigPrice", false, "MIDORIGPRICE");
        public final static Property baseOrigPrice = new Property(43, Double.class, "baseOrigPrice", false, "BASEORIGPRICE");
        public final static Property showProductDateSelect = new Property(44, Boolean.class, "showProductDateSelect", false, "SHOWPRODUCTDATESELECT");
        public final static Property disPlayRealStockStr = new Property(45, String.class, "disPlayRealStockStr", false, "DISPLAYREALSTOCKSTR");
        public final static Property disPlayRealStockName = new Property(46, String.class, "disPlayRealStockName", false, "DISPLAYREALSTOCKNAME");
        public final static Property pkgQuantity = new Property(47, Double.class, "pkgQuantity", false, "PKGQUANTITY");
        public final static Property pkgSubAmounte = new Property(48, Double.class, "pkgSubAmounte", false, "PKGSUBAMOUNTE");
        public final static Property midQuantity = new Property(49, Double.class, "midQuantity", false, "MIDQUANTITY");
        public final static Property midSubAmounte = new Property(50, Double.class, "midSubAmounte", false, "MIDSUBAMOUNTE");
        public final static Property baseQuantity = new Property(51, Double.class, "baseQuantity", false, "BASEQUANTITY");
        public final static Property baseSubAmounte = new Property(52, Double.class, "baseSubAmounte", false, "BASESUBAMOUNTE");
        public final static Property baseGiveQuantity = new Property(53, Double.class, "baseGiveQuantity", false, "BASEGIVEQUANTITY");
        public final static Property midGiveQuantity = new Property(54, Double.class, "midGiveQuantity", false, "MIDGIVEQUANTITY");
        public final static Property pkgGiveQuantity = new Property(55, Double.class, "pkgGiveQuantity", false, "PKGGIVEQUANTITY");
        public final static Property cal = new Property(56, Boolean.class, "cal", false, "CAL");
        public final static Property negativeStock = new Property(57, Boolean.class, "negativeStock", false, "NEGATIVESTOCK");
        public final static Property needCheckGoodsDate = new Property(58, Boolean.class, "needCheckGoodsDate", false, "NEEDCHECKGOODSDATE");
        public final static Property originaTypeInput = new Property(59, Integer.class, "originaTypeInput", false, "ORIGINATYPEINPUT");
        public final static Property typeSelect = new Property(60, Integer.class, "typeSelect", false, "TYPESELECT");
        public final static Property specialPrice = new Property(61, Boolean.class, "specialPrice", false, "SPECIALPRICE");
        public final static Property pkgRemark = new Property(62, String.class, "pkgRemark", false, "PKGREMARK");
        public final static Property midRemark = new Property(63, String.class, "midRemark", false, "MIDREMARK");
        public final static Property baseRemark = new Property(64, String.class, "baseRemark", false, "BASEREMARK");
        public final static Property showGive = new Property(65, Boolean.class, "showGive", false, "SHOWGIVE");
        public final static Property specifyDateValueOrig = new Property(66, String.class, "specifyDateValueOrig", false, "SPECIFYDATEVALUEORIG");
        public final static Property specifyDateOptOrig = new Property(67, String.class, "specifyDateOptOrig", false, "SPECIFYDATEOPTORIG");
        public final static Property acceptAdjustOrig = new Property(68, Integer.class, "acceptAdjustOrig", false, "ACCEPTADJUSTORIG");
        public final static Property giveRemark = new Property(69, String.class, "giveRemark", false, "GIVEREMARK");
        public final static Property showSaleReject = new Property(70, Boolean.class, "showSaleReject", false, "SHOWSALEREJECT");
        public final static Property modPrice = new Property(71, Boolean.class, "modPrice", false, "MODPRICE");
        public final static Property mustInputNumInSpecif = new Property(72, Boolean.class, "mustInputNumInSpecif", false, "MUSTINPUTNUMINSPECIF");
        public final static Property pkgUnitId = new Property(73, String.class, "pkgUnitId", false, "PKGUNITID");
        public final static Property midUnitId = new Property(74, String.class, "midUnitId", false, "MIDUNITID");
        public final static Property baseUnitId = new Property(75, String.class, "baseUnitId", false, "BASEUNITID");
        public final static Property origPkgQuantity = new Property(76, Double.class, "origPkgQuantity", false, "ORIGPKGQUANTITY");
        public final static Property origMidQuantity = new Property(77, Double.class, "origMidQuantity", false, "ORIGMIDQUANTITY");
        public final static Property origBaseQuantity = new Property(78, Double.class, "origBaseQuantity", false, "ORIGBASEQUANTITY");
        public final static Property currInputStockNum = new Property(79, Double.class, "currInputStockNum", false, "CURRINPUTSTOCKNUM");
        public final static Property overRealStock = new Property(80, Boolean.class, "overRealStock", false, "OVERREALSTOCK");
        public final static Property disPlayAvalibleStockStr = new Property(81, String.class, "disPlayAvalibleStockStr", false, "DISPLAYAVALIBLESTOCKSTR");
        public final static Property orderBillIdFromSaleBill = new Property(82, Long.class, "orderBillIdFromSaleBill", false, "ORDERBILLIDFROMSALEBILL");
        public final static Property warehouseId = new Property(83, Long.class, "warehouseId", false, "WAREHOUSEID");
        public final static Property tmpBillType = new Property(84, Integer.class, "tmpBillType", false, "TMPBILLTYPE");
        /**
         * typeId, typeName and typeChain have no scalar getter in bindValues. Their columns are
         * filled from the entity's GoodsType object, and readEntity turns them back into that
         * object, so the three together describe one type.
         */
        public final static Property typeId = new Property(85, Long.class, "typeId", false, "TYPEID");
        public final static Property typeName = new Property(86, String.class, "typeName", false, "TYPENAME");
        public final static Property cid = new Property(87, Long.class, "cid", false, "CID");
        public final static Property costPrice = new Property(88, Double.class, "costPrice", false, "COSTPRICE");
        public final static Property hasBillRecord = new Property(89, Integer.class, "hasBillRecord", false, "HASBILLRECORD");
        public final static Property picture1 = new Property(90, String.class, "picture1", false, "PICTURE1");
        public final static Property picture2 = new Property(91, String.class, "picture2", false, "PICTURE2");
        public final static Property picture3 = new Property(92, String.class, "picture3", false, "PICTURE3");
        public final static Property shortName = new Property(93, String.class, "shortName", false, "SHORTNAME");
        /**
         * brandId and brandName likewise come from the entity's Brand object. They are read back
         * into a new Brand only when BRANDID is not NULL.
         */
        public final static Property brandId = new Property(94, Long.class, "brandId", false, "BRANDID");
        public final static Property brandName = new Property(95, String.class, "brandName", false, "BRANDNAME");
        public final static Property pkgBarcode = new Property(96, String.class, "pkgBarcode", false, "PKGBARCODE");
        public final static Property midBarcode = new Property(97, String.class, "midBarcode", false, "MIDBARCODE");
        public final static Property parentState = new Property(98, Integer.class, "parentState", false, "PARENTSTATE");
        public final static Property pkgRetail = new Property(99, Double.class, "pkgRetail", false, "PKGRETAIL");
        public final static Property pkgSpecials1 = new Property(100, Double.class, "pkgSpecials1", false, "PKGSPECIALS1");
        public final static Property pkgSpecials2 = new Property(101, Double.class, "pkgSpecials2", false, "PKGSPECIALS2");
        public final static Property pkgSpecials3 = new Property(102, Double.class, "pkgSpecials3", false, "PKGSPECIALS3");
        public final static Property midRetail = new Property(103, Double.class, "midRetail", false, "MIDRETAIL");
        public final static Property midSpecials1 = new Property(104, Double.class, "midSpecials1", false, "MIDSPECIALS1");
        public final static Property midSpecials2 = new Property(105, Double.class, "midSpecials2", false, "MIDSPECIALS2");
        public final static Property midSpecials3 = new Property(106, Double.class, "midSpecials3", false, "MIDSPECIALS3");
        /**
         * state is a Byte. bindValues widens it to long, and readEntity narrows the short it reads
         * back with a byte cast, so only values within the byte range round-trip unchanged.
         */
        public final static Property state = new Property(107, Byte.class, "state", false, "STATE");
        public final static Property createTime = new Property(108, String.class, "createTime", false, "CREATETIME");
        public final static Property updateTime = new Property(109, String.class, "updateTime", false, "UPDATETIME");
        public final static Property calStockByTaste = new Property(110, Integer.class, "calStockByTaste", false, "CALSTOCKBYTASTE");
        public final static Property parentId = new Property(111, Long.class, "parentId", false, "PARENTID");
        public final static Property editUncompleted = new Property(112, Boolean.class, "editUncompleted", false, "EDITUNCOMPLETED");
        public final static Property pkgDiscount = new Property(113, Double.class, "pkgDiscount", false, "PKGDISCOUNT");
        public final static Property midDiscount = new Property(114, Double.class, "midDiscount", false, "MIDDISCOUNT");
        public final static Property loanBillDetailId = new Property(115, Long.class, "loanBillDetailId", false, "LOANBILLDETAILID");
        public final static Property baseDiscount = new Property(116, Double.class, "baseDiscount", false, "BASEDISCOUNT");
        public final static Property avalibleStockNum = new Property(117, Double.class, "avalibleStockNum", false, "AVALIBLESTOCKNUM");
        public final static Property realStockNum = new Property(118, Double.class, "realStockNum", false, "REALSTOCKNUM");
        public final static Property baseLeftQuantity = new Property(119, Double.class, "baseLeftQuantity", false, "BASELEFTQUANTITY");
        public final static Property limitPriceStr = new Property(120, String.class, "limitPriceStr", false, "LIMITPRICESTR");
        public final static Property overLimitQuantity = new Property(121, Boolean.class, "overLimitQuantity", false, "OVERLIMITQUANTITY");
        public final static Property baseSpecials1 = new Property(122, Double.class, "baseSpecials1", false, "BASESPECIALS1");
        public final static Property baseSpecials2 = new Property(123, Double.class, "baseSpecials2", false, "BASESPECIALS2");
        public final static Property baseSpecials3 = new Property(124, Double.class, "baseSpecials3", false, "BASESPECIALS3");
        public final static Property baseRetail = new Property(125, Double.class, "baseRetail", false, "BASERETAIL");
        public final static Property limitQuantityStr = new Property(126, String.class, "limitQuantityStr", false, "LIMITQUANTITYSTR");
        public final static Property preOrderBillNo = new Property(127, String.class, "preOrderBillNo", false, "PREORDERBILLNO");
        public final static Property unitFactorNew = new Property(128, Double.class, "unitFactorNew", false, "UNITFACTORNEW");
        /**
         * typeChain has the highest ordinal, 129, so the table has 130 columns and this one binds
         * at index 130. A new column would take ordinal 130, bind index 131 and cursor offset +
         * 130.
         */
        public final static Property typeChain = new Property(129, String.class, "typeChain", false, "TYPECHAIN");
    }

    /**
     * Constructor taking only a DaoConfig, passed straight to AbstractDao without a session.
     */
    public GoodsDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor taking the owning DaoSession alongside the config; both are passed on to
     * AbstractDao.
     */
    public GoodsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS. Calling it on a
        // database that already has the table then does nothing instead of raising an SQLite
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid. Inserting with a
        // NULL id lets SQLite choose the key, and updateKeyAfterInsert copies it into the entity.
        // SQLite gives NUMERIC(14,4) columns numeric affinity without enforcing the precision, so
        // prices and quantities hold whatever double is bound. Booleans go into INTEGER columns as
        // 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'ARTICLENUMBER' TEXT ," + // 1: articleNumber
                "'NAME' TEXT ," + // 2: name
                "'PKGWHOLESALE' NUMERIC(14,4) ," + // 3: pkgWholesale
                "'PKGUNITNAME' TEXT ," + // 4: pkgUnitName
                "'PKGPURCHASE' NUMERIC(14,4) ," + // 5: pkgPurchase
                "'MIDWHOLESALE' NUMERIC(14,4) ," + // 6: midWholesale
                "'MIDUNITNAME' TEXT ," + // 7: midUnitName
                "'MIDPURCHASE' NUMERIC(14,4) ," + // 8: midPurchase
                "'BASEWHOLESALE' NUMERIC(14,4) ," + // 9: baseWholesale
                "'BASEUNITNAME' TEXT ," + // 10: baseUnitName
                "'BASEPURCHASE' NUMERIC(14,4) ," + // 11: basePurchase
                "'UNITFACTOR' NUMERIC(14,4) ," + // 12: unitFactor
                "'MIDUNITFACTOR' NUMERIC(14,4) ," + // 13: midUnitFactor
                "'BACK' INTEGER ," + // 14: back
                "'DISCOUNT' INTEGER ," + // 15: discount
                "'UNITFACTORNAME' TEXT ," + // 16: unitFactorName
                "'PKGGUIDEPRICE' NUMERIC(14,4) ," + // 17: pkgGuidePrice
                "'MIDGUIDEPRICE' NUMERIC(14,4) ," + // 18: midGuidePrice
                "'BASEGUIDEPRICE' NUMERIC(14,4) ," + // 19: baseGuidePrice
                "'ACCEPTADJUST' INTEGER ," + // 20: acceptAdjust
                "'SPECIFYDATEVALUE' TEXT ," + // 21: specifyDateValue
                "'SPECIFYDATEOPT' TEXT ," + // 22: specifyDateOpt
                "'MIDCHEAPEST' NUMERIC(14,4) ," + // 23: midCheapest
                "'BASECHEAPEST' NUMERIC(14,4) ," + // 24: baseCheapest
                "'PKGCHEAPEST' NUMERIC(14,4) ," + // 25: pkgCheapest
                "'PREORDERBILLID' INTEGER ," + // 26: preOrderBillId
                "'PREORDERBILLDETAILID' INTEGER ," + // 27: preOrderBillDetailId
                "'OCCUPIEDQUANTITY' TEXT ," + // 28: occupiedQuantity
                "'PRODUCTIONDATESTATE' INTEGER ," + // 29: productionDateState
                "'SPECIFICATIONS1' TEXT ," + // 30: specifications1
                "'BASEBARCODE' TEXT ," + // 31: baseBarcode
                "'DISPLAYPRODUCTDATE' TEXT ," + // 32: disPlayProductDate
                "'QUERYTEXT' TEXT ," + // 33: queryText
                "'SORTTIMESTAMP' INTEGER ," + // 34: sortTimestamp
                "'TYPEINPUT' INTEGER ," + // 35: typeInput
                "'OVERAVALIBLESTOCK' INTEGER ," + // 36: overAvalibleStock
                "'SHOWPRODUCTDATE' INTEGER ," + // 37: showProductDate
                "'PKGREALPRICE' NUMERIC(14,4) ," + // 38: pkgRealPrice
                "'MIDREALPRICE' NUMERIC(14,4) ," + // 39: midRealPrice
                "'BASEREALPRICE' NUMERIC(14,4) ," + // 40: baseRealPrice
                "'PKGORIGPRICE' NUMERIC(14,4) ," + // 41: pkgOrigPrice
                "'MIDORIGPRICE' NUMERIC(14,4) ," + // 42: midOrigPrice
                "'BASEORIGPRICE' NUMERIC(14,4) ," + // 43: baseOrigPrice
                "'SHOWPRODUCTDATESELECT' INTEGER ," + // 44: showProductDateSelect
                "'DISPLAYREALSTOCKSTR' TEXT ," + // 45: disPlayRealStockStr
                "'DISPLAYREALSTOCKNAME' TEXT ," + // 46: disPlayRealStockName
                "'PKGQUANTITY' NUMERIC(14,4) ," + // 47: pkgQuantity
                "'PKGSUBAMOUNTE' NUMERIC(14,4) ," + // 48: pkgSubAmounte
                "'MIDQUANTITY' NUMERIC(14,4) ," + // 49: midQuantity
                "'MIDSUBAMOUNTE' NUMERIC(14,4) ," + // 50: midSubAmounte
                "'BASEQUANTITY' NUMERIC(14,4) ," + // 51: baseQuantity
                "'BASESUBAMOUNTE' NUMERIC(14,4) ," + // 52: baseSubAmounte
                "'BASEGIVEQUANTITY' NUMERIC(14,4) ," + // 53: baseGiveQuantity
                "'MIDGIVEQUANTITY' NUMERIC(14,4) ," + // 54: midGiveQuantity
                "'PKGGIVEQUANTITY' NUMERIC(14,4) ," + // 55: pkgGiveQuantity
                "'CAL' INTEGER ," + // 56: cal
                "'NEGATIVESTOCK' INTEGER ," + // 57: negativeStock
                "'NEEDCHECKGOODSDATE' INTEGER ," + // 58: needCheckGoodsDate
                "'ORIGINATYPEINPUT' INTEGER ," + // 59: originaTypeInput
                "'TYPESELECT' INTEGER ," + // 60: typeSelect
                "'SPECIALPRICE' INTEGER ," + // 61: specialPrice
                "'PKGREMARK' TEXT ," + // 62: pkgRemark
                "'MIDREMARK' TEXT ," + // 63: midRemark
                "'BASEREMARK' TEXT ," + // 64: baseRemark
                "'SHOWGIVE' INTEGER ," + // 65: showGive
                "'SPECIFYDATEVALUEORIG' TEXT ," + // 66: specifyDateValueOrig
                "'SPECIFYDATEOPTORIG' TEXT ," + // 67: specifyDateOptOrig
                "'ACCEPTADJUSTORIG' INTEGER ," + // 68: acceptAdjustOrig
                "'GIVEREMARK' TEXT ," + // 69: giveRemark
                "'SHOWSALEREJECT' INTEGER ," + // 70: showSaleReject
                "'MODPRICE' INTEGER ," + // 71: modPrice
                "'MUSTINPUTNUMINSPECIF' INTEGER ," + // 72: mustInputNumInSpecif
                "'PKGUNITID' TEXT ," + // 73: pkgUnitId
                "'MIDUNITID' TEXT ," + // 74: midUnitId
                "'BASEUNITID' TEXT ," + // 75: baseUnitId
                "'ORIGPKGQUANTITY' NUMERIC(14,4) ," + // 76: origPkgQuantity
                "'ORIGMIDQUANTITY' NUMERIC(14,4) ," + // 77: origMidQuantity
                "'ORIGBASEQUANTITY' NUMERIC(14,4) ," + // 78: origBaseQuantity
                "'CURRINPUTSTOCKNUM' NUMERIC(14,4) ," + // 79: currInputStockNum
                "'OVERREALSTOCK' INTEGER ," + // 80: overRealStock
                "'DISPLAYAVALIBLESTOCKSTR' TEXT ," + // 81: disPlayAvalibleStockStr
                "'ORDERBILLIDFROMSALEBILL' INTEGER ," + // 82: orderBillIdFromSaleBill
                "'WAREHOUSEID' INTEGER ," + // 83: warehouseId
                "'TMPBILLTYPE' INTEGER ," + // 84: tmpBillType
                "'TYPEID' INTEGER ," + // 85: typeId
                "'TYPENAME' TEXT ," + // 86: typeName
                "'CID' INTEGER ," + // 87: cid
                "'COSTPRICE' NUMERIC(14,4) ," + // 88: costPrice
                "'HASBILLRECORD' INTEGER ," + // 89: hasBillRecord
                "'PICTURE1' TEXT ," + // 90: picture1
                "'PICTURE2' TEXT ," + // 91: picture2
                "'PICTURE3' TEXT ," + // 92: picture3
                "'SHORTNAME' TEXT ," + // 93: shortName
                "'BRANDID' INTEGER ," + // 94: brandId
                "'BRANDNAME' TEXT ," + // 95: brandName
                "'PKGBARCODE' TEXT ," + // 96: pkgBarcode
                "'MIDBARCODE' TEXT ," + // 97: midBarcode
                "'PARENTSTATE' INTEGER ," + // 98: parentState
                "'PKGRETAIL' NUMERIC(14,4) ," + // 99: pkgRetail
                "'PKGSPECIALS1' NUMERIC(14,4) ," + // 100: pkgSpecials1
                "'PKGSPECIALS2' NUMERIC(14,4) ," + // 101: pkgSpecials2
                "'PKGSPECIALS3' NUMERIC(14,4) ," + // 102: pkgSpecials3
                "'MIDRETAIL' NUMERIC(14,4) ," + // 103: midRetail
                "'MIDSPECIALS1' NUMERIC(14,4) ," + // 104: midSpecials1
                "'MIDSPECIALS2' NUMERIC(14,4) ," + // 105: midSpecials2
                "'MIDSPECIALS3' NUMERIC(14,4) ," + // 106: midSpecials3
                "'STATE' INTEGER ," + // 107: state
                "'CREATETIME' TEXT ," + // 108: createTime
                "'UPDATETIME' TEXT ," + // 109: updateTime
                "'CALSTOCKBYTASTE' INTEGER ," + // 110: calStockByTaste
                "'PARENTID' INTEGER ," + // 111: parentId
                "'EDITUNCOMPLETED' INTEGER ," + // 112: editUncompleted
                "'PKGDISCOUNT' NUMERIC(14,4) ," + // 113: pkgDiscount
                "'MIDDISCOUNT' NUMERIC(14,4) ," + // 114: midDiscount
                "'LOANBILLDETAILID' INTEGER ," + // 115: loanBillDetailId
                "'BASEDISCOUNT' NUMERIC(14,4) ," + // 116: baseDiscount
                "'AVALIBLESTOCKNUM' NUMERIC(14,4) ," + // 117: avalibleStockNum
                "'REALSTOCKNUM' NUMERIC(14,4) ," + // 118: realStockNum
                "'BASELEFTQUANTITY' NUMERIC(14,4) ," + // 119: baseLeftQuantity
                "'LIMITPRICESTR' TEXT ," + // 120: limitPriceStr
                "'OVERLIMITQUANTITY' INTEGER ," + // 121: overLimitQuantity
                "'BASESPECIALS1' NUMERIC(14,4) ," + // 122: baseSpecials1
                "'BASESPECIALS2' NUMERIC(14,4) ," + // 123: baseSpecials2
                "'BASESPECIALS3' NUMERIC(14,4) ," + // 124: baseSpecials3
                "'BASERETAIL' NUMERIC(14,4) ," + // 125: baseRetail
                "'LIMITQUANTITYSTR' TEXT ," + // 126: limitQuantityStr
                "'PREORDERBILLNO' TEXT ," + // 127: preOrderBillNo
                "'UNITFACTORNEW' NUMERIC(14,4) ," + // 128: unitFactorNew
                "'TYPECHAIN' TEXT);"); // 129: typeChain
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an SQLite
        // error. With true, the drop is skipped silently.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Goods entity) {
        // Clearing first matters because the statement may be reused across entities. Every column
        // skipped below for a null value must end up NULL, not keep the previous entity's binding.
        stmt.clearBindings();

        // A null id leaves the ID binding NULL, so an insert gets a rowid assigned by SQLite. With
        // a value, that exact key is written.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Every nullable field follows this pattern. A null value is not bound at all, which after
        // clearBindings stores SQL NULL, and readEntity turns that NULL back into null.
        String articleNumber = entity.getArticleNumber();
        if (articleNumber != null) {
            stmt.bindString(2, articleNumber);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        // Double fields are bound as doubles into the NUMERIC columns and read back with getDouble
        // after a NULL check.
        Double pkgWholesale = entity.getPkgWholesale();
        if (pkgWholesale != null) {
            stmt.bindDouble(4, pkgWholesale);
        }

        String pkgUnitName = entity.getPkgUnitName();
        if (pkgUnitName != null) {
            stmt.bindString(5, pkgUnitName);
        }

        Double pkgPurchase = entity.getPkgPurchase();
        if (pkgPurchase != null) {
            stmt.bindDouble(6, pkgPurchase);
        }

        Double midWholesale = entity.getMidWholesale();
        if (midWholesale != null) {
            stmt.bindDouble(7, midWholesale);
        }

        String midUnitName = entity.getMidUnitName();
        if (midUnitName != null) {
            stmt.bindString(8, midUnitName);
        }

        Double midPurchase = entity.getMidPurchase();
        if (midPurchase != null) {
            stmt.bindDouble(9, midPurchase);
        }

        Double baseWholesale = entity.getBaseWholesale();
        if (baseWholesale != null) {
            stmt.bindDouble(10, baseWholesale);
        }

        String baseUnitName = entity.getBaseUnitName();
        if (baseUnitName != null) {
            stmt.bindString(11, baseUnitName);
        }

        Double basePurchase = entity.getBasePurchase();
        if (basePurchase != null) {
            stmt.bindDouble(12, basePurchase);
        }

        Double unitFactor = entity.getUnitFactor();
        if (unitFactor != null) {
            stmt.bindDouble(13, unitFactor);
        }

        Double midUnitFactor = entity.getMidUnitFactor();
        if (midUnitFactor != null) {
            stmt.bindDouble(14, midUnitFactor);
        }
        // isBack returns a primitive boolean, so BACK is always 1 or 0 and never NULL. readEntity
        // relies on that, reading it with getShort and no null check.
        stmt.bindLong(15, entity.isBack() ? 1L : 0L);

        // discount, by contrast, is a nullable Boolean. Null stays NULL and comes back as null,
        // while true and false are stored as 1 and 0.
        Boolean discount = entity.getDiscount();
        if (discount != null) {
            stmt.bindLong(16, discount ? 1L : 0L);
        }

        String unitFactorName = entity.getUnitFactorName();
        if (unitFactorName != null) {
            stmt.bindString(17, unitFactorName);
        }

        Double pkgGuidePrice = entity.getPkgGuidePrice();
        if (pkgGuidePrice != null) {
            stmt.bindDouble(18, pkgGuidePrice);
        }

        Double midGuidePrice = entity.getMidGuidePrice();
        if (midGuidePrice != null) {
            stmt.bindDouble(19, midGuidePrice);
        }

        Double baseGuidePrice = entity.getBaseGuidePrice();
        if (baseGuidePrice != null) {
            stmt.bindDouble(20, baseGuidePrice);
        }

        // The Integer is widened to long for bindLong, so the column keeps integer storage.
        Integer acceptAdjust = entity.getAcceptAdjust();
        if (acceptAdjust != null) {
            stmt.bindLong(21, acceptAdjust);
        }

        String specifyDateValue = entity.getSpecifyDateValue();
        if (specifyDateValue != null) {
            stmt.bindString(22, specifyDateValue);
        }

        String specifyDateOpt = entity.getSpecifyDateOpt();
        if (specifyDateOpt != null) {
            stmt.bindString(23, specifyDateOpt);
        }

        Double midCheapest = entity.getMidCheapest();
        if (midCheapest != null) {
            stmt.bindDouble(24, midCheapest);
        }

        Double baseCheapest = entity.getBaseCheapest();
        if (baseCheapest != null) {
            stmt.bindDouble(25, baseCheapest);
        }

        Double pkgCheapest = entity.getPkgCheapest();
        if (pkgCheapest != null) {
            stmt.bindDouble(26, pkgCheapest);
        }

        // Long reference ids such as the pre-order bill ids are bound as integers only when
        // present. Absent links stay NULL rather than 0.
        Long preOrderBillId = entity.getPreOrderBillId();
        if (preOrderBillId != null) {
            stmt.bindLong(27, preOrderBillId);
        }

        Long preOrderBillDetailId = entity.getPreOrderBillDetailId();
        if (preOrderBillDetailId != null) {
            stmt.bindLong(28, preOrderBillDetailId);
        }

        String occupiedQuantity = entity.getOccupiedQuantity();
        if (occupiedQuantity != null) {
            stmt.bindString(29, occupiedQuantity);
        }

        Integer productionDateState = entity.getProductionDateState();
        if (productionDateState != null) {
            stmt.bindLong(30, productionDateState);
        }

        String specifications1 = entity.getSpecifications1();
        if (specifications1 != null) {
            stmt.bindString(31, specifications1);
        }

        String baseBarcode = entity.getBaseBarcode();
        if (baseBarcode != null) {
            stmt.bindString(32, baseBarcode);
        }

        String disPlayProductDate = entity.getDisPlayProductDate();
        if (disPlayProductDate != null) {
            stmt.bindString(33, disPlayProductDate);
        }

        String queryText = entity.getQueryText();
        if (queryText != null) {
            stmt.bindString(34, queryText);
        }

        // sortTimestamp is written as a plain integer column, so any ordering on it compares
        // numerically.
        Long sortTimestamp = entity.getSortTimestamp();
        if (sortTimestamp != null) {
            stmt.bindLong(35, sortTimestamp);
        }

        Integer typeInput = entity.getTypeInput();
        if (typeInput != null) {
            stmt.bindLong(36, typeInput);
        }
        // Both flags are primitive booleans written as 1 or 0 unconditionally. This matches the
        // getShort reads at offsets 36 and 37, which have no null check.
        stmt.bindLong(37, entity.isOverAvalibleStock() ? 1L : 0L);
        stmt.bindLong(38, entity.isShowProductDate() ? 1L : 0L);

        Double pkgRealPrice = entity.getPkgRealPrice();
        if (pkgRealPrice != null) {
            stmt.bindDouble(39, pkgRealPrice);
        }

        Double midRealPrice = entity.getMidRealPrice();
        if (midRealPrice != null) {
            stmt.bindDouble(40, midRealPrice);
        }

        Double baseRealPrice = entity.getBaseRealPrice();
        if (baseRealPrice != null) {
            stmt.bindDouble(41, baseRealPrice);
        }

        Double pkgOrigPrice = entity.getPkgOrigPrice();
        if (pkgOrigPrice != null) {
            stmt.bindDouble(42, pkgOrigPrice);
        }

        Double midOrigPrice = entity.getMidOrigPrice();
        if (midOrigPrice != null) {
            stmt.bindDouble(43, midOrigPrice);
        }

        Double baseOrigPrice = entity.getBaseOrigPrice();
        if (baseOrigPrice != null) {
            stmt.bindDouble(44, baseOrigPrice);
        }
        // Always written as 1 or 0, and read back at offset 44 without a null check.
        stmt.bindLong(45, entity.isShowProductDateSelect() ? 1L : 0L);

        String disPlayRealStockStr = entity.getDisPlayRealStockStr();
        if (disPlayRealStockStr != null) {
            stmt.bindString(46, disPlayRealStockStr);
        }

        String disPlayRealStockName = entity.getDisPlayRealStockName();
        if (disPlayRealStockName != null) {
            stmt.bindString(47, disPlayRealStockName);
        }

        Double pkgQuantity = entity.getPkgQuantity();
        if (pkgQuantity != null) {
            stmt.bindDouble(48, pkgQuantity);
        }

        Double pkgSubAmounte = entity.getPkgSubAmounte();
        if (pkgSubAmounte != null) {
            stmt.bindDouble(49, pkgSubAmounte);
        }

        Double midQuantity = entity.getMidQuantity();
        if (midQuantity != null) {
            stmt.bindDouble(50, midQuantity);
        }

        Double midSubAmounte = entity.getMidSubAmounte();
        if (midSubAmounte != null) {
            stmt.bindDouble(51, midSubAmounte);
        }

        Double baseQuantity = entity.getBaseQuantity();
        if (baseQuantity != null) {
            stmt.bindDouble(52, baseQuantity);
        }

        Double baseSubAmounte = entity.getBaseSubAmounte();
        if (baseSubAmounte != null) {
            stmt.bindDouble(53, baseSubAmounte);
        }

        Double baseGiveQuantity = entity.getBaseGiveQuantity();
        if (baseGiveQuantity != null) {
            stmt.bindDouble(54, baseGiveQuantity);
        }

        Double midGiveQuantity = entity.getMidGiveQuantity();
        if (midGiveQuantity != null) {
            stmt.bindDouble(55, midGiveQuantity);
        }

        Double pkgGiveQuantity = entity.getPkgGiveQuantity();
        if (pkgGiveQuantity != null) {
            stmt.bindDouble(56, pkgGiveQuantity);
        }
        // Three more always-bound flags occupy indexes 57 to 59 and are read back from offsets 56
        // to 58.
        stmt.bindLong(57, entity.isCal() ? 1L : 0L);
        stmt.bindLong(58, entity.isNegativeStock() ? 1L : 0L);
        stmt.bindLong(59, entity.isNeedCheckGoodsDate() ? 1L : 0L);

        Integer originaTypeInput = entity.getOriginaTypeInput();
        if (originaTypeInput != null) {
            stmt.bindLong(60, originaTypeInput);
        }

        Integer typeSelect = entity.getTypeSelect();
        if (typeSelect != null) {
            stmt.bindLong(61, typeSelect);
        }
        // Always-bound flag at index 62, read from offset 61.
        stmt.bindLong(62, entity.isSpecialPrice() ? 1L : 0L);

        String pkgRemark = entity.getPkgRemark();
        if (pkgRemark != null) {
            stmt.bindString(63, pkgRemark);
        }

        String midRemark = entity.getMidRemark();
        if (midRemark != null) {
            stmt.bindString(64, midRemark);
        }

        String baseRemark = entity.getBaseRemark();
        if (baseRemark != null) {
            stmt.bindString(65, baseRemark);
        }
        // showGive is always written as 1 or 0, at index 66.
        stmt.bindLong(66, entity.isShowGive() ? 1L : 0L);

        String specifyDateValueOrig = entity.getSpecifyDateValueOrig();
        if (specifyDateValueOrig != null) {
            stmt.bindString(67, specifyDateValueOrig);
        }

        String specifyDateOptOrig = entity.getSpecifyDateOptOrig();
        if (specifyDateOptOrig != null) {
            stmt.bindString(68, specifyDateOptOrig);
        }

        Integer acceptAdjustOrig = entity.getAcceptAdjustOrig();
        if (acceptAdjustOrig != null) {
            stmt.bindLong(69, acceptAdjustOrig);
        }

        String giveRemark = entity.getGiveRemark();
        if (giveRemark != null) {
            stmt.bindString(70, giveRemark);
        }
        // Indexes 71 to 73 are always-bound flags, matching the getShort reads at offsets 70 to
        // 72.
        stmt.bindLong(71, entity.isShowSaleReject() ? 1L : 0L);
        stmt.bindLong(72, entity.isModPrice() ? 1L : 0L);
        stmt.bindLong(73, entity.isMustInputNumInSpecif() ? 1L : 0L);

        String pkgUnitId = entity.getPkgUnitId();
        if (pkgUnitId != null) {
            stmt.bindString(74, pkgUnitId);
        }

        String midUnitId = entity.getMidUnitId();
        if (midUnitId != null) {
            stmt.bindString(75, midUnitId);
        }

        String baseUnitId = entity.getBaseUnitId();
        if (baseUnitId != null) {
            stmt.bindString(76, baseUnitId);
        }

        Double origPkgQuantity = entity.getOrigPkgQuantity();
        if (origPkgQuantity != null) {
            stmt.bindDouble(77, origPkgQuantity);
        }

        Double origMidQuantity = entity.getOrigMidQuantity();
        if (origMidQuantity != null) {
            stmt.bindDouble(78, origMidQuantity);
        }

        Double origBaseQuantity = entity.getOrigBaseQuantity();
        if (origBaseQuantity != null) {
            stmt.bindDouble(79, origBaseQuantity);
        }

        Double currInputStockNum = entity.getCurrInputStockNum();
        if (currInputStockNum != null) {
            stmt.bindDouble(80, currInputStockNum);
        }
        // Always-bound flag at index 81, read from offset 80.
        stmt.bindLong(81, entity.isOverRealStock() ? 1L : 0L);

        String disPlayAvalibleStockStr = entity.getDisPlayAvalibleStockStr();
        if (disPlayAvalibleStockStr != null) {
            stmt.bindString(82, disPlayAvalibleStockStr);
        }

        Long orderBillIdFromSaleBill = entity.getOrderBillIdFromSaleBill();
        if (orderBillIdFromSaleBill != null) {
            stmt.bindLong(83, orderBillIdFromSaleBill);
        }

        Long warehouseId = entity.getWarehouseId();
        if (warehouseId != null) {
            stmt.bindLong(84, warehouseId);
        }

        Integer tmpBillType = entity.getTmpBillType();
        if (tmpBillType != null) {
            stmt.bindLong(85, tmpBillType);
        }

        // TYPEID is taken from the nested GoodsType. If the entity has no type, this column,
        // TYPENAME and TYPECHAIN all stay NULL, and readEntity then sets type to null. A type with
        // a null id but a name still writes the name, yet it reads back as no type, because
        // readEntity keys on TYPEID alone.
        if (entity.getType() != null && entity.getType().getId() != null) {
            stmt.bindLong(86, entity.getType().getId());
        }

        // TYPENAME at index 87 is written only when both the type and its name are non-null.
        if (entity.getType() != null && entity.getType().getName() != null) {
            stmt.bindString(87, entity.getType().getName());
        }

        // cid is bound at index 88 and read from offset 87, directly after the two skipped type
        // columns.
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(88, cid);
        }

        Double costPrice = entity.getCostPrice();
        if (costPrice != null) {
            stmt.bindDouble(89, costPrice);
        }

        Integer hasBillRecord = entity.getHasBillRecord();
        if (hasBillRecord != null) {
            stmt.bindLong(90, hasBillRecord);
        }

        String picture1 = entity.getPicture1();
        if (picture1 != null) {
            stmt.bindString(91, picture1);
        }

        String picture2 = entity.getPicture2();
        if (picture2 != null) {
            stmt.bindString(92, picture2);
        }

        String picture3 = entity.getPicture3();
        if (picture3 != null) {
            stmt.bindString(93, picture3);
        }

        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(94, shortName);
        }

        // BRANDID comes from the entity's Brand object. With no brand, both brand columns stay
        // NULL and the brand reads back as null.
        if (entity.getBrand() != null && entity.getBrand().getId() != null) {
            stmt.bindLong(95, entity.getBrand().getId());
        }

        // BRANDNAME is written independently of BRANDID, but on read it is only used when BRANDID
        // is non-null.
        if (entity.getBrand() != null && entity.getBrand().getName() != null) {
            stmt.bindString(96, entity.getBrand().getName());
        }

        String pkgBarcode = entity.getPkgBarcode();
        if (pkgBarcode != null) {
            stmt.bindString(97, pkgBarcode);
        }

        String midBarcode = entity.getMidBarcode();
        if (midBarcode != null) {
            stmt.bindString(98, midBarcode);
        }

        Integer parentState = entity.getParentState();
        if (parentState != null) {
            stmt.bindLong(99, parentState);
        }

        Double pkgRetail = entity.getPkgRetail();
        if (pkgRetail != null) {
            stmt.bindDouble(100, pkgRetail);
        }

        Double pkgSpecials1 = entity.getPkgSpecials1();
        if (pkgSpecials1 != null) {
            stmt.bindDouble(101, pkgSpecials1);
        }

        Double pkgSpecials2 = entity.getPkgSpecials2();
        if (pkgSpecials2 != null) {
            stmt.bindDouble(102, pkgSpecials2);
        }

        Double pkgSpecials3 = entity.getPkgSpecials3();
        if (pkgSpecials3 != null) {
            stmt.bindDouble(103, pkgSpecials3);
        }

        Double midRetail = entity.getMidRetail();
        if (midRetail != null) {
            stmt.bindDouble(104, midRetail);
        }

        Double midSpecials1 = entity.getMidSpecials1();
        if (midSpecials1 != null) {
            stmt.bindDouble(105, midSpecials1);
        }

        Double midSpecials2 = entity.getMidSpecials2();
        if (midSpecials2 != null) {
            stmt.bindDouble(106, midSpecials2);
        }

        Double midSpecials3 = entity.getMidSpecials3();
        if (midSpecials3 != null) {
            stmt.bindDouble(107, midSpecials3);
        }

        // The Byte is widened to long here; readEntity reverses this with a byte cast.
        Byte state = entity.getState();
        if (state != null) {
            stmt.bindLong(108, state);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(109, createTime);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(110, updateTime);
        }

        Integer calStockByTaste = entity.getCalStockByTaste();
        if (calStockByTaste != null) {
            stmt.bindLong(111, calStockByTaste);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(112, parentId);
        }
        // editUncompleted is always written as 1 or 0, at index 113.
        stmt.bindLong(113, entity.isEditUncompleted() ? 1L : 0L);

        Double pkgDiscount = entity.getPkgDiscount();
        if (pkgDiscount != null) {
            stmt.bindDouble(114, pkgDiscount);
        }

        Double midDiscount = entity.getMidDiscount();
        if (midDiscount != null) {
            stmt.bindDouble(115, midDiscount);
        }

        Long loanBillDetailId = entity.getLoanBillDetailId();
        if (loanBillDetailId != null) {
            stmt.bindLong(116, loanBillDetailId);
        }

        Double baseDiscount = entity.getBaseDiscount();
        if (baseDiscount != null) {
            stmt.bindDouble(117, baseDiscount);
        }

        Double avalibleStockNum = entity.getAvalibleStockNum();
        if (avalibleStockNum != null) {
            stmt.bindDouble(118, avalibleStockNum);
        }

        Double realStockNum = entity.getRealStockNum();
        if (realStockNum != null) {
            stmt.bindDouble(119, realStockNum);
        }

        Double baseLeftQuantity = entity.getBaseLeftQuantity();
        if (baseLeftQuantity != null) {
            stmt.bindDouble(120, baseLeftQuantity);
        }

        String limitPriceStr = entity.getLimitPriceStr();
        if (limitPriceStr != null) {
            stmt.bindString(121, limitPriceStr);
        }
        // overLimitQuantity is always written as 1 or 0, and read from offset 121.
        stmt.bindLong(122, entity.isOverLimitQuantity() ? 1L : 0L);

        Double baseSpecials1 = entity.getBaseSpecials1();
        if (baseSpecials1 != null) {
            stmt.bindDouble(123, baseSpecials1);
        }

        Double baseSpecials2 = entity.getBaseSpecials2();
        if (baseSpecials2 != null) {
            stmt.bindDouble(124, baseSpecials2);
        }

        Double baseSpecials3 = entity.getBaseSpecials3();
        if (baseSpecials3 != null) {
            stmt.bindDouble(125, baseSpecials3);
        }

        Double baseRetail = entity.getBaseRetail();
        if (baseRetail != null) {
            stmt.bindDouble(126, baseRetail);
        }

        String limitQuantityStr = entity.getLimitQuantityStr();
        if (limitQuantityStr != null) {
            stmt.bindString(127, limitQuantityStr);
        }

        String preOrderBillNo = entity.getPreOrderBillNo();
        if (preOrderBillNo != null) {
            stmt.bindString(128, preOrderBillNo);
        }

        // unitFactorNew is the last scalar field, at index 129. Only the nested type's chain
        // follows it.
        Double unitFactorNew = entity.getUnitFactorNew();
        if (unitFactorNew != null) {
            stmt.bindDouble(129, unitFactorNew);
        }

        // TYPECHAIN, the last column at index 130, also comes from the nested type rather than
        // from a field of Goods.
        if (entity.getType() != null && entity.getType().getTypeChain() != null) {
            stmt.bindString(130, entity.getType().getTypeChain());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block, so a NULL there yields a null
        // key instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates a fresh Goods and fills it through the three-argument overload, so both read paths
     * share one column mapping.
     */
    @Override
    public Goods readEntity(Cursor cursor, int offset) {
        Goods entity = new Goods();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Goods entity, int offset) {
        // offset is where this entity's 130 columns start in the cursor. It is 0 for a plain query
        // on this table and larger when the columns follow others. Nullable fields check isNull
        // first, so NULL becomes null rather than a number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArticleNumber(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPkgWholesale(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPkgUnitName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPkgPurchase(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setMidWholesale(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setMidUnitName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMidPurchase(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setBaseWholesale(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setBaseUnitName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBasePurchase(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setUnitFactor(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setMidUnitFactor(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        // Flag columns that bindValues always writes are read without isNull, and any non-zero
        // value maps to true.
        entity.setBack(cursor.getShort(offset + 14) != 0);
        // The nullable discount flag keeps three states: null for NULL, true for non-zero and
        // false for 0.
        entity.setDiscount(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setUnitFactorName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPkgGuidePrice(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setMidGuidePrice(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setBaseGuidePrice(cursor.isNull(offset + 19) ? null : cursor.getDouble(offset + 19));
        entity.setAcceptAdjust(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setSpecifyDateValue(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSpecifyDateOpt(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setMidCheapest(cursor.isNull(offset + 23) ? null : cursor.getDouble(offset + 23));
        entity.setBaseCheapest(cursor.isNull(offset + 24) ? null : cursor.getDouble(offset + 24));
        entity.setPkgCheapest(cursor.isNull(offset + 25) ? null : cursor.getDouble(offset + 25));
        entity.setPreOrderBillId(cursor.isNull(offset + 26) ? null : cursor.getLong(offset + 26));
        entity.setPreOrderBillDetailId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setOccupiedQuantity(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setProductionDateState(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setSpecifications1(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setBaseBarcode(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setDisPlayProductDate(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setQueryText(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setSortTimestamp(cursor.isNull(offset + 34) ? null : cursor.getLong(offset + 34));
        entity.setTypeInput(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setOverAvalibleStock(cursor.getShort(offset + 36) != 0);
        entity.setShowProductDate(cursor.getShort(offset + 37) != 0);
        entity.setPkgRealPrice(cursor.isNull(offset + 38) ? null : cursor.getDouble(offset + 38));
        entity.setMidRealPrice(cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39));
        entity.setBaseRealPrice(cursor.isNull(offset + 40) ? null : cursor.getDouble(offset + 40));
        entity.setPkgOrigPrice(cursor.isNull(offset + 41) ? null : cursor.getDouble(offset + 41));
        entity.setMidOrigPrice(cursor.isNull(offset + 42) ? null : cursor.getDouble(offset + 42));
        entity.setBaseOrigPrice(cursor.isNull(offset + 43) ? null : cursor.getDouble(offset + 43));
        entity.setShowProductDateSelect(cursor.getShort(offset + 44) != 0);
        entity.setDisPlayRealStockStr(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setDisPlayRealStockName(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setPkgQuantity(cursor.isNull(offset + 47) ? null : cursor.getDouble(offset + 47));
        entity.setPkgSubAmounte(cursor.isNull(offset + 48) ? null : cursor.getDouble(offset + 48));
        entity.setMidQuantity(cursor.isNull(offset + 49) ? null : cursor.getDouble(offset + 49));
        entity.setMidSubAmounte(cursor.isNull(offset + 50) ? null : cursor.getDouble(offset + 50));
        entity.setBaseQuantity(cursor.isNull(offset + 51) ? null : cursor.getDouble(offset + 51));
        entity.setBaseSubAmounte(cursor.isNull(offset + 52) ? null : cursor.getDouble(offset + 52));
        entity.setBaseGiveQuantity(cursor.isNull(offset + 53) ? null : cursor.getDouble(offset + 53));
        entity.setMidGiveQuantity(cursor.isNull(offset + 54) ? null : cursor.getDouble(offset + 54));
        entity.setPkgGiveQuantity(cursor.isNull(offset + 55) ? null : cursor.getDouble(offset + 55));
        entity.setCal(cursor.getShort(offset + 56) != 0);
        entity.setNegativeStock(cursor.getShort(offset + 57) != 0);
        entity.setNeedCheckGoodsDate(cursor.getShort(offset + 58) != 0);
        entity.setOriginaTypeInput(cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59));
        entity.setTypeSelect(cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60));
        entity.setSpecialPrice(cursor.getShort(offset + 61) != 0);
        entity.setPkgRemark(cursor.isNull(offset + 62) ? null : cursor.getString(offset + 62));
        entity.setMidRemark(cursor.isNull(offset + 63) ? null : cursor.getString(offset + 63));
        entity.setBaseRemark(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setShowGive(cursor.getShort(offset + 65) != 0);
        entity.setSpecifyDateValueOrig(cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66));
        entity.setSpecifyDateOptOrig(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
        entity.setAcceptAdjustOrig(cursor.isNull(offset + 68) ? null : cursor.getInt(offset + 68));
        entity.setGiveRemark(cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69));
        entity.setShowSaleReject(cursor.getShort(offset + 70) != 0);
        entity.setModPrice(cursor.getShort(offset + 71) != 0);
        entity.setMustInputNumInSpecif(cursor.getShort(offset + 72) != 0);
        entity.setPkgUnitId(cursor.isNull(offset + 73) ? null : cursor.getString(offset + 73));
        entity.setMidUnitId(cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74));
        entity.setBaseUnitId(cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75));
        entity.setOrigPkgQuantity(cursor.isNull(offset + 76) ? null : cursor.getDouble(offset + 76));
        entity.setOrigMidQuantity(cursor.isNull(offset + 77) ? null : cursor.getDouble(offset + 77));
        entity.setOrigBaseQuantity(cursor.isNull(offset + 78) ? null : cursor.getDouble(offset + 78));
        entity.setCurrInputStockNum(cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79));
        entity.setOverRealStock(cursor.getShort(offset + 80) != 0);
        entity.setDisPlayAvalibleStockStr(cursor.isNull(offset + 81) ? null : cursor.getString(offset + 81));
        entity.setOrderBillIdFromSaleBill(cursor.isNull(offset + 82) ? null : cursor.getLong(offset + 82));
        entity.setWarehouseId(cursor.isNull(offset + 83) ? null : cursor.getLong(offset + 83));
        entity.setTmpBillType(cursor.isNull(offset + 84) ? null : cursor.getInt(offset + 84));
        // Offsets 85 and 86 are skipped here because they hold the type's id and name. Those are
        // read into a GoodsType after the scalar fields.
        entity.setCid(cursor.isNull(offset + 87) ? null : cursor.getLong(offset + 87));
        entity.setCostPrice(cursor.isNull(offset + 88) ? null : cursor.getDouble(offset + 88));
        entity.setHasBillRecord(cursor.isNull(offset + 89) ? null : cursor.getInt(offset + 89));
        entity.setPicture1(cursor.isNull(offset + 90) ? null : cursor.getString(offset + 90));
        entity.setPicture2(cursor.isNull(offset + 91) ? null : cursor.getString(offset + 91));
        entity.setPicture3(cursor.isNull(offset + 92) ? null : cursor.getString(offset + 92));
        entity.setShortName(cursor.isNull(offset + 93) ? null : cursor.getString(offset + 93));
        // Offsets 94 and 95 are skipped for the same reason; they become the Brand object below.
        entity.setPkgBarcode(cursor.isNull(offset + 96) ? null : cursor.getString(offset + 96));
        entity.setMidBarcode(cursor.isNull(offset + 97) ? null : cursor.getString(offset + 97));
        entity.setParentState(cursor.isNull(offset + 98) ? null : cursor.getInt(offset + 98));
        entity.setPkgRetail(cursor.isNull(offset + 99) ? null : cursor.getDouble(offset + 99));
        entity.setPkgSpecials1(cursor.isNull(offset + 100) ? null : cursor.getDouble(offset + 100));
        entity.setPkgSpecials2(cursor.isNull(offset + 101) ? null : cursor.getDouble(offset + 101));
        entity.setPkgSpecials3(cursor.isNull(offset + 102) ? null : cursor.getDouble(offset + 102));
        entity.setMidRetail(cursor.isNull(offset + 103) ? null : cursor.getDouble(offset + 103));
        entity.setMidSpecials1(cursor.isNull(offset + 104) ? null : cursor.getDouble(offset + 104));
        entity.setMidSpecials2(cursor.isNull(offset + 105) ? null : cursor.getDouble(offset + 105));
        entity.setMidSpecials3(cursor.isNull(offset + 106) ? null : cursor.getDouble(offset + 106));
        // STATE is read as a short and cast to byte, reversing the widening done in bindValues.
        entity.setState(cursor.isNull(offset + 107) ? null : (byte) cursor.getShort(offset + 107));
        entity.setCreateTime(cursor.isNull(offset + 108) ? null : cursor.getString(offset + 108));
        entity.setUpdateTime(cursor.isNull(offset + 109) ? null : cursor.getString(offset + 109));
        entity.setCalStockByTaste(cursor.isNull(offset + 110) ? null : cursor.getInt(offset + 110));
        entity.setParentId(cursor.isNull(offset + 111) ? null : cursor.getLong(offset + 111));
        // editUncompleted is read without a null check, relying on bindValues always writing 1 or
        // 0 for it.
        entity.setEditUncompleted(cursor.getShort(offset + 112) != 0);
        entity.setPkgDiscount(cursor.isNull(offset + 113) ? null : cursor.getDouble(offset + 113));
        entity.setMidDiscount(cursor.isNull(offset + 114) ? null : cursor.getDouble(offset + 114));
        entity.setLoanBillDetailId(cursor.isNull(offset + 115) ? null : cursor.getLong(offset + 115));
        entity.setBaseDiscount(cursor.isNull(offset + 116) ? null : cursor.getDouble(offset + 116));
        entity.setAvalibleStockNum(cursor.isNull(offset + 117) ? null : cursor.getDouble(offset + 117));
        entity.setRealStockNum(cursor.isNull(offset + 118) ? null : cursor.getDouble(offset + 118));
        entity.setBaseLeftQuantity(cursor.isNull(offset + 119) ? null : cursor.getDouble(offset + 119));
        entity.setLimitPriceStr(cursor.isNull(offset + 120) ? null : cursor.getString(offset + 120));
        entity.setOverLimitQuantity(cursor.getShort(offset + 121) != 0);
        entity.setBaseSpecials1(cursor.isNull(offset + 122) ? null : cursor.getDouble(offset + 122));
        entity.setBaseSpecials2(cursor.isNull(offset + 123) ? null : cursor.getDouble(offset + 123));
        entity.setBaseSpecials3(cursor.isNull(offset + 124) ? null : cursor.getDouble(offset + 124));
        entity.setBaseRetail(cursor.isNull(offset + 125) ? null : cursor.getDouble(offset + 125));
        entity.setLimitQuantityStr(cursor.isNull(offset + 126) ? null : cursor.getString(offset + 126));
        entity.setPreOrderBillNo(cursor.isNull(offset + 127) ? null : cursor.getString(offset + 127));
        entity.setUnitFactorNew(cursor.isNull(offset + 128) ? null : cursor.getDouble(offset + 128));
        // A type object exists only when TYPEID is non-null; otherwise any name or chain in the
        // row is ignored. For example, TYPEID 7, TYPENAME "Drinks" and TYPECHAIN NULL give a
        // GoodsType with id 7, name "Drinks" and a null chain, while TYPEID NULL gives type null.
        if (cursor.isNull(offset + 85)) {
            entity.setType(null);
        } else {
            GoodsType type = new GoodsType();
            type.setId(cursor.getLong(offset + 85));
            type.setName(cursor.getString(offset + 86));
            type.setTypeChain(cursor.isNull(offset + 129) ? null : cursor.getString(offset + 129));
            entity.setType(type);
        }
        // The same rule holds for brand. BRANDID NULL gives brand null whatever BRANDNAME holds;
        // otherwise a new Brand carries the id and name from offsets 94 and 95.
        if (cursor.isNull(offset + 94)) {
            entity.setBrand(null);
        } else {
            Brand brand = new Brand();
            brand.setId(cursor.getLong(offset + 94));
            brand.setName(cursor.getString(offset + 95));
            entity.setBrand(brand);
        }
    }

    /**
     * After an insert, the rowid SQLite assigned is copied into the entity and returned. The
     * entity and the DAO's key then agree even when the entity was inserted with a null id.
     */
    @Override
    protected Long updateKeyAfterInsert(Goods entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key instead of a NullPointerException, and an entity without an
     * id yields null too.
     */
    @Override
    public Long getKey(Goods entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true lets the base class run update calls against this table, as updateSubGoods
     * does.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * 关键字匹配名称、简称、货号和条码
     */
    private static final String MATCH = "(T.NAME like ? or T.SHORTNAME like ? or T.ARTICLENUMBER like ?"
            + " or T.BASEBARCODE like ? or T.MIDBARCODE like ? or T.PKGBARCODE like ?)";
    /**
     * Must equal the number of ? placeholders in MATCH, six, because addMatchArgs appends that
     * many copies of the pattern. Adding a searched column to MATCH means raising this count too,
     * or the arguments shift against the placeholders.
     */
    private static final int MATCH_ARGS = 6;
    /** 顶级商品（不是子商品） */
    private static final String TOP = "(T.PARENTID is null or T.PARENTID=0 or T.PARENTID=T.ID)";
    /** 不是带子商品的父商品 */
    private static final String NOT_PARENT = "not exists (select 1 from " + TABLENAME + " C where C.PARENTID=T.ID and C.ID<>T.ID)";

    /**
     * Each copy wraps the text in % so LIKE matches it anywhere in the column, ignoring ASCII case
     * by SQLite's default. Null text becomes "%%", which matches every non-NULL value. For
     * example, "cola" adds "%cola%" six times. Any % or _ inside text keeps its LIKE wildcard
     * meaning.
     */
    private static void addMatchArgs(List<String> args, String text) {
        for (int i = 0; i < MATCH_ARGS; i++) {
            args.add("%" + (text == null ? "" : text) + "%");
        }
    }

    /**
     * Appends the limit and the offset as the last two arguments, matching the two ? that close
     * the SQL, so callers must add their own arguments first. page counts from 1: page 3 with
     * pageSize 50 adds "50" and "100", returning rows 101 to 150. queryRaw supplies the select on
     * this table with alias T, which the fragments rely on.
     */
    private List<Goods> query(String where, List<String> args, String orderBy, int page, int pageSize) {
        args.add(String.valueOf(pageSize));
        args.add(String.valueOf((page - 1) * pageSize));
        // When orderBy is empty, results are sorted by shortName ascending. A non-empty orderBy is
        // inserted as raw SQL, so it has to be a valid ORDER BY expression for this select.
        return queryRaw("where " + where + " order by " + (StringUtils.isEmpty(orderBy) ? " shortName asc" : orderBy)
                + " limit ? offset ?", args.toArray(new String[args.size()]));
    }

    /**
     * Runs the same WHERE fragment as query, but with select count(*) and the same alias T. A list
     * method and its count method built on one fragment therefore agree on the total. The
     * fragment's arguments must already be complete here, because nothing is appended.
     */
    private int count(String where, List<String> args) {
        Cursor cursor = getDatabase().rawQuery("select count(*) from " + TABLENAME + " T where " + where,
                args.toArray(new String[args.size()]));
        try {
            // If the cursor has no first row, the method returns 0. The finally block closes the
            // cursor even when reading throws.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 顶级商品自身匹配，或者有匹配的子商品
     */
    private static String parentMatch() {
        // Combines TOP and MATCH on T with an exists subquery that re-runs MATCH against rows T2
        // whose PARENTID points at T. Replacing "T." with "T2." rewrites every column in MATCH,
        // giving twelve placeholders in all. Callers therefore call addMatchArgs twice, first for
        // T and then for T2.
        return TOP + " and (" + MATCH + " or exists (select 1 from " + TABLENAME + " T2 where T2.PARENTID=T.ID and "
                + MATCH.replace("T.", "T2.") + "))";
    }

    /**
     * A null or empty id returns null without touching the database. Otherwise the string must
     * parse as a long, or Long.valueOf throws NumberFormatException. load returns null when no row
     * has that id.
     */
    public Goods getGoodsById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        return load(Long.valueOf(id));
    }

    /**
     * 当前用户部门关联品牌内的商品，没有设置品牌时不过滤
     */
    public Goods getGoodsByIdWithBrand(String id) {
        // The goods id comes first because T.ID=? is the first placeholder. Brand ids are appended
        // after it in the same order as their placeholders.
        List<String> args = new ArrayList<>();
        args.add(id);
        // This string carries its own where keyword, unlike the fragments passed to query, because
        // it goes to queryRaw directly.
        String where = "where T.ID=?";
        // The brand id list comes from the cached current user as a comma-separated string. When
        // it is null or empty, no brand clause is added and the lookup is by id alone.
        String ids = AppCache.getInstance().getUser().getDeptRelatedBrandIds();
        if (StringUtils.isNotEmpty(ids)) {
            where += " and (T.BRANDID is 0 or T.BRANDID in (";
            // Each id gets its own placeholder and is trimmed: "3, 5" produces in (?,?) with the
            // arguments id, "3" and "5". Goods whose BRANDID is 0 pass whatever the list holds.
            String[] brandIds = ids.split(",");
            for (int i = 0; i < brandIds.length; i++) {
                where += i == 0 ? "?" : ",?";
                args.add(brandIds[i].trim());
            }
            where += "))";
        }
        // There is no limit clause. The first row matched is returned, or null when the brand
        // filter excludes the goods or no such row exists.
        List<Goods> list = queryRaw(where, args.toArray(new String[args.size()]));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 子商品（规格、口味）
     */
    public List<Goods> getSubGoods(Long parentId) {
        // Rows whose PARENTID equals their own ID count as top-level under TOP and are excluded
        // here, so a goods never appears among its own sub-goods. Results are ordered by ID.
        return queryRaw("where T.PARENTID=? and T.ID<>T.PARENTID order by T.ID asc", String.valueOf(parentId));
    }

    /**
     * Returns exactly what getSubGoods returns for the same parent id.
     */
    public List<Goods> getSubGoodList(Long parentId) {
        return getSubGoods(parentId);
    }

    /**
     * All sub-goods are updated in one transaction, so on failure none of the rows are changed. A
     * null or empty list does nothing. Rows are matched by each entity's id.
     */
    public void updateSubGoods(List<Goods> subGoods) {
        if (subGoods != null && !subGoods.isEmpty()) {
            updateInTx(subGoods);
        }
    }

    /**
     * 该商品的口味是否按子商品计算库存
     */
    public boolean isCalGoodsTasteByChild(Long goodsId) {
        // A null id, or an id with no row, gives false rather than an exception. Otherwise the
        // loaded goods' own flag decides.
        Goods goods = goodsId == null ? null : load(goodsId);
        return goods != null && goods.isCalStockByTast();
    }

    /**
     * Stops at the first id that does not resolve, and an empty list returns true. Null or empty
     * ids count as missing because getGoodsById returns null for them. Each id costs one load.
     */
    public boolean isAllGoodsExist(List<String> goodsIds) {
        for (String id : goodsIds) {
            if (getGoodsById(id) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * 商品的原料（物料）及换算系数
     */
    public List<MaterialGoodsWithFactor> queryMaterialGoodWithFactor(Long goodsId) {
        // Reads material rows for the main goods from the GoodsMaterialDao table. Column 0 is the
        // material goods id, and columns 1 and 2 are the main and material factors, in the order
        // of the select list.
        List<MaterialGoodsWithFactor> list = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("select MATERIALGOODSID,MAINGOODSFACTOR,MATERIALGOODSFACTOR from "
                + GoodsMaterialDao.TABLENAME + " where MAINGOODSID=?", new String[]{String.valueOf(goodsId)});
        try {
            while (cursor.moveToNext()) {
                // Each material id is loaded through this DAO. A material whose goods row does not
                // exist is skipped, so the list can be shorter than the number of material rows.
                Goods goods = load(cursor.getLong(0));
                if (goods != null) {
                    // A NULL factor column becomes null, not 0.
                    list.add(new MaterialGoodsWithFactor(goods, cursor.isNull(1) ? null : cursor.getInt(1),
                            cursor.isNull(2) ? null : cursor.getInt(2)));
                }
            }
        } finally {
            // Closing in finally releases the cursor even if load throws partway through the loop.
            cursor.close();
        }
        return list;
    }

    /**
     * 按关键字查询全部商品，page从1开始
     */
    public List<Goods> loadByName(String text, Long cid, int page, int pageSize, String orderBy) {
        // The six match arguments are the only placeholders before limit and offset. Results
        // include top-level goods and sub-goods alike.
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        return query(MATCH, args, orderBy, page, pageSize);
    }

    /**
     * Passes a null orderBy, so query falls back to shortName ascending.
     */
    public List<Goods> loadByName(String text, Long cid, int page, int pageSize) {
        return loadByName(text, cid, page, pageSize, null);
    }

    /**
     * Uses the same MATCH fragment and arguments as loadByName, so the result is the total across
     * all pages. With pageSize 50 and a count of 120, pages 1 to 3 hold every match.
     */
    public int loadByNameMethodCount(String text, String orderBy) {
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        return count(MATCH, args);
    }

    /**
     * 顶级商品，自身或子商品匹配关键字
     */
    public List<Goods> loadByNameForParentGoods(String text, Long cid, int page, int pageSize, String orderBy) {
        // Builds twelve arguments: the first six fill MATCH on T, and the second six fill MATCH on
        // T2 in the exists subquery. A top-level goods appears once even when several of its
        // children match, because exists only tests whether any child matches.
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        addMatchArgs(args, text);
        return query(parentMatch(), args, orderBy, page, pageSize);
    }

    /**
     * Counts with the identical fragment and twelve arguments, matching loadByNameForParentGoods.
     */
    public int loadByNameForParentGoodsMethodCount(String text, String orderBy) {
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        addMatchArgs(args, text);
        return count(parentMatch(), args);
    }

    /**
     * 只查顶级商品
     */
    public List<Goods> loadByNameOnlyParent(String text, Long cid, int page, int pageSize, String orderBy) {
        // Restricts MATCH to top-level rows, whose PARENTID is NULL, 0 or equal to the row's own
        // id. Unlike loadByNameForParentGoods, a parent is not found through a matching child.
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        return query(TOP + " and " + MATCH, args, orderBy, page, pageSize);
    }

    /**
     * Passes a null orderBy, so results are sorted by shortName ascending.
     */
    public List<Goods> loadByNameOnlyParent(String text, Long cid, int page, int pageSize) {
        return loadByNameOnlyParent(text, cid, page, pageSize, null);
    }

    /**
     * Uses the same fragment and arguments as loadByNameOnlyParent, giving its total across pages.
     */
    public int loadByNameMethodOnlyParentCount(String text, String orderBy) {
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        return count(TOP + " and " + MATCH, args);
    }

    /**
     * 子商品和没有子商品的普通商品
     */
    public List<Goods> loadSubOrNormalByName(String text, Long cid, int page, int pageSize, String orderBy) {
        // NOT_PARENT drops any goods that another row names as its parent, so each result is
        // either a sub-goods or a goods without children. A self-parented row does not count as a
        // child because of C.ID<>T.ID.
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        return query(NOT_PARENT + " and " + MATCH, args, orderBy, page, pageSize);
    }

    /**
     * Count counterpart of loadSubOrNormalByName, with the same fragment and six arguments.
     */
    public int loadSubOrNormalByNameCount(String text, String orderBy) {
        List<String> args = new ArrayList<>();
        addMatchArgs(args, text);
        return count(NOT_PARENT + " and " + MATCH, args);
    }

    /**
     * 查询对象的queryText为商品类别id
     */
    public List<Goods> getByTypeId(Goods condition, int page, int pageSize) {
        // The type id arrives as the condition's queryText string. SQLite applies the INTEGER
        // affinity of TYPEID to the text argument, so "7" matches 7.
        List<String> args = new ArrayList<>();
        args.add(condition.getQueryText());
        // A null orderBy sorts the page by shortName.
        return query("T.TYPEID=?", args, null, page, pageSize);
    }

    /**
     * Count counterpart for getByTypeId, with the same fragment and single argument.
     */
    public int getCountByTypeId(Goods condition) {
        List<String> args = new ArrayList<>();
        args.add(condition.getQueryText());
        return count("T.TYPEID=?", args);
    }

    /**
     * 该类别的顶级商品，以及子商品属于该类别的顶级商品
     */
    public List<Goods> getByTypeIdForParent(Goods condition, int page, int pageSize) {
        // The same type id is added twice, once for T.TYPEID and once for T2.TYPEID in the exists
        // subquery, in that order.
        List<String> args = new ArrayList<>();
        args.add(condition.getQueryText());
        args.add(condition.getQueryText());
        // A top-level goods is included if it has the type itself or if any child row has it, even
        // when the parent's own type differs.
        return query(TOP + " and (T.TYPEID=? or exists (select 1 from " + TABLENAME
                + " T2 where T2.PARENTID=T.ID and T2.TYPEID=?))", args, null, page, pageSize);
    }

    /**
     * Returns only top-level goods whose own TYPEID matches; the types of their children are
     * ignored.
     */
    public List<Goods> getByTypeIdOnlyParent(Goods condition, int page, int pageSize) {
        List<String> args = new ArrayList<>();
        args.add(condition.getQueryText());
        return query(TOP + " and T.TYPEID=?", args, null, page, pageSize);
    }

    /**
     * Count counterpart of getByTypeIdOnlyParent, with the same fragment.
     */
    public int getCountByTypeIdOnlyParent(Goods condition) {
        List<String> args = new ArrayList<>();
        args.add(condition.getQueryText());
        return count(TOP + " and T.TYPEID=?", args);
    }

    /**
     * 该类别（0为全部）下匹配关键字的子商品和普通商品
     */
    public List<Goods> getSubOrNormalByTypeId(Goods condition, int typeId, int limit) {
        // Here queryText is a keyword, not a type id; the typeId parameter carries the type.
        List<String> args = new ArrayList<>();
        addMatchArgs(args, condition.getQueryText());
        String where = NOT_PARENT + " and " + MATCH;
        // The type placeholder follows MATCH in the SQL, so its argument is appended after the six
        // match arguments. A typeId of 0 skips the type filter.
        if (typeId != 0) {
            where += " and T.TYPEID=?";
            args.add(String.valueOf(typeId));
        }
        // Always reads the first page: with limit 20, query appends "20" and "0", returning at
        // most 20 rows.
        return query(where, args, null, 1, limit);
    }

    /**
     * 查询对象的queryText为关键字，brand为品牌
     */
    public List<Goods> loadByCondition(Goods condition, int page) {
        // queryText is used here as the search keyword.
        List<String> args = new ArrayList<>();
        addMatchArgs(args, condition.getQueryText());
        String where = MATCH;
        // 未选品牌时品牌 id 为 0 (Utils.parseLong(""))
        if (condition.getBrand() != null && condition.getBrand().getId() != null && condition.getBrand().getId() != 0) {
            where += " and T.BRANDID=?";
            // The brand id is appended after the match arguments, matching its placeholder's
            // position after MATCH. A missing brand or a brand id of 0 leaves the search across
            // all brands.
            args.add(String.valueOf(condition.getBrand().getId()));
        }
        // Pages have the fixed size PAGESIZE, so page 2 returns rows 51 to 100.
        return query(where, args, null, page, PAGESIZE);
    }

    /**
     * Page size used by loadByCondition; the other paged methods take their size from the caller.
     */
    public static final int PAGESIZE = 50;
}
