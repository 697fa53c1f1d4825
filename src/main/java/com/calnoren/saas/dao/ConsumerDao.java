/*
 * Stores customer records in a local SQLite table through greenDAO and answers the app's paged
 * customer lists. On write, bindValues flattens each entity into one row, including the nested
 * area, group, grade and price plan references and two arrays encoded as JSON text. On read,
 * readEntity rebuilds those nested objects from their id and name columns. The list queries share
 * one path: where() builds a filter and fills an argument list, orderByDistance may append its own
 * placeholders, page() adds limit and offset, and withDistance sets each result's distance.
 * Placeholders and arguments must be appended in the same order, so each query builds its SQL left
 * to right with one list.
 */
package com.calnoren.saas.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calnoren.saas.pojo.server.Consumer;

import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Group;
import com.calnoren.saas.pojo.server.Level;
import com.calnoren.saas.pojo.server.PricePlan;
import java.util.List;
import java.util.ArrayList;
import com.calnoren.common.utils.StringUtils;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.google.gson.Gson;

/**
 * Maps Consumer to T_DOC_CONSUMER. The column order in createTable, the bind indexes in bindValues, the cursor
 * offsets in readEntity and the Property ordinals stay in step.
 */
public class ConsumerDao extends AbstractDao<Consumer, Long> {

    /**
     * Spliced directly into the create, drop and raw count statements below.
     */
    public static final String TABLENAME = "T_DOC_CONSUMER";

    /**
     * Properties of entity Consumer.<br/>
     */
    public static class Properties {
        /**
         * Key property. Property ordinals are 0-based cursor offsets, while SQLite bind indexes
         * are 1-based, so every column binds at its ordinal plus one in bindValues; id at ordinal
         * 0 binds at index 1.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property settleConsumerId = new Property(2, Long.class, "settleConsumerId", false, "SETTLECONSUMERID");
        public final static Property settleConsumerName = new Property(3, String.class, "settleConsumerName", false, "SETTLECONSUMERNAME");
        public final static Property settleMethod = new Property(4, Integer.class, "settleMethod", false, "SETTLEMETHOD");
        public final static Property maxDebtAmount = new Property(5, String.class, "maxDebtAmount", false, "MAXDEBTAMOUNT");
        public final static Property debtAmount = new Property(6, Double.class, "debtAmount", false, "DEBTAMOUNT");
        public final static Property updateTime = new Property(7, String.class, "updateTime", false, "UPDATETIME");
        public final static Property submitTime = new Property(8, String.class, "submitTime", false, "SUBMITTIME");
        public final static Property addrLat = new Property(9, Double.class, "addrLat", false, "ADDRLAT");
        public final static Property addrLng = new Property(10, Double.class, "addrLng", false, "ADDRLNG");
        public final static Property state = new Property(11, Byte.class, "state", false, "STATE");
        public final static Property address = new Property(12, String.class, "address", false, "ADDRESS");
        /**
         * A Long[] has no column type of its own, so it is kept as a Gson JSON array string such
         * as [1,2] in a TEXT column; where() relies on that exact form when matching a route.
         */
        public final static Property routeId = new Property(13, Long[].class, "routeId", false, "ROUTEID");
        public final static Property distance = new Property(14, Integer.class, "distance", false, "DISTANCE");
        public final static Property queryText = new Property(15, String.class, "queryText", false, "QUERYTEXT");
        /**
         * AREAID and AREANAME, GROUPID and GROUPNAME, CONSUMERGRADEID and CONSUMERGRADENAME, and
         * PRICEPLANID are not plain entity fields; bindValues takes them from the nested Area,
         * Group, Level and PricePlan objects, and readEntity rebuilds those objects from them.
         */
        public final static Property areaId = new Property(16, Long.class, "areaId", false, "AREAID");
        public final static Property areaName = new Property(17, String.class, "areaName", false, "AREANAME");
        public final static Property contactName = new Property(18, String.class, "contactName", false, "CONTACTNAME");
        public final static Property consumerCode = new Property(19, String.class, "consumerCode", false, "CONSUMERCODE");
        public final static Property licence = new Property(20, String.class, "licence", false, "LICENCE");
        public final static Property contactTel = new Property(21, String.class, "contactTel", false, "CONTACTTEL");
        public final static Property showRemark = new Property(22, String.class, "showRemark", false, "SHOWREMARK");
        public final static Property printRemark = new Property(23, String.class, "printRemark", false, "PRINTREMARK");
        public final static Property createTime = new Property(24, String.class, "createTime", false, "CREATETIME");
        public final static Property groupId = new Property(25, Long.class, "groupId", false, "GROUPID");
        public final static Property groupName = new Property(26, String.class, "groupName", false, "GROUPNAME");
        public final static Property consumerGradeId = new Property(27, Long.class, "consumerGradeId", false, "CONSUMERGRADEID");
        public final static Property consumerGradeName = new Property(28, String.class, "consumerGradeName", false, "CONSUMERGRADENAME");
        public final static Property pricePlanId = new Property(29, Long.class, "pricePlanId", false, "PRICEPLANID");
        /**
         * Stored like routeId, as a Gson JSON array in a TEXT column.
         */
        public final static Property seq = new Property(30, Integer[].class, "seq", false, "SEQ");
        public final static Property shortName = new Property(31, String.class, "shortName", false, "SHORTNAME");
        /**
         * Written as 1 or 0 in an INTEGER column; readEntity turns any non-zero value back into
         * true.
         */
        public final static Property monthlySettle = new Property(32, Boolean.class, "monthlySettle", false, "MONTHLYSETTLE");
        public final static Property foodLicenseNumber = new Property(33, String.class, "foodLicenseNumber", false, "FOODLICENSENUMBER");
        public final static Property openWeChat = new Property(34, String.class, "openWeChat", false, "OPENWECHAT");
        public final static Property maxDebtDays = new Property(35, Integer.class, "maxDebtDays", false, "MAXDEBTDAYS");
    }

