/*
 * Shows a bottom sheet listing SingleChoose items and lets the user pick exactly one. Callers set
 * the data and listener before the sheet builds its view, since initParams reads mShowData once to
 * make one DataHolder per item. A row tap runs checkItem, which clears every item's isChecked,
 * marks the tapped one, refreshes the list, tells the listener and closes the sheet. With no data
 * it shows a toast and closes at once.
 */
package com.calnoren.saas.mvp.codepay;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.sum.adapter.RecyclerAdapter;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.sum.library.app.BaseBottomSheetFragment;
import com.calnoren.saas.R;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetSingleChooseFragment extends BaseBottomSheetFragment {

    private RecyclerAdapter mAdapter;
    /**
     * The caller's own objects; checkItem writes isChecked into them, so the choice is still
     * marked if the same list is shown again.
     */
    private List<? extends SingleChoose> mShowData;
    private ChooseListener mListener;

    public void setShowData(List<? extends SingleChoose> data) {
        this.mShowData = data;
    }

    public void setListener(ChooseListener listener) {
        mListener = listener;
    }

    @Override
    protected void initParams(View view) {
        // Back press and outside taps do not close the sheet; only the close icon, an empty list
        // or a choice does.
        setCancelable(false);
        mAdapter = new RecyclerAdapter();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        view.findViewById(R.id.iv_close).setOnClickListener(view1 -> dismissAllowingStateLoss());
        // A null or empty list still gets the close handler wired above before the sheet dismisses
        // itself.
        if (mShowData == null || mShowData.isEmpty()) {
            ToastUtils.showLong("暂无数据");
            dismissAllowingStateLoss();
            return;
        }
        List<RecyclerDataHolder> recyclerDataHolders = new ArrayList<>();
        for (SingleChoose singleChoose : mShowData) {
            recyclerDataHolders.add(new DataHolder(singleChoose));
        }
        mAdapter.setDataHolders(recyclerDataHolders);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pub_bottom_sheet_single_choose;
    }

    private class DataHolder extends RecyclerDataHolder<SingleChoose> {

        private DataHolder(SingleChoose singleChoose) {
            super(singleChoose);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(View view, int viewType) {
            return new RecyclerViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(int position, RecyclerView.ViewHolder vh, SingleChoose bean) {
            CheckBox checkbox = vh.itemView.findViewById(R.id.checkbox);
            TextView tv_name = vh.itemView.findViewById(R.id.tv_name);
            if (bean.isChecked) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
            tv_name.setText(bean.getShowName());
            // A new listener is set on every bind, so it always captures the item currently shown
            // in this row.
            vh.itemView.setOnClickListener(view -> {
                checkItem(bean);
            });
        }

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.pub_bottom_sheet_vh_single_choose;
        }
    }

    /**
     * Clearing all flags first keeps at most one item checked, e.g. tapping the third of three
     * leaves only it true.
     */
    private void checkItem(SingleChoose singleChoose) {
        for (SingleChoose choose : mShowData) {
            choose.isChecked = false;
        }
        singleChoose.isChecked = true;
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onChooseClick(singleChoose);
        }
        dismissAllowingStateLoss();
    }


    /**
     * Being generic lets a listener receive its own SingleChoose subtype.
     */
    public interface ChooseListener<T extends SingleChoose> {
        public void onChooseClick(T t);
    }

    public abstract static class SingleChoose{
       public boolean isChecked;

        abstract String getShowName();
    }
}
