/*
 * Shows a bubble dialog listing consumers plus a button, and reports taps and button presses to a
 * listener. The adapter is created once in initView. Later list or tab changes are pushed into
 * that same adapter through setData or setConsumerTab, followed by a full redraw. mIsConsumerTab
 * decides whether tapping a row toggles its selection or only sets it.
 */
package com.calnoren.saas.mvp.push.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.push.model.ConsumerForPush;
import com.calnoren.saas.mvp.push.model.SelectBigConsumerAdapter;
import com.calnoren.saas.view.RecycleViewDivider;

import java.util.List;

public class ChooseConsumerBubbleDialog extends BubbleDialog {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private TextView mSetBigConsumerBtn;
    private List<ConsumerForPush> mConsumerList = null;
    private SelectBigConsumerAdapter mPushBillTypeAdapter;
    private OnItemOnClickListener mItemOnClickListener;
    private boolean mIsConsumerTab; // 是否是全部、推荐、补货客户Tab。

    public ChooseConsumerBubbleDialog(Context context, List<ConsumerForPush> mConsumerRecyList, boolean isConsumerTab) {
        super(context);
        mContext = context;
        mConsumerList = mConsumerRecyList;
        // Must be set before initView below, because the adapter is created with this flag.
        mIsConsumerTab = isConsumerTab;
        setPosition(Position.TOP);
        View view = LayoutInflater.from(context).inflate(R.layout.select_choose_consumer_dialog, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.big_consumer_list);
        mSetBigConsumerBtn = (TextView) view.findViewById(R.id.set_big_consumer);
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                mContext, LinearLayoutManager.VERTICAL, 1, mContext.getResources().getColor(R.color.line_push),false));
        mRecyclerView.setLayoutManager(linearlayoutManager);
        addContentView(view);
        BubbleLayout bubbleLayout = new BubbleLayout(context);
        bubbleLayout.setLookWidth((int)context.getResources().getDimension(R.dimen.margin_10_dp));
        bubbleLayout.setLookLength((int)mContext.getResources().getDimension(R.dimen.margin_8_dp));
        setOffsetY(-10);
        setBubbleLayout(bubbleLayout);
        initView();
    }

    public void setConsumerList(List<ConsumerForPush> mConsumerRecyList) {
        mConsumerList = mConsumerRecyList;
        if (mPushBillTypeAdapter != null) {
            // Updates the existing adapter in place rather than rebuilding it, so the click
            // handlers set in initView stay attached.
            mPushBillTypeAdapter.setData(mConsumerList);
            mPushBillTypeAdapter.notifyDataSetChanged();
        }
    }

    public void setConsumerTab(boolean isConsumerTab) {
        mIsConsumerTab = isConsumerTab;
        if (mPushBillTypeAdapter != null) {
            // Both the dialog's field and the adapter get the new flag. The click handler reads
            // the field, so tap behavior changes at once.
            mPushBillTypeAdapter.setConsumerTab(mIsConsumerTab);
            mPushBillTypeAdapter.notifyDataSetChanged();
        }
    }

    public void setItemOnClickListener(OnItemOnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    private void initView() {
        mPushBillTypeAdapter = new SelectBigConsumerAdapter(mContext, mIsConsumerTab);
        mPushBillTypeAdapter.setData(mConsumerList);
        // The button only forwards to onSetBigConsumerClick; the dialog changes nothing itself.
        // The listener is looked up at press time, so it may be set after construction.
        mSetBigConsumerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onSetBigConsumerClick();
                }
            }
        });
        mPushBillTypeAdapter.setOnItemClickListener(new SelectBigConsumerAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ConsumerForPush consumerForPush) {
                if (consumerForPush == null) {
                    return;
                }
                // On a consumer tab, a tap flips the flag; elsewhere a tap always selects. For
                // example, tapping an already selected consumer off a consumer tab leaves it
                // selected. This code never clears other rows.
                if (mIsConsumerTab) {
                    if (consumerForPush.isSelect()) {
                        consumerForPush.setSelect(false);
                    } else {
                        consumerForPush.setSelect(true);
                    }
                } else {
                    consumerForPush.setSelect(true);
                }
                // The listener is called after the flag changes, so it sees the new selection
                // state.
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(consumerForPush);
                }
                mPushBillTypeAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mPushBillTypeAdapter);
    }

    /**
     * Redraws every row without changing the data, for callers that changed the items' flags from
     * outside.
     */
    public void notifyDateChange() {
        if (mPushBillTypeAdapter != null) {
            mPushBillTypeAdapter.notifyDataSetChanged();
        }
    }

    public interface OnItemOnClickListener{
        void onItemClick(ConsumerForPush consumerForPush);
        void onSetBigConsumerClick();
    }
}
