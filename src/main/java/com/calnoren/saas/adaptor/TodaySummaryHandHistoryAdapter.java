/*
 * Binds a list of names. Each row shows one name and a nested sub-list of HistroyHand entries,
 * looked up for that name in the map given to setMapDatas. Each bound row builds its own
 * TodaySummaryHandHistorySubAdapter over that list. Clicks from the repeal view, the sub-adapter's
 * callback and the sub-list's rows are all forwarded to one OnParentItemClickListener. canRevoke,
 * fixed at construction, decides whether the repeal view shows and is passed on to each
 * sub-adapter.
 */
package com.calnoren.saas.adaptor;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.calnoren.saas.R;
import com.calnoren.saas.mvp.IBaseAdapter;
import com.calnoren.saas.mvp.IHodlerHelper;
import com.calnoren.saas.pojo.HistroyHand;
import com.calnoren.saas.view.SubListView;

import java.util.List;
import java.util.Map;

public class TodaySummaryHandHistoryAdapter extends IBaseAdapter<String> {

    private OnParentItemClickListener onItemClickListener;
    /**
     * Must be set before rows are bound, because convert reads it without a null check.
     */
    private Map<String, List<HistroyHand>> mapDatas;
    /**
     * Holds only the adapter of the most recently bound row, since each bind replaces it.
     */
    private TodaySummaryHandHistorySubAdapter subAdapter;
    private boolean canRevoke;

    public void setMapDatas(Map<String, List<HistroyHand>> mapDatas) {
        this.mapDatas = mapDatas;
    }

    public TodaySummaryHandHistoryAdapter(Context context, List mList, int resLayoutId, boolean canRevoke) {
        super(context, mList, resLayoutId);
        this.canRevoke = canRevoke;
    }

    public void setOnParentItemClickListener(OnParentItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnParentItemClickListener {
        void onItemClick(Object... objects);
        void onSubItemClick(int position,HistroyHand hand, int subPosition);
    }

    @Override
    public void convert(IHodlerHelper helper, View itemView, String name, final int position) {
        if (name == null) {
            return;
        }
        final List<HistroyHand> subList = mapDatas.get(name);
        // A name with no list, or an empty one, shows only its name, with the sub-list and handlers cleared.
        if (subList == null || subList.isEmpty()) {
            helper.setText(R.id.tv_saleman_name, name);
            helper.getView(R.id.tv_repeal).setOnClickListener(null);
            SubListView emptySubListView = (SubListView) helper.getView(R.id.sub_listView);
            emptySubListView.setAdapter(null);
            emptySubListView.setOnItemClickListener(null);
            return;
        }
        helper.setText(R.id.tv_saleman_name, name);
        if (!canRevoke) {
            helper.getView(R.id.tv_repeal).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.tv_repeal).setVisibility(View.VISIBLE);
        }
        // The handler is attached even when the repeal view is hidden; it passes the clicked view
        // and the whole sub-list for this name.
        helper.getView(R.id.tv_repeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, subList);
                }
            }
        });

        SubListView subListView = (SubListView) helper.getView(R.id.sub_listView);
        // A new sub-adapter is made on each bind, so a recycled row shows this name's list and not
        // an earlier one.
        subAdapter = new TodaySummaryHandHistorySubAdapter(mContext, subList, R.layout.item_todaysummary_history_sub, canRevoke);
        subListView.setAdapter(subAdapter);
        subAdapter.setOnSubItemClickListener(new TodaySummaryHandHistorySubAdapter.OnSubItemClickListener() {
            @Override
            public void onItemClick(int position, HistroyHand hand,int sendBatchState) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSubItemClick(position,hand,sendBatchState);
                }
            }
        });

        subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (onItemClickListener != null) {
                    // Row clicks pass the constant 2 as the first argument, the entry at the
                    // clicked index, and that index as the third argument.
                    int sendBatchState = 2;
                    HistroyHand hand = subList.get(i);
                    onItemClickListener.onSubItemClick(sendBatchState,hand,i);
                }
            }
        });

    }

}
