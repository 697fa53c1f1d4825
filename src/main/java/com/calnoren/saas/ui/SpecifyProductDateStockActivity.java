/*
 * Shows a read-only list of stock entries that the launching intent passes in, one row per
 * production date with its quantity and expiry date. onCreate copies the serialized list from the
 * extras under the OBJECTS key into its own list, binds that list to the inner adapter on the
 * ListView, and makes the back control close the screen. The adapter alternates the row background
 * by position and fills three text views from each entry.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.pojo.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class SpecifyProductDateStockActivity extends BaseActivity {

    /**
     * Extras key under which the caller puts a Serializable List of StockInfo; if the key is
     * absent or its value is null, the list stays empty.
     */
    public static String OBJECTS = "OBJECTS";

    private List<StockInfo> stockInfos;
    private AddGoodsProductDateStockAdapter adapter;
    private ListView lv_add_goods_productdate_stock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.text_check_product));
        // The layout is set before ButterKnife.bind below, which looks up views in the content
        // already set.
        setContentView(R.layout.dialog_add_goods_productdate_stock_lv);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setNavTitle("查看库存");
        // Always a fresh list, so the adapter never receives null; incoming entries are copied
        // into it, so this activity owns the list the adapter shows.
        stockInfos = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The generic cast is unchecked; a stored value that is not a List fails with
            // ClassCastException here.
            List<StockInfo> showStockInfos = (List<StockInfo>) bundle.getSerializable(SpecifyProductDateStockActivity.OBJECTS);
            if (showStockInfos != null) {
                stockInfos.addAll(showStockInfos);
            }
        }

        adapter = new AddGoodsProductDateStockAdapter(SpecifyProductDateStockActivity.this, stockInfos, R.layout.dialog_add_goods_specif_productdate_item);
        lv_add_goods_productdate_stock = (ListView) findViewById(R.id.lv_add_goods_productdate_stock);
        lv_add_goods_productdate_stock.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // backUp comes from BaseActivity; a tap closes this screen through finishThis.
        backUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishThis();
            }
        });
    }

    /**
     * 访问库存 [分生产日期，保质期截止日期]
     */
    public class AddGoodsProductDateStockAdapter extends IBaseAdapter<StockInfo> {
        public AddGoodsProductDateStockAdapter(Context context, List<StockInfo> stockInfos, int layoutId) {
            super(context, stockInfos, layoutId);
        }

        @Override
        public void convert(IHodlerHelper helper, View view, StockInfo obj, int position) {
            // A null entry returns before any view in the row is set.
            if (obj == null) return;
            // Even positions get white and odd ones color_F3F2F7, so position 0 is white and
            // position 3 is color_F3F2F7.
            if (position % 2 == 0) {
                helper.getView(R.id.layout_root).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                helper.getView(R.id.layout_root).setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F3F2F7));
            }
            helper.setText(R.id.tv_product_date, obj.getDisplayProductionDate());
            helper.setText(R.id.tv_product_stock, obj.getDisplayQuantity());
            helper.setText(R.id.tv_over_product_date, obj.getExpireDate());
        }
    }
}
