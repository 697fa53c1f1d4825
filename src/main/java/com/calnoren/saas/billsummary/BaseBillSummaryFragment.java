/*
 * Base for each bill-type page on the bill summary screen. It holds the filter values set by the
 * host (operator, consumer, supplier, states, bill number, back result) and asks the shared
 * BillSummaryPresenter for pages and bottom totals using them. Results come back through
 * refreshNewData and loadMoreData, which subclasses extend to fill the adapter. After a bill is
 * edited, it re-fetches that one bill: it copies the server fields into the listed SaleBill, or
 * removes the row if the server reports the bill deleted or red-flagged. It also handles
 * long-press deletion behind permission and state checks. Requests are skipped until setPresenter
 * supplies the presenter.
 */
package com.calnoren.saas.billsummary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.base.BaseAppListFragment;
import com.calnoren.common.base.RefreshType;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.pojo.server.CostAgreement;
import com.calnoren.saas.pojo.server.ExpenditureBill;
import com.calnoren.saas.pojo.server.MoveBill;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;

/** 各个单据列表pageFragment的抽象父类 */
public abstract class BaseBillSummaryFragment extends BaseAppListFragment {

    /**
     * Null until setPresenter runs. refreshBottomInfo, onHide and the delete paths call it without
     * a null check.
     */
    protected BillSummaryPresenter mParentPresenter;
    /**
     * A bill type value compared with Constants.BillType values and passed to CommonService for
     * type strings and delete permission.
     */
    protected int mPageType;
    protected int mTabIndex;
    protected String mWorkOperId;
    protected String mConsumerId; // 对应的门店编号
    protected String mSupplierId; //供应商编号
    protected String mTransOrderState;
    /**
     * Empty by default, so the presenter gets an empty string rather than null when no move-type
     * filter is set.
     */
    protected String mMoveBillType = "";
    protected String mBillState;
    protected int mBackResult = -1; //0未退完成 ,1退货完成,-1全部
    protected String mBillNo = ""; //单据编号
    /**
     * Set from each loaded page's total and decremented on each deletion. getPageTabNameWithCount
     * shows it.
     */
    protected int mTotalCount;//单据总数

    /**
     * refreshCurrentItem does nothing while this is out of the adapter's range, including the
     * initial -1.
     */
    protected int mCurrentSaleBillIndex = -1; //当前被选中的单据索引

    /**
     * Returns this so calls can be chained. Without arguments, mPageType and mTabIndex stay 0.
     */
    public BaseBillSummaryFragment setPresenter(BillSummaryPresenter presenter) {
        mParentPresenter = presenter;
        if (getArguments() != null) {
            mPageType = getArguments().getInt("pageType");
            mTabIndex = getArguments().getInt("pageIndex");
        }
        return this;
    }

    /**
     * Unlike the refreshWhen... methods, this calls onRefreshTop without checking isAdded.
     */
    public void forceRefresh() {
        onRefreshTop(false);
    }

    /**
     * Requests the current page only while the fragment is attached.
     */
    public void onShow() {
        if (isAdded()) {
            requestPageData();
        }
    }

    /**
     * Cancels the presenter's in-flight request for this page type when the page is hidden.
     */
    public void onHide() {
        if (isAdded()) {
            mParentPresenter.cancelRequest(mPageType);
        }
    }

    /**
     * 日期发生变化,刷新数据
     */
    public void refreshWhenDateChange() {
        if (isAdded()) {
            onRefreshTop(false);
        }
    }

    /**
     * 筛选条件改变，刷新界面通用数据
     */
    public void refreshWhenFilterChange() {
        if (isAdded()) {
            onRefreshTop(false);
        }
    }

    /**
     * 从修改界面返回,刷新数据
     */
    public void refreshWhenActivityResult() {
        if (isAdded()) {
            onRefreshTop(false);
        }
    }

