/*
 * Shows a list of ReportGoods rows, each with the goods name and a delete text. Clicking delete
 * hands that row's goods to the listener set through setOnDeleteClickListener. The list is held by
 * reference: setData stores it without any notify call, and getData creates an empty list on
 * demand, so the item count is 0 before data is set.
 */
package com.calnoren.saas.mvp.visit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;
import com.calnoren.saas.pojo.server.ReportGoods;

import java.util.ArrayList;
import java.util.List;

public class VisitGoodsAdapter extends RecyclerView.Adapter<VisitGoodsAdapter.VisitResultViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * This is package-private and can be null until setData or getData runs; reads inside the
     * adapter go through getData.
     */
    List<ReportGoods> mData;
    private OnDeleteClickLister mDeleteClickListener;

    public VisitGoodsAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ReportGoods> mData) {
        this.mData = mData;
    }

    /**
     * Lazily creates the list, so later adds by the caller go into the list the adapter displays.
     */
    public List<ReportGoods> getData(){
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    @NonNull
    @Override
    public VisitResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VisitResultViewHolder(mInflater.inflate(R.layout.visit_add_goods_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VisitResultViewHolder holder, int position) {
        // The entity is captured as final so the click reports the goods bound at this moment, not
        // whatever the row shows after recycling.
        final ReportGoods entity = getData().get(position);
        holder.bindData(entity);

        // The click listener is reset on every bind, because holders are reused for different
        // positions.
        holder.mDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDeleteClickListener != null){
                    mDeleteClickListener.onDeleteClick(entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    class VisitResultViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_goods_name)
        TextView mGoodsNameText;
        @BindView(R.id.tv_delete)
        TextView mDeleteText;

        public VisitResultViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindData(ReportGoods entity) {
            // A null entity returns early, leaving the name text from the row's previous use.
            if(entity == null){
                return;
            }
            mGoodsNameText.setText(entity.getGoodsName());
        }
    }

    /**
     * A null listener turns delete clicks into no-ops.
     */
    public void setOnDeleteClickListener(OnDeleteClickLister listener){
        this.mDeleteClickListener = listener;
    }

    public interface OnDeleteClickLister{
        void onDeleteClick(ReportGoods goods);
    }

}
