/*
 * Lists ChooseGroup entries as rows with a name and a checkbox, and a row click toggles the
 * group's checked flag. The flag is stored on the entry itself, so bindData reads it back each
 * time a row is bound or recycled, which keeps the checkbox matching the data. setData stores the
 * list by reference without refreshing, and getData supplies an empty list before any is set.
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

public class PushGroupAdapter extends RecyclerView.Adapter<PushGroupAdapter.PushGroupHolder> {



    public interface onItemClickListener {
        void onItemClick(ChooseGroup item);
    }

    List<ChooseGroup> mData;

    private Context mContext;
    private LayoutInflater mInflater;

    private onItemClickListener mOnItemClickListener;

    public PushGroupAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<ChooseGroup> data) {
        this.mData = data;
    }

    public List<ChooseGroup> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    @Override
    public PushGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.select_consumer_channel, parent, false);
        return new PushGroupHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PushGroupHolder holder, int position) {
        final ChooseGroup entity = getData().get(position);
        holder.bindData(entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.isChecked()) {
                    holder.mChooseImg.setChecked(false);
                    entity.setChecked(false);
                }else{
                    holder.mChooseImg.setChecked(true);
                    entity.setChecked(true);
                }
            }
        });
    }



    @Override
    public int getItemCount() { return getData().size(); }

    public void setOnItemClickListener(onItemClickListener listener){ this.mOnItemClickListener = listener;}


    class PushGroupHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.channel_name_text)
        TextView mTypeName;
        @BindView(R.id.choose_visit)
        CheckBox mChooseImg;

        public PushGroupHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        void bindData(ChooseGroup entity) {
            if (entity == null) {
                return;
            }
            mTypeName.setText(entity.getName());
            // Both states are set explicitly because a recycled holder still carries the previous
            // row's checked state.
            if (entity.isChecked()) {
                mChooseImg.setChecked(true);
            }else {
                mChooseImg.setChecked(false);
            }

        }
    }


}
