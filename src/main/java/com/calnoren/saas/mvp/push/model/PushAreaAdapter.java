/*
 * Shows a tree of AreaTreeNode entries as a flat, indented RecyclerView list, with an arrow or a
 * checkbox icon on each row. updateShowData walks mData depth first. It copies every root, plus
 * the descendants of each expanded node, into mShowData, and getData, getItemCount and row binding
 * all read that list. A row click passes the node to setChoose, then either redraws the row's icon
 * or rebuilds the flat list, refreshes every row and informs the optional listener. mData is held
 * by reference, so a caller that changes it must call setData again to rebuild the visible list.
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

public class PushAreaAdapter extends RecyclerView.Adapter<PushAreaAdapter.PushGroupHolder> {

    public interface onItemClickListener {
        void onItemClick(AreaTreeNode item);
    }

    /**
     * Root nodes as passed in. mShowData is the flattened visible list derived from them, and it
     * is reused across rebuilds.
     */
    List<AreaTreeNode> mData;
    List<AreaTreeNode> mShowData;

    private Context mContext;
    private LayoutInflater mInflater;

    private onItemClickListener mOnItemClickListener;

    public PushAreaAdapter(Context context, List<AreaTreeNode> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        updateShowData();
    }

    public void setData(List<AreaTreeNode> data) {
        this.mData = data;
        updateShowData();
    }

    /**
     * With null mData the previous mShowData is left untouched. Otherwise the list is cleared in
     * place rather than replaced, so the list getData returned earlier stays the one the adapter
     * reads. Example: roots A (expanded, children A1 and A2) and B (collapsed) give A, A1, A2, B.
     */
    private void updateShowData() {
        if (mData == null) {
            return;
        }
        if (mShowData == null) {
            mShowData = new ArrayList<>();
        }
        else {
            mShowData.clear();
        }
        for (AreaTreeNode node : mData) {
            mShowData.add(node);
            if (node.isExpend()) {
                addChild(node, mShowData);
            }
        }
    }

    /**
     * Appends the children of parent and recurses into each expanded child, so the rows come out
     * in preorder. A parent whose isChild is true is appended itself instead of having its
     * children walked.
     */
    private void addChild(AreaTreeNode parent, List<AreaTreeNode> showData) {
        if (parent == null || showData == null) {
            return;
        }
        if (parent.isChild()) {
            showData.add(parent);
        }
        else {
            for (AreaTreeNode child : parent.getChildren()) {
                showData.add(child);
                if (child.isExpend()) {
                    addChild(child, showData);
                }
            }
        }
    }

    /**
     * Creates an empty list on first use, so getItemCount and binding never see null, even before
     * any data is set.
     */
    public List<AreaTreeNode> getData() {
        if (mShowData == null) {
            mShowData = new ArrayList<>();
        }
        return mShowData;
    }

    @Override
    public PushGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mInflater.inflate(R.layout.select_consumer_area_item, parent, false);
        return new PushGroupHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PushGroupHolder holder, int position) {
        // The position indexes the flattened visible list, not the roots in mData.
        final AreaTreeNode entity = getData().get(position);
        holder.bindData(entity);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of setChoose selects the refresh path. True only redraws this row's
                // icon; false rebuilds mShowData from the roots before the full refresh.
                if (entity.setChoose()) {
                    setChooseImg(holder.mChooseImg, entity);
                }else {
                    updateShowData();
                }
                // Runs on both paths, so every visible row is rebound after any click.
                notifyDataSetChanged();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(entity);
                }
            }
        });
    }

    /**
     * Rows with isChild true show a checked box only when getChooseState is 2, and an unchecked
     * box for any other state. All other rows show an expanded or collapsed arrow according to
     * isExpend. The icon is set as the CheckBox's left compound drawable.
     */
    private void setChooseImg(CheckBox imageView, AreaTreeNode entity) {
        if (entity == null) {
            return;
        }
        if (entity.isChild()) {
            if (entity.getChooseState() == 2) {
                imageView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.check_box_select),null,null,null);
            }
            else {
                imageView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.check_box_unselect),null,null,null);
            }
        } else {
            if(entity.isExpend()) {
                imageView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.expand),null,null,null);
            }else {
                imageView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.close_arrow),null,null,null);
            }
        }
    }

    @Override
    public int getItemCount() { return getData().size(); }

    public void setOnItemClickListener(onItemClickListener listener){ this.mOnItemClickListener = listener;}


    /**
     * One row's views, filled by ButterKnife.bind through the matching view binding class.
     */
    class PushGroupHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.channel_name_text)
        TextView mTypeName;

        @BindView(R.id.choose_visit)
        CheckBox mChooseImg;

        @BindView(R.id.channel_detail_text)
        TextView mDetailText;
        public PushGroupHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }
        void bindData(AreaTreeNode entity) {
            if (entity == null) {
                return;
            }
            mTypeName.setText(entity.getText());
            mDetailText.setText(entity.getDescription());
            // The detail line ends up showing the consumer-number string, with a null count shown
            // as 0.
            if(entity.getConsumerNum() == null){
                mDetailText.setText(mContext.getString(R.string.recommond_push_consumer_number, String.valueOf(0)));
            }  else {
                mDetailText.setText(mContext.getString(R.string.recommond_push_consumer_number, String.valueOf(entity.getConsumerNum())));
            }
            setChooseImg(mChooseImg, entity);
            // Indents the icon by one margin_20_dp step for each level past the first. Level 1
            // gets 0 and level 3 gets twice the dimension. Level 0 or below leaves the padding as
            // it was.
            float padding = mContext.getResources().getDimension(R.dimen.margin_20_dp);
            if (entity.getAreaLevel() > 0) {
                mChooseImg.setPadding((int)(padding * (entity.getAreaLevel()-1)), 0, 0, 0);
            }
        }
    }
}
