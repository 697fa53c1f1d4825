/*
 * Shows one goods' history for a customer as a paged, pull-to-refresh list with two tabs: sales
 * records and order records. initParams reads the goods and customer ids from the launch Intent
 * and triggers the first load. Tab clicks change mQueryType and refresh from the top. loadData
 * sends the current type, page index and page size to the presenter. showHistory receives each
 * page, replacing the list on the first page and appending on later ones. mIsLoading blocks tab
 * switches while a request is outstanding.
 */
package com.calnoren.saas.mvp.bill.goodsalehistory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.sum.adapter.RecyclerDataHolder;
import com.sum.adapter.line.ItemSpaceDecoration;
import com.calnoren.common.base.BaseAppListActivity;
import com.calnoren.common.base.RefreshType;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.bill.goodsalehistory.bean.HistoryBean;
import com.calnoren.saas.mvp.bill.goodsalehistory.holder.GoodHistoryViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品历史记录界面
 */

public class GoodsSaleHistoryActivity extends BaseAppListActivity<GoodsHistoryPresenter>{

    /**
     * Unlike other screen text, the goods and customer ids are stored as fields because every page
     * request sends them again.
     */
    private String mGoodsId;
    @BindView(R.id.tv_good_sale_history)
    TextView tv_good_sale_history;
    @BindView(R.id.tv_good_sale_order_history)
    TextView tv_good_sale_order_history;
    /**
     * The current tab's query type is sent to the server as a string.
     */
    private int mQueryType = 1; //查询类型 1-销售记录 2-订货记录
    private String mCustomerId;
    /**
     * Set once a request is issued and cleared when any result arrives, including the empty list
     * posted on failure.
     */
    private boolean mIsLoading = false;

    /**
     * Nothing is opened when goodsId is null or empty; the Intent is built but never started.
     */
    public static void open(Context context,String goodsId,String customerId,String goodName){
        Intent intent = new Intent(context,GoodsSaleHistoryActivity.class);
        intent.putExtra("goodsId",goodsId);
        intent.putExtra("customerId",customerId);
        intent.putExtra("goodName",goodName);
        if(!TextUtils.isEmpty(goodsId)) {
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.tv_good_sale_history)
    void saleHistory(){
        // Ignored when this tab is already selected or a load is pending, so a fast tab switch
        // cannot mix results of two types.
        if(mQueryType != 1 && !mIsLoading) {
            mQueryType = 1;
            setTitleClicked(tv_good_sale_history);
            setTitleCanceled(tv_good_sale_order_history);
            onRefreshTop();
        }
    }

    @OnClick(R.id.tv_good_sale_order_history)
    void saleOrderHistory(){
        if(mQueryType != 2 && !mIsLoading) {
            mQueryType = 2;
            setTitleClicked(tv_good_sale_order_history);
            setTitleCanceled(tv_good_sale_history);
            onRefreshTop();
        }
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void initParams() {
        findViewById(R.id.navbar_back_btn).setOnClickListener(v->onBackPressed());
        // 50 records are requested per page.
        setPageSize(50);
        ((TextView)findViewById(R.id.tv_goods_name)).setText("商品名称:"+getIntent().getStringExtra("goodName"));
        initRefreshRecyclerView();
        mRecyclerView.addItemDecoration(new ItemSpaceDecoration(2));
        initSwipeRefreshLayout(RefreshType.BOTH);
        setTitleClicked(tv_good_sale_history);
        setTitleCanceled(tv_good_sale_order_history);
        mGoodsId = getIntent().getStringExtra("goodsId");
        mCustomerId = getIntent().getStringExtra("customerId");
        // Ids must be read before this first load, because loadData sends the fields as they
        // stand.
        loadData();
    }

    @Override
    public void loadData() {
        mPresenter.loadGoodsHistory(mGoodsId
                ,mCustomerId
                ,String.valueOf(mQueryType)
                , getPageIndex()
                ,getPageSize()
                ,this,list ->showHistory(list));
        // Set after issuing the request. The result comes back later through LiveData, so
        // hideRefresh always runs after this.
        mIsLoading = true;
    }

    @Override
    protected Class<GoodsHistoryPresenter> getPresenterClass() {
        return GoodsHistoryPresenter.class;
    }

    /**
     * checkPageData runs before the null check, so paging state is updated even for a null list.
     */
    private void showHistory(List<HistoryBean> list){
        hideRefresh();
        checkPageData(list);
        if(list == null){
            return;
        }

        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        if(list.size() > 0){
            for (HistoryBean historyBean : list){
                // The bill type for each row is derived from its bill number before the view
                // holder is built.
                historyBean.billType = Constants.getBillTypeInt(historyBean.getBillNo());
                dataHolders.add(new GoodHistoryViewHolder(historyBean));
            }
        }
        // The first page replaces the existing rows and later pages append. An empty first page
        // therefore clears the list.
        if(isFirstPage()){
            mAdapter.setDataHolders(dataHolders);
        }else{
            mAdapter.addDataHolder(dataHolders);
        }
    }

    private void hideRefresh(){
        mIsLoading = false;
        hideRefreshWidget();
    }

    private void setTitleClicked(TextView tv_title){
        tv_title.setTextColor(getResources().getColor(R.color.titleback));
        tv_title.setBackgroundResource(R.drawable.bg_react_wight_select);
    }

    private void setTitleCanceled(TextView tv_title){
        tv_title.setTextColor(getResources().getColor(R.color.white));
        tv_title.setBackgroundDrawable(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bill_acitvity_goods_sale_history;
    }

    @Override
    protected String getPageName() {
        return "商品历史记录";
    }
}
