/*
 * Shows the stock entries passed in the arguments, one row per production date with its quantity,
 * and reports the tapped entry to a registered listener. initData copies the entries into the
 * dialog's own list and builds the adapter on that list. initViewData attaches the adapter, and
 * the click handler reads from the same list by position, so rows and entries stay aligned.
 * Quantities can be masked through setHideStockNum.
 */
package com.calnoren.saas.mvp.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IBaseFragmentDialog;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择生产日期对话框
 */
public class AddGoodsProductDateDialog extends IBaseFragmentDialog {
    /**
     * Argument key for a Serializable List<StockInfo>; a missing bundle or key leaves the list
     * empty, giving an empty dialog rather than an error.
     */
    public static final String OBJECTS = "OBJECTS";

    private ListView lv_add_goods_productdate_stock;
    private OnIViewClickListener onIViewClickListener;

    private List<StockInfo> stockInfos;

    private AddGoodsProductDateAdapter adapter;

    /**
     * Read inside convert each time a row is bound, so it should be set before the list is shown;
     * changing it later only affects rows bound after the change.
     */
    private boolean isHideStockNum;

    public void setHideStockNum(boolean hideStockNum) {
        isHideStockNum = hideStockNum;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        stockInfos = new ArrayList<>();
        Bundle bundle = getArguments();
        if (null != bundle) {
            List<StockInfo> stockInfoList = (List<StockInfo>) bundle.getSerializable
                    (OBJECTS);
            if (null != stockInfoList) {
                stockInfos.addAll(stockInfoList);
            }
        }
        adapter = new AddGoodsProductDateAdapter(mContext, stockInfos, R.layout.dialog_add_goods_productdate_item);
    }

    @Override
    protected void initView(View view) {
        setNavTitle("选择生产日期");
        lv_add_goods_productdate_stock = (ListView) getView(R.id.lv_add_goods_productdate_stock);
    }

    @Override
    protected void initViewData() {
        lv_add_goods_productdate_stock.setAdapter(adapter);
        backUp.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initListener() {
        // 生产日期item点击事件
        lv_add_goods_productdate_stock.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != onIViewClickListener) {
                    // The position indexes stockInfos directly, which matches the rows because the
                    // adapter was built on this same list; with no listener set, taps do nothing.
                    onIViewClickListener.onIViewClick(view, stockInfos.get(position));
                }
            }
        });
    }

    public void setOnIViewClickListener(
            OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_add_goods_productdate_lv;
    }

    // 生产日期适配器
    public class AddGoodsProductDateAdapter extends IBaseAdapter<StockInfo> {

        public AddGoodsProductDateAdapter(Context context, List<StockInfo> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(IHodlerHelper helper, final View convertView, StockInfo goodsStock, int position) {
            if (goodsStock == null) {
                return;
            }

            String displayProductionDate = goodsStock.getDisplayProductionDate();
            // The date 1970-01-01 is replaced by the no-production-date label, so a batch stored
            // with that date shows the placeholder text; any other value, including null, is
            // passed through unchanged.
            helper.setText(R.id.tv_product_date, "1970-01-01".equals(displayProductionDate) ? "无生产日期" : displayProductionDate);
            // Masking shows three asterisks instead of leaving the cell blank, so the quantity
            // column keeps its shape.
            if (isHideStockNum) {
                helper.setText(R.id.tv_product_stock, "***");
            } else {
                helper.setText(R.id.tv_product_stock, goodsStock.getDisplayQuantity());
            }
        }
    }
}
