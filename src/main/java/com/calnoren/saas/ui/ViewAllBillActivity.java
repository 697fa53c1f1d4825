/*
 * Shows the user's bills in a tabbed pager, with one tab for each bill, management or
 * delivery-sign right the user holds, except the right ids that initView skips. A date popup
 * (today, yesterday, custom range) and a filter popup (salesman, customer, supplier) write the
 * shared fields startDateStr, endDateStr, workOperId, consumerId and supplierId. The load methods
 * read these fields to ask CommonService for one page per created tab. Each result returns on a
 * handler and goes through doLoadBillList, which rewrites the tab title with its total and fills
 * or extends the tab's list. initView must fill the three parallel lists before doSetViewPage
 * builds the adapter.
 */
package com.calnoren.saas.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.base.OnItemOnClickListener;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Constants.IntentType;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.OnPresenterCallBackListener;
import com.calnoren.saas.mvp.purchase.PurchaseOrderModelImpl;
import com.calnoren.saas.pojo.Salesman;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.Supplier;
import com.calnoren.saas.right.AllRights;
import com.calnoren.saas.right.RightBean;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitleChartPopup;
import com.calnoren.saas.view.TitlePopup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 查看所有单据
 */
public class ViewAllBillActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys read by doInitFragmentTitleForBillSummary and getNeedSetPage when the
     * screen is opened from a visit; their values preset the date range, customer, salesman and
     * the tab to show first.
     */
    private static final String IS_FROM_VISIT = "is_from_visit";
    private static final String END_DATE_STR = "endDateStr";
    private static final String START_DATE_STR = "startDateStr";
    private static final String CONSUMER_ID = "consumerId";
    private static final String SALESMAN_ID = "salemanId";
    private static final String BILL_TYPE = "BILL_TYPE";
    private static final String TAG = "ViewAllBillActivity";
    /**
     * Set in onStop and cleared in onRestart; getBillList's result handler drops results that
     * arrive while it is true, after dismissing the progress dialog.
     */
    private boolean isOnPause = false;
    /**
     * Fields of the custom-date dialog; they are reassigned each time doShowQueryDateDialog runs,
     * and the date picker writes into whichever pair is current.
     */
    private TextView tvStartdate, tvEnddate;
    private TitleChartPopup titlePopup;
    private FragmentAdapter adapter;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    /**
     * Read from the intentType extra, with Integer.MIN_VALUE as the default when the extra is
     * absent. Only the BillSummary and BillDeliver values build the date button and popups and
     * start a first load.
     */
    private int intentType = Integer.MIN_VALUE;
    /**
     * mFragments, billids and mFragmentTitles are parallel lists that initView fills together, so
     * index i in each refers to the same tab. A slot in mFragments holds null until its fragment
     * is created.
     */
    private List<Fragment> mFragments;
    private List<String> mFragmentTitles; //标题列表
    private String startDateStr = "";
    private String endDateStr = "";
    private AlertDialog.Builder clearDlgBuilder = null;
    private AlertDialog clearDlg = null;
    private TitlePopup salemansPopup;
    /**
     * Right id of each tab; createFragment turns it into the tab's fragment type, and
     * doInitNavigtorForBillSummary checks the first entry to choose between the customer and
     * supplier filter.
     */
    private List<Integer> billids = new ArrayList<>();
    /**
     * Salesman filter as a decimal string. The load methods parse it with Long.valueOf only when
     * it is not empty, so an empty or null value means no salesman filter.
     */
    private String workOperId;
    private List<RightBean> rightBeens = new ArrayList<>();
    boolean mIsFromVisit = false;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    /**
     * Filter entries for the salesman popup. onPageSelected adds and removes these same instances,
     * which is why they are kept as fields, so that isContains can find them again.
     */
    private ActionItem supplierItem, consItem;
    /**
     * Page index restored from the save_view_bill_last_index preference; in doSetViewPage only the
     * value 1 changes the starting page.
     */
    private int lastSelectPageRec;

    /**
     * Receives the result of SalesmanSelectDialog. OK carries a list whose first salesman becomes
     * the filter, and NONE clears the filter. Both cases reload every created tab with the current
     * date range.
     */
    MyHandler otherUserSelectHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case Constants.HandlerMessageCode.OK: {
                    List<Salesman> salesmans = (List<Salesman>) msg.obj;
                    // An empty or null selection returns without changing workOperId or reloading.
                    if (salesmans == null || salesmans.size() <= 0) return;
                    Salesman salesman = salesmans.get(0);
                    workOperId = salesman.getId();
                    getBillList(1, startDateStr, endDateStr);
                    break;
                }
                case Constants.HandlerMessageCode.NONE: {
                    workOperId = "";
                    getBillList(1, startDateStr, endDateStr);
                    break;
                }
                default:
                    break;
            }
        }

    };
    @BindView(R.id.navbar_right_more)
    ImageView navbarRightMore;
    /**
     * True while a paging request from onGetBillList is in flight, so that doLoadBillList appends
     * the new page to the tab's existing list instead of replacing it. doLoadBillList resets it
     * once it has handled a tab.
     */
    private boolean isOnFresh = false;
    int count = 0;
    /**
     * Customer and supplier filters sent with every request. They start empty and are set only
     * from onActivityResult.
     */
    private String consumerId = "";
    private String supplierId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's setup runs with the content
        // view already in place.
        setmNameForMobclickAgent("查看单据");
        setContentView(R.layout.activity_view_allbill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        supplierItem = new ActionItem(this, getString(R.string.text_supplierr_name), R.drawable.icon_filter_consumer);
        consItem = new ActionItem(this, getString(R.string.text_consumer_name), R.drawable.icon_filter_consumer);


        mIsFromVisit = getIntent().getBooleanExtra(IS_FROM_VISIT, false);
        // The model must exist before goToSupplierActivity can request the supplier list.
        modelImpl = new PurchaseOrderModelImpl();
        mFragments = new ArrayList<>();
        mFragmentTitles = new ArrayList<>();
        intentType = getIntent().getIntExtra("intentType", Integer.MIN_VALUE);
        // Any exception while the tabs are built is only logged. The screen is left with whatever
        // tabs and listeners were set up before the failure.
        try {
            initView();
        } catch (Exception ex) {
            Log.e(TAG, "error = " + ex.getMessage());
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isOnPause = false;
        // Coming back from another screen refreshes all created tabs with the stored range. Other
        // intent types never load here.
        if (intentType == IntentType.BillSummary.getValue() || intentType == IntentType.BillDeliver.getValue()) {
            getBillList(1, startDateStr, endDateStr);
        }
    }


    /**
     * Builds the tab list from the user's bill rights, then adds the management and delivery-sign
     * rights, and then builds the pager. When no user or user id is cached it returns before any
     * tab or pager is set up.
     */
    private void initView() {
        lastSelectPageRec = -1;
        setNavTitle(R.string.text_sbills);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        if (rightBeens == null) {
            rightBeens = new ArrayList<>();
        }
        rightBeens.clear();
        if (AllRights.getInstance().getBillRights() != null) {
            rightBeens.addAll(AllRights.getInstance().getBillRights());
        }
        //再加上我的中的当月单据--和审核的权限
        if (AppCache.getInstance().getUser() == null ||
                AppCache.getInstance().getUser().getId() == null) {
            return;
        }
        if (rightBeens == null) return;
        List<RightBean> manaRightBeenList = AllRights.getInstance().getManageRights();
        List<RightBean> signedMangerRags = AllRights.getInstance().getManageDeliverSignRights();
        if (manaRightBeenList != null) {
            rightBeens.addAll(manaRightBeenList);
        }
        if (signedMangerRags != null) {
            rightBeens.addAll(signedMangerRags);
        }

        // The clear-history popup has a single action, at position 0, which opens the confirmation
        // dialog.
        navbarRightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new local popup is built on every click. It shadows the salemansPopup field,
                // which this listener does not touch.
                TitlePopup salemansPopup = new TitlePopup(ViewAllBillActivity.this, -2, -2);
                String clearStr = getString(R.string.text_history_rec_clear);
                salemansPopup.addAction(new ActionItem(ViewAllBillActivity.this, clearStr));
                salemansPopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                    @Override
                    public void onItemClick(ActionItem item, int position) {
                        if (position == 0) {
                            clearHistoryBillDialog();
                        }

                    }
                });
                salemansPopup.show(view, 10);
            }
        });

        // Skips rights that are not bill lists. Because && binds tighter than ||, BILL_16 and
        // BILL_17 are skipped only when their name resource is not text_diaobo, while every other
        // listed id is always skipped. For example, a BILL_16 right named text_diaobo still
        // becomes a tab.
        if (rightBeens != null && !rightBeens.isEmpty()) {
            for (int i = 0; i < rightBeens.size(); i++) {
                RightBean rightBean = rightBeens.get(i);
                if (rightBean != null) {
                    if (Integer.valueOf(AllRights.RightId.BILL_08.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_06.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_14.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_15.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_18.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.MANAGE_01.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.MANAGE_03.getId()).equals(rightBean.getId()) || Integer.valueOf(AllRights.RightId.BILL_19.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_20.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_21.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.CODE_PAY.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.LOAN_BILL.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BACK_BILL.getId()).equals(rightBean.getId())
                            || (Integer.valueOf(AllRights.RightId.BILL_16.getId()).equals(rightBean.getId())
                            || Integer.valueOf(AllRights.RightId.BILL_17.getId()).equals(rightBean.getId())) && R.string.text_diaobo != rightBean.getNameId()) {
                        continue;
                    }
                    // A null slot is reserved for each tab; FragmentAdapter.getItem or
                    // getNeedSetPage fills it later.
                    mFragments.add(null);
                    billids.add(rightBean.getId());
                    mFragmentTitles.add(getRightName(rightBean.getNameId()));
                }
            }
        }
        lastSelectPageRec = SharedPreferenceUtil.getInt(this, "save_view_bill_last_index", 0);
        // The date button and both popups are built only for these two intent types. For any other
        // type, titlePopup and salemansPopup stay null, and onClick then ignores their buttons.
        if (intentType == IntentType.BillSummary.getValue() || intentType == IntentType.BillDeliver.getValue()) {
            doInitNavigtorForBillSummary();
        }
        // Needs the three parallel lists to be complete, because the adapter sizes itself from
        // mFragments.
        doSetViewPage();
        // The first load runs after the pager exists, and it reaches only fragments that are
        // already stored in mFragments.
        if (intentType == IntentType.BillSummary.getValue()) {
            doInitFragmentTitleForBillSummary();
        } else if (intentType == IntentType.BillDeliver.getValue()) {
            doInitFragmentTitleForBillDeliver();
        }
    }

    /**
     * Asks for confirmation, then deletes earlier months' bill data on a worker thread. The
     * handler is created on the calling thread, so its callbacks run there. A 1000 shows the
     * success toast and closes the screen, and a 999 shows the failure toast. Both close the
     * dialog and the progress dialog.
     */
    private void clearHistoryBillDialog() {
        Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    dismissProgressDialog();
                    clearDlg.dismiss();
                    Toast.makeText(ViewAllBillActivity.this, R.string.msg_mess_clear_month_bill_ok, Toast.LENGTH_SHORT).show();
                    finishThis();

                } else if (msg.what == 999) {
                    dismissProgressDialog();
                    clearDlg.dismiss();
                    Toast.makeText(ViewAllBillActivity.this, R.string.msg_mess_clear_month_bill_faild, Toast.LENGTH_SHORT).show();
                }
            }
        };

        clearDlgBuilder = new AlertDialog.Builder(this);
        clearDlgBuilder.setMessage(R.string.msg_mess_clear_month_bill_data);
        clearDlgBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        clearDlgBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgressDialog();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        CommonService.getInstance().deletePreMonthBillData(myHandler);
                    }
                };
                // The delete runs off the UI thread and reports back only through myHandler.
                new Thread(runnable).start();
            }
        });
        clearDlg = clearDlgBuilder.create();
        clearDlg.show();
    }


    /**
     * The resolved name is the tab's first title, and createFragment also compares it with the
     * text_diaobo, text_move2ship and text_move2stock strings.
     */
    private String getRightName(int rightNameId) {
        return getString(rightNameId);
    }

    //初始化导航栏的日期按钮及筛选弹窗
    private void doInitNavigtorForBillSummary() {
        // Sets up the date button and both popups for summary and delivery screens. The button's
        // current layout params are copied so that only the left margin changes.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(rightBtn.getLayoutParams());
        ll.leftMargin = 5;
        rightBtn.setLayoutParams(ll);
        rightBtn.setBackgroundResource(R.drawable.pub_textview_button_bg);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        // Starts with no salesman filter.
        workOperId = "";

        titlePopup = new TitleChartPopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        salemansPopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A bill summary opened normally starts in today mode, while a visit or a delivery screen
        // starts in other mode. The tag holds the DateType int that onGetBillList reads to choose
        // the paging request.
        if (intentType == IntentType.BillSummary.getValue() && !mIsFromVisit) {
            rightBtn.setText(R.string.text_chart_today);
            rightBtn.setTag(DateType.TODAY.getType());
        } else {
            rightBtn.setText(R.string.text_other);
            rightBtn.setTag(DateType.OTHER.getType());
        }
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_chart_today)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_yestoday)));
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_other)));
        // Matches the chosen item by its title text. Today and yesterday load at once and then
        // store that day in both date strings. Other leaves type at -1, so setDate changes
        // nothing, and the range is set only when the query button of the custom dialog is
        // pressed.
        titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                int type = -1;
                if (item.mTitle.equals(getString(R.string.text_chart_today))) {
                    rightBtn.setText(R.string.text_chart_today);
                    rightBtn.setTag(DateType.TODAY.getType());
                    getTodayBillList(1);
                    type = DateType.TODAY.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_yestoday))) {
                    rightBtn.setText(R.string.text_yestoday);
                    rightBtn.setTag(DateType.YESTODAY.getType());
                    getYesTodayBillList(1);
                    type = DateType.YESTODAY.getType();
                }
                if (item.mTitle.equals(getString(R.string.text_other))) {
                    rightBtn.setText(R.string.text_other);
                    rightBtn.setTag(DateType.OTHER.getType());
                    doShowQueryDateDialog();
                }
                setDate(type);

            }

        });

        salemansPopup.addAction(new ActionItem(this, getString(R.string.text_salesman), R.drawable.icon_item_salesman));
        // Initial filter choice: the supplier filter when the first tab is the BILL_13 right,
        // otherwise the customer filter. onPageSelected keeps this in step as the page changes.
        if (billids.isEmpty() || !Integer.valueOf(AllRights.RightId.BILL_13.getId()).equals(billids.get(0))) {
            salemansPopup.addAction(consItem);
        } else {
            salemansPopup.addAction(supplierItem);
        }

        salemansPopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                if (item.mTitle.equals(getString(R.string.text_salesman))) {
                    goToQueryOtherUser();
                }
                if (item.mTitle.equals(getString(R.string.text_consumer_name))) {
                    goToCosumerActivity();
                }
                if (item.mTitle.equals(getString(R.string.text_supplierr_name))) {
                    goToSupplierActivity();
                }

            }

        });
    }

    /**
     * Fetches the supplier list before the picker opens. A success code of 1001 means args[0]
     * holds a message, which is shown as a toast. Any other success code passes args[0] to the
     * picker as the list. A failure shows its message only for code 0; other codes just close the
     * progress dialog.
     */
    private void goToSupplierActivity() {
        showProgressDialog();
        modelImpl.requestSupplierList(new OnPresenterCallBackListener() {
            @Override
            public void onStateSuccess(int respSuccessCode, Object... args) {
                dismissProgressDialog();
                if (respSuccessCode == 1001) {
                    showToast(args[0].toString());
                } else {
                    // allowUnselect lets the picker return without a supplier, and
                    // onActivityResult then sets supplierId to null.
                    Intent intent = new Intent(ViewAllBillActivity.this, SelectSupplierActivity.class);
                    intent.putExtra("allowUnselect", "allowed");
                    intent.putExtra("RESULT_SUPPLERS", (Serializable) args[0]);
                    startActivityForResult(intent, Constants.SUPPLIER_REQUESTCODE);
                }
            }

            @Override
            public void onStateFail(int respFailCode, Object... args) {
                dismissProgressDialog();
                if (respFailCode == 0) {
                    showToast(args[0].toString());
                }
            }
        });
    }

    /**
     * The picked customer comes back in onActivityResult under CUSTOMER_REQUESTCODE, with its id
     * in the id extra.
     */
    private void goToCosumerActivity() {
        //先进入顾客选择页面
        Intent customerSelectIntent = new Intent(this, SelectCustomerActivity.class);
        customerSelectIntent.putExtra("allowUnselect", "allowed");
        startActivityForResult(customerSelectIntent, Constants.CUSTOMER_REQUESTCODE);
    }

    private PurchaseOrderModelImpl modelImpl;
    /**
     * Returns early when the activity is finishing, so that no dialog is attached to it. The
     * chosen salesman is delivered to otherUserSelectHandler.
     */
    private void goToQueryOtherUser() {
        if (this.isFinishing()) {
            return;
        }
        SalesmanSelectDialog salesmanSelectDialog = SalesmanSelectDialog.getInstance();

        salesmanSelectDialog.show(this, otherUserSelectHandler);
        salesmanSelectDialog.setNoSubmitButton();

    }

    //处理从服务器加载的单据
    private void doLoadBillList(int billType, int requestCode, CommonService.BillList billList) {
        // Handles one tab's result. requestCode is the tab's position and billType picks the title
        // text. For example, an ORDER result with a total of 12 gives array_list_title2 followed
        // by array_billsummary_title_extend formatted with "12". notifyDataSetChanged makes the
        // TabLayout linked by setupWithViewPager redraw its labels.
        String title = "";
        if (billType == BillType.ORDER.getValue()) {
            title = getString(R.string.array_list_title2);
            // A total of Integer.MIN_VALUE means no count, so the first six types keep their bare
            // title. The later branches always append the count.
            if (billList.getTotal() != Integer.MIN_VALUE) {
                title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
            }
        } else if (billType == BillType.NORMAL.getValue()) {
            title = getString(R.string.array_list_title1);
            if (billList.getTotal() != Integer.MIN_VALUE) {
                title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
            }
        } else if (billType == BillType.REJECTED.getValue()) {
            title = getString(R.string.array_list_title3);
            if (billList.getTotal() != Integer.MIN_VALUE) {
                title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
            }
        } else if (billType == BillType.PAID.getValue()) {
            title = getString(R.string.array_list_title6);
            if (billList.getTotal() != Integer.MIN_VALUE) {
                title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
            }
        } else if (billType == BillType.COST.getValue()) {
            title = getString(R.string.array_billsummary_title_cost);
            if (billList.getTotal() != Integer.MIN_VALUE) {
                title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
            }
        } else if (billType == BillType.REJECTED_ORDER.getValue()) {
            title = getString(R.string.lable_rejetedorder_title);
            if (billList.getTotal() != Integer.MIN_VALUE) {
                title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
            }
        } else if (billType == BillType.PRE_ORDER.getValue()) {
            title = getString(R.string.menu_preorder_title);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.COST_AGREE.getValue()) {
            title = getString(R.string.text_pay_agreement);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.MOVE.getValue()) {
            title = getString(R.string.text_diaobo);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.PAY_ADVANCE.getValue()) {
            title = getString(R.string.label_paid_advanced_order);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.PURCHASE_ORDER.getValue()) {
            title = getString(R.string.label_purchase_order);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.UNSIGN_ORDER.getValue()) {
            title = getString(R.string.text_deliver_unsign);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.SIGNED_ORDER.getValue()) {
            title = getString(R.string.text_deliver_signed);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        } else if (billType == BillType.INVENTORY.getValue()) {
            title = getString(R.string.inventory_bill);
            title = title + getString(R.string.array_billsummary_title_extend, String.valueOf(billList.getTotal()));
        }
        // May be null. In that case the append branch adds nothing, while the replace branch
        // passes null to the fragment.
        List<SaleBill> saleBills = billList.getSaleBillList();
        //处理Tab 标题
        mFragmentTitles.set(requestCode, title);
        if (adapter == null) return;
        adapter.notifyDataSetChanged();

        if (mFragments != null && mFragments.size() > requestCode) {
            // A tab whose fragment was never created keeps its new title but receives no data.
            if (mFragments.get(requestCode) == null) return;
            ((SaleBillFragment) mFragments.get(requestCode)).stopFresh();
            if (billList.getTotal() != Integer.MIN_VALUE) {
                // A money total is shown only on the delivery screen and only when the page holds
                // at least one bill; otherwise null is passed.
                String totalAmount = ((intentType == IntentType.BillDeliver.getValue() && saleBills != null && saleBills.size() != 0) ? Utils.formatMoney(billList.getTotalAmount()) : null);
                ((SaleBillFragment) mFragments.get(requestCode)).setTotalForBillSummary(billList.getTotal(), totalAmount);
            }
            // Paging appends to the list the fragment already holds, while a full load replaces
            // that list.
            if (isOnFresh) {
                List<SaleBill> savedSaleBills = ((SaleBillFragment) mFragments.get(requestCode)).getSaleBills();
                if (savedSaleBills != null && saleBills != null)
                    savedSaleBills.addAll(saleBills);
            } else {
                ((SaleBillFragment) mFragments.get(requestCode)).setSaleBills(saleBills);
            }
            ((SaleBillFragment) mFragments.get(requestCode)).notifyAdapter();
            // Cleared after any handled tab, including one that came from a full load.
            isOnFresh = false;
        }

    }


    /**
     * Loads page index for the bill type reqCode, using the date mode stored in rightBtn's tag;
     * reqCode is matched against each fragment's bill type, not its position. Returns true
     * whenever the tag is an int, even OTHER_START or OTHER_END, which send nothing. Returns false
     * when there is no tag or when the dispatch throws, and in that case isOnFresh is cleared.
     */
    public boolean onGetBillList(int index, int reqCode) {
        if (rightBtn.getTag() != null) {
            try {
                int type = (int) rightBtn.getTag();
                isOnFresh = true;
                if (type == DateType.TODAY.getType()) {
                    getTodayBillListOnfresh(index, reqCode);
                } else if (type == DateType.YESTODAY.getType()) {
                    getYesTodayBillListOnfresh(index, reqCode);
                } else if (type == DateType.OTHER.getType()) {
                    getBillListOnfresh(index, reqCode, startDateStr, endDateStr);
                }
                // For today or yesterday the date strings are derived again from the clock. For
                // OTHER they stay as the custom dialog set them.
                setDate(type);
                return true;
            } catch (Exception ex) {
                Log.e(TAG, "error = " + ex.getMessage());
                isOnFresh = false;
                return false;
            }

        }
        return false;
    }

    /**
     * Sends one request for the tab whose bill type equals reqCode, with the stored date range and
     * filters. The handler is built with the tab index i, and its getId() is passed to
     * doLoadBillList as the position to update.
     */
    private void getBillListOnfresh(int page, int reqCode, String startDate, String endDate) {
        if (mFragments == null || mFragments.size() <= 0) {
            return;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) == null) continue;
            SaleBillFragment saleBillFragment = (SaleBillFragment) mFragments.get(i);
            int billType = saleBillFragment.getBillTypetab();
            if (reqCode != billType) continue;
            String billTypeStr = CommonService.getBillTypeStr(saleBillFragment.getBillTypetab());
            Long workId = null;
            try {
                // A non-numeric workOperId makes Long.valueOf throw. The catch logs it, and no
                // request is sent for that tab.
                if (StringUtils.isNotEmpty(workOperId)) {
                    workId = Long.valueOf(workOperId);
                }
                showProgressDialog();
                CommonService.getInstance().getBillListByType(billTypeStr, workId, startDate, endDate, page, consumerId, supplierId, new CommonHandler(i) {
                    @Override
                    public void handleMessage(Message msg) {
                        dismissProgressDialog();
                        // Any what other than 3 counts as a network error; a 3 carries a
                        // CommonService.BillList in obj.
                        if (msg.what != 3) {
                            showToast(R.string.msg_net_iserr);
                            dismissProgressDialog();
                        } else {
                            CommonService.BillList billList = (CommonService.BillList) msg.obj;
                            doLoadBillList(billType, getId(), billList);
                            // Drops any queued messages on this handler with the same what and obj
                            // once the result has been applied.
                            removeMessages(msg.what, msg.obj);
                            dismissProgressDialog();
                        }
                    }
                });

            } catch (Exception ex) {
                Log.e(TAG, "error = " + ex.getMessage());
            }
        }
    }

    /**
     * Works like getBillListOnfresh, but asks CommonService for today's bills, so no dates are
     * sent.
     */
    private void getTodayBillListOnfresh(int page, int reqCode) {
        if (mFragments == null || mFragments.size() <= 0) {
            return;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) == null) continue;
            SaleBillFragment saleBillFragment = (SaleBillFragment) mFragments.get(i);
            int billType = saleBillFragment.getBillTypetab();
            if (reqCode != billType) continue;
            String billTypeStr = CommonService.getBillTypeStr(saleBillFragment.getBillTypetab());
            Long workId = null;
            try {
                if (StringUtils.isNotEmpty(workOperId)) {
                    workId = Long.valueOf(workOperId);
                }
                showProgressDialog();
                CommonService.getInstance().getTodayBillListByType(billTypeStr, workId, page, consumerId, supplierId, new CommonHandler(i) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 3) {
                            showToast(R.string.msg_net_iserr);
                            dismissProgressDialog();
                        } else {
                            CommonService.BillList billList = (CommonService.BillList) msg.obj;
                            doLoadBillList(billType, getId(), billList);
                            dismissProgressDialog();
                        }
                    }
                });

            } catch (Exception ex) {
                Log.e(TAG, "error = " + ex.getMessage());
            }

        }
    }

    /**
     * Works like getBillListOnfresh, but asks CommonService for yesterday's bills, so no dates are
     * sent.
     */
    private void getYesTodayBillListOnfresh(int page, int reqCode) {
        if (mFragments == null || mFragments.size() <= 0) {
            return;
        }
        for (int i = 0; i < mFragments.size(); i++) {
            if (mFragments.get(i) == null) continue;
            SaleBillFragment saleBillFragment = (SaleBillFragment) mFragments.get(i);
            int billType = saleBillFragment.getBillTypetab();
            if (reqCode != billType) continue;
            String billTypeStr = CommonService.getBillTypeStr(saleBillFragment.getBillTypetab());
            Long workId = null;
            try {
                if (StringUtils.isNotEmpty(workOperId)) {
                    workId = Long.valueOf(workOperId);
                }
                showProgressDialog();
                CommonService.getInstance().getYestodayBillListByType(billTypeStr, workId, page, consumerId, supplierId, new CommonHandler(i) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 3) {
                            showToast(R.string.msg_net_iserr);
                            dismissProgressDialog();
                        } else {
                            CommonService.BillList billList = (CommonService.BillList) msg.obj;
                            doLoadBillList(billType, getId(), billList);
                            dismissProgressDialog();
                        }
                    }
                });

            } catch (Exception ex) {
                Log.e(TAG, "error = " + ex.getMessage());
            }

        }
    }

    //加载单据到集合类
    private void getBillList(int page, String startDate, String endDate) {
        // Reloads every created tab with the given range and the current filters. Each tab's page
        // counter is reset to 1, and each request shows the progress dialog. A null range is
        // passed through as it is, as doInitFragmentTitleForBillDeliver does.
        if (mFragments == null || mFragments.size() <= 0) {
            return;
        }
        try {
            for (int i = 0; i < mFragments.size(); i++) {
                if (mFragments.get(i) == null) continue;
                SaleBillFragment saleBillFragment = (SaleBillFragment) mFragments.get(i);
                saleBillFragment.setPage(1);
                final int billType = saleBillFragment.getBillTypetab();
                String billTypeStr = CommonService.getBillTypeStr(saleBillFragment.getBillTypetab());
                Long workId = null;
                // Here the try wraps the whole loop, so a non-numeric workOperId stops the loop,
                // and the tabs after it get no request.
                if (StringUtils.isNotEmpty(workOperId)) {
                    workId = Long.valueOf(workOperId);
                }
                showProgressDialog();
                CommonService.getInstance().getBillListByType(billTypeStr, workId, startDate, endDate, page, consumerId, supplierId, new CommonHandler(i) {
                    @Override
                    public void handleMessage(Message msg) {
                        dismissProgressDialog();
                        // Results for a stopped screen are dropped; onRestart loads them again.
                        if (isOnPause) return;
                        if (msg.what != 3) {
                            showToast(R.string.msg_net_iserr);
                        } else {
                            CommonService.BillList billList = (CommonService.BillList) msg.obj;
                            doLoadBillList(billType, getId(), billList);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "error = " + ex.getMessage());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Works with onRestart: while this flag is set, getBillList ignores late results.
        isOnPause = true;
    }

    //加载今天单据到集合类
    private void getTodayBillList(int page) {
        // Reloads page 1 of every created tab with today's bills. The date strings are not read
        // here, so setDate keeps them in step, either before this call at startup or after it in
        // the date popup.
        if (mFragments == null || mFragments.size() <= 0) {
            return;
        }
        try {
            for (int i = 0; i < mFragments.size(); i++) {
                if (mFragments.get(i) == null) continue;
                SaleBillFragment saleBillFragment = (SaleBillFragment) mFragments.get(i);
                saleBillFragment.setPage(1);
                final int billType = saleBillFragment.getBillTypetab();
                String billTypeStr = CommonService.getBillTypeStr(saleBillFragment.getBillTypetab());
                Long workId = null;
                if (StringUtils.isNotEmpty(workOperId)) {
                    workId = Long.valueOf(workOperId);
                }
                showProgressDialog();
                CommonService.getInstance().getTodayBillListByType(billTypeStr, workId, page, consumerId, supplierId, new CommonHandler(i) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 3) {
                            showToast(R.string.msg_net_iserr);
                            dismissProgressDialog();
                        } else {
                            CommonService.BillList billList = (CommonService.BillList) msg.obj;
                            doLoadBillList(billType, getId(), billList);
                            dismissProgressDialog();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "error = " + ex.getMessage());
        }
    }

    //加载昨天单据到集合类
    private void getYesTodayBillList(int page) {
        // Reloads page 1 of every created tab with yesterday's bills. As with today, the date
        // strings are not read, and the date popup calls setDate afterwards.
        if (mFragments == null || mFragments.size() <= 0) {
            return;
        }
        try {
            for (int i = 0; i < mFragments.size(); i++) {
                if (mFragments.get(i) == null) continue;
                SaleBillFragment saleBillFragment = (SaleBillFragment) mFragments.get(i);
                saleBillFragment.setPage(1);
                final int billType = saleBillFragment.getBillTypetab();
                String billTypeStr = CommonService.getBillTypeStr(saleBillFragment.getBillTypetab());
                Long workId = null;
                if (StringUtils.isNotEmpty(workOperId)) {
                    workId = Long.valueOf(workOperId);
                }
                showProgressDialog();
                CommonService.getInstance().getYestodayBillListByType(billTypeStr, workId, page, consumerId, supplierId, new CommonHandler(i) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what != 3) {
                            showToast(R.string.msg_net_iserr);
                            dismissProgressDialog();
                        } else {
                            CommonService.BillList billList = (CommonService.BillList) msg.obj;
                            doLoadBillList(billType, getId(), billList);
                            dismissProgressDialog();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            Log.e(TAG, "error = " + ex.getMessage());
        }
    }


    //系统扩展-自定义日期查询dialog
    private void doShowQueryDateDialog() {
        // Builds the custom range dialog, whose start and end fields open date pickers through
        // onClick. When both fields hold dates, the query button checks that the start is not
        // after the end and that neither date is after today. If either field is empty, the checks
        // are skipped and the empty strings are stored and loaded.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View selectlayout = inflater.inflate(R.layout.dialog_querydate, null);
        builder.setView(selectlayout);
        builder.setTitle(getString(R.string.text_querydate));

        tvStartdate = (TextView) selectlayout.findViewById(R.id.tv_startdate);
        tvEnddate = (TextView) selectlayout.findViewById(R.id.tv_enddate);
        Button btnQuery = (Button) selectlayout.findViewById(R.id.btn_query);
        tvStartdate.setOnClickListener(this);
        tvEnddate.setOnClickListener(this);

        final AlertDialog dialog = builder.create();
        dialog.show();
        btnQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDateStr = tvStartdate.getText().toString();
                String endDateStr = tvEnddate.getText().toString();
                if (StringUtils.isNotEmpty(startDateStr) && StringUtils.isNotEmpty(endDateStr)) {
                    // Both fields are parsed with yyyy-MM-dd, the same pattern setDate writes.
                    Date startDate = Utils.parseDateFormat(startDateStr, "yyyy-MM-dd");

                    Date endDate = Utils.parseDateFormat(endDateStr, "yyyy-MM-dd");
                    if (startDate.after(endDate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                    Date todayDate = Utils.getTodayDate();
                    if (startDate.after(todayDate)) {
                        showToast(getString(R.string.msg_query_startdate));
                        return;
                    }
                    // For example, an end date of tomorrow passes the start-versus-end check but
                    // stops here with msg_query_enddate, and nothing loads.
                    if (endDate.after(todayDate)) {
                        showToast(getString(R.string.msg_query_enddate));
                        return;
                    }
                    if (startDate.after(endDate)) {
                        showToast(getString(R.string.msg_querydate));
                        return;
                    }
                }
                // The local strings shadow the fields, so they are copied here. onGetBillList and
                // onActivityResult reuse them for later loads.
                ViewAllBillActivity.this.startDateStr = startDateStr;
                ViewAllBillActivity.this.endDateStr = endDateStr;
                getBillList(1, startDateStr, endDateStr);
                dialog.dismiss();
            }
        });
    }


    // 弹出日期选择框
    private void doShowDatePickerDialog(final int type) {

        // Opens a date picker. A what of 1 carries the picked date string, which goes to the start
        // field for OTHER_START and to the end field for any other type.
        ViewUtils.showDatePickerDialog(this, new com.calnoren.saas.commons.MyHandler() {

            @Override
            public void onHandleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        String dateStr = (String) msg.obj;
                        if (type == DateType.OTHER_START.getType()) {
                            tvStartdate.setText(dateStr);
                        } else {
                            tvEnddate.setText(dateStr);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns the position of the tab whose bill type equals the BILL_TYPE extra when the screen
     * comes from a visit. Returns -1 when there is no intent, no visit flag, no extra or no
     * matching tab. Tabs are walked in order and the walk stops at the first match, so fragments
     * after it stay uncreated.
     */
    int getNeedSetPage() {
        Intent intent = getIntent();
        if (intent == null) {
            return -1;
        }
        boolean isFromVisit = getIntent().getBooleanExtra(IS_FROM_VISIT, false);
        // -1 is the default when BILL_TYPE is absent, and it skips the search.
        int billType = getIntent().getIntExtra(BILL_TYPE, -1);
        if (isFromVisit && billType != -1) {
            for (int i = 0; i < mFragments.size(); i++) {
                Fragment fragment = mFragments.get(i);
                // A null placeholder is filled here as getItem would, so every tab can match
                // BILL_TYPE.
                if (fragment == null) {
                    fragment = createFragment(billids.get(i), mFragmentTitles.get(i));
                    mFragments.set(i, fragment);
                }
                if (fragment instanceof SaleBillFragment) {
                    int curBillType = ((SaleBillFragment) fragment).getBillTypetab();
                    if (curBillType == billType) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    //设置viewpager
    void doSetViewPage() {
        // Builds the adapter over the current parallel lists, then picks the first page. Page 1 is
        // used when the saved index is 1, otherwise page 0; the tab found by getNeedSetPage, if
        // any, wins over both.
        adapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if (lastSelectPageRec == 1) {
            viewPager.setCurrentItem(lastSelectPageRec);
        } else {
            viewPager.setCurrentItem(0);
        }
        int needSetPage = getNeedSetPage();
        if (needSetPage >= 0) {
            viewPager.setCurrentItem(needSetPage);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Only tabs whose title exactly equals the bare array_list_title2 or array_list_title1
            // are saved, as 0 and 1. Once doLoadBillList has appended a count, a title no longer
            // matches.
            @Override
            public void onPageSelected(int i) {
                if (mFragmentTitles == null) return;
                if (StringUtils.isNotEmpty(mFragmentTitles.get(i)) && mFragmentTitles.get(i).equals(getString(R.string.array_list_title2))) {
                    SharedPreferenceUtil.putInt(ViewAllBillActivity.this, "save_view_bill_last_index", 0);
                } else if (StringUtils.isNotEmpty(mFragmentTitles.get(i)) && mFragmentTitles.get(i).equals(getString(R.string.array_list_title1))) {
                    SharedPreferenceUtil.putInt(ViewAllBillActivity.this, "save_view_bill_last_index", 1);
                }
                // Reshapes the filter popup for the new page. Purchase-order tabs get the supplier
                // filter, inventory and cost-pay tabs get neither filter, and all other tabs get
                // the customer filter.
                if (salemansPopup != null) {
                    String fragmentTitle = mFragmentTitles.get(i);
                    if (StringUtils.isNotEmpty(fragmentTitle) && fragmentTitle.contains(getString(R.string.label_purchase_order))) {
                        if (salemansPopup.isContains(consItem)) {
                            salemansPopup.removeAction(consItem);
                        }
                        if (!salemansPopup.isContains(supplierItem)) {
                            salemansPopup.addAction(supplierItem);
                        }
                    } else if (StringUtils.isNotEmpty(fragmentTitle) && (fragmentTitle.contains(getString(R.string.inventory_bill)) || fragmentTitle.contains(getString(R.string.text_cost_pay)))) {
                        if (salemansPopup.isContains(supplierItem)) {
                            salemansPopup.removeAction(supplierItem);
                        }
                        if (salemansPopup.isContains(consItem)) {
                            salemansPopup.removeAction(consItem);
                        }
                    } else {
                        if (!salemansPopup.isContains(consItem)) {
                            salemansPopup.addAction(consItem);
                        }
                        if (salemansPopup.isContains(supplierItem)) {
                            salemansPopup.removeAction(supplierItem);
                        }
                    }
                    // Refreshes the popup's list after the add and remove calls.
                    salemansPopup.updateAdapter();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Links the tabs to the pager, so labels come from getPageTitle and are redrawn on each
        // notifyDataSetChanged.
        tabLayout.setupWithViewPager(viewPager);
    }


    //根据单据类型初始化Fragment标题-配置单据需要显示的标题
    private void doInitFragmentTitleForBillSummary() {
        // For a visit, the range, customer and salesman come from the extras, and the button
        // switches to other mode before a full load. Otherwise the range is set to today and
        // today's bills load.
        if (mIsFromVisit) {
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra gives null. A null range is sent as it is, and a null salesman
                // id means no salesman filter.
                startDateStr = intent.getStringExtra(START_DATE_STR);
                endDateStr = intent.getStringExtra(END_DATE_STR);
                consumerId = intent.getStringExtra(CONSUMER_ID);
                workOperId = intent.getStringExtra(SALESMAN_ID);
                rightBtn.setText(R.string.text_other);
                rightBtn.setTag(DateType.OTHER.getType());
                getBillList(1, startDateStr, endDateStr);
            } else {
                setDate(DateType.TODAY.getType());
                getTodayBillList(1);
            }
        } else {
            setDate(DateType.TODAY.getType());
            getTodayBillList(1);
        }
    }

    /**
     * The delivery screen starts in other mode with a null range. setDate does nothing for OTHER,
     * so the stored strings keep their initial empty values while the first request sends null.
     */
    private void doInitFragmentTitleForBillDeliver() {
        setDate(DateType.OTHER.getType());
        getBillList(1, null, null);
    }

    
    /**
     * Back finishes with a slide-out animation. The date and filter buttons do nothing when their
     * popups were never built. The two date fields open pickers for the custom range dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.navbar_right_btn:
                if (titlePopup != null) {
                    titlePopup.show(v, -100, 10);
                }
                break;
            case R.id.navbar_right_more:
                if (salemansPopup != null) {
                    salemansPopup.show(v, 10);
                }
                break;
            case R.id.tv_enddate:
                doShowDatePickerDialog(DateType.OTHER_END.getType());
                break;
            case R.id.tv_startdate:
                doShowDatePickerDialog(DateType.OTHER_START.getType());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Maps a right id to the tab's fragment, and the first matching branch wins. Most ids give a
     * SaleBillFragment with the matching bill type. BILL_04, BILL_16 and BILL_17 give a
     * MoveBillFragment only when the title equals the expected string. BILL_07, BILL_11 and
     * MANAGE_02 get their own fragment types, and an unmatched id gets a plain Fragment.
     */
    private Fragment createFragment(int billTypetab, String title) {
        if (AllRights.RightId.BILL_01.getId() == billTypetab) {//订单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.ORDER.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_02.getId() == billTypetab) {//正常单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.NORMAL.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_03.getId() == billTypetab) {//拒收单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.REJECTED.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_04.getId() == billTypetab && getString(R.string.text_diaobo).equals(title)) {//调拨单
            MoveBillFragment moveBillFragment = new MoveBillFragment();
            moveBillFragment.setBillType(BillType.MOVE.getValue());
            return moveBillFragment;
        } else if (AllRights.RightId.BILL_16.getId() == billTypetab && getString(R.string.text_move2ship).equals(title)) {//调出单
            MoveBillFragment moveBillFragment = new MoveBillFragment();
            moveBillFragment.setBillType(BillType.MOVE_SHIP.getValue());
            return moveBillFragment;
        } else if (AllRights.RightId.BILL_17.getId() == billTypetab && getString(R.string.text_move2stock).equals(title)) {//调入单
            MoveBillFragment moveBillFragment = new MoveBillFragment();
            moveBillFragment.setBillType(BillType.MOVE_STOCK.getValue());
            return moveBillFragment;
        } else if (AllRights.RightId.BILL_05.getId() == billTypetab) {//货款单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.PAID.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_12.getId() == billTypetab) {//订金单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.PAY_ADVANCE.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_13.getId() == billTypetab) {//进货单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.PURCHASE_ORDER.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_07.getId() == billTypetab) {//费用单
            return new CostPayFragment();
        } else if (AllRights.RightId.BILL_09.getId() == billTypetab) {//拒单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.REJECTED_ORDER.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_10.getId() == billTypetab) {//预订单
            SaleBillFragment saleBillFragment = new SaleBillFragment();
            saleBillFragment.setBillTypetab(BillType.PRE_ORDER.getValue());
            return saleBillFragment;
        } else if (AllRights.RightId.BILL_11.getId() == billTypetab) {//费用协议单
            return new CostAgreementFragment();
        } else if (AllRights.RightId.MANAGE_02.getId() == billTypetab) {//库存查询
            return new StockReportFragment();
        } else if (AllRights.RightId.BACK_BILL.getId() == billTypetab) {//返单
            return new SaleBillFragment().setBillTypetab(BillType.BACK_BILL.getValue());
        } else if (AllRights.RightId.LOAN_BILL.getId() == billTypetab) {//借货单
            return new SaleBillFragment().setBillTypetab(BillType.LOAN_BILL.getValue());

        } else {
            return new Fragment();
        }
    }

    /**
     * Applies a picked customer or supplier and reloads every created tab with the current range.
     * Results without data, or with other request or result codes, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
            //设置顾客再重新加载单据
            consumerId = data.getStringExtra("id");
            getBillList(1, startDateStr, endDateStr);
        }
        if (data != null && Constants.SUPPLIER_REQUESTCODE == requestCode && resultCode == Constants.SUPPLIER_RESULTCODE) {
            //设置供应商再重新加载单据
            Supplier supplier = (Supplier) data.getSerializableExtra("RESULT_SUPPLER");
            // A returned null supplier clears the filter to null, which is also sent with later
            // requests.
            if (supplier != null) supplierId = String.valueOf(supplier.getId());
            else supplierId = null;
            getBillList(1, startDateStr, endDateStr);
        }
    }

    /**
     * Reads the activity's parallel lists directly, so its count and titles follow later changes
     * to them after notifyDataSetChanged.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String title = mFragmentTitles.get(position);
            Integer billid = billids.get(position);
            // Fragments are created when the pager first asks for a position, unless
            // getNeedSetPage filled the slot earlier, and the result is stored back in
            // mFragments. Until then the slot stays null, and the loading loops
            // skip or cannot reach that tab.
            if (mFragments.get(position) == null) {
                mFragments.set(position, createFragment(billid, title));
            }
            return mFragments.get(position);

        }

        @Override
        public int getCount() {
            // Null slots are counted too, so every tab shows before its fragment exists.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }


    /**
     * 根据选择的时间来设置时间
     */
    private void setDate(int type) {
        // Stores one day in both date strings for today or yesterday, formatted as yyyy-MM-dd from
        // the device clock. Any other type leaves both strings unchanged. For example, choosing
        // yesterday puts the calendar day before the current one into both the start and the end
        // string.
        if (type == DateType.YESTODAY.getType()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);
            String dateStr = Utils.parseDate(c.getTime(), "yyyy-MM-dd");
            startDateStr = dateStr;
            endDateStr = dateStr;
        } else if (type == DateType.TODAY.getType()) {
            Calendar c = Calendar.getInstance();
            // Adding zero days leaves the calendar at the current time.
            c.add(Calendar.DAY_OF_MONTH, 0);
            String dateStr = Utils.parseDate(c.getTime(), "yyyy-MM-dd");
            startDateStr = dateStr;
            endDateStr = dateStr;
        }

    }

    /**
     * Values stored as the int tag on rightBtn and passed to setDate and doShowDatePickerDialog;
     * the code compares them only through getType.
     */
    public enum DateType {
        //今天0，1昨天，2其他，3开始日期，4结束日期
        TODAY(0),
        YESTODAY(1),
        OTHER(2),
        OTHER_START(3),
        OTHER_END(4);
        /**
         * Set once per constant by the constructor; this int is what rightBtn's tag holds.
         */
        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private DateType(int type) {
            this.type = type;
        }
    }
}
