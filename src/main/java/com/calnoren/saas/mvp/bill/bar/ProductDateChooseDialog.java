/*
 * A dialog that lists a goods item's stock by production date and passes the chosen entry to a
 * listener. The list, listener and hide flag must be set before the view is initialised, because
 * initParams reads them once and dismisses at once if the list is null or empty. At most 10
 * entries appear in the compact list. When there are more, a "more production dates" row opens an
 * in-dialog panel that lists every entry with alternating row backgrounds. Tapping any entry in
 * either list notifies the listener and dismisses the dialog.
 */
package com.calnoren.saas.mvp.bill.bar;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sum.adapter.RecyclerAdapter;
import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.RecyclerViewHolder;
import com.sum.library.app.BaseDialogFragment;
import com.sum.library.view.widget.PubTitleView;
import com.calnoren.saas.R;
import com.calnoren.saas.pojo.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductDateChooseDialog extends BaseDialogFragment {

    /**
     * When true, each row shows "***" in place of the quantity.
     */
    private boolean isHideStockNum;
    private List<StockInfo> stockInfoList;
    private DateChooseListener mListener;
    /**
     * Full-list panel, kept in a field because the back button and the "more" row both toggle it
     * after initParams ends.
     */
    private View ll_full;

    public void setStockInfoList(List<StockInfo> stockInfoList) {
        this.stockInfoList = stockInfoList;
    }

    public void setListener(DateChooseListener listener) {
        this.mListener = listener;
    }

    public void setHideStockNum(boolean isHideStockNum) {
        this.isHideStockNum = isHideStockNum;
    }


    @Override
    protected void initParams(View view) {
        if (stockInfoList == null || stockInfoList.isEmpty()) {
            dismissAllowingStateLoss();
            return;
        }

        PubTitleView title = view.findViewById(R.id.title_full);
        // The back arrow only hides the full-list panel and leaves the dialog open. The field is
        // read at click time, when it has already been assigned further down.
        title.getTitleBackImage().setOnClickListener(v -> ll_full.setVisibility(View.GONE));

        View clickSpaceDismiss = view.findViewById(R.id.fl_content);
        // Tapping the content area outside the lists dismisses the dialog.
        clickSpaceDismiss.setOnClickListener(v -> dismissAllowingStateLoss());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        RecyclerAdapter adapter = new RecyclerAdapter();


        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        List<StockInfo> subListStockInfo;
        // The compact list is capped at 10 entries. With 12 entries it shows the first 10 plus the
        // "more" row, and the full panel shows all 12. With exactly 10 there is no "more" row and
        // no full list is built.
        boolean isMore = stockInfoList.size() > 10;
        if (isMore) {
            // subList is a view backed by the caller's list, whereas the other branch makes a
            // copy.
            subListStockInfo = stockInfoList.subList(0, 10);
        } else {
            subListStockInfo = new ArrayList<>(stockInfoList);
        }

        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        for (StockInfo info : subListStockInfo) {
            dataHolders.add(new DataHolderNormal(info));
        }
        if (isMore) {
            dataHolders.add(new DataHolderNormalMore());
        }
        adapter.setDataHolders(dataHolders);


        ll_full = view.findViewById(R.id.ll_full);
        // The panel starts hidden; only the "more" row can show it.
        ll_full.setVisibility(View.GONE);
        if (isMore) {
            RecyclerView recyclerView_full = view.findViewById(R.id.recycler_view_full);
            recyclerView_full.setHasFixedSize(true);
            recyclerView_full.setLayoutManager(new LinearLayoutManager(mContext));
            RecyclerAdapter adapter_full = new RecyclerAdapter();
            recyclerView_full.setAdapter(adapter_full);

            List<RecyclerDataHolder> dataHolders_full = new ArrayList<>();
            for (StockInfo info : stockInfoList) {
                dataHolders_full.add(new DataHolderNormal(info, true));
            }
            adapter_full.setDataHolders(dataHolders_full);
        }


    }


    @Override
    protected int getLayoutId() {
        return R.layout.bill_choose_good_date_list;
    }


    @Override
    protected boolean isNeedSubNavHeight() {
        return true;
    }

    private class DataHolderNormal extends RecyclerDataHolder<StockInfo> {
        /**
         * Full-style rows drop their divider and alternate backgrounds.
         */
        private boolean isFullStyle = false;

        private DataHolderNormal(StockInfo data) {
            super(data);
        }


        private DataHolderNormal(StockInfo data, boolean isFullStyle) {
            super(data);
            this.isFullStyle = isFullStyle;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
            return new RecyclerViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, StockInfo data) {
            TextView tvDate = holder.itemView.findViewById(R.id.tv_product_date);
            TextView tvStock = holder.itemView.findViewById(R.id.tv_product_stock);

            String date = data.getDisplayProductionDate();
            // The epoch date "1970-01-01" stands for a batch without a production date and is
            // shown as such.
            if ("1970-01-01".equals(date)) {
                date = "无生产日期";
            }

            tvDate.setText(date);

            if (isHideStockNum) {
                tvStock.setText("***");
            } else {
                tvStock.setText(data.getDisplayQuantity());
            }

            // The dialog dismisses on any tap, even when no listener is set.
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onDateChoose(data);
                }
                ProductDateChooseDialog.this.dismiss();
            });


            if (isFullStyle) {
                holder.itemView.findViewById(R.id.line).setVisibility(View.GONE);
                View ll_bg = holder.itemView.findViewById(R.id.ll_bg);
                // Rows at even positions (0, 2, …) are white and odd rows are light grey, giving a
                // striped full list.
                boolean isEven = position % 2 == 0;
                if (isEven) {
                    ll_bg.setBackgroundResource(R.color.white);
                } else {
                    ll_bg.setBackgroundColor(Color.parseColor("#F7F8FB"));
                }
            }
        }

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.bill_choose_good_date_list_item_nor;
        }
    }

    /**
     * The "more" row, which reuses the date-row layout but holds no stock data.
     */
    private class DataHolderNormalMore extends RecyclerDataHolder<String> {

        private DataHolderNormalMore() {
            super(null);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateViewHolder(View itemView, int viewType) {
            return new RecyclerViewHolder(itemView);
        }

        @Override
        protected void onBindViewHolder(int position, RecyclerView.ViewHolder holder, String data) {
            TextView tvStock = holder.itemView.findViewById(R.id.tv_product_stock);
            // The stock text is cleared because the shared layout would otherwise leave that
            // column unset.
            tvStock.setText("");

            TextView tvDate = holder.itemView.findViewById(R.id.tv_product_date);
            tvDate.setText("更多生产日期");
            tvDate.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.colorAccent));

            // Only the date text opens the full panel; the rest of the row does nothing on tap.
            tvDate.setOnClickListener(v -> ll_full.setVisibility(View.VISIBLE));
        }

        @Override
        protected int getItemViewLayoutId() {
            return R.layout.bill_choose_good_date_list_item_nor;
        }

        @Override
        protected int getType() {
            // Returns view type 1 so the adapter treats this row as a separate type from the date
            // rows.
            return 1;
        }
    }


    /**
     * Receives the stock entry the user tapped; it is called just before the dialog dismisses.
     */
    public interface DateChooseListener {
        void onDateChoose(StockInfo stockInfo);
    }




}
