/*
 * Binds a ChooseGroup into a row with a radio button and a name, and reports taps to the callback.
 * The radio button only mirrors the model's isChecked on bind; a tap does not change it. The
 * callback owner must update the models and rebind for the selection to move.
 */
package com.calnoren.saas.mvp.choosecustomer.holder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerCallBack;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.push.model.ChooseGroup;

/**
 * 单选
 */
public class RadioCheckDataHolder extends RecyclerDataHolder<ChooseGroup> {

    private RecyclerCallBack<ChooseGroup> callBack;

    public RadioCheckDataHolder(ChooseGroup bean, RecyclerCallBack<ChooseGroup> callBack) {
        super(bean);
        this.callBack = callBack;
    }

    @Override
    protected int getId() {
        // A present group's id plus 1 is narrowed to int, so id 4 gives 5; without data the base
        // class id is used.
        if (getData() != null) {
            return (int) (1 + getData().getId());
        }
        return super.getId();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType) {
        // The viewType is passed as the constructor's position argument, so that value is what the
        // callback later receives.
        return new ViewHolder(view, viewType);
    }

    @Override
    protected void onBindViewHolder(int position, RecyclerView.ViewHolder vh, ChooseGroup bean) {
        ViewHolder viewHolder = (ViewHolder) vh;
        viewHolder.setData(bean);
    }

    @Override
    protected int getItemViewLayoutId() {
        return R.layout.fragment_choose_button_item;
    }


    private class ViewHolder extends RecyclerViewHolder {
        private RadioButton radioButton;
        private TextView name;
        private View ll_content;
        private ChooseGroup mData;

        ViewHolder(final View itemView, final int position) {
            super(itemView);
            radioButton = (RadioButton) findViewById(R.id.radio);
            name = (TextView) findViewById(R.id.name_tv);
            ll_content = findViewById(R.id.ll_content);

            // Reads mData at click time, so it always reports the group bound last to this
            // recycled view.
            ll_content.setOnClickListener(view -> {
                if (mData == null) {
                    return;
                }
                if (callBack != null) {
                    callBack.onItemClick(1, position, mData);
                }
            });
        }

        void setData(ChooseGroup bean) {
            mData = bean;
            name.setText(bean.getName());
            radioButton.setChecked(mData.isChecked());
        }
    }
}
