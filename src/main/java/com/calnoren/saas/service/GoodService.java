/*
 * Queries goods from the local database for lists filtered by text and type id. Each method builds
 * a Goods object that carries only queryText as the filter. It passes that object with typeId and
 * the fixed value 50 to a different GoodsDao query. The instance and its DAO are created lazily on
 * the first getInstance call.
 */
package com.calnoren.saas.service;

import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.pojo.server.Goods;

import java.util.List;

public class GoodService {
    private GoodsDao goodsDao = DaoSessionUtil.getDaoSession().getGoodsDao();
    private static GoodService instance;

    private GoodService() {
    }

    public static GoodService getInstance() {
        if (instance == null) {
            instance = new GoodService();
        }
        return instance;
    }

    /**
     * 商品列表 - 没有口味商品 - 口味父类
     * @param queryText
     * @param typeId
     * @return
     */
    public List<Goods> getGoodList_noTaste_tasteParent(String queryText, int typeId) {
        Goods goods = new Goods();
        goods.setQueryText(queryText);
        // Uses getByTypeIdOnlyParent, while the other two methods use getSubOrNormalByTypeId and
        // getByTypeId.
        List<Goods> goodList = goodsDao.getByTypeIdOnlyParent(goods, typeId, 50);
        return goodList;
    }

    /**
     * 商品列表 - 没有口味商品 - 口味子类
     * @param queryText
     * @param typeId
     * @return
     */
    public List getGoodList_noTaste_tasteChild(String queryText, int typeId) {
        Goods goods = new Goods();
        goods.setQueryText(queryText);
        List<Goods> goodList = goodsDao.getSubOrNormalByTypeId(goods, typeId, 50);
        return goodList;
    }

    /**
     * 商品列表 - 库存
     * @param queryText
     * @param typeId
     * @return
     */
    public List getGoodList_stockCount(String queryText, int typeId) {
        Goods goods = new Goods();
        goods.setQueryText(queryText);
        List<Goods> goodList = goodsDao.getByTypeId(goods, typeId, 50);
        return goodList;
    }
}
