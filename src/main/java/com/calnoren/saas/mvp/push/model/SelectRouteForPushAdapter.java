/*
 * Shows ChooseRouteForPush entries as rows with a name, a consumer count line and a check box, and
 * hands a tapped row's entry to a registered listener. The list comes from the constructor or
 * setData; getData substitutes an empty list for null, so counting and binding work either way.
 * The holder formats the count line with the adapter's context, and the click listener is looked
 * up when the tap happens.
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

public class SelectRouteForPushAdapter extends RecyclerView.Adapter<SelectRouteForPushAdapter.SelectBigConsumerHolder> {

    private Context mContext;
    // 布局导入者
    private LayoutInflater mInflater;

    List<ChooseRouteForPush> mData;

    public SelectRouteForPushAdapter(Context context, List<ChooseRouteForPush> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData  = data;
    }

    /**
     * Only stores the reference; the RecyclerView is not notified here, so shown rows change when
     * they are next bound.
     */
    public void setData(List<ChooseRouteForPush> data) {
        mData = data;
    }

    public List<ChooseRouteForPush> getData() {
        if (mData == null) mData = new ArrayList<>();
        return mData;
    }

    @Override
    public SelectBigConsumerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SelectBigConsumerHolder(mInflater.inflate(R.layout.select_consumer_area_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SelectBigConsumerHolder holder, int position) {
        final ChooseRouteForPush entity = getData().get(position);
        holder.bindData(entity);

        // Each bind replaces the row's listener with one holding the entry bound now, so recycled
        // rows report their current entry.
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
        @BindView(R.id.channel_name_text)
        TextView mTypeName;
        @BindView(R.id.channel_detail_text)
        TextView mDetailText;
        @BindView(R.id.choose_visit)
        CheckBox mChooseImg;

        public SelectBigConsumerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(ChooseRouteForPush entity) {
            if (entity == null) return;

            mTypeName.setText(entity.getName());
            // A null consumer count is shown as 0 through the same formatted string, so the line
            // never carries the text null.
            if(entity.getConsumerNum() == null){
                mDetailText.setText(mContext.getString(R.string.recommond_push_consumer_number, String.valueOf(0)));
            }else {
                mDetailText.setText(mContext.getString(R.string.recommond_push_consumer_number, String.valueOf(entity.getConsumerNum())));
            }
            // Both states are set explicitly because a recycled holder keeps the previous entry's
            // check state.
            if (entity.isSelect()) {
                mChooseImg.setChecked(true);
            } else {
                mChooseImg.setChecked(false);
            }
        }
    }

    private SelectRouteForPushAdapter.onItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(SelectRouteForPushAdapter.onItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(ChooseRouteForPush ProductForPush);
    }

}
