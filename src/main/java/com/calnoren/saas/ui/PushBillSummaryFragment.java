/*
 * Shows one tab of push bills in a pull-to-refresh list and lets the user open, call, take, cancel
 * or batch-push them. The host passes the tab, date range, consumer ids and an UpdateFragment
 * callback through setSearchParams, which creates the presenter. That call must come before
 * onCreateView, because initData searches through mPresenter at once. Each search goes to the
 * presenter, which answers through getPushBillListSuc or getPushBillListFail, and the page field
 * decides whether results are appended or replace the list. After an action the list is reloaded
 * or pruned, and the host's tab titles and sibling tabs are updated through mUpdateFragment.
 */
package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.PushBillSummaryAdapter;
import com.calnoren.saas.base.BaseFragment;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.push.PushBillHelper;
import com.calnoren.saas.mvp.push.model.UpdateFragment;
import com.calnoren.saas.mvp.push.summary.PushSummaryContract;
import com.calnoren.saas.mvp.push.summary.PushSummaryPresenter;
import com.calnoren.saas.pojo.server.PushBillSummary;
import com.calnoren.saas.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 显示列表
 */
public class PushBillSummaryFragment extends BaseFragment implements PushBillSummaryAdapter.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener, PushSummaryContract.View {
    private static final String TAG = "PushBillSummaryActivity";
    /**
     * Request code for the detail screen; onActivityResult reloads or prunes the list depending on
     * the result code and tab.
     */
    public static final int REQUEST_FOR_REFRESH = 34;
    /**
     * When a result with this request code comes back, the list is reloaded from page 1.
     */
    public static final int REQUEST_FOR_DIAL = 35;
    @BindView(R.id.swipyrefreshlayout)
    SwipyRefreshLayout mSwipyrefreshlayout;
    @BindView(R.id.recylerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.layout_bottom)
    View layout_bottom;
    @BindView(R.id.rb_all)
    CheckBox mRbAll;
    @BindView(R.id.btn_send)
    Button mBtnSend;
    @BindView(R.id.tv_select_count_hint)
    TextView mTvSelecCountHint;

    /**
     * Set by updateBottomState only while at least one item is selected; both send paths check it
     * together with the selected ids.
     */
    private boolean isSendAvailable = false;
    private PushBillSummaryAdapter mAdapter;
    /**
     * 1-based page of the last requested search: raised on a bottom pull, reset to 1 on every
     * reload, and stepped back on failure.
     */
    private int page = 1;

    /**
     * Last summary opened in the detail screen; onActivityResult writes the returned dial time
     * onto it.
     */
    private PushBillSummary mClickPushBillSummary;
    private PushSummaryContract.PresenterInterface mPresenter;
    private View rootView;
    private AlertDialog mHelpTakeBillDialog;
    private AlertDialog mCancelBillDialog;
    /**
     * Tab index: 0 shows the select-and-push bottom bar and sets all three titles, 1 records dials
     * and sets the pushed count, 2 sets the submitted count, and any other value makes
     * getPushBillListSuc return before touching the list.
     */
    private int billTypetab;

    public static final String CONSUMER_ID = "consumer_id";
    public static final String DEFAULT_DATE = "default_date";
    /**
     * The date range is kept so that every later reload, paging or refresh reuses the same filter.
     */
    public String dateStart = "";
    public String dateEnd = "";
    private int mPushBillType;
    /**
     * Host callback; it is called without null checks, so setSearchParams must have supplied it
     * before any result or user action arrives.
     */
    private UpdateFragment mUpdateFragment;
    private AlertDialog mPushMakeSureDialog;

    public PushBillSummaryFragment() {

    }

