/*
 * A fragment that shows delivery and sign bills in a list that can be swiped at either end, with
 * the list supplied by the host through setSaleBills and displayed by notifyAdapter. Pull gestures
 * ask the host DeliverAndSignActivity for a page through onGetBillList(page, billTypetab), pages
 * hold 20 bills, and the host-supplied totalForBillSummary sets the last page. Tapping a bill
 * first checks the sign right. Unsigned bills are then fetched from the server, copied by
 * SaleBillService and opened in SaleBillActivity. Other bills open directly by id. The host must
 * call setIntentType and setBillTypetab before a pull can load anything.
 */
package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.PhoneUtils;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.DeliverAndSignAdapter;
import com.calnoren.saas.adaptor.common.OnNavigateListener;
import com.calnoren.saas.adaptor.common.OnPhoneNumberDialogListener;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.ConsumerPaidBillDetailDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.pojo.DeliverAndSignEntity;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.MapHelper;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleBillDeliverFragment extends BaseFragment
        implements SwipyRefreshLayout.OnRefreshListener, OnPhoneNumberDialogListener, OnNavigateListener, DeliverAndSignAdapter.OnCheckSaleBillListener {
    private DeliverAndSignAdapter adapter;

    /**
     * Owned by the host through setSaleBills; initView substitutes an empty list only when none
     * was set, so the adapter never receives null from this fragment.
     */
    private List<DeliverAndSignEntity> saleBills;

    private SwipyRefreshLayout swipyrefreshlayout;
    private ListView listView;
    private TextView footTotalAmount;
    private View layout_btm;
    /**
     * True once the user has pulled; it decides whether isFresh shows the no-more-data toast, and
     * onResume resets it.
     */
    private boolean onRefreshing;
    private SaleBill saleBill;
    /**
     * Integer.MIN_VALUE means no intent type was given, so neither pull direction requests data
     * until setIntentType supplies the BillDeliver value.
     */
    private int intentType = Integer.MIN_VALUE;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private DaoSession daoSession;
    private View view;
    /**
     * Total bill count across all pages, used by isFresh to find the last page.
     */
    private int totalForBillSummary = 0;

    ConsumerPaidBillDetailDao consumerPaidBillDetailDao;
    Intent intent;

    /**
     * If this runs before onCreateView, only the total is stored: the count text is dropped and
     * initView does not show it later.
     */
    public void setTotalForBillSummary(int totalForBillSummary,String count) {
        this.totalForBillSummary = totalForBillSummary;
        if (footTotalAmount==null){
            return;
        }
        footTotalAmount.setText(count);
    }

    public int getBillTypetab() {
        return billTypetab;
    }

    public void setBillTypetab(int billTypetab) {
        this.billTypetab = billTypetab;
    }

    /**
     * The current tab; it is passed to every onGetBillList call, and the UNSIGN_ORDER value sends
     * taps through the server-loading path in checkSaleBill.
     */
    private int billTypetab;

    public void setIntentType(int intentType) {
        this.intentType = intentType;
    }

    /**
     * One-based page number, shared by both pull directions and onActivityResult.
     */
    private int page = 1;
    /**
     * Only REQUEST_UNSIGN_ORDER is acted on in onActivityResult; REQUEST_SIGN_ORDER just tags the
     * signed-bill launch.
     */
    public static final int REQUEST_UNSIGN_ORDER = 17;
    public static final int REQUEST_SIGN_ORDER = 18;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_salebill, container, false);
        initDao();//初始化dao层
        initView();//初始化view
        return view;
    }

    /**
     * 初始化view
     */
    private void initView() {
        listView = view.findViewById(R.id.listview);
        footTotalAmount = view.findViewById(R.id.footTotalAmount);
        layout_btm = view.findViewById(R.id.layout_btm);
        layout_btm.setVisibility(View.VISIBLE);
        if (null == saleBills) {
            saleBills = new ArrayList<>();
        }
        adapter = new DeliverAndSignAdapter(getContext());
        adapter.setOnNavigateListener(this);
        adapter.setPhoneNumberDialogListener(this);
        adapter.setOnCheckSaleBillListener(this);
        listView.setAdapter(adapter);
        swipyrefreshlayout = view.findViewById(R.id.swipyrefreshlayout);
        swipyrefreshlayout.setColorSchemeResources(R.color.pub_refresh_color);
        // BOTH lets a top pull reload page 1 and a bottom pull load the next page, both handled in
        // onRefresh.
        swipyrefreshlayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        swipyrefreshlayout.setOnRefreshListener(this);

    }

    @SuppressLint("HandlerLeak")
    private void startUnSignSaleBillActivity(Long id, int type) {
        // Type 0 is requested as an ORDER summary and any other type as REJECTED_ORDER.
        String billType = type == 0 ? Constants.BillSummaryType.ORDER.getValue() : Constants.BillSummaryType.REJECTED_ORDER.getValue();
        showProgressDialog();
        // The Handler is created on the calling thread, the UI thread here, so handleMessage can
        // show the dialog result and start an activity.
        CommonService.getInstance().getBillInfoFromServer(id, billType, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only what == 5 carries a bill; any other message just closes the progress
                // dialog.
                if (msg.what == 5) {
                    SaleBill otherSaleBill = (SaleBill) msg.obj;
                    String billNo = otherSaleBill.getBillNo();
                    int billTypeOther = Constants.BillType.NORMAL.getValue();
                    if (StringUtils.isNotEmpty(billNo)) {
                        if (billNo.contains(Constants.BillSummaryType.REJECTED_ORDER.getValue())) {
                            billTypeOther = Constants.BillType.REJECTED.getValue();
                        }
                        // This test runs after the REJECTED_ORDER test, so a bill number
                        // containing both values ends up NORMAL.
                        if (billNo.contains(Constants.BillSummaryType.ORDER.getValue())) {
                            billTypeOther = Constants.BillType.NORMAL.getValue();
                        }
                    }
                    otherSaleBill.setLid(id);
                    otherSaleBill.setOperTime(Utils.parseDate2(new Date()));
                    User user = AppCache.getInstance().getUser();
                    // A missing deliverer is filled with the current user only when the user's
                    // duty string contains "2"; otherwise it stays empty.
                    if (TextUtils.isEmpty(otherSaleBill.getDeliverName())) {
                        String duty = user.getDuty();
                        if (!TextUtils.isEmpty(duty) && duty.contains("2")) {
                            otherSaleBill.setDeliverName(user.getRealname());
                            otherSaleBill.setDeliverId(user.getId());
                        }
                    }
                    Intent intent = new Intent(mContext, SaleBillActivity.class);
                    // SaleBillActivity opens only when copyOnUnSignOrder returns true; a false
                    // result leaves the user on this list once the dialog closes.
                    if (SaleBillService.getInstance().copyOnUnSignOrder(otherSaleBill, billTypeOther)) {
                        intent.putExtra("billType", billTypeOther);
                        intent.putExtra("billTypeOther", Constants.BillType.UNSIGN_ORDER.getValue());    //未签收
                        intent.putExtra("otherSaleBill", otherSaleBill);//  未签收的单据
                        intent.putExtra("intentType", Constants.IntentType.BillDeliver.getValue());
                        mContext.startActivityForResult(intent, REQUEST_UNSIGN_ORDER);
                    }
                }
                // Runs for every message, success or not, so the progress dialog from
                // showProgressDialog is always closed.
                dismissProgressDialog();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data triggers no reload; with data, the current page is requested again
        // for the current tab.
        if (requestCode == REQUEST_UNSIGN_ORDER && data != null) { //页面退出，刷新view
            ((DeliverAndSignActivity) mContext).onGetBillList(page, billTypetab);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets paging and redraws the list already held, without asking the host for fresh data.
        page = 1;
        onRefreshing = false;
        notifyAdapter();

    }


    /**
     * 更新adapter
     */
    public void notifyAdapter() {
        if (adapter != null) {
            adapter.setData(saleBills);
            adapter.notifyDataSetChanged();
        }
    }

    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getSaleBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        consumerPaidBillDetailDao = daoSession.getConsumerPaidBillDetailDao();
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull restarts at page 1 and calls the host at once, but only when the host's class
        // is exactly DeliverAndSignActivity, so a subclass is not matched.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            page = 1;
            onRefreshing = true;
            if (intentType == Constants.IntentType.BillDeliver.getValue()) {
                if (mContext != null && mContext.getClass().equals(DeliverAndSignActivity.class)) {
                    ((DeliverAndSignActivity) mContext).onGetBillList(page, billTypetab);
                }
            }
        } else {
            // A bottom pull is handled 500 ms later on the main thread, using page and
            // totalForBillSummary as they are at that moment.
            TaskExecutor.mainThread(new Runnable() {
                @Override
                public void run() {
                    onRefreshing = true;
                    if (intentType == Constants.IntentType.BillDeliver.getValue()) {
                        Activity activity = mContext;
                        if (activity != null && activity.getClass().equals(DeliverAndSignActivity.class)) {
                            // When isFresh returns false it has already stopped the spinner, so
                            // nothing more is needed here.
                            if (isFresh(totalForBillSummary)) {
                                page++;
                                // If the host refuses the request, the increment is undone so the
                                // next pull asks for the same page again, and the spinner is
                                // stopped.
                                if (!((DeliverAndSignActivity) activity).onGetBillList(page, billTypetab)) {
                                    page--;
                                    stopFresh();
                                }
                            }
                        }
                    }
                }
            }, 500);
        }
    }

    /**
     * 停止刷新
     */
    public void stopFresh() {
        if (null != swipyrefreshlayout)
            swipyrefreshlayout.setRefreshing(false);
    }

    /**
     * 是否刷新
     */
    public boolean isFresh(int totalCount) {
        // This is ceiling division by a page size of 20: a total of 45 gives (45 + 19) / 20 = 3
        // pages, so page 3 is the last. A total of 0 gives 0 pages, so even page 1 counts as the
        // end.
        int size = (totalCount + 20 - 1) / 20;
        if (page >= size) {
            // The toast appears only for a user-started pull; the spinner is stopped either way.
            if (onRefreshing)
                showToast(R.string.msg_no_data);
            if (null != swipyrefreshlayout)
                swipyrefreshlayout.setRefreshing(false);
            return false;
        } else
            return true;

    }

    public void setPage(int i) {
        this.page = i;
    }

    public List<DeliverAndSignEntity> getSaleBills() {
        return saleBills;
    }

    public void setSaleBills(List<DeliverAndSignEntity> saleBills) {
        this.saleBills = saleBills;
    }

    /**
     * 拨电
     */
    @Override
    public void onDial(final String phoneNumber) {
        if (StringUtils.isEmpty(phoneNumber))
            return;
        // The number is dialed only after the user confirms the dialog; an empty number was
        // rejected above without showing anything.
        DialogHelper.showDialog(mContext, getResources().getString(R.string.msg_dial_phone, phoneNumber), view -> PhoneUtils.dial(phoneNumber));
    }

    @Override
    public void onNavigate(Double longitude, Double latitude, String address) {
        MapHelper.showMapAppList(getContext(), longitude, latitude, address);
    }

    /**
     * 查看单据
     */
    @Override
    public void checkSaleBill(SaleBill saleBill) {
        // The right is checked before the tab, so a user without it reaches neither path.
        if (!RightManger.getInstance(getActivity()).hasDeliverAndSignOrderRight()) {
            showToast("暂无签收权限");
            return;
        }
        if (billTypetab == Constants.BillType.UNSIGN_ORDER.getValue()) {
            startUnSignSaleBillActivity(saleBill.getId(), saleBill.getType());
        } else {
            // A signed bill is opened by its id and type without fetching it first, unlike the
            // unsigned path.
            intent = new Intent(mContext, SaleBillActivity.class);
            intent.putExtra("billTypeOther", Constants.BillType.SIGNED_ORDER.getValue());
            intent.putExtra("billType", saleBill.getType());
            intent.putExtra("lid", saleBill.getId());
            intent.putExtra("intentType", Constants.IntentType.BillDeliver.getValue());
            mContext.startActivityForResult(intent, REQUEST_SIGN_ORDER);
        }
    }


}
