/*
 * Binds one loan-bill goods row in a RecyclerView list: name, price, remaining quantity, stock and
 * an optional production date. Tapping the row toggles its selection. The selection flag lives in
 * the item's ItemOperateBean, not in the view, so the checkbox is redrawn from that bean on every
 * bind. Each toggle is written to the bean first and then reported to the listener set through
 * setOnGoodsSelectedChangedListener.
 */
package com.calnoren.saas.mvp.billBack.chooseGoods;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.LoanBillGoodsBean;

/**
 * 借货单商品条目: 点击条目切换选中状态
 */
public class ChooseGoodsDataHolder extends RecyclerDataHolder<ChooseGoodsItemBean> {

    /**
     * Fired after a tap has already stored the new checked flag and check time in the item's
     * operate bean, so the listener can read the bean or trust the isSelected argument.
     */
    public interface OnGoodsSelectedChangedListener {
        void onGoodsSelectedChanged(boolean isSelected, ChooseGoodsItemBean data);
    }

    /**
     * Optional; while null, taps still update the bean and checkbox but nobody is notified.
     */
    private OnGoodsSelectedChangedListener mListener;

    public ChooseGoodsDataHolder(ChooseGoodsItemBean data) {
        super(data);
    }

    public void setOnGoodsSelectedChangedListener(OnGoodsSelectedChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.item_choose_loan_goods;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, final ChooseGoodsItemBean data) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        LoanBillGoodsBean goods = data.mGoodsBean;
        // Restores the tick from the bean because row views are reused; without this a recycled
        // row would keep the previous item's checkbox state.
        viewHolder.cbSelected.setChecked(data.mOperateBean.isChecked());
        viewHolder.tvGoodsName.setText(goods.getGoodsName());
        // Falls back to empty text whenever StringUtils.isNotEmpty rejects the value; the same
        // pattern is used for quantity and stock below.
        viewHolder.tvPrice.setText(StringUtils.isNotEmpty(goods.getPriceStr()) ? goods.getPriceStr() : "");
        viewHolder.tvQuantity.setText(StringUtils.isNotEmpty(goods.getLeftQuantityStr()) ? goods.getLeftQuantityStr() : "");
        viewHolder.tvStock.setText(StringUtils.isNotEmpty(goods.getAvailableQuantityStr()) ? goods.getAvailableQuantityStr() : "");
        // The date view is set to GONE, not INVISIBLE, so a row without a production date takes no
        // space for it.
        if (StringUtils.isNotEmpty(goods.getProductionDate())) {
            viewHolder.tvProductDate.setVisibility(View.VISIBLE);
            viewHolder.tvProductDate.setText(goods.getProductionDate());
        } else {
            viewHolder.tvProductDate.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind and captures this bind's data, so a reused row
        // always toggles the item it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !data.mOperateBean.isChecked();
                data.mOperateBean.setChecked(checked);
                // The change time is stored in the bean together with the new flag.
                data.mOperateBean.setCheckTime(System.currentTimeMillis());
                // Updates the checkbox directly because the tap does not trigger a rebind of the
                // row.
                viewHolder.cbSelected.setChecked(checked);
                if (mListener != null) {
                    mListener.onGoodsSelectedChanged(checked, data);
                }
            }
        });
    }

    /**
     * Looks up the row's child views once per created view, so binds reuse the references instead
     * of searching the layout again.
     */
    private static class ViewHolder extends RecyclerViewHolder {
        private CheckBox cbSelected;
        private TextView tvGoodsName;
        private TextView tvPrice;
        private TextView tvQuantity;
        private TextView tvStock;
        private TextView tvProductDate;

        public ViewHolder(View itemView) {
            super(itemView);
            cbSelected = itemView.findViewById(R.id.cb_selected);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvStock = itemView.findViewById(R.id.tv_stock);
            tvProductDate = itemView.findViewById(R.id.tv_product_date);
        }
    }
}
