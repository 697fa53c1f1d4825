/*
 * Runs an editable loan-type bill screen. It loads a bill from the local draft, a stored local row
 * or the server, shows its detail rows in a list under a header form, and saves edits to local
 * bills through the loan-bill DAOs. The header views also hold state: the customer text's tag
 * holds the consumer id and the warehouse text's tag holds the warehouse id, and
 * insertOrReplaceSaleBill copies both into the bill, together with the total read back from the
 * total label. Row changes therefore recompute the total label before the bill is saved. Goods
 * arrive through a static hand-off list read in onResume, and a snapshot of the rows is published
 * to a static field for stock checks. Submission, red reversal, copying, printing and approval go
 * through services whose replies come back through Android handlers.
 */
package com.calnoren.saas.mvp.billLoan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.sum.library.view.sheet.DialogChooseView;
import com.sum.library.view.widget.PubEmptyView;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.utils.BuglyPostException;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.LoanBillDao;
import com.calnoren.saas.dao.LoanBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.ui.PrintActivity;
import com.calnoren.saas.ui.SelectCustomerActivity;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.ClickLineSpan;
import com.calnoren.saas.view.ConfirmAndCheckDialog;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import com.selronix.voicerecognized.event.RecognizedEvent;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the concrete bill screens. A subclass returns its bill type from getBillType,
 * runs its own setup in the no-argument onCreate after all base setup, fills extra header fields
 * in updateBillInfo and performs approval in billApprove. The activity itself handles the back and
 * overflow buttons through onClick.
 */
