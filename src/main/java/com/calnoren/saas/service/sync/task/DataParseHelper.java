/*
 * Static mappers that turn one JSON item into a local entity. Goods maps itself, while Consumer,
 * Warehouse and GoodsPricePlan are filled field by field through JsonUtils with explicit defaults.
 * Any JSON error propagates to the caller as an exception.
 */
package com.calnoren.saas.service.sync.task;

import com.google.gson.Gson;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.pojo.server.Area;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsPricePlan;
import com.calnoren.saas.pojo.server.Group;
import com.calnoren.saas.pojo.server.Level;
import com.calnoren.saas.pojo.server.PricePlan;
import com.calnoren.saas.pojo.server.Warehouse;

import org.json.JSONObject;

/**
 * 把同步接口 updateList 中的一项转成本地实体（与 service.impl 中各同步服务的解析一致）
 */
class DataParseHelper {

    /**
     * All field mapping is delegated to Goods.toObject.
     */
    static Goods parseGoods(JSONObject obj) throws Exception {
        Goods goods = new Goods();
        goods.toObject(obj);
        return goods;
    }

    /**
     * Absent scalar fields fall back to defaults: 0 for the id, an empty string for text, 0.0 for
     * coordinates and debt amount, and 0 for state.
     */
    static Consumer parseCustomer(JSONObject updateInfo) throws Exception {
        Consumer consumer = new Consumer();
        consumer.setId(JsonUtils.getLong(updateInfo, "id", 0L));
        consumer.setName(JsonUtils.getString(updateInfo, "name", ""));
        consumer.setShortName(JsonUtils.getString(updateInfo, "shortName", ""));
        consumer.setContactName(JsonUtils.getString(updateInfo, "contactName", ""));
        consumer.setContactTel(JsonUtils.getString(updateInfo, "contactTel", ""));
        consumer.setConsumerCode(JsonUtils.getString(updateInfo, "consumerCode", ""));
        consumer.setLicence(JsonUtils.getString(updateInfo, "licence", ""));
        consumer.setFoodLicenseNumber(JsonUtils.getString(updateInfo, "foodLicenseNumber", ""));
        // maxDebtAmount keeps absent and zero apart. Without a value the string "null" is stored;
        // otherwise the double is stored as text, for example 500 becomes "500.0".
        if (JsonUtils.getDouble(updateInfo, "maxDebtAmount") == null) {
            consumer.setMaxDebtAmount("null");
        } else {
            consumer.setMaxDebtAmount(String.valueOf(JsonUtils.getDouble(updateInfo, "maxDebtAmount")));
        }
        // Area, group and consumerGrade are set only when their key exists. Each nested id
        // defaults to 0 and each name to empty. If the key holds a non-object value, getJSONObject
        // throws and the whole parse fails.
        if (JsonUtils.hasProperty(updateInfo, "area")) {
            JSONObject area = updateInfo.getJSONObject("area");
            Area areaInfo = new Area();
            areaInfo.setId(JsonUtils.getLong(area, "id", 0L));
            areaInfo.setName(JsonUtils.getString(area, "name", ""));
            consumer.setArea(areaInfo);
        }
        if (JsonUtils.hasProperty(updateInfo, "group")) {
            JSONObject group = updateInfo.getJSONObject("group");
            Group groupInfo = new Group();
            groupInfo.setId(JsonUtils.getLong(group, "id", 0L));
            groupInfo.setName(JsonUtils.getString(group, "name", ""));
            consumer.setGroup(groupInfo);
        }
        if (JsonUtils.hasProperty(updateInfo, "consumerGrade")) {
            JSONObject level = updateInfo.getJSONObject("consumerGrade");
            Level levelInfo = new Level();
            levelInfo.setId(JsonUtils.getLong(level, "id", 0L));
            levelInfo.setName(JsonUtils.getString(level, "name", ""));
            consumer.setConsumerGrade(levelInfo);
        }
        consumer.setAddress(JsonUtils.getString(updateInfo, "address", ""));
        consumer.setAddrLat(JsonUtils.getDouble(updateInfo, "addrLat", 0.0));
        consumer.setAddrLng(JsonUtils.getDouble(updateInfo, "addrLng", 0.0));
        consumer.setState(JsonUtils.getByte(updateInfo, "state", 0));
        consumer.setDebtAmount(JsonUtils.getDouble(updateInfo, "debtAmount", 0.0));
        consumer.setCreateTime(JsonUtils.getString(updateInfo, "createTime", ""));
        consumer.setUpdateTime(JsonUtils.getString(updateInfo, "updateTime", ""));
        consumer.setSubmitTime(JsonUtils.getString(updateInfo, "submitTime", ""));
        consumer.setShowRemark(JsonUtils.getString(updateInfo, "showRemark", ""));
        consumer.setPrintRemark(JsonUtils.getString(updateInfo, "printRemark", ""));
        consumer.setOpenWeChat(JsonUtils.getString(updateInfo, "openWeChat", ""));
        // A price plan is always attached. Its id is -100 both when pricePlan is absent and when
        // its object has no id.
        PricePlan pricePlanInfo = new PricePlan();
        if (JsonUtils.hasProperty(updateInfo, "pricePlan")) {
            pricePlanInfo.setId(JsonUtils.getLong(updateInfo.getJSONObject("pricePlan"), "id", -100L));
        } else {
            pricePlanInfo.setId(-100L);
        }
        consumer.setPricePlan(pricePlanInfo);
        // When settleMethod is absent, the new Consumer's value is left as is; when it is present,
        // 1 is the default passed to the getter.
        if (JsonUtils.hasProperty(updateInfo, "settleMethod")) {
            consumer.setSettleMethod(JsonUtils.getInt(updateInfo, "settleMethod", 1));
        }
        // The following optional fields use the getters without defaults, and each is skipped when
        // its key is absent.
        if (JsonUtils.hasProperty(updateInfo, "settleConsumerId"))
            consumer.setSettleConsumerId(JsonUtils.getLong(updateInfo, "settleConsumerId"));
        if (JsonUtils.hasProperty(updateInfo, "settleConsumerName"))
            consumer.setSettleConsumerName(JsonUtils.getString(updateInfo, "settleConsumerName"));
        if (JsonUtils.hasProperty(updateInfo, "maxDebtDays"))
            consumer.setMaxDebtDays(JsonUtils.getInt(updateInfo, "maxDebtDays"));
        if (JsonUtils.hasProperty(updateInfo, "routeIdList"))
            consumer.setRouteId(new Gson().fromJson(updateInfo.getString("routeIdList"), Long[].class));
        return consumer;
    }

