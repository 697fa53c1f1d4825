/*
 * Binds each StockInfo in a list to a row of the production-date item layout. Each row shows the
 * entry's display production date, and either its display quantity or a masked value, chosen by a
 * flag fixed at construction.
 */
package com.calnoren.saas.mvp.inventory;

import android.content.Context;
import android.view.View;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.pojo.StockInfo;

import java.util.List;

/**
 * 商品 对应的生产日期
 *
 */

public class GoodProductDateAdapter extends IBaseAdapter<StockInfo> {

    private boolean mIsShowStockNum;

    public GoodProductDateAdapter(boolean isShowStockNum, Context context, List<StockInfo> dates) {
        super(context, dates, R.layout.dialog_add_goods_productdate_item);
        mIsShowStockNum = isShowStockNum;
    }

    @Override
    public void convert(IHodlerHelper helper, View item, StockInfo stockInfo, int position) {
        // A null entry writes nothing, so the row's text views keep whatever they already held.
        if (stockInfo == null) {
            return;
        }

        helper.setText(R.id.tv_product_date, stockInfo.getDisplayProductionDate());
        // The flag affects only the stock column; the date is written for every non-null entry.
        if (mIsShowStockNum) {
            helper.setText(R.id.tv_product_stock, stockInfo.getDisplayQuantity());
        } else {
            helper.setText(R.id.tv_product_stock, "***");
        }
    }
}