    public ConsumerDao(DaoConfig config) {
        super(config);
    }

    public ConsumerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table is already there, so it can
        // run on every open; without it a second call fails because the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite ignores the (14,4) size on DEBTAMOUNT, ADDRLAT and ADDRLNG and only gives them
        // numeric affinity, so stored values keep the precision of the bound double rather than
        // being rounded to four places.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'ID' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT ," + // 1: name
                "'SETTLECONSUMERID' INTEGER ," + // 2: settleConsumerId
                "'SETTLECONSUMERNAME' TEXT ," + // 3: settleConsumerName
                "'SETTLEMETHOD' INTEGER ," + // 4: settleMethod
                "'MAXDEBTAMOUNT' TEXT ," + // 5: maxDebtAmount
                "'DEBTAMOUNT' NUMERIC(14,4) ," + // 6: debtAmount
                "'UPDATETIME' TEXT ," + // 7: updateTime
                "'SUBMITTIME' TEXT ," + // 8: submitTime
                "'ADDRLAT' NUMERIC(14,4) ," + // 9: addrLat
                "'ADDRLNG' NUMERIC(14,4) ," + // 10: addrLng
                "'STATE' INTEGER ," + // 11: state
                "'ADDRESS' TEXT ," + // 12: address
                "'ROUTEID' TEXT ," + // 13: routeId
                "'DISTANCE' INTEGER ," + // 14: distance
                "'QUERYTEXT' TEXT ," + // 15: queryText
                "'AREAID' INTEGER ," + // 16: areaId
                "'AREANAME' TEXT ," + // 17: areaName
                "'CONTACTNAME' TEXT ," + // 18: contactName
                "'CONSUMERCODE' TEXT ," + // 19: consumerCode
                "'LICENCE' TEXT ," + // 20: licence
                "'CONTACTTEL' TEXT ," + // 21: contactTel
                "'SHOWREMARK' TEXT ," + // 22: showRemark
                "'PRINTREMARK' TEXT ," + // 23: printRemark
                "'CREATETIME' TEXT ," + // 24: createTime
                "'GROUPID' INTEGER ," + // 25: groupId
                "'GROUPNAME' TEXT ," + // 26: groupName
                "'CONSUMERGRADEID' INTEGER ," + // 27: consumerGradeId
                "'CONSUMERGRADENAME' TEXT ," + // 28: consumerGradeName
                "'PRICEPLANID' INTEGER ," + // 29: pricePlanId
                "'SEQ' TEXT ," + // 30: seq
                "'SHORTNAME' TEXT ," + // 31: shortName
                "'MONTHLYSETTLE' INTEGER ," + // 32: monthlySettle
                "'FOODLICENSENUMBER' TEXT ," + // 33: foodLicenseNumber
                "'OPENWECHAT' TEXT ," + // 34: openWeChat
                "'MAXDEBTDAYS' INTEGER);"); // 35: maxDebtDays
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Every stored customer is lost; with ifExists false, dropping a missing table throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Consumer entity) {
        // The statement is reused from one entity to the next, so clearing first makes each column
        // whose field is null below go in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id leaves the key column NULL, which lets SQLite assign a new rowid on insert;
        // updateKeyAfterInsert then copies that rowid back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long settleConsumerId = entity.getSettleConsumerId();
        if (settleConsumerId != null) {
            stmt.bindLong(3, settleConsumerId);
        }

        String settleConsumerName = entity.getSettleConsumerName();
        if (settleConsumerName != null) {
            stmt.bindString(4, settleConsumerName);
        }

        Integer settleMethod = entity.getSettleMethod();
        if (settleMethod != null) {
            stmt.bindLong(5, settleMethod);
        }

        String maxDebtAmount = entity.getMaxDebtAmount();
        if (maxDebtAmount != null) {
            stmt.bindString(6, maxDebtAmount);
        }

        Double debtAmount = entity.getDebtAmount();
        if (debtAmount != null) {
            stmt.bindDouble(7, debtAmount);
        }

        String updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindString(8, updateTime);
        }

        String submitTime = entity.getSubmitTime();
        if (submitTime != null) {
            stmt.bindString(9, submitTime);
        }

        Double addrLat = entity.getAddrLat();
        if (addrLat != null) {
            stmt.bindDouble(10, addrLat);
        }

        Double addrLng = entity.getAddrLng();
        if (addrLng != null) {
            stmt.bindDouble(11, addrLng);
        }

        // The byte widens to long for binding; readEntity reads it back with getShort and narrows
        // it to byte, and values written here always fit that range.
        Byte state = entity.getState();
        if (state != null) {
            stmt.bindLong(12, state);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(13, address);
        }

        Long[] routeId = entity.getRouteId();
        if (routeId != null) {
            // Gson turns Long[]{1, 2} into the text [1,2], the bracketed, comma-separated form
            // that the route filter in where() strips and matches against.
            stmt.bindString(14, new Gson().toJson(routeId));
        }

        Integer distance = entity.getDistance();
        if (distance != null) {
            stmt.bindLong(15, distance);
        }

        String queryText = entity.getQueryText();
        if (queryText != null) {
            stmt.bindString(16, queryText);
        }

        // Area id and name come from the nested object. A missing Area or a null id leaves AREAID
        // NULL, and readEntity then rebuilds no Area at all, so a name bound at index 18 is not
        // read back.
        if (entity.getArea() != null && entity.getArea().getId() != null) {
            stmt.bindLong(17, entity.getArea().getId());
        }

        if (entity.getArea() != null && entity.getArea().getName() != null) {
            stmt.bindString(18, entity.getArea().getName());
        }

        String contactName = entity.getContactName();
        if (contactName != null) {
            stmt.bindString(19, contactName);
        }

        String consumerCode = entity.getConsumerCode();
        if (consumerCode != null) {
            stmt.bindString(20, consumerCode);
        }

        String licence = entity.getLicence();
        if (licence != null) {
            stmt.bindString(21, licence);
        }

        String contactTel = entity.getContactTel();
        if (contactTel != null) {
            stmt.bindString(22, contactTel);
        }

        String showRemark = entity.getShowRemark();
        if (showRemark != null) {
            stmt.bindString(23, showRemark);
        }

        String printRemark = entity.getPrintRemark();
        if (printRemark != null) {
            stmt.bindString(24, printRemark);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(25, createTime);
        }

        // Same pattern for Group, then for the grade (a Level) and the price plan, of which only
        // the id is stored.
        if (entity.getGroup() != null && entity.getGroup().getId() != null) {
            stmt.bindLong(26, entity.getGroup().getId());
        }

        if (entity.getGroup() != null && entity.getGroup().getName() != null) {
            stmt.bindString(27, entity.getGroup().getName());
        }

        if (entity.getConsumerGrade() != null && entity.getConsumerGrade().getId() != null) {
            stmt.bindLong(28, entity.getConsumerGrade().getId());
        }

        if (entity.getConsumerGrade() != null && entity.getConsumerGrade().getName() != null) {
            stmt.bindString(29, entity.getConsumerGrade().getName());
        }

        if (entity.getPricePlan() != null && entity.getPricePlan().getId() != null) {
            stmt.bindLong(30, entity.getPricePlan().getId());
        }

        Integer[] seq = entity.getSeq();
        if (seq != null) {
            stmt.bindString(31, new Gson().toJson(seq));
        }

        String shortName = entity.getShortName();
        if (shortName != null) {
            stmt.bindString(32, shortName);
        }
        // Bound on every write, with no null branch, so rows written here always hold 1 or 0,
        // which is what readEntity reads back without an isNull check.
        stmt.bindLong(33, entity.isMonthlySettle() ? 1L : 0L);

        String foodLicenseNumber = entity.getFoodLicenseNumber();
        if (foodLicenseNumber != null) {
            stmt.bindString(34, foodLicenseNumber);
        }

        String openWeChat = entity.getOpenWeChat();
        if (openWeChat != null) {
            stmt.bindString(35, openWeChat);
        }

        Integer maxDebtDays = entity.getMaxDebtDays();
        if (maxDebtDays != null) {
            stmt.bindLong(36, maxDebtDays);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0 relative to offset; offset is non-zero when the row's columns start
        // later in a wider select.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Consumer readEntity(Cursor cursor, int offset) {
        // Builds a fresh Consumer and fills it through the three-argument overload, so both read
        // paths share one column mapping.
        Consumer entity = new Consumer();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Consumer entity, int offset) {
        // Each column is checked with isNull first because the numeric getters cannot return null;
        // without the check a missing value would come back as a number instead of null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSettleConsumerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSettleConsumerName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSettleMethod(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setMaxDebtAmount(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDebtAmount(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setUpdateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSubmitTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddrLat(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setAddrLng(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setState(cursor.isNull(offset + 11) ? null : (byte) cursor.getShort(offset + 11));
        entity.setAddress(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Parses the JSON text written by bindValues back into an array, e.g. [1,2] becomes
        // Long[]{1, 2}.
        entity.setRouteId(cursor.isNull(offset + 13) ? null : new Gson().fromJson(cursor.getString(offset + 13), Long[].class));
        entity.setDistance(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setQueryText(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Offsets 16, 17 and 25 to 29 are skipped here; they feed the nested objects rebuilt at
        // the end of this method.
        entity.setContactName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setConsumerCode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLicence(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setContactTel(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setShowRemark(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPrintRemark(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCreateTime(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSeq(cursor.isNull(offset + 30) ? null : new Gson().fromJson(cursor.getString(offset + 30), Integer[].class));
        entity.setShortName(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setMonthlySettle(cursor.getShort(offset + 32) != 0);
        entity.setFoodLicenseNumber(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setOpenWeChat(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setMaxDebtDays(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        // Whether an Area is rebuilt depends only on AREAID; the name column is read as it stands,
        // with no isNull check of its own.
        if (cursor.isNull(offset + 16)) {
            entity.setArea(null);
        } else {
            Area area = new Area();
            area.setId(cursor.getLong(offset + 16));
            area.setName(cursor.getString(offset + 17));
            entity.setArea(area);
        }
        if (cursor.isNull(offset + 25)) {
            entity.setGroup(null);
        } else {
            Group group = new Group();
            group.setId(cursor.getLong(offset + 25));
            group.setName(cursor.getString(offset + 26));
            entity.setGroup(group);
        }
        // Grade columns become a Level, the same type bindValues reads through getConsumerGrade.
        if (cursor.isNull(offset + 27)) {
            entity.setConsumerGrade(null);
        } else {
            Level consumerGrade = new Level();
            consumerGrade.setId(cursor.getLong(offset + 27));
            consumerGrade.setName(cursor.getString(offset + 28));
            entity.setConsumerGrade(consumerGrade);
        }
        if (cursor.isNull(offset + 29)) {
            entity.setPricePlan(null);
        } else {
            // Only the price plan id is stored, so the rebuilt PricePlan carries nothing but its
            // id.
            PricePlan pricePlan = new PricePlan();
            pricePlan.setId(cursor.getLong(offset + 29));
            entity.setPricePlan(pricePlan);
        }
    }

    @Override
    protected Long updateKeyAfterInsert(Consumer entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a later update or delete of the
        // same object finds this row by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Consumer entity) {
        // A null entity gives a null key rather than an exception.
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
     * Page size used by page(); loadByName takes its own size instead.
     */
    public static final int PAGESIZE = 50;

    public Consumer queryById(Long id) {
        // A null id returns null without touching the database; otherwise load looks the row up by
        // primary key and also gives null when no row matches.
        return id == null ? null : load(id);
    }

    public Integer getMaxDebtDays(Long id) {
        // Null both for a null id and for an unknown customer, so a caller cannot tell those cases
        // apart from the result alone.
        Consumer consumer = queryById(id);
        return consumer == null ? null : consumer.getMaxDebtDays();
    }

    public Long getSettleConsumerId(Long id) {
        Consumer consumer = queryById(id);
        return consumer == null ? null : consumer.getSettleConsumerId();
    }

    /**
     * 按名称、简称、编码、联系人、电话模糊查询，page从1开始
     */
    public List<Consumer> loadByName(String text, Long cid, int page, int pageSize) {
        // One pattern is bound once per searched column. Example: text ab, page 3, pageSize 20
        // binds %ab% five times, then limit 20 and offset 40. Any % or _ inside text acts as a
        // LIKE wildcard, because nothing escapes it.
        String like = "%" + text + "%";
        // queryRaw appends this text to greenDAO's select of all entity columns, which is why the
        // string starts with where rather than a full statement.
        return queryRaw("where NAME like ? or SHORTNAME like ? or CONSUMERCODE like ? or CONTACTNAME like ? or CONTACTTEL like ?"
                        + " order by NAME asc limit ? offset ?", like, like, like, like, like,
                String.valueOf(pageSize), String.valueOf((page - 1) * pageSize));
    }

    /**
     * 查询条件：关键字、片区、渠道、线路，及建档时间段和片区id（逗号分隔）
     */
    private String where(Consumer condition, String startTime, String endTime, String areaIds, List<String> args) {
        // Starting with 1=1 lets every filter be appended as " and ..." without tracking whether
        // it is the first clause.
        StringBuilder where = new StringBuilder("where 1=1");
        // A null condition skips the keyword, area, group and route filters, while the time and
        // areaIds filters below still apply.
        if (condition != null) {
            if (StringUtils.isNotEmpty(condition.getQueryText())) {
                String like = "%" + condition.getQueryText() + "%";
                where.append(" and (NAME like ? or SHORTNAME like ? or CONSUMERCODE like ? or CONTACTNAME like ? or CONTACTTEL like ?)");
                // Five arguments because the clause has five placeholders; args must grow in
                // exactly the order the placeholders appear in the text.
                for (int i = 0; i < 5; i++) {
                    args.add(like);
                }
            }
            // Area and group filters use the nested object's id, matching how bindValues stored
            // those columns.
            if (condition.getArea() != null && condition.getArea().getId() != null) {
                where.append(" and AREAID=?");
                args.add(String.valueOf(condition.getArea().getId()));
            }
            if (condition.getGroup() != null && condition.getGroup().getId() != null) {
                where.append(" and GROUPID=?");
                args.add(String.valueOf(condition.getGroup().getId()));
            }
            // Only the first route id is matched. With ROUTEID [1,12], substr drops the brackets
            // to give 1,12, the added commas give ,1,12, and the pattern %,12,% matches while
            // %,2,% does not, so the surrounding commas stop one id from matching inside another.
            if (condition.getRouteId() != null && condition.getRouteId().length > 0) {
                // ROUTEID保存为JSON数组，如[1,2]
                where.append(" and (',' || substr(ROUTEID, 2, length(ROUTEID) - 2) || ',') like ?");
                args.add("%," + condition.getRouteId()[0] + ",%");
            }
        }
        // CREATETIME is compared as text, so startTime and endTime must use the same format as the
        // stored values for the range to select the right rows.
        if (StringUtils.isNotEmpty(startTime)) {
            where.append(" and CREATETIME>=?");
            args.add(startTime);
        }
        if (StringUtils.isNotEmpty(endTime)) {
            where.append(" and CREATETIME<=?");
            args.add(endTime);
        }
        if (StringUtils.isNotEmpty(areaIds)) {
            where.append(" and AREAID in (");
            // Example: areaIds "3, 5" splits into 3 and " 5", which are trimmed, giving AREAID in
            // (?,?) with arguments 3 and 5; this is added on top of any single area from
            // condition.
            String[] ids = areaIds.split(",");
            // The first id gets a bare placeholder and each later one a leading comma, so the list
            // never starts or ends with a comma.
            for (int i = 0; i < ids.length; i++) {
                where.append(i == 0 ? "?" : ",?");
                args.add(ids[i].trim());
            }
            where.append(")");
        }
        return where.toString();
    }

    /**
     * 按与(lat,lng)的距离由近到远（一度经度按 cos(lat) 个纬度折算），没有坐标的排在最后
     */
    private static String orderByDistance(double lat, double lng, List<String> args) {
        // The longitude difference is scaled by cos(lat) before squaring, so cos squared is the
        // factor on its term. At lat 60, cos is 0.5 and the factor 0.25; a one-degree longitude
        // gap then ranks like a half-degree latitude gap.
        double cos = Math.cos(Math.toRadians(lat));
        // Arguments go in the order of the five placeholders below: lat, lat, lng, lng, factor.
        // They must follow the filter's arguments, so this method is called after where().
        args.add(String.valueOf(lat));
        args.add(String.valueOf(lat));
        args.add(String.valueOf(lng));
        args.add(String.valueOf(lng));
        args.add(String.valueOf(cos * cos));
        // The first sort key is 0 when both coordinates exist and 1 otherwise, so rows missing
        // either come after every located row. Sorting by the squared value needs no square root,
        // since it gives the same order as the distance itself.
        return " order by (ADDRLAT is null or ADDRLNG is null),"
                + " ((ADDRLAT - ?) * (ADDRLAT - ?) + (ADDRLNG - ?) * (ADDRLNG - ?) * ?) asc";
    }

    private List<Consumer> page(String where, List<String> args, int page) {
        // Limit and offset are the last placeholders in the text, so they are appended after every
        // other argument. Page is 1-based: page 2 gives limit 50 and offset 50.
        args.add(String.valueOf(PAGESIZE));
        args.add(String.valueOf((page - 1) * PAGESIZE));
        // The list becomes the String[] that queryRaw binds by position.
        return queryRaw(where + " limit ? offset ?", args.toArray(new String[args.size()]));
    }

    public List<Consumer> loadByCondition(Consumer condition, int page) {
        List<String> args = new ArrayList<>();
        // Filters by condition only; the null time range and areaIds add no clauses.
        return page(where(condition, null, null, null, args) + " order by NAME asc", args, page);
    }

    public List<Consumer> loadByCondition(Consumer condition, String startTime, String endTime, String areaIds, int page) {
        List<String> args = new ArrayList<>();
        return page(where(condition, startTime, endTime, areaIds, args) + " order by NAME asc", args, page);
    }

    public int getCount(Consumer condition, String startTime, String endTime, String areaIds) {
        List<String> args = new ArrayList<>();
        String where = where(condition, startTime, endTime, areaIds, args);
        // Uses the same where() as loadByCondition, with no order, limit or offset, so the count
        // covers every row those pages can return.
        Cursor cursor = getDatabase().rawQuery("select count(*) from " + TABLENAME + " " + where,
                args.toArray(new String[args.size()]));
        try {
            // The 0 fallback covers a cursor that has no first row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            // Closed in finally, so the cursor is released even if reading it throws.
            cursor.close();
        }
    }

    public List<Consumer> loadDataByDistance(Double lat, Double lng, int page) {
        List<String> args = new ArrayList<>();
        // Rows without coordinates are left out entirely here, unlike in the overload below. Both
        // lat and lng are unboxed when passed on, so both must be non-null.
        return withDistance(page("where ADDRLAT is not null and ADDRLNG is not null" + orderByDistance(lat, lng, args), args, page), lat, lng);
    }

    public List<Consumer> loadDataByDistance(int page, Double lat, Double lng, Consumer condition, String startTime,
                                             String endTime, String areaIds) {
        List<String> args = new ArrayList<>();
        // Java evaluates the concatenation left to right, so where() fills args before
        // orderByDistance does, keeping the arguments in placeholder order.
        return withDistance(page(where(condition, startTime, endTime, areaIds, args) + orderByDistance(lat, lng, args), args, page), lat, lng);
    }

    /**
     * 线路上的客户，由近到远
     */
    public List<Consumer> getConsumerByRoute(Long routeId, Double lng, Double lat, int page) {
        // A throwaway condition whose only filter is the route reuses where()'s route matching.
        // The parameters arrive as lng, lat but are passed on as lat, lng.
        Consumer condition = new Consumer();
        condition.setRouteId(new Long[]{routeId});
        List<String> args = new ArrayList<>();
        return withDistance(page(where(condition, null, null, null, args) + orderByDistance(lat, lng, args), args, page), lat, lng);
    }

    public List<Consumer> queryByCondition(Consumer condition, int page, double lat, double lng) {
        List<String> args = new ArrayList<>();
        // Coordinates here are primitives, so no unboxing can fail. withDistance still gives -1
        // for every row when either value is 0.
        return withDistance(page(where(condition, null, null, null, args) + orderByDistance(lat, lng, args), args, page), lat, lng);
    }

    /** 离(lat,lng)的距离(米), 任一方没有坐标时为 -1 */
    private static List<Consumer> withDistance(List<Consumer> list, double lat, double lng) {
        // Distance is set on the returned objects after the query and the list is not sorted
        // again, so its order stays that of orderByDistance's scaled squared value.
        for (Consumer c : list) {
            // A zero coordinate on either side is treated like a missing one. For example, a
            // caller passing lat 0 gets -1 for every row.
            c.setDistance(c.getAddrLat() == null || c.getAddrLng() == null || lat == 0 || lng == 0 || c.getAddrLat() == 0 || c.getAddrLng() == 0
                    ? -1 : com.calnoren.saas.commons.Utils.getDistance(lat, lng, c.getAddrLat(), c.getAddrLng()));
        }
        return list;
    }
}
