/*
 * Drives a RecyclerView of message detail items, where each item's own getViewType picks its row.
 * Type 1 is a message row bound by MessageDetailViewHolder, and type 2 is a divider that takes no
 * data. The clickable flag is fixed at construction. It decides whether message rows pass taps to
 * OnMessageClickListener and, outside category 13, whether the more arrow is shown. setData swaps
 * the list and refreshes the view, while getData substitutes an empty list for null.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.mvp.message.MsgUtil;
import com.calnoren.saas.pojo.server.MessageDetailItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "MessageDetailAdapter";
    /**
     * Null until setData or getData is called. getData replaces null with an empty list so counts
     * and lookups work.
     */
    List<MessageDetailItem> mData;

    private Context mContext;
    private LayoutInflater mInflater;
    private boolean clickable;
    OnMessageClickListener mOnMessageClickListener;

    public MessageDetailAdapter(Context context, boolean clickable) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.clickable = clickable;
    }

    public void setOnMessageClickListener(OnMessageClickListener clickListener) {
        this.mOnMessageClickListener = clickListener;
    }


    public void setData(List<MessageDetailItem> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public List<MessageDetailItem> getData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only view types 1 and 2 produce a holder, and these codes match what getItemViewType
        // reads from the items.
        if (viewType == 1) {
            return new MessageDetailViewHolder(mInflater.inflate(R.layout.item_msg_detail, parent, false));
        } else if (viewType == 2) {
            return new DividerViewHolder(mInflater.inflate(R.layout.item_msg_divider_recent, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Divider rows have nothing to bind, so only type 1 is handled here.
        if (getItemViewType(position) == 1) {
            MessageDetailViewHolder viewHolder = (MessageDetailViewHolder) holder;
            viewHolder.bindData(getData().get(position));
            // When clickable is false no listener is attached, so message rows do not respond to
            // taps. The handler reads the list again at the captured position when tapped.
            if (clickable) {
                viewHolder.mLlMsgRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMessageClickListener != null) {
                            mOnMessageClickListener.onMessageClicked(getData().get(position));
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the item itself, so the data decides which holder each position
        // gets.
        return getData().get(position).getViewType();
    }

    class MessageDetailViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ll_msg_root)
        LinearLayout mLlMsgRoot;
        @BindView(R.id.tv_msg_detail_content)
        TextView mTvMsgDetailContent;
        @BindView(R.id.tv_msg_detail_time)
        TextView mTvMsgDetailTime;
        @BindView(R.id.iv_msg_detail_more)
        ImageView mIvMsgDetailMore;

        public MessageDetailViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through ButterKnife, which assigns them via
            // MessageDetailAdapter$MessageDetailViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);
        }

        public void bindData(MessageDetailItem detailItem) {
            // A null item leaves the row's views as they were.
            if (detailItem == null) {
                return;
            }
            mTvMsgDetailContent.setText(detailItem.getSubTitle());
            // Category 13 shows the arrow only if billType in extendData is non-empty, accepted by
            // MsgUtil.isBillType and not "YS". If extendData does not parse, a log line is
            // written and the arrow is hidden.
            if (detailItem.getCategoryId() == 13) {
                try {
                    JSONObject extendJson = new JSONObject(detailItem.getExtendData());
                    String billType = JsonUtils.getString(extendJson, "billType", "");
                    if (StringUtils.isNotEmpty(billType) && MsgUtil.isBillType(billType) && !billType.equals("YS")) {
                        mIvMsgDetailMore.setVisibility(View.VISIBLE);
                    } else {
                        mIvMsgDetailMore.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "error = " + e.getMessage());
                    mIvMsgDetailMore.setVisibility(View.GONE);
                }
            } else {
                // Outside category 13 the arrow simply follows the clickable flag.
                if (clickable) {
                    mIvMsgDetailMore.setVisibility(View.VISIBLE);
                } else {
                    mIvMsgDetailMore.setVisibility(View.GONE);
                }
            }
            // The creation time is formatted by DateUtils.getMsgDateStr.
            mTvMsgDetailTime.setText(DateUtils.getMsgDateStr(detailItem.getCreateTime()));
        }
    }

    class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the MessageDetailItem of a tapped message row. It is called only when the adapter
     * was built as clickable.
     */
    public interface OnMessageClickListener {
        void onMessageClicked(MessageDetailItem detailItem);
    }
}
