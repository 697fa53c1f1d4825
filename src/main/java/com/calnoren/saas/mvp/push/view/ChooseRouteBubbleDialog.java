/*
 * Shows a bubble dialog listing routes in a vertical list with one-pixel dividers, where each tap
 * toggles that route's selection and then notifies a listener. The constructor builds the view and
 * bubble shape and creates the adapter through initView. setRouteList replaces the data by
 * building a new adapter. Because a tap changes only the route that was tapped, several routes can
 * be selected at once.
 */
package com.calnoren.saas.mvp.push.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xujiaji.happybubble.BubbleDialog;
import com.xujiaji.happybubble.BubbleLayout;
import com.calnoren.saas.R;
import com.calnoren.saas.mvp.push.model.ChooseRouteForPush;
import com.calnoren.saas.mvp.push.model.SelectRouteForPushAdapter;
import com.calnoren.saas.view.RecycleViewDivider;

import java.util.List;

public class ChooseRouteBubbleDialog extends BubbleDialog {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<ChooseRouteForPush> mChooseRouteForPushList = null;
    private SelectRouteForPushAdapter mPushAreaAdapter;
    private OnItemOnClickListener mItemOnClickListener;

    public ChooseRouteBubbleDialog(Context context, List<ChooseRouteForPush> chooseRouteForPushList) {
        super(context);
        mContext = context;
        mChooseRouteForPushList = chooseRouteForPushList;
        setPosition(Position.TOP);
        // Uses the same layout and list view id as the area dialog; only the adapter and item type
        // differ.
        View view = LayoutInflater.from(context).inflate(R.layout.select_choose_area_dialog, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.area_list);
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
        // Must run after mRecyclerView is assigned, because initView attaches the adapter to it.
        initView();
    }

    public void setRouteList(List<ChooseRouteForPush> chooseRouteForPushList) {
        mChooseRouteForPushList = chooseRouteForPushList;
        // After construction the adapter always exists, so this builds a new adapter on the new
        // list. Any state in the old adapter is lost and the click handler is attached again.
        if (mPushAreaAdapter != null) {
            initView();
        }
    }

    public void setItemOnClickListener(OnItemOnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    private void initView() {
        // The adapter is built with the current route list.
        mPushAreaAdapter = new SelectRouteForPushAdapter(mContext, mChooseRouteForPushList);

        mPushAreaAdapter.setOnItemClickListener(new SelectRouteForPushAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ChooseRouteForPush chooseRouteForPush) {
                // A null route is ignored: nothing is toggled, redrawn or reported.
                if (chooseRouteForPush == null) {
                    return;
                }
                // For example, tapping a selected route clears it, and tapping it again selects
                // it.
                if (chooseRouteForPush.isSelect()) {
                    chooseRouteForPush.setSelect(false);
                } else {
                    chooseRouteForPush.setSelect(true);
                }
                // The redraw happens before the listener runs, so changes the listener makes to
                // other routes appear only at the next refresh.
                mPushAreaAdapter.notifyDataSetChanged();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(chooseRouteForPush);
                }
            }
        });
        mRecyclerView.setAdapter(mPushAreaAdapter);
    }
    public interface OnItemOnClickListener{
        void onItemClick(ChooseRouteForPush chooseRouteForPush);
    }
}
