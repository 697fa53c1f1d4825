/*
 * Shows message categories in a RecyclerView, one row per MessageSettingItem, and reports taps and
 * long presses on a row to an optional listener. setData replaces the list and refreshes the whole
 * view. Each created holder binds its views by id. onBindViewHolder fills the row from the item at
 * that position and sets click handlers that look the item up again when the user acts. getData
 * never returns null, so the count and lookups work before any data arrives.
 */
package com.calnoren.saas.adaptor;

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
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.pojo.server.MessageSettingItem;

import java.util.ArrayList;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageListViewHolder>{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list being shown; it stays null until setData is called, and getData replaces null with
     * an empty list.
     */
    List<MessageSettingItem> mData;
    /**
     * Optional callback; both click handlers check it for null, so rows work without one.
     */
    OnMessageItemClickedListener mOnMessageItemClickedListener;

    public MessageListAdapter(Context context) {
        mContext=context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnMessageItemClickedListener(OnMessageItemClickedListener onMessageItemClickedListener) {
        this.mOnMessageItemClickedListener = onMessageItemClickedListener;
    }

    /**
     * Keeps the caller's list as is and calls notifyDataSetChanged, so every visible row is
     * rebound. Passing null shows an empty list, because getData then creates a new one.
     */
    public void setData(List<MessageSettingItem> data) {
        this.mData=data;
        notifyDataSetChanged();
    }

    /**
     * Creates the list on first use when none was set, so getItemCount returns 0 instead of
     * failing before data is loaded.
     */
    public List<MessageSettingItem> getData() {
        if(mData==null){
            mData = new ArrayList<>();
        }
        return mData;
    }

    @Override
    public MessageListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageListViewHolder(mInflater.inflate(R.layout.item_msg,parent,false));
    }

    @Override
    public void onBindViewHolder( MessageListViewHolder holder, final int position) {
        // The handlers below capture the bound position and read the item from the current list
        // only when the row is tapped.
        holder.bindData(getData().get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnMessageItemClickedListener!=null) {
                    mOnMessageItemClickedListener.onItemClicked(getData().get(position));
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnMessageItemClickedListener!=null) {
                    mOnMessageItemClickedListener.onItemLongClicked(getData().get(position));
                }

                // Returning false leaves the long press unconsumed, so Android keeps handling the
                // event after the listener runs.
                return false;
            }
        });

    }

    @Override
    public int getItemCount() {
        return getData().size();
    }


    /**
     * Holds one row's views; the Butter Knife bind call in the constructor fills the annotated
     * fields, so the layout must have every listed id.
     */
    static class MessageListViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_msg_icon)
        ImageView mIvMsgIcon;
        @BindView(R.id.tv_msg_hint)
        TextView mTvMsgHint;
        @BindView(R.id.tv_msg_name)
        TextView mTvMsgName;
        @BindView(R.id.tv_msg_content)
        TextView mTvMsgContent;
        @BindView(R.id.tv_msg_time)
        TextView mTvMsgTime;

        public MessageListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        public void bindData(MessageSettingItem item){
            // A null item leaves the row's views as they were.
            if (item==null) {
                return;
            }

            ImageHelper.loadCircleImage(mIvMsgIcon,item.getIcon(),R.drawable.ic_msg_sample);
            mTvMsgName.setText(item.getCategoryName());
            mTvMsgTime.setText(DateUtils.getMsgDateStr(item.getLastMessageSendTime()));
            mTvMsgContent.setText(item.getLastMessage());
            int unReadCount=item.getUnreadCount();
            // Shows the badge only for a positive count. For example, 3 unread shows "3", while 0
            // or a negative value hides the badge with GONE, so it takes no space in the row.
            if (unReadCount>0) {
                mTvMsgHint.setVisibility(View.VISIBLE);
                mTvMsgHint.setText(String.valueOf(unReadCount));
            }else {
                mTvMsgHint.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Implemented by the screen that owns the adapter. Both methods receive the item for the row
     * that was tapped or long pressed.
     */
    public interface OnMessageItemClickedListener{
        void onItemClicked(MessageSettingItem item);

        void onItemLongClicked(MessageSettingItem item);
    }
}
