/*
 * RecyclerView adapter that renders the detail lines of an inventory bill. onBindViewHolder checks
 * the position, then initView fills the row: goods name colour, production date, inventory status,
 * current and after-count stock, the delete button and the row tap. Deletes go to the presenter as
 * a list index, and row taps go to the registered OnItemClickListener with the bound detail.
 * setData swaps the whole list and redraws every row.
 */
package com.calnoren.saas.mvp.inventory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.IBaseRecylerViewAdapter;
import com.calnoren.saas.mvp.inventory.model.InventoryBillDetail;
import com.calnoren.saas.service.SaleBillService;

import java.util.List;

public class InventoryBillAdapter extends IBaseRecylerViewAdapter<InventoryBillDetail> {

    public interface OnItemClickListener {
        void onItemClick(View v, InventoryBillDetail data);
    }

    /**
     * Set only in the constructor; when false, current stock is shown as the stars string instead
     * of a quantity.
     */
    private boolean mIsShowStockNum = false;
    /**
     * Receives delete requests from the row delete button as an index into mDatas.
     */
    private InventoryBillContract.PresenterInterface mPresenter;

    /**
     * Must be set before any row is tapped, because the row click handler calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;

    @Override
    public void onBindViewHolder(IBaseRecylerViewHolder holder, int position) {

        // A null list or an out-of-range position leaves the holder as it was, without binding any
        // data.
        if (holder == null || mDatas == null || position < 0
                || position >= mDatas.size()) {
            return;
        }

        initView(holder, position);
    }

    public InventoryBillAdapter(Context context, boolean isShowStockNum,
            List<InventoryBillDetail> dates, InventoryBillContract.PresenterInterface presenter) {
        super(context, R.layout.inventory_content_item, dates);
        mIsShowStockNum = isShowStockNum;
        mPresenter = presenter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void initView(final IBaseRecylerViewHolder holder, final int position) {
        final InventoryBillDetail detail = mDatas.get(position);
        if (detail == null) {
            return;
        }

        initGoodsName(holder, detail);
        initProductDate(holder, detail);
        initInventoryStatus(holder, detail);
        initCurQunity(holder, detail);
        initAfterInventoryQuantity(holder, detail);
        // The delete button is given the index captured at bind time, not the detail object. The
        // presenter therefore receives whatever index this row held when it was last bound.
        initDeleteBtn(holder, position);
        setListener(holder, detail);
    }

    private void setListener(IBaseRecylerViewHolder holder, final InventoryBillDetail detail) {
        holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands back the same detail object that was bound to this row.
                mOnItemClickListener.onItemClick(v, detail);
            }
        });
    }

    public InventoryBillDetail getItemByPostion(int position) {
        if (position < 0 || position >= mDatas.size()) {
            // Any index outside 0 to size minus one returns null instead of throwing.
            return null;
        }
        return mDatas.get(position);
    }

    /**
     * 设置Adapter 数据
     */
    public void setData(List<InventoryBillDetail> datas) {
        // Replaces the list reference itself, then redraws all rows rather than only the changed
        // ones.
        mDatas = datas;
        notifyDataSetChanged();
    }

    /**
     * 设置名称 和文字颜色
     */
    private void initGoodsName(final IBaseRecylerViewHolder holder, final InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }

        final TextView good_name = holder.getView(R.id.good_name);
        good_name.setText(detail.getGoodName());

