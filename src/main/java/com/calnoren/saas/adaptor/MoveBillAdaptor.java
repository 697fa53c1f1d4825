/*
 * Builds the item rows of a stock-move bill in a ListView, one per MoveBillDetail. Each row shows
 * the goods name, a production-date line, a price, the quantity with its unit, the line total and
 * a low-stock tip. The date line follows the sales-bill configuration for the current bill type
 * and outbound warehouse. The price comes from the detail for the move-bill type. Callers should
 * set billType, moveBillType and outWarehouseId before the list draws, because every getView reads
 * them.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.MoveBillDetail;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

public class MoveBillAdaptor extends BaseAdapter {

    private Context context;
    private List<MoveBillDetail> dataList;
    /**
     * Read by getView on every row to decide between the specified-date option and the plain
     * production date.
     */
    private Long outWarehouseId;
    private int billType;
    private int moveBillType;

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public void setMoveBillType(int moveBillType) {
        this.moveBillType = moveBillType;
    }

    public Long getOutWarehouseId() {
        return outWarehouseId;
    }

    public void setOutWarehouseId(Long outWarehouseId) {
        this.outWarehouseId = outWarehouseId;
    }

    public List<MoveBillDetail> getDataList() {
        return dataList;
    }

    public void setDataList(List<MoveBillDetail> dataList) {
        this.dataList = dataList;
    }

    public MoveBillAdaptor(Context context, List<MoveBillDetail> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        if (null == dataList) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public MoveBillDetail getItem(int i) {
        if (dataList == null) {
            return null;
        }
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position in the list.
        return i;
    }

    ViewHolder viewHolder;

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are found again by id on every call, whether the row is newly inflated or reused.
        // The shared viewHolder field holds only the views of the row being built right now.
        viewHolder = new ViewHolder();
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.list_movebill_item, viewGroup,
                    false);
        }
        viewHolder.name = (TextView) view.findViewById(R.id.name);
        viewHolder.productionDate = (TextView) view.findViewById(R.id.productionDate);
        viewHolder.currWholesale = (TextView) view.findViewById(R.id.currWholesale);
        viewHolder.numUnit = (TextView) view.findViewById(R.id.numUnit);
        viewHolder.tvSum = (TextView) view.findViewById(R.id.sum);
        viewHolder.noStock = (TextView) view.findViewById(R.id.no_stock_tips_txt);

        final MoveBillDetail detail = getItem(i);

        // The tip shows only for details flagged as over stock, and is hidden otherwise.
        viewHolder.noStock.setVisibility(detail.isOverStock() ? View.VISIBLE : View.GONE);

        //当前出库仓库是否需要选择生产日期
        Boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, outWarehouseId);
        // When the configuration asks for a specified date, the row shows the detail's date
        // option. Otherwise it shows the production date.
        if (isShowSpecifyDate) {
            if (StringUtils.isNotEmpty(detail.getSpecifyDateOpt())) {
                String specifyDateOpt = detail.getSpecifyDateOpt();
                if (StringUtils.isNotEmpty(specifyDateOpt)) {
                    // If the option matches this string resource, the row shows only the option
                    // text, with no date after it.
                    if (specifyDateOpt.equals(context.getString(R.string.msg_specify_productdate_3))) {
                        viewHolder.productionDate.setText(detail.getSpecifyDateOpt());
                    } else {
                        String specifyDateValue = detail.getSpecifyDateValue();
                        if (StringUtils.isNotEmpty(specifyDateValue)) {
                            // Reads the value as digit groups: the first four, then the next two,
                            // then the rest. These are joined with slashes after the option text,
                            // so the value must have at least six characters.
                            String year = specifyDateValue.substring(0, 4);
                            String month = specifyDateValue.substring(4, 6);
                            String date = specifyDateValue.substring(6);
                            viewHolder.productionDate.setText(detail.getSpecifyDateOpt() + year + "/" + month + "/" + date);
                        } else {
                            viewHolder.productionDate.setText(null);
                        }
                    }
                    viewHolder.productionDate.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.productionDate.setVisibility(View.GONE);
                viewHolder.productionDate.setText(null);
            }
        } else {
            // A null production date, or one equal to the Unix epoch start, counts as no date and
            // hides the line.
            if (detail.getProductionDate() != null && !"1970-01-01".equals(detail.getProductionDate())) {
                viewHolder.productionDate.setVisibility(View.VISIBLE);
                viewHolder.productionDate.setText(detail.getProductionDate());
            } else {
                viewHolder.productionDate.setVisibility(View.GONE);
                viewHolder.productionDate.setText(null);
            }
        }
        viewHolder.name.setText(detail.getGoodsName());

        // If no price is available for this move-bill type, both the price and the total cells are
        // left blank.
        Double showPrice = detail.getShowPrice(moveBillType);
        if (null == showPrice) {
            viewHolder.currWholesale.setText("");
        } else {
            viewHolder.currWholesale.setText(Utils.cutDecimalTailZero(Utils.formatMoneyByCutZero_4Decimal(showPrice)));
        }
        viewHolder.numUnit.setText(Utils.formatQuantityByCutZero(detail.getQuantity()) + detail.getCurrUnitName());
        if (null == showPrice) {
            viewHolder.tvSum.setText("");
        } else {
            // The total is price times quantity before formatting. For example, a price of 2.5 and
            // a quantity of 4 give 10.0, which is then formatted by the two Utils helpers.
            viewHolder.tvSum.setText(Utils.cutDecimalTailZero(Utils.formatMoney(Double.valueOf(showPrice.doubleValue() * detail.getQuantity().doubleValue()))));
        }
        return view;
    }

    private class ViewHolder {
        TextView name;
        TextView productionDate;
        TextView currWholesale;
        TextView numUnit;
        TextView tvSum;
        TextView noStock;
    }

}