    /**
     * Every warehouse field has a default: 0 for the id, type, state and the four flags, and empty
     * for the name.
     */
    static Warehouse parseWarehouse(JSONObject j) throws Exception {
        Warehouse warehouse = new Warehouse();
        warehouse.setId(JsonUtils.getLong(j, "id", 0L));
        warehouse.setName(JsonUtils.getString(j, "name", ""));
        warehouse.setType(JsonUtils.getInt(j, "type", 0));
        warehouse.setState(JsonUtils.getInt(j, "state", 0));
        warehouse.setNegativeStock(JsonUtils.getInt(j, "negativeStock", 0));
        warehouse.setOperStockReport(JsonUtils.getInt(j, "operStockReport", 0));
        warehouse.setBillOperType(JsonUtils.getInt(j, "billOperType", 0));
        warehouse.setNegativeStockMerge(JsonUtils.getInt(j, "negativeStockMerge", 0));
        return warehouse;
    }

    static GoodsPricePlan parsePricePlan(JSONObject updateInfo) throws Exception {
        GoodsPricePlan goodsPricePlan = new GoodsPricePlan();
        // Ids default to -100 when absent, whereas the three prices are read without a default.
        goodsPricePlan.setId(JsonUtils.getLong(updateInfo, "id", -100L));
        goodsPricePlan.setCid(JsonUtils.getLong(updateInfo, "cid", -100L));
        goodsPricePlan.setGoodsId(JsonUtils.getLong(updateInfo, "goodsId", -100L));
        goodsPricePlan.setPricePlanId(JsonUtils.getLong(updateInfo, "pricePlanId", -100L));
        goodsPricePlan.setBasePlanPrice(JsonUtils.getDouble(updateInfo, "basePlanPrice"));
        goodsPricePlan.setPkgPlanPrice(JsonUtils.getDouble(updateInfo, "pkgPlanPrice"));
        goodsPricePlan.setMidPlanPrice(JsonUtils.getDouble(updateInfo, "midPlanPrice"));
        goodsPricePlan.setUpdateTime(JsonUtils.getString(updateInfo, "updateTime", ""));
        return goodsPricePlan;
    }
}