    /**
     * Creates the presenter only on the first call; later calls just retarget its tab and consumer
     * list. With refresh set, it resets to page 1 and searches again.
     */
    public void setSearchParams(int tab, String dateStart, String dateEnd, boolean refresh, ArrayList<String> consumerIdList, UpdateFragment updateFragment, int pushBillType) {
        if (mPresenter == null) {
            mPresenter = new PushSummaryPresenter(this, tab);
        }
        mPresenter.setBillTypeTab(tab);
        this.billTypetab = tab;
        this.dateStart = dateStart;
        this.dateEnd = dateEnd;
        this.mPushBillType = pushBillType;
        this.mUpdateFragment = updateFragment;
        mPresenter.setmConsumerList(consumerIdList);
        if (refresh) {
            page = 1;
            mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_push_bill_summary, container, false);
        // Views must be bound before initView, which uses every bound field.
        ButterKnife.bind(this, rootView);
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        // The adapter is built with the tab known when the view is created, so setSearchParams has
        // to run first.
        mAdapter = new PushBillSummaryAdapter(mContext, billTypetab);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RecycleViewDivider divider = new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.line_push));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setAdapter(mAdapter);
        if (billTypetab != 0) {
            layout_bottom.setVisibility(View.GONE);
        }
        // Replaces the click listener that view binding put on rb_all, so select-all is handled
        // here and onViewClicked no longer receives clicks for that view.
        mRbAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state.
                if (mRbAll.isChecked()) {
                    mAdapter.setAllSeleted();
                } else {
                    mAdapter.cancelAllSelected();
                }
                updateBottomState();
            }
        });
        mSwipyrefreshlayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        mSwipyrefreshlayout.setOnRefreshListener(this);
    }


    private void initData() {
        page = 1;
        mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
    }

    @OnClick({R.id.btn_send, R.id.rb_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                showSendMakeSureDialog();
                break;
        }
    }

    /**
     * Recomputes the bottom bar from the adapter's selection. With 3 items: 3 selected checks
     * select-all and enables send with a count of 3; 2 selected enables send but clears
     * select-all; 0 disables send and clears the hint. It returns early while the views are not
     * bound.
     */
    public void updateBottomState() {
        if (mRbAll == null) {
            return;
        }
        int size = 0;
        if (mAdapter != null && mAdapter.getSelectedIds() != null) {
            size = mAdapter.getSelectedIds().size();
        }
        if (size > 0) {
            mBtnSend.setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_back_ground));
            isSendAvailable = true;
            mTvSelecCountHint.setText(getString(R.string.bill_select_count, size));
            if (mAdapter.getData() != null && size == mAdapter.getData().size()) {
                mRbAll.setChecked(true);
            } else {
                mRbAll.setChecked(false);
            }
        } else {
            mRbAll.setChecked(false);
            mBtnSend.setBackgroundColor(ContextCompat.getColor(mContext, R.color.btn_back_disable));
            isSendAvailable = false;
            mTvSelecCountHint.setText("");
        }
    }

    @Override
    public void onItemSelected(int pos, boolean isChecked) {
        // The position indexes the adapter's current data, and the checked state is written onto
        // the item itself before the bar is recounted.
        PushBillSummary summary = mAdapter.getData().get(pos);
        summary.setSelected(isChecked);
        updateBottomState();
    }

    @Override
    public void onBillTrack(PushBillSummary mPushBillSummary) {
        // Marks the item read locally and redraws before the presenter reports it, then opens the
        // detail screen with REQUEST_FOR_REFRESH so that onActivityResult can act on this item.
        this.mClickPushBillSummary = mPushBillSummary;
        mClickPushBillSummary.setRead(1);
        mAdapter.notifyDataSetChanged();
        mPresenter.readPushBill(mClickPushBillSummary);
        startActivityForResult(PushBillDetailActivity.getPushBillDetailIntent(mContext, mClickPushBillSummary.getId(), mClickPushBillSummary.getBillType(), billTypetab), REQUEST_FOR_REFRESH);
    }

    @Override
    public void onCall(PushBillSummary mPushBillSummary) {
        // No dialog is shown when there is no summary or no phone number.
        if (mPushBillSummary == null || StringUtils.isEmpty(mPushBillSummary.getPhone())) {
            showToast("电话号码为空");
            return;
        }
        ViewUtils.showDialog(mContext, getString(R.string.msg_dial_phone, mPushBillSummary.getPhone()), "", 2, new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                // Only a message whose what equals 2, the value passed to showDialog, goes on. Tab
                // 1 also records the dial through the presenter; ACTION_DIAL opens the dialer with
                // the number filled in.
                if (msg.what == 2) {
                    if (billTypetab == 1) {
                        mPresenter.dialConsumer(mPushBillSummary);
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPushBillSummary.getPhone()));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onHelpTakeBill(final PushBillSummary mPushBillSummary) {
        // A bill without a total amount is ignored.
        if (mPushBillSummary == null || mPushBillSummary.getTotalAmount() == null) {
            return;
        }
        showProgressDialog();


        // Two network steps: first fetch the discount, coupon and description, then after the user
        // confirms, take the bill with the parsed discount and the coupon. A progress dialog
        // covers each step.
        PushBillHelper.getBillAllDiscount(mPushBillSummary, new PushBillHelper.GetDiscountInterface() {
            @Override
            public void onGetDiscountBack(String discount, PushBillHelper.Coupon coupon, String describe) {
                dismissProgressDialog();
                DialogUtils.showCustomerDialog(mContext, getString(R.string.sure_to_help_take_bill), describe, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProgressDialog();
                        PushBillHelper.helpTakeBill(mPushBillSummary.getId(), Utils.parseDouble(discount), coupon, new PushBillHelper.HelpTakePushBillInterface() {
                            @Override
                            public void onTakePushBillSuc() {
                                dismissProgressDialog();
                                // On success the list reloads from page 1 and the host refreshes
                                // the submit/sale tab.
                                page = 1;
                                mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
                                mUpdateFragment.updateSubmitSaleFragment();
                            }

                            @Override
                            public void onTakePushBillFail(String msg) {
                                dismissProgressDialog();
                                showTips(msg);
                            }
                        });
                    }
                }, null);
            }

            @Override
            public void onGetDiscountFail(String msg) {
                dismissProgressDialog();
                showTips(msg);
            }
        });
    }

    @Override
    public void onCancelBill(final PushBillSummary mPushBillSummary) {
        if (mPushBillSummary == null) {
            return;
        }
        // An earlier cancel dialog is closed first, so only one is open at a time.
        if (mCancelBillDialog != null && mCancelBillDialog.isShowing()) {
            mCancelBillDialog.dismiss();
        }

        mCancelBillDialog = DialogUtils.showMakeSureThingWithDissmissDialog(mContext, getResources().getString(R.string.sure_to_cancel_bill), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushBillHelper.cancelWechatPushBill(mPushBillSummary.getId(), new PushBillHelper.CancelPushBilInterface() {
                    @Override
                    public void onCancelPushBillSuc() {
                        page = 1;
                        mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
                    }

                    @Override
                    public void onCancelPushBillFail(String msg) {
                        showTips(msg);
                    }
                });
            }
        });
        // Shown only if it is not already open and the host activity is not finishing; the height
        // is set to 0.32 of the screen after show.
        if (!mCancelBillDialog.isShowing() && !mContext.isFinishing()) {
            mCancelBillDialog.show();
            DialogUtils.setDilogHeight(mContext, mCancelBillDialog, 0.32f);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On result 32 from the detail screen, tab 0 drops the returned bill locally without a
        // reload (a missing id reads as -1 and is ignored), while tab 1 reloads and updates the
        // sibling tab. For other result codes, tab 1 copies DIAL_TIME onto the last opened
        // summary.
        if (requestCode == REQUEST_FOR_REFRESH) {
            if (resultCode == 32) {
                if (billTypetab == 0 && data != null) {
                    long billId = data.getLongExtra("PUSH_BILL_ID", -1);
                    if (billId == -1) {
                        return;
                    }
                    List<Long> idlist = new ArrayList<>();
                    idlist.add(billId);
                    updateNoPushList(idlist);
                } else if (billTypetab == 1 && data != null) {
                    page = 1;
                    mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
                    mUpdateFragment.updateSubmitSaleFragment();
                }
            } else {
                if (billTypetab == 1 && data != null && StringUtils.isNotEmpty(data.getStringExtra("DIAL_TIME"))) {
                    mClickPushBillSummary.setLastCallTime(data.getStringExtra("DIAL_TIME"));
                    mAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_FOR_DIAL) {
            page = 1;
            mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
        }
    }

    private void showSendMakeSureDialog() {
       // Same check as onSend, done here so that no confirmation appears without a selection.
       final List<Long> ids = mAdapter.getSelectedIds();
        if (!isSendAvailable || ids == null || ids.isEmpty()) {
            showToast("请选择单据");
            return;
        }
        mPushMakeSureDialog = DialogUtils.showMakeSureThingWithDissmissDialog(mContext, mContext.getResources().getString(R.string.make_sure_to_push_bill), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSend();
            }
        });
        if (mContext != null && !mContext.isFinishing()) {
            mPushMakeSureDialog.show();
            DialogUtils.setDilogHeight(mContext, mPushMakeSureDialog, 0.32f);
        }
    }

    private void onSend() {
       // Rechecked because the selection can change while the confirmation dialog is open.
       final List<Long> ids = mAdapter.getSelectedIds();
        if (!isSendAvailable || ids == null || ids.isEmpty()) {
            showToast("请选择单据");
            return;
        }
        Api.ACTION api = Api.ACTION.BATCH_PUSHBILL;
        // TreeMap keeps the request keys sorted: cid, pushBillIds, workOperId.
        Map<String, Object> map = new TreeMap();
        map.put("cid", AppCache.getInstance().getUser().getCid());
        map.put("workOperId", AppCache.getInstance().getUser().getId());
        // toArray sends the ids as an Object array.
        map.put("pushBillIds", ids.toArray());
        HttpUtils.postNew(api, null, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                // The progress dialog spans onBefore to onAfter, so it closes on both success and
                // failure.
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                showToast("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String msg = response.getInfo();
                if (!response.isResult()) {
                    showToast(msg);
                } else {
                    showToast("推送成功");
                    // Pushed bills leave this not-pushed list locally, and the host then switches
                    // to tab 1.
                    updateNoPushList(ids);
                    mUpdateFragment.setSelectFragment(1);
                }

            }
        }, null, false, map);
    }

    /**
     * Removes the given ids, refreshes the bottom bar and lowers the host's not-pushed count by
     * the number removed. Example: count 10, 3 ids gives a tab 0 title of 7. It then asks the
     * waiting tab to refresh. An empty or null list changes nothing.
     */
    private void updateNoPushList(List<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        mAdapter.removeItems(ids);
        mAdapter.notifyDataSetChanged();
        updateBottomState();
        int size = mUpdateFragment.getNoPushBillCount() - ids.size();
        mUpdateFragment.updateFragmentTitleByTab(size, 0);
        mUpdateFragment.updateWaitSaleFragment();
    }


    /**
     * A bottom pull loads the next page and a top pull reloads page 1; if the presenter does not
     * page, the spinner is just stopped.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (mPresenter.supportPage() && direction == SwipyRefreshLayoutDirection.BOTTOM) {
            page++;
            mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
        } else if (mPresenter.supportPage() && direction == SwipyRefreshLayoutDirection.TOP) {
            page = 1;
            mPresenter.onSearch(page, dateStart, dateEnd, "3", mPushBillType);
        } else {
            stopFresh();
        }
    }

    public void stopFresh() {
        if (mSwipyrefreshlayout != null && mSwipyrefreshlayout.isRefreshing()) {
            mSwipyrefreshlayout.setRefreshing(false);
        }
    }

    /**
     * Titles and the loading dialog are updated first, even when the view does not exist yet. The
     * list is then appended for page 2 and later, or replaced for page 1.
     */
    @Override
    public void getPushBillListSuc(int noPushSize, int pushedSize, int submitedSize, final List<PushBillSummary> billSummaries) {
        mUpdateFragment.dismissAnimationDialog(billTypetab);
        switch (billTypetab) {
            case 2:
                mUpdateFragment.updateFragmentTitleByTab(submitedSize, billTypetab);
                break;
            case 1:
                mUpdateFragment.updateFragmentTitleByTab(pushedSize, billTypetab);
                break;
            case 0:
                mUpdateFragment.updateFragmentTitle(noPushSize, pushedSize, submitedSize);
                break;
            default:
                return;
        }
        // No view yet means no adapter, so the list is left alone.
        if (rootView == null) {
            return;
        }
        if (page > 1) {
            mAdapter.addData(billSummaries);
            if (mSwipyrefreshlayout.isRefreshing()) {
                mSwipyrefreshlayout.setRefreshing(false);
            }
        } else {
            mAdapter.setData(billSummaries);
        }
        updateBottomState();
        stopFresh();
    }

    @Override
    public void getPushBillListFail(String tips) {
        // Rolls the page back so that the next bottom pull asks for the same page. Example: page 3
        // fails, page becomes 2, and the next pull requests 3 again.
        if (page > 1) {
            page--;
        }
        updateBottomState();
        mUpdateFragment.dismissAnimationDialog(billTypetab);
        if (StringUtils.isEmpty(tips)) {
            showToast(R.string.msg_net_iserr);
        } else {
            showToast(tips);
        }
        stopFresh();
    }

    @Override
    public void notifyDataChange() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Empty tips fall back to the network-error message.
     */
    @Override
    public void showTips(String tips) {
        if (StringUtils.isNotEmpty(tips)) {
            showToast(tips);
        } else {
            showToast(R.string.msg_net_iserr);
        }
    }

    @Override
    public void showLoading() {
        mUpdateFragment.showAnimationDialog();
    }

    /**
     * Needs the view to be created, since mRecyclerView is used directly.
     */
    public void setRecyClerView(int visibility) {
        mRecyclerView.setVisibility(visibility);
    }

    @Override
    public void hideLoading() {
        mUpdateFragment.dismissAnimationDialog(billTypetab);
    }

    /**
     * Any dialog still open is dismissed so that none outlives the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelpTakeBillDialog != null && mHelpTakeBillDialog.isShowing()) {
            mHelpTakeBillDialog.dismiss();
        }
        if (mCancelBillDialog != null && mCancelBillDialog.isShowing()) {
            mCancelBillDialog.dismiss();
        }
        if (mPushMakeSureDialog != null && mPushMakeSureDialog.isShowing()) {
            mPushMakeSureDialog.dismiss();
        }
    }

    @Override
    public void startNewActivity(int tab, Object object) {

    }

    @Override
    public void startNewActivityForResult(Object object) {

    }
}
