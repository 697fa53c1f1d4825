/*
 * Static fields holding inventory, sale and goods data, a JSON string and arguments for a goods
 * search, shared across the app. None of them is set here, so each stays null until some code
 * assigns it. Values last for the whole process until they are overwritten.
 */
package com.calnoren.saas.mvp;

import android.os.Bundle;

import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.pojo.StockRow;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBillDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataValue {
    public static ArrayList<InventoryBillDetail> inventoryBillList;
    public static List<SaleBillDetail> detailList;
    public static String jsonString;

    //未审核单据数据
    public static List UNAPPROVE_BILLDETAILS;

    //临时匹配商品数据
    public static List<Goods> GOODS_LIST;
    public static Map<String,Goods> GOODS_MAP;


    //当前商品列表
    public static List<StockRow> stockGridListForPrint;

    public static List<SaleBillDetail> saleBillDetailsList;

    //搜索商品
    public static Bundle mSearchGoodArguments; //搜索商品参数
    public static List<Goods> submitGoods;
}
