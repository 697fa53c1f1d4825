/*
 * Lists StockInfo batches, each row showing the production date as year-month-day and, unless
 * hidden, the batch's display quantity. A date that formats to Constants.DEFAULT_PRODUCT_DATE is
 * shown with a label string instead. The raw production date is attached to the stock TextView
 * under the PRODUCTDATE_DATE_ID tag, so code holding that view can read back which batch it
 * belongs to.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.StockInfo;

import java.util.List;

/**
 * 生产日期批次列表：生产日期（无生产日期的批次显示 "无日期"）和该批次库存；
 * 库存框的 PRODUCTDATE_DATE_ID 标签为该批次的生产日期
 */
public class SelectProductDateAdapter extends BaseAdapter {

    private List<StockInfo> dataList;
    private Context context;
    private boolean hideStockNum;

    public SelectProductDateAdapter(List<StockInfo> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
    }

    /**
     * 不显示库存数量
     */
    public void setHideStockNum(boolean hideStockNum) {
        // When set, the stock text is emptied on every row, but the date tag is still attached.
        this.hideStockNum = hideStockNum;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public StockInfo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_select_product_date_item, parent, false);
        }
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_product_date);
        TextView tvStock = (TextView) convertView.findViewById(R.id.tv_product_stock);
        StockInfo stockInfo = getItem(position);
        String date = Utils.parseDate(stockInfo.getProductionDate(), "yyyy-MM-dd");
        // The match is made on the formatted day string, so it is by calendar day; the constant is
        // the receiver, so a null date simply fails the match.
        tvDate.setText(Constants.DEFAULT_PRODUCT_DATE.equals(date)
                ? context.getString(R.string.lable_productdate_item) : date);
        // Cleared rather than skipped when hidden, so a recycled row never shows a previous
        // batch's quantity.
        tvStock.setText(hideStockNum ? "" : stockInfo.getDisplayQuantity());
        // Set on every bind so the tag always matches the batch now shown.
        tvStock.setTag(R.id.PRODUCTDATE_DATE_ID, stockInfo.getProductionDate());
        return convertView;
    }
}
