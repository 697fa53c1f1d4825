/*
 * Binds a Consumer into a customer list row showing name, phone, shortened address and distance,
 * and toggles the customer's selection on tap. The inner ViewHolder keeps the bound Consumer so
 * its click listener can flip isSelected on it and pass it to the callback. Unlike the checkbox
 * row, no view here shows the selected state.
 */
package com.calnoren.saas.mvp.choosecustomer.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.helper.LocationHelper;
import com.calnoren.saas.pojo.server.Consumer;

public class OldCustomerDataHolder extends RecyclerDataHolder<Consumer> {
    private RecyclerCallBack<Consumer> callBack;

    public OldCustomerDataHolder(Consumer bean, RecyclerCallBack<Consumer> callBack) {
        super(bean);
        this.callBack = callBack;
    }

    @Override
    protected int getId() {
        if (getData() == null) {
            return -1;
        }
        // With no data the id is -1; otherwise the Consumer id plus 3 is narrowed to int, e.g. id
        // 7 gives 10.
        return (int) (getData().getId() + 3);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType) {
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder vh, Consumer bean) {
        ViewHolder viewHolder = (ViewHolder) vh;
        viewHolder.setData(bean);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.list_customer_files_item;
    }


    private class ViewHolder extends RecyclerViewHolder {
        private TextView tv_custom_name, tv_custom_phone, tv_custom_address, tv_custom_distance;
        private View ll_stockgrid_item;
        private Consumer mData;

        ViewHolder(final View itemView) {
            super(itemView);
            tv_custom_name = (TextView) findViewById(R.id.tv_custom_name);
            tv_custom_phone = (TextView) findViewById(R.id.tv_custom_phone);
            tv_custom_address = (TextView) findViewById(R.id.tv_custom_address);
            tv_custom_distance = (TextView) findViewById(R.id.tv_custom_distance);
            ll_stockgrid_item = findViewById(R.id.ll_stockgrid_item);

            ll_stockgrid_item.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                // Taps on customers whose isChooseEnable is false are ignored and the callback is
                // not called.
                if (!mData.isChooseEnable) {
                    return;
                }
                // Only the model flag changes; setData never reads isSelected, so the row looks
                // the same before and after the tap.
                mData.isSelected = !mData.isSelected;
                if (callBack != null) {
                    callBack.onItemClick(1, 0, mData);
                }
            });
        }

        @SuppressLint("SetTextI18n")
        void setData(Consumer bean) {
            mData = bean;
            tv_custom_name.setText(mData.getName());
            tv_custom_phone.setText(mData.getContactTel());
            tv_custom_address.setText(StringUtils.getShortAddress(bean.getAddress()));
            String changeDistance = LocationHelper.changeDistance(bean.getDistance());
            // Every lowercase m in the formatted distance becomes the Chinese unit character, so a
            // result of "350m" is shown as "350米".
            changeDistance = changeDistance.replace('m', '米');
            tv_custom_distance.setText(changeDistance);
        }
    }
}
