/*
 * Shows a pageable list of sale bills under a summary header, and opens a bill's detail screen
 * when a row is tapped. The host fills the list and the total count through the setters and then
 * calls notifyAdapter. The intent type and bill tab must be set before the view is created,
 * because initView reads them once to build the header and the adapter. Pulling up at the bottom
 * asks a HistoryBillActivity host for the next 20-bill page, and isFresh stops paging once the
 * page number reaches the page count derived from the total.
 */
package com.calnoren.saas.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewSaleBillAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.ArrayList;
import java.util.List;

public class HistoryBillViewFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {


    private View view;
    private List<SaleBill> saleBills;
    private SaleBill saleBill;
    private ListView listView;
    private ViewSaleBillAdaptor adapter;
    private int billTypetab;

    private TextView footTotalAmount;
    private int intentType = Integer.MIN_VALUE;
    /**
     * Total number of bills, which isFresh uses to work out how many pages exist; it stays 0 until
     * setTotalForBillSummary is called.
     */
    private int totalForBillSummary = 0;
    /**
     * One-based number of the last page requested; it is raised before asking the host for more
     * and stepped back if that request cannot start.
     */
    private int page = 1;
    private SwipyRefreshLayout swipyrefreshlayout;
    private boolean onRefreshing;

    /**
     * The count is stored even before the view exists, but the amount is shown only once initView
     * has found the footer, so an early call keeps the count and drops the amount.
     */
    public void setTotalForBillSummary(int totalCount, String totalAmount) {
        totalForBillSummary = totalCount;
        if (footTotalAmount == null) {
            return;
        }
        footTotalAmount.setText(totalAmount);
    }

    public int getBillTypetab() {
        return billTypetab;
    }


    public void setBillTypetab(int billTypetab) {
        this.billTypetab = billTypetab;
    }

