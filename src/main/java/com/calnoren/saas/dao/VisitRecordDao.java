/*
 * Persists customer visit records in T_CONSUMER_VISIT_RECORD through greenDAO's AbstractDao, one
 * row per visit with a local long ID and a SERVERID text column that the upload query treats as
 * missing when NULL or empty. A visit is open once ISSIGNIN is 1 and stays open until ISSIGNOUT
 * becomes 1; the times, coordinates and distances of sign-in and sign-out sit beside those flags.
 * bindValues and readEntity map 51 columns, turning the offline boolean into 0 or 1, the no-goods
 * report flag into "1" or NULL and the group list into JSON. The queries at the end find or delete
 * the open visit, delete by customer and list signed-out records with no server id.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.ConsumerVisitRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;
import java.util.List;

import com.calnoren.saas.pojo.server.VisitGroup;
/**
 * Maps ConsumerVisitRecord to T_CONSUMER_VISIT_RECORD. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class VisitRecordDao extends AbstractDao<ConsumerVisitRecord, Long> {

    public static final String TABLENAME = "T_CONSUMER_VISIT_RECORD";

    /**
     * Properties of entity ConsumerVisitRecord.<br/>
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        /**
         * Stored as TEXT; queryNoUploadRecord counts a record as having no server id when this
         * column is NULL or the empty string, so both states must be handled wherever it is
         * tested.
         */
        public final static Property serverId = new Property(1, String.class, "serverId", false, "SERVERID");
        public final static Property cid = new Property(2, Long.class, "cid", false, "CID");
        public final static Property consumerId = new Property(3, Long.class, "consumerId", false, "CONSUMERID");
        public final static Property consumerCode = new Property(4, String.class, "consumerCode", false, "CONSUMERCODE");
        public final static Property consumerName = new Property(5, String.class, "consumerName", false, "CONSUMERNAME");
        public final static Property salesmanName = new Property(6, String.class, "salesmanName", false, "SALESMANNAME");
        public final static Property userId = new Property(7, Long.class, "userId", false, "USERID");
        /**
         * Times are kept as strings, not numbers; nothing here parses or orders them, so their
         * format is whatever the entity holds when it is written.
         */
        public final static Property arriveTime = new Property(8, String.class, "arriveTime", false, "ARRIVETIME");
        public final static Property signinTime = new Property(9, String.class, "signinTime", false, "SIGNINTIME");
        /**
         * Latitude, longitude and distance are Doubles in NUMERIC(14,4) columns; SQLite ignores
         * the (14,4), so coordinates keep their full double precision instead of being cut to four
         * decimals.
         */
        public final static Property signInLat = new Property(10, Double.class, "signInLat", false, "SIGNINLAT");
        public final static Property signInLon = new Property(11, Double.class, "signInLon", false, "SIGNINLON");
        public final static Property signInDistance = new Property(12, Double.class, "signInDistance", false, "SIGNINDISTANCE");
        public final static Property signoutTime = new Property(13, String.class, "signoutTime", false, "SIGNOUTTIME");
        public final static Property signOutLat = new Property(14, Double.class, "signOutLat", false, "SIGNOUTLAT");
        public final static Property signOutLon = new Property(15, Double.class, "signOutLon", false, "SIGNOUTLON");
        public final static Property signOutDistance = new Property(16, Double.class, "signOutDistance", false, "SIGNOUTDISTANCE");
        /**
         * Byte on the entity and INTEGER in the table; the queries below treat ISSIGNIN as set
         * only when it is exactly 1, and ISSIGNOUT as not set when it is NULL or 0.
         */
        public final static Property isSignin = new Property(17, Byte.class, "isSignin", false, "ISSIGNIN");
        public final static Property isSignout = new Property(18, Byte.class, "isSignout", false, "ISSIGNOUT");
        public final static Property address = new Property(19, String.class, "address", false, "ADDRESS");
        public final static Property checkBillId = new Property(20, String.class, "checkBillId", false, "CHECKBILLID");
        public final static Property remark = new Property(21, String.class, "remark", false, "REMARK");
        public final static Property routeId = new Property(22, Long.class, "routeId", false, "ROUTEID");
        public final static Property visitDuration = new Property(23, Integer.class, "visitDuration", false, "VISITDURATION");
        public final static Property nextOrderDays = new Property(24, Integer.class, "nextOrderDays", false, "NEXTORDERDAYS");
        public final static Property routeName = new Property(25, String.class, "routeName", false, "ROUTENAME");
        public final static Property unvisitdays = new Property(26, Integer.class, "unvisitdays", false, "UNVISITDAYS");
        public final static Property visitTaskId = new Property(27, String.class, "visitTaskId", false, "VISITTASKID");
        public final static Property visitTaskDetailId = new Property(28, String.class, "visitTaskDetailId", false, "VISITTASKDETAILID");
        public final static Property deviceNo = new Property(29, String.class, "deviceNo", false, "DEVICENO");
        public final static Property addrLat = new Property(30, Double.class, "addrLat", false, "ADDRLAT");
        public final static Property addrLng = new Property(31, Double.class, "addrLng", false, "ADDRLNG");
        public final static Property headerPicture = new Property(32, String.class, "headerPicture", false, "HEADERPICTURE");
        public final static Property headerImageId = new Property(33, String.class, "headerImageId", false, "HEADERIMAGEID");
        /**
         * The amount fields from here through saleBillAmount are Doubles in NUMERIC columns, bound
         * with bindDouble and read with getDouble, so they hold binary floating-point values: a
         * stored 0.1 comes back as the nearest double, not an exact decimal.
         */
        public final static Property orderReturnAmount = new Property(34, Double.class, "orderReturnAmount", false, "ORDERRETURNAMOUNT");
        public final static Property orderBillAmount = new Property(35, Double.class, "orderBillAmount", false, "ORDERBILLAMOUNT");
        /**
         * Declared Integer, but bindValues writes it from the boolean isOffline() as 1 or 0 and
         * readEntity passes the raw int to setOffline, so rows written here hold only 0 or 1.
         */
        public final static Property offline = new Property(36, Integer.class, "offline", false, "OFFLINE");
        public final static Property amount = new Property(37, Double.class, "amount", false, "AMOUNT");
        public final static Property afterDiscountAmount = new Property(38, Double.class, "afterDiscountAmount", false, "AFTERDISCOUNTAMOUNT");
        public final static Property orderSaleAmount = new Property(39, Double.class, "orderSaleAmount", false, "ORDERSALEAMOUNT");
        public final static Property saleReturnAmount = new Property(40, Double.class, "saleReturnAmount", false, "SALERETURNAMOUNT");
        public final static Property saleAmount = new Property(41, Double.class, "saleAmount", false, "SALEAMOUNT");
        public final static Property saleBillAmount = new Property(42, Double.class, "saleBillAmount", false, "SALEBILLAMOUNT");
        public final static Property saleBillId = new Property(43, String.class, "saleBillId", false, "SALEBILLID");
        public final static Property orderSaleBillId = new Property(44, String.class, "orderSaleBillId", false, "ORDERSALEBILLID");
        public final static Property undoSaleBillId = new Property(45, String.class, "undoSaleBillId", false, "UNDOSALEBILLID");
        /**
         * Written as "1" when isNoGoodsReport() is true and otherwise left NULL, then read back as
         * that string; the value written comes from isNoGoodsReport(), not from the field
         * readEntity sets.
         */
        public final static Property emptyVisitReportGoods = new Property(46, String.class, "emptyVisitReportGoods", false, "EMPTYVISITREPORTGOODS");
        /**
         * Holds the group list as JSON text; the property is named groupList but the column is
         * GROUPJSON, so raw SQL must use the column name.
         */
        public final static Property groupList = new Property(47, String.class, "groupList", false, "GROUPJSON");
        public final static Property exhibitPicture1 = new Property(48, String.class, "exhibitPicture1", false, "EXHIBITPICTURE1");
        public final static Property exhibitPicture2 = new Property(49, String.class, "exhibitPicture2", false, "EXHIBITPICTURE2");
        public final static Property exhibitPicture3 = new Property(50, String.class, "exhibitPicture3", false, "EXHIBITPICTURE3");
    }

    public VisitRecordDao(DaoConfig config) {
        super(config);
    }

    public VisitRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // bindValues uses 1-based parameter indexes while Properties and readEntity use 0-based
        // positions, so column 47 GROUPJSON is parameter 48 in bindValues and offset + 47 in
        // readEntity; a column added here must follow that shift in both places.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'SERVERID' TEXT ," + // 1: serverId
                "'CID' INTEGER ," + // 2: cid
                "'CONSUMERID' INTEGER ," + // 3: consumerId
                "'CONSUMERCODE' TEXT ," + // 4: consumerCode
                "'CONSUMERNAME' TEXT ," + // 5: consumerName
                "'SALESMANNAME' TEXT ," + // 6: salesmanName
                "'USERID' INTEGER ," + // 7: userId
                "'ARRIVETIME' TEXT ," + // 8: arriveTime
                "'SIGNINTIME' TEXT ," + // 9: signinTime
                "'SIGNINLAT' NUMERIC(14,4) ," + // 10: signInLat
                "'SIGNINLON' NUMERIC(14,4) ," + // 11: signInLon
                "'SIGNINDISTANCE' NUMERIC(14,4) ," + // 12: signInDistance
                "'SIGNOUTTIME' TEXT ," + // 13: signoutTime
                "'SIGNOUTLAT' NUMERIC(14,4) ," + // 14: signOutLat
                "'SIGNOUTLON' NUMERIC(14,4) ," + // 15: signOutLon
                "'SIGNOUTDISTANCE' NUMERIC(14,4) ," + // 16: signOutDistance
                "'ISSIGNIN' INTEGER ," + // 17: isSignin
                "'ISSIGNOUT' INTEGER ," + // 18: isSignout
                "'ADDRESS' TEXT ," + // 19: address
                "'CHECKBILLID' TEXT ," + // 20: checkBillId
                "'REMARK' TEXT ," + // 21: remark
                "'ROUTEID' INTEGER ," + // 22: routeId
                "'VISITDURATION' INTEGER ," + // 23: visitDuration
                "'NEXTORDERDAYS' INTEGER ," + // 24: nextOrderDays
                "'ROUTENAME' TEXT ," + // 25: routeName
                "'UNVISITDAYS' INTEGER ," + // 26: unvisitdays
                "'VISITTASKID' TEXT ," + // 27: visitTaskId
                "'VISITTASKDETAILID' TEXT ," + // 28: visitTaskDetailId
                "'DEVICENO' TEXT ," + // 29: deviceNo
                "'ADDRLAT' NUMERIC(14,4) ," + // 30: addrLat
                "'ADDRLNG' NUMERIC(14,4) ," + // 31: addrLng
                "'HEADERPICTURE' TEXT ," + // 32: headerPicture
                "'HEADERIMAGEID' TEXT ," + // 33: headerImageId
                "'ORDERRETURNAMOUNT' NUMERIC(14,4) ," + // 34: orderReturnAmount
                "'ORDERBILLAMOUNT' NUMERIC(14,4) ," + // 35: orderBillAmount
                "'OFFLINE' INTEGER ," + // 36: offline
                "'AMOUNT' NUMERIC(14,4) ," + // 37: amount
                "'AFTERDISCOUNTAMOUNT' NUMERIC(14,4) ," + // 38: afterDiscountAmount
                "'ORDERSALEAMOUNT' NUMERIC(14,4) ," + // 39: orderSaleAmount
                "'SALERETURNAMOUNT' NUMERIC(14,4) ," + // 40: saleReturnAmount
                "'SALEAMOUNT' NUMERIC(14,4) ," + // 41: saleAmount
                "'SALEBILLAMOUNT' NUMERIC(14,4) ," + // 42: saleBillAmount
                "'SALEBILLID' TEXT ," + // 43: saleBillId
                "'ORDERSALEBILLID' TEXT ," + // 44: orderSaleBillId
                "'UNDOSALEBILLID' TEXT ," + // 45: undoSaleBillId
                "'EMPTYVISITREPORTGOODS' TEXT ," + // 46: emptyVisitReportGoods
                "'GROUPJSON' TEXT ," + // 47: groupList
                "'EXHIBITPICTURE1' TEXT ," + // 48: exhibitPicture1
                "'EXHIBITPICTURE2' TEXT ," + // 49: exhibitPicture2
                "'EXHIBITPICTURE3' TEXT);"); // 50: exhibitPicture3
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw; with true the
        // statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConsumerVisitRecord entity) {
        // The statement can be reused, so clearing first keeps every skipped parameter NULL: each
        // null field, and parameter 47 whenever isNoGoodsReport() is false, instead of a value
        // bound for an earlier record.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL so SQLite assigns the next rowid on insert;
            // updateKeyAfterInsert then copies it onto the entity.
            stmt.bindLong(1, id);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }

        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(3, cid);
        }

        Long consumerId = entity.getConsumerId();
        if (consumerId != null) {
            stmt.bindLong(4, consumerId);
        }

        String consumerCode = entity.getConsumerCode();
        if (consumerCode != null) {
            stmt.bindString(5, consumerCode);
        }

        String consumerName = entity.getConsumerName();
        if (consumerName != null) {
            stmt.bindString(6, consumerName);
        }

        String salesmanName = entity.getSalesmanName();
        if (salesmanName != null) {
            stmt.bindString(7, salesmanName);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(8, userId);
        }

        String arriveTime = entity.getArriveTime();
        if (arriveTime != null) {
            stmt.bindString(9, arriveTime);
        }

        String signinTime = entity.getSigninTime();
        if (signinTime != null) {
            stmt.bindString(10, signinTime);
        }

        Double signInLat = entity.getSignInLat();
        if (signInLat != null) {
            stmt.bindDouble(11, signInLat);
        }

        Double signInLon = entity.getSignInLon();
        if (signInLon != null) {
            stmt.bindDouble(12, signInLon);
        }

        Double signInDistance = entity.getSignInDistance();
        if (signInDistance != null) {
            stmt.bindDouble(13, signInDistance);
        }

        String signoutTime = entity.getSignoutTime();
        if (signoutTime != null) {
            stmt.bindString(14, signoutTime);
        }

        Double signOutLat = entity.getSignOutLat();
        if (signOutLat != null) {
            stmt.bindDouble(15, signOutLat);
        }

        Double signOutLon = entity.getSignOutLon();
        if (signOutLon != null) {
            stmt.bindDouble(16, signOutLon);
        }

        Double signOutDistance = entity.getSignOutDistance();
        if (signOutDistance != null) {
            stmt.bindDouble(17, signOutDistance);
        }

        Byte isSignin = entity.getIsSignin();
        if (isSignin != null) {
            // bindLong widens the Byte, so a flag of 1 is stored as the integer 1 that NO_SIGNOUT
            // and queryNoUploadRecord compare against.
            stmt.bindLong(18, isSignin);
        }

        Byte isSignout = entity.getIsSignout();
        if (isSignout != null) {
            stmt.bindLong(19, isSignout);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(20, address);
        }

        String checkBillId = entity.getCheckBillId();
        if (checkBillId != null) {
            stmt.bindString(21, checkBillId);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(22, remark);
        }

        Long routeId = entity.getRouteId();
        if (routeId != null) {
            stmt.bindLong(23, routeId);
        }

        Integer visitDuration = entity.getVisitDuration();
        if (visitDuration != null) {
            // Durations and day counts are Integers widened to long for binding; readEntity
            // narrows them back with getInt.
            stmt.bindLong(24, visitDuration);
        }

        Integer nextOrderDays = entity.getNextOrderDays();
        if (nextOrderDays != null) {
            stmt.bindLong(25, nextOrderDays);
        }

        String routeName = entity.getRouteName();
        if (routeName != null) {
            stmt.bindString(26, routeName);
        }

        Integer unvisitdays = entity.getUnvisitdays();
        if (unvisitdays != null) {
            stmt.bindLong(27, unvisitdays);
        }

        String visitTaskId = entity.getVisitTaskId();
        if (visitTaskId != null) {
            stmt.bindString(28, visitTaskId);
        }

        String visitTaskDetailId = entity.getVisitTaskDetailId();
        if (visitTaskDetailId != null) {
            stmt.bindString(29, visitTaskDetailId);
        }

        String deviceNo = entity.getDeviceNo();
        if (deviceNo != null) {
            stmt.bindString(30, deviceNo);
        }

        Double addrLat = entity.getAddrLat();
        if (addrLat != null) {
            stmt.bindDouble(31, addrLat);
        }

        Double addrLng = entity.getAddrLng();
        if (addrLng != null) {
            stmt.bindDouble(32, addrLng);
        }

        String headerPicture = entity.getHeaderPicture();
        if (headerPicture != null) {
            stmt.bindString(33, headerPicture);
        }

        String headerImageId = entity.getHeaderImageId();
        if (headerImageId != null) {
            stmt.bindString(34, headerImageId);
        }

        Double orderReturnAmount = entity.getOrderReturnAmount();
        if (orderReturnAmount != null) {
            stmt.bindDouble(35, orderReturnAmount);
        }

        Double orderBillAmount = entity.getOrderBillAmount();
        if (orderBillAmount != null) {
            stmt.bindDouble(36, orderBillAmount);
        }
        // Always bound, never NULL: true becomes 1 and false 0, which is why readEntity can read
        // this column without an isNull check.
        stmt.bindLong(37, entity.isOffline() ? 1 : 0);

        Double amount = entity.getAmount();
        if (amount != null) {
            stmt.bindDouble(38, amount);
        }

        Double afterDiscountAmount = entity.getAfterDiscountAmount();
        if (afterDiscountAmount != null) {
            stmt.bindDouble(39, afterDiscountAmount);
        }

        Double orderSaleAmount = entity.getOrderSaleAmount();
        if (orderSaleAmount != null) {
            stmt.bindDouble(40, orderSaleAmount);
        }

        Double saleReturnAmount = entity.getSaleReturnAmount();
        if (saleReturnAmount != null) {
            stmt.bindDouble(41, saleReturnAmount);
        }

        Double saleAmount = entity.getSaleAmount();
        if (saleAmount != null) {
            stmt.bindDouble(42, saleAmount);
        }

        Double saleBillAmount = entity.getSaleBillAmount();
        if (saleBillAmount != null) {
            stmt.bindDouble(43, saleBillAmount);
        }

        String saleBillId = entity.getSaleBillId();
        if (saleBillId != null) {
            stmt.bindString(44, saleBillId);
        }

        String orderSaleBillId = entity.getOrderSaleBillId();
        if (orderSaleBillId != null) {
            stmt.bindString(45, orderSaleBillId);
        }

        String undoSaleBillId = entity.getUndoSaleBillId();
        if (undoSaleBillId != null) {
            stmt.bindString(46, undoSaleBillId);
        }

        // The no-goods report flag becomes text: "1" when isNoGoodsReport() is true, otherwise
        // null, so the bind below is skipped and parameter 47 stays NULL after clearBindings.
        String emptyVisitReportGoods = entity.isNoGoodsReport() ? "1" : null;
        if (emptyVisitReportGoods != null) {
            stmt.bindString(47, emptyVisitReportGoods);
        }

        if (entity.getGroupList() != null) {
            // Gson writes the whole List<VisitGroup>; a null list leaves GROUPJSON NULL, and an
            // empty list is stored as [] and reads back as an empty list.
            stmt.bindString(48, new Gson().toJson(entity.getGroupList()));
        }

        String exhibitPicture1 = entity.getExhibitPicture1();
        if (exhibitPicture1 != null) {
            stmt.bindString(49, exhibitPicture1);
        }

        String exhibitPicture2 = entity.getExhibitPicture2();
        if (exhibitPicture2 != null) {
            stmt.bindString(50, exhibitPicture2);
        }

        String exhibitPicture3 = entity.getExhibitPicture3();
        if (exhibitPicture3 != null) {
            stmt.bindString(51, exhibitPicture3);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the ID at the row's offset; the isNull check gives null where getLong alone
        // would return 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConsumerVisitRecord readEntity(Cursor cursor, int offset) {
        ConsumerVisitRecord entity = new ConsumerVisitRecord();
        // The offset lets the record start at any column of a wider cursor row; each of the 51
        // reads below adds it to its fixed position.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConsumerVisitRecord entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setConsumerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setConsumerCode(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setConsumerName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSalesmanName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setArriveTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSigninTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSignInLat(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setSignInLon(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setSignInDistance(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setSignoutTime(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSignOutLat(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setSignOutLon(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        entity.setSignOutDistance(cursor.isNull(offset + 16) ? null : cursor.getDouble(offset + 16));
        // getShort then a cast to byte: values from -128 to 127 pass through unchanged, which
        // covers the 0 and 1 the queries compare against.
        entity.setIsSignin(cursor.isNull(offset + 17) ? null : (byte) cursor.getShort(offset + 17));
        entity.setIsSignout(cursor.isNull(offset + 18) ? null : (byte) cursor.getShort(offset + 18));
        entity.setAddress(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCheckBillId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRemark(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setRouteId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setVisitDuration(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setNextOrderDays(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setRouteName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setUnvisitdays(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setVisitTaskId(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setVisitTaskDetailId(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setDeviceNo(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setAddrLat(cursor.isNull(offset + 30) ? null : cursor.getDouble(offset + 30));
        entity.setAddrLng(cursor.isNull(offset + 31) ? null : cursor.getDouble(offset + 31));
        entity.setHeaderPicture(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setHeaderImageId(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setOrderReturnAmount(cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34));
        entity.setOrderBillAmount(cursor.isNull(offset + 35) ? null : cursor.getDouble(offset + 35));
        // No isNull check: bindValues always writes 0 or 1 here, and a NULL written some other way
        // reads as 0 because getInt returns 0 for NULL.
        entity.setOffline(cursor.getInt(offset + 36));
        entity.setAmount(cursor.isNull(offset + 37) ? null : cursor.getDouble(offset + 37));
        entity.setAfterDiscountAmount(cursor.isNull(offset + 38) ? null : cursor.getDouble(offset + 38));
        entity.setOrderSaleAmount(cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39));
        entity.setSaleReturnAmount(cursor.isNull(offset + 40) ? null : cursor.getDouble(offset + 40));
        entity.setSaleAmount(cursor.isNull(offset + 41) ? null : cursor.getDouble(offset + 41));
        entity.setSaleBillAmount(cursor.isNull(offset + 42) ? null : cursor.getDouble(offset + 42));
        entity.setSaleBillId(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        entity.setOrderSaleBillId(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setUndoSaleBillId(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        // Reads the raw text, so a row written while isNoGoodsReport() was true comes back with
        // "1" and any other row with null.
        entity.setEmptyVisitReportGoods(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        // The TypeToken of List<VisitGroup> makes Gson build VisitGroup elements instead of
        // generic maps; a NULL column gives a null list.
        entity.setGroupList(cursor.isNull(offset + 47) ? null : new Gson().<List<VisitGroup>>fromJson(cursor.getString(offset + 47),
                new TypeToken<List<VisitGroup>>() {
                }.getType()));
        entity.setExhibitPicture1(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setExhibitPicture2(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
        entity.setExhibitPicture3(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
    }

    @Override
    protected Long updateKeyAfterInsert(ConsumerVisitRecord entity, long rowId) {
        // ID aliases SQLite's rowid, so the rowId handed in is the row's key; setting it lets a
        // later update or delete by key reach this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConsumerVisitRecord entity) {
        if (entity != null) {
            // A null record, or one whose id has not been set, yields a null key.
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
     * Shared WHERE clause for reading and deleting open visits: ISSIGNIN must be exactly 1 and
     * ISSIGNOUT NULL or 0, so a record with ISSIGNIN NULL or 0 never matches.
     */
    private static final String NO_SIGNOUT = "where ISSIGNIN=1 and (ISSIGNOUT is null or ISSIGNOUT=0)";

    /**
     * 已签到未签退的拜访记录，没有时返回null
     */
    public ConsumerVisitRecord getNoSignoutRecord() {
        // Several open records can match; ordering by ID descending returns the one with the
        // highest ID, the most recently inserted when ids are assigned by SQLite.
        List<ConsumerVisitRecord> list = queryRaw(NO_SIGNOUT + " order by ID desc");
        return list.isEmpty() ? null : list.get(0);
    }

    public void deleteNoSignOutRecord() {
        // Deletes every open record at once, not only the one getNoSignoutRecord returns; it runs
        // straight on the database, so record objects already loaded in memory keep their values.
        getDatabase().execSQL("delete from " + TABLENAME + " " + NO_SIGNOUT);
    }

    public void deleteByConsumerId(Long consumerId) {
        // consumerId is bound as a parameter; a null binds NULL, and since CONSUMERID=NULL is
        // never true in SQL no row is deleted then.
        getDatabase().execSQL("delete from " + TABLENAME + " where CONSUMERID=?", new Object[]{consumerId});
    }

    /**
     * 已签退、还没有服务器id的拜访记录
     */
    public List<ConsumerVisitRecord> queryNoUploadRecord() {
        // Only signed-out records qualify, so an open visit (ISSIGNOUT not 1) is never included;
        // oldest ID first, which is creation order when ids come from SQLite's rowid.
        return queryRaw("where ISSIGNOUT=1 and (SERVERID is null or SERVERID='') order by ID asc");
    }
}