        // Rows already counted use the stock colour; rows not yet counted use black.
        if (detail.isInventoried()) {
            good_name.setTextColor(mContext.getResources().getColor(R.color.txt_stock_color));
        } else {
            good_name.setTextColor(mContext.getResources().getColor(R.color.black));

        }
    }

    /**
     * 设置生产日期
     */
    private void initProductDate(final IBaseRecylerViewHolder holder, final InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }

        TextView product_date = holder.getView(R.id.product_date);

        //仅在商品启用生产日期且开启严格生产日期时显示
        if ((detail.getProductDateState() == 1) && SaleBillService
                .isOpenAllBillStrictDate()) {
            product_date.setVisibility(View.VISIBLE);
        } else {
            product_date.setVisibility(View.GONE);
            return;
        }
        if (!StringUtils.isEmpty(detail.getProductionDate())) {
            product_date.setVisibility(View.VISIBLE);
            // The exact string "1970-01-01" shows the item label after the name label. Any other
            // non-empty date is appended to the name label as-is.
            if ("1970-01-01".equals(detail.getProductionDate())) {
                product_date.setText(mContext.getResources()
                        .getString(R.string.lable_productdate_name) + mContext.getResources()
                        .getString(R.string.lable_productdate_item));
            } else {
                product_date.setText(mContext.getResources()
                        .getString(R.string.lable_productdate_name) + detail.getProductionDate());
            }
        } else {
            product_date.setVisibility(View.GONE);
        }
    }

    /**
     * 库存状态
     */
    private void initInventoryStatus(final IBaseRecylerViewHolder holder, final InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }
        final TextView tvInventoryStatus = holder.getView(R.id.inventory_status_txt);

        // If none of the package, mid or base counted quantities has been entered, no status is
        // shown.
        if ((detail.getNewPkgQuantity() == null && detail.getNewMidQuantity() == null
                && detail.getNewBaseQuantity() == null)) {
            tvInventoryStatus.setVisibility(View.GONE);
        } else {
            Double cur = detail.getNewQuantity();
            Double old;

            // The baseline is the batch quantity when the line has a production date, and the
            // overall quantity otherwise. For example, a baseline of 10 with a new quantity of 8
            // gives losses in red, while a baseline of 8 with a new quantity of 10 gives surplus
            // in blue.
            if (StringUtils.isEmpty(detail.getProductionDate())) {
                old = detail.getQuantity();
            } else {
                old = detail.getProductQuantity();
            }
            // If either side is null, the status is hidden.
            if (old != null && cur != null) {
                // Equality goes through Utils.isTwoDoubleEquals rather than the ordinary
                // comparison, so the equal case is checked before greater-than.
                if (Utils.isTwoDoubleEquals(old, cur)) {
                    tvInventoryStatus.setText(R.string.inventory_equals);
                    tvInventoryStatus.setTextColor(
                            mContext.getResources().getColor(R.color.txt_stock_color));
                    tvInventoryStatus.setBackgroundResource(R.drawable.shape_round_btn_gray);
                } else if (old > cur) {
                    tvInventoryStatus.setText(R.string.inventory_losses);
                    tvInventoryStatus
                            .setTextColor(mContext.getResources().getColor(R.color.red));
                    tvInventoryStatus.setBackgroundResource(R.drawable.shape_round_btn_red);
                } else {
                    tvInventoryStatus.setText(R.string.inventory_surplus);
                    tvInventoryStatus.setTextColor(
                            mContext.getResources().getColor(R.color.btn_back_ground));
                    tvInventoryStatus.setBackgroundResource(R.drawable.shape_round_btn_bule);
                }
                tvInventoryStatus.setVisibility(View.VISIBLE);
            } else {
                tvInventoryStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置当前库存
     */
    private void initCurQunity(final IBaseRecylerViewHolder holder, final InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }
        final TextView tv = holder.getView(R.id.cur_stock);
        if (tv == null) {
            return;
        }

        if (mIsShowStockNum) {

            //有批次的显示该批次的库存
            Double curQty = null;
            // Uses the same baseline rule as the status badge, so both views read the same
            // quantity.
            if (StringUtils.isEmpty(detail.getProductionDate())) {
                curQty = detail.getQuantity();
            } else {
                curQty = detail.getProductQuantity();

            }

            // A missing quantity puts the stock-fetch failure message into the cur_stock_num
            // format.
            if (curQty == null) {
                tv.setText(mContext.getResources().getString(R.string.cur_stock_num,
                        mContext.getResources().getString(R.string.msg_get_stock_failed)));
            } else {
                // Formats curQty using this detail's unit factors and its base, package and mid
                // unit names.
                String qtyStr =
                        Utils.parseQuantityWithUnit(curQty, detail.getUnitFactor(),
                                detail.getMidUnitFactor(),
                                detail.getBaseUnitName(), detail.getPkgUnitName(),
                                detail.getMidUnitName());
                tv.setText(mContext.getResources().getString(R.string.cur_stock_num, qtyStr));
            }
        } else {
            tv.setText(mContext.getResources()
                    .getString(R.string.cur_stock_num,
                            mContext.getResources().getString(R.string.stars)));
        }
    }

    /**
     * 设置盘点后库存
     */
    private void initAfterInventoryQuantity(final IBaseRecylerViewHolder holder,
            final InventoryBillDetail detail) {
        if (detail == null) {
            return;
        }
        final TextView tv = holder.getView(R.id.after_change_stock);
        if (tv == null) {
            return;
        }
        Double result = detail.getNewQuantity();
        String resultStr = "";
        // A null new quantity sets an empty value here, but the zero check below still runs
        // afterwards.
        if (result == null) {
            tv.setText(mContext.getResources().getString(R.string.after_inventory_stock,
                    resultStr));
        }
        // A zero total shows "0", because joining only the non-zero unit parts would give an empty
        // string.
        if (Utils.isZero(detail.getNewQuantity())) {
            resultStr = "0";
            tv.setText(mContext.getResources().getString(R.string.after_inventory_stock,
                    resultStr));
        } else {
            // Appends each non-zero part in the order package, mid, base, each followed by its
            // unit name, with no separator. For example, package 2, mid 0 and base 3 produce
            // formatted 2 plus the package unit name, then formatted 3 plus the base unit name.
            if (detail.getNewPkgQuantity() != null
                    && !Utils.isZero(detail.getNewPkgQuantity())) {
                resultStr += Utils.formatDouble(detail.getNewPkgQuantity())
                        + detail.getPkgUnitName();
            }
            if (detail.getNewMidQuantity() != null
                    && !Utils.isZero(detail.getNewMidQuantity())) {
                resultStr += Utils.formatDouble(detail.getNewMidQuantity())
                        + detail.getMidUnitName();
            }
            if (detail.getNewBaseQuantity() != null
                    && !Utils.isZero(detail.getNewBaseQuantity())) {
                resultStr += Utils.formatDouble(detail.getNewBaseQuantity())
                        + detail.getBaseUnitName();
            }
            tv.setText(mContext.getResources().getString(R.string.after_inventory_stock,
                    resultStr));
        }
    }

    /**
     * 设置item删除
     */
    private void initDeleteBtn(final IBaseRecylerViewHolder holder, final int position) {
        ImageView deleteItemBtn = holder.getView(R.id.delete_good_img);
        deleteItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion itself is left to the presenter; this adapter changes neither its list
                // nor the view here.
                mPresenter.startDeleteItem(position);
            }
        });
    }
}
