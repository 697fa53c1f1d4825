/*
 * Lists message categories with a subscription switch and an expandable description for each one.
 * It reports switch changes to an optional listener, and remembers which descriptions the user
 * expanded. As a row is bound, its ExpandableTextView gets this adapter as its expand listener and
 * its position as its tag. onExpand and onShrink then save that view's state under the position,
 * and the saved state is passed back when the same position is bound again. The description width
 * is read once from a laid-out row and reused for every later row.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.saas.R;
import com.calnoren.saas.commons.image.ImageHelper;
import com.calnoren.saas.pojo.server.MessageSettingItem;
import com.calnoren.saas.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingAdapter extends RecyclerView.Adapter<MessageSettingAdapter.MessageSettingViewHolder>
    implements ExpandableTextView.OnExpandListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MessageSettingItem> mData;
    /**
     * Maps each row position to the expand state last reported by its description view. Positions
     * with no entry are drawn with state 0.
     */
    private SparseArray<Integer> mPositionsAndStates=new SparseArray<>();
    /**
     * Width of the description view. It stays 0 until the first posted measurement runs, and it is
     * never reset afterwards.
     */
    private int etvWidth;
    private OnSwitchStateChangedListener mOnSwitchStateChangedListener;

    public MessageSettingAdapter(Context context) {
        mContext=context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setOnSwitchStateChangedListener(OnSwitchStateChangedListener onSwitchStateChangedListener) {
        mOnSwitchStateChangedListener = onSwitchStateChangedListener;
    }

    /**
     * Unlike the message list adapter, this only stores the list. The caller must notify the
     * adapter for the rows to change.
     */
    public void setData(List<MessageSettingItem> data) {
        this.mData=data;
    }

    public List<MessageSettingItem> getData() {
        if(mData==null){
            mData = new ArrayList<>();
        }
        return mData;
    }

    @Override
    public MessageSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageSettingViewHolder(mInflater.inflate(R.layout.item_msg_setting,parent,false));
    }

    @Override
    public void onBindViewHolder(final MessageSettingViewHolder holder, final int position) {
        MessageSettingItem item = getData().get(position);
        holder.bindData(item);
        // The tag ties the shared expand callbacks back to this row's position. It is reset on
        // each bind because holders are recycled across positions.
        holder.mTvMsgContent.setExpandListener(this);
        holder.mTvMsgContent.setTag(position);
        Integer positionList = mPositionsAndStates.get(position);
        // Posting defers the width read until the view has been laid out. Rows bound before that
        // run pass 0 as the width.
        if(etvWidth==0){
            holder.mTvMsgContent.post(new Runnable() {
                @Override
                public void run() {
                    etvWidth = holder.mTvMsgContent.getWidth();
                }
            });
        }
        // A missing entry becomes 0, so rows the user never toggled are drawn in the default
        // state.
        holder.mTvMsgContent.updateForRecyclerView(item.getDescription(),
                etvWidth,
                positionList == null ? 0 : positionList);

        // This listener is set only after bindData has already set the switch state, so restoring
        // a row's state does not report a change.
        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnSwitchStateChangedListener!=null) {
                    mOnSwitchStateChangedListener.onStateChanged(getData().get(position), isChecked);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return getData().size();
    }


    class MessageSettingViewHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.iv_msg_icon)ImageView mIvMsgIcon;
        @BindView(R.id.tv_msg_name)TextView mTvMsgName;
        @BindView(R.id.tv_msg_content)ExpandableTextView mTvMsgContent;
        @BindView(R.id.switch_state)Switch mSwitch;

        public MessageSettingViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this,itemView);
        }

        public void bindData(MessageSettingItem item){
            if (item==null) {
                return;
            }

            ImageHelper.loadCircleImage(mIvMsgIcon,item.getIcon(),R.drawable.ic_msg_sample);
            mTvMsgName.setText(item.getCategoryName());
            mTvMsgContent.setText(item.getDescription());

            // Removing the recycled holder's old listener first keeps setChecked from sending the
            // previous row's item to the callback.
            mSwitch.setOnCheckedChangeListener(null);
            if (item.isSubscribed()) {
                mSwitch.setChecked(true);
            }else {
                mSwitch.setChecked(false);
            }
        }
    }

    /**
     * Both expand and shrink save the view's current state under the position in its tag. Views
     * without an Integer tag are ignored.
     */
    @Override
    public void onExpand(ExpandableTextView view) {
        Object tag = view.getTag();
        if(tag != null && tag instanceof Integer){
            mPositionsAndStates.put((Integer) tag, view.getExpandState());
        }
    }

    @Override
    public void onShrink(ExpandableTextView view) {
        Object tag = view.getTag();
        if(tag != null && tag instanceof Integer ){
            mPositionsAndStates.put((Integer) tag, view.getExpandState());
        }
    }


    /**
     * Receives the row's item and the new switch state each time the user flips a switch.
     */
    public interface OnSwitchStateChangedListener{
        void onStateChanged(MessageSettingItem item, boolean isOn);
    }
}
