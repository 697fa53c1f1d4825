/*
 * Lists VisitResultModel rows, each showing the model's item text, with an arrow and tap handling
 * only where canClick is true. The host supplies rows with setData and a listener with
 * setOnItemClickListener. onBindViewHolder sets the text through the holder, then either shows the
 * arrow and sends taps on the whole row to onItemClick, or hides the arrow and removes the row's
 * listener. getData turns a null list into a stored empty one.
 */
package com.calnoren.saas.mvp.visit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

public class VisitResultAdapter extends RecyclerView.Adapter<VisitResultAdapter.VisitResultViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Package-private, so classes in this package can read or replace the list directly without
     * getData's null substitution.
     */
    List<VisitResultModel> mData;
    private OnItemClickListener mOnItemClickListener;

    public VisitResultAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setData(List<VisitResultModel> lists) {
        mData = lists;
    }

    public List<VisitResultModel> getData() {
        return mData == null ? mData = new ArrayList<>() : mData;
    }

    @Override
    public VisitResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VisitResultViewHolder(
                mInflater.inflate(R.layout.visit_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VisitResultViewHolder holder, int position) {
        final VisitResultModel entity = getData().get(position);
        // A null entry returns before any view is touched, leaving the text, arrow and listener as
        // the holder's previous binding set them.
        if (entity == null) {
            return;
        }

        holder.bindData(entity);

        if(entity.isCanClick()){
            holder.mArrow.setVisibility(View.VISIBLE);

            holder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one registered after binding still
                    // receives taps.
                    if (mOnItemClickListener == null) {
                        return;
                    }
                    mOnItemClickListener.onItemClick(entity);
                }
            });
        }else{
            // INVISIBLE rather than GONE keeps the arrow's space reserved in the row.
            holder.mArrow.setVisibility(View.INVISIBLE);
            // Holders are recycled, so without this a row that was once clickable would keep its
            // old listener and report the old entity.
            holder.mLayout.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }


    class VisitResultViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.item_layout)
        RelativeLayout mLayout;
        @BindView(R.id.item_text)
        TextView mItemText;
        @BindView(R.id.arrow)
        ImageView mArrow;

        public VisitResultViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void bindData(VisitResultModel model) {
            if (model == null) {
                return;
            }

            mItemText.setText(model.getItem());
        }
    }


    public interface OnItemClickListener {
        void onItemClick(VisitResultModel model);
    }
}
