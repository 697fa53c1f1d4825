/*
 * Shows a bubble dialog that lists area tree nodes in a vertical list with one-pixel dividers and
 * passes taps to a listener. The constructor inflates the layout, sets up the bubble arrow size
 * and offset, then builds the adapter through initView. setAreaTreeList swaps the data by building
 * a fresh adapter. Each tap is passed to the external listener, and then the adapter redraws every
 * row.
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
import com.calnoren.saas.mvp.push.model.AreaTreeNode;
import com.calnoren.saas.mvp.push.model.PushAreaAdapter;
import com.calnoren.saas.view.RecycleViewDivider;

import java.util.List;

public class ChooseAreaBubbleDialog extends BubbleDialog {
    private Context mContext;
    private RecyclerView mRecyclerView;
    private List<AreaTreeNode> mAreaTreeNodeList = null;
    private PushAreaAdapter mPushAreaAdapter;
    private OnItemOnClickListener mItemOnClickListener;
    public ChooseAreaBubbleDialog(Context context, List<AreaTreeNode> areaTreeNodeList) {
        super(context);
        mContext = context;
        mAreaTreeNodeList = areaTreeNodeList;
        setPosition(Position.TOP);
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
        // Must run after mRecyclerView is assigned above, because initView attaches the adapter to
        // it.
        initView();
    }

    public void setAreaTreeList(List<AreaTreeNode> areaTreeNodeList) {
        mAreaTreeNodeList = areaTreeNodeList;
        // The constructor already ran initView, so after construction this rebuilds the adapter.
        // Any state held inside the old adapter is discarded and the click handler is attached
        // again.
        if (mPushAreaAdapter != null) {
            initView();
        }
    }

    public void setItemOnClickListener(OnItemOnClickListener itemOnClickListener) {
        mItemOnClickListener = itemOnClickListener;
    }

    private void initView() {
        // The adapter is built with the current area list.
        mPushAreaAdapter = new PushAreaAdapter(mContext, mAreaTreeNodeList);

        mPushAreaAdapter.setOnItemClickListener(new PushAreaAdapter.onItemClickListener() {
            @Override
            public void onItemClick(AreaTreeNode areaTreeNode) {
                // A null node is ignored: the listener is not called and nothing is redrawn.
                if (areaTreeNode == null) {
                    return;
                }
                // The listener is read at tap time, so setItemOnClickListener may be called after
                // the dialog is built.
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(areaTreeNode);
                }
                // Runs after the listener, so any changes the listener makes to the nodes are
                // drawn.
                mPushAreaAdapter.notifyDataSetChanged();
            }
        });
        mRecyclerView.setAdapter(mPushAreaAdapter);
    }
    public interface OnItemOnClickListener{
        void onItemClick(AreaTreeNode areaTreeNode);
    }
}
