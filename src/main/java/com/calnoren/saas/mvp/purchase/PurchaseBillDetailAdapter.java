/*
 * Fills one row of the purchase bill detail list from a PurchaseBillDetail. It shows the name and
 * the quantity with its unit, and shows price and subtotal only when the user has the purchase
 * price preview right, otherwise "--". A second row for production date and remark stays hidden
 * unless one of them or a discount has something to show. A discount mark appears when the company
 * config enables goods discounts. The row whose position equals selectItem gets the pressed
 * background; setSelectItem only stores the value, which takes effect when rows are next
 * converted.
 */
package com.calnoren.saas.mvp.purchase;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.pojo.server.PurchaseBillDetail;
import com.calnoren.saas.right.RightManger;

import java.util.List;

public class PurchaseBillDetailAdapter extends IBaseAdapter<PurchaseBillDetail> {

    /**
     * A null value means no row is highlighted; otherwise it holds the adapter position to
     * highlight.
     */
    private Integer selectItem;

    public Integer getSelectItem() {
        return selectItem;
    }

    public void setSelectItem(Integer selectItem) {
        this.selectItem = selectItem;
    }

    public PurchaseBillDetailAdapter(Context context, List<PurchaseBillDetail> list, int itemLayoutRes) {
        super(context, list, itemLayoutRes);
    }

    @Override
    public void convert(IHodlerHelper helper, View convertView, PurchaseBillDetail listGoods, int position) {
        // A null item is skipped entirely, so the recycled view keeps whatever it showed before.
        if (listGoods == null) return;

        View layout_tow = helper.getView(R.id.layout_tow);
        String remark = listGoods.getRemark();
        //生产日期
        String productionDate = listGoods.getProductionDate();
        // The second row is hidden only with no remark, no real production date and no discount;
        // 1970-01-01 in either format counts as no date, and a null, 0 or 1 rate as no discount.
        if (StringUtils.isEmpty(remark) && (StringUtils.isEmpty(productionDate) || productionDate.equals("1970-01-01") || productionDate.equals("19700101")) && (listGoods.getPriceDiscountRate() == null || listGoods.getPriceDiscountRate() == 0 || Math.abs(listGoods.getPriceDiscountRate() - 1d) <= 0.0001))
            layout_tow.setVisibility(View.GONE);
        else
            layout_tow.setVisibility(View.VISIBLE);

        // The mark needs the company setting plus a rate that is not 1 within 0.0001. The rate is
        // scaled by ten, so 0.85 becomes 8.5 before formatting and the 折 suffix.
        if (AppCache.getInstance().getCompanyConfig().isOpenGoodsDiscount()
                && listGoods.getPriceDiscountRate() != null
                && Math.abs(listGoods.getPriceDiscountRate() - 1d) > 0.0001) {
            helper.getView(R.id.mark_discount).setVisibility(View.VISIBLE);
            helper.setText(R.id.mark_discount, NumberUtils.formatMax2(listGoods.getPriceDiscountRate() * 10) + "折");
        } else {
            helper.getView(R.id.mark_discount).setVisibility(View.GONE);
        }

        helper.setText(R.id.name, listGoods.getGoodsName());
        // The right is read once per row and reused for both the price and the subtotal.
        boolean isHasPurchaseBillPricePreview = RightManger.hasPurchaseBillPricePreview();
        if (isHasPurchaseBillPricePreview) {
            helper.setText(R.id.price, Utils.formatMoneyByCutZero_4Decimal(listGoods.getRealPrice()));
        } else {
            helper.setText(R.id.price, "--");
        }
        helper.setText(R.id.num, Utils.formatQuantityByCutZero(listGoods.getQuantity()) + " " + listGoods.getCurrUnitName());
        if (isHasPurchaseBillPricePreview) {
            helper.setText(R.id.total, Utils.formatMoney(listGoods.getSubAmount()));
        } else {
            helper.setText(R.id.total, "--");
        }
        helper.setText(R.id.tv_date, productionDate);
        helper.setText(R.id.tv_remark, remark);
        // INVISIBLE rather than GONE keeps the date's space in the row, so the remark's position
        // does not shift. The same 1970 placeholders as above count as no date.
        if (StringUtils.isEmpty(productionDate) || productionDate.equals("1970-01-01") || productionDate.equals("19700101")) {
            helper.getView(R.id.tv_date).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.tv_date).setVisibility(View.VISIBLE);
        }
        if (StringUtils.isEmpty(remark)) {
            helper.getView(R.id.tv_remark).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.tv_remark).setVisibility(View.VISIBLE);
        }

        // The null check comes first because comparing the boxed selectItem with an int unboxes
        // it, which would throw on null.
        if (selectItem != null && selectItem == position) {
            helper.getConvertView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.item_bg_pressed3));
        } else {
            // Every other row is reset to white explicitly, because recycled views may still carry
            // the pressed colour from an earlier position.
            helper.getConvertView().setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }
}
