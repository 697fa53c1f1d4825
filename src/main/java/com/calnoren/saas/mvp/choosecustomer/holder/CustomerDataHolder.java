/*
 * Binds a Consumer into a customer row with an info bar, a checkbox and a background overlay, and
 * lets a tap toggle that customer's selection. The inner ViewHolder keeps the bound Consumer, so
 * its click listener can flip isSelected on that object and pass it to the shared callback. The
 * checkbox is hidden for single-choice rows, and the overlay shows when the row cannot be chosen.
 */
package com.calnoren.saas.mvp.choosecustomer.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.visitplan.bar.CustomerInfoBar;
import com.calnoren.saas.pojo.server.Consumer;

public class CustomerDataHolder extends RecyclerDataHolder<Consumer> {
    private RecyclerCallBack<Consumer> callBack;

    public CustomerDataHolder(Consumer bean, RecyclerCallBack<Consumer> callBack) {
        super(bean);
        this.callBack = callBack;
    }

    @Override
    protected int getId() {
        // With no data the id is -1; otherwise the Consumer id plus 3 is narrowed to int, so id 10
        // gives 13.
        if (getData() == null) {
            return -1;
        }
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
        return R.layout.pub_vh_choose_customer;
    }


    private class ViewHolder extends RecyclerViewHolder {
        private CustomerInfoBar infoBar;
        private Consumer mData;
        private CheckBox checkBox;
        private View view_bg, ll_content;

        ViewHolder(final View itemView) {
            super(itemView);
            infoBar = (CustomerInfoBar) findViewById(R.id.info_bar);
            checkBox = (CheckBox) findViewById(R.id.checkbox);
            view_bg = findViewById(R.id.view_bg);
            ll_content = findViewById(R.id.ll_content);

            // The listener is set once per view holder but reads mData, so it always acts on the
            // Consumer bound most recently.
            ll_content.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                // Taps on rows whose isChooseEnable is false are ignored, which matches the
                // overlay that setData shows for them.
                if (!mData.isChooseEnable) {
                    return;
                }
                // The flag is flipped on the shared Consumer itself, so the new state survives
                // rebinding and is what the callback receives.
                mData.isSelected = !mData.isSelected;
                checkBox.setChecked(mData.isSelected);
                if (callBack != null) {
                    callBack.onItemClick(1, 0, mData);
                }
            });
        }

        @SuppressLint("SetTextI18n")
        void setData(Consumer bean) {
            mData = bean;
            if (bean.isSingleChoose) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);

            }
            infoBar.bindInfo(bean);
            // Checked state comes from the model on every bind, so a recycled row never keeps the
            // previous customer's tick.
            checkBox.setChecked(mData.isSelected);
            if (bean.isChooseEnable) {
                view_bg.setVisibility(View.GONE);
            } else {
                view_bg.setVisibility(View.VISIBLE);
            }
        }
    }
}
