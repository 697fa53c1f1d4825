/*
 * Lists purchase-order bills from the bill summary on top of BaseBillSummaryFragment. Rows and the
 * footer total are updated from each BillList as in the other lists, but the total is shown only
 * when RightManger.hasPurchaseBillPricePreview() allows it. A row click does not open the bill at
 * once. It first fetches the full PurchaseBill through CommonService, then the supplier account
 * through PurchaseOrderModelImpl. The account JSON and a prepay/debt text are written into the
 * bill, which is then passed whole to PurchaseBillActivity. One loading indicator covers both
 * requests.
 */
package com.calnoren.saas.billsummary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.sum.adapter.RecyclerDataHolder;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.billsummary.viewholder.PurchaseListItemDataHolder;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.purchase.PurchaseOrderModelImpl;
import com.calnoren.saas.pojo.SupplierAccount;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.ui.PurchaseBillActivity;

import java.util.ArrayList;
import java.util.List;

public class PurchaseOrderListFragment extends BaseBillSummaryFragment implements
        PurchaseListItemDataHolder.PurchaseOrderItemClickListener {

    @BindView(R.id.footTotalAmount)
    TextView mFootTotalTxt;

    /**
     * Arguments live in the Bundle so pageType and pageIndex come back after re-creation.
     */
    public static PurchaseOrderListFragment newInstance(int pageType, int pageIndex) {
        PurchaseOrderListFragment fragment = new PurchaseOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("pageType", pageType);
        args.putInt("pageIndex", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageTabName(Context context) {
        return context.getString(R.string.label_purchase_order);
    }

    @Override
    protected void initParams(View contentView) {
        super.initParams(contentView);
    }

    @Override
    public void updateBottomAmount(CommonService.BillList billList) {
        // The base behaviour runs before the footer is rewritten. The permission check in
        // updateTotalAmount applies here as well.
        super.updateBottomAmount(billList);

        updateTotalAmount(billList.getTotalAmount());
    }

    @Override
    protected void onLoadMoreData(CommonService.BillList billList) {
        super.onLoadMoreData(billList);

        // Load-more overwrites the footer with this page's total and appends the rows.
        updateTotalAmount(billList.getTotalAmount());
        List<RecyclerDataHolder> dataHolders = transformDataToDataHolder(billList.getSaleBillList());
        mAdapter.addDataHolder(dataHolders);
    }

    @Override
    protected void onRefreshNewData(CommonService.BillList billList) {
        super.onRefreshNewData(billList);

        updateTotalAmount(billList.getTotalAmount());

        List<RecyclerDataHolder> dataHolders = transformDataToDataHolder(billList.getSaleBillList());
        // Replaces every row with this page's bills.
        mAdapter.setDataHolders(dataHolders);
    }

    private void updateTotalAmount(Double total) {
        // Null becomes 0.0, but the value is displayed only when the preview check below passes.
        if (total == null) {
            total = 0.0;
        }

        // The right is checked on each update, so the footer follows the current permission at
        // every refresh. Without it the footer shows "--" instead of a number.
        if (RightManger.hasPurchaseBillPricePreview()) {
            mFootTotalTxt.setText(getString(R.string.money_str, NumberUtils.formatMin2WithSeparator(total)));
        } else {
            mFootTotalTxt.setText("--");
        }

    }

    private List<RecyclerDataHolder> transformDataToDataHolder(List<SaleBill> salesBills) {
        List<RecyclerDataHolder> dataHolders = new ArrayList<>();
        // Null or empty input returns an empty list, leaving the adapter with no rows.
        if (salesBills != null && !salesBills.isEmpty()) {
            for (SaleBill salesBill : salesBills) {
                dataHolders.add(new PurchaseListItemDataHolder(salesBill).setListener(this));
            }
        }
        return dataHolders;
    }

    @Override
    public void onBillItemClick(int index, SaleBill salesBill) {
        // The position is stored before the two-step load, which ends by starting the bill screen
        // for result.
        mCurrentSaleBillIndex = index;
          startPurchaseActivity(salesBill.getLid(), Constants.BillType.PURCHASE_ORDER.getValue());
    }

    @SuppressLint("HandlerLeak")
    private void startPurchaseActivity(final Long lid, final int billType) {
        // The loading indicator stays up across both requests. The supplier callbacks hide it, or
        // the bill request when no bill is returned.
        showLoading();
        // Converts the numeric bill type into the command string that getBillInfoFromServer
        // expects.
        String cmd = CommonService.getBillTypeStr(billType);
        // lid and billType are final so the nested Handler and callback can capture them for the
        // later Intent.
        CommonService.getInstance().getBillInfoFromServer(lid, cmd, new Handler() {
            // An empty message (what 0) follows every reply, also the bill's.
            private boolean mBillLoaded = false;

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {


                    // bill loaded: fetch the supplier account before opening the bill
                    case CommonService.GETBILLINFO_OK:
                        // msg.obj is cast to PurchaseBill. Any other type in this reply would
                        // throw ClassCastException here.
                        final PurchaseBill bean = (PurchaseBill) msg.obj;
                        // Set before the supplier request, so the empty message that follows
                        // leaves the loading indicator up while the request is still running.
                        mBillLoaded = true;
                        new PurchaseOrderModelImpl()
                            .requestSupplierMoreId(new OnPresenterCallBackListener() {
                                @Override
                                public void onStateSuccess(int status, Object... data) {
                                    // The reply may arrive after the host activity has gone or is
                                    // finishing. Returning here skips hideLoading and the launch,
                                    // which both need a live activity.
                                    if(getActivity()==null || getActivity().isFinishing()) return;
                                    hideLoading();
                                    switch (status) {
                                        // Only status 1000 opens the bill. Any other success
                                        // status has already hidden the loading and then does
                                        // nothing more.
                                        case 1000:
                                            SupplierAccount account = ((SupplierAccount)data[0]);
                                            // The account is stored as JSON on the bill. The bill
                                            // is sent as SERIAL_OBJ below, so this data reaches
                                            // PurchaseBillActivity with it.
                                            bean.setSupplierJSON(new Gson().toJson(account));
                                            // The text is the lable_prepay_money2 string filled
                                            // with String.valueOf(prepay amount), then a space,
                                            // then lable_debt_money filled with the debt amount.
                                            // For example, 50.0 and 0.0 give the two labels
                                            // carrying "50.0" and "0.0".
                                            String tip = getString(R.string.lable_prepay_money2,String.valueOf(account.getPrepayAmount()))+" ";
                                            tip += getString(R.string.lable_debt_money,String.valueOf(account.getDebtAmount()));
                                            if(StringUtils.isNotEmpty(tip))
                                                bean.setSupplierMoney(tip);
                                            Intent intent =
                                                new Intent(getActivity(), PurchaseBillActivity.class);
                                            intent.putExtra("intentType",
                                                Constants.IntentType.BillSummary.getValue());
                                            intent.putExtra("lid", lid);
                                            intent.putExtra("billType",
                                                billType);
                                            intent.putExtra("SERIAL_OBJ", bean);
                                            // Request code 0, the same as the other bill lists.
                                            startActivityForResult(intent, 0);
                                            break;
                                    }
                                }

                                @Override
                                public void onStateFail(int status, Object... data) {
                                    // On failure the bill is not opened: a toast is shown and the
                                    // loading indicator that stayed up since the first request is
                                    // hidden.
                                    showToast("获取供应商数据失败");
                                    hideLoading();
                                }
                            }, bean.getSupplierId());
                        break;
                    // no bill returned
                    case CommonService.GETBILLINFO_ERROR:
                        showToast("未获取到采购单");
                        hideLoading();
                        break;
                    default:
                        // Reached for the empty trailing message. It hides the loading only when
                        // no bill reply set mBillLoaded; otherwise the supplier callbacks will
                        // hide it.
                        if (!mBillLoaded) {
                            hideLoading();
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_order_list;
    }
}
