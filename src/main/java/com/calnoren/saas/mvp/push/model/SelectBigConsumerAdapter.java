/*
 * Shows a list of ConsumerForPush entries as rows of a name and a check box in a RecyclerView, and
 * reports a tapped row's entry to a registered listener. The caller supplies the list with setData
 * and a tab flag that decides whether check boxes reflect each entry's selection. Each bind reads
 * both at that moment, so changes reach a row on its next bind.
 */
package com.calnoren.saas.mvp.push.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

public class SelectBigConsumerAdapter extends RecyclerView.Adapter<SelectBigConsumerAdapter.SelectBigConsumerHolder> {

    private Context mContext;
    // 布局导入者
    private LayoutInflater mInflater;

    List<ConsumerForPush> mData;
    /**
     * When false, every row's check box is shown unchecked whatever the entry's selection.
     */
    private boolean mIsConsumerTab;

    public SelectBigConsumerAdapter(Context context, boolean isConsumerTab) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mIsConsumerTab = isConsumerTab;
    }

    public void setConsumerTab(boolean tab){
        mIsConsumerTab = tab;
    }

    public void setData(List<ConsumerForPush> data) {
        mData = data;
    }

    /**
     * Replaces a null list with an empty one so item count and binding work before setData is
     * called; the returned list is the same one the rows are drawn from.
     */
    public List<ConsumerForPush> getData() {
        if (mData == null) mData = new ArrayList<>();
        return mData;
    }


    @Override
    public SelectBigConsumerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectBigConsumerHolder(mInflater.inflate(R.layout.select_consumer_dialog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectBigConsumerHolder holder, int position) {
        final ConsumerForPush entity = getData().get(position);
        holder.bindData(entity);

        // A new listener is set on each bind and captures the entry bound now, so a recycled row
        // reports its current entry; the registered listener is read at click time, and without
        // one the tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(entity);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    class SelectBigConsumerHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.name_text)
        TextView mTypeName;
        @BindView(R.id.choose_visit)
        CheckBox mChooseImg;

        public SelectBigConsumerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(ConsumerForPush entity) {
            if (entity == null) return;

            mTypeName.setText(entity.getName());
            // Both branches set the check state explicitly because a recycled holder keeps the
            // previous entry's state.
            if(mIsConsumerTab) {
                if (entity.isSelect()) {
                    mChooseImg.setChecked(true);
                } else {
                    mChooseImg.setChecked(false);
                }
            }else{
                mChooseImg.setChecked(false);
            }
        }
    }

    private onItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(ConsumerForPush ProductForPush);
    }

}