public abstract class BaseChangeBillActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoanBillActivity";
    /**
     * Search box whose soft keyboard is closed when the screen is left and after each submit
     * request.
     */
    @BindView(R.id.et_goods_search)
    protected EditText goodsSearch;
    protected SaleBillAdaptor adapter;
    protected TextView tvCK, tv_bill_bottom_other_info, tv_all_remark, tv_tag3_name, tv_tag3_tip;
    protected PubEmptyView mEmptyView;
    protected ImageView iv_clear;
    /**
     * Starts true in onCreate and is turned off by signedLimit when the company requires billing
     * after a customer visit. selectCustomer then shows a toast instead of opening the picker.
     */
    private boolean isSupportSelectConsumer;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    /**
     * Bill date and bill number labels in the list header, filled by setBillDateAndBillNo.
     */
    TextView salebilldate, salebillid;
    TextView tvNoBackAmount;
    private InputEditText redRemark;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.id_img_state)
    ImageView imgState;
    @BindView(R.id.rl_bottom)
    View rlBottom;
    private StoreService storeService;
    private TitlePopup titlePopup;
    private TextView tvSelectck;
    /**
     * Key read from the lid extra. A value of -1 means no bill was named, so the draft for this
     * bill type is loaded or created. Otherwise it is a local row key, or a server id when the
     * screen was opened from the bill summary.
     */
    private Long billId;
    /**
     * Suppresses the customer remark toast on the first call of alertConsumerShowRemark. That
     * first call happens while the form is first filled, so opening a bill shows no toast but
     * later customer changes do.
     */
    private boolean isFirstTip = true;
    /**
     * Gate for every editing path. It is cleared when the bill is submitted, audited or in a
     * server state, or when it was opened from the bill summary. In the summary case it is set
     * again only when the user may approve an unapproved bill.
     */
    protected boolean isSupportModify = true;
    private EditText viewNum4;
    private CustomDialogSingleton customDialog4;
    /**
     * Set from getBillType in onCreate; if it stays -1, the rest of setup is skipped.
     */
    protected int billType = -1;
    protected int intentType = -1;
    private View rl_00012;
    /**
     * Same list instance the adapter was built with in initListView, so adding, removing or
     * clearing here is what the list shows after notifyDataSetChanged. For summary bills
     * doLoadSaleBillDetails swaps in the server's rows and hands that list to the adapter.
     */
    protected List<SaleBillDetail> listSaleBillDetails;
    protected SaleBill saleBill;
    /**
     * Bill number and local key given to new detail rows when the screen started without a bill
     * id. They come from an existing draft in onCreate, or are set when createSaleBill first
     * creates and inserts the bill.
     */
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;
    private LoanBillDao saleBillDao;
    private LoanBillDetailDao saleBillDetailDao;
    private WarehouseDao warehouseDao;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    protected View ll_back_time;
    /**
     * Index into listSaleBillDetails, already shifted past the list header. A value of -1 means no
     * row is being edited, and doDelGood then does nothing.
     */
    protected int curModifyPosition = -1; //当前修改的商品行位置
    /**
     * Its tag carries the chosen consumer id, read by getConsumerId and insertOrReplaceSaleBill.
     * Many checks treat a null, empty or "0" tag as no customer.
     */
    protected TextView seCustomer;
    private BluetoothService mService = null;
    private ConfirmAndCheckDialog mSaveDialog;
    private Long consumerIdFromVisit;
    private String consumerNameFromVisit;
    /**
     * Set just before the submit request and cleared in the request's onAfter. A save arriving
     * while it is set logs an event and returns without posting.
     */
    private volatile boolean isSavingBill = false;
    /**
     * Default price type, replaced by the stored bill's non-empty price type whenever getPriceType
     * runs.
     */
    public String priceType = "pricestructure";
    /**
     * Null until setSettleMethod or getSettleMethod fills it; once set, getSettleMethod returns it
     * without asking the service again.
     */
    private Integer settleMethod; //结算方式 1正常销售 2月结
    /**
     * Chooses what a successful red reversal does next. True copies the bill into a new draft;
     * false only shows the server message.
     */
    private boolean isDoRedMod = false;
    @BindView(R.id.try_voice_img)
    ImageView mTryImg;
    /**
     * Footer showing the row count and total quantity. It is inflated on the first
     * doLoadTotalQuantity call and then added to or removed from the list as rows appear and
     * disappear.
     */
    private View footerView = null;

    /**
     * Receives the red-reversal result. Any code other than the success code shows the message. A
     * failure whose message starts with the fixed prefix checked below still sets the local red
     * flag and closes the screen. On success the flag is set, then either a draft copy is made or
     * the message is shown, and the screen closes.
     */
    @SuppressLint("HandlerLeak")
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(android.os.Message msg) {
            String info = msg.getData().getString("info");
            dismissProgressDialog();
            if (msg.what != SaleBillService.REDBILLBYID_OK) {
                showToast(info, true);
                if (!TextUtils.isEmpty(info) && info.startsWith("此单据已红冲")) {
                    updateRedFlag();
                    finishThis();
                }
                return;
            }

            // The flag is set before copying so the stored original stays reversed.
            // copyOnRedDashed then gives its clone red flag 0.
            updateRedFlag();
            if (isDoRedMod) {
                printOpLog("冲改成功");
                copyOnRedDashed();
            } else {
                printOpLog("红冲成功");
                showToast(info, true);
            }
            finishThis();
        }

    };

    /**
     * Marks the bill as red-reversed in memory and in the local store. A locally edited bill is
     * updated only if its row still exists. A summary bill came from the server, so its local copy
     * is looked up by bill number, UUID and company id and updated when found. Any failure is sent
     * to the crash reporter instead of being thrown.
     */
    private void updateRedFlag() {
        saleBill.setRedFlag(1);
        if (!isBillSummary()) {
            if (saleBillDao.load(saleBillDao.getKey(saleBill)) != null) {
                saleBillDao.update(saleBill);
            }
        } else {
            try {
                SaleBill bill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), String.valueOf(saleBill.getCid()));
                if (bill != null) {
                    bill.setRedFlag(1);
                    saleBillDao.update(bill);
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new BuglyPostException(e));
            }
        }
    }

    /**
     * Dialog for the reversal remark, kept so doRedRemark can dismiss it after sending the
     * request.
     */
    private AlertDialog redDialog = null;

    /**
     * Receives the button result of the reversal remark dialog. Codes 2 and 102 both go on to
     * validate the remark and send the reversal. Code 101 closes the progress dialog and shows a
     * network error, and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler redRemarkHandler = new MyHandler() {
        @Override
        public void onHandleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                case 102:
                    doRedRemark();
                    break;

                case 101:
                    dismissProgressDialog();
                    showToast(R.string.msg_net_iserr);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the screen in a fixed order: read the extras, set up the list and header, open the
     * DAOs, resolve the bill, fill the form and build the menu. Read-only restrictions come only
     * after that, because filling the form is what clears isSupportModify for locked states. The
     * visit customer, the customer-select limit, the remark row, the rights and the subclass hook
     * follow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without an intent there is no bill to show, so the screen closes with the back
        // animation.
        Intent it = getIntent();
        if (it == null) {
            finishCurrent();
            return;
        }

        billId = it.getLongExtra("lid", -1L);
        billType = getBillType();
        intentType = it.getIntExtra("intentType", -1);
        Log.i(TAG, "onCreate billId:" + billId + ", billType:" + billType + ", intentType:" + intentType);
        // A subclass reporting -1 stops setup here, leaving the list, DAOs and bill uninitialised.
        if (-1 == billType) {
            return;
        }
        // Published to a static so other code can read how this screen was opened.
        Constants.INTENT_TYPE_VALUE = intentType;

        // Runs after billType and intentType are read because the adapter is configured with both.
        // It also creates the header views that every later step reads.
        initListView();

        isSupportSelectConsumer = true;
        // Customer the user is currently signed in to on a visit. A missing id becomes 0, which
        // the checks below treat as no visit customer.
        consumerIdFromVisit = AppCache.getInstance().getCurSignedCustomerId();
        if (consumerIdFromVisit == null) {
            consumerIdFromVisit = 0L;
        }
        consumerNameFromVisit = AppCache.getInstance().getCurSignedCustomerName();

        // The DAOs must be open before the store service is created, because it receives the
        // warehouse table.
        initDao();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog(1);
        initDialog();
        initView();
        // No bill id: the draft of this bill type is reused. A draft the service calls new gets
        // its customer pre-filled and an in-memory bill. An existing draft hands its number and
        // key to new rows.
        if (billId == -1) {
            saleBill = saleBillDao.getDraft(billType);
            if (SaleBillService.getInstance().isNewBill(saleBill)) {
                // When billing must follow a visit, the signed-in customer is used as is, even if
                // its id or name is missing. Otherwise it is used only when both the id and the
                // name are present.
                if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
                    //设置为拜访后开单
                    seCustomer.setText(AppCache.getInstance().getCurSignedCustomerName());
                    seCustomer.setTag(AppCache.getInstance().getCurSignedCustomerId());
                } else {
                    if ((0 != consumerIdFromVisit) && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                        seCustomer.setText(consumerNameFromVisit);
                        seCustomer.setTag(consumerIdFromVisit);
                    }
                }
                Consumer consumer = getConsumer(consumerIdFromVisit);
                if (consumer != null) {
                    refreshSettleConsumerInfo(consumer.getSettleConsumerId(), consumer.getSettleConsumerName());
                }
                // The row list is still empty here, so the new bill exists only in memory until
                // the first row is added.
                createSaleBill();
                setSettleMethodOnChangeConsumer();
            } else {
                billNo4FirstAdd = saleBill.getBillNo();
                lid4FirstAdd = saleBill.getLid();
            }
        } else {
            // Summary bills are fetched from the server asynchronously, so saleBill is still null
            // when initSetDataToForm runs right after this. The response handler fills the form
            // again.
            if (isBillSummary()) {
                initForBillSummary();
            } else {
                saleBill = saleBillDao.load(billId);
            }
        }
        initSetDataToForm();
        initMenuData();

        // Read-only view: the bottom bar is hidden, and a submitted or audited bill that has not
        // been reversed shows a warning. Submitted bills also lose the submit button, and the
        // state stamp is shown.
        if (!isSupportModify) {
            rlBottom.setVisibility(View.GONE);
            if (saleBill != null) {
                if ((saleBill.getState() == Constants.BillState.SUBMIT.getValue() ||
                        saleBill.getState() == Constants.BillState.AUDIT.getValue()) && saleBill.getRedFlag() == 0) {
                    showToast(R.string.msg_not_update);
                }
                if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
                    rightBtn.setVisibility(View.GONE);
                }
                setIconInBillState();
            }
        }

        // A new bill opened while signed in to a visit customer. If the bill already shows a
        // different real customer, the switch is confirmed by dialog when the bill belongs to the
        // user's company, or made directly otherwise. With no customer set, the visit customer is
        // applied without asking. Switching deletes every row.
        if ((billId == -1) && (saleBill != null) && (0 != consumerIdFromVisit) &&
                StringUtils.isNotEmpty(consumerNameFromVisit)) { // 当去客户拜访登签以后，在业务单据列表点击添加按钮

            if (seCustomer.getTag() != null && !StringUtils.isEmpty(seCustomer.getTag().toString()) &&
                    !"0".equals(seCustomer.getTag().toString())) {
                if (!consumerNameFromVisit.equals(seCustomer.getText().toString())) {
                    try {
                        if (AppCache.getInstance().getUser().getCid().equals(saleBill.getCid())) {
                            DialogHelper.showDialog(mContext,
                                    getString(R.string.msg_drah_text, consumerNameFromVisit),
                                    v -> {
                                        initConsumer();
                                        alertConsumerShowRemark();
                                    });
                        } else {
                            initConsumer();
                            alertConsumerShowRemark();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                initConsumer();
            }

        }

        signedLimit();

        updateRemarkState();

        // The remark row reopens the remark dialog for any loaded bill that is not in server-audit
        // state.
        rl_00012.setOnClickListener(v -> {
            if ((saleBill != null) && (saleBill.getState() != Constants.BillState.SERVER_AUDIT.getValue())) {
                remark();
            }
        });

        RightManger.getInstance(this).loadRight(billType, this);

        // Speech entry buttons are hidden on this screen.
        findViewById(R.id.speech_btn).setVisibility(View.GONE);
        mTryImg.setVisibility(View.GONE);

        // The subclass hook runs last, when the bill, form, menu and rights are all in place.
        onCreate();
    }

    /**
     * Hides the soft keyboard on every touch before normal dispatch, so tapping anywhere dismisses
     * it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bill type constant of the concrete screen; -1 aborts setup in onCreate.
     */
    protected abstract int getBillType();

    /**
     * Subclass setup, called at the end of onCreate(Bundle). It is not reached when the intent is
     * missing or the bill type is -1.
     */
    protected abstract void onCreate();

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Opens a server bill read-only. It hides submit, shows the overflow menu unless the bill was
     * opened from history, and loads the bill by billId and type string. On success the form is
     * filled. An unapproved bill becomes editable with an approve button when the user holds
     * approval right, an approved bill gets the reversal entries, and an unapproved bill of a
     * deletable type gets a delete entry. Delete or error replies show a toast and close the
     * screen. The progress dialog closes after every reply code.
     */
    @SuppressLint("HandlerLeak")
    private void initForBillSummary() {
        isSupportModify = false;
        rightBtn.setVisibility(View.GONE);
        if (isHistoryBill()) {
            rightMore.setVisibility(View.GONE);
        } else {
            rightMore.setVisibility(View.VISIBLE);
        }

        String type = CommonService.getBillTypeStr(billType);

        showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(billId, type, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case CommonService.GETBILLINFO_OK:
                        saleBill = (SaleBill) msg.obj;
                        setIconInBillState();
                        initSetDataToForm();
                        if (isBillSummary() && (saleBill.getApproveFlag() == 0)) {
                            if (RightManger.getInstance(mContext).hasApproveRight(billType)) {
                                modifyBill();

                                rightBtn.setVisibility(View.VISIBLE);
                                rightBtn.setText(getString(R.string.text_audioing));
                                rightBtn.setOnClickListener(v -> {
                                    approve();
                                });
                            }
                        } else if (saleBill.getApproveFlag() == 1) {
                            addRedMenu();
                        }

                        if ((isBillSummary()) && (saleBill.getApproveFlag() == 0) &&
                                CommonService.isBillDeleteAble(billType)) {
                            titlePopup.addAction(new ActionItem(mContext, R.string.text_delete,
                                    R.drawable.icon_item_delete));
                        }

                        break;
                    case CommonService.GETBILLINFO_DELETE:
                    case CommonService.GETBILLINFO_ERROR:
                        showToast(msg.obj.toString(), true);
                        finish();
                        break;

                    default:
                        break;
                }
                dismissProgressDialog();
            }

            // Turns the read-only server bill into an editable one. It snapshots the rows for
            // stock checks and sets the editable flag before rebuilding the menu, so initMenuData
            // adds the editing entries. It then refreshes the bill's total field and shows the
            // bottom bar.
            private void modifyBill() {
                initUnApproveDetailS();
                isSupportModify = true;
                titlePopup.cleanAction();
                initMenuData();
                updatePayInfo();
                rlBottom.setVisibility(View.VISIBLE);
                preCheckStock();
            }
        });
    }

    /**
     * Builds the list header with the customer, warehouse, bill number, date, remark and loan-left
     * rows. It wires the customer and warehouse rows to their pickers and attaches the adapter to
     * the shared detail list. An item click opens the modify dialog for one row.
     */
    private void initListView() {
        // This view is added as the list header, so it takes list position 0 and shifts every row
        // down by one.
        View footerView = LayoutInflater.from(this).inflate(R.layout.bill_logan_list_header, null);
        View ll_sele_coustom = footerView.findViewById(R.id.ll_sele_coustom);
        ll_sele_coustom.setOnClickListener(v -> selectCustomer());
        View ll_selectck = footerView.findViewById(R.id.ll_selectck);
        ll_selectck.setOnClickListener(v -> selectCk());

        tvNoBackAmount = footerView.findViewById(R.id.tv_noBackAmount);
        rl_00012 = footerView.findViewById(R.id.rl_00012);
        seCustomer = footerView.findViewById(R.id.tv_customer);
        tv_all_remark = footerView.findViewById(R.id.tv_all_remark);
        tvSelectck = footerView.findViewById(R.id.tv_selectck);
        salebillid = footerView.findViewById(R.id.tv_salebillid);
        salebilldate = footerView.findViewById(R.id.tv_salebilldate);
        tvCK = footerView.findViewById(R.id.tv_ck);
        tv_tag3_tip = footerView.findViewById(R.id.tv_tag3_tip);
        tv_tag3_name = footerView.findViewById(R.id.tv_tag3_name);

        ll_back_time = footerView.findViewById(R.id.ll_back_time);
        iv_clear = footerView.findViewById(R.id.iv_clear);


        listView.addHeaderView(footerView);
        listSaleBillDetails = new ArrayList<>();
        adapter = new SaleBillAdaptor(this, listSaleBillDetails);
        // The adapter's new-add display is enabled only for normal and order bill types.
        if (Constants.BillType.NORMAL.getValue() == billType ||
                Constants.BillType.ORDER.getValue() == billType) {
            adapter.setShowNewAdd(true);
        }
        adapter.setBillType(billType);
        adapter.setIntentType(intentType);

        listView.setAdapter(adapter);
        // Maps a list position to a row. Position 0 is the header and position size+1 is the item
        // footer, and both are ignored. With three rows, positions 1 to 3 become rows 0 to 2.
        // Position 4, the footer, gives realPosition 3, which equals the size, so the click
        // returns. Editing needs a modifiable bill and a chosen warehouse.
        listView.setOnItemClickListener((parent, view, position, id) -> {

            if (!isSupportModify) {
                return;
            }
            if (position == 0) {
                return;
            }
            int realPosition = position -  1;
            if (realPosition == listSaleBillDetails.size()) {
                return;
            }

            final Long warehouseId = getWarehouseId();
            if (String.valueOf(warehouseId).equals("0")) {
                ToastUtils.showLong("请选择仓库");
                return;
            }
            initUnApproveDetailS();

            curModifyPosition = realPosition;
            final SaleBillDetail billDetail = listSaleBillDetails.get(realPosition);
            // A row whose goods is gone from the local table cannot be edited, so the user is
            // offered deleting it; curModifyPosition is already set for doDelGood.
            Goods goods = goodsDao.load(billDetail.getGoodsId());
            if (goods == null) {
                showDelSaleBillDetailDialog();
                return;
            } else {
                // The goods copy receives the row's production date, its date source and whether
                // it is a return line, so the dialog opens with the row's values.
                goods.productionDateSource = billDetail.productionDateSource;
                goods.setDisPlayProductDate(billDetail.getProductionDate());
                goods.setBack(SaleBillService.getInstance().isRejectGoodOnSale(billDetail, billType));
            }

            Long onSaleWarehouseLid = getWarehouseId();
            ModGoodForBillHelper helper = new ModGoodForBillHelper(mContext, billType, onSaleWarehouseLid);
            //商品修改dialog
            ModifyLoanBillGoodsDialog modGoodsDialog = new ModifyLoanBillGoodsDialog(mContext);
            modGoodsDialog.params(getConsumerId(), getWarehouseId(), tvSelectck.getText().toString(),
                    saleBill, billDetail, goods, null, billType, intentType, helper)
                    .callback(new BaseChangeBillModifyGoodsCallback(this)).show();

            // The edited row loses its new-add mark and becomes the adapter's selected row.
            billDetail.isNewAdd = false;
            adapter.setSelectItem(realPosition);
            adapter.notifyDataSetChanged();


        });

    }

    /**
     * Shows the customer's outstanding loan amount under the header. The line is hidden when there
     * is no known customer, and when the service replies with an amount of zero or the 6001 code.
     * Any other amount is shown as a clickable line.
     */
    @SuppressLint("HandlerLeak")
    private void getConsumerLoanLeftAmount() {
        long consumerId = getConsumerId();
        if (consumerId <= 0) {
            tvNoBackAmount.setVisibility(View.GONE);
            return;
        }
        BillService.getInstance().getConsumerLoanLeftAmount(consumerId, new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    // 返回剩余数量
                    case 6000:
                        // The amount arrives boxed in msg.obj and is unboxed by the cast.
                        double leftAmount = (double) msg.obj;
                        if (leftAmount == 0) {
                            tvNoBackAmount.setVisibility(View.GONE);
                        } else {
                            updateLoanLeftAmount(leftAmount);
                        }
                        break;
                    case 6001:
                        tvNoBackAmount.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Formats the amount into a clickable span. Tapping it checks the loan-bill view right, then
     * opens the bill summary for this customer from the fixed start date in the call to today.
     * LinkMovementMethod lets the span receive taps, and the transparent highlight hides the press
     * colour. An empty result hides the line.
     */
    private void updateLoanLeftAmount(double leftAmount) {
        SpanUtils spanUtils = new SpanUtils();
        spanUtils.append(getString(R.string.lable_loan_left, NumberUtils.formatMin2WithSeparator(leftAmount)))
                .setClickSpan(new ClickLineSpan(BaseChangeBillActivity.this) {
                    @Override
                    public void onClick(@NonNull View widget) {

                        if (!RightManger.getInstance().hasViewRight(Constants.BillType.LOAN_BILL.getValue())) {
                            showToast(R.string.tip_no_right_loan_bill);
                            return;
                        }
                        BillSummaryActivity.openFromLoanLeft(BaseChangeBillActivity.this, getConsumerId(), "2020-08-01",
                                DateUtils.parseDate(new Date(), "yyyy-MM-dd"));
                    }
                });
        SpannableStringBuilder spannableString = spanUtils.create();
        if (spannableString.length() > 0) {
            tvNoBackAmount.setVisibility(View.VISIBLE);
            tvNoBackAmount.setText(spannableString);
            tvNoBackAmount.setMovementMethod(LinkMovementMethod.getInstance());
            tvNoBackAmount.setHighlightColor(Color.TRANSPARENT);
        } else {
            tvNoBackAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Applies a confirmed edit from the modify dialog in the required order. The row is persisted
     * and the total label recomputed, then the bill is saved, reading its total back from that
     * label, and the footer is refreshed.
     */
    public void onConformModifyGoods(SaleBillDetail modifyResult) {
        insertOrReplaceSaleBillDetail(modifyResult);
        countAmount();
        insertOrReplaceSaleBill();
        doLoadTotalQuantity();
        preCheckStock();
        adapter.notifyDataSetChanged();
    }

    @ButtonRight(id = "545;552", rightId = "282;283")
    public View getRight_save() {
        return rightBtn;
    }

    @ButtonRight(id = "543;550", rightId = "282;283", title = R.string.text_print)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "548;555", rightId = "282;283", title = R.string.text_red)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    @ButtonRight(id = "548;555", rightId = "282;283", title = R.string.text_red_mod)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "548;555", rightId = "282;283", title = R.string.lable_copy_menu)
    public TitlePopup getRight_redCopy() {
        return titlePopup;

    }

    /**
     * Fills the overflow menu. An editable bill gets remark, clear-all and print. A read-only
     * local bill gets the reversal entries when submitted, plus print. Clicks are dispatched by
     * comparing the item title with the string resources, so two actions must not share a title.
     */
    private void initMenuData() {
        if (isSupportModify) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
            addPrintMenu();
        } else {
            // Summary bills get their reversal entries from the server reply in initForBillSummary
            // instead.
            if (!isBillSummary()) {
                if (isBillSubmit()) {
                    addRedMenu();
                }
            }
            addPrintMenu();
        }


        titlePopup.setItemOnClickListener((item, position) -> {
            if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                remark();
            } else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                DialogHelper.showDialog(this, getString(R.string.msg_clear_salebill),
                        v -> {
                            printOpLog("确定清空明细行");
                            doClearList();
                        });

            } else if (item.mTitle.equals(getString(R.string.text_print))) {
                print();
            } else if (item.mTitle.equals(getString(R.string.text_red))) {
                normalRed();
            } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {
                normalRedMod();
            } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
                // The copy opens a new draft screen only on success, but this screen closes in
                // either case.
                copyOnRedDashed();
                finishThis();
            } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                showDeleteBillDialog();
            }
        });


    }

    /**
     * Plain reversal: records that no copy follows, then asks for the reversal remark.
     */
    private void normalRed() {
        isDoRedMod = false;
        showRedRemark(redRemarkHandler);
    }

    /**
     * True only when a stored draft of the given type exists and has at least one detail row.
     */
    private boolean hasDraftDetailList(int billType) {
        SaleBill bill = saleBillDao.getDraft(billType);
        List<SaleBillDetail> detailList = null;
        if (bill != null) {
            detailList = saleBillDetailDao.loadByLbillId(bill.getLid());
        }

        return (detailList != null) && (!detailList.isEmpty());
    }

    /**
     * Reverse-and-modify needs an empty draft slot because the later copy replaces the draft. A
     * draft with rows blocks it before anything is sent to the server.
     */
    private void normalRedMod() {
        if (hasDraftDetailList(billType)) {
            showToast(R.string.error_copy_draft);
            return;
        }

        isDoRedMod = true;
        showRedRemark(redRemarkHandler);
    }

    /**
     * Deletes the server bill after confirmation. A NetResult reply shows the message when it is a
     * string and closes the screen. A NetErr reply only shows the error.
     */
    @SuppressLint("HandlerLeak")
    private void showDeleteBillDialog() {
        DialogHelper.showDialog(this, getString(R.string.confirm_delete_order),
                v -> {
                    CommonService.deleteSalebillFromServer(Constants.getType(billType), saleBill.getId(), new Handler() {
                        public void handleMessage(android.os.Message msg) {
                            switch (msg.what) {
                                case CommonHandler.NetResult:
                                    dismissProgressDialog();
                                    Object object = msg.obj;
                                    if (object instanceof String) {
                                        showToast(object.toString());
                                    }
                                    finishThis();
                                    break;
                                case CommonHandler.NetErr:
                                    showToast(msg.obj.toString());
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
                });
    }

    /**
     * Shows the whole-bill remark row only when the bill has a non-empty remark.
     */
    private void updateRemarkState() {
        if (saleBill != null && saleBill.getRemark() != null &&
                saleBill.getRemark().length() != 0) {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText(saleBill.getRemark());
        } else {
            rl_00012.setVisibility(View.GONE);
        }
    }

    /**
     * The screen was opened from the bill summary. For such bills the local save, row write and
     * row delete helpers return without touching the local tables.
     */
    protected boolean isBillSummary() {
        return intentType == Constants.IntentType.BillSummary.getValue();
    }

    private boolean isHistoryBill() {
        return getIntent().getBooleanExtra("isFromHistory", false);
    }

    /**
     * Selects the bill's warehouse. When the bill has none, the last warehouse cached for this
     * bill type is used. If the service finds no warehouse for the id, the selector is cleared
     * with a null tag, which getWarehouseId reads as 0.
     */
    private void initWare(Long warehouse) {
        if (warehouse == null || warehouse <= 0) {
            Long defaultId = SharedPreferenceUtil.getLong(this, "cache_warehouse_id_" + billType,
                    -1L);
            warehouse = defaultId;
        }
        Warehouse house = CommonService.getInstance().getWarehouse(warehouse, billType);
        if (house != null) {
            updateWareHouseInfo(house.getId(), house.getName());
        } else {
            updateWareHouseInfo(null, "");
        }

    }


    /**
     * Shows the stored customer. A null id clears the selector. An id missing from the local table
     * leaves a null tag, so getConsumerId gives 0, while the name stored on the bill is still
     * shown. The loan-left line is refreshed afterwards unless the id was null.
     */
    private void initConsumer(Long consumerId) {
        if (consumerId == null) {
            seCustomer.setText("");
            seCustomer.setTag(null);
            return;
        }
        Consumer load = consumerDao.load(consumerId);
        if (load != null) {
            seCustomer.setText(load.getName());
            seCustomer.setTag(load.getId());
        } else {
            seCustomer.setText("");
            seCustomer.setTag(null);
            if (!TextUtils.isEmpty(saleBill.getConsumerName())) {
                seCustomer.setText(saleBill.getConsumerName());
            }
        }
        getConsumerLoanLeftAmount();
    }

    /**
     * Switches the bill to the visit customer. The tag is written first because doClearList needs
     * a real customer before it deletes every row. The bill is then saved and its settle method
     * refreshed.
     */
    private void initConsumer() {
        seCustomer.setText(consumerNameFromVisit);
        seCustomer.setTag(consumerIdFromVisit);
        Consumer consumer = getConsumer(consumerIdFromVisit);
        if (consumer != null) {
            refreshSettleConsumerInfo(consumer.getSettleConsumerId(), consumer.getSettleConsumerName());
        }
        doClearList();
        insertOrReplaceSaleBill();
        setSettleMethodOnChangeConsumer();
    }

    private void signedLimit() {
        if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
            isSupportSelectConsumer = false;
        }
    }

    /**
     * Shows a stamp for the bill's status. A red reversal takes precedence over every state, and a
     * draft or unlisted state leaves the stamp unchanged.
     */
    private void setIconInBillState() {
        if (saleBill == null) {
            return;
        }

        if (saleBill.getRedFlag() == 1) {
            imgState.setImageResource(R.drawable.icon_red_dashed);
            imgState.setVisibility(View.VISIBLE);
        } else if (saleBill.getState() == Constants.BillState.AUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_unsubmit);
            imgState.setVisibility(View.VISIBLE);
        } else if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_submit);
            imgState.setVisibility(View.VISIBLE);
        } else if (saleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_aduding);
            imgState.setVisibility(View.VISIBLE);
        } else if (saleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_unaudit);
            imgState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ensures saleBill exists and is stored once it has rows. A new bill gets a fresh number for
     * its rows. While getId() is null and the list has rows, the bill is inserted or replaced,
     * with hasReject true when any row has goods state 1. The returned key becomes the key that
     * new rows point to. During the first goods add the row is already in the list, so the bill is
     * stored just before that row.
     */
    private void createSaleBill() {
        if (saleBill == null) {
            saleBill = SaleBillService.getInstance().createNewSaleBill(billType);
            billNo4FirstAdd = saleBill.getBillNo();
            saleBill.setType(billType);
        }
        if (saleBill.getId() == null) {
            if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
                boolean hasReject = false;
                for (SaleBillDetail detail : listSaleBillDetails) {
                    if (detail.getGoodState() == 1) { //退货商品
                        hasReject = true;
                    }
                }
                saleBill.setHasReject(hasReject);
                lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);
            }
        }
    }

    private void setBillDateAndBillNo() {
        salebilldate.setVisibility(View.VISIBLE);
        salebillid.setVisibility(View.VISIBLE);
        // Submitted, audited and both server states lock the bill and keep its stored work time.
        // Any other state is stamped with the current time, shown as a date only, and saved if the
        // bill is already stored.
        if (saleBill.getState() == Constants.BillState.AUDIT.getValue() ||
                saleBill.getState() == Constants.BillState.SUBMIT.getValue() ||
                saleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue() ||
                saleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            isSupportModify = false;
            salebilldate.setText(saleBill.getWorkTime());
        } else {
            Date date = Utils.getTodayDate();
            String format = Utils.parseDate(date, "yyyy-MM-dd");
            salebilldate.setText(format);
            format = Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
            saleBill.setWorkTime(format);
            if (saleBill.getLid() != null) {
                saleBillDao.update(saleBill);
            }
        }

        salebillid.setText(saleBill.getBillNo());
    }

    /**
     * Summary bills use the server's detail list as the new list; local bills append their stored
     * rows to the existing list.
     */
    private List<SaleBillDetail> doLoadSaleBillDetails() {
        if (listSaleBillDetails == null) {
            listSaleBillDetails = new ArrayList<>();
        }
        if (isBillSummary()) {
            listSaleBillDetails = saleBill.getDetails();
        } else {
            List<SaleBillDetail> saleBillDetails =
                    saleBillDetailDao.loadByLbillId(saleBill.getLid());
            if (saleBillDetails != null) {
                listSaleBillDetails.addAll(saleBillDetails);
            }
        }
        return listSaleBillDetails;
    }

    /**
     * Copies the bill into the header and the list; with no bill, only the default warehouse is
     * chosen. The total label is first set from the stored total, then recomputed from the rows by
     * countAmount, so the rows decide the final figure.
     */
    private void initSetDataToForm() {
        if (saleBill == null) {
            initWare(null);
            return;
        }

        setBillDateAndBillNo();
        refreshSettleConsumerInfo(saleBill.getSettleConsumerId(), saleBill.getSettleConsumerName());
        // When no local customer matches, initConsumer shows the name saved on the bill with a
        // null tag.
        initConsumer(Long.valueOf(getConsumerId()));
        alertConsumerShowRemark();
        initWare(saleBill.getWarehouseId());
        List<SaleBillDetail> lists = doLoadSaleBillDetails();
        if (lists != null) {
            adapter.setDataList(lists);
            adapter.notifyDataSetChanged();
            preCheckStock();
        }
        heji.setText(Utils.formatMoney(saleBill.getTotalAmount()));
        setSettleMethodText(saleBill.isMonthlySettle());
        countAmount();
        doLoadTotalQuantity();
        updateRemarkState();
        updatePayInfo();

        updateBillInfo(saleBill);
    }

    protected abstract void updateBillInfo(SaleBill saleBill);

    /**
     * Selects the last row and scrolls past it so newly added rows are visible.
     */
    private void scrollToBottom() {
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
    }

    /**
     * Opens the local tables this screen works with: loan bills and their detail rows, warehouses,
     * goods and customers.
     */
    private void initDao() {
        DaoSession daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getLoanBillDao();
        saleBillDetailDao = daoSession.getLoanBillDetailDao();
        warehouseDao = daoSession.getWarehouseDao();
        goodsDao = daoSession.getGoodsDao();
        consumerDao = daoSession.getConsumerDao();
    }

    /**
     * Deletes the row at curModifyPosition from the store and the list, then recomputes the total
     * and saves the bill. An empty list, or an index equal to the size, means the list no longer
     * matches the position, so the screen closes with a toast instead.
     */
    protected void doDelGood() {
        if (curModifyPosition != -1) {
            if (listSaleBillDetails == null || listSaleBillDetails.isEmpty() || (listSaleBillDetails.size() == curModifyPosition)) {
                printOpLog("删除商品->明细行数据异常,需要关闭界面重新加载");
                showToast("明细行数据删除异常,请尝试重新打开界面");
                finish();
                return;
            }

            SaleBillDetail billDetail = listSaleBillDetails.get(curModifyPosition);
            if (billDetail == null) {
                return;
            }

            Long id = billDetail.getLid();
            printOpLog("删除商品->" + billDetail.getGoodsName() + "," + billDetail.getBillNo());
            deleteSaleBillDetail(id);
            // The stored row is deleted before the list entry is removed by index. The selection
            // is cleared because later indexes shift down.
            listSaleBillDetails.remove(curModifyPosition);
            adapter.setSelectItem(null);
            adapter.notifyDataSetChanged();
            preCheckStock();
            countAmount();
            insertOrReplaceSaleBill();
            doLoadTotalQuantity();

        }
    }


    protected void showDelSaleBillDetailDialog() {
        DialogHelper.showDialog(this, getString(R.string.msg_del_salebill_detail),
                v -> doDelGood());
    }

    private void initDialog() {
        initRemarkDialog();
    }

    /**
     * Builds the remark dialog once. Normal and returned bills accept up to 500 characters, other
     * types 50. Confirming needs a chosen customer. It writes the text into the bill, saves the
     * bill as a draft and closes the dialog.
     */
    private void initRemarkDialog() {

        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);

        viewNum4 = view.findViewById(R.id.et_num);


        if ((billType == Constants.BillType.NORMAL.getValue())  // 正常销售
                || (billType == Constants.BillType.REJECTED.getValue())) { // 退货单
            viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        } else {
            viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }

        customDialog4 =
                new CustomDialogSingleton(this, R.string.text_input_remark, view, (currView, dialog) -> {
                    if (seCustomer.getTag() == null ||
                            StringUtils.isEmpty(seCustomer.getTag().toString()) ||
                            "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                        return;
                    }

                    saleBill.setRemark(viewNum4.getText().toString());
                    insertOrReplaceSaleBill();
                    dialog.dismiss();
                });
        customDialog4.initCustomDialog();
    }

    /**
     * Sets the warehouse selector and passes the id to the adapter.
     */
    private void updateWareHouseInfo(Long warehouseId, String name) {
        adapter.setWarehouseId(warehouseId);
        tvSelectck.setTag(warehouseId);
        tvSelectck.setText(name);
        adapter.notifyDataSetChanged();
        preCheckStock();
    }

    /**
     * Printing needs an available printer service and a bill with rows, a customer name and a
     * warehouse name.
     */
    private void print() {
        if (!isPrintAvailable()) {
            return;
        }
        if (!isPrint()) {
            return;
        }
        doPrint();
    }

    private void doPrint() {
        doPrint(null);
    }

    /**
     * Refuses to print when there are no rows or any row has no price. The print screen receives
     * the bill type, the server id when known, the local key and the bill as JSON with the current
     * rows. A screen opened with a bill id uses that id as the local key.
     */
    private void doPrint(String orderGoodJson) {
        if ((listSaleBillDetails == null) || (listSaleBillDetails.isEmpty())) {
            showToast(R.string.msg_salebill_error3);
            return;
        }

        SaleBillDetail saleBillDetail = BillService.isPriceNone(listSaleBillDetails);
        if (saleBillDetail != null) {
            showToast(getString(R.string.bill_details_pricenone, saleBillDetail.getGoodsName()));
            return;
        }
        Intent printIntent = new Intent(this, PrintActivity.class);
        printIntent.putExtra("billType", billType);
        if (saleBill.getSerid() != null) {
            printIntent.putExtra("billId", saleBill.getSerid());
        }
        if (billId != -1) {
            lid4FirstAdd = billId;
        }
        printIntent.putExtra("id", lid4FirstAdd);
        Type type = new TypeToken<SaleBill>() {
        }.getType();
        // The bill is turned into JSON and read back, and the current rows are attached to that
        // result, so setDetails is not called on saleBill itself.
        SaleBill saleBillPrint = (SaleBill) Utils.jsonToObj(Utils.objToJson(saleBill), type);
        saleBillPrint.setDetails(listSaleBillDetails);
        printIntent.putExtra("saleBillJson", Utils.objToJson(saleBillPrint));

        if ((orderGoodJson != null) && (!orderGoodJson.equals(""))) {
            printIntent.putExtra("orderGoodsJson", orderGoodJson);
        }

        startActivity(printIntent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Creates the printer service on first use and asks it whether printing is possible.
     */
    private boolean isPrintAvailable() {
        if (mService == null) {
            mService = new BluetoothService(this, null);
        }
        return mService.isPrintAvailable();
    }


    /**
     * Opens the remark dialog prefilled with the bill's current remark.
     */
    private void remark() {
        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }

    /**
     * Removes every row from the store and the list, then recomputes the total, saves the bill and
     * refreshes the snapshot. Without a real customer it only shows a toast, so callers switching
     * customer must set the tag first.
     */
    protected void doClearList() {
        if (seCustomer.getTag() == null ||
                StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (listSaleBillDetails != null) {
            for (SaleBillDetail detail : listSaleBillDetails) {
                Long lid = detail.getLid();
                deleteSaleBillDetail(lid);
            }
            listSaleBillDetails.clear();
            adapter.notifyDataSetChanged();
        }
        countAmount();
        doLoadTotalQuantity();
        insertOrReplaceSaleBill();

        // With the list now empty, the published snapshot is cleared and left null.
        initUnApproveDetailS();

    }

    /**
     * Creates the overflow popup and shows the back, submit and more buttons. The popup must exist
     * before initMenuData adds actions to it.
     */
    private void initView() {
        titlePopup = new TitlePopup(this, -2, -2);
        titlePopup.setUiType(billType);

        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

    }

    /**
     * Resolves the current customer id: the selector tag if set, otherwise the id saved on the
     * bill. The id is kept only when a customer with it exists locally. For example, a tag of 15
     * with no local customer 15 gives 0, which callers treat as no customer.
     */
    protected long getConsumerId() {
        long consumerId = 0L;
        if (seCustomer.getTag() != null) {
            consumerId = Utils.parseLong(seCustomer.getTag().toString());
        } else {
            if (saleBill != null && saleBill.getConsumerId() != null) {
                consumerId = saleBill.getConsumerId();
            }
        }


        Consumer consumer = consumerDao.queryById(consumerId);
        if (consumer != null && consumer.getId() != null) {
            return consumer.getId();
        }
        return 0;
    }

    /**
     * Warehouse id from the selector tag, or 0 when none is chosen.
     */
    protected long getWarehouseId() {
        long rwarehouseId = 0L;
        if ((tvSelectck != null) && (tvSelectck.getTag() != null)) {
            rwarehouseId = Utils.parseLong(tvSelectck.getTag().toString());
        }
        return rwarehouseId;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_back_btn:
                finishCurrent();
                break;
            case R.id.navbar_right_more:
                titlePopup.show(v, 10);
                break;
            default:
                break;
        }
    }

    /**
     * Closes the keyboard for the search field, finishes the activity and plays the slide-right
     * animation; used for back navigation.
     */
    final void finishCurrent() {
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    /**
     * True when any sale row has a real price of exactly 0. Null rows and rows in other goods
     * states are skipped.
     */
    private boolean hasPresentGoods() {
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            return false;
        }

        for (SaleBillDetail detail : listSaleBillDetails) {
            if (detail == null) {
                continue;
            }

            if (detail.getGoodState() != SaleBillDetail.GoodState.SALE.getValue()) {
                continue;
            }

            if (detail.getRealPrice() == 0D) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true, after a toast, when the customer or the warehouse is missing; a tag of "0"
     * counts as missing. Callers stop on true.
     */
    protected boolean baseDataIsNull() {
        if (seCustomer.getTag() == null ||
                StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return true;
        }
        if (tvSelectck.getTag() == null ||
                "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return true;
        }

        return false;
    }


    /**
     * Opens the customer picker. With promotions off, a sale row priced at zero pins the customer.
     * Read-only bills do nothing, and visit-bound billing shows a toast. The current id is passed
     * to the picker, and the request uses code 1001.
     */
    public void selectCustomer() {
        if (!AppCache.getInstance().getCompanyConfig().isOpenPromotion()) {
            if (hasPresentGoods()) {
                showToast(R.string.can_not_change_customer_tips);
                return;
            }
        }

        if (!isSupportModify) {
            return;
        }

        if (!isSupportSelectConsumer) {
            showToast(R.string.cannt_select_customer);
            return;
        }

        Intent in = new Intent(this, SelectCustomerActivity.class);
        Long currCustomerId = null;
        if (seCustomer.getTag() != null) {
            currCustomerId = Long.valueOf(seCustomer.getTag().toString());
        }
        in.putExtra("isShowChoiceDialog", false);
        in.putExtra("currConsumerId", currCustomerId);
        in.putExtra("from", "salebill");

        startActivityForResult(in, 1001);
    }

    /**
     * Opens the warehouse picker for editable bills; picking the current warehouse does nothing.
     * On an order bill with rows, moving between a cloud and a normal warehouse first asks for
     * confirmation and then clears the rows. Otherwise the warehouse is applied at once.
     */
    public void selectCk() {
        if (!isSupportModify) {
            return;
        }

        storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {
            @Override
            public void getReturnObj(Warehouse warehouse) {
                if (getWarehouseId() == warehouse.getId()) {
                    return;
                }
                Long billWarehouseId = getWarehouseId();
                Long warehouseId = warehouse.getId();
                if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty() && (billType == Constants.BillType.ORDER.getValue())) {
                    boolean isBillCloudWarehouse = SaleBillService.getInstance().isCloudWarehouse(billWarehouseId);
                    boolean isSelectCloudWarehouse = SaleBillService.getInstance().isCloudWarehouse(warehouseId);
                    if (isBillCloudWarehouse &&
                            (isSelectCloudWarehouse == false) &&
                            (listSaleBillDetails != null && !listSaleBillDetails.isEmpty())) {
                        //切换到普通仓库需要重新选择仓的商品
                        DialogHelper.showDialog(mContext, "切换到'普通仓库'需要重新选择仓的商品,确定继续?",
                                v -> {
                                    doClearList();
                                    updateWarehouse(warehouse);
                                });
                        return;
                    }

                    if (isBillCloudWarehouse == false && isSelectCloudWarehouse &&
                            (listSaleBillDetails != null && !listSaleBillDetails.isEmpty())) {
                        //切换到云仓需要重新选择仓的商品
                        DialogHelper.showDialog(mContext, "切换到'云仓'需要重新选择仓的商品,确定继续?",
                                v -> {
                                    doClearList();
                                    updateWarehouse(warehouse);
                                });
                        return;
                    }
                }

                updateWarehouse(warehouse);
            }

            // Applies the warehouse to the selector and the adapter, then makes sure the bill
            // exists and saves it. The save also caches the id as this type's default warehouse.
            private void updateWarehouse(Warehouse warehouse) {
                tvSelectck.setText(warehouse.getName());
                tvSelectck.setTag(warehouse.getId());
                adapter.setWarehouseId(warehouse.getId());
                adapter.notifyDataSetChanged();
                preCheckStock();

                createSaleBill();
                insertOrReplaceSaleBill();
            }
        });
        storeService.getStoreLocalData(billType);
        storeService.getStroeAlertDialog().show();
    }

    /**
     * Submit button. It checks submit right, ignores taps that Utils.isFastDoubleClick reports,
     * and requires a customer, a warehouse and rows, then asks for confirmation. On confirm,
     * validateStock runs first when SaleBillService.isNegativeStock is true for this type and
     * warehouse; otherwise the bill is saved directly.
     */
    @OnClick(R.id.submit_img)
    public void submit() {
        if (!RightManger.getInstance().hasSubmitRight(billType)) {
            showToast(R.string.msg_get_noRight);
            return;
        }

        if (Utils.isFastDoubleClick()) {
            return;
        }

        if (baseDataIsNull()) {
            return;
        }
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        mSaveDialog = new ConfirmAndCheckDialog(this);
        mSaveDialog.hideCheckBox();
        mSaveDialog.setNegativeButton(
                getString(R.string.text_cancel),
                (dialog, which) -> {
                });
        mSaveDialog.setPositiveButton(getString(R.string.text_sure), (dialog, which) -> {
            if (SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId())) {
                validateStock();
            } else {
                save();
            }
        });
        mSaveDialog.setMessage(getString(R.string.msg_mess_save));
        showSaveDialog();
    }

    /**
     * Does not show the dialog when it is already showing or the activity is finishing.
     */
    private void showSaveDialog() {
        if (mSaveDialog != null && mSaveDialog.isShowing()) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        mSaveDialog.show();
    }

    /**
     * Saves the bill as a draft; the editing paths use this, so each such save resets the state to
     * draft.
     */
    protected void insertOrReplaceSaleBill() {
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

    /**
     * Copies the header into the bill and writes it. Without a logged-in user or company id it
     * shows a toast and returns -1. The total comes from the total label through updatePayInfo, so
     * countAmount must run first. A chosen warehouse is also cached as this type's default.
     * Summary bills stop before the write and return 0; otherwise the DAO's row id is returned.
     */
    private long insertOrReplaceSaleBill(int billStateValue) {
        Long cId = AppCache.getInstance().getUser() == null ? null : AppCache.getInstance().getUser().getCid();
        if (AppCache.getInstance().getUser() == null || cId == null) {
            showToast(R.string.msg_failed3);
            return -1;
        }

        saleBill.setCid(cId);
        if (updatePayInfo() != 0) {
            return -1;
        }

        if (seCustomer.getTag() != null) {
            saleBill.setConsumerId(Utils.parseLong(seCustomer.getTag().toString()));
        }
        saleBill.setConsumerName(seCustomer.getText().toString());

        if (tvSelectck.getTag() != null) {
            String wareIdStr = tvSelectck.getTag().toString();
            saleBill.setWarehouseId(Utils.parseLong(wareIdStr));
            SharedPreferenceUtil.putLong(this,
                    "cache_warehouse_id_" + billType,
                    saleBill.getWarehouseId());
        }
        saleBill.setWarehouseName(tvSelectck.getText().toString());
        updateRemarkState();
        saleBill.setState(billStateValue);
        String date2 = Utils.parseDate2(new Date());

        // The submit time is refreshed unless the bill is audited and read-only.
        if ((saleBill.getState() != (Constants.BillState.AUDIT.getValue())) || (isSupportModify)) {
            saleBill.setSubmitTime(date2);
        }
        saleBill.setPriceType(getPriceType());
        saleBill.setSettleMethod(getSettleMethod());

        if (isBillSummary()) {
            return 0;
        }

        return saleBillDao.insertOrReplace(saleBill);
    }

    /**
     * Clears every payment field, sets the bill type and takes the total from the total label
     * text. It returns 0 on every path.
     */
    private long updatePayInfo() {
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        saleBill.setPay1AccountName(null);
        saleBill.setPay1Amount(null);
        saleBill.setPay1AccountType(null);
        saleBill.setPay1AccountId(null);
        saleBill.setPay2AccountName(null);
        saleBill.setPay2Amount(null);
        saleBill.setPay2AccountType(null);
        saleBill.setPay2AccountId(null);

        saleBill.setType(billType);
        saleBill.setTotalAmount(Utils.parseDouble(heji.getText().toString()));
        return 0;
    }

    /**
     * Writes one row; summary bills are skipped. createSaleBill runs first so the bill is stored
     * and has a key. A row without an id is new and is linked to the bill, using the loaded bill's
     * number and key when a bill id was given, otherwise the first-add values. The DAO key is then
     * stored as the row's id, so the next call treats the row as existing.
     */
    private void insertOrReplaceSaleBillDetail(SaleBillDetail saleBillDetail) {
        if (isBillSummary()) {
            return;
        }

        createSaleBill();
        if (saleBillDetail.getId() == null) {
            if (billId != -1) {
                saleBillDetail.setBillNo(saleBill.getBillNo());
                saleBillDetail.setLbillId(saleBill.getLid());
            } else {
                saleBillDetail.setBillNo(billNo4FirstAdd);
                saleBillDetail.setLbillId(lid4FirstAdd);
            }
        }

        Long lid = saleBillDetailDao.insertOrReplace(saleBillDetail);
        saleBillDetail.setId(lid);
    }

    /**
     * Deletes one stored row by key. Summary bills and rows that were never stored (null key) are
     * skipped.
     */
    private void deleteSaleBillDetail(Long lid) {
        if (isBillSummary()) {
            return;
        }

        if (lid == null) {
            return;
        }

        saleBillDetailDao.deleteByKey(lid);
    }

    /**
     * Stamps both the work time and the submit time with the current time just before submission.
     */
    private void updateTime(SaleBill saleBill) {
        Date date = Utils.getTodayDate();
        String workTime = Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
        saleBill.setWorkTime(workTime);
        saleBill.setSubmitTime(workTime);
    }

    /**
     * Approve button: ignores taps that Utils.isFastDoubleClick reports and calls the subclass
     * billApprove after confirmation.
     */
    private void approve() {
        if (Utils.isFastDoubleClick()) {
            return;
        }
        ConfirmAndCheckDialog confirmAndCheckDialog = new ConfirmAndCheckDialog(this);
        confirmAndCheckDialog.setMessage("确定审核吗?");
        confirmAndCheckDialog.hideCheckBox();
        confirmAndCheckDialog.setPositiveButton("确定",
                (dialog, which) -> billApprove());

        confirmAndCheckDialog.show();
    }

    protected abstract void billApprove();

    /**
     * Last hook before submission; returning false stops save without any message from this class.
     */
    public boolean billSubmitCheckIsOk() {
        return true;
    }

    public void save() {
        save(false);
    }

    /**
     * Submits the bill. Checks run in order: customer and warehouse, rows, sub-goods counts,
     * prices, total range, already submitted, sale price, network, and production dates when
     * strict dates are on. The rows are then numbered and stored and the bill stamped. A submit
     * already in flight is refused, otherwise the bill is posted. needCheckSaveStock travels on
     * the bill with the request.
     */
    public void save(final boolean needCheckSaveStock) {
        if (baseDataIsNull()) {
            return;
        }
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }

        SaleBillDetail invalidDetail = SaleBillService.getInstance().checkGoodsNumIsOk(listSaleBillDetails);
        if (invalidDetail != null) {
            String msg = String.format("'%s' 子商品数量错误,请删除该商品并重新添加", invalidDetail.getGoodsName());
            DialogHelper.showDialog(this, msg, null);
            EventTrackHelper.trackBillClick("异常_不分口味核算库存子商品数量错误", billType);
            return;
        }


        SaleBillDetail saleBillDetail = BillService.isPriceNone(listSaleBillDetails);
        if (saleBillDetail != null) {
            showToast(getString(R.string.bill_details_pricenone, saleBillDetail.getGoodsName()));
            return;
        }

        // Totals above 9.99999999999E09 are rejected, as are negative totals below; both checks
        // parse the total label text.
        if (Double.parseDouble(heji.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_salebill_error6);
            return;
        }

        if (Double.parseDouble(heji.getText().toString()) < 0D) { //不能小于0
            showToast(R.string.msg_salebill_error7);
            return;
        }

        // A bill already submitted is reported as success, and the screen closes without
        // resending.
        if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            // 该单据已经提交过了
            showToast(R.string.msg_success);
            finish();
            return;
        }

        String validateStr = CommonService.isValidSalePrice(saleBill);
        if (StringUtils.isNotEmpty(validateStr)) {
            showToast(validateStr);
            return;
        }

        // Submission has no offline mode, so without a network it stops here.
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.net_error_not_support_offine_commit_bill, true);
            return;
        }

        // With the strict-date setting on, a row that needs a date check and has production date
        // state 1 must carry a production date.
        for (SaleBillDetail detail : listSaleBillDetails) {
            if (SaleBillService.isOpenAllBillStrictDate()) {
                if (detail.isNeedCheckGoodsDate()) {
                    if (detail.getProductionDateState() != null &&
                            1 == detail.getProductionDateState()) {
                        boolean isDateEmpty = StringUtils.isEmpty(detail.getProductionDate());
                        if (isDateEmpty) {
                            showToast(detail.getGoodsName() + "日期不能为空");
                            return;
                        }
                    }
                }
            }
        }

        if (!billSubmitCheckIsOk()) {
            return;
        }

        String msg_grp = String.format("提交:%s,state:%s,goods size:%s,%s",
                (Constants.getBillEnum(billType)).getName(),
                saleBill.getState(),
                listSaleBillDetails.size(),
                saleBill.getBillNo());
        printOpLog(msg_grp);


        // Rows are numbered 1, 2, 3 in list order and tagged with the company id. A zero-amount
        // row with no remark gets the default remark string. Only rows that are already stored are
        // updated in the local table.
        int sequece = 1;
        for (SaleBillDetail detail : listSaleBillDetails) {
            detail.setSeq(sequece++);
            detail.setCid(AppCache.getInstance().getUser().getCid());
            if (Utils.isZero(detail.getSubAmount()) && StringUtils.isEmpty(detail.getRemark())) {
                detail.setRemark(getString(R.string.msg_add_product));
            }
            if (saleBillDetailDao.load(detail.getLid()) != null) {
                saleBillDetailDao.update(detail);
            }
        }
        // hasReject is reset to false for the submitted bill, and the current rows are attached as
        // its details.
        saleBill.setHasReject(false);
        saleBill.setDetails(listSaleBillDetails);
        saleBill.setType(billType);
        updateTime(saleBill);

        // A submit already in flight makes this call log an event and return without posting.
        if (isSavingBill == true) {
            EventTrackHelper.trackBillClick("并发提交单据", billType);
            return;
        }

        isSavingBill = true;

        // Rows whose specify-date option equals the fixed literal compared here lose their adjust
        // flag and date value, both on the row and on each taste entry.
        if (saleBill.getDetails() != null) {
            for (SaleBillDetail detail : saleBill.getDetails()) {
                if (StringUtils.isNotEmpty(detail.getSpecifyDateOpt()) && detail.getSpecifyDateOpt().equals("最新")) {
                    detail.setAcceptAdjust(null);
                    detail.setSpecifyDateValue(null);
                }

                if (detail.getGoodsTasteDetail() != null) {
                    for (GoodsTasteDetail tasteDetail : detail.getGoodsTasteDetail()) {
                        if (StringUtils.isNotEmpty(tasteDetail.getSpecifyDateOpt()) && tasteDetail.getSpecifyDateOpt().equals("最新")) {
                            tasteDetail.setAcceptAdjust(null);
                            tasteDetail.setSpecifyDateValue(null);
                        }
                    }
                }
            }
        }

        saleBill.needCheckSavedStock = needCheckSaveStock;

        // Back bills go to the back-bill endpoint; every other type goes to the loan-bill
        // endpoint.
        Api.ACTION ac = Api.ACTION.loanBillSubmit;
        if (billType == Constants.BillType.BACK_BILL.getValue()) {
            ac = Api.ACTION.backBillSubmit;
        }

        HttpUtils.postNew(ac, null, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                showProgressDialog("提交单据中,请稍后...", false);
            }

            // A transport failure rotates the bill's UUID before telling the user, so the next
            // submit carries a different UUID.
            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgressDialog();

                changeBillUUID();
                showToast(R.string.net_error_not_support_offine_commit_bill, true);
            }

            // Clears the submit guard and closes the keyboard once the request is done.
            @Override
            public void onAfter() {
                KeyBoardUtils.closeKeybord(goodsSearch, mContext);
                isSavingBill = false;
            }

            @Override
            public void onResponse(ResultRsp resultRsp) {
                String info = resultRsp.getInfo();
                EventTrackHelper.trackBillCommit(billType, true, info);

                dismissProgressDialog();

                // Error reply. Code 110012 offers to submit again. A UUID-exists reply asks the
                // user: continuing rotates the UUID and resubmits, and cancelling still rotates
                // it. Any other code shows the message. After each error the bill is marked for
                // order-state reset and saved as a draft.
                if (!resultRsp.isResult()) {
                    if (resultRsp.getErrCode().equals("110012")) {
                        DialogHelper.showDialog(mContext, info, "继续提交", v -> save());
                    }

                    if (resultRsp.getErrCode().equals(Constants.ServerRetCode.UUID_EXSIT.getValue())) {
                        DialogHelper.showDialog(mContext, "服务器已存在相同单据,继续提交会生成新的单据,是否继续?",
                                "继续提交", v -> {
                                    printOpLog("手动更新单据UUID," + info);
                                    changeBillUUID();
                                    save();
                                }, "取消", new DialogChooseView.ClickListener() {
                                    @Override
                                    public void onClick(DialogChooseView view) {
                                        printOpLog("取消,更新单据UUID," + info);
                                        changeBillUUID();
                                    }
                                });
                    } else {
                        showToast(info, true);
                    }

                    saleBill.isSupportResetOrderState = true;
                    insertOrReplaceSaleBill();
                    printOpLog("提交订单错误->" + saleBill.getBillNo() + "，" + info);
                    return;
                }
                JSONObject retData = (JSONObject) resultRsp.getRetData();
                Long serId = null;
                int approveFlag = 0;
                String currTime = null;
                try {
                    // A reply without id, approveFlag or currTime leaves serId null. The local
                    // bill is then not marked submitted, but the toast and finish still happen.
                    serId = retData.getLong("id");
                    approveFlag = retData.getInt("approveFlag");
                    currTime = JsonUtils.getString(retData, "currTime", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                // The local bill is marked submitted only when a server id came back. It gets the
                // server id, the approve flag, a left amount equal to the total and the server
                // time when sent, plus the user's real name, username and id.
                if (serId != null) {
                    saleBill.setSerid(serId);
                    saleBill.setApproveFlag(approveFlag);
                    saleBill.setLeftAmount(saleBill.getTotalAmount());
                    if (StringUtils.isNotEmpty(currTime)) {
                        saleBill.setWorkTime(currTime);
                        saleBill.setOperTime(currTime);
                        saleBill.setApproveTime(currTime);
                    }
                    saleBill.setWorkOperName(AppCache.getInstance().getUser().getRealname());
                    saleBill.setWorkOperPhone(AppCache.getInstance().getUser().getUsername());
                    saleBill.setWorkOperId(AppCache.getInstance().getUser().getId());
                    saleBill.setState(Constants.BillState.SUBMIT.getValue());
                    saleBillDao.update(saleBill);
                    printOpLog("提交订单结束->serId" + serId + "," + saleBill.getBillNo());
                }
                // The message is shown, then the screen prints and closes, or just closes.
                showToast(info);
                autoPrintAndFinish();
            }
        }, null, false, saleBill);
    }

    /**
     * Gives the bill a new UUID, written to the store only when the bill has a local key. The bill
     * is then saved as a draft with the order-state reset mark.
     */
    private void changeBillUUID() {
        String lastUUID = saleBill.getUuid();
        if (saleBill.getLid() != null) {
            saleBill.setUuid(Utils.getUUID());
            saleBillDao.update(saleBill);
        }
        Log.i(TAG, "更新 bill uuid->" + saleBill.getBillNo() + ",new uuid:" + saleBill.getUuid() + ",old:" + lastUUID);
        saleBill.isSupportResetOrderState = true;
        insertOrReplaceSaleBill();
    }

    /**
     * With auto print on for this type, the screen prints and closes only when a printer is
     * available; otherwise it stays open. Without auto print it just closes.
     */
    private void autoPrintAndFinish() {
        if (AppCache.isAutoPrint(billType)) {
            if (isPrintAvailable()) {
                print();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Scan button. It needs a customer and a warehouse, and a back bill must first be linked to a
     * loan bill. Without camera permission it requests it with code 1010 and does not open the
     * scanner in this call.
     */
    @OnClick(R.id.bt_scan)
    public void scanCodeBar() {
        if (baseDataIsNull()) {
            return;
        }

        if (billType == Constants.BillType.BACK_BILL.getValue() &&
                saleBill.getLoanBillId() == null) {
            showToast("请先选择借货单");
            return;
        }

        EventTrackHelper.trackBillClick("商品_扫码搜索", billType);
        EventTrackHelper.trackAddGoods(billType, "扫码", null);

        int REQUEST_CODE_ASK_CALL_PERMISSION = 1010;
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CODE_ASK_CALL_PERMISSION);
        } else {
            toZBarCodeCaptureActivity();
        }

    }

    private void toZBarCodeCaptureActivity() {
        if (seCustomer.getTag() == null ||
                StringUtils.isEmpty(seCustomer.getTag().toString()) ||
                "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        CameraHelper.startScanActivity(this);
    }

    /**
     * Empty here. The scanned text is passed only after createSaleBill has run, so an override
     * adds rows to a bill that exists.
     */
    protected void searchGoodsByScan(String goodsInfo) {
    }


    @Override
    public void onBackPressed() {
        finishCurrent();
    }

    /**
     * Reads the price type from the stored copy of the bill when there is one, and keeps the
     * current value when that copy has none.
     */
    protected String getPriceType() {
        //重新获取订单中的价格体系信息
        if (saleBill != null && !isBillSummary()) {
            SaleBill bill = saleBillDao.load(saleBill.getLid());
            if (bill != null && StringUtils.isNotEmpty(bill.getPriceType())) {
                priceType = bill.getPriceType();
            }
        }
        return priceType;
    }


    /**
     * Stores the settle method, 2 for monthly and 1 otherwise, on the in-memory bill and, for
     * local bills, on the stored row.
     */
    private void setSettleMethod(boolean isCheck) {
        if (isCheck) {
            settleMethod = 2;//2 月结
        } else {
            settleMethod = 1;//1 正常销售
        }
        printOpLog("update settleMethod->" + settleMethod);
        if (saleBill != null) {
            saleBill.setSettleMethod(settleMethod);
            if (!isBillSummary()) {
                SaleBill bill = saleBillDao.load(saleBill.getLid());
                if (bill != null) {
                    bill.setSettleMethod(settleMethod);
                    saleBillDao.update(bill);
                }
            }
        } else {
            printOpLog("bill object is null!!!");
        }
    }

    /**
     * Derives the settle method from the bill's settle consumer. When that consumer is not found
     * locally, only a log line is written.
     */
    private void setSettleMethodOnChangeConsumer() {
        Long consumerId = getSettleConsumerId();
        Consumer consumer = consumerDao.queryById(consumerId);
        if (consumer != null) {
            setSettleMethod(consumer.isMonthlySettle());
            setSettleMethodText(consumer.isMonthlySettle());

        } else {
            printOpLog("change consumer error!! " + consumerId);
        }
    }

    private void setSettleMethodText(boolean monthlySettle) {
    }

    /**
     * Fills settleMethod on first use from the service's monthly-settlement check for the bill and
     * its settle consumer, then keeps that value.
     */
    private Integer getSettleMethod() {
        if (settleMethod == null) {
            Long consumerId = getSettleConsumerId();
            boolean isMonthlySettle = SaleBillService.getInstance().isMonthlySettlement(saleBill, consumerId);
            printOpLog("temp settleMethod is null:" + isMonthlySettle + ",consumerId:" + consumerId);
            if (isMonthlySettle) {
                settleMethod = 2;
            } else {
                settleMethod = 1;
            }
        }

        return settleMethod;
    }

    /**
     * Copies the reversed bill into the draft and opens it in a new instance of this screen, or
     * shows a toast when copying is refused.
     */
    private void copyOnRedDashed() {
        if (copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }
    }

    /**
     * Makes a new draft from a bill. It is refused when there are no rows or when the existing
     * draft has rows. The old draft is deleted first. A deep clone then gets draft state, a new
     * number from the original's type and a new UUID, with its key, server id, flags and times
     * cleared. The rows come from the clone; the details argument is only checked for emptiness.
     */
    private boolean copyOnRedDashed(int billType, SaleBill saleBill, List<SaleBillDetail> details) {
        if ((details == null) || (details.isEmpty())) {
            return false;
        }

        if (hasDraftDetailList(billType)) {
            return false;
        }

        // 先删除草稿
        saleBillDao.deleteDraft(billType);

        // 草稿
        SaleBill draftSaleBill = saleBill.deepClone();
        if (draftSaleBill == null) {
            return false;
        }

        draftSaleBill.setType(billType);
        draftSaleBill.setLid(null);
        draftSaleBill.setRedFlag(0);
        draftSaleBill.setApproveFlag(0);
        draftSaleBill.setSerid(null);
        draftSaleBill.setWorkTime(null);
        draftSaleBill.setSubmitTime(null);
        draftSaleBill.setApproveTime(null);
        draftSaleBill.setOperTime(Utils.parseDate2(new Date()));
        draftSaleBill.setState(Constants.BillState.DRAFT.getValue());
        draftSaleBill.setBillNo(GeneralSeq.getInstance().getSeq(saleBill.getType()));
        draftSaleBill.setUuid(Utils.getUUID());

        saleBillDao.insert(draftSaleBill);

        // 插入明细行
        List<SaleBillDetail> detailList = draftSaleBill.getDetails();
        if ((detailList != null) && (!detailList.isEmpty())) {
            for (SaleBillDetail detail : detailList) {
                if (detail == null) {
                    continue;
                }
                // Clearing the row key makes insertOrReplace add new rows linked to the draft's
                // key instead of overwriting the original bill's rows.
                detail.setLid(null);
                detail.setLbillId(draftSaleBill.getLid());
                detail.setBillNo(draftSaleBill.getBillNo());
                saleBillDetailDao.insertOrReplace(detail);
            }
        }

        return true;
    }

    /**
     * A reversed bill offers only the copy action; otherwise reversal and reverse-and-modify are
     * offered when the user holds red right.
     */
    private void addRedMenu() {
        if (saleBill == null) {
            return;
        }
        if (saleBill.getRedFlag() == 1) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
        } else {
            if (RightManger.getInstance().hasRedRight(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
            }
        }
    }

    private boolean isBillSubmit() {
        if (saleBill == null) {
            return false;
        }
        return saleBill.getState().equals(Constants.BillState.SUBMIT.getValue());
    }

    /**
     * Starts a fresh instance of this activity without a lid extra, so it loads the draft of its
     * bill type.
     */
    private void gotoDraftActivity() {
        Intent intent = new Intent(this, getClass());
        intent.putExtra("billType", billType);
        startActivity(intent);
    }


    /**
     * Shows a dialog with a text field for the reversal remark and posts its button result to the
     * given handler, which is redRemarkHandler in both callers.
     */
    private void showRedRemark(Handler h) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = view.findViewById(R.id.et_num);

        redDialog = ViewUtils.showDialog(
                this, getString(R.string.text_input_redremark), "", view,
                66, h);
    }


    /**
     * Validates the reversal remark through the service and stops when the check fails. Otherwise
     * it sends the reversal request for the server id with the remark and closes the dialog. The
     * reply arrives in redDashHandler.
     */
    private void doRedRemark() {

        showProgressDialog();

        if (SaleBillService.getInstance().isRedRemark(redRemark, mContext) == false) {
            dismissProgressDialog();
            return;
        }

        final String remark = redRemark.getText().toString();
        BillService.getInstance().checkStockForRedByBillID(mContext, saleBill.getSerid(), billType, remark, redDashHandler);

        redDialog.dismiss();
    }

    /**
     * Print preconditions: rows, plus a customer name and a warehouse name saved on the bill, each
     * failure with its own toast.
     */
    private boolean isPrint() {
        if (listSaleBillDetails == null || listSaleBillDetails.size() == 0) {
            showToast(R.string.msg_print_billdetail);
            return false;
        }

        if (saleBill == null || StringUtils.isEmpty(saleBill.getConsumerName())) {
            showToast(R.string.msg_print_consumer);
            return false;
        }
        if (saleBill == null || StringUtils.isEmpty(saleBill.getWarehouseName())) {
            showToast(R.string.msg_print_warehouse);
            return false;
        }
        return true;
    }

    /**
     * Adds the print action once the user holds print right, and skips it when the last action is
     * already print.
     */
    private void addPrintMenu() {
        if (!RightManger.getInstance().hasPrintRight(billType)) {
            return;
        }

        int count = titlePopup.getItemCount();
        if (count > 0) {
            String title = getString(R.string.text_print);
            if (title.equals(titlePopup.getAction(count - 1).mTitle)) {
                return;
            }
        }
        titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
    }

    /**
     * A scan result makes sure the bill exists, then passes the scanned text to searchGoodsByScan.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            final String scanResult = CameraHelper.getScanResult(data);
            if (null != scanResult) {
                createSaleBill();
                searchGoodsByScan(scanResult);
            }

        }
    }


    /**
     * Appends one prepared row and stores it; null is ignored.
     */
    protected void doAddSaleBillDetail(SaleBillDetail saleBillDetail) {
        if (saleBillDetail == null) {
            return;
        }

        listSaleBillDetails.add(saleBillDetail);
        insertOrReplaceSaleBillDetail(saleBillDetail);
    }

    /**
     * Applies the picker's result. The id is stored as a string tag, and the settle consumer, the
     * customer remark, the saved bill and the settle method follow. The total and the footer are
     * recomputed only when a real customer was chosen.
     */
    protected synchronized void handleOnChangeConsumer(Intent data) {
        String id1 = data.getStringExtra("id");
        String name = data.getStringExtra("name");
        printOpLog("change new consumer->name:" + name + ",id:" + id1);
        seCustomer.setTag(id1);
        seCustomer.setText(name);

        String settleId = data.getStringExtra("settleId");
        String settleName = data.getStringExtra("settleName");
        refreshSettleConsumerInfo(Utils.parseLong(settleId), settleName);
        printOpLog("用户选择的客户对应的settleId:" + settleId + " settleName:" + settleName);
        alertConsumerShowRemark();
        createSaleBill();
        insertOrReplaceSaleBill();
        setSettleMethodOnChangeConsumer();
        getConsumerLoanLeftAmount();
        if (seCustomer.getTag() == null ||
                StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            return;
        }

        countAmount();
        doLoadTotalQuantity();
    }

    /**
     * Shows the customer's remark as a toast for drafts, or when no bill is loaded, except on the
     * first call.
     */
    private void alertConsumerShowRemark() {
        if (saleBill!=null && !saleBill.getState().equals(Constants.BillState.DRAFT.getValue())){
            return;
        }
        Consumer consumer = consumerDao.load(getConsumerId());
        if (consumer != null && !isFirstTip) {
            showToast(consumer.getShowRemark());

        }
        isFirstTip = false;
    }

    private Long getSettleConsumerId() {
        Long consumerId = null;
        if (saleBill != null) {
            consumerId = saleBill.getSettleConsumerId();
        }
        return consumerId;
    }

    private Consumer getConsumer(Long cId) {
        return consumerDao.load(cId);
    }

    private void refreshSettleConsumerInfo(Long consumerId, String settleConsumerName) {


    }


    /**
     * Checks stock before submission using the published row snapshot; with no goods to check it
     * saves at once. For the Integer.MIN_VALUE and fail codes, the submit stops with a message
     * when isNegativeStock holds, and saves otherwise. A success reply saves unless the service
     * finds a row over stock, which only warns. Any other code saves.
     */
    @SuppressLint("HandlerLeak")
    private void validateStock() {
        initUnApproveDetailS();
        GoodsStockReq req = SaleBillService.getInstance().createGoodsStockReq("" + getWarehouseId(), DataValue.UNAPPROVE_BILLDETAILS,
                billType == Constants.BillType.ORDER.getValue());

        if (req.getGoods().isEmpty()) {
            save();
            return;
        } else {
            showProgressDialog();
            CommonService.getInstance().getGoodsStock(new CommonHandler(billType) {

                @Override
                public void handleMessage(android.os.Message msg) {
                    dismissProgressDialog();
                    switch (msg.what) {
                        case Integer.MIN_VALUE: {
                            if (SaleBillService.getInstance().isNegativeStock(billType, (getWarehouseId()))) {
                                showToast(R.string.net_error_not_support_offine_commit_bill, true);
                            } else {
                                save();
                            }
                        }
                        break;
                        case CommonService.GETGOODSSTOCK_FAIL: {
                            if (SaleBillService.getInstance().isNegativeStock(billType, (getWarehouseId()))) {
                                Bundle data = msg.getData();
                                if (data != null && StringUtils.isNotEmpty(data.getString("info"))) {
                                    String info = data.getString("info");
                                    showToast(info);
                                }
                            } else {
                                save();
                            }
                        }
                        break;
                        case CommonService.GETGOODSSTOCK_SUCCESS: {
                            List stockList = (List) msg.obj;
                            if (stockList == null || stockList.isEmpty()
                                    || SaleBillService.getInstance().isOverStock(stockList, getWarehouseId(), billType) == false) {
                                save();
                            } else {
                                showOverStockDialog();
                            }
                        }
                        break;
                        default:
                            save();
                    }
                    removeMessages(msg.what, msg.obj);
                }
            }, req, saleBill.getOrderBillId(), intentType, billType);
        }
    }

    /**
     * Warns that some goods lack stock and does not save; skipped once the activity is finishing.
     */
    private void showOverStockDialog() {
        if (isFinishing()) {
            return;
        }

        showToast(R.string.tips_some_goods_no_stock);
        preCheckStock();
    }

    public void preCheckStock() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.bill_loan_activity;
    }

    /**
     * Closes a draft whose stored state has moved on. Goods picked on another screen arrive in
     * DataValue.submitGoods: each is added as rows, then the total, bill, footer and scroll
     * position are refreshed once. The hand-off list is cleared so it is consumed once, and the
     * row snapshot is republished.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isBillStateError()) {
            finish();
            return;
        }

        if (DataValue.submitGoods != null) {
            createSaleBill();
            printOpLog("添加商品->" + saleBill.getBillNo() + ",一次添加:" + DataValue.submitGoods.size());
            for (Goods goods : DataValue.submitGoods) {
                doAddGoodNew(goods, false);
            }
            refreshAfterAddGoods();
        }
        DataValue.submitGoods = null;
        initUnApproveDetailS();
    }

    /**
     * The total label is recomputed before the bill is saved, because the save reads its total
     * from that label.
     */
    protected void refreshAfterAddGoods() {
        countAmount();
        insertOrReplaceSaleBill();
        doLoadTotalQuantity();
        preCheckStock();
        scrollToBottom();
    }

    /**
     * Stale check for drafts: a stored state value greater than the in-memory draft state means
     * the stored row has moved past draft. Bills without a key or state, and bills that are not
     * drafts, return false.
     */
    private boolean isBillStateError() {
        if (saleBill == null || saleBill.getLid() == null || saleBill.getState() == null) {
            return false;
        }
        if (saleBill.getState() == Constants.BillState.DRAFT.getValue()) {
            int sateByLid = saleBillDao.getSateByLid(saleBill.getLid());
            if (sateByLid > saleBill.getState()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Publishes a deep copy of the current rows to DataValue.UNAPPROVE_BILLDETAILS, which
     * validateStock reads; with no rows the field is left null.
     */
    protected void initUnApproveDetailS() {
        clearUnApproveDetailS();
        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            DataValue.UNAPPROVE_BILLDETAILS = Utils.deepCopy(listSaleBillDetails);
        }
    }

    /**
     * Empties and drops the published snapshot; called before each republish and when the screen
     * is destroyed.
     */
    protected void clearUnApproveDetailS() {
        if (DataValue.UNAPPROVE_BILLDETAILS != null) {
            DataValue.UNAPPROVE_BILLDETAILS.clear();
            DataValue.UNAPPROVE_BILLDETAILS = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearUnApproveDetailS();
    }

    /**
     * Copies goods fields into a row. Specify-date fields are kept only when the service shows
     * that option for this type and warehouse, and are cleared otherwise. The row is marked as not
     * returned, its barcode is the base barcode, and its warehouse comes from the selector tag
     * when one is set.
     */
    private void changeGoodsToBillDetail(Goods goods, SaleBillDetail billDetail) {
        billDetail.productionDateSource = goods.productionDateSource;
        billDetail.setParentId(goods.getParentId());
        billDetail.setLoanBillDetailId(goods.getLoanBillDetailId());
        if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
            billDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
            billDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
            billDetail.setAcceptAdjust(goods.getAcceptAdjust());
        } else {
            billDetail.setSpecifyDateOpt(null);
            billDetail.setSpecifyDateValue(null);
            billDetail.setAcceptAdjust(null);
        }

        billDetail.setIsBack(0);

        billDetail.setProductionDateState(goods.getProductionDateState());


        billDetail.setGoodsId(goods.getId());
        billDetail.setGoodsName(goods.getName());
        billDetail.setPkgUnitName(goods.getPkgUnitName());
        billDetail.setBaseUnitName(goods.getBaseUnitName());
        billDetail.setCostPrice(goods.getCostPrice());
        billDetail.setPkgWholesale(goods.getPkgWholesale());
        billDetail.setBaseWholesale(goods.getBaseWholesale());
        billDetail.setBaseBarcode(goods.getBaseBarcode());
        billDetail.setBarcode(goods.getBaseBarcode());
        billDetail.setPkgBarcode(goods.getPkgBarcode());
        billDetail.setUnitFactor(goods.getUnitFactor());

        String wId = null;
        if (tvSelectck.getTag() != null) {
            wId = tvSelectck.getTag().toString();
        }
        if (wId != null && !wId.equals("")) {
            billDetail.setWarehouseId(Long.valueOf(wId));
        }
    }

    /**
     * Fills a row from goods and picks the discount rate and guide price that match the row's
     * current unit, which addBillCurrentInfo must set beforehand. A unit counts only when its
     * quantity argument is non-null, and if unit ids coincide the later check wins. Voice rows get
     * the recognizer's UUID and the voice source, and every row filled here is marked new.
     */
    private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail billDetail,
                                             Double packageQuantity, Double middleQuantity,
                                             Double baseQuantity, boolean speech) {
        changeGoodsToBillDetail(goods, billDetail);
        Double disPkg = goods.getPkgDiscount();
        Double disMid = goods.getMidDiscount();
        Double disBase = goods.getBaseDiscount();
        Double priPkg = goods.getPkgGuidePrice();
        Double priMid = goods.getMidGuidePrice();
        Double priBase = goods.getBaseGuidePrice();
        if (billDetail.getCurrUnitId() != null) {
            if (billDetail.getCurrUnitId().equals(goods.getPkgUnitId()) && (null != packageQuantity)) {
                billDetail.setPriceDiscountRate(disPkg);
                billDetail.setGuidePrice(priPkg);
            }

            if (billDetail.getCurrUnitId().equals(goods.getMidUnitId()) && (null != middleQuantity)) {
                billDetail.setPriceDiscountRate(disMid);
                billDetail.setGuidePrice(priMid);
            }

            if (billDetail.getCurrUnitId().equals(goods.getBaseUnitId()) && (null != baseQuantity)) {
                billDetail.setPriceDiscountRate(disBase);
                billDetail.setGuidePrice(priBase);
            }
        }
        if (speech == true) {
            billDetail.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
            billDetail.setSource(Constants.AddGoodsSource.VOICE.getValue());
        }
        billDetail.isNewAdd = true;
    }

    /**
     * Sets unit, price, quantity, remark and amount on a row.
     */
    private void addBillCurrentInfo(Double realPrice, Double quantity, Double subAmount,
                                    String remark, String currUnitId, String currUnitName, SaleBillDetail result) {
        result.setCurrUnitId(currUnitId);
        result.setCurrUnitName(currUnitName);
        result.setRealPrice(realPrice);
        result.setQuantity(quantity);
        result.setRemark(remark);
        result.setSubAmount(subAmount);
    }

    /**
     * Sets production date, unit factor and factor name, and taste entries on a row.
     */
    private void addBillFactorInfo(String productionDate, Double currUnitFactor, String currUnitFactorName,
                                   List<GoodsTasteDetail> goodsTasteDetail, SaleBillDetail result) {
        result.setProductionDate(productionDate);
        result.setCurrUnitFactor(currUnitFactor);
        result.setCurrUnitFactorName(currUnitFactorName);
        result.setGoodsTasteDetail(goodsTasteDetail);
    }

    /**
     * Turns one picked goods into up to six rows: sale rows for the package, middle and base
     * quantities, then gift rows for the same units, each only when its quantity is non-null. Each
     * row is appended and stored at once. The return value is the last row made, or an unlisted
     * empty row when no quantity was set.
     */
    protected SaleBillDetail doAddGoodNew(Goods goods, boolean voice) {

        //包装数量
        Double packageQuantity = goods.getPkgQuantity();
        //基本数量
        Double baseQuantity = goods.getBaseQuantity();
        //中包装数量
        Double middleQuantity = goods.getMidQuantity();

        printOpLog("添加商品->" + saleBill.getBillNo() + "," + goods.getName() + ",goodsId:" + goods.getId() + ",voice:" + voice);

        //单价
        Double priceP = goods.getPkgRealPrice();
        Double priceM = goods.getMidRealPrice();
        Double priceB = goods.getBaseRealPrice();

        //基本单位赠品数量
        Double baseGiftQuantity = goods.getBaseGiveQuantity();
        //中包装赠品数量
        Double middleGiftQuantity = goods.getMidGiveQuantity();
        //大包装赠品数量
        Double packageGiftQuantity = goods.getPkgGiveQuantity();
        //大包装金额
        Double packageGiftAmount = null;
        //中包装金额
        Double middleGiftAmount = null;
        //基本单位金额
        Double baseGiftAmount = null;

        //没有单价时金额为null
        if (priceP == null) {
            // A sale row's amount is Utils.multiply of quantity and price, so 3 packages at 12.5
            // give 37.5; without a price the amount stays null.
            packageGiftAmount = null;
        } else {
            packageGiftAmount = Utils.multiply(packageQuantity, priceP);
        }

        if (priceM == null) {
            middleGiftAmount = null;
        } else {
            middleGiftAmount = Utils.multiply(middleQuantity, priceM);
        }

        if (priceB == null) {
            baseGiftAmount = null;
        } else {
            baseGiftAmount = Utils.multiply(baseQuantity, priceB);
        }

        //状态
        SaleBillDetail.GoodState state = SaleBillDetail.GoodState.SALE;
        // A return line makes every row of this goods a reject row.
        if (goods.isBack()) {
            state = SaleBillDetail.GoodState.REJECT;
        }

        String goodsMesg = "<< "
                + "数量->" + "大:" + packageQuantity + ",中:" + middleQuantity + ",小:" + baseQuantity + "; "
                + "原价->" + "大:" + goods.getPkgOrigPrice() + ",中:" + goods.getMidOrigPrice() + ",小:" + goods.getBaseOrigPrice() + "; "
                + "price->" + "大:" + priceP + ",中:" + priceM + ",小:" + priceB + "; "
                + "赠品->" + "大:" + packageGiftQuantity + ",中:" + middleGiftQuantity + ",小:" + baseGiftQuantity + "; "
                + "退货:" + goods.isBack()

                + " >>";

        printOpLog("one goods:" + goodsMesg);

        // Taste entries are split by unit level, separately for sale and gift quantities, so each
        // row carries only its own unit's entries.
        List<GoodsTasteDetail> pkgGoodsTasteDetails = new ArrayList<>();
        List<GoodsTasteDetail> midGoodsTasteDetails = new ArrayList<>();
        List<GoodsTasteDetail> baseGoodsTasteDetails = new ArrayList<>();

        // Package rows use the goods' unit factor, middle rows its middle factor, and base rows 1.
        Double pkgFactor = goods.getUnitFactor();
        Double midFactor = goods.getMidUnitFactor();
        Double baseFactor = 1D;
        List<Goods> taste = goods.getSpecifGoods();
        updateGoodsTasteDetail(taste, pkgGoodsTasteDetails, midGoodsTasteDetails, baseGoodsTasteDetails);

        List<GoodsTasteDetail> baseGoodsTasteDetailsGive = new ArrayList<>();
        List<GoodsTasteDetail> pkgGoodsTasteDetailsGive = new ArrayList<>();
        List<GoodsTasteDetail> midGoodsTasteDetailsGive = new ArrayList<>();
        updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGoodsTasteDetailsGive, midGoodsTasteDetailsGive, baseGoodsTasteDetailsGive);
        SaleBillDetail result = new SaleBillDetail();
        // One production date is worked out and shared by all rows of this goods.
        String productionDate = getGoodsProductionDate(goods, voice);

        //处理销售单商品成本价 ，原价
        Goods goodsById = goodsDao.getGoodsById(String.valueOf(goods.getId()));

        //非赠品
        if (packageQuantity != null) {
            result = new SaleBillDetail();
            addBillCurrentInfo(priceP, packageQuantity, packageGiftAmount,
                    goods.getPkgRemark(),
                    goods.getPkgUnitId(), goods.getPkgUnitName(), result);

            changeGoodsToSaleBillDetail(goods, result, packageQuantity, middleQuantity, baseQuantity, voice);
            result.setGoodState(state.getValue(), billType);

            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                //配置为1取上次销售价，否则取商品批发价
                result.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                // When the goods is not in the local table, the original price stays unset before
                // the discount is computed.
                if (goodsById != null) {
                    result.setOrigPrice(goodsById.getPkgWholesale());
                }
            }
            addBillFactorInfo(productionDate, pkgFactor, goods.getUnitFactorName(), pkgGoodsTasteDetails, result);
            // Only sale rows get a discount, computed from their original and real prices.
            result.setDiscount(CommonService.getDiscount(result.getOrigPrice(), result.getRealPrice()));
            listSaleBillDetails.add(result);
            insertOrReplaceSaleBillDetail(result);
        }
        if (middleQuantity != null) {
            result = new SaleBillDetail();
            addBillCurrentInfo(priceM, middleQuantity, middleGiftAmount,
                    goods.getMidRemark(), goods.getMidUnitId(), goods.getMidUnitName(), result);

            changeGoodsToSaleBillDetail(goods, result, packageQuantity, middleQuantity, baseQuantity, voice);
            result.setGoodState(state.getValue(), billType);

            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                //配置为1取上次销售价，否则取商品批发价
                result.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (goodsById != null) {
                    result.setOrigPrice(goodsById.getMidWholesale());
                }
            }
            addBillFactorInfo(productionDate, midFactor, goods.getUnitFactorName(), midGoodsTasteDetails, result);

            result.setDiscount(CommonService.getDiscount(result.getOrigPrice(), result.getRealPrice()));
            listSaleBillDetails.add(result);
            insertOrReplaceSaleBillDetail(result);
        }
        if (baseQuantity != null) {
            result = new SaleBillDetail();
            addBillCurrentInfo(priceB, baseQuantity, baseGiftAmount,
                    goods.getBaseRemark(), goods.getBaseUnitId(), goods.getBaseUnitName(), result);

            changeGoodsToSaleBillDetail(goods, result, packageQuantity, middleQuantity, baseQuantity, voice);
            result.setGoodState(state.getValue(), billType);

            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                //配置为1取上次销售价，否则取商品批发价
                result.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (goodsById != null) {
                    result.setOrigPrice(goodsById.getBaseWholesale());
                }
            }
            addBillFactorInfo(productionDate, baseFactor, goods.getUnitFactorName(), baseGoodsTasteDetails, result);

            result.setDiscount(CommonService.getDiscount(result.getOrigPrice(), result.getRealPrice()));
            listSaleBillDetails.add(result);
            insertOrReplaceSaleBillDetail(result);
        }

        // GiveQuantity赠品
        if (packageGiftQuantity != null) {
            result = new SaleBillDetail();
            // Gift rows have price 0 and amount 0, and their unit checks in
            // changeGoodsToSaleBillDetail use the gift quantities.
            addBillCurrentInfo(0D, packageGiftQuantity, 0D,
                    goods.getGiveRemark(), goods.getPkgUnitId(),
                    goods.getPkgUnitName(), result);

            changeGoodsToSaleBillDetail(goods, result, packageGiftQuantity,
                    middleGiftQuantity, baseGiftQuantity, voice);
            result.setGoodState(state.getValue(), billType);
            result.setPkgWholesale(0D);
            result.setBaseWholesale(0D);

            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                //配置为1取上次销售价，否则取商品批发价
                result.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (goodsById != null) {
                    result.setOrigPrice(goodsById.getPkgWholesale());
                }
            }
            addBillFactorInfo(productionDate, pkgFactor, goods.getUnitFactorName(), pkgGoodsTasteDetailsGive, result);

            listSaleBillDetails.add(result);
            insertOrReplaceSaleBillDetail(result);
        }
        if (middleGiftQuantity != null) {
            result = new SaleBillDetail();
            addBillCurrentInfo(0D, middleGiftQuantity, 0D,
                    goods.getGiveRemark(), goods.getMidUnitId(),
                    goods.getMidUnitName(), result);

            changeGoodsToSaleBillDetail(goods, result, packageGiftQuantity,
                    middleGiftQuantity, baseGiftQuantity, voice);
            result.setGoodState(state.getValue(), billType);

            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                //配置为1取上次销售价，否则取商品批发价
                result.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (goodsById != null) {
                    result.setOrigPrice(goodsById.getMidWholesale());
                }
            }
            addBillFactorInfo(productionDate, midFactor, goods.getUnitFactorName(), midGoodsTasteDetailsGive, result);

            listSaleBillDetails.add(result);
            insertOrReplaceSaleBillDetail(result);
        }
        if (baseGiftQuantity != null) {
            result = new SaleBillDetail();
            addBillCurrentInfo(0D, baseGiftQuantity, 0D,
                    goods.getGiveRemark(), goods.getBaseUnitId(),
                    goods.getBaseUnitName(), result);

            changeGoodsToSaleBillDetail(goods, result, packageGiftQuantity,
                    middleGiftQuantity, baseGiftQuantity, voice);
            result.setGoodState(state.getValue(), billType);

            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                //配置为1取上次销售价，否则取商品批发价
                result.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (goodsById != null) {
                    result.setOrigPrice(goodsById.getBaseWholesale());
                }
            }
            result.setPkgWholesale(0D);
            result.setBaseWholesale(0D);

            addBillFactorInfo(productionDate, baseFactor, goods.getUnitFactorName(), baseGoodsTasteDetailsGive, result);
            listSaleBillDetails.add(result);
            insertOrReplaceSaleBillDetail(result);
        }
        return result;
    }

    /**
     * Production date for new rows. For picked goods, when the service says this type uses
     * production dates for the goods' state and a display date exists, that yyyyMMdd date becomes
     * yyyy-MM-dd, unless it is the no-date marker, which keeps the epoch default. Otherwise the
     * date is null. For voice goods the display date is used as is, and the marker again keeps the
     * default.
     */
    private String getGoodsProductionDate(Goods goods, boolean voice) {
        String productionDate = "1970-01-01";
        if (voice == false) {

            if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState()) &&
                    (StringUtils.isNotEmpty(goods.getDisPlayProductDate()))) {
                if (!goods.getDisPlayProductDate().equals("无生产日期")) {
                    productionDate = Utils.parseDate(Utils.parseDateFormat(goods.getDisPlayProductDate(), "yyyyMMdd"),
                            "yyyy-MM-dd");
                }
            } else {
                productionDate = null;
            }

        } else {
            if (!"无生产日期".equals(goods.getDisPlayProductDate())) {
                productionDate = goods.getDisPlayProductDate();
            }

        }
        return productionDate;
    }

    /**
     * Builds taste entries from sub-goods, one per unit level with a non-zero quantity. A
     * sub-goods with package 1, middle 0 and base 3 adds one package entry and one base entry. A
     * null list does nothing, and null items are skipped.
     */
    private void updateGoodsTasteDetail(List<Goods> taste, List<GoodsTasteDetail> pkgGoodsTasteDetails,
                                        List<GoodsTasteDetail> midGoodsTasteDetails, List<GoodsTasteDetail> baseGoodsTasteDetails) {
        if (taste == null) {
            return;
        }

        for (Goods goodTaste : taste) {
            if (goodTaste == null) {
                continue;
            }
            if ((goodTaste.getPkgQuantity() != null) && (goodTaste.getPkgQuantity() != 0.0)) { //大包装
                GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goodTaste.getId());
                goodsTasteDetail.setNum(goodTaste.getPkgQuantity());
                goodsTasteDetail.setOrigNum(goodTaste.getPkgQuantity());
                goodsTasteDetail.setName(goodTaste.getName());
                goodsTasteDetail.setTaste(goodTaste.getSpecifications1());
                goodsTasteDetail.setBarcode(goodTaste.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goodTaste.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goodTaste.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goodTaste.getSpecifyDateValue());

                pkgGoodsTasteDetails.add(goodsTasteDetail);
            }
            if ((goodTaste.getMidQuantity() != null) && (goodTaste.getMidQuantity() != 0.0)) { //中包装
                GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goodTaste.getId());
                goodsTasteDetail.setNum(goodTaste.getMidQuantity());
                goodsTasteDetail.setOrigNum(goodTaste.getMidQuantity());
                goodsTasteDetail.setName(goodTaste.getName());
                goodsTasteDetail.setTaste(goodTaste.getSpecifications1());
                goodsTasteDetail.setBarcode(goodTaste.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goodTaste.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goodTaste.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goodTaste.getSpecifyDateValue());

                midGoodsTasteDetails.add(goodsTasteDetail);
            }
            if ((goodTaste.getBaseQuantity() != null) && (goodTaste.getBaseQuantity() != 0.0)) { //小包装
                GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goodTaste.getId());
                goodsTasteDetail.setNum(goodTaste.getBaseQuantity());
                goodsTasteDetail.setOrigNum(goodTaste.getBaseQuantity());
                goodsTasteDetail.setName(goodTaste.getName());
                goodsTasteDetail.setTaste(goodTaste.getSpecifications1());
                goodsTasteDetail.setBarcode(goodTaste.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goodTaste.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goodTaste.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goodTaste.getSpecifyDateValue());
                baseGoodsTasteDetails.add(goodsTasteDetail);

            }
        }
    }

    /**
     * Updates the item footer and the empty view. The footer is inflated once and added only when
     * there are rows and no footer is attached yet. With no rows it is removed and the empty view
     * is shown. The text combines the row count with the service's total quantity.
     */
    private void doLoadTotalQuantity() {

        String totalQuantity = SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails, billType);

        if ((null == saleBill) || (listView == null)) {
            return;
        }
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(
                    R.layout.list_salebill_item_footer, null);
            tv_bill_bottom_other_info = footerView.findViewById(R.id.tv_bill_bottom_other_info);

        }
        if (mEmptyView == null) {
            mEmptyView = findViewById(R.id.pub_empty_view);
        }
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            int saleBillDetailSize = listSaleBillDetails.size();

            StringBuffer totalQuan = new StringBuffer();
            totalQuan.append(getString(R.string.lable_totalquantity, String.valueOf(saleBillDetailSize), totalQuantity));
            ((TextView) footerView
                    .findViewById(R.id.salebilldetail_totalquantity)).setText(totalQuan.toString());
            mEmptyView.setVisibility(View.GONE);
        } else {
            listView.removeFooterView(footerView);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the amounts of rows that have both an amount and a quantity. Each double goes through
     * its string form into BigDecimal, so 0.1 plus 0.2 gives 0.3 instead of 0.30000000000000004.
     * Only the first slot of the returned array is filled.
     */
    private double[] countBillTotal() {
        double total = 0;
        BigDecimal bd1 = new BigDecimal(Double.toString(total));
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            for (SaleBillDetail tempListSaleBillDetails : listSaleBillDetails) {
                if ((tempListSaleBillDetails.getSubAmount() == null) || (tempListSaleBillDetails.getQuantity() == null)) {
                    continue;
                }

                BigDecimal bd2 = new BigDecimal(Double.toString(tempListSaleBillDetails.getSubAmount()));
                //金额总计
                bd1 = bd1.add(bd2);
            }
        }
        double[] a = new double[2];
        a[0] = bd1.doubleValue();
        return a;
    }

    /**
     * Writes the formatted total into the total label, which insertOrReplaceSaleBill later parses
     * as the bill's total.
     */
    private void countAmount() {
        double[] datas = countBillTotal();
        heji.setText(Utils.formatMoney(datas[0]));
    }
}