    @SuppressLint("HandlerLeak")
    public void refreshCurrentItem() {
        // Returns silently when there is no adapter or holder list, no selection, or an index at
        // or past the item count (e.g. index 5 with 5 items).
        if (null == mAdapter || null == mAdapter.getDataHolders() || mCurrentSaleBillIndex < 0 ||
                mCurrentSaleBillIndex >= mAdapter.getItemCount()) {
            return;
        }

        // The cast requires the selected holder's data to be a SaleBill. The same instance is
        // updated in place below, so the row shows the new values once the adapter is notified.
        SaleBill saleBill = (SaleBill) mAdapter.getDataHolders().get(mCurrentSaleBillIndex).getData();
        if (null == saleBill) {
            return;
        }

        //刷新底部统计数据
        refreshBottomInfo();

        // The no-argument Handler is bound to the calling thread's looper, so handleMessage runs
        // on the thread that called refreshCurrentItem and can update the adapter there.
        CommonService.getInstance().getBillInfoFromServer(saleBill.getLid(), CommonService.getBillTypeStr(mPageType),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // 获取单据成功
                            case CommonService.GETBILLINFO_OK:
                                // Ignores an empty reply.
                                if (msg.obj == null) {
                                    return;
                                }
                                // The reply's class depends on the bill type. Each branch first
                                // compares bill numbers, so a reply for a different bill is
                                // ignored.
                                if (msg.obj instanceof SaleBill) {
                                    SaleBill bill = (SaleBill) msg.obj;
                                    if (isSameBill(saleBill, bill.getBillNo())) {
                                        //更新子类需要的数据
                                        saleBill.setConsumerName(bill.getConsumerName());
                                        saleBill.setCarName(bill.getCarName());
                                        saleBill.setPriceChangeFlag(bill.getPriceChangeFlag());
                                        saleBill.setPriceChangeType(bill.getPriceChangeType());
                                        saleBill.setHasReject(bill.getHasReject());
                                        saleBill.setOperName(bill.getOperName());
                                        saleBill.setWorkTime(bill.getWorkTime());
                                        saleBill.setSaleBillNo(bill.getSaleBillNo());
                                        saleBill.setOrderBillNo(bill.getOrderBillNo());
                                        saleBill.setExpectBackTime(bill.getExpectBackTime());
                                        saleBill.setWorkOperName(bill.getWorkOperName());
                                        saleBill.setWarehouseName(bill.getWarehouseName());
                                        saleBill.setAfterDiscountAmount(bill.getAfterDiscountAmount());
                                        saleBill.setTotalAmount(bill.getTotalAmount());
                                        saleBill.setLeftAmount(bill.getLeftAmount());
                                        saleBill.setNowPaidAmount(bill.getNowPaidAmount());
                                        saleBill.setPreOrderAmount(bill.getPreOrderAmount());
                                        saleBill.setPrepayAmount(bill.getPrepayAmount());
                                        updateCurrentSaleBill(saleBill, bill.getBillNo(), bill.getApproveFlag(), bill.getAbortFlag(),
                                                bill.getRedFlag(), bill.getState());
                                    }
                                } else if (msg.obj instanceof ExpenditureBill) {
                                    ExpenditureBill bill = (ExpenditureBill) msg.obj;
                                    if (isSameBill(saleBill, bill.getBillNo())) {
                                        //更新子类需要的数据
                                        saleBill.setTotalAmount(Utils.parseDouble(bill.getTotalAmount()));
                                        // Expenditure bills carry no abort flag here, so 0 is
                                        // stored. The total arrives as a value that
                                        // Utils.parseDouble converts.
                                        updateCurrentSaleBill(saleBill, bill.getBillNo(), bill.getApproveFlag(), 0, bill.getRedFlag(),
                                                bill.getState());
                                    }
                                } else if (msg.obj instanceof CostAgreement) {
                                    CostAgreement bill = (CostAgreement) msg.obj;
                                    if (isSameBill(saleBill, bill.getBillNo())) {
                                        //更新子类需要的数据
                                        saleBill.setConsumerName(bill.getConsumerName());
                                        // Both the abort and red flags are stored as 0, so a cost
                                        // agreement is never removed by the red-flag rule.
                                        updateCurrentSaleBill(saleBill, bill.getBillNo(), bill.getApproveFlag(), 0, 0,
                                                bill.getState());
                                    }
                                } else if (msg.obj instanceof MoveBill) {
                                    MoveBill bill = (MoveBill) msg.obj;
                                    if (isSameBill(saleBill, bill.getBillNo())) {
                                        //更新子类需要的数据
                                        saleBill.setInWareHouseName(bill.getInWarehouseName());
                                        saleBill.setOutWareHouseName(bill.getOutWarehouseName());
                                        saleBill.setMpState(bill.getMpState());
                                        updateCurrentSaleBill(saleBill, bill.getBillNo(), bill.getApproveFlag(), 0, bill.getRedFlag(),
                                                bill.getState());
                                    }
                                } else if (msg.obj instanceof PayAdvance) {
                                    PayAdvance bill = (PayAdvance) msg.obj;
                                    if (isSameBill(saleBill, bill.getBillNo())) {
                                        //更新子类需要的数据
                                        saleBill.setConsumerName(bill.getConsumerName());
                                        saleBill.setPrepayAmount(bill.getPrepayAmount());
                                        // The red flag is boxed here and may be null; null is
                                        // treated as 0, so the bill stays listed.
                                        updateCurrentSaleBill(saleBill, bill.getBillNo(), bill.getApproveFlag(), 0,
                                                bill.getRedFlag() != null ? bill.getRedFlag().intValue() : 0, bill.getState());
                                    }
                                } else if (msg.obj instanceof PurchaseBill) {
                                    PurchaseBill bill = (PurchaseBill) msg.obj;
                                    if (isSameBill(saleBill, bill.getBillNo())) {
                                        //更新子类需要的数据
                                        saleBill.setSupplierName(bill.getSupplierName());
                                        saleBill.setAfterDiscountAmount(bill.getAfterDiscountAmount());
                                        saleBill.setMpState(bill.getMpState());
                                        updateCurrentSaleBill(saleBill, bill.getBillNo(), bill.getApproveFlag(), 0, bill.getRedFlag(),
                                                bill.getState());
                                    }
                                }
                                break;
                            // 单据不存在
                            case CommonService.GETBILLINFO_DELETE:
                                // The server reports the bill missing, so its row is removed.
                                deleteCurrentSaleBill();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 删除当前选中单据
     */
    private void deleteCurrentSaleBill() {
        // Removes by the index recorded when the row was clicked, not by matching the bill.
        onItemDeleteSuccess(mCurrentSaleBillIndex);
    }

    private void refreshBottomInfo() {
        // Re-requests the bottom totals with all current filter values.
        mParentPresenter.refreshBottomAmount(this, mPageType, mWorkOperId, 1, mConsumerId,
                mSupplierId, mTransOrderState, mBillState, mMoveBillType, mBackResult, mBillNo);
    }

    private boolean isSameBill(SaleBill saleBill, String billNo) {
        // The listed bill must have a non-null bill number. The comparison ignores case, so "ab1"
        // matches "AB1".
        return saleBill.getBillNo().equalsIgnoreCase(billNo);
    }

    /**
     * 更新当前选中单据
     */
    private void updateCurrentSaleBill(SaleBill saleBill, String billNo, int magFlag, int abortFlag, int redFlag, Integer state) {
        // magFlag is stored as the approve flag; the long-press check reads that flag.
        saleBill.setApproveFlag(magFlag);
        saleBill.setAbortFlag(abortFlag);
        saleBill.setRedFlag(redFlag);
        saleBill.setState(state);

        //被红冲了的单据刷新成功后需要删除该单据
        if (redFlag == 1) {
            // The removal happens before notifyDataSetChanged, so the full redraw below also
            // reflects the removed row.
            deleteCurrentSaleBill();
        }
        //刷新列表
        mAdapter.notifyDataSetChanged();
    }


    private void requestPageData() {
        // Sends the list's current page index with every filter value; nothing is sent before
        // setPresenter.
        if (mParentPresenter != null) {
            //请求当前页数据
            mParentPresenter.requestBillSummary(this, mPageType, mWorkOperId, getPageIndex(), mConsumerId, mSupplierId,
                    mTransOrderState, mBillState, mMoveBillType, mBackResult, mBillNo);
        }
    }

    /**
     * 更新单据总金额(仅部分有总金额显示的单据需刷新)
     */
    public void updateBottomAmount(CommonService.BillList billList) {
    }

    public void refreshNewData(CommonService.BillList billList) {
        // Results that arrive after the fragment is detached are dropped instead of touching
        // views.
        if (isAdded()) {
            onRefreshNewData(billList);
        }
    }

    public void loadMoreData(CommonService.BillList billList) {
        // Like refreshNewData, drops results once the fragment is detached.
        if (isAdded()) {
            onLoadMoreData(billList);
        }
    }

    /**
     * Records the total and stops the refresh indicator. Subclasses call this first and then fill
     * the adapter.
     */
    protected void onLoadMoreData(CommonService.BillList billList) {
        mTotalCount = billList.getTotal();
        hideRefreshWidget();
    }

    protected void onRefreshNewData(CommonService.BillList billList) {
        mTotalCount = billList.getTotal();
        hideRefreshWidget();
    }

    @Override
    public void loadData() {
        if (isAdded()) {
            requestPageData();
        }
    }

    @Override
    protected void initParams(View root) {
        initRefreshRecyclerView();
        initSwipeRefreshLayout(RefreshType.BOTH);
        // Adds a margin_9_dp top gap above the first row and 2 px above every other row.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, int itemPosition, @NonNull RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                outRect.set(0, itemPosition == 0 ? getResources().getDimensionPixelSize(R.dimen.margin_9_dp) : 2, 0, 0);
            }
        });
        // The page size is set before the first loadData request is issued.
        setPageSize(20);
        //加载数据
        loadData();
    }

    /**
     * 长按单据,检查后提示删除
     */
    public void onBillItemLongClick(int position, SaleBill bill) {
        //是否有删除权限
        if (!CommonService.isBillDeleteAble(mPageType)) {
            showToast("您没有该单据的删除权限");
            return;
        }
        //已发送到云仓的单据　不允许删除
        if ((mPageType == Constants.BillType.MOVE.getValue() || mPageType == Constants.BillType.PURCHASE_ORDER.getValue()) &&
                bill.getMpState() != null && bill.getMpState() > 0) {
            showToast("已发送到云仓的单据不允许删除");
            return;
        }
        //未审核的单据才能删除
        if (bill.getApproveFlag() == 0) {
            // The checks run in this order: permission first, then cloud-warehouse state (only on
            // move and purchase-order pages, when mpState > 0), then approval. Only an approve
            // flag of 0 opens the confirm dialog.
            showDeleteDialog(position, bill);
        } else {
            showToast("该单据已审核，无法删除");
        }
    }

    private void showDeleteDialog(int position, SaleBill saleBill) {
        // Deletion starts only from the dialog's click callback.
        DialogHelper.showDialog(mContext, "确定删除该单据吗?", new DialogChooseView.ClickListener() {
            @Override
            public void onClick(DialogChooseView view) {
                onConfirmDelete(position, saleBill);
            }
        });
    }

    private void onConfirmDelete(int position, SaleBill saleBill) {
        // Inventory bills use a dedicated presenter call with only the lid. Other types also pass
        // the type string from CommonService.
        if (mPageType == Constants.BillType.INVENTORY.getValue()) {
            mParentPresenter.deleteInventoryBill(this, position, saleBill.getLid());
        } else {
            mParentPresenter.deleteOtherBill(this, position, CommonService.getBillTypeStr(mPageType), saleBill.getLid());
        }
    }

    /**
     * 删除成功,更新列表和标题数量
     */
    public void onItemDeleteSuccess(int position) {
        // Lowers the count shown in the tab title and re-requests the bottom totals.
        // mCurrentSaleBillIndex is left unchanged.
        mAdapter.removeDataHolder(position);
        mTotalCount--;
        refreshBottomInfo();
    }

    /**
     * 宿主Activity是否已不存在或正在结束
     */
    public boolean isFinishing() {
        // Reports true when the fragment has no host activity.
        return getActivity()==null? true : getActivity().isFinishing();
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public String getPageTabNameWithCount(Context context) {
        // Appends the last known mTotalCount, formatted by the array_billsummary_title_extend
        // string, to the subclass's tab name.
        return getPageTabName(context) + context.getString(R.string.array_billsummary_title_extend,
                String.valueOf(mTotalCount));
    }

    public abstract String getPageTabName(Context context);

    @Override
    protected String getPageName() {
        // Returns null, so this page reports no page name.
        return null;
    }

    @Override
    protected abstract int getLayoutId();

    public void setWorkOperId(String workOperId) {
        mWorkOperId = workOperId;
    }

    public void setConsumerId(String consumerId) {
        this.mConsumerId = consumerId;
    }

    public void setSupplierId(String mSupplierId) {
        this.mSupplierId = mSupplierId;
    }

    public void setTransOrderState(String mTransOrderState) {
        this.mTransOrderState = mTransOrderState;
    }

    public void setMoveBillType(String mMoveBillType) {
        this.mMoveBillType = mMoveBillType;
    }

    public void setBillState(String mBillState) {
        this.mBillState = mBillState;
    }

    public void setBackResult(int mBackResult) {
        // Takes the -1/1/0 codes that BackResultDialog's constants use.
        this.mBackResult = mBackResult;
    }

    /**
     * 设置过滤查询的单据编号
     */
    public void setBillNo(String billNo) {
        // The value is passed to every page and bottom-total request until it is changed again.
        this.mBillNo = billNo;
    }
}
