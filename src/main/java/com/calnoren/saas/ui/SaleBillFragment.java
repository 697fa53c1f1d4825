/*
 * Shows a paged list of bills read from the local database, with the header row, adapter and
 * detail screen chosen by intentType and billTypetab. Callers set those two values before the view
 * is created, because initView reads them once to build the layout. Each onResume resets paging
 * and loads page 1. Pulling up from the bottom appends the next page of 20 rows. Pay-advance and
 * purchase records are copied into SaleBill rows, so one adapter and one shared saleBills list
 * serve every bill type.
 */
package com.calnoren.saas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.ViewSaleBillAdaptor;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Constants.IntentType;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.LoanBillDao;
import com.calnoren.saas.dao.PayAdvanceDao;
import com.calnoren.saas.dao.PurchaseBillDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.mvp.bill.payadvance.PayAdvanceActivity;
import com.calnoren.saas.mvp.billBack.BackBillActivity;
import com.calnoren.saas.mvp.billLoan.LoanBillActivity;
import com.calnoren.saas.pojo.server.PayAdvance;
import com.calnoren.saas.pojo.server.PurchaseBill;
import com.calnoren.saas.pojo.server.SaleBill;

import java.util.ArrayList;
import java.util.List;

public class SaleBillFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = "SaleBillFragment";
    /**
     * Not read anywhere in this class.
     */
    public static final int RESULT_UPDATE_STATE = 22;
    private View view;
    private ListView listView;

    /**
     * Footer text view; stays null until initView runs, which is why setTotalForBillSummary checks
     * for null.
     */
    private TextView footTotalAmount;
    private ViewSaleBillAdaptor adapter;
    /**
     * The list the adapter displays; the loaders append to it and onResume clears it, so it must
     * stay the same instance the adapter holds.
     */
    private List<SaleBill> saleBills;
    private SaleBill saleBill;
    private Intent intent;
    private DaoSession daoSession;
    private SaleBillDao saleBillDao;
    private LoanBillDao loanBillDao;
    private PayAdvanceDao payAdvanceDao;
    private PurchaseBillDao purchaseBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    /**
     * False for the first load after onResume and true for a bottom pull, so the "no data" toast
     * appears only when the user asks for more.
     */
    private boolean onRefreshing;
    private View layout_btm;
    /**
     * Defaults to Integer.MIN_VALUE, so a caller that never sets it gets the plain bill-list
     * layout in initView.
     */
    private int intentType = Integer.MIN_VALUE;
    private int billTypetab;
    /**
     * One-based number of the next page to load; each successful load increments it.
     */
    private int page = 1;
    private SwipyRefreshLayout swipyrefreshlayout;

    /**
     * The intentType argument is ignored; before onCreateView the call does nothing.
     */
    public void setTotalForBillSummary(int intentType, String total) {
        if (footTotalAmount == null)
            return;
        footTotalAmount.setText(total);
    }

    public int getBillTypetab() {
        return billTypetab;
    }

    /**
     * Returns this so it can be chained at construction; it has to run before onCreateView because
     * initView and the loaders read it.
     */
    public SaleBillFragment setBillTypetab(int billTypetab) {
        this.billTypetab = billTypetab;
        return this;
    }

    public void setIntentType(int intentType) {
        this.intentType = intentType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salebill, container, false);
        initDao();
        initView();
        return view;
    }

    /**
     * Picks the header layout and column visibility for each intentType/billTypetab pair, then
     * wires the adapter, row clicks and the pull-to-load listener.
     */
    private void initView() {
        listView = view.findViewById(R.id.listview);
        footTotalAmount = view.findViewById(R.id.footTotalAmount);
        layout_btm = view.findViewById(R.id.layout_btm);
        View headview = null;
        if (intentType == IntentType.BillSummary.getValue()) {
            // Inventory summaries use their own header layout and skip all the column tweaks
            // below.
            if (billTypetab == BillType.INVENTORY.getValue()) {
                headview = LayoutInflater.from(mContext).inflate(R.layout.list_inventory_billsummary_item, null);
            } else {
                headview = LayoutInflater.from(mContext).inflate(R.layout.list_billsummary_item, null);
                TextView tvChangePrice = headview.findViewById(R.id.tv_changePrice);
                TextView tvTotalAmount = headview.findViewById(R.id.tv_totalAmount);
                TextView tvBillNo = headview.findViewById(R.id.tv_billNo);
                TextView tvConsumerName = headview.findViewById(R.id.tv_consumerName);
                TextView tvState = headview.findViewById(R.id.tv_state);
                TextView tvIncludeBack = headview.findViewById(R.id.tv_includeBack);
                LinearLayout amountLayout = headview.findViewById(R.id.amount_layout);
                // The generic columns are null-checked, but the per-type branches below call
                // tvState, tvTotalAmount, tvConsumerName and amountLayout directly, so the layout
                // must contain those ids.
                if (tvChangePrice != null)
                    tvChangePrice.setVisibility(View.GONE);
                if (tvTotalAmount != null)
                    tvTotalAmount.setVisibility(View.VISIBLE);
                if (tvConsumerName != null)
                    tvConsumerName.setVisibility(View.VISIBLE);
                if (tvIncludeBack != null)
                    tvIncludeBack.setVisibility(View.GONE);
                if (billTypetab == BillType.PAID.getValue()) {
                    amountLayout.setVisibility(View.GONE);
                    tvTotalAmount.setVisibility(View.GONE);
                } else if (billTypetab == BillType.COST.getValue()) {
                    tvConsumerName.setVisibility(View.GONE);
                    tvState.setVisibility(View.VISIBLE);
                } else if (BillType.COST_AGREE.getValue() == billTypetab) {
                    tvState.setVisibility(View.VISIBLE);
                    tvTotalAmount.setVisibility(View.GONE);
                } else if (BillType.MOVE.getValue() == billTypetab) {
                    tvConsumerName.setVisibility(View.GONE);
                    tvTotalAmount.setVisibility(View.GONE);
                    tvState.setVisibility(View.VISIBLE);
                } else if (BillType.PAY_ADVANCE.getValue() == billTypetab) {
                    tvTotalAmount.setVisibility(View.VISIBLE);
                } else if (BillType.PURCHASE_ORDER.getValue() == billTypetab) {
                    tvConsumerName.setText(R.string.text_sup_name0);
                    tvTotalAmount.setVisibility(View.VISIBLE);
                }
            }

            // Summary and deliver modes keep a list handed in earlier through setSaleBills; only
            // the default branch below always starts from a new list.
            if (saleBills == null) {
                saleBills = new ArrayList<>();
            }
            adapter = new ViewSaleBillAdaptor(getContext(), saleBills, intentType, billTypetab);
        } else if (intentType == IntentType.BillDeliver.getValue()) {
            // Only deliver mode shows the bottom bar.
            layout_btm.setVisibility(View.VISIBLE);
            headview = LayoutInflater.from(mContext).inflate(R.layout.list_billdeliver_item, null);
            if (saleBills == null) {
                saleBills = new ArrayList<>();
            }
            adapter = new ViewSaleBillAdaptor(getContext(), saleBills, intentType, billTypetab);
        } else {
            if (BillType.PAID.getValue() == billTypetab) {
                headview = LayoutInflater.from(mContext).inflate(R.layout.list_viewsalebill_item, null);
            } else {
                headview = LayoutInflater.from(mContext).inflate(R.layout.list_viewsalebill_include_discount_item, null);
            }
            // Purchase orders reuse the sale header but relabel the customer column as supplier
            // and widen it to weight 2.5 with 10dp left padding.
            if (BillType.PURCHASE_ORDER.getValue() == billTypetab) {
                TextView cusName = headview.findViewById(R.id.cus_name);
                TextView tvDealAmount = headview.findViewById(R.id.tv_deal_amount);
                cusName.setPadding(Utils.dip2px(getContext(), 10), 0, 0, 0);
                cusName.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,2.5f));
                cusName.setText(R.string.text_sup_name0);
            }
            saleBills = new ArrayList<>();
            // The default branch uses the two-argument adapter constructor, without intentType or
            // billTypetab.
            adapter = new ViewSaleBillAdaptor(getContext(), saleBills);
        }

        headview.setBackgroundColor(ContextCompat.getColor(mContext,R.color.listViewHeader));
        // The header takes list position 0, so data rows start at position 1.
        listView.addHeaderView(headview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; subtracting 1 maps position 1 to saleBills index 0.
                if (position == 0)
                    return;

                saleBill = saleBills.get(position - 1);
                Long billId = saleBill.getLid();

                // Summary and deliver lists never navigate, so the intent is built only for the
                // other modes.
                if (intentType == IntentType.BillSummary.getValue() || intentType == IntentType.BillDeliver.getValue()) {
                    // 单据汇总， 单据发货， 不需要跳转到单据详情
                    return;
                } else {
                    // Each bill type opens its own screen, and any type not listed here falls back
                    // to SaleBillActivity.
                    if (billTypetab == BillType.PAID.getValue()) {
                        intent = new Intent(mContext, PaidBillActivity.class);
                    } else if (billTypetab == BillType.REJECTED_ORDER.getValue()) {
                        intent = new Intent(mContext, RejectedOrderBillActivity.class);
                    } else if (billTypetab == BillType.PRE_ORDER.getValue()) {
                        intent = new Intent(mContext, PreOrderBillActivity.class);
                    } else if (billTypetab == BillType.PAY_ADVANCE.getValue()) {
                        intent = new Intent(mContext, PayAdvanceActivity.class);
                        intent.putExtra("fromType", 2);
                    } else if (billTypetab == BillType.PURCHASE_ORDER.getValue()) {
                        intent = new Intent(mContext, PurchaseBillActivity.class);
                        intent.putExtra("intentType", IntentType.ViewBill.getValue());
                    } else if (billTypetab == BillType.BACK_BILL.getValue()) {
                        intent = new Intent(mContext, BackBillActivity.class);
                        intent.putExtra("intentType", IntentType.ViewBill.getValue());
                    }else if (billTypetab == BillType.LOAN_BILL.getValue()) {
                        intent = new Intent(mContext, LoanBillActivity.class);
                        intent.putExtra("intentType", IntentType.ViewBill.getValue());
                    } else {
                        intent = new Intent(mContext, SaleBillActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Every detail screen gets the bill's local id under "lid" and the current tab
                // under "billType".
                intent.putExtra("lid", billId);
                intent.putExtra("billType", billTypetab);
                startActivity(intent);
            }
        });
        swipyrefreshlayout = (SwipyRefreshLayout) view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        swipyrefreshlayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null)
            return;

        // When "billId" is absent, -1 is used, which matches a row only if a bill's lid is -1.
        Long billId = data.getLongExtra("billId", -1);
        int approveFlag = data.getIntExtra("approveFlag", -1);
        String payAmount = data.getStringExtra("payAmount");

        // Every row whose lid matches is updated, not just the first one.
        for (SaleBill bill : saleBills) {
            if (billId != null && bill.getLid().longValue() == billId.longValue()) {
                bill.setApproveFlag(approveFlag);
                // An empty or missing payAmount leaves the row's pay amount as it is.
                if (payAmount != null && payAmount.length() != 0) {
                    bill.setPayAmount(Double.valueOf(payAmount));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume intentType = " + intentType);
        page = 1;
        onRefreshing = false;
        // saleBills was created in initView, which runs in onCreateView before the first onResume.
        saleBills.clear();

        // This dispatch must match the one in onRefresh; loan and back bills share one loader.
        if (billTypetab == BillType.PAY_ADVANCE.getValue()) {
            loadLocalPayAdavanceData();
        } else if (billTypetab == BillType.PURCHASE_ORDER.getValue()) {
            loadLocalPurchaseData();
        } else if (billTypetab == BillType.LOAN_BILL.getValue() || billTypetab == BillType.BACK_BILL.getValue()) {
            loadLoanLocalData();
        } else {
            loadLocalData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Hands the current list back to the adapter in case setSaleBills swapped the instance.
     */
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.setDataList(saleBills);
            adapter.notifyDataSetChanged();
        }
    }

    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getSaleBillDao();
        loanBillDao = daoSession.getLoanBillDao();
        payAdvanceDao = daoSession.getPayAdvanceDao();
        purchaseBillDao = daoSession.getPurchaseBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
    }

    @Override
    public void onRefresh(final SwipyRefreshLayoutDirection direction) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the load if the fragment no longer has a host activity by the time the
                // delay ends.
                if (SaleBillFragment.this.mContext == null)
                    return;
                // mContext is an activity here, since runOnUiThread is an Activity method.
                SaleBillFragment.this.mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                            onRefreshing = true;
                            if (billTypetab == BillType.PAY_ADVANCE.getValue()) {
                                loadLocalPayAdavanceData();
                            } else if (billTypetab == BillType.PURCHASE_ORDER.getValue()) {
                                loadLocalPurchaseData();
                            } else if (billTypetab == BillType.LOAN_BILL.getValue() || billTypetab == BillType.BACK_BILL.getValue()) {
                                loadLoanLocalData();
                            } else {
                                loadLocalData();
                            }
                        }
                    }
                });
            }
        }, 500);
    }

    /**
     * Lets the host hide the refresh spinner from outside the load paths.
     */
    public void stopFresh() {
        if (swipyrefreshlayout != null) {
            swipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Only affects the next bottom pull, because onResume always resets page to 1.
     */
    public void setPage(int page) {
        this.page = page;
    }

    private void loadLoanLocalData() {
        // The count is filtered by billTypetab, so loan bills and back bills page separately.
        int totalCount = loanBillDao.getCount(billTypetab);
        // Ceiling division by the page size: 45 rows gives (45 + 19) / 20 = 3 pages, and 0 rows
        // gives 0 pages, so page 1 already stops.
        int totalPage = (totalCount + 20 - 1) / 20;
        if (page > totalPage) {
            if (onRefreshing)
                showToast(R.string.msg_no_data);
            // The spinner is cleared on both the early return and the success path.
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        // 清除缓存，获取最新的数据
        daoSession.clear();
        List<SaleBill> paged = loanBillDao.loadByPage(page, 20,billTypetab);
        // The page counter advances only after a successful load, so a pull past the end keeps it
        // unchanged.
        page++;
        saleBills.addAll(paged);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    private void loadLocalData() {
        int totalCount = saleBillDao.getCount(billTypetab);
        int totalPage = (totalCount + 20 - 1) / 20;
        if (page > totalPage) {
            if (onRefreshing)
                showToast(R.string.msg_no_data);
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        // 清除缓存，获取最新的数据
        daoSession.clear();
        // Rows come back already filtered by billTypetab, 20 per page.
        List<SaleBill> paged = saleBillDao.loadByPage(page, 20, billTypetab);

        if (paged != null && paged.size() > 0)
            for (SaleBill bill : paged) {
                // Each bill is flagged by looking up its detail lines by bill number, which costs
                // one detail query per row.
                bill.setHasReject(saleBillDetailDao.checkSaleBillHasReject(bill.getBillNo()));
            }

        page++;
        saleBills.addAll(paged);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    /**
     * 加载本地 预付款单 数据
     */

    private void loadLocalPayAdavanceData() {
        int totalCount = payAdvanceDao.getCount();
        int totalPage = (totalCount + 20 - 1) / 20;

        if (page > totalPage) {
            if (onRefreshing) {
                showToast(R.string.msg_no_data);
            }
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        // 清除缓存，获取最新的数据
        daoSession.clear();
        List<PayAdvance> payAdvancePaged = payAdvanceDao.loadByPage(page, 20);

        // This local list shadows the field; the converted rows are added to this.saleBills below.
        List<SaleBill> saleBills = new ArrayList<>();
        if (payAdvancePaged != null) {
            for (PayAdvance payAdvance : payAdvancePaged) {
                SaleBill saleBill = new SaleBill();
                // The pay-advance id becomes the row's lid, which a row click later passes on as
                // the "lid" extra.
                saleBill.setLid(payAdvance.getId());
                saleBill.setBillNo(payAdvance.getBillNo());
                saleBill.setConsumerName(payAdvance.getConsumerName());
                saleBill.setState(payAdvance.getState());
                saleBill.setWorkTime(payAdvance.getWorkTime());
                // The prepaid amount fills the total-amount column.
                saleBill.setTotalAmount(payAdvance.getPrepayAmount());
                saleBill.setType(Constants.BillType.PAY_ADVANCE.getValue());
                // getRedFlag() is unboxed directly, so every pay-advance record needs a non-null
                // red flag.
                saleBill.setRedFlag(payAdvance.getRedFlag().intValue());
                // A null approve flag leaves the SaleBill's default approve flag.
                if (payAdvance.getApproveFlag() != null) {
                    saleBill.setApproveFlag(payAdvance.getApproveFlag());
                }
                saleBills.add(saleBill);
            }
        }

        page++;
        this.saleBills.addAll(saleBills);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    /**
     * Copies purchase bills into SaleBill rows so the shared adapter can show them next to the
     * other types.
     */
    private void loadLocalPurchaseData() {

        int totalCount = purchaseBillDao.getCount();
        int totalPage = (totalCount + 20 - 1) / 20;

        if (page > totalPage) {
            if (onRefreshing) {
                showToast(R.string.msg_no_data);
            }
            swipyrefreshlayout.setRefreshing(false);
            return;
        }

        // 清除缓存，获取最新的数据
        daoSession.clear();
        List<PurchaseBill> purchasePaged = purchaseBillDao.loadByPage(page, 20);

        List<SaleBill> saleBills = new ArrayList<>();
        if (purchasePaged != null) {
            for (PurchaseBill purchaseBill : purchasePaged) {
                SaleBill saleBill = new SaleBill();
                saleBill.setLid(purchaseBill.getLid());
                saleBill.setBillNo(purchaseBill.getBillNo());
                // The supplier name goes into the consumer-name slot, which initView relabels as
                // supplier for this tab.
                saleBill.setConsumerName(purchaseBill.getSupplierName());
                saleBill.setState(purchaseBill.getState());
                saleBill.setWorkTime(purchaseBill.getWorkTime());
                saleBill.setTotalAmount(purchaseBill.getTotalAmount());
                // The after-discount amount is computed as total minus discount: 100.0 total with
                // 15.0 discount shows 85.0.
                saleBill.setAfterDiscountAmount(purchaseBill.getTotalAmount() - purchaseBill.getDiscountAmount());
                saleBill.setType(Constants.BillType.PURCHASE_ORDER.getValue());
                saleBill.setRedFlag(purchaseBill.getRedFlag());
                if (purchaseBill.getApproveFlag() != null) {
                    saleBill.setApproveFlag(purchaseBill.getApproveFlag());
                }
                saleBills.add(saleBill);
            }
        }

        page++;
        this.saleBills.addAll(saleBills);
        adapter.notifyDataSetChanged();
        swipyrefreshlayout.setRefreshing(false);
    }

    public List<SaleBill> getSaleBills() {
        return saleBills;
    }

    /**
     * If a list already exists, its contents are replaced so the adapter keeps the same reference;
     * otherwise the caller's list is adopted directly.
     */
    public void setSaleBills(List<SaleBill> saleBills) {
        if (this.saleBills != null) {
            this.saleBills.clear();
            this.saleBills.addAll(saleBills);
            notifyAdapter();
        } else {
            this.saleBills = saleBills;
            notifyAdapter();
        }
    }

}
