/*
 * Looks up the per-unit prices of a goods item under several pricing schemes. Each result is
 * returned as a Map whose keys are "basePrice", "midPrice" and "maxPrice", where "maxPrice" holds
 * the package-unit price. Scheme prices come from the Goods record through GoodsDao, plan prices
 * from GoodsPricePlan, and last prices from a scan of locally cached sale bill details. A level is
 * left out of the map when its price is null, or zero in the case of last prices. An unknown goods
 * id gives an empty map, so callers must check for missing keys. A single lazily created instance
 * fills the static DAO fields from DaoSessionUtil on its first creation.
 */
package com.calnoren.saas.service;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsPricePlan;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PriceSolutionHelper {
    /**
     * The DAO fields are static but assigned only in the constructor. They stay null until
     * getInstance has run once.
     */
    private static PriceSolutionHelper instance = null;
    private static GoodsDao goodsDao = null;
    private static SaleBillDetailDao saleBillDetailDao = null;
    private static ConsumerDao consumerDao = null;
    private static GoodsPricePlanDao goodsPricePlanDao = null;

    /**
     * Each DAO is fetched once from the session available at the first getInstance call. All later
     * calls reuse those same DAOs.
     */
    private PriceSolutionHelper() {
        goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
        saleBillDetailDao = DaoSessionUtil.getDaoSession().getSaleBillDetailDao();
        consumerDao = DaoSessionUtil.getDaoSession().getConsumerDao();
        goodsPricePlanDao = DaoSessionUtil.getDaoSession().getGoodsPricePlanDao();
    }

    /**
     * Creates the instance on the first call and returns the same one after that.
     */
    public static PriceSolutionHelper getInstance() {
        if (null == instance) {
            instance = new PriceSolutionHelper();
        }
        return instance;
    }

    /**
     * Reads the specials1 price for each of the three unit levels. The Pkg column is stored under
     * "maxPrice".
     */
    public Map getSpecials1Price(Long goodsId) {
        Map result = new HashMap();
        Goods goods = goodsDao.load(goodsId);
        if (goods == null) {
            return result;
        }
        Double midPrice = goods.getMidSpecials1();
        Double basePrice = goods.getBaseSpecials1();
        Double maxPrice = goods.getPkgSpecials1();
        if (midPrice != null) {
            result.put("midPrice", midPrice);
        }
        if (basePrice != null) {
            result.put("basePrice", basePrice);
        }
        if (maxPrice != null) {
            result.put("maxPrice", maxPrice);
        }
        return result;
    }

    /**
     * Follows the same pattern as getSpecials1Price, using the specials2 columns.
     */
    public Map getSpecials2Price(Long goodsId) {
        Map result = new HashMap();
        Goods goods = goodsDao.load(goodsId);
        if (goods == null) {
            return result;
        }
        Double midPrice = goods.getMidSpecials2();
        Double basePrice = goods.getBaseSpecials2();
        Double maxPrice = goods.getPkgSpecials2();
        if (midPrice != null) {
            result.put("midPrice", midPrice);
        }
        if (basePrice != null) {
            result.put("basePrice", basePrice);
        }
        if (maxPrice != null) {
            result.put("maxPrice", maxPrice);
        }
        return result;
    }

    /**
     * Follows the same pattern as getSpecials1Price, using the specials3 columns.
     */
    public Map getSpecials3Price(Long goodsId) {
        Map result = new HashMap();
        Goods goods = goodsDao.load(goodsId);
        if (goods == null) {
            return result;
        }
        Double midPrice = goods.getMidSpecials3();
        Double basePrice = goods.getBaseSpecials3();
        Double maxPrice = goods.getPkgSpecials3();
        if (midPrice != null) {
            result.put("midPrice", midPrice);
        }
        if (basePrice != null) {
            result.put("basePrice", basePrice);
        }
        if (maxPrice != null) {
            result.put("maxPrice", maxPrice);
        }
        return result;
    }
    /**
     * Follows the same pattern, using the retail columns.
     */
    public Map getRetailPrice(Long goodsId) {
        Map result = new HashMap();
        Goods goods = goodsDao.load(goodsId);
        if (goods == null) {
            return result;
        }
        Double midPrice = goods.getMidRetail();
        Double basePrice = goods.getBaseRetail();
        Double maxPrice = goods.getPkgRetail();
        if (midPrice != null) {
            result.put("midPrice", midPrice);
        }
        if (basePrice != null) {
            result.put("basePrice", basePrice);
        }
        if (maxPrice != null) {
            result.put("maxPrice", maxPrice);
        }
        return result;
    }
    /**
     * At each level, the wholesale price is raised to the cheapest price when the cheapest price
     * is higher. For example, wholesale 8 with cheapest 9 gives 9, and with cheapest 7 gives 8. If
     * the wholesale price is null, the level is left out even when a cheapest price exists.
     */
    public Map getWholesalePrice(Long goodsId) {
        Map result = new HashMap();
        Goods goods = goodsDao.load(goodsId);
        if (goods == null) {
            return result;
        }
        Double midWholesale = goods.getMidWholesale();
        if (midWholesale != null) {
            Double midCheapest = goods.getMidCheapest();
            if (midCheapest != null && midCheapest > midWholesale) {
                result.put("midPrice", midCheapest);
            } else {
                result.put("midPrice", midWholesale);
            }
        }
        Double baseWholesale = goods.getBaseWholesale();
        if (baseWholesale != null) {
            Double baseCheapest = goods.getBaseCheapest();
            if (baseCheapest != null && baseCheapest > baseWholesale) {
                result.put("basePrice", baseCheapest);
            } else {
                result.put("basePrice", baseWholesale);
            }
        }
        Double maxWholesale = goods.getPkgWholesale();
        if (maxWholesale != null) {
            Double maxCheapest = goods.getPkgCheapest();
            if (maxCheapest != null && maxCheapest > maxWholesale) {
                result.put("maxPrice", maxCheapest);
            } else {
                result.put("maxPrice", maxWholesale);
            }
        }

        return result;
    }

    public Map getCheapestPrice(Long goodsId){
        Map result = new HashMap();
        Goods goods =goodsDao.load(goodsId);
        if(goods == null){
            return result;
        }
        Double midCheapest = goods.getMidCheapest();
        if(midCheapest != null){
            result.put("midPrice",midCheapest);
        }
        Double baseCheapest = goods.getBaseCheapest();
        if(baseCheapest != null){
            result.put("basePrice",baseCheapest);
        }
        Double maxCheapest = goods.getPkgCheapest();
        if(maxCheapest != null){
            result.put("maxPrice",maxCheapest);
        }
        return result;
    }

    /**
     * Picks one level from the unit id prefix: "B" means base, "M" means mid and "P" means
     * package. An empty id returns null without a database read. Any other prefix, or a missing
     * price, also gives null.
     */
    public Double getCheapestPrice(Long goodsId,String currUnitId) {
        if(StringUtils.isEmpty(currUnitId)){
            return null;
        }
        Map cheapestPrice = getCheapestPrice(goodsId);
        Double cheapest = null;
        if(currUnitId.startsWith("B")){
            // The cast holds because getCheapestPrice stores only Double values.
            cheapest = (Double) cheapestPrice.get("basePrice");
        }else if(currUnitId.startsWith("M")){
            cheapest = (Double) cheapestPrice.get("midPrice");
        }else if(currUnitId.startsWith("P")){
            cheapest = (Double) cheapestPrice.get("maxPrice");
        }

        return cheapest;
    }

    /**
     * Takes last prices from the locally cached NORMAL sale bill details for this consumer. For
     * each level, the first matching detail in the returned list order wins.
     */
    public Map getLocalLastPrice(Long goodsId, String consumerId) {
        List<SaleBillDetail> saleBillDetails = saleBillDetailDao.getLastCachedSaleBill(Constants.BillType.NORMAL.getValue(), consumerId);
        return getPriceInSaleBillDetail(goodsId, saleBillDetails);
    }


    /**
     * A null plan id returns an empty map without touching the database.
     */
    public Map getPlanPrice(Long goodsId, Long activityPlanId) {
        Map result = new HashMap();
        if (activityPlanId == null) {
            return result;
        }
        GoodsPricePlan pricePlan = goodsPricePlanDao.loadByGoodsIdAndPlanId(goodsId, activityPlanId);
        if (pricePlan == null) {
            return result;
        }
        if (pricePlan.getBasePlanPrice() != null) {
            result.put("basePrice", pricePlan.getBasePlanPrice());
        }
        if (pricePlan.getPkgPlanPrice() != null) {
            result.put("maxPrice", pricePlan.getPkgPlanPrice());
        }
        if (pricePlan.getMidPlanPrice() != null) {
            result.put("midPrice", pricePlan.getMidPlanPrice());
        }
        return result;
    }

    /**
     * Skips details that have no unit id or belong to other goods. Each level keeps the first
     * nonzero realPrice it meets. For example, M details priced 0 and then 5 give a midPrice of 5,
     * because 0 counts as no price.
     */
    private Map getPriceInSaleBillDetail(Long goodsId, List<SaleBillDetail> saleBillDetails) {
        Map result = new HashMap();
        for (SaleBillDetail temp : saleBillDetails) {
            if (StringUtils.isEmpty(temp.getCurrUnitId())) {
                continue;
            }
            if (!temp.getGoodsId().equals(goodsId)) {
                continue;
            }

            // The prefixes are checked in M, B, P order, and each branch moves on to the next
            // detail. A unit id with any other prefix is ignored.
            if (temp.getCurrUnitId().startsWith("M")) {
                if (!result.containsKey("midPrice")) {
                    if(temp.getRealPrice() != 0) {
                        result.put("midPrice", temp.getRealPrice());
                    }
                }
                continue;
            }
            if (temp.getCurrUnitId().startsWith("B")) {
                if (!result.containsKey("basePrice")) {
                    if(temp.getRealPrice() != 0) {
                        result.put("basePrice", temp.getRealPrice());
                    }
                }
                continue;
            }
            if (temp.getCurrUnitId().startsWith("P")) {
                if (!result.containsKey("maxPrice")) {
                    if(temp.getRealPrice() != 0) {
                        result.put("maxPrice", temp.getRealPrice());
                    }
                }
                continue;
            }
        }

        return result;
    }
}
