/*
 * Renders one searched goods row in a RecyclerView list and turns taps on the row into selection
 * toggles. The holder supplies the layout and creates an inner view holder. Each bind copies the
 * name, price, quantity with unit, selection state and special-price mark into the row's views.
 * Selection lives on the goods object's uiIsSelected flag, so the state survives view recycling.
 * Each tap reports the item through the inherited callback so the owning list can track what is
 * selected.
 */
package com.selronix.voicerecognized.searched;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.NumberUtils;
import com.selronix.voicerecognized.R;
import com.selronix.voicerecognized.network.bean.SearchedGoods;

public class VoiceGoodItemDataHolder extends RecyclerDataHolder<SearchedGoods> {


    public VoiceGoodItemDataHolder(SearchedGoods data) {
        super(data);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.voice_vh_item_search_result;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, SearchedGoods data) {
        ((ViewHolder) holder).bindData(data);
    }

    /**
     * Finds its views once at creation. mData points at the last bound goods, so the click
     * listener acts on whatever item the recycled view is showing now.
     */
    private class ViewHolder extends RecyclerViewHolder {

        private TextView tv_goods_name;
        private TextView v_goods_price;
        private TextView v_goods_num;
        private CheckBox cb_choose_state;
        private TextView specialPriceMark;
        private SearchedGoods mData;

        ViewHolder(View view) {
            super(view);

            tv_goods_name = view.findViewById(R.id.tv_goods_name);
            v_goods_price = view.findViewById(R.id.tv_goods_price);
            v_goods_num = view.findViewById(R.id.tv_goods_num);
            cb_choose_state = view.findViewById(R.id.cb_choose_state);
            specialPriceMark = view.findViewById(R.id.special_price_txt);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mData is null until the first bind, so a tap before that does nothing.
                    if (mData != null) {
                        mData.uiIsSelected = !mData.uiIsSelected;//取反选中状态
                        if (mData.uiIsSelected) {
                            cb_choose_state.setChecked(true);
                        } else {
                            cb_choose_state.setChecked(false);
                        }
                        // Always reports viewType 1 and position 0. The listener in
                        // VoiceSearchListFragment reads only the goods and its flag.
                        if (mCallback != null) {
                            //选中更新选中的状态、取消则更新取消的状态
                            mCallback.onItemClick(1, 0, mData);
                        }

                    }
                }
            });
        }

        @SuppressLint("SetTextI18n")
        public void bindData(SearchedGoods goods) {
            mData = goods;
            tv_goods_name.setText(goods.getName());
            // A null price shows a no-price placeholder instead of a currency amount.
            Double price = goods.getRealPrice();
            if (price == null) {
                v_goods_price.setText("暂无价格");
            } else {
                v_goods_price.setText("￥" + NumberUtils.formatMax4Min2WithSeparator(price));
            }
            // intValue drops any fraction, so a quantity of 2.5 with matched unit "kg" shows as
            // "x2kg". The matched unit name is filled in by VoiceSearchListFragment before the
            // list opens.
            v_goods_num.setText("x" + goods.getQuantity().intValue() + goods.getMatchedUnitName());
            // Both checked and unchecked are set explicitly because a recycled view may still
            // carry the previous item's state.
            if (goods.uiIsSelected) {
                cb_choose_state.setChecked(true);
            } else {
                cb_choose_state.setChecked(false);
            }
            specialPriceMark.setVisibility(goods.isSpecialPrice() ? View.VISIBLE : View.GONE);

        }
    }

}
