/*
 * Draws stock as a three-level list: each StockRow shows type totals and a container of StockGrid
 * rows, and each grid row can hold production-date rows that expand on tap. getView stores the
 * cached holder in the viewHolder field and then calls loadStockRow, which reads that field, so
 * the holder must be set first. Cost amount and base cost price appear only when the company
 * config's purchase right equals 1, and isShowAvailableStock controls the available-stock columns
 * at all three levels.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.DateStockGrid;
import com.calnoren.saas.pojo.StockGrid;
import com.calnoren.saas.pojo.StockRow;

import java.util.List;

public class StockListAdaptor extends BaseAdapter {

    StockRow vo;
    ViewHolder viewHolder;
    private Context context;
    private List<StockRow> dataList;
    /**
     * Compared against the exact string "true"; any other value, including the default "", hides
     * the expand arrow and turns off tapping on grid rows.
     */
    private String showProductionDate = "";
    /**
     * The setter does not redraw; the new value applies to the type total, grid rows and date rows
     * drawn after the next refresh.
     */
    private boolean isShowAvailableStock = true;//是否显示可用库存

    public StockListAdaptor(Context context, List<StockRow> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    public List<StockRow> getDataList() {
        return dataList;
    }

    public void setDataList(List<StockRow> dataList) {
        this.dataList = dataList;
    }

    public void setShowProductionDate(String showProductionDate) {
        this.showProductionDate = showProductionDate;
    }

    public void setShowAvailableStock(boolean showAvailableStock) {
        isShowAvailableStock = showAvailableStock;
    }


    // 重载方法
    public int getCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public StockRow getItem(int position) {
        if (dataList == null) {
            return null;
        }
        return this.dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) { //缓存机制  ==>  减少findViewById 次数
            //加载一个个view
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_stock_list_item, parent, false);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_typeName);
            viewHolder.tvTotalCanUseStock = convertView.findViewById(R.id.tv_total_can_use_stock);
            viewHolder.tvTotalCount = (TextView) convertView.findViewById(R.id.tv_total_count);
            viewHolder.tvTotalAmount = (TextView) convertView.findViewById(R.id.tv_total_amount);

            viewHolder.llStockgrid = (LinearLayout) convertView.findViewById(R.id.ll_stockgrid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        vo = getItem(position);

        loadStockRow(vo);
        return convertView;
    }

    private void loadStockRow(StockRow vo) {

        viewHolder.name.setText(vo.getTypeName());

        if (isShowAvailableStock) {
            viewHolder.tvTotalCanUseStock.setVisibility(View.VISIBLE);
            viewHolder.tvTotalCanUseStock.setText(vo.getTypeAvailableQuantityName());
        } else {
            viewHolder.tvTotalCanUseStock.setVisibility(View.GONE);
        }

        viewHolder.tvTotalCount.setText(vo.getTypeQuantityName());

        // Cleared before adding grids because a recycled row still holds the grid views of the
        // item it showed before.
        viewHolder.llStockgrid.removeAllViews();

        // A value other than 1 hides the total cost; with 1, a null total leaves the text visible
        // but empty.
        if (AppCache.getInstance().getCompanyConfig().getBasepurchaseright() == 1) {
            viewHolder.tvTotalAmount.setVisibility(View.VISIBLE);
            if (vo.getTypeCostAmount() != null) {
                viewHolder.tvTotalAmount.setText(context
                        .getString(R.string.text_stock_costamount, NumberUtils.formatMin2WithSeparator(vo.getTypeCostAmount())));
            } else {
                viewHolder.tvTotalAmount.setText("");
            }
        } else {
            viewHolder.tvTotalAmount.setVisibility(View.GONE);
        }
        List<StockGrid> stockGrids = vo.getStockGrids();
        // Null or empty grids leave the container empty.
        if (stockGrids != null && !stockGrids.isEmpty()) {
            for (StockGrid stockGrid : stockGrids) {
                View view = loadStockGrid(stockGrid);
                viewHolder.llStockgrid.addView(view);
            }
        }

    }

    private View loadStockGrid(final StockGrid vo) {
        // Each grid row and its date rows are inflated fresh on every draw, so the expand state
        // resets to its initial tag whenever the list is rebuilt.
        View view = LayoutInflater.from(context).inflate(R.layout.list_stock_grid_item, null, false);
        TextView tvGoodName = (TextView) view.findViewById(R.id.tv_goodName);
        TextView tvGoodQuantity = (TextView) view.findViewById(R.id.tv_goodQuantity);
        TextView tvCanUseStock = (TextView) view.findViewById(R.id.tv_can_use_stock);
        TextView tvCostAmount = (TextView) view.findViewById(R.id.tv_costAmount);
        TextView tvBaseCostPrice = view.findViewById(R.id.tv_base_cost_price);
        LinearLayout llStockProductionDate = (LinearLayout) view.findViewById(R.id.ll_stockProducteDate);
        ImageView ivOpenList = (ImageView) view.findViewById(R.id.iv_openList);
        LinearLayout llStockgridItem = (LinearLayout) view.findViewById(R.id.ll_stockgrid_item);

        tvGoodName.setText(vo.getName());
        tvGoodQuantity.setText(String.valueOf(vo.getQuantityName()));

        if (isShowAvailableStock) {
            tvCanUseStock.setVisibility(View.VISIBLE);
            tvCanUseStock.setText(String.valueOf(vo.getAvailableQuantityName()));
        } else {
            tvCanUseStock.setVisibility(View.GONE);
        }

        // The plain formatted amount set here is replaced by the labelled text when purchase right
        // is 1, otherwise the view is hidden.
        tvCostAmount.setText(Utils.formatMoneyByCutZero(vo.getCostAmountStr())); //金额格式化
        if (AppCache.getInstance().getCompanyConfig().getBasepurchaseright() == 1) {
            tvCostAmount.setVisibility(View.VISIBLE);
            tvCostAmount.setText(context.getString(R.string.text_stock_costamount, Utils.formatMoneyByCutZero(vo.getCostAmountStr())));
            tvBaseCostPrice.setVisibility(View.VISIBLE);

            // With no base cost price the line is hidden even when cost display is allowed.
            if (vo.getBaseCostPrice() != null) {
                tvBaseCostPrice.setText(context.getString(R.string.text_stock_base_costamount, NumberUtils.formatNumber(vo.getBaseCostPrice())));
            } else {
                tvBaseCostPrice.setVisibility(View.GONE);
                tvBaseCostPrice.setText("");
            }
        } else {
            tvCostAmount.setVisibility(View.GONE);
            tvBaseCostPrice.setVisibility(View.GONE);
        }

        // All date rows are added up front; a tap only toggles their container's visibility and
        // never rebuilds it.
        List<DateStockGrid> dateStockList = vo.getDateStockList();
        if (dateStockList != null && !dateStockList.isEmpty()) {
            for (DateStockGrid dateStock : dateStockList) {
                llStockProductionDate.addView(loadProductionDateStock(dateStock));
            }
        }

        // True means the next tap opens the date list; the listener flips the tag after each tap.
        llStockgridItem.setTag(true);

        if (showProductionDate.equals("true")) {
            ivOpenList.setVisibility(View.VISIBLE);
            llStockgridItem.setOnClickListener(getListnerForOpenList(llStockProductionDate, ivOpenList));
        } else {
            ivOpenList.setVisibility(View.INVISIBLE);
            // Clearing the listener keeps a grid row from toggling when production dates are not
            // shown.
            llStockgridItem.setOnClickListener(null);
        }


        return view;
    }

    /**
     * Trace: the first tap reads true, turns the arrow down, shows the dates and stores false; the
     * second reads false, turns the arrow right, hides the dates and stores true.
     */
    private View.OnClickListener getListnerForOpenList(final LinearLayout llStockProducteDate, final ImageView ivOpenList) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Relies on the Boolean tag set before the listener was attached; unboxing fails
                // on any other tag.
                boolean tag = (boolean) v.getTag();
                if (tag) {
                    ivOpenList.setImageResource(R.drawable.arrow_down);
                    llStockProducteDate.setVisibility(View.VISIBLE);
                } else {
                    ivOpenList.setImageResource(R.drawable.arrow_right);
                    llStockProducteDate.setVisibility(View.GONE);
                }
                v.setTag(!tag);
            }
        };
    }

    /**
     * Builds one production-date row with the date, the quantity and, when enabled, the available
     * quantity.
     */
    private View loadProductionDateStock(DateStockGrid vo) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_stock_grid_productiondate, null, false);
        TextView tvProductDate = (TextView) view.findViewById(R.id.tv_productdate);
        TextView tvAvailableQuantity = view.findViewById(R.id.tv_available_quantity);
        TextView tvQuantity = (TextView) view.findViewById(R.id.tv_quantity);
        tvProductDate.setText(vo.getProductionDate());
        tvQuantity.setText(vo.getQuantityName());

        if (isShowAvailableStock) {
            tvAvailableQuantity.setVisibility(View.VISIBLE);
            tvAvailableQuantity.setText(vo.getAvailableQuantityName());
        } else {
            tvAvailableQuantity.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Caches the views of one recycled row; the grid rows inside llStockgrid are not cached and
     * are rebuilt on every draw.
     */
    private class ViewHolder {
        TextView name;
        TextView tvTotalCanUseStock;
        TextView tvTotalCount;
        TextView tvTotalAmount;
        LinearLayout llStockgrid;
    }

}
