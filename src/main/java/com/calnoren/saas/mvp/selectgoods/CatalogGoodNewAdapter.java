/*
 * Fills one row of a goods picker for a Goods item. What the row shows depends on the bill type
 * given to setBillType. convert returns early on null goods and otherwise sets the name. It then
 * takes one of four paths. Move bills show in-stock and available quantities. Normal, order,
 * rejected and push bills show available quantity, one unit price and a cart icon, whose container
 * reports clicks with the row position to the listener from setOnIViewClickListener. Purchase
 * orders show available or raw stock quantity, and inventory bills blank the quantity. Then every
 * non-null row gets its select-state icon.
 */
package com.calnoren.saas.mvp.selectgoods;

import android.content.Context;
import android.view.View;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.mvp.OnIViewClickListener;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.Stock;

import java.util.List;

public class CatalogGoodNewAdapter extends IBaseAdapter<Goods> {

    /**
     * Written into views that get hidden, so a view shown again later does not keep text from an
     * earlier goods item.
     */
    private static final String VALUE_NULL = "";
    /**
     * Read on every convert call, so it must be set before rows are bound; rows bound earlier keep
     * their old layout until they are bound again.
     */
    private int billType;

    public void setBillType(int i) {
        this.billType = i;
    }

    public CatalogGoodNewAdapter(Context context, List<Goods> list, int layoutId) {
        super(context, list, layoutId);
    }

    @Override
    public void convert(IHodlerHelper helper, View convertView, Goods goods, int position) {

        //------商品名称------
        if (goods == null) {
            return;
        }

        helper.setText(R.id.tv_goods_name, goods.getName());

        //------商品库存------
        Stock stock = goods.getStock();

        //移库单
        if (this.billType == Constants.BillType.MOVE.getValue() || this.billType == Constants.BillType.MOVE_SHIP.getValue() || this.billType == Constants.BillType.MOVE_STOCK.getValue()) {

            String in = getStringValue(R.string.text_stock_in);
            String out = getStringValue(R.string.text_stock_out);

            // Needs both a stock object and a non-empty display string; otherwise the label is
            // hidden and cleared.
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayInQuantity())) {

                helper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName_in, in + stock.getDisplayInQuantity());

            } else {
                helper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName_in, VALUE_NULL);
            }

            // Same rule as the in-quantity label, applied to the available quantity shown after
            // the "out" prefix.
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {

                helper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName_out, out + stock.getDisplayAvailableQuantity());

            } else {
                helper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName_out, VALUE_NULL);
            }

        }//普通单据
        else if (this.billType == Constants.BillType.NORMAL.getValue() || this.billType == Constants.BillType.ORDER.getValue() || this.billType == Constants.BillType.REJECTED.getValue() || this.billType == Constants.BillType.REJECTED_ORDER.getValue() || this.billType == Constants.BillType.PUSH.getValue()) {

            // Shows the available quantity after transfStr; a missing stock or an empty string
            // hides and clears the label.
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {

                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(stock.getDisplayAvailableQuantity()));

            } else {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName, VALUE_NULL);
            }

            //------商品价格------
            Double price = null;
            String unitName = null;

            // Picks the first usable price in the order package, base, then middle unit. A price
            // counts only if it is non-null and not -1, and its unit name is non-empty. Example:
            // package price -1 with base price 2.5 and base unit "bottle" gives 2.5 per "bottle".
            if (goods.getPkgRealPrice() != null && goods.getPkgRealPrice() != -1 && StringUtils.isNotEmpty(goods.getPkgUnitName())) {
                price = goods.getPkgRealPrice();
                unitName = goods.getPkgUnitName();
            } else if (goods.getBaseRealPrice() != null && goods.getBaseRealPrice() != -1d && StringUtils.isNotEmpty(goods.getBaseUnitName())) {
                price = goods.getBaseRealPrice();
                unitName = goods.getBaseUnitName();
            } else if (goods.getMidRealPrice() != null && goods.getMidRealPrice() != -1 && StringUtils.isNotEmpty(goods.getMidUnitName())) {
                price = goods.getMidRealPrice();
                unitName = goods.getMidUnitName();
            }

            // When no unit qualified, price stays null and the price label is hidden.
            if (price != null) {

                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                // The text_goods_price2 format string receives the formatted price, passed through
                // transfStr, and then the unit name.
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                        transfStr(Utils.formatDouble(price)), unitName));

            } else {

                helper.getView(R.id.tv_labelPrice).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelPrice, VALUE_NULL);
            }

            //------商品购物车------
            //已经编辑的商品入购物车
            if (goods.getTypeInput() != null && goods.getTypeInput() == 1) {
                helper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_goods_car_edited);
            } else {
                helper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_goods_car);
            }

            // A new listener is made on each bind so that the position it carries is the row's
            // current position.
            helper.getView(R.id.lay_select_car).setOnClickListener(new OnBaseClickListener(position));

        } else if (this.billType == Constants.BillType.PURCHASE_ORDER.getValue()) {//采购单

            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {

                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(stock.getDisplayAvailableQuantity()));

            } else if (stock != null && stock.getQuantity() != null) {

                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(Utils.formatDouble(stock.getQuantity())));

            } else {
                // INVISIBLE keeps the label's layout space, unlike the GONE used in the other
                // branches.
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.INVISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, VALUE_NULL);
            }

        } else if (this.billType == Constants.BillType.INVENTORY.getValue()) {   //盘点单

            // Inventory bills never show a quantity; the label keeps its space but is blank.
            helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.INVISIBLE);
            helper.setText(R.id.tv_labelUnitFactorName, VALUE_NULL);
        }

        // Runs for any bill type, including one that matched no branch above; only a typeSelect of
        // exactly 1 shows the checked icon.
        if (goods.getTypeSelect() != null && goods.getTypeSelect().intValue() == 1) {
            helper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_cloud_bill_checked);
        } else {
            helper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_cloud_bill_unchecked);
        }

    }

    /**
     * May stay null; clicks are then ignored by OnBaseClickListener.
     */
    private OnIViewClickListener onIViewClickListener;

    public void setOnIViewClickListener(OnIViewClickListener onIViewClickListener) {
        this.onIViewClickListener = onIViewClickListener;
    }

    /**
     * Carries the row position that was fixed at bind time and forwards it with the clicked view.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition;

        public OnBaseClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the adapter's current listener when the click happens, so a listener set after
            // binding still receives clicks.
            if (onIViewClickListener != null) {
                onIViewClickListener.onIViewClick(v, mPosition);
            }
        }

    }

}
