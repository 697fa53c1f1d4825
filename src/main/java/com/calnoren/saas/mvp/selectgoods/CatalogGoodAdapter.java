/*
 * Binds one Goods item to a list row, and what the row shows depends on the billType field set
 * through setBillType. Transfer bill types show stock-in and available quantities. Sales, order,
 * return and push types show available stock, one unit price, a cart icon and a click listener on
 * the cart area. Purchase orders show available stock or the raw quantity, and inventory hides the
 * stock label. Every row then gets a selection icon, and order and normal bills also toggle a
 * special-price tag. convert reads billType on each bind, so it must be set before the list
 * renders.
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

public class CatalogGoodAdapter extends IBaseAdapter<Goods> {
    /**
     * Written into labels that are hidden, so a recycled row view does not keep text from an
     * earlier item.
     */
    private static final String VALUE_NULL = "";
    /**
     * Receives cart-area clicks forwarded by OnBaseClickListener; while null, those clicks are
     * ignored.
     */
    private OnIViewClickListener onIViewClickListener;
    /**
     * Chooses the branch convert takes; it stays 0 until setBillType is called.
     */
    private int billType;

    public void setBillType(int billType) {
        this.billType = billType;
    }

    public CatalogGoodAdapter(Context mContext, List<Goods> mData, int layoutId) {
        super(mContext, mData, layoutId);
    }

    @Override
    public void convert(IHodlerHelper helper, View convertView, Goods goods, int position) {
        // A null item leaves the recycled row exactly as it was last bound.
        if (goods == null) return;
        helper.setText(R.id.tv_goods_name, goods.getName());
        // Stock may be null, so every branch checks it before reading any quantity.
        Stock stock = goods.getStock();

        if (billType == (Constants.BillType.MOVE.getValue()) ||
                billType == (Constants.BillType.MOVE_SHIP.getValue()) ||
                billType == (Constants.BillType.MOVE_STOCK.getValue())) {
            String inStr = getStringValue(R.string.text_stock_in);
            String outStr = getStringValue(R.string.text_stock_out);

            // A label is shown only for a non-empty quantity string; otherwise it is hidden and
            // cleared, because the view may be reused.
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayInQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName_in, inStr + stock.getDisplayInQuantity());
            } else {
                helper.getView(R.id.tv_labelUnitFactorName_in).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName_in, VALUE_NULL);
            }

            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName_out, outStr + stock.getDisplayAvailableQuantity());
            } else {
                helper.getView(R.id.tv_labelUnitFactorName_out).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName_out, VALUE_NULL);
            }
        } else if (billType == Constants.BillType.NORMAL.getValue() ||
                billType == Constants.BillType.ORDER.getValue() ||
                billType == (Constants.BillType.REJECTED.getValue()) ||
                billType == (Constants.BillType.REJECTED_ORDER.getValue()) ||
                billType == (Constants.BillType.PUSH.getValue())) {
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(stock.getDisplayAvailableQuantity()));
            } else {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelUnitFactorName, VALUE_NULL);
            }

            // Prices come from the special-price bean only when isSpecialPriceDoing allows it;
            // otherwise the goods' real prices are used.
            Double pkgPrice = null;
            Double midPrice = null;
            Double basePrice = null;

            if (isSpecialPriceDoing(goods)) {
                pkgPrice = goods.getSpecialPriceBean().pkgPrice;
                midPrice = goods.getSpecialPriceBean().midPrice;
                basePrice = goods.getSpecialPriceBean().basePrice;
            } else {
                pkgPrice = goods.getPkgRealPrice();
                midPrice = goods.getMidRealPrice();
                basePrice = goods.getBaseRealPrice();
            }

            // The price is picked in the order package, base, then mid, and a price of -1 or a
            // missing unit name skips that level. For example, pkgPrice -1 and basePrice 2.5 with
            // base unit "pcs" shows the base price with "pcs".
            if (pkgPrice != null && pkgPrice != -1 && StringUtils.isNotEmpty(goods.getPkgUnitName())) {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                        transfStr(Utils.formatDouble(pkgPrice)), goods.getPkgUnitName()));
            } else if (basePrice != null && basePrice != -1 && StringUtils.isNotEmpty(goods.getBaseUnitName())) {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                        transfStr(Utils.formatDouble(basePrice)), goods.getBaseUnitName()));
            } else if (midPrice != null && midPrice != -1 && StringUtils.isNotEmpty(goods.getMidUnitName())) {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelPrice, String.format(getStringValue(R.string.text_goods_price2),
                        transfStr(Utils.formatDouble(midPrice)), goods.getMidUnitName()));
            } else {
                helper.getView(R.id.tv_labelPrice).setVisibility(View.GONE);
                helper.setText(R.id.tv_labelPrice, VALUE_NULL);
            }

            // typeInput 1 shows ic_car; null or any other value shows the blue icon.
            if (goods.getTypeInput() != null && goods.getTypeInput() == 1) {
                helper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_car);
            } else {
                helper.setImageBitmap(R.id.iv_car_state, R.drawable.ic_car_blue);
            }

            // A fresh listener is made on every bind, so the position it reports matches the item
            // now shown in this recycled view.
            helper.getView(R.id.lay_select_car).setOnClickListener(new OnBaseClickListener(position));
        } else if (billType == (Constants.BillType.PURCHASE_ORDER.getValue())) {
            if (stock != null && StringUtils.isNotEmpty(stock.getDisplayAvailableQuantity())) {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(stock.getDisplayAvailableQuantity()));
            } else if (stock != null && stock.getQuantity() != null) {
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, transfStr(Utils.formatDouble(stock.getQuantity())));
            } else {
                // INVISIBLE rather than GONE keeps the label's space in the row layout.
                helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.INVISIBLE);
                helper.setText(R.id.tv_labelUnitFactorName, VALUE_NULL);
            }
        } else if (billType == (Constants.BillType.INVENTORY.getValue())) {
            // Inventory bills always hide the stock label, whatever the stock data holds.
            helper.getView(R.id.tv_labelUnitFactorName).setVisibility(View.INVISIBLE);
            helper.setText(R.id.tv_labelUnitFactorName, VALUE_NULL);
        }

        // Runs for every bill type; typeSelect 1 means selected, and null counts as unselected.
        if (goods.getTypeSelect() != null && goods.getTypeSelect() == 1) {
            helper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_select_orange);
        } else {
            helper.setImageBitmap(R.id.iv_select_state, R.drawable.ic_unselect_orange);
        }
        // For other bill types the tag's visibility is left untouched.
        if (isSpecialPriceBillType()) {
            helper.getView(R.id.special_price_txt).setVisibility(goods.isSpecialPrice() ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isSpecialPriceBillType() {
        return billType == Constants.BillType.ORDER.getValue() ||
                billType == Constants.BillType.NORMAL.getValue();
    }

    /**
     * True only for order or normal bills whose goods are flagged special and carry a price bean,
     * so convert never reads a null bean.
     */
    public boolean isSpecialPriceDoing(Goods goods) {
        if (goods == null) return false;
        return isSpecialPriceBillType() &&
                goods.isSpecialPrice()
                && goods.getSpecialPriceBean() != null;
    }

    /**
     * Holds the row position captured at bind time and passes it with the clicked view.
     */
    private class OnBaseClickListener implements View.OnClickListener {
        private int mPosition;

        public OnBaseClickListener(int mPosition) {
            this.mPosition = mPosition;
        }

        @Override
        public void onClick(View v) {
            if (onIViewClickListener != null)
                onIViewClickListener.onIViewClick(v, mPosition);
        }
    }

    /**
     * May be set at any time, because each click reads the field when it happens.
     */
    public void setOnIViewClickListener(OnIViewClickListener mOnIViewClickListener) {
        this.onIViewClickListener = mOnIViewClickListener;
    }
}