    public void setIntentType(int intentType) {
        this.intentType = intentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salebill, container, false);
        initView();
        return view;
    }

    private void initView() {
        listView = (ListView) view.findViewById(R.id.listview);
        footTotalAmount = (TextView) view.findViewById(R.id.footTotalAmount);

        View header = LayoutInflater.from(mContext).inflate(R.layout.list_billsummary_item,
                null);


        // The adapter is handed this same list object, so bills added to it later appear after
        // notifyAdapter; a list swapped in with setSaleBills reaches the adapter only through
        // notifyAdapter.
        if (this.saleBills == null) {
            this.saleBills = new ArrayList<>();
        }

        TextView totalamount = (TextView) header.findViewById(R.id.tv_totalAmount);
        TextView operName = (TextView) header.findViewById(R.id.tv_workOperName);
        TextView tv_consumerName = (TextView) header.findViewById(R.id.tv_consumerName);

        if (null != totalamount) {
            totalamount.setVisibility(View.VISIBLE);
        }
        if (null != tv_consumerName) {
            tv_consumerName.setVisibility(View.VISIBLE);
        }

        // Any other intent type, including the unset Integer.MIN_VALUE default, becomes
        // BillSummary here, so after this point only these two values are possible.
        if (intentType == Constants.IntentType.VIEW_HISTORY.getValue()) {
            tv_consumerName.setVisibility(View.GONE);
            operName.setVisibility(View.GONE);
        } else {
            intentType = Constants.IntentType.BillSummary.getValue();
        }

        adapter = new ViewSaleBillAdaptor(getContext(), saleBills, intentType, billTypetab);

        header.setBackgroundColor(ContextCompat.getColor(mContext, R.color.listViewHeader));
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header added below, so list positions run one ahead of
                // saleBills indexes; for example, position 3 opens saleBills.get(2).
                if (i == 0) {
                    return;
                }
                saleBill = saleBills.get(i - 1);
                Long lid = saleBill.getLid();
                // Long.MIN_VALUE marks a bill with no usable id, and such a row shows a validation
                // toast instead of opening its details.
                if (lid == Long.MIN_VALUE) {
                    showToast(R.string.msg_validate_billdetail);
                    return;
                }

                Intent intent;
                // Both branches put the same extras, and only the target screen differs:
                // rejected-order bills open RejectedOrderBillActivity.
                if (billTypetab == Constants.BillType.REJECTED_ORDER.getValue()) {
                    intent = new Intent(mContext, RejectedOrderBillActivity.class);
                    intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    intent.putExtra("isFromHistory", true);
                } else {
                    intent = new Intent(mContext, SaleBillActivity.class);
                    intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                    intent.putExtra("isFromHistory", true);
                }
                intent.putExtra("lid", lid);
                intent.putExtra("billType", billTypetab);
                startActivity(intent);
            }
        });
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light);
        swipyrefreshlayout.setOnRefreshListener(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        // Each listed bill whose id matches the returned billId is updated in place and the list
        // is redrawn, so no reload is needed. With no billId extra, the -1 default matches only a
        // bill whose id is -1, and payAmount must be text that Double.valueOf can parse.
        Long billId = data.getLongExtra("billId", -1L);
        int approveFlag = data.getIntExtra("approveFlag", -1);
        String payAmount = data.getStringExtra("payAmount");
        for (SaleBill bill : saleBills) {
            if (billId != null && bill.getLid().longValue() == billId.longValue()) {
                bill.setApproveFlag(approveFlag);
                if (payAmount != null && payAmount.length() != 0) {
                    bill.setPayAmount(Double.valueOf(payAmount));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds the adapter to the current saleBills reference before redrawing, which covers a list
     * swapped in by setSaleBills; it does nothing before the view exists.
     */
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.setDataList(saleBills);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        // The load runs 500 ms later on the UI thread, and it is skipped if the host activity is
        // gone or finishing by then.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mContext == null) {
                    return;
                }
                if (mContext.isFinishing()) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            onRefreshing = true;
                            // initView leaves intentType as either VIEW_HISTORY or BillSummary, so
                            // this check passes once the view is built; the host must also be
                            // exactly HistoryBillActivity.
                            if (intentType == Constants.IntentType.VIEW_HISTORY.getValue() || intentType == Constants.IntentType.BillSummary.getValue()) {
                                Activity activity = mContext;
                                if (activity != null) {
                                    if (activity.getClass().equals(HistoryBillActivity.class)) {
                                        if (isFresh(totalForBillSummary)) {
                                            page++;
                                            // A false return means the host could not start the
                                            // request, so the page is stepped back for the next
                                            // pull to retry and the spinner is stopped; after a
                                            // true return, the spinner is left for stopFresh.
                                            boolean isSuccess = ((HistoryBillActivity) activity).onGetBillList(page, billTypetab);
                                            if (!isSuccess) {
                                                page--;
                                                stopFresh();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }, 500);
    }

    public void stopFresh() {
        if (swipyrefreshlayout != null) {
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Returns whether a page exists after the current one, and stops the spinner when none does.
     * Pages are the total divided by 20 and rounded up: 45 bills give (45 + 19) / 20 = 3 pages, so
     * pages 1 and 2 allow more and page 3 stops. A total of 0 gives 0 pages, so page 1 stops at
     * once.
     */
    public boolean isFresh(int count) {
        boolean result = true;
        // 20 bills per page
        int maxPage = (count + 20 - 1) / 20;
        if (page >= maxPage) {
            if (onRefreshing) {
                showToast(R.string.msg_no_data);
            }

            if (swipyrefreshlayout != null) {
                swipyrefreshlayout.setRefreshing(false);
            }
            result = false;
        }
        return result;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Creates the list on first use so the host can fill it before the view exists; initView then
     * hands that same list to the adapter.
     */
    public List<SaleBill> getSaleBills() {
        if (saleBills == null) {
            this.saleBills = new ArrayList<>();
        }
        return saleBills;
    }

    public void setSaleBills(List<SaleBill> saleBills) {
        this.saleBills = saleBills;
    }
}
