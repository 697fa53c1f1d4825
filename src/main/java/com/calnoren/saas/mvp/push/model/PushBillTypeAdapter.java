/*
 * Lists PushBillTypeData entries as rows that show the type name and a mark, which is visible only
 * while the entry is chosen. setData keeps the caller's list by reference and does not refresh, so
 * callers trigger notifyDataSetChanged themselves. getData supplies an empty list until data is
 * set. Each row click passes its entry to the listener from setOnItemClickListener. The click
 * handler calls that listener without a null check, so it must be set before rows can be clicked.
 */
package com.calnoren.saas.mvp.push.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

public class PushBillTypeAdapter extends RecyclerView.Adapter<PushBillTypeAdapter.VisitResultViewHolder> {



    public interface onItemClickListener {
        void onItemClick(PushBillTypeData item);
    }

    List<PushBillTypeData> mData;

    private Context mContext;
    private LayoutInflater mInflater;

    private onItemClickListener mOnItemClickListener;

    public PushBillTypeAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the reference; the rows change after the next notify call on this adapter.
     */
    public void setData(List<PushBillTypeData> data) {
        this.mData = data;
    }

    /**
     * Creates and keeps an empty list when none was set, so getItemCount reports 0 instead of
     * failing.
     */
    public List<PushBillTypeData> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    @Override
    public VisitResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.push_bill_filter_item, parent, false);
        return new VisitResultViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(VisitResultViewHolder holder, int position) {
        final PushBillTypeData entity = getData().get(position);
        holder.bindData(entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(entity);
            }
        });
    }



    @Override
    public int getItemCount() { return getData().size(); }

    public void setOnItemClickListener(onItemClickListener listener){ this.mOnItemClickListener = listener;}


    class VisitResultViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.push_bill_type)
        TextView mTypeName;
        @BindView(R.id.choose_img)
        ImageView mChooseImg;

        public VisitResultViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        void bindData(PushBillTypeData entity) {
            if (entity == null) {
                return;
            }
            mTypeName.setText(entity.getTypeName());
            // INVISIBLE rather than GONE keeps the mark's space, so type names stay aligned
            // whether or not a row is chosen.
            if (entity.isChoosed()) {
                mChooseImg.setVisibility(View.VISIBLE);
            }else {
                mChooseImg.setVisibility(View.INVISIBLE);
            }

        }
    }


}
