/*
 * Runs the rejected-order bill screen. It creates or reloads a local draft SaleBill, lets the user
 * pick customer, warehouse and goods, keeps totals and payment fields in step, and posts the bill
 * to the server to submit, approve or red-dash it. onCreate uses a local presenter for new or
 * stored bills and a server presenter for bills opened from the bill summary; those bills arrive
 * later through a handler. Detail rows live in listSaleBillDetails, which the adapter shares and
 * saleBillDetailDao mirrors. After each edit, countAmmount writes amounts into the header
 * TextViews and insertOrReplaceSaleBill reads them back into saleBill, so that order must hold.
 */
package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.gson.Gson;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillLocalPresenter;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillServerPresenter;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.service.TopGoodsCacheManager;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import com.blankj.utilcode.util.SpanUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.mvp.visit.details.PreRecBalanceDetailActivity;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.ClickLineSpan;
import android.text.TextUtils;
import android.widget.Button;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.PriceStructure;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Toast;
import butterknife.OnClick;
import com.calnoren.saas.adaptor.SelectDeliverymanAdaptor;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.mvp.print.RemotePrintActivity;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.service.SelectGoodsService;
import okhttp3.Call;
import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.pojo.CompanyConfig;
import android.graphics.Color;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.service.AddGoodsDialogForRejectedOrder;
import android.widget.AbsListView;
import com.calnoren.saas.mvp.bill.InterfaceSaleBillPresenter;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import java.math.BigDecimal;

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener, RejectOrderBillContract.View {

    private static final String TAG = "RejectedOrderActivity";

    /**
     * Selectors for changeVal, which maps 0 to MoneyType.PAY, 1 to DISCOUNT and 2 to DEBT before
     * asking SaleBillService to rebalance the pay view. The discount dialog passes 1 and the debt
     * dialog passes 2.
     */
    private static final int CHANAGE_TYPE_0 = 0;
    private static final int CHANAGE_TYPE_1 = 1;
    private static final int CHANAGE_TYPE_2 = 2;
    /**
     * Request code for the PaidBillActivity started from the debt span in doShowAccountMoney. When
     * that screen returns, onActivityResult matches this code and calls doGetAccountMoney so the
     * debt and prepay figures are fetched again.
     */
    private static final int REQUEST_CODE_PAID_BILL = 10001;
    /**
     * Event codes for processSearch. A scan (1) that finds no local goods offers to create a goods
     * file, or explains that the right is missing. A typed search (2) with no hits only shows an
     * empty-result toast.
     */
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;

    // 标头右边的按钮，点击会显示POPWINDOW
    private TitlePopup titlePopup;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.tv_hh)
    TextView hh;

    // 金额汇总
    @BindView(R.id.tv_heji)
    TextView heji;

    @BindView(R.id.listView)
    ListView listView;

    /**
     * Detail rows of the open bill. initListView gives this instance to the adapter. In summary
     * mode doLoadSaleBillDetails may swap in the bill's own list, which is why the caller rebinds
     * with setDataList. startSelectGoodsActivity publishes the list through DataValue for the next
     * screen. Every add or delete must be followed by notifyDataSetChanged and a totals refresh.
     */
    private List<SaleBillDetail> listSaleBillDetails;

    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private Goods modifyGoods;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private WarehouseDao warehouseDao;
    private SaleBillAdaptor adapter;
    private DaoSession daoSession;
    /**
     * Issues local bill numbers. createSaleBill asks it for the next number of this bill type when
     * it builds a new draft.
     */
    private GeneralSeq generalSeq;

    // 导航栏的返回按钮
    @BindView(R.id.navbar_back_btn)
    View backUp;

    private LinearLayout llSelectDeliveryman;
    private RelativeLayout rlDeliveryman;

    /**
     * Default cash account, read in initDao. initCrashName reloads it only while the name is
     * empty. countAmmount and updatePayInfo use these three values to label and tag the first pay
     * amount when no other account is on the view.
     */
    private String defaultAccountName;
    private Long defaultAccountID;
    private String defaultAccountType;

    /**
     * Default pre-order account. When none exists, initDao and initPreOrderName store an empty
     * name and a null id and type. countPreOrderAmount then leaves the hh amount unlabelled and
     * its tags unset.
     */
    private String defaultPreOrderAccountName;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountType;

    /**
     * Pay accounts that setPayAccount builds from the bill's pay1 and pay2 and from the hh
     * pre-order amount. getPayAccount reuses a non-empty list, and updatePayInfo rebuilds it on
     * every save.
     */
    private List<Account> selectedAccounts = null;
    /**
     * Suppresses the customer's show-remark toast on the first call of alertConsumerShowRemark,
     * which happens while the form is first filled. Later customer changes do show it.
     */
    private boolean isFirstTip = true;

    // 销售总额
    private TextView tvTotalSale;
    // 换货总额
    private TextView tvTotalReject;
    private AlertDialog.Builder builderSave;
    private AlertDialog.Builder builderAddGoods;
    private AlertDialog dialogAddGoods;
    private AlertDialog dialogSave;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    private AlertDialog.Builder deleteDialogBuilder;
    private AlertDialog deleteDialog;
    private AccountDao accountDao;
    private CustomDialogSingleton customDialog2;
    /**
     * Value of the lid extra; -1 means a new bill. Otherwise it is the local key loaded through
     * saleBillDao, or, in bill-summary mode, the id passed to getBillInfoFromServer. doPrint and
     * insertOrReplaceSaleBillDetail branch on it.
     */
    private Long lidForUpdate;
    /**
     * Bill number and local key of a new bill. createSaleBill fills the number from generalSeq,
     * and fills the key when it first inserts the bill. While lidForUpdate is -1,
     * insertOrReplaceSaleBillDetail stamps new rows with both, and doPrint sends the key.
     */
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;
    private TextView tvSelectDeliveryman;

    private RejectOrderBillContract.PresenterInterface mPresenter;
    private int intentType;
    private SharedPreferences config;
    private PubEmptyView mEmptyView;

    private String consumerNameFromVisit;
    private Long consumerIdFromVisit;
    /**
     * Settlement method: 2 for monthly and 1 for timely, as setSettleMethod writes it. It stays
     * null until getSettleMethod computes it from the bill and the settle customer; after that the
     * cached value is used.
     */
    private Integer settleMethod;
    private SaleBill saleBill;

    // 标记 是否能支持选择客户
    private boolean isSupportSelectConsumer;
    private int billType = Constants.BillType.REJECTED_ORDER.getValue();
    // 标记单据是否可以修改，为false表示单据不能修改只能查看
    private boolean isSupportModify = true;//支持修改单据

    EditText etProductDate;
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    private Gson gson;
    LinearLayout headerFirstRow;
    @BindView(R.id.id_img_state)
    ImageView imgState;
    ImageView ivProductDate;
    private LinearLayout llBilltotal;
    LinearLayout llProductDate;
    LinearLayout llProductdateStock;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    private Consumer mConsumer;
    LinearLayout mSettCustomerInfoLayout;
    TextView mSettleCustomerTv;
    @BindView(R.id.tv_qk)
    TextView qk;
    // 未收欠款
    @BindView(R.id.qk_tv)
    TextView qkTv;
    private InputEditText redRemark;
    @BindView(R.id.rl_bottom)
    View rlBottom;
    View rl_00012;
    TextView salebilldate;
    TextView salebillid;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;
    // 客户选择
    TextView seCustomer;
    View selectck;
    View selectcm;
    private StoreService storeService;
    TextView tvCK;
    TextView tvDeptAmount;
    TextView tvNoBackAmount;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    TextView tvPrepayAmount;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockText;
    TextView tvProductdateStockTip;
    // 仓库选择
    TextView tvSelectck;
    TextView tvSettle;
    TextView tv_all_remark;
    // 还剩余多少钱
    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    // 现金
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    // 现金Lable
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_yh)
    TextView yh;
    // 优惠金额
    @BindView(R.id.yh_tv)
    TextView yhTv;
    /**
     * Last-used prices for the current customer, keyed by goods id plus _MID, _MIN or _MAX and
     * filled by LoadCache. It is cleared and refilled whenever the customer changes or goods come
     * back from selection.
     */
    private Map<String, Double> goodsMap = new HashMap<>();
    /**
     * Goods ids of the material rows added by createMaterialSaleBillDetail. After new goods arrive
     * in onResume, doLoadMaterialGoodsPrice sends them in one online price request.
     */
    private List<Long> materialGoodIds = new ArrayList<>();

    // 3: 显示客户账户余额; 4 及 Integer.MIN_VALUE: 刷新单号并清空客户账户数据
    Handler saleBillHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            // Message codes: 3 carries GetConsumerMoreRetData, which is displayed before
            // returning. 4 and Integer.MIN_VALUE skip this block and fall through to the
            // bill-number refresh. Any other code, for example 7, is only removed from the queue
            // with no visible effect.
            if (what != Integer.MIN_VALUE) {
                if (what == 3) {
                    getConsumerMoreRetData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
                    doShowAccountMoney(getConsumerMoreRetData);
                    if (StringUtils.isNotEmpty(getConsumerMoreRetData.getExceedMaxDebtDaysStr())) {
                        showToast(getConsumerMoreRetData.getExceedMaxDebtDaysStr());
                    }
                    removeMessages(msg.what, msg.obj);
                    return;
                }
                if (what != 4) {
                    removeMessages(msg.what, msg.obj);
                    return;
                }
            }
            // Refresh path: show the bill number, or clear the number and date when there is no
            // bill. The stored consumer data is then dropped, so pay_advanced_new does not hand
            // stale balances to the pay dialog.
            if (saleBill != null) {
                salebillid.setText(saleBill.getBillNo());
            } else {
                salebillid.setText("");
                salebilldate.setText("");
            }
            getConsumerMoreRetData = null;
            removeMessages(msg.what, msg.obj);
        }
    };
    private int curModifyPosition = -1;
    String[] items = {"\u7279\u4ef7", "\u6253\u6298", "\u9648\u5217", "\u5176\u5b83"};
    public String priceType = "pricestructure";
    /**
     * Called back by the pay dialog opened in pay_advanced_new. Code 6000 means the user
     * confirmed; saving then reads the amounts the dialog wrote into the pay views.
     */
    private Handler handler_pay = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            if (msg.what == 6000) {
                insertOrReplaceSaleBill();
            }
        }
    };
    // 蓝牙服务
    BluetoothService mService = null;
    private SaleBillService.PayView payView = null;
    /**
     * Chooses what a successful red dash does next. True copies the bill into a new draft (red-mod
     * menu); false just shows the server message (red menu).
     */
    private boolean isDoRedMod = false;
    // 红冲结果: 13 为成功
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            String info = msg.getData().getString("info");
            // Code 13 is success: the red flag is stored locally first, then either a draft copy
            // is made or the message shown, and the screen closes. Any other code shows the server
            // message and keeps the screen open.
            if (msg.what != 13) {
                showToast(info);
            } else {
                updateRedFlag();
                if (isDoRedMod) {
                    copyOnRedDashed();
                } else {
                    showToast(info);
                }
                finishThis();
            }
        }
    };
    private AlertDialog redDialog = null;
    private Handler redRemarkHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            // Code 2 comes from the remark dialog built in showRedRemark. isRedRemark checks the
            // remark. Then a stock check and red dash of the bill's server id run and report to
            // redDashHandler. The dialog closes only after the remark has passed.
            if (msg.what == 2) {
                if (!SaleBillService.getInstance().isRedRemark(redRemark, RejectedOrderBillActivity.this.mContext)) {
                    return;
                }
                String remark = redRemark.getText().toString();
                BillService.getInstance().checkStockForRedByBillID(RejectedOrderBillActivity.this.mContext,
                        saleBill.getSerid(), Constants.BillType.REJECTED_ORDER.getValue(), remark, redDashHandler);
                redDialog.dismiss();
            }
        }
    };
    /**
     * Footer holding the row count and total quantity. doLoadTotalquantity inflates it once and
     * attaches it only while the list has rows.
     */
    View footerView = null;
    /**
     * Sale and reject subtotals that countBillTotal formats when the bill has reject amounts;
     * otherwise they are empty. doPrint forwards both to PrintActivity.
     */
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    double stockNum = Double.MAX_VALUE;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate and ButterKnife.bind so the bound views exist.
        // initListView must run next, because selectcm and selectck below live in the inflated
        // list header.
        setContentView(R.layout.activity_sale_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initListView();
        showDeliverymanView();
        selectcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCoustom();
            }
        });
        selectck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCk();
            }
        });

        isSupportSelectConsumer = true;
        // These shared preferences hold the last warehouse chosen for this bill type and the
        // printer address read by isPrintAvailable.
        config = getSharedPreferences("calnoren_config", MODE_PRIVATE);
        CommonService.removeLocal("CARRYON_BILL_STATUS");
        final Intent intent = getIntent();
        if (intent == null) return;
        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        // A missing lid extra reads as -1, the new-bill case.
        lidForUpdate = intent.getLongExtra("lid", -1);
        if (-1 == billType){
            return;
        }
        intentType = getIntent().getIntExtra("intentType", -1);
        // A null visit customer becomes 0, so later longValue comparisons never unbox null. From
        // then on, 0 means there is no visit customer.
        consumerIdFromVisit = AppCache.getInstance().getCurSignedCustomerId();
        if (consumerIdFromVisit == null) {
            consumerIdFromVisit = new Long(0L);
        }
        consumerNameFromVisit = AppCache.getInstance().getCurSignedCustomerName();
        // Order matters. initDao provides warehouseDao to StoreService and the DAOs used
        // everywhere else. initView creates titlePopup and payView, which initData and
        // countAmmount need.
        initDao();
        generalSeq = GeneralSeq.getInstance();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog(1);
        initDialog();
        initView();

        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        // New bill: reuse a stored draft of this type if one exists. A fresh bill is built only
        // when isNewBill says so, and the visit customer is filled in first so createSaleBill and
        // the settle method pick it up.
        if (lidForUpdate.longValue() == -1) { // 新增
            mPresenter = new RejectOrderBillLocalPresenter(this);
            this.saleBill = saleBillDao.getDraft(billType);
            if (SaleBillService.getInstance().isNewBill(saleBill)) {//新增一张单
                if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
                    seCustomer.setText(AppCache.getInstance().getCurSignedCustomerName());
                    seCustomer.setTag(AppCache.getInstance().getCurSignedCustomerId());
                } else if ((0 != consumerIdFromVisit.longValue()) && StringUtils.isNotEmpty
                        (consumerNameFromVisit)) {
                    seCustomer.setText(consumerNameFromVisit);
                    seCustomer.setTag(consumerIdFromVisit);
                }
                Consumer consumer = getConsumerInfo(consumerIdFromVisit);
                if (consumer != null) {
                    refreshSettleCustomerInfo(consumer.getSettleConsumerId(), consumer.getSettleConsumerName());
                }
                createSaleBill();
                setSettleMethodOnChangeConsumer();
            } else {
                this.saleBill.setOperTime(Utils.parseDate2(new Date()));
                billNo4FirstAdd = this.saleBill.getBillNo();
                Log.i(TAG, "billNo4FirstAdd = " + billNo4FirstAdd);
                lid4FirstAdd = this.saleBill.getLid();
            }
        } else {
            // Opened from the bill summary: the server presenter is used and the bill arrives
            // asynchronously. saleBill is therefore still null for the initSetDataToForm call
            // below, which then only refreshes balances.
            if (intent.getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue()) {
                mPresenter = new RejectOrderBillServerPresenter(this);
                initForBillSummary();
            } else {
                mPresenter = new RejectOrderBillLocalPresenter(this);
                this.saleBill = saleBillDao.load(lidForUpdate);
            }

        }
        initSetDataToForm();
        setPayViewVisible();
        initData();

        // Read-only bills hide the bottom bar. Submitted and audited bills also toast why,
        // submitted ones lose the submit button, and the state icon is shown.
        if (!isSupportModify) {
            rlBottom.setVisibility(View.GONE);
            if (saleBill != null) {
                if (saleBill.getState() == Constants.BillState.SUBMIT.getValue() ||
                        saleBill.getState() == Constants.BillState.AUDIT.getValue()) {
                    showToast(R.string.msg_not_update);
                }
                if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
                    rightBtn.setVisibility(View.GONE);
                }
                setIconInBillState();
            }
        }

        // New bill: restore the warehouse saved by insertOrReplaceSaleBill under the
        // rejected-order preference key. When the lookup finds nothing, initWare clears the field.
        if (lidForUpdate == -1) {
            long proidded = config.getLong("curent_wroehose_id_rejectedorder", -1);
            initWare(proidded);
        }
        // 新增
        if (lidForUpdate.longValue() == -1) {
            // A visit customer that differs from the draft's customer needs confirmation, because
            // initConsumer clears the detail rows. When the draft has no customer yet (tag null,
            // empty or 0), the visit customer is applied directly.
            if (saleBill != null) {
                if (0 != consumerIdFromVisit.longValue() && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                    if (seCustomer.getTag() != null && !StringUtils.isEmpty(seCustomer.getTag().toString()) && !"0".equals(seCustomer.getTag().toString())) {
                        if (!consumerNameFromVisit.equals(seCustomer.getText().toString())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(R.string.msg_drah_text,consumerNameFromVisit));
                            builder.setNegativeButton(R.string.text_cancel, null);
                            builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    initConsumer();
                                    alertConsumerShowRemark();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
                        }
                    } else {
                        initConsumer();
                    }

                }
            }

        }

        initKeyWordSearch();

        LoadCache();
        signedLimit();
        updateRemarkState();
        View bottomView = findViewById(R.id.layout_bottom);
        // Touching the bottom bar hides the keyboard. Returning false leaves the touch to the
        // bar's own controls.
        bottomView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });

        //加载单据权限
        RightManger.getInstance(this).loadRight(this);
    }




    @Override
    protected void onDestroy() {
        // Releases the static detail list shared with SelectGoodsActivity and the top-goods cache
        // kept for this bill type.
        super.onDestroy();
        DataValue.saleBillDetailsList = null;
        TopGoodsCacheManager.getInstance().remove(Constants.BillSummaryType.REJECTED_ORDER.getValue());
    }


    private void initListView() {
        // Header views (customer, warehouse, balances, bill number) are inflated into a ListView
        // header, so every list position is one more than its row index.
        View v = LayoutInflater.from(this).inflate(R.layout.list_salebill_header, null);
        headerFirstRow = v.findViewById(R.id.header_first_row);
        tvDeptAmount = v.findViewById(R.id.tv_deptAmount);
        tvPrepayAmount = v.findViewById(R.id.tv_prepayAmount);
        tvNoBackAmount = v.findViewById(R.id.tv_noBackAmount);
        salebillid = v.findViewById(R.id.tv_salebillid);
        tvSettle = v.findViewById(R.id.tv_settle);
        salebilldate = v.findViewById(R.id.tv_salebilldate);
        rl_00012 = v.findViewById(R.id.rl_00012);
        tv_all_remark = v.findViewById(R.id.tv_all_remark);
        selectcm = v.findViewById(R.id.ll_sele_coustom);
        selectck = v.findViewById(R.id.ll_selectck);
        seCustomer = v.findViewById(R.id.tv_customer);
        mSettCustomerInfoLayout = v.findViewById(R.id.settle_consumer_info);
        mSettleCustomerTv = v.findViewById(R.id.settle_consumer_name_tv);
        tvSelectck = v.findViewById(R.id.tv_selectck);
        tvCK = v.findViewById(R.id.tv_ck);
        rlDeliveryman = v.findViewById(R.id.rl_deliveryman);
        llSelectDeliveryman  = v.findViewById(R.id.ll_select_deliveryman);
        tvSelectDeliveryman = v.findViewById(R.id.tv_select_deliveryman);
        listView.addHeaderView(v);
        listSaleBillDetails = new ArrayList<SaleBillDetail>();
        adapter = new SaleBillAdaptor(this, listSaleBillDetails);
        adapter.setBillType(billType);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                if (!isSupportModify) {
                    return;
                }
                // 第 0 行是列表头
                if(position == 0){
                    return;
                }
                // Example with three rows: positions 1 to 3 map to rows 0 to 2. Position 4 is the
                // footer; after the shift it equals size 3 and is ignored.
                position = position - 1;
                if (position == listSaleBillDetails.size()){
                    return;
                }
                curModifyPosition = position;
                final SaleBillDetail detail = listSaleBillDetails.get(position);
                // A row whose goods are no longer stored locally cannot be edited; it can only be
                // deleted after confirmation.
                modifyGoods = goodsDao.load(detail.getGoodsId());
                if (modifyGoods == null) {
                    showDelSalebillDetailDialog();
                } else {
                    // The dialog edits the tapped detail object in place. onModifyGoods stores
                    // that object, recomputes amounts, saves the bill and refreshes the footer.
                    // onDeleteGoods removes the row at curModifyPosition.
                    ModGoodForBillHelper helper = new ModGoodForBillHelper(RejectedOrderBillActivity.this, billType, getWarehouseId());
                    new ModifyBillGoodsDialog(RejectedOrderBillActivity.this).params(getConsumerId(), getWarehouseId(), tvSelectck.getText().toString(), saleBill, detail, modifyGoods, null, billType, intentType, helper)
                            .dao(goodsDao, saleBillDetailDao, consumerDao ,saleBillDao)
                            .callback(new ModifyBillGoodsDialog.ModifyDetailCallback() {
                                @Override
                                public void onDeleteGoods() {
                                    doDelGood();
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onModifyGoods(SaleBillDetail modifiedDetail, Goods goods, OrderGoods og) {
                                    adapter.notifyDataSetChanged();
                                    insertOrReplaceSaleBillDetail(detail);
                                    countAmmount();
                                    insertOrReplaceSaleBill();
                                    doLoadTotalquantity();
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onDismiss() {
                                }
                            })
                            .show();
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }




    @ButtonRight(id = "20", rightId = "155")
    public View getRight_save() {
        return rightBtn;
    }
    @ButtonRight(id = "23", rightId = "155", title = R.string.text_getbill)
    public TitlePopup getRight_print()
    {
        return titlePopup;
    }

    @ButtonRight(id = "23", rightId = "155", title = R.string.text_get_remote_bill)
    public TitlePopup getRight_print_remote()
    {
        return titlePopup;
    }

    @ButtonRight(id = "24", rightId = "155", title = R.string.text_red)
    public TitlePopup getRight_red()
    {
        return titlePopup;
    }

    @ButtonRight(id = "24", rightId = "155", title = R.string.text_min_red)
    public TitlePopup getRight_redMod()
    {
        return titlePopup;
    }

    @ButtonRight(id = "24", rightId = "155", title = R.string.text_red_copy)
    public TitlePopup getRight_redCopy()
    {
        return titlePopup;
    }
    /**
     * The remark row is shown only for a bill with a non-empty remark.
     */
    private void updateRemarkState()
    {
        if (null == saleBill || null == saleBill.getRemark() || 0 == saleBill.getRemark().length())
        {
            rl_00012.setVisibility(View.GONE);
        }
        else
        {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText("" + saleBill.getRemark());
        }
    }

    /**
     * 如果跳转到当前页面的时候，跳转意图为交易摘要
     */
    private boolean isBillSummary()
    {
        // Reads the intent on each call. Callers use it to keep summary bills out of local
        // storage: insertOrReplaceSaleBill, insertOrReplaceSaleBillDetail and deleteSaleBillDetail
        // all skip storage when it is true.
        int intentType =  getIntent().getIntExtra("intentType", Integer.MIN_VALUE);
        if(intentType == Constants.IntentType.BillSummary.getValue())
        {
            return true;
        }
        return false;
    }


    /**
     * 如果仓库有有效数据，则初始化为该仓库，否则清空
     */
    private void initWare(Long wareId)
    {
        // Shows the warehouse when CommonService finds it for this bill type; otherwise clears
        // text and tag. A null id clears directly.
        if(null == wareId)
        {
            tvSelectck.setTag(null);
            tvSelectck.setText("");
            return;
        }

        Warehouse wh = CommonService.getInstance().getWarehouse(wareId, billType);

        if (null != wh)
        {
            tvSelectck.setTag(wh.getId());
            tvSelectck.setText(wh.getName());
        }
        else
        {
            tvSelectck.setTag(null);
            tvSelectck.setText("");
        }
    }

    /**
     * Same pattern for the customer: a consumer found by id fills text and tag, and anything else
     * clears both. initSetDataToForm passes getConsumerId(), which is 0 when the customer is
     * unknown.
     */
    private void initConsumer(Long consumerId)
    {
        if(null == consumerId)
        {
            seCustomer.setText("");
            seCustomer.setTag(null);
            return;
        }

        Consumer cl = consumerDao.load(consumerId);
        if (null != cl)
        {
            seCustomer.setText(cl.getName());
            seCustomer.setTag(cl.getId());
        }
        else
        {
            seCustomer.setText("");
            seCustomer.setTag(null);
        }
    }
    /**
     * Switches to the visit customer. The tag is set first because LoadCache, doClear and the
     * balance calls all read it. doClear then deletes the rows, so none carry over to the new
     * customer. The bill is saved before setSettleMethodOnChangeConsumer reads the settle id back
     * from it.
     */
    private void initConsumer()
    {
        seCustomer.setText(consumerNameFromVisit);
        seCustomer.setTag(consumerIdFromVisit);
        final Consumer consumer = getConsumerInfo(consumerIdFromVisit);
        if (consumer != null) {
            refreshSettleCustomerInfo(consumer.getSettleConsumerId(), consumer.getSettleConsumerName());
        }
        LoadCache();  // 加载客户缓存的商品信息
        doClear();
        insertOrReplaceSaleBill(); // 用来保存SaleBill
        doGetAccountMoney();
        getConsumerLoanLeftAmount();
        setSettleMethodOnChangeConsumer();
    }

    /**
     * When the company config requires bills to follow a visit, the customer must come from the
     * visit, and selectCoustom refuses with a toast.
     */
    private void signedLimit()
    {
        if(AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit())
        {
            isSupportSelectConsumer = false;
        }
    }


    /**
     * Summary mode starts read-only and hides submit; the more button is hidden only for bills
     * opened from history. The bill comes from the server through the handler below, which fills
     * the form and then adds actions according to rights.
     */
    @SuppressLint("HandlerLeak")
    private void initForBillSummary()
    {
        // 第一步 默认不可修改，隐藏右边按钮
        isSupportModify = false;

        rightBtn.setVisibility(View.GONE);
        if (isHistoryBill()) // 如果是历史单，则隐藏更多标签
        {
            rightMore.setVisibility(View.GONE);
        }
        else
        {
            rightMore.setVisibility(View.VISIBLE);
        }

        // 第二步，更新数据

        String strBillType = CommonService.getBillTypeStr(billType);
        showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(this.lidForUpdate, strBillType, new Handler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                // Code 5 carries the loaded SaleBill. The icon and form are filled before the menu
                // is extended, because modifyBill calls initData, which clears the popup; only
                // actions added after that survive.
                if (msg.what == 5)
                {
                    saleBill = (SaleBill) msg.obj;

                    // 设置图标在右上角
                    setIconInBillState();

                    initSetDataToForm();
                    setPayViewVisible();

                    // Unaudited bill from the summary: an approve right turns the right button
                    // into approve(1). A modify right on the user's own bill inserts the modify
                    // action at index 0, and deletable types add delete. Audited bills (flag 1)
                    // get the red and transform actions instead.
                    if (isBillSummary() && saleBill.getApproveFlag() == 0)
                    { // 如果是从交易摘要中跳转进来，且单据未审核
                        if (RightManger.getInstance(mContext).hasApproveRight(billType)) // 审核按钮
                        {
                            modifyBill();
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(getString(R.string.text_audioing));
                            rightBtn.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    approve(1);
                                }
                            });
                        }
                        // The bill belongs to this user when the logged-in id equals the bill's
                        // work operator id.
                        boolean isOprBill = AppCache.getInstance()
                                .getUser()
                                .getId()
                                .equals(saleBill.getWorkOperId());
                        if (RightManger.getInstance(mContext).hasModifyBillRight(billType)
                                && isOprBill) // 修改权限
                        {
                            modifyBill();
                            titlePopup.addAction(0,
                                    new ActionItem(mContext,
                                            R.string.text_modify_order,
                                            R.drawable.icon_item_modify_order));
                        }
                        if (isBillSummary()
                                && saleBill.getApproveFlag() == 0
                                && CommonService.isBillDeleteAble(billType)) // 删除权限
                        {
                            titlePopup.addAction(new ActionItem(mContext,
                                    R.string.text_delete,
                                    R.drawable.icon_item_delete));
                        }
                    }
                    else if (saleBill.getApproveFlag() == 1)
                    {

                        addRedMenu();
                        addTransformOrderMenu();
                    }
                    dismissProgressDialog();
                }

            }

            // Makes the bill editable again and rebuilds the menu. updatePayInfo overwrites the
            // bill type with billType, so the server's type is saved first and restored
            // afterwards.
            private void modifyBill()
            {
                isSupportModify = true;
                initData();
                int oldType = saleBill.getType();
                updatePayInfo();
                saleBill.setType(oldType);
                rlBottom.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 是否从历史单跳转。
     */
    private boolean isHistoryBill()
    {
        return getIntent().getBooleanExtra("isFromHistory", false);
    }

    /**
     * 设置单据状态图标
     */
    private void setIconInBillState()
    {
        // Red-dashed bills show the red icon whatever their state. Otherwise the icon follows the
        // audit, submit, server-audit or server-unaudit state, and any other state leaves the icon
        // as it was.
        if (null == saleBill)
        {
            return;
        }
        if (saleBill.getRedFlag() == 1) // 红冲单
        {
            imgState.setImageResource(R.drawable.icon_red_dashed);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.AUDIT.getValue()) // 未提交
        {
            imgState.setImageResource(R.drawable.icon_unsubmit);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.SUBMIT.getValue())// 提交
        {
            imgState.setImageResource(R.drawable.icon_submit);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.SERVER_AUDIT
                .getValue())// 审核中
        {
            imgState.setImageResource(R.drawable.icon_aduding);
            imgState.setVisibility(View.VISIBLE);
        }
        else if (saleBill.getState() == Constants.BillState.SERVER_UNAUDIT
                .getValue())// 审核失败
        {
            imgState.setImageResource(R.drawable.icon_unaudit);
            imgState.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Fills goodsMap with the first non-zero real price per goods and unit from the customer's
     * last cached bill of this type. Unit ids starting with M map to _MID, B to _MIN and P to
     * _MAX. Example: rows (7, P1, 12), (7, P1, 10), (7, B1, 1) give 7_MAX=12 and 7_MIN=1;
     * containsKey skips the second P row.
     */
    private void LoadCache()
    {
        if (null == seCustomer.getTag() || StringUtils.isEmpty(seCustomer.getTag().toString())) // 如果客户为空，则不做缓存
        {
            return;
        }
        List<SaleBillDetail> lstBillDetail = saleBillDetailDao.getLastCachedSaleBill(
                billType,
                seCustomer.getTag().toString());
        if (null == lstBillDetail || lstBillDetail.isEmpty())
        {
            goodsMap.clear();
            return;
        }


        goodsMap.clear();
        for (SaleBillDetail billDetail : lstBillDetail)
        {
            if (StringUtils.isEmpty(billDetail.getCurrUnitId()))
            {
                continue;
            }
            // 如果当前单位为大,中或者小
            if (billDetail.getCurrUnitId().startsWith("M"))
            {
                if (!goodsMap.containsKey(billDetail.getGoodsId() + "_MID")
                        && null != billDetail.getRealPrice()
                        && 0 != billDetail.getRealPrice())
                {
                    goodsMap.put(billDetail.getGoodsId() + "_MID",
                            billDetail.getRealPrice());
                }

            }
            else if (billDetail.getCurrUnitId().startsWith("B"))
            {
                if (!goodsMap.containsKey(billDetail.getGoodsId() + "_MIN")
                        && null != billDetail.getRealPrice()
                        && 0 != billDetail.getRealPrice())
                {
                    goodsMap.put(billDetail.getGoodsId() + "_MIN",
                            billDetail.getRealPrice());
                }

            }
            else if (billDetail.getCurrUnitId().startsWith("P"))
            {
                if (!goodsMap.containsKey(billDetail.getGoodsId() + "_MAX")
                        && null != billDetail.getRealPrice()
                        && 0 != billDetail.getRealPrice())
                {
                    goodsMap.put(billDetail.getGoodsId() + "_MAX",
                            billDetail.getRealPrice());
                }
            }
        }
    }
    /**
     * 初始化销售单
     */
    private void createSaleBill()
    {
        // Safe to call repeatedly. A bill is built only when none exists: it is numbered from
        // generalSeq, gets a new uuid, and the presenter sets its deliveryman. It is inserted only
        // while unsaved and holding at least one row, so an empty new bill is never stored, and
        // the first insert sets lid4FirstAdd. The settle customer is copied from the view tag when
        // the tag holds a Long.
        Log.i("RejectedOrderActivity", "createSaleBill");
        if (saleBill == null)
        {
            saleBill = new SaleBill();
            saleBill.setOperTime(Utils.parseDate2(new Date()));
            saleBill.setState(Constants.BillState.DRAFT.getValue()); // 未提交
            saleBill.setType(billType);
            // 从本地获取单据号
            billNo4FirstAdd = generalSeq.getSeq(billType);
            saleBill.setBillNo(billNo4FirstAdd);
            saleBill.setUuid(Utils.getUUID());
            mPresenter.updateDiverMan(saleBill);
            Log.i("RejectedOrderActivity", "createSaleBill billNo4FirstAdd = " + billNo4FirstAdd);
        }
        if (saleBill.getId() == null)
        {
            if (null != listSaleBillDetails && listSaleBillDetails.size() > 0)// 销售单明细不为空，则保存销售单
            {
                lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);

            }
        }
        if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) { // 设置结算客户id和姓名
            saleBill.setSettleConsumerId((Long) mSettleCustomerTv.getTag());
            saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
        }

    }
    /**
     * On the keyboard's search action, the customer and warehouse tags must be set and non-zero.
     * The keyboard is then hidden and processSearch(null) searches the box text. Returning false
     * leaves the action to default handling.
     */
    private void initKeyWordSearch()
    {
        // 软键盘搜索事件
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    if (null == seCustomer.getTag() ||
                            StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString()))
                    {
                        showToast(R.string.msg_salebill_error1);

                    }
                    else
                    {
                        if (null == tvSelectck.getTag() || "0".equals(tvSelectck.getTag().toString()))
                        {
                            showToast(R.string.msg_salebill_error2);
                            return false;
                        }
                        // 隐藏软键盘
                        InputMethodManager imm = (InputMethodManager) goodsSearch.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        processSearch(null);
                    }

                }
                return false;
            }
        });
    }


    /**
     * Fills the header balance lines from the data fetched by doGetAccountMoney, and returns early
     * if the header does not exist yet. Each line is a clickable span that opens details for the
     * bill's settle customer, or for the bill customer when there is none. Setting either line
     * also shows the bill date from operTime as yyyy-MM-dd.
     */
    private void doShowAccountMoney(SaleBillService.GetConsumerMoreRetData consumer)
    {

        if (null == salebillid)
        {
            return;
        }

        final Consumer c = consumerDao.queryById(getConsumerId());

        // Prepay is hidden when there is no data, when the value equals Double.MIN_VALUE, or when
        // it is zero; all three cases are treated alike.
        if (consumer == null || Utils.isTwoDoubleEquals(Double.MIN_VALUE, consumer.getPrePayAmount()) || Utils.isZero(Double.valueOf(consumer.getPrePayAmount()))) {// 预收款
            tvPrepayAmount.setVisibility(View.GONE);
        } else {
            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.lable_prepay_money, NumberUtils.formatMin2WithSeparator(Double.valueOf(consumer.getPrePayAmount()))))
                    .setClickSpan(new ClickLineSpan(this) {
                        @Override
                        public void onClick(@NonNull View widget) {
                            Long pId = getSettleConsumerId();
                            String pName = getSettleConsumerName();
                            PreRecBalanceDetailActivity.open(mContext,
                                    pId == null ? c.getId() : pId, pId == null ? c.getName() : pName);
                        }
                    });
            SpannableStringBuilder sp = spanUtils.create();
            if (sp.length() > 0) {
                headerFirstRow.setVisibility(View.VISIBLE);
                tvPrepayAmount.setVisibility(View.VISIBLE);
                tvPrepayAmount.setText(sp);
                tvPrepayAmount.setMovementMethod(LinkMovementMethod.getInstance()); // 在TextView中增加MovementMethod
                tvPrepayAmount.setHighlightColor(0); // 去除高亮效果
                if (saleBill != null) {
                    String workTime =saleBill.getOperTime();
                    if (StringUtils.isNotEmpty(workTime))
                    {
                        Date date = Utils.parseDateFormat(workTime,
                                "yyyy-MM-dd HH:mm:ss");
                        salebilldate.setText(Utils.parseDate(date,
                                "yyyy-MM-dd"));
                    }
                }

            }

        }


        // Debt line: getDebtAmountStr returns an empty string for the same no-value cases, which
        // hides the line. The span opens PaidBillActivity for a result; a null intent means the
        // user lacks that right.
        String deptAmountStr = getDebtAmountStr(consumer);
        if (StringUtils.isNotEmpty(deptAmountStr)) // 欠款
        {

            SpanUtils spanUtils = new SpanUtils();
            spanUtils.append(getString(R.string.lable_debt_money,deptAmountStr))
                    .setClickSpan(new ClickLineSpan(this) {
                        @Override
                        public void onClick(@NonNull View widget)
                        {
                            if (null == c)
                            {
                                return;
                            }
                            Long consumerId = getSettleConsumerId();
                            String consumerName = getSettleConsumerName();
                            Intent intent = PaidBillActivity.getPaidBillIntent(mContext,
                                    String.valueOf(consumerId == null ? c.getId() : consumerId),
                                    StringUtils.isEmpty(consumerName) ?c.getName() : consumerName);
                            if (null == intent) {
                                showToast(R.string.no_paid_bill_right);
                            } else {
                                startActivityForResult(intent, REQUEST_CODE_PAID_BILL);
                            }
                        }
                    });
            SpannableStringBuilder sp = spanUtils.create();
            if (sp.length() > 0) {
                headerFirstRow.setVisibility(View.VISIBLE);
                tvDeptAmount.setVisibility(View.VISIBLE);
                tvDeptAmount.setText(sp);
                tvDeptAmount.setMovementMethod(LinkMovementMethod.getInstance()); // 在TextView中增加MovementMethod
                tvDeptAmount.setHighlightColor(0); // 去除高亮效果
                if (saleBill != null) {
                    String workTime =saleBill.getOperTime();
                    if (StringUtils.isNotEmpty(workTime))
                    {
                        Date date = Utils.parseDateFormat(workTime,
                                "yyyy-MM-dd HH:mm:ss");
                        salebilldate.setText(Utils.parseDate(date,
                                "yyyy-MM-dd"));
                    }
                }
            }
        }else {
            tvDeptAmount.setVisibility(View.GONE);

        }

        if (null != saleBill)
        {
            salebillid.setText(saleBill.getBillNo());
        }
        else
        {
            salebillid.setText("");
            salebilldate.setText("");
        }
    }

    /**
     * Returns the formatted debt. It returns an empty string when the data or amount is null,
     * equals Double.MIN_VALUE, or is zero, and the caller then hides the debt line.
     */
    @NonNull
    private String getDebtAmountStr(SaleBillService.GetConsumerMoreRetData consumer) {
        if (consumer == null) {
            return "";
        }
        Double debtAmount = consumer.getDebtAmount();
        if (debtAmount == null) {
            return "";
        }
        if (!Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), debtAmount)
                && !Utils.isZero(debtAmount))
        {
            return NumberUtils.formatMin2WithSeparator(debtAmount);
        }
        else{
            return "";
        }
    }

    /**
     * Bills in audit, submit, server-audit or server-unaudit state keep their work time and become
     * read-only. Any other state, such as a draft, takes today as work time, and a bill with a
     * local key is updated in the database at once.
     */
    private void setBillDateAndBillNo()
    {

        if (saleBill.getState() == Constants.BillState.AUDIT.getValue() // 未审核
                || saleBill.getState() == Constants.BillState.SUBMIT.getValue() // 已提交
                || saleBill.getState() == Constants.BillState.SERVER_AUDIT // 审核中
                .getValue()
                || saleBill.getState() == Constants.BillState.SERVER_UNAUDIT// 审核未通过
                .getValue())
        {
            salebilldate.setText(saleBill.getWorkTime());
            // 不支持修改
            isSupportModify = false;
        }
        else
        {
            Date date = Utils.getTodayDate();
            String today = Utils.parseDate(date, "yyyy-MM-dd");
            salebilldate.setText(today);
            String oper_time = Utils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
            saleBill.setWorkTime(oper_time);

            // 如果是修改的情况下 则直接更新 销售单

            if (null != saleBill.getLid())
            {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(saleBill);
            }
        }
        salebillid.setText(saleBill.getBillNo());

    }

    /**
     * Balances are fetched for drafts and for bills without a state. A non-draft bill qualifies
     * only when it came from the summary unaudited and the user holds the approve right for this
     * bill type.
     */
    private boolean isGetAccountMoney()
    {
        if (null == saleBill || null == saleBill.getState())
        {
            return true;
        }
        if (Constants.BillState.DRAFT.getValue() != saleBill.getState())
        {
            // 是否从交易摘要进入，且单据未审核
            if (isBillSummary() && saleBill.getApproveFlag() == 0
                    && RightManger.getInstance(mContext).hasApproveRight(billType)) // 有审核权限
            {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Starts the balance request for the customer in the tag, with the settle customer (0 when the
     * settle tag is not a Long). The answer arrives at saleBillHandler as code 3. A tag that does
     * not parse as a Long throws inside the try and is only logged.
     */
    private void doGetAccountMoney()
    {
        try
        {
            if (isGetAccountMoney() && null != seCustomer.getTag()
                    && !"0".equals(seCustomer.getTag().toString()))
            {
                Long recID = Long.valueOf(seCustomer.getTag().toString());
                Long settleId = 0L;
                if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) {
                    settleId = (Long) mSettleCustomerTv.getTag();
                }
                // 获得该客户的预收款和欠款
                SaleBillService.getInstance().getAccountMoney(recID,
                        settleId,
                        saleBillHandler);
            }

        }
        catch (Exception e)
        {
            Log.e("RejectedOrderActivity", "error = " + e.getMessage());
        }
    }

    /**
     * 加载销售单详细
     */
    private List<SaleBillDetail> doLoadSaleBillDetails()
    {
        // In summary mode the list is replaced by the server bill's details. Otherwise rows stored
        // under the bill's local key are appended to the current list. The caller rebinds the
        // adapter to whichever list comes back.
        if (null == listSaleBillDetails)
        {
            listSaleBillDetails = new ArrayList<SaleBillDetail>();
        }

        int intentType = getIntent().getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillSummary.getValue())
        {
            listSaleBillDetails = saleBill.getDetails();
        }
        else
        {
            List<SaleBillDetail> tmpListSaleBillDetails = saleBillDetailDao.loadByLbillId(
                    saleBill.getLid());
            if (null != tmpListSaleBillDetails)
            {
                listSaleBillDetails.addAll(tmpListSaleBillDetails);
            }
        }

        return listSaleBillDetails;
    }
	/**
	 * Fills the whole form from saleBill. setBillDateAndBillNo runs first because it may switch
	 * off editing. Then customer, settle customer, worker, remark toast, balances, warehouse,
	 * deliveryman and rows are shown, the pay lines set, and the totals recomputed. A null bill
	 * only refreshes balances.
	 */
	private void initSetDataToForm()
	{

		if (this.saleBill == null)
		{
			doGetAccountMoney();
			getConsumerLoanLeftAmount();
			return;
		}
		
		setBillDateAndBillNo();
		
		initConsumer(Long.valueOf(getConsumerId()));
		refreshSettleCustomerInfo(this.saleBill.getSettleConsumerId(),
		this.saleBill.getSettleConsumerName());
		initBillWorkInfo();//业务员
		alertConsumerShowRemark();

		doGetAccountMoney();
		getConsumerLoanLeftAmount();
		initWare(this.saleBill.getWarehouseId());

		tvSelectDeliveryman.setText(saleBill.getDeliverName());
		List<SaleBillDetail> list = doLoadSaleBillDetails();
				if(list!=null){
					adapter.setDataList(list);
					adapter.notifyDataSetChanged();
				}
		heji.setText(Utils.formatMoney(this.saleBill.getTotalAmount()));
		yh.setText(Utils.formatMoney(this.saleBill.getDiscountAmount()));
		// The pre-order amount row is filled from the bill only for NORMAL bills that carry a
		// pre-order account.
		if(this.saleBill.getPreOrderAccountId() != null
				&& billType == Constants.BillType.NORMAL.getValue()){
			hhTv.setVisibility(View.VISIBLE);
			hh.setVisibility(View.VISIBLE);
			hh.setText(Utils.formatMoney(this.saleBill.getPreOrderAmount()));
			hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
			hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
			llTotal.setOrientation(LinearLayout.VERTICAL);
		}
		// Summary bills move the server's payment into the second line and show the left amount as
		// an unpaid first line. Example: server pay1 cash 50 with left 30 shows pay2 cash 50 and
		// pay1 unpaid 30.
		if(isBillSummary()){
			this.saleBill.setPay2AccountName(this.saleBill.getPay1AccountName());
			this.saleBill.setPay2Amount(this.saleBill.getPay1Amount());
			this.saleBill.setPay2AccountId(this.saleBill.getPay1AccountId());
			this.saleBill.setPay2AccountType(this.saleBill.getPay1AccountType());
			this.saleBill.setPay1AccountName( getString(R.string.lable_unpaid_account));
			this.saleBill.setPay1Amount(this.saleBill.getLeftAmount());
			this.saleBill.setPay1AccountId(0L);
			this.saleBill.setPay1AccountType("");
		}
		// Each pay line is shown with its account label, and its id and type are stored as view
		// tags, which updatePayInfo later reads back.
		if (StringUtils.isNotEmpty(this.saleBill.getPay1AccountName())) {
			this.xianjinTv.setText( getString(R.string.lable_pay,this.saleBill.getPay1AccountName()));
			this.xianjin.setText(Utils.formatMoney(this.saleBill.getPay1Amount()));
			xianjin.setTag(R.id.PAY_ACCOUNT_ID, this.saleBill.getPay1AccountId());
			xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, this.saleBill.getPay1AccountType());
			setPayAccountName();
			llTotal.setOrientation(LinearLayout.VERTICAL);
		}
		if (StringUtils.isNotEmpty(this.saleBill.getPay2AccountName())) {
			this.tvPay2Lable.setVisibility(View.VISIBLE);
			this.tvPay2Num.setVisibility(View.VISIBLE);
			this.tvPay2Lable.setText(getString(R.string.lable_pay,this.saleBill.getPay2AccountName()));
			this.tvPay2Num.setText(Utils.formatMoney(this.saleBill.getPay2Amount()));
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, this.saleBill.getPay2AccountId());
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, this.saleBill.getPay2AccountType());
			llTotal.setOrientation(LinearLayout.VERTICAL);
		}
		// Recompute from the loaded data. updatePayInfo runs last so the bill reflects what the
		// pay views now show.
		setSettleMethodText(this.saleBill.isMonthlySettle());
		countPreOrderAmount();
		countBillTotal();
		doLoadTotalquantity();
		updateRemarkState();
		updatePayInfo();
	}
	/**
	 * Worker line, for new bills only. It is hidden when the bill has no worker or the worker is
	 * the logged-in user. Otherwise it names the worker, and the clear button removes the worker
	 * from the bill, saves, and shows the current user's name.
	 */
	private void initBillWorkInfo() {
		View view = findViewById(R.id.ll_bill_worker);
		if (view == null) {
			return;
		}
		if (saleBill != null&& lidForUpdate==-1) {
			view.setVisibility(View.VISIBLE);
			Long workOperId = saleBill.getWorkOperId();
			if(workOperId == null || workOperId == 0){
				view.setVisibility(View.GONE);
				return;
			}
			User user = AppCache.getInstance().getUser();
			if(!workOperId.equals(user.getId())){//不是当前登录的用户，则显示业务员和清除按钮
				String workOperName = saleBill.getWorkOperName();
				final TextView tv_bill_worker_info = findViewById(R.id.tv_bill_worker_info);
				tv_bill_worker_info.setText("业务员:" + workOperName);
				View tv_bill_worker_clear = findViewById(R.id.tv_bill_worker_clear);
				tv_bill_worker_clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.showLong("修改成功");
						saleBill.setWorkOperId(null);
						saleBill.setWorkOperName(null);
						insertOrReplaceSaleBill();
						tv_bill_worker_info.setText("业务员:" + user.getRealname());
					}
				});
			}else{
				view.setVisibility(View.GONE);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Selects the last item and scrolls to the end. getCount includes header and footer, so the
	 * selection lands at the bottom of the list.
	 */
	private void goToButtom()
	{
		adapter.setSelectItem(listView.getCount() - 1);
		adapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount());
	}
	/**
	 * Opens the DAOs and reads the default accounts. A missing cash account leaves its fields
	 * unset, and initCrashName retries later. A missing pre-order account sets an empty name and a
	 * null id and type.
	 */
	private void initDao() {
		daoSession = DaoSessionUtil.getDaoSession();
		saleBillDao = daoSession.getSaleBillDao();
		saleBillDetailDao = daoSession.getSaleBillDetailDao();
		warehouseDao = daoSession.getWarehouseDao();
		accountDao = daoSession.getAccountDao();
		goodsDao = daoSession.getGoodsDao();
		Account defaultAccount = accountDao.getCashDefaultAccount();
		if (defaultAccount != null) {
			defaultAccountName = defaultAccount.getName();
			defaultAccountID = defaultAccount.getId();
			defaultAccountType = defaultAccount.getType();
		}
		Account defaultPreAccount = accountDao.getPreOrderDefaultAccount();
		if (defaultPreAccount == null) {
			defaultPreOrderAccountName = "";
			defaultPreOrderAccountID = null;
			defaultPreOrderAccountType = null;
		} else {
			defaultPreOrderAccountName = defaultPreAccount.getName();
			defaultPreOrderAccountID = defaultPreAccount.getId();
			defaultPreOrderAccountType = defaultPreAccount.getType();
		}
		consumerDao = daoSession.getConsumerDao();
	}
	
	/**
	 * Only EditText views are changed; other TextViews are left as they are.
	 */
	public void setEditTextReadOnly(TextView view, boolean doclose)
	{
		if (view instanceof EditText)
		{
			if (doclose)
			{
				view.setCursorVisible(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
			} else
			{
				view.setCursorVisible(true);
				view.setFocusable(true);
				view.setFocusableInTouchMode(true);
			}
		}
	}
	
	/**
	 * Deletes the row at curModifyPosition, which the last list tap set; an index of -1 or past
	 * the end does nothing. The stored row is deleted before the in-memory one, then the pre-order
	 * amount, totals, bill and footer are refreshed.
	 */
	private void doDelGood()
	{
		if (curModifyPosition == -1 || curModifyPosition >= listSaleBillDetails.size())
			return;
		SaleBillDetail saleBillDetail = listSaleBillDetails.get(curModifyPosition);
		if (saleBillDetail == null)
		{
			return;
		}
		deleteSaleBillDetail(saleBillDetail.getLid());
		listSaleBillDetails.remove(curModifyPosition);
		adapter.setSelectItem(null);
		adapter.notifyDataSetChanged();
		
		countPreOrderAmount();
		countAmmount();
		insertOrReplaceSaleBill();
		doLoadTotalquantity();
	}
	
	/**
	 * The customer tag wins over the bill's consumer id. Either way the id is confirmed through
	 * consumerDao, and 0 is returned when no consumer row exists. As a side effect, mConsumer
	 * holds the row found. Example: tag 15 with no stored consumer 15 gives 0.
	 */
	private long getConsumerId()
	{
		long consumerId = 0;
		if (seCustomer.getTag() != null)
		{
			consumerId = Utils.parseLong(seCustomer.getTag().toString());
		} else
		{
			if (this.saleBill != null && this.saleBill.getConsumerId() != null)
				consumerId = this.saleBill.getConsumerId().longValue();
		}
		mConsumer = consumerDao.queryById(consumerId);
		if (mConsumer != null && mConsumer.getId() != null)
			consumerId = mConsumer.getId().longValue();
		else
			consumerId = 0;
		return consumerId;
	}

	/**
	 * Reads the price type saved on the stored bill row, falling back to the field. Summary bills
	 * use the field only.
	 */
	private String getPriceType() {
		if (saleBill != null && !this.isBillSummary()) {
			SaleBill saleBillDB = saleBillDao.load(saleBill.getId());
			if (saleBillDB != null && StringUtils.isNotEmpty(saleBillDB.getPriceType())) {
				priceType = saleBillDB.getPriceType();
			}
		}
		return priceType;
	}
	
	/**
	 * Updates the field and, for local bills with a stored row, persists it, so getPriceType
	 * returns the same value later.
	 */
	private void setPriceType(String priceType)
	{
		this.priceType = priceType;
		if (saleBill != null && !this.isBillSummary()) {
			SaleBill saleBillDB = saleBillDao.load(saleBill.getId());
			if (saleBillDB != null) {
				saleBillDB.setPriceType(priceType);
				saleBillDao.update(saleBillDB);
			}
		}
	}

	/**
	 * Two steps: fetch the price structure list, then on code 6000 show the picker with the
	 * current type selected. The picked structure's id becomes the new price type.
	 */
	private void getDefaultPriceList() {
		BillService.getInstance().getPriceStructureList(new MyHandler() {
			public void onHandleMessage(Message msg) {
				if (msg.what == 6000) {
					showDefaultPriceList((List) msg.obj);
				}
			}
		});
	}

	private void showDefaultPriceList(List list) {
		BillService.getInstance().showPriceStructureListDialog(list, getPriceType(), mContext, new MyHandler() {
			public void onHandleMessage(Message msg) {
				if (msg.what == 6000) {
					PriceStructure priceStructure = (PriceStructure) msg.obj;
					setPriceType(priceStructure.getId());
				}
			}
		});
	}

	/**
	 * On code 6000 the settle dialog returns true for monthly; the choice is stored and shown.
	 */
	private void showPaySettle() {
		SaleBillService.getInstance().showPaySettleDialog(getSettleMethod(), this, new MyHandler() {
			public void onHandleMessage(Message msg) {
				if (msg.what == 6000) {
					boolean isMonthly = (boolean) msg.obj;
					setSettleMethod(isMonthly);
					setSettleMethodText(isMonthly);
				}
			}
		});
	}

	/**
	 * Monthly becomes 2 and timely 1. For local bills the value goes on saleBill and on the stored
	 * row found by its local key.
	 */
	private void setSettleMethod(boolean isMonthly) {
		if (isMonthly) {
			settleMethod = 2;
		} else {
			settleMethod = 1;
		}

		if (saleBill != null && !this.isBillSummary()) {
			saleBill.setSettleMethod(settleMethod);
			SaleBill saleBillDB = saleBillDao.load(saleBill.getLid());
			if (saleBillDB != null) {
				saleBillDB.setSettleMethod(settleMethod);
				saleBillDao.update(saleBillDB);
			}
		}
	}

	private void setSettleMethodText(boolean isMonthly) {
		String text = "";
		if (isMonthly) {
			text = getString( R.string.text_settle_monthly);
		} else {
			text = getString( R.string.text_settle_timely);
		}
		tvSettle.setText(text);
		tvSettle.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies the settle customer's monthly flag. It reads the settle id from saleBill, not from
	 * the view, so callers save the bill first, which copies the settle tag into it.
	 */
	private void setSettleMethodOnChangeConsumer()
	{
		Long consumerId = getSettleConsumerId();
		Consumer consumer = consumerDao.queryById(consumerId);
		if (consumer != null)
		{
			setSettleMethod(consumer.isMonthlySettle());
			setSettleMethodText(consumer.isMonthlySettle());
		}
	}

	/**
	 * Computed once from the bill and settle customer, then cached. setSettleMethod overwrites it
	 * when the user or a customer change sets it.
	 */
	private Integer getSettleMethod() {
		// 结算方式为空时按单据和结算客户判断是否月结
		if (settleMethod == null) {
			if(SaleBillService.getInstance().isMonthlySettlement(saleBill,getSettleConsumerId())){
				settleMethod = 2;
			}else{
				settleMethod = 1;
			}
		}
		return settleMethod;
	}
	
	@Override
	public void exit() {
		finishthis();
	}

	/**
	 * Fills the deliveryman only when none is shown yet, and saves the bill.
	 */
	@Override
	public void updateDeliverMan(SaleBill saleBill) {
		if (StringUtils.isEmpty(tvSelectDeliveryman.getText())) {
			tvSelectDeliveryman.setText(saleBill.getDeliverName());
			tvSelectDeliveryman.setTag(saleBill.getDeliverId());
			insertOrReplaceSaleBill();
		}
	}

	@Override
	public void showLoading() {
		super.showProgressDialog();
	}

	@Override
	public void hideLoading() {
		super.dismissProgressDialog();
	}

	/**
	 * Confirmation used for rows whose goods are missing; confirming runs doDelGood on
	 * curModifyPosition.
	 */
	private void showDelSalebillDetailDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		builder.setNegativeButton(R.string.text_cancel, cancelListener);
		DialogInterface.OnClickListener enterListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDelGood();
			}
		};
		builder.setPositiveButton(R.string.text_sure, enterListener);
		AlertDialog warndialog = builder.create();
		warndialog.setMessage(getString(R.string.msg_del_salebill_detail));
		warndialog.show();
		Button nbtn = warndialog.getButton(DialogInterface.BUTTON_POSITIVE);
		nbtn.setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
		Button nbtn2 = warndialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		nbtn2.setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
	}

	/**
	 * Recomputes the other amounts after one was typed: the type names the amount the user set,
	 * and SaleBillService adjusts the rest of payView. Without a default cash account the first
	 * pay amount is cleared. If an amount remains with no label, it gets the default account's
	 * name.
	 */
	private void changeVal( int type)
	{
		Constants.MoneyType moneyType = null;
		switch (type) {
			case CHANAGE_TYPE_0:
				moneyType = Constants.MoneyType.PAY;
				break;
			case CHANAGE_TYPE_1:
				moneyType = Constants.MoneyType.DISCOUNT;
				break;
			case CHANAGE_TYPE_2:
				moneyType = Constants.MoneyType.DEBT;
				break;
		}
		SaleBillService.getInstance().countMoney_saleorder_rejectorder(moneyType,payView);
		if (StringUtils.isEmpty(defaultAccountName)) {
			xianjin.setText(null);
		} else if (StringUtils.isNotEmpty(xianjin.getText().toString()) && StringUtils.isEmpty(xianjinTv.getText().toString()))
		{
			xianjinTv.setText(getString( R.string.lable_pay,defaultAccountName));
		}
		setPayViewVisible();
	}

	/**
	 * Each amount row is hidden when its text parses to 0 and shown otherwise. Example: debt 0.00
	 * hides the debt row, while discount 5.00 shows the discount row.
	 */
	private void setPayViewVisible() {
		double qkMoney = Utils.parseDouble(qk.getText().toString());
		double youhuiMoney = Utils.parseDouble(yh.getText().toString());
		double xianjinMoney = Utils.parseDouble(xianjin.getText().toString());
		if (qkMoney == 0) {
			qkTv.setVisibility(View.GONE);
			qk.setVisibility(View.GONE);
		} else {
			qkTv.setVisibility(View.VISIBLE);
			qk.setVisibility(View.VISIBLE);
		}
		if (xianjinMoney == 0) {
			xianjin.setVisibility(View.GONE);
			xianjinTv.setVisibility(View.GONE);
		} else {
			xianjin.setVisibility(View.VISIBLE);
			xianjinTv.setVisibility(View.VISIBLE);
		}
		if (youhuiMoney == 0) {
			yhTv.setVisibility(View.GONE);
			yh.setVisibility(View.GONE);
		} else {
			yhTv.setVisibility(View.VISIBLE);
			yh.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Clearing the account tags makes the next updatePayInfo fall back to the default cash account
	 * for pay1 and skip pay2.
	 */
	private void removeAccountInfo() {
			xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
			xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
			tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
	}

	/**
	 * Builds the input dialogs once at start-up; qk, yh, remark and processSearch only show them
	 * later.
	 */
	private void initDialog()
	{
		initDebtDialog();
		initDiscountDialog();
		initRemarkDialog();
		initSelectGoodDialog();
	}

	/**
	 * Dialog offering to open goods files when a scan matches nothing. processSearch sets its
	 * message before each show.
	 */
	private void initSelectGoodDialog()
	{
		builderAddGoods = new AlertDialog.Builder(this);
		DialogInterface.OnClickListener cancelListener2 = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogAddGoods.dismiss();
			}
		};
		builderAddGoods.setNegativeButton(R.string.text_cancel, cancelListener2);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, ViewGoodsFilesActivity.class);
				startActivity(intent);
			}
		};
		builderAddGoods.setPositiveButton(R.string.text_sure, clickListener);
	}

	/**
	 * Debt dialog. It needs a customer and a number; signed decimals are allowed within the range
	 * ViewUtils sets. The value goes into the debt view, changeVal(DEBT) rebalances the other
	 * amounts, and the bill is saved.
	 */
	private void initDebtDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
		viewNum2 = view.findViewById(R.id.et_num);
		setDebtInputType(viewNum2);
		ViewUtils.setAmountRange(viewNum2);
		customDialog2 = new CustomDialogSingleton(this, R.string.text_input_balance_amount, view,new CustomDialogSingleton.OnClickclistener()
		{

			@Override
			public void onClick(View v, AlertDialog dialog)
			{
				if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
						|| "0".equals(seCustomer.getTag().toString()))
				{
					showToast(R.string.msg_salebill_error1);
					return;
				}

				if (TextUtils.isEmpty(viewNum2.getText()))
				{
					showToast(R.string.text_input_amount);
					return;
				}
				Double value = Utils.parseDouble(viewNum2.getText().toString());
				qk.setText(Utils.formatMoney(value));
				changeVal(CHANAGE_TYPE_2);
				dialog.dismiss();
				insertOrReplaceSaleBill();
			}
		});
		customDialog2.initCustomDialog();
	}

	/**
	 * Discount dialog with the same checks. The typed text is formatted into the discount view,
	 * changeVal(DISCOUNT) rebalances, and the bill is saved.
	 */
	private void initDiscountDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
		viewNum3 = view.findViewById(R.id.et_num);
		setDiscountInputType(viewNum3);
		ViewUtils.setAmountRange(viewNum3);
		customDialog3 = new CustomDialogSingleton(this, R.string.text_input_youhui_amount, view,new CustomDialogSingleton.OnClickclistener()
		{

			@Override
			public void onClick(View v, AlertDialog dialog)
			{
				if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
						|| "0".equals(seCustomer.getTag().toString()))
				{
					showToast(R.string.msg_salebill_error1);
					return;
				}
				if (TextUtils.isEmpty(viewNum3.getText()))
				{
					showToast(R.string.text_input_amount);
					return;
				}
				yh.setText(Utils.formatMoney(viewNum3.getText().toString()));
				changeVal(CHANAGE_TYPE_1);
				dialog.dismiss();
				insertOrReplaceSaleBill();
			}
		});
		customDialog3.initCustomDialog();
	}

	/**
	 * Remark dialog, limited to 50 characters. Confirming only needs to save the bill, because
	 * insertOrReplaceSaleBill copies viewNum4 into the remark. An empty remark is refused.
	 */
	private void initRemarkDialog(){
		View view4 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
		viewNum4 = (EditText) view4.findViewById(R.id.et_num);
		viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark, view4, new CustomDialogSingleton.OnClickclistener() {
			@Override
			public void onClick(View v, AlertDialog dialog) {
				if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
						|| "0".equals(seCustomer.getTag().toString())) {
					showToast(R.string.msg_salebill_error1);
				} else {
					if (TextUtils.isEmpty(viewNum4.getText())) {
						showToast(R.string.text_input_remark);
						return;
					}
					insertOrReplaceSaleBill();
					dialog.dismiss();
				}
			}
		});
		
		customDialog4.initCustomDialog();
	}

	/**
	 * Prefills the dialog input with the amount now shown.
	 */
	private void resetDebtInput(final EditText viewNum2) {
		viewNum2.setText(qk.getText());
	}

	private void resetDiscountInput(final EditText viewNum3) {
		viewNum3.setText(yh.getText());
	}

	private void setPayAccountName() {
		if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
			SaleBillService.getInstance().setPayNameOnOrderBill(xianjinTv);
		}
	}

	private void setDebtInputType(EditText v) {
		v.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		v.setSelectAllOnFocus(true);
	}

	private void setDiscountInputType(EditText v) {
		v.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		v.setSelectAllOnFocus(true);
	}

	/**
	 * Opens the payment dialog with the fetched balances and the bill type. The bill's current
	 * accounts are put on payView first, and handler_pay saves when the dialog confirms.
	 */
	private void pay_advanced_new() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
		params.put("billType", billType);
		BillService pay = BillService.getInstance();
		if (saleBill != null) {
			pay.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(),
					saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
		}
		pay.showPayDialog_saleOrder_rejectOrder(this, payView, params, handler_pay);
	}

	/**
	 * History needs a selected customer; the customer id and bill type go to HistoryBillActivity.
	 */
	private void toHistoryBillPage() {
		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);
		} else {
			Intent intent = new Intent(this, HistoryBillActivity.class);
			intent.putExtra("billType", billType);
			intent.putExtra("CURENT_CUSTOMER_ID", seCustomer.getTag().toString());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * The show listener refills the input each time the dialog opens, so an edit abandoned by
	 * cancel does not linger.
	 */
	private void qk() {
		customDialog2.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				resetDebtInput(viewNum2);
			}
		});
		customDialog2.show();
	}

	private void yh() {
		customDialog3.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				resetDiscountInput(viewNum3);
			}
		});
		customDialog3.show();
	}

	private void printRemote(){
		RemotePrintActivity.start(mContext,saleBill,billType);
	}

	/**
	 * Printing needs an available Bluetooth printer and a bill with rows, customer and warehouse;
	 * each failed check shows its own message.
	 */
	private void print() {
		if (!isPrintAvailable())
			return;
		if (!isPrint()) {
			return;
		}
		doPrint();
	}

	/**
	 * Refuses an empty bill or one with an unpriced row. The key sent is lidForUpdate for stored
	 * bills and lid4FirstAdd otherwise. The bill is serialized to JSON with its current rows,
	 * along with the subtotal strings from countBillTotal.
	 */
	private void doPrint() {
		if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
			showToast(R.string.msg_salebill_error3);
			return;
		}

		SaleBillDetail detail = BillService.isPriceNone(listSaleBillDetails);
		if (detail != null) {
			showToast(getString(R.string.bill_details_pricenone, detail.getGoodsName()));
			return;
		}
		Intent intent = new Intent(this, PrintActivity.class);
		intent.putExtra("billType", billType);
		if (lidForUpdate != -1)
			lid4FirstAdd = lidForUpdate;

		intent.putExtra("id", lid4FirstAdd);
		intent.putExtra("saleTotalNumStr", saleTotalNumStr);
		intent.putExtra("rejectTotalNumStr", rejectTotalNumStr);
		saleBill.setDetails(listSaleBillDetails);

		String json = Utils.objToJson(saleBill);
		intent.putExtra("saleBillJson", json);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Creates the Bluetooth service on first use. The check fails when Bluetooth is unavailable,
	 * when no printer address is saved, or when auto print is disabled; each failure shows a tip.
	 */
	private boolean isPrintAvailable() {
		if (mService == null) {
			mService = new BluetoothService(this, null);
		}
		if (!mService.isAvailable()) {
			showBluetoothTip(R.string.msg_bluetooth_is_not_available);
			return false;
		} else {
			if (config == null) {
				config = this.getSharedPreferences("calnoren_config", MODE_PRIVATE);
			}
			String blue_add = config.getString("print_bluetooth_address", null);
			if (StringUtils.isEmpty(blue_add) || AppCache.isDisableAutoPrint()) {
				showBluetoothTip(R.string.msg_mess_buleaddress);
				return false;
			}
		}
		return true;
	}

	/**
	 * Both the OK button and any dismissal finish the activity, so the screen closes after this
	 * tip.
	 */
	private void showBluetoothTip(int tip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tip);
		builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}

		});
		AlertDialog alert = builder.create();
		if (isFinishing())
			return;
		alert.show();
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	/**
	 * The dialog is shown, then filled with the bill's remark.
	 */
	private void remark() {
		customDialog4.show();

		if (saleBill != null) {
			viewNum4.setText(saleBill.getRemark());
		}
	}

	/**
	 * Asks for confirmation before doClear deletes the rows.
	 */
	private void clearData() {

		AlertDialog alert = new AlertDialog.Builder(this)
				.setMessage(R.string.msg_clear_salebill)
				.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doClear();
					}
				}).setNegativeButton(R.string.text_cancel, null).show();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));

	}

	/**
	 * Needs a selected customer. Each row is deleted from storage by its local id, the list is
	 * cleared, and the pre-order amount, totals, bill and footer are refreshed.
	 */
	private void doClear() {

		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);
		} else {
			if (listSaleBillDetails != null) {
				for (SaleBillDetail detail : listSaleBillDetails) {
					deleteSaleBillDetail(detail.getLid());

				}
				listSaleBillDetails.clear();
				adapter.notifyDataSetChanged();
			}
			countPreOrderAmount();
			countAmmount();
			insertOrReplaceSaleBill();
			doLoadTotalquantity();

		}
	}

	/**
	 * Used after a customer change that repriced the rows. Nothing is deleted; when a customer is
	 * set, amounts are only recomputed and saved.
	 */
	private void doClearOnConsumerChange() {

		if (seCustomer.getTag() != null && !StringUtils.isEmpty(seCustomer.getTag().toString())
				&& !"0".equals(seCustomer.getTag().toString())) {
			countPreOrderAmount();
			countAmmount();
			insertOrReplaceSaleBill();
			doLoadTotalquantity();

		}
	}

	/**
	 * The title follows billType, and for this bill type the hh amount and its label are hidden.
	 * The popup and the back and more buttons are wired, and createPayView binds the amount views
	 * for SaleBillService.
	 */
	private void initView() {

		if (billType == Constants.BillType.NORMAL.getValue()) {
			setNavTitle(R.string.text_sale_bills);
			llTotal.setOrientation(LinearLayout.VERTICAL);
		} else if (billType == Constants.BillType.REJECTED.getValue()) {
			setNavTitle(R.string.text_back_bills);
			llTotal.setOrientation(LinearLayout.VERTICAL);
		} else if (billType == Constants.BillType.ORDER.getValue()) {
			setNavTitle(R.string.text_sale_dbills);

		} else if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
			setNavTitle(R.string.lable_rejetedorder_title);

		}
		setmNameForMobclickAgent(getNavTitle());
		gson = new Gson();

		titlePopup = new TitlePopup(this, -2, -2);
		titlePopup.setUiType(billType);
		backUp.setVisibility(View.VISIBLE);
		backUp.setOnClickListener(this);

		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(R.string.text_submit);
		
		rightMore.setVisibility(View.VISIBLE);
		rightMore.setOnClickListener(this);

		// 退货订单隐藏 hh 金额及其标签
		if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
			hh.setVisibility(View.GONE);
			hhTv.setVisibility(View.GONE);
		}
		llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
		tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
		tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);
		createPayView();
	}
	/**
	 * Groups the amount views and labels into a PayView so that countDefaultMoneyOnSettlement and
	 * countMoney_saleorder_rejectorder in SaleBillService can read and write them. It must exist
	 * before countAmmount or changeVal runs.
	 */
	private void createPayView(){
		payView =new SaleBillService.PayView();
		payView.setDebtMoney(qk);
		payView.setDiscountMoney(yh);
		payView.setPayAMoney(xianjin);
		payView.setPayBMoney(tvPay2Num);
		payView.setSumMoney(heji);
		payView.setPreOrderMoney(hh);
		payView.setPayA_accountName(xianjinTv);
		payView.setPayB_accountName(tvPay2Lable);
		payView.setDebt_lable(qkTv);
		payView.setDiscount_lable(yhTv);
	}

	/**
	 * Returns 0 when no warehouse is chosen.
	 */
	private long getWarehouseId() {
		return null == tvSelectck || null == tvSelectck.getTag() ? 0l : Utils.parseLong(tvSelectck.getTag().toString());
	}

	private boolean hasTasteDetails(SaleBillDetail detail){
		List<GoodsTasteDetail> goodsTasteDetails = detail.getGoodsTasteDetail();
		return !(null == goodsTasteDetails || goodsTasteDetails.isEmpty());
	}

	/**
	 * Checks rows in order and stops at the first whose goods are taste goods in the cloud for
	 * this warehouse but carry no taste details, naming those goods in a toast. save and approve
	 * stop when this returns false.
	 */
	private boolean checkTastesInCloud() {
		String toast = "";
		boolean isOk = true;
		long wid = getWarehouseId();
		for (SaleBillDetail detail : listSaleBillDetails) {
			Long gid = detail.getGoodsId();
			if(!checkTasteInCloud(billType, gid, wid, detail)){
				toast = detail.getGoodsName();
				isOk = false;
				break;
			}
		}
		if(!isOk) {
			Toast.makeText(this,
					getString(R.string.msg_check_cloudtasteList, toast),
					Toast.LENGTH_SHORT).show();
		}
		return isOk;
	}

	/**
	 * A row passes when its goods are not cloud taste goods for this bill type and warehouse, or
	 * when it already has taste details.
	 */
	private boolean checkTasteInCloud(int billType, Long gid, Long wid, SaleBillDetail detail) {
		return ! SaleBillService.getInstance().isTasteGoodOnCloud(billType, gid, wid)
				|| hasTasteDetails(detail);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
			case R.id.navbar_back_btn:
				finishthis();
				break;
			case R.id.ll_select_deliveryman:
				showDeliverymanList();
				break;
			case R.id.navbar_right_more:
				titlePopup.show(v, 10);
				break;
			default:
				break;
		}

	}

	/**
	 * Only editable bills can change the deliveryman. The presenter fetches the list and calls
	 * showDeliverymanDialog.
	 */
	private void showDeliverymanList() {
		if (!isSupportModify) {
			return;
		}
		mPresenter.getDeliverManFromServer();
	}

	/**
	 * The list gets a header added without data, so a tap on it yields a null deliveryman and just
	 * closes the dialog. Picking a row writes id and name to the bill and the view, then saves.
	 * Clear removes both.
	 */
	@Override
	public void showDeliverymanDialog(List list) {
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_list_store, null);
		final ListView listView = (ListView) dialogView.findViewById(R.id.stroelistView);
		TextView tv_waiting = (TextView) dialogView.findViewById(R.id.tv_waiting);
		tv_waiting.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		builder.setView(dialogView);
		builder.setTitle(R.string.text_select);

		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setNeutralButton(R.string.text_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				saleBill.setDeliverId(null);
				saleBill.setDeliverName(null);
				tvSelectDeliveryman.setText("");
				tvSelectDeliveryman.setTag(null);
				insertOrReplaceSaleBill();
			}
		});

		View head = LayoutInflater.from(this).inflate(R.layout.list_deliveryman_item, null);
		head.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
		listView.addHeaderView(head);

		final SelectDeliverymanAdaptor deliverymanAdaptor = new SelectDeliverymanAdaptor(this, list);
		final AlertDialog dialog = builder.create();
		listView.setAdapter(deliverymanAdaptor);


		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if (position < 0)
					return;
				SaleBillService.Deliveryman deliveryman = (SaleBillService.Deliveryman) listView
						.getItemAtPosition(position);

				if (saleBill == null || deliveryman == null) {
					dialog.dismiss();
					return;
				}
				saleBill.setDeliverId(deliveryman.getId());
				saleBill.setDeliverName(deliveryman.getName());
				tvSelectDeliveryman.setText(deliveryman.getName());
				tvSelectDeliveryman.setTag(deliveryman.getId());
				insertOrReplaceSaleBill();
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
	}

	/**
	 * Closes the keyboard before leaving, then slides out to the right.
	 */
	private void finishthis() {
		if(goodsSearch != null){
			KeyBoardUtils.closeKeybord(goodsSearch, this);
		}
		finish(); // 直接返回
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Tracks the tap, then checks the editing and visit restrictions. The current customer id is
	 * passed to the picker, and the result returns under CUSTOMER_REQUESTCODE.
	 */
	public void selectCoustom() {
		UMonEventValue("return_order_bill_consumer", 64);
		if (!isSupportModify) {
			return;
		}
		if (!isSupportSelectConsumer) {
			showToast(R.string.cannt_select_customer);
			return;
		}

		Intent intent = new Intent(this,
				SelectCustomerActivity.class);
		Long currConsumerId = null;
		if (seCustomer.getTag() != null) {
			String ids = seCustomer.getTag().toString();
			currConsumerId = Long.valueOf(ids);
		}
		intent.putExtra("isShowChoiceDialog", false);
		intent.putExtra("from", "salebill");
		intent.putExtra("currConsumerId", currConsumerId);
		startActivityForResult(intent,
				Constants.CUSTOMER_REQUESTCODE);
	}

	/**
	 * The listener is set before the dialog opens. A picked warehouse is shown, the bill is
	 * created if needed and saved, and saving also stores the id as the last warehouse in
	 * preferences.
	 */
	public void selectCk() {
		UMonEventValue("return_order_bill_warehouse", 70);
		if (!isSupportModify) {
			return;
		}

		storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {

			@Override
			public void getReturnObj(Warehouse item) {
				tvSelectck.setText(item.getName());
				tvSelectck.setTag(item.getId());
				// 仓库信息发生改变
				createSaleBill();
				insertOrReplaceSaleBill();
			}
		});
		storeService.getStoreLocalData(Constants.BillType.REJECTED_ORDER.getValue());
		storeService.getStroeAlertDialog().show();
		storeService.getStroeAlertDialog()
				.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
		storeService.getStroeAlertDialog()
				.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
	}

	/**
	 * Adding goods needs a customer and a warehouse. The bill is created first so rows can link to
	 * it. processSearch(null) then searches the box text, or opens the goods list when the box is
	 * empty.
	 */
	@OnClick(R.id.addgoods)
	public void addGoods() {
		// 如果当前选择的客户 是0 不能进行下一步
		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);
			return;
		}
		// 如果当前选择的仓库 是0 不能进行下一步
		if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
			showToast(R.string.msg_salebill_error2);
			return;
		}
		createSaleBill();
		processSearch(null);
	}

    /**
     * Checks prices first and shows the confirm dialog only when they pass. The message names the
     * warehouse when isFirstSaleBill is true, which it can be only for NORMAL and REJECTED types.
     * Confirming runs save.
     */
    @OnClick(R.id.submit)
    public void submit() {
        builderSave = new AlertDialog.Builder(RejectedOrderBillActivity.this);
        builderSave.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builderSave.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });

        if (StringUtils.isNotEmpty(CommonService.isValidSalePrice(saleBill))) {
            showToast(CommonService.isValidSalePrice(saleBill));
            return;
        }


        String warehouseName = "";
        if (this.tvSelectck.getTag() != null && !"0".equals(this.tvSelectck.getTag().toString())) {
            warehouseName = tvSelectck.getText().toString();
        }

        if (isFirstSaleBill() && StringUtils.isNotEmpty(warehouseName)) {
            builderSave.setMessage(getString(R.string.msg_mess_save_firstremind, warehouseName));

        } else {
            builderSave.setMessage(R.string.msg_mess_save);

        }
        dialogSave = builderSave.create();
        dialogSave.show();
        dialogSave.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(RejectedOrderBillActivity.this, R.color.titleback));
        dialogSave.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(RejectedOrderBillActivity.this, R.color.titleback));
        return;
    }



    /**
     * Saves in DRAFT state; most edits go through this.
     */
    private void insertOrReplaceSaleBill() {
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

    /**
     * Needs a logged-in user with a company id. updatePayInfo runs first, and a non-zero result
     * aborts. Customer, settle customer, warehouse, the remark from the remark dialog, state and
     * price type are copied in. afterDiscountAmount is total minus discount, e.g. 120 - 20 = 100.
     * Returns the inserted key for an unsaved local bill, 0 when nothing was inserted, -1 on
     * failure.
     */
    private long insertOrReplaceSaleBill(int state) {
        Long userID = AppCache.getInstance().getUser() != null ? AppCache.getInstance().getUser().getCid() : null;
        if (AppCache.getInstance().getUser() == null || userID == null) {
            showToast(R.string.msg_failed3);
            return -1;
        }
        saleBill.setCid(userID);

        if (updatePayInfo() != 0) {
            return -1;
        }

        if (this.seCustomer.getTag() != null) {
            saleBill.setConsumerId(Utils.parseLong(this.seCustomer.getTag().toString()));
        }
        saleBill.setConsumerName(this.seCustomer.getText().toString());



        if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) {
            saleBill.setSettleConsumerId((Long) mSettleCustomerTv.getTag());
            saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
        }

        // The chosen warehouse is also written to preferences under the rejected-order key, which
        // onCreate reads for the next new bill.
        if (this.tvSelectck.getTag() != null) {
            String id = tvSelectck.getTag().toString();
            saleBill.setWarehouseId(Utils.parseLong(id));
            SharedPreferences.Editor editor = config.edit();
            editor.putLong("curent_wroehose_id_rejectedorder", Utils.parseLong(id));
            editor.commit();
        }
        saleBill.setWarehouseName(this.tvSelectck.getText().toString());
        saleBill.setRemark(viewNum4.getText().toString());
        updateRemarkState();
        saleBill.setState(state);

        String date = Utils.parseDate2(new Date());
        // The submit time is refreshed unless the bill is being put into AUDIT while read-only.
        if (saleBill.getState().intValue() != Constants.BillState.AUDIT.getValue() || isSupportModify) {
            saleBill.setSubmitTime(date);
        }
        saleBill.setAfterDiscountAmount(Utils.parseDouble(this.heji.getText().toString()) - Utils.parseDouble(this.yh.getText().toString()));
        saleBill.setPriceType(getPriceType());
        if (saleBill.getId() == null && !isBillSummary()) {
            return saleBillDao.insertOrReplace(saleBill);
        }

        return 0;
    }



    /**
     * Reads the pay views back into saleBill. Missing account tags fall back to the default cash
     * account, and the second line is read only when its tag has an id; a cast or other error
     * returns -1. All account fields are reset, then pay1 and a non-zero pay2 are set, each
     * mirrored into prepay when its type is pg. Paid is pay1 + pay2 + pre-order, e.g. 80 + 20 + 5
     * = 105.
     */
    private long updatePayInfo() {
        Double pay1Amount = null;
        Double pay2Amount = null;
        Double hhAmount = null;
        String pay1Name = "";
        String pay1Type = "";
        String pay2Name = "";
        String pay2Type = "";
        Long pay1Id = 0L;
        Long pay2Id = 0L;
        try {
            // An id tag of 0 counts as unset.
            if (xianjin.getTag(R.id.PAY_ACCOUNT_ID)==null||0==(long) xianjin.getTag(R.id.PAY_ACCOUNT_ID)){
                xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            }
            if (xianjin.getTag(R.id.PAY_ACCOUNT_TYPE)==null){
                xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            }

            pay1Amount = Utils.parseDouble(xianjin.getText().toString());
            pay1Name = xianjinTv.getText().toString();
            pay1Type = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
            pay1Id = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);

            if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
                pay2Amount = Utils.parseDouble(tvPay2Num.getText().toString());
                pay2Name = tvPay2Lable.getText().toString();
                pay2Type = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
                pay2Id = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);
            }

            if (hh.getTag(R.id.PAY_ACCOUNT_ID)!= null) {
                Long id = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
                hhAmount = Utils.parseDouble(hh.getText().toString());
                saleBill.setPreOrderAccountId(id);
                saleBill.setPreOrderAmount(hhAmount);
            } else {
                saleBill.setPreOrderAccountId(null);
                saleBill.setPreOrderAmount(null);
            }
        } catch (Exception e) {
            Log.e("RejectedOrderActivity", "error = " + e.getMessage());
            return -1;
        }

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


        // pay1 is kept whenever the first amount has text; pay2 only when its amount is non-zero.
        if (StringUtils.isNotEmpty(this.xianjin.getText().toString())) {
            saleBill.setPay1AccountName(pay1Name);
            saleBill.setPay1Amount(pay1Amount);
            saleBill.setPay1AccountType(pay1Type);
            saleBill.setPay1AccountId(pay1Id);
            if ("pg".equals(pay1Type)) {
                saleBill.setPrepayAccountId(pay1Id);
                saleBill.setPrepayAmount(pay1Amount);
                saleBill.setPrepayAccountName(pay1Name);
            }
        }

        if (StringUtils.isNotEmpty(this.tvPay2Num.getText().toString()) && pay2Amount != null && pay2Amount != 0) {
            saleBill.setPay2AccountName(pay2Name);
            saleBill.setPay2Amount(pay2Amount);
            saleBill.setPay2AccountType(pay2Type);
            saleBill.setPay2AccountId(pay2Id);
            if ("pg".equals(pay2Type)) {
                saleBill.setPrepayAccountId(pay2Id);
                saleBill.setPrepayAmount(pay2Amount);
                saleBill.setPrepayAccountName(pay2Name);
            }
        }

        saleBill.setType(billType);
        // Rebuilds selectedAccounts from the pay values just written.
        setPayAccount();


        double paidAmount = Utils.addTwoDouble(Utils.addTwoDouble(pay1Amount, pay2Amount), hhAmount);
        saleBill.setPaidAmount(paidAmount);
        saleBill.setNowPaidAmount(paidAmount);
        saleBill.setTotalAmount(Utils.parseDouble(this.heji.getText().toString()));
        double discountAmount = Utils.parseDouble(this.yh.getText().toString());
        saleBill.setDiscountAmount(discountAmount);
        saleBill.setNowDiscountAmount(discountAmount);
        saleBill.setLeftAmount(Utils.parseDouble(this.xianjin.getText().toString()));
        saleBill.setNowLeftAmount(Utils.parseDouble(this.xianjin.getText().toString()));

        return 0;
    }

    /**
     * Creates the bill if needed. A row without an id is linked to the bill's number and key: the
     * stored bill's when editing, the first-add values for a new bill. Summary bills are not
     * stored; otherwise the returned key is written back as the row id.
     */
    private void insertOrReplaceSaleBillDetail(SaleBillDetail newSaleBillDetail) {
        createSaleBill();
        if (newSaleBillDetail.getId() == null) {
            if (this.lidForUpdate != -1) {
                newSaleBillDetail.setBillNo(saleBill.getBillNo());
                newSaleBillDetail.setLbillId(saleBill.getLid());
            } else {
                newSaleBillDetail.setBillNo(this.billNo4FirstAdd);
                newSaleBillDetail.setLbillId(this.lid4FirstAdd);
            }
        }

        if (isBillSummary()) {
            return;
        }

        long lid = saleBillDetailDao.insertOrReplace(newSaleBillDetail);
        newSaleBillDetail.setId(lid);
    }

    /**
     * Summary bills and rows without a local id are not touched in storage.
     */
    private void deleteSaleBillDetail(Long id) {

        if (isBillSummary()) {
            return;
        }

        if (id == null) {
            return;
        }

        saleBillDetailDao.deleteByKey(id);
    }

    /**
     * Reject rows of a rejected-order bill are sent with negative quantity and amount. Taking the
     * absolute value first makes repeat calls harmless: 3 and -3 both become -3. Taste quantities
     * get the same treatment, and a zero attachment count becomes null.
     */
    private void updateDetailHttpParams(SaleBillDetail detail) {
        if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                if (detail.getQuantity() != null) {
                    detail.setQuantity(Utils.getAbsDouble(detail.getQuantity()) * -1);
                }
                if (detail.getSubAmount() != null) {
                    detail.setSubAmount(Utils.getAbsDouble(detail.getSubAmount()) * -1);
                }
            }
        }
        updateTasteDetailHttpParams(detail.getGoodsTasteDetail(),detail);
        updateDetailAttachmentNum(detail);
    }

    /**
     * 当附件数量为0 时,传null给服务器
     * @param saleBillDetail
     */
    private void updateDetailAttachmentNum(SaleBillDetail saleBillDetail){
        if(saleBillDetail.getDetailAttachmentNum() !=null && saleBillDetail.getDetailAttachmentNum() == 0){
            saleBillDetail.setDetailAttachmentNum(null);
        }
    }

    /**
     * Empty taste lists are sent as null. For reject rows, each taste num and origNum is made
     * negative the same way.
     */
    private void updateTasteDetailHttpParams(List<GoodsTasteDetail> tasteDetails,SaleBillDetail detail) {
        if (tasteDetails == null || tasteDetails.isEmpty()) {
            detail.setGoodsTasteDetail(null);
            return;
        }

        if (billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                for (GoodsTasteDetail tasteDetail : tasteDetails) {
                    tasteDetail.setNum(Utils.getAbsDouble(tasteDetail.getNum()) * -1);
                    tasteDetail.setOrigNum(Utils.getAbsDouble(tasteDetail.getOrigNum()) * -1);
                }
            }
        }
    }

    /**
     * Clears the account fields before posting. Warehouse id 0 counts as no warehouse, and the
     * name is dropped whenever there is no id.
     */
    public void clearValueForHttpPost() {
        //Long默认保存为0，不应该传给服务器
        saleBill.setPreOrderAccountId(null);
        saleBill.setPreOrderAmount(null);
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);

        if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals(0L)) {
            saleBill.setWarehouseId(null);
            saleBill.setWarehouseName(null);
        } else if (saleBill.getWarehouseId() == null) {
            saleBill.setWarehouseName(null);
        }
    }

    /**
     * Work time and submit time both take the current moment before posting.
     */
    private void updateTime(SaleBill saleBill) {
        String todayDate = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
        saleBill.setWorkTime(todayDate);
        saleBill.setSubmitTime(todayDate);
    }

    /**
     * 检查单据总额是否等于剩余金额、优惠、预付和预收金额之和
     *
     * @return true=正确，false=不正确
     */
    private boolean isRejectOrderTotalAccountCorrect() {
        // The total must equal left + discount + prepay + pre-order within 1e-6. Example: total
        // 100 with left 80, discount 20 and no prepay or pre-order sums to 100 and passes; a left
        // of 70 would give 90 and block the save.
        if (saleBill == null) {
            return true;
        }
        double total = saleBill.getTotalAmount();
        double yushou = getAmountByDouble(saleBill.getLeftAmount());
        double payandBillAmount = Utils.addTwoDouble(yushou, 0);
        double discount = getAmountByDouble(saleBill.getNowDiscountAmount());
        double discountPaySum = Utils.addTwoDouble(discount, payandBillAmount);
        double prePaySum = getAmountByDouble(saleBill.getPrepayAmount());
        double payRejectBillSum = Utils.addTwoDouble(prePaySum, discountPaySum);
        double preOrderAmount = getAmountByDouble(saleBill.getPreOrderAmount());
        double totalSum = Utils.addTwoDouble(preOrderAmount, payRejectBillSum);
        double detal = Math.abs(total - totalSum);
        if (detal > 0.000001) {
            return false;
        }
        return true;
    }

    /**
     * Null amounts count as 0 in the check.
     */
    private double getAmountByDouble(Double dSource) {
        if (dSource == null) {
            return 0;
        }
        return dSource;
    }


    /**
     * 提交
     */
    public void save() {

        // Submit flow: analytics, cloud taste check, customer, warehouse, rows, prices, discount
        // right and total range (above 9.99999999999E9 or below 0 is refused). A bill already in
        // SUBMIT state just closes. Then come the amount check, the offline rule for customers
        // with max debt days, a local save in AUDIT state, row preparation and the POST.
        Log.i("RejectedOrderActivity", "save");
        UMonEventValue("return_order_bill_commit", 63);

        // 云端口味数据检查未通过时不提交
        if (!checkTastesInCloud()) {
            return;
        }

        //收货客户
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        //调入仓库
        if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }
        //商品
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        SaleBillDetail priceNone = BillService.isPriceNone(listSaleBillDetails);
        if (priceNone != null) {
            showToast(getString(R.string.bill_details_pricenone, priceNone.getGoodsName()));
            return;
        }

        //优惠价
        if (!RightManger.isButtonRight_discount(Constants.BillType.REJECTED_ORDER.getValue()) && Utils.isNotZero(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_nodiscount_right);
            return;
        }
        if (Double.parseDouble(heji.getText().toString())> 9.99999999999E9){
            showToast(R.string.msg_salebill_error6);
            return;
        }
        if (Double.parseDouble(heji.getText().toString())< 0){
            showToast(R.string.msg_salebill_error7);
            return;
        }

        //判断单据在此处是否已经被点击提交
        if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            showToast(R.string.msg_success);
            finish();
            return;
        }

        /**
         * 金额、数量的校准
         */
        if (! isRejectOrderTotalAccountCorrect()){
            showToast(R.string.data_error_please_later);
            return;
        }


        // 客户有最大欠款天数时，不支持离线提交
        Integer maxDebtDays = consumerDao.getMaxDebtDays(getConsumerId());
        if (maxDebtDays != null && maxDebtDays > 0 && !Utils.checkNetWork(this)) {
            showToast(R.string.net_error_not_support_offine_commit_bill, true);
            return;
        }


        //先保存单据，返回的lid不一致说明单据正在提交中
        long lid =
                insertOrReplaceSaleBill(Constants.BillState.AUDIT.getValue());
        // A return other than the bill's local key stops here with a duplicate-submit toast.
        // insertOrReplaceSaleBill returns 0 when nothing was inserted and -1 on failure.
        if (lid != saleBill.getLid()) {
            showToast("单据正在提交中，不需要重复提交");
            return;
        }
        mPresenter.keepDeliverMan(saleBill);

        // Rows get their sequence and company id, the msg_add_product text as remark when the
        // amount is zero and no remark exists, and a fixed default date when the production date
        // is missing. Each row is stored before updateDetailHttpParams makes reject quantities
        // negative, so the stored rows keep their positive values.
        int i = 0;
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            saleBillDetail.setSeq(i++);
            saleBillDetail.setCid(AppCache.getInstance().getUser().getCid());
            if (Utils.isZero(saleBillDetail.getSubAmount())){
                if( StringUtils.isEmpty(saleBillDetail.getRemark())){
                    saleBillDetail.setRemark(getString(R.string.msg_add_product));
                }
            }
            if (saleBillDetail.getProductionDate() == null) {
                saleBillDetail.setProductionDate("1970-01-01");
            }
            saleBillDetailDao.update(saleBillDetail);
            updateDetailHttpParams(saleBillDetail);
        }
        saleBill.setDetails(listSaleBillDetails);
        final Api.ACTION action;
        action = Api.ACTION.ADDORDERSALEBILL;
        // The pre-order values are kept aside because clearValueForHttpPost nulls them; they are
        // restored on success.
        Long preOrderAccountId = saleBill.getPreOrderAccountId();
        Double preOrderAmount = saleBill.getPreOrderAmount();
        clearValueForHttpPost();


        updateTime(saleBill);

        //拿gps
        requestLocation(5);

        // Callbacks: a failure logs a network or offline event and shows an error. onAfter closes
        // the progress, may auto-print, closes the keyboard and finishes. A refused response marks
        // the bill as resettable and saves it as a draft again. An accepted one stores the server
        // id, the server time and SUBMIT state.
        HttpUtils.post(action, new AbstractResult(this) {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                //记录日志
                if (Utils.checkNetWork(mContext)) {
                    EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());
                } else {
                    EventLogUtils.addOfflineEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());
                }

                Toast.makeText(mContext, getString(R.string.msg_request_iserr2), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
                if (AppCache.getInstance().getPrintInfo() != null && AppCache.isAutoPrint(Constants.BillType.REJECTED_ORDER.getValue())) {
                    if (!isPrintAvailable()) {
                        return;
                    }
                    doPrint();
                }

                KeyBoardUtils.closeKeybord(goodsSearch, mContext);
                finish();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String message = rsp.getInfo();
                EventTrackHelper.trackBillCommit(billType, true, message);
                if (!rsp.isResult()) {

                    EventLogUtils.addSubmitErrorEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());

                    //提交被拒绝  更改订单状态为待提交
                    saleBill.isSupportResetOrderState = true;
                    insertOrReplaceSaleBill();

                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } else {

                    EventLogUtils.addSubmitSucEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.Module.REJECT_ORDER_BILL_MODULE.getValue());

                    //更新本地记录
                    JSONObject retData = (JSONObject) rsp.getRetData();

                    // A reply without an id leaves serid null, and the local bill is not updated.
                    String currTime = null;
                    Long serid = null;
                    try {
                        currTime = JsonUtils.getString(retData, "currTime", "");
                        serid = retData.getLong("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //更新本地记录
                    if (serid != null) {
                        saleBill.setSerid(serid);

                        if (StringUtils.isNotEmpty(currTime)) {
                            saleBill.setWorkTime(currTime);
                            saleBill.setOperTime(currTime);
                            saleBill.setApproveTime(currTime);
                        }
                        saleBill.setState(Constants.BillState.SUBMIT.getValue());
                        saleBill.setPreOrderAccountId(preOrderAccountId);
                        saleBill.setPreOrderAmount(preOrderAmount);
                        saleBillDao.update(saleBill);
                    }

                    showToast(message);
                }
            }
        }, saleBill);
    }




    private void processSearch(String searchText) {
        processSearch(searchText, SEARCH_EVENT);
    }

    private void processSearchOnScanedCodeEvent(String searchText) {
        processSearch(searchText, SCANEDCODE_EVENT);
    }

    /**
     * 进入选择商品的界面，扫码也会走到这里来。
     *
     * @param searchText     搜索文字
     * @param isLaunchSearch 是否触发搜索
     */
    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        // Opens goods selection with the warehouse, customer, settle customer and price type. The
        // current rows are published through DataValue so that screen can see them, and results
        // return under GOODS_REQUESTCODE.
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("searchText", searchText);
        if (tvSelectck.getTag() != null)
            intent.putExtra("warehouseId", (Long) tvSelectck.getTag());
        intent.putExtra("billType", billType);
        intent.putExtra("consumerId", seCustomer.getTag().toString());
        Long settleConsumerId = getSettleConsumerId();
        if (settleConsumerId != null) {
            intent.putExtra("settleConsumerId", String.valueOf(settleConsumerId));
        }
        intent.putExtra("priceType", getPriceType());
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        DataValue.saleBillDetailsList = listSaleBillDetails;
        startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
    }

    /**
     * Warns when the first goods is already on the bill. Then it publishes deep copies of the list
     * and of an id-keyed map through DataValue and opens the add-goods screen; the finished goods
     * come back through DataValue.submitGoods in onResume. The local goodsMap here is separate
     * from the price-cache field.
     */
    private void startAddGoodsActivit(final List<Goods> goodsList) {

        //重复商品先提示，然后跳转添加商品界面
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });

        HashMap<String, Goods> goodsMap = new HashMap<>();
        for (Goods goods : goodsList) {
            goodsMap.put(goods.getId().toString(), goods);
        }


        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST != null && !DataValue.GOODS_LIST.isEmpty()) {
            DataValue.GOODS_MAP = Utils.deepCopy(goodsMap);
            EditionFunctionManager.startAddGoodsActivity(this,
                    "OPEN_ADDGOODS_FROM_MULIT",
                    getPriceType(),
                    billType,
                    intentType,
                    -1L,
                    Long.parseLong(seCustomer.getTag().toString()),
                    Long.parseLong(tvSelectck.getTag().toString()),
                    -1L,
                    false,
                    Integer.MIN_VALUE);
        }

    }

    /**
     * 商品查询方法, 分两步，先查找对应的商品，再进行下一步的操作。
     *
     * @param searchText 搜索文字，为null时取搜索框内容
     * @param event      1 扫码  2搜索框手动输入
     */
    private void processSearch(String searchText, final int event) {
        // A null text reads the search box, and blank text counts as empty; empty text opens the
        // goods list directly. Otherwise local goods are searched. A scan with no match offers a
        // new goods file when the user has the right, a typed search with no match shows a toast,
        // one match goes straight to adding, and several open the list with the search run.
        if (searchText == null) {
            searchText = goodsSearch.getText().toString();
        }
        if (StringUtils.isBlank(searchText)) {
            searchText = "";
        }
        //搜索文字为空， 直接跳转选择商品界面
        if (StringUtils.isEmpty(searchText)) {
            startSelectGoodsActivity(searchText, false);
            return;
        }
        //先用本地数据查找对应的商品，再进行下一步的操作。
        final String finalSearchText = searchText;
        new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
            @Override
            public void onDatacomplete(List<Goods> goodslist) {
                //零条数据
                if (goodslist.size() == 0 && SCANEDCODE_EVENT == event) {
                    if (RightManger.hasDocProduct()) {
                        builderAddGoods.setMessage(getString(R.string.msg_to_add_googs, finalSearchText));
                        dialogAddGoods = builderAddGoods.create();
                        dialogAddGoods.show();
                        dialogAddGoods.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
                        dialogAddGoods.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(mContext, R.color.titleback));
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.msg_noright_addgoodfile, finalSearchText), Toast.LENGTH_SHORT).show();
                    }
                    //无数据
                } else if (goodslist == null || goodslist.size() == 0) {
                    showToast(R.string.text_search_goods_data_empty);
                    //只有一条数据，智能跳转
                } else if (1 == goodslist.size()) {
                    startAddGoodsActivit(goodslist);
                    //多条数据
                } else {
                    startSelectGoodsActivity(finalSearchText, true);
                }
            }
        }).getLoclData(searchText);

    }


    /**
     * 扫描条码
     */

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        // Needs a customer and a warehouse, then the camera permission. Without the permission it
        // is requested, and onRequestPermissionsResult handles the answer.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        //调入仓库
        if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }
        if (goodsSearch != null) KeyBoardUtils.closeKeybord(goodsSearch, this);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    Constants.REQUEST_CAMERA);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    /**
     * Granted camera permission starts the scanner; a refusal shows the no-permission dialog.
     * Other request codes go to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        switch (requestCode) {
            case Constants.REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    //手机返回键返回
    @Override
    public void onBackPressed() {

        finishthis();
    }

    /**
     * Rebuilds the more-menu. Editable bills get settlement, history, default price, payment,
     * discount (with the right), remark and delete, plus print entries when printing before
     * approval is allowed. Read-only bills get red actions when submitted locally, and print.
     * Clicks are matched by title string, so a new entry needs the same string resource in both
     * places.
     */
    private void initData() {
        titlePopup.cleanAction();

        if (isSupportModify) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_settle),
                    R.drawable.icon_pay_settle));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_history_bill),
                    R.drawable.ic_history_bill));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_default_price),
                    R.drawable.icon_default_price));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_new),
                    R.drawable.icon_item_card));
            if (RightManger.isButtonRight_discount(Constants.BillType.REJECTED_ORDER.getValue())) {

                titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui),
                        R.drawable.icon_item_hui));
            }
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark),
                    R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill),
                    R.drawable.icon_item_delete));
            if (CommonService.isPrintWithoutApprove()) {
                addPrintMenu();
                addRemotePrintMenu();
            }

            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_transform_order)))
                        jumpToTransformOrder();
                    else if (item.mTitle.equals(getString(R.string.text_modify_order))) {
                        DialogUtils.showCustomerDialog(mContext, null, "您确定修改单据信息吗?", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                approve(2);
                            }
                        }, null);
                    } else if (item.mTitle.equals(getString(R.string.text_history_bill)))
                        toHistoryBillPage();
                    else if (item.mTitle.equals(getString(R.string.text_qiank)))
                        qk();
                    else if (item.mTitle.equals(getString(R.string.text_youhui)))
                        yh();
                    else if (item.mTitle.equals((getString(R.string.text_all_remark)))) {
                        remark();
                    }
                    else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                        clearData();
                    } else if (item.mTitle.equals(getString(R.string.text_print)))
                        print();
                    else if (item.mTitle.equals(getString(R.string.text_print_remote)))
                        printRemote();
                    else if (item.mTitle.equals(getString(R.string.text_default_price)))
                        getDefaultPriceList();
                    else if (item.mTitle.equals(getString(R.string.text_pay_settle)))
                        showPaySettle();
                    else if (item.mTitle.equals(getString(R.string.text_pay_new))) {
                        pay_advanced_new();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        // The delete dialog is built on first use.
                        if (deleteDialogBuilder == null || deleteDialog == null)
                            initDeleteDialog();
                        showDeleteDialog();
                    } else if (getString(R.string.ticket_pass).equals(item.mTitle)) {
                        if (saleBill == null) {
                            showToast(R.string.bill_error);
                            return;
                        }
                        // Ticket pass sends the bill id as text; false means it could not start.
                        if (!BillService.getInstance().upToTicketPass(mContext, saleBill.getId() + "", Constants.getType(billType))) {
                            showToast(R.string.bill_error);
                        }
                    }
                }
            });
        } else {
            // Red actions appear here only for locally submitted bills; summary bills get them
            // from initForBillSummary.
            if (!isBillSummary() && isBillSubmit()) {
                addRedMenu();
            }
            addPrintMenu();
            addRemotePrintMenu();
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_print)))
                        print();
                    else if (item.mTitle.equals(getString(R.string.text_print_remote)))
                        printRemote();
                    // 负单
                    else if (item.mTitle.equals(getString(R.string.text_red))) {
                        isDoRedMod = false;
                        showRedRemark(redRemarkHandler);
                    } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {   // 负单修改
                        // Red-mod ends in copyOnRedDashed, which creates a draft, so it is refused
                        // while a draft detail list of this type exists.
                        if (SaleBillService.getInstance().hasDraftDetailList(billType)) {
                            showToast(R.string.error_copy_draft);
                            return;
                        }
                        isDoRedMod = true;
                        showRedRemark(redRemarkHandler);

                    } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {    // 复制
                        // Copying a red-dashed bill opens the draft copy and closes this screen.
                        copyOnRedDashed();
                        finishThis();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        if (deleteDialogBuilder == null || deleteDialog == null) {
                            initDeleteDialog();
                        }
                        showDeleteDialog();
                    } else if (getString(R.string.ticket_pass).equals(item.mTitle)) {
                        if (saleBill == null) {
                            showToast(R.string.bill_error);
                            return;
                        }
                        if (!BillService.getInstance().upToTicketPass(mContext, saleBill.getId() + "", Constants.getType(billType))) {
                            showToast(R.string.bill_error);
                        }
                    } else if (item.mTitle.equals(getString(R.string.text_transform_order))) {
                        jumpToTransformOrder();
                    }
                }
            });
        }

        addTicketPass();
    }

    /**
     * 根据配置和情况  添加小票授权菜单
     */
    private void addTicketPass() {
        // Ticket pass is offered only for summary bills, and only when the company config enables
        // it.
        CompanyConfig companyConfig = AppCache.getInstance().getCompanyConfig();
        if (companyConfig != null && companyConfig.isOpenTicketon()) {
            if (isBillSummary() && titlePopup != null) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.ticket_pass), R.drawable.ticket_pass));
            }
        }
    }

    /**
     * The deliveryman row appears only when the company config's useDelivery is 1.
     */
    private void showDeliverymanView() {
        if (AppCache.getInstance().getCompanyConfig().getUseDelivery() == 1) {
            rlDeliveryman.setVisibility(View.VISIBLE);
            llSelectDeliveryman.setOnClickListener(this);
        }
    }

    private void showDeleteDialog() {
        deleteDialog.show();
        deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
        deleteDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.titleback));
    }

    /**
     * Deletes the bill on the server by summary type and bill id. The handler closes the screen on
     * 35, shows the server message on 36, and shows a network error on 37.
     */
    private void initDeleteDialog() {
        deleteDialogBuilder = new AlertDialog.Builder(this);
        deleteDialogBuilder.setTitle("确定删除该单据吗？");
        deleteDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        deleteDialogBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonHandler deleteSaleBillHandler = new CommonHandler() {
                    @Override
                    public void handleMessage(final Message msg) {
                        switch (msg.what) {
                            case 35:
                                finishthis();
                                break;
                            case 36:
                                showToast((String) msg.obj);
                                break;
                            case 37:
                                showToast(R.string.msg_net_iserr2);
                                break;

                            default:
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
                CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType), saleBill.getId(), deleteSaleBillHandler);
            }
        });
        deleteDialog = deleteDialogBuilder.create();
    }

    /**
     * On success, opens a new instance of this screen, which finds the copied draft; otherwise
     * shows the copy error.
     */
    private void copyOnRedDashed() {
        if (SaleBillService.getInstance().copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }

    }

    /**
     * 添加转订单的菜单，只有有转订单权限的账号才有此操作，且非云仓订单才能转订单
     */
    private void addTransformOrderMenu() {
        // Transform is offered only with the transform right, for order and rejected-order types,
        // and never for bills in a cloud warehouse.
        if (RightManger.getInstance(this).hasTransformOrderRight() && (billType == Constants.BillType.ORDER.getValue()
                || billType == Constants.BillType.REJECTED_ORDER.getValue())) {
            if (!SaleBillService.getInstance().isCloudWarehouse(saleBill.getWarehouseId())) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_transform_order),
                        R.drawable.icon_item_tranform_order));
            }
        }
    }

    private void jumpToTransformOrder() {
        SaleBillActivity.jumpToTransformOrder(this, saleBill, billType);

    }

    /**
     * 根据单据状态，显示负单/复制，修改相关菜单
     */
    private void addRedMenu() {
        // A red-dashed bill (flag 1) can only be copied; any other bill can be red-dashed or
        // red-modified. Unaudited summary bills of deletable types also get delete.
        if (saleBill == null) {
            return;
        }
        if (saleBill.getRedFlag() == 1) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu),
                    R.drawable.icon_redcopy));
        } else {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod),
                    R.drawable.icon_redmod));

        }
        // 只有未审核的单据才能删除
        if (isBillSummary() && saleBill.getApproveFlag() == 0 && CommonService.isBillDeleteAble(billType)) {
            titlePopup.addAction(new ActionItem(mContext, R.string.text_delete,
                    R.drawable.icon_item_delete));
        }
    }

    /**
     * False without a bill; otherwise true only in SUBMIT state.
     */
    private boolean isBillSubmit() {
        if (saleBill == null)
            return false;
        return saleBill.getState().equals(Constants.BillState.SUBMIT.getValue());
    }


    /**
     * Sets the red flag and stores it. A local bill is updated when its row exists. A summary bill
     * instead updates the local copy found by number, uuid and company id, if one exists.
     */
    private void updateRedFlag() {
        saleBill.setRedFlag(1);

        if (!isBillSummary() && saleBillDao.load(saleBillDao.getKey(saleBill)) != null) {
            saleBillDao.update(saleBill);
        }

        if (isBillSummary()) {
            SaleBill tempBill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), saleBill.getCid() + "");
            if (tempBill != null) {
                tempBill.setRedFlag(1);
                saleBillDao.update(tempBill);
            }

        }

    }

    /**
     * Starts without a lid extra, so the new screen takes the new-bill path and loads the draft
     * through getDraft.
     */
    private void gotoDraftActivity() {
        Intent intent = new Intent(mContext, RejectedOrderBillActivity.class);
        intent.putExtra("billType", billType);
        startActivity(intent);
    }

    /**
     * Opens the remark dialog with the given handler; redRemarkHandler acts on code 2 and reads
     * redRemark, which is set here.
     */
    private void showRedRemark(Handler handler) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = ((InputEditText) view.findViewById(R.id.et_num));
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark),
                "", view, 66, handler);
    }

    /**
     * 最后一项不是打印菜单时，添加打印菜单
     */
    private void addPrintMenu() {
        // Adds print unless the last entry already is print. Example: a menu ending with print is
        // left as is; one ending with remark gains print.
        int itemCount = titlePopup.getItemCount();
        if (itemCount > 0) {
            if (!getString(R.string.text_print)
                    .equals(titlePopup.getAction(itemCount - 1).mTitle)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_print),
                        R.drawable.icon_item_print));
            }
        } else {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print),
                    R.drawable.icon_item_print));
        }

    }

    /**
     * 添加远程打印菜单
     */
    private void addRemotePrintMenu() {
        // Remote print needs a bill known to the server and the remote print feature switched on.
        if (!isDraftBill() && CommonService.isOpenRemotePrint()) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print_remote),
                    R.drawable.icon_item_print_remote));
        }
    }

    /**
     * A bill without a server id (null or 0) counts as a draft.
     */
    private boolean isDraftBill() {
        return saleBill != null && (saleBill.getSerid() == null || saleBill.getSerid() == 0);
    }

    /**
     * Checks rows, customer name and warehouse name in that order, stopping at the first missing
     * one.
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
        if (saleBill != null && StringUtils.isEmpty(saleBill.getWarehouseName())) {
            showToast(R.string.msg_print_warehouse);
            return false;
        }

        return true;
    }


    /**
     * Customer picked: when the picker asks to clear and rows exist, the rows are repriced for the
     * new customer. Codes 6000 and 6002 accept, update the rows and recompute without deleting;
     * 6001 reports failure and keeps the old customer. Without that request the customer is
     * applied directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode && Constants.CUSTOMER_RESULTCODE == resultCode) {
            final Intent intent = data;
            if (data.getBooleanExtra("needClear", false) && !listSaleBillDetails.isEmpty()) {
                String docType = BillService.getInstance().getDocTypeFromBillType(billType);
                Long consumerId = Utils.parseLong(data.getStringExtra("id"));
                String priceType = getPriceType();
                BillService.getInstance().
                        showDialogOnChangeConsumer(consumerId, priceType, docType,
                                listSaleBillDetails, adapter, new
                                        MyHandler() {
                                            @Override
                                            public void onHandleMessage(Message msg) {
                                                switch (msg.what) {
                                                    case 6000:
                                                    case 6002:
                                                        handleOnChangeConsumer(intent);
                                                        SaleBillService.getInstance().updateSaleBillDetailList(listSaleBillDetails);
                                                        doClearOnConsumerChange();
                                                        break;
                                                    case 6001:
                                                        showToast(R.string.error_changeConsumer_refreshPrice);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }, this, null);
            } else {
                handleOnChangeConsumer(data);
            }
        }
        // Goods picked: the price cache is reloaded, and the JSON list is parsed and handed to the
        // add-goods screen.
        if (null != data && Constants.GOODS_REQUESTCODE == requestCode
                && Constants.GOODS_RESULTCODE == resultCode) {
            LoadCache();
            String json = data.getStringExtra("json");
            List<Goods> submitGoods = gson.fromJson(json, new TypeToken<List<Goods>>() {
            }.getType());
            startAddGoodsActivit(submitGoods);
            createSaleBill();
        }
        // A scan needs a customer before the code is searched, and a return from PaidBillActivity
        // refreshes balances. The footer is refreshed after any result.
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            //支持扫码搜索
            String code = CameraHelper.getScanResult(data);
            if (code != null) {
                if (seCustomer.getTag() == null
                        || StringUtils.isEmpty(seCustomer.getTag().toString())
                        || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }
                createSaleBill();
                processSearchOnScanedCodeEvent(code);
            }
        } else if (requestCode == REQUEST_CODE_PAID_BILL) {
            doGetAccountMoney();
        }
        doLoadTotalquantity();
    }

    /**
     * Here the tag holds the id as a String, unlike the Long set elsewhere; every reader goes
     * through toString, so both work. The bill is created and saved before
     * setSettleMethodOnChangeConsumer, which reads the settle id from the bill.
     */
    private void handleOnChangeConsumer(Intent data) {
        String id = data.getStringExtra("id");
        String name = data.getStringExtra("name");
        seCustomer.setTag(id);
        seCustomer.setText(name);
        final String settleId = data.getStringExtra("settleId");
        final String settleName = data.getStringExtra("settleName");
        printOpLog("用户选择的客户对应的settleId:" + settleId + " settleName:" + settleName);
        refreshSettleCustomerInfo(Utils.parseLong(settleId), settleName);

        alertConsumerShowRemark();

        // 加载缓存购物车
        LoadCache();
        doGetAccountMoney();
        getConsumerLoanLeftAmount();

        createSaleBill();
        insertOrReplaceSaleBill();
        setSettleMethodOnChangeConsumer();

    }

    /**
     * Toasts the customer's show-remark on every call except the first.
     */
    private void alertConsumerShowRemark() {
        long consumerId = getConsumerId();
        Consumer consumer = consumerDao.load(consumerId);
        if (consumer != null && !isFirstTip) {
            showToast(consumer.getShowRemark());
        }
        isFirstTip = false;
    }


    /**
     * On each return: resets the scroll listener, closes when the stored bill has moved past
     * draft, and adds goods the add-goods screen left in DataValue.submitGoods, then requests
     * material prices. Clearing submitGoods stops them from being added again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
        if (isBillStateError()) {
            finish();
            return;
        }
        if (DataValue.submitGoods != null) {
            for (Goods item : DataValue.submitGoods) {
                doAddGoodNew(item);
            }
            createSaleBill();

            doLoadMaterialGoodsPrice();

        }
        DataValue.submitGoods = null;
    }


    /**
     * Needs a positive customer id. Code 6000 with a non-zero amount shows the clickable loan
     * line; zero or code 6001 hides it.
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
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 6000:
                        double amount = (double) msg.obj;
                        if (amount == 0) {
                            tvNoBackAmount.setVisibility(View.GONE);
                        } else {
                            updateLoanLeftAmount(amount);
                        }
                        break;
                    case 6001:
                        tvNoBackAmount.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }
	/**
	 * The span opens the loan summary from a fixed start date to today, and only for users with
	 * view rights on loan bills.
	 */
	private void updateLoanLeftAmount(double value) {
		
		SpanUtils spanUtils = new SpanUtils();
		spanUtils.append(getString(R.string.lable_loan_left,
			NumberUtils.formatMin2WithSeparator(value)))
			.setClickSpan(new ClickLineSpan(this) {
				
				@Override
				public void onClick(@NonNull View widget) {
					
					if(!RightManger.getInstance().hasViewRight(Constants.BillType.LOAN_BILL.getValue())){
						RejectedOrderBillActivity.this.showToast(R.string.tip_no_right_loan_bill);
						return;
					}
					
					BillSummaryActivity
						.openFromLoanLeft(RejectedOrderBillActivity.this,
							RejectedOrderBillActivity.this.getConsumerId(), "2020-08-01",
							DateUtils.parseDate(new Date(), "yyyy-MM-dd"));
				}
			});
		
		
		SpannableStringBuilder sp = spanUtils.create();
		if(sp.length()>0){
			headerFirstRow.setVisibility(View.VISIBLE);
			tvNoBackAmount.setVisibility(View.VISIBLE);
			tvNoBackAmount.setText(sp);
			tvNoBackAmount.setMovementMethod(LinkMovementMethod.getInstance());
			tvNoBackAmount.setHighlightColor(Color.TRANSPARENT);
		}else {
			tvNoBackAmount.setVisibility(View.GONE);
		}

	}
	/**
	 * True for an in-memory draft whose stored state is greater than DRAFT; onResume then closes
	 * the screen.
	 */
	private boolean isBillStateError() {
		if (saleBill != null && saleBill.getLid() != null && saleBill.getState() != null
			&& saleBill.getState() == Constants.BillState.DRAFT.getValue()
			&& saleBillDao.getSateByLid(saleBill.getLid()) > saleBill.getState()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Parses the non-empty quantity strings; text that is not a number throws
	 * NumberFormatException.
	 */
	private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail saleBillDetail,String num, String midNum, String baseNum) {
		Double pkgNum = null, midNum_ = null, baseNum_ = null;
		if (!StringUtils.isEmpty(num)) {
			pkgNum = Double.parseDouble(num);
		}
		
		if (!StringUtils.isEmpty(midNum)) {
			midNum_ = Double.parseDouble(midNum);
		}
		
		if (!StringUtils.isEmpty(baseNum)) {
			baseNum_ = Double.parseDouble(baseNum);
		}
		changeGoodsToSaleBillDetail(goods, saleBillDetail, pkgNum, midNum_, baseNum_);
	}
	/**
	 * Sets the discount rate and guide price from the goods figures of the row's own unit, and
	 * only when that unit's quantity was given. Example: a row in the pkg unit with pkgNum 2 takes
	 * the pkg discount and guide price; with pkgNum null both stay unset.
	 */
	private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail saleBillDetail,Double pkgNum, Double midNum, Double baseNum) {
		Double pkgDiscount = goods.getPkgDiscount();
		Double midDiscount = goods.getMidDiscount();
		Double baseDiscount = goods.getBaseDiscount();
		Double pkgGuidePrice = goods.getPkgGuidePrice();
		Double midGuidePrice = goods.getMidGuidePrice();
		Double baseGuidePrice = goods.getBaseGuidePrice();
		if (saleBillDetail.getCurrUnitId() != null && saleBillDetail.getCurrUnitId().equals(goods.getPkgUnitId())) {
			if (pkgNum != null) {
				saleBillDetail.setPriceDiscountRate(pkgDiscount);
				saleBillDetail.setGuidePrice(pkgGuidePrice);
			}
		}
		
		if (saleBillDetail.getCurrUnitId() != null && saleBillDetail.getCurrUnitId().equals(goods.getMidUnitId())) {
			if (midNum != null) {
				saleBillDetail.setPriceDiscountRate(midDiscount);
				saleBillDetail.setGuidePrice(midGuidePrice);
			}
		}
		
		if (saleBillDetail.getCurrUnitId() != null && saleBillDetail.getCurrUnitId().equals(goods.getBaseUnitId())) {
			if (baseNum != null) {
				saleBillDetail.setPriceDiscountRate(baseDiscount);
				saleBillDetail.setGuidePrice(baseGuidePrice);
			}
		}
	}
	/**
	 * Turns one goods from the add-goods screen into up to six rows: sale rows for pkg, mid and
	 * base quantities, and free rows at price 0 for their gift quantities. Row amount is quantity
	 * times price, e.g. 2 pkg at 30 gives 60. Original price comes from the goods when variable
	 * price reference is 1, else from the stored goods wholesale. Each row is added to the list
	 * before it is stored, so createSaleBill sees a non-empty list and inserts the bill first.
	 */
	public boolean doAddGoodNew(Goods goods) {
		Double pkgNum = goods.getPkgQuantity();
		Double baseNum = goods.getBaseQuantity();
		Double midNum = goods.getMidQuantity();
		Double pkgMoney = goods.getPkgRealPrice();
		Double midMoney = goods.getMidRealPrice();
		Double baseMoney = goods.getBaseRealPrice();
		Double baseGivenum = goods.getBaseGiveQuantity();
		Double midGivenum = goods.getMidGiveQuantity();
		Double pkgGivenum = goods.getPkgGiveQuantity();
		
		Double pkgAmount = Utils.multiply(pkgNum, pkgMoney);
		Double midAmount = Utils.multiply(midNum, midMoney);
		Double baseAmount = Utils.multiply(baseNum, baseMoney);
		SaleBillDetail.GoodState goodState = goods.isBack() ? SaleBillDetail.GoodState.REJECT : SaleBillDetail.GoodState.SALE;
		String warehouseId = null;
		if(tvSelectck.getTag()!=null){
			warehouseId = tvSelectck.getTag().toString();
		}
		List<GoodsTasteDetail> pkgGoodsTasteList = new ArrayList<>();
		List<GoodsTasteDetail> midGoodsTasteList = new ArrayList<>();
		List<GoodsTasteDetail> baseGoodsTasteList = new ArrayList<>();
		updateGoodsTasteDetail(goods.getSpecifGoods(), pkgGoodsTasteList, midGoodsTasteList, baseGoodsTasteList);
		List<GoodsTasteDetail> baseGivenumGoodsTasteList = new ArrayList<>();//按赠品规格查询
		List<GoodsTasteDetail> midGivenumGoodsTasteList = new ArrayList<>();
		List<GoodsTasteDetail> pkgGivenumGoodsTasteList = new ArrayList<>();
		updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGivenumGoodsTasteList, midGivenumGoodsTasteList, baseGivenumGoodsTasteList);
		//批号
		String productionDate = null;
		// A production date is set only when this bill type tracks it for the goods. The no-date
		// text becomes a fixed default date; other dates are read as yyyyMMdd and written as
		// yyyy-MM-dd.
		boolean showProductDate = SaleBillService.getInstance().hasProductDateStatus(billType,
				goods.getProductionDateState());
		if (showProductDate
				&& StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
			productionDate = goods
					.getDisPlayProductDate().equals("无生产日期") ? "1970-01-01" : Utils
			.parseDate(Utils.parseDateFormat(goods
			.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd");
		}
		Goods goodsdb = goodsDao.getGoodsById(String.valueOf(goods.getId()));
		if (pkgNum != null) { // 填写了包装单位数量
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getPkgUnitId());
			saleBillDetail.setCurrUnitName(goods.getPkgUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgNum, midNum, baseNum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(pkgNum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setRealPrice(pkgMoney);
			
			saleBillDetail.setTempRealPrice(baseMoney);
			saleBillDetail.setPkgWholesale(goods.getPkgWholesale());
			saleBillDetail.setBaseWholesale(goods.getBaseWholesale());
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getPkgOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getPkgWholesale());
				}
			}
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setCurrUnitFactor(goods.getUnitFactor());
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setRemark(goods.getPkgRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setIsBack(0); // 销售单销售商品
			saleBillDetail.setSubAmount(pkgAmount);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(pkgGoodsTasteList);
			Integer discount = CommonService.getDiscount(
					saleBillDetail.getOrigPrice(),
					saleBillDetail.getRealPrice());
			saleBillDetail.setDiscount(discount);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			// Material rows follow, sized by quantity times unit factor; e.g. 2 pkg with factor 12
			// gives 24 base units.
			createMaterialSaleBillDetail(goods,pkgNum,goods.getUnitFactor());
			goToButtom();
		}
		if (midNum != null) {
				SaleBillDetail saleBillDetail = new SaleBillDetail();
				saleBillDetail.setCurrUnitId(goods.getMidUnitId());
				saleBillDetail.setCurrUnitName(goods.getMidUnitName());
				changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgNum, midNum, baseNum);
				saleBillDetail.setGoodState(goodState.getValue(), billType);
				saleBillDetail.setProductionDateState(goods.getProductionDateState());
				saleBillDetail.setGoodsId(goods.getId());
				saleBillDetail.setGoodsName(goods.getName());
			
				saleBillDetail.setBarcode(goods.getBaseBarcode());
				saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
				saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
				saleBillDetail.setProductionDate(productionDate);
				saleBillDetail.setIsBack(0);
				saleBillDetail.setRemark(goods.getMidRemark());
				saleBillDetail.setQuantity(midNum);
				saleBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
				saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
				saleBillDetail.setRealPrice(midMoney);
				if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
					saleBillDetail.setOrigPrice(goods.getMidOrigPrice());
				} else {
					if (goodsdb != null) {
						saleBillDetail.setOrigPrice(goodsdb.getMidWholesale());
					}
				}
				saleBillDetail.setSubAmount(midAmount);
				saleBillDetail.setCostPrice(goods.getCostPrice());
				saleBillDetail.setGoodsTasteDetail(midGoodsTasteList);
				Integer discount = CommonService.getDiscount(
						saleBillDetail.getOrigPrice(),
						saleBillDetail.getRealPrice());
				saleBillDetail.setDiscount(discount);
				saleBillDetail.setPreOrderBillId(null);
				saleBillDetail.setPreOrderBillDetailId(null);
				saleBillDetail.setPreOrderBillNo(null);
				if (warehouseId!=null&&!warehouseId.equals("")){
					saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
				}
				listSaleBillDetails.add(saleBillDetail);
				insertOrReplaceSaleBillDetail(saleBillDetail);
				createMaterialSaleBillDetail(goods,midNum,goods.getMidUnitFactor());
				goToButtom();
		}
		if (baseNum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getBaseUnitId());
			saleBillDetail.setCurrUnitName(goods.getBaseUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgNum, midNum, baseNum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(baseNum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setTempRealPrice(pkgMoney);
			saleBillDetail.setPkgWholesale(goods.getPkgWholesale());
			saleBillDetail.setBaseWholesale(goods.getBaseWholesale());
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setRemark(goods.getBaseRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setRealPrice(baseMoney);
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getBaseWholesale());
				}
			}
			saleBillDetail.setIsBack(0);
			saleBillDetail.setSubAmount(baseAmount);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(baseGoodsTasteList);
			Integer discount = CommonService.getDiscount(
					saleBillDetail.getOrigPrice(),
					saleBillDetail.getRealPrice());
			saleBillDetail.setDiscount(discount);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,baseNum,1.0);
			goToButtom();
		}
		
		if (pkgGivenum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getPkgUnitId());
			saleBillDetail.setCurrUnitName(goods.getPkgUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgGivenum, midGivenum, baseGivenum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(pkgGivenum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			
			saleBillDetail.setTempRealPrice(0.00);
			saleBillDetail.setPkgWholesale(0.00);
			saleBillDetail.setBaseWholesale(0.00);
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setRemark(goods.getGiveRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getPkgOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getPkgWholesale());
				}
			}
			saleBillDetail.setRealPrice(0.00);
			saleBillDetail.setCurrUnitFactor(goods.getUnitFactor());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setSubAmount(0.00);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(pkgGivenumGoodsTasteList);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,pkgGivenum,goods.getUnitFactor());
			goToButtom();
		}
		if (midGivenum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getMidUnitId());
			saleBillDetail.setCurrUnitName(goods.getMidUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgGivenum, midGivenum, baseGivenum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setRealPrice(0.00);
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setQuantity(midGivenum);
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getMidOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getMidWholesale());
				}
			}
			saleBillDetail.setRemark(goods.getGiveRemark());
			saleBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setSubAmount(0.00);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(midGivenumGoodsTasteList);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,midGivenum,goods.getMidUnitFactor());
			goToButtom();
		}
		if (baseGivenum != null) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setCurrUnitId(goods.getBaseUnitId());
			saleBillDetail.setCurrUnitName(goods.getBaseUnitName());
			changeGoodsToSaleBillDetail(goods,saleBillDetail, pkgGivenum, midGivenum, baseGivenum);
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(productionDate);
			saleBillDetail.setProductionDateState(goods.getProductionDateState());
			saleBillDetail.setGoodsId(goods.getId());
			saleBillDetail.setGoodsName(goods.getName());
			saleBillDetail.setQuantity(baseGivenum);
			saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
			saleBillDetail.setRealPrice(0.00);
			saleBillDetail.setTempRealPrice(0.00);
			if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
				saleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
			} else {
				if (goodsdb != null) {
					saleBillDetail.setOrigPrice(goodsdb.getBaseWholesale());
				}
			}
			saleBillDetail.setPkgWholesale(0.00);
			saleBillDetail.setBaseWholesale(0.00);
			saleBillDetail.setBarcode(goods.getBaseBarcode());
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setUnitFactor(goods.getUnitFactor());
			saleBillDetail.setRemark(goods.getGiveRemark());
			saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
			saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
			saleBillDetail.setSubAmount(0.00);
			saleBillDetail.setCostPrice(goods.getCostPrice());
			saleBillDetail.setGoodsTasteDetail(baseGivenumGoodsTasteList);
			saleBillDetail.setPreOrderBillId(null);
			saleBillDetail.setPreOrderBillDetailId(null);
			saleBillDetail.setPreOrderBillNo(null);
			if (warehouseId!=null&&!warehouseId.equals("")){
				saleBillDetail.setWarehouseId(Long.valueOf(warehouseId));
			}
			listSaleBillDetails.add(saleBillDetail);
			insertOrReplaceSaleBillDetail(saleBillDetail);
			createMaterialSaleBillDetail(goods,baseGivenum,1.0);
			goToButtom();
		}
		// After all rows: recompute totals, save, clear the search box and update the footer.
		countAmmount();
		insertOrReplaceSaleBill();
		goodsSearch.setText("");
		doLoadTotalquantity();
		return true;
	}
	
	/**
	 * Splits spec goods into per-unit taste lists, skipping null or zero quantities. num and
	 * origNum both start at the chosen quantity.
	 */
	private void updateGoodsTasteDetail(List<Goods> resultList, List<GoodsTasteDetail> pkgGoodsTasteList, List<GoodsTasteDetail> midGoodsTasteList, List<GoodsTasteDetail> baseGoodsTasteList) {
		if (resultList == null) {
			return;
		}

		for (Goods g : resultList) {

			if (g.getPkgQuantity() != null && g.getPkgQuantity() != 0) {
				GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
				goodsTasteDetail.setId(g.getId());
				goodsTasteDetail.setNum(g.getPkgQuantity());
				goodsTasteDetail.setOrigNum(g.getPkgQuantity());
				goodsTasteDetail.setName(g.getName());
				goodsTasteDetail.setTaste(g.getSpecifications1());
				goodsTasteDetail.setBarcode(g.getBaseBarcode());
				pkgGoodsTasteList.add(goodsTasteDetail);
			}

			if (g.getMidQuantity() != null && g.getMidQuantity() != 0) {
				GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
				goodsTasteDetail.setId(g.getId());
				goodsTasteDetail.setNum(g.getMidQuantity());
				goodsTasteDetail.setOrigNum(g.getMidQuantity());
				goodsTasteDetail.setName(g.getName());
				goodsTasteDetail.setTaste(g.getSpecifications1());
				goodsTasteDetail.setBarcode(g.getBaseBarcode());
				midGoodsTasteList.add(goodsTasteDetail);
			}

			if (g.getBaseQuantity() != null && g.getBaseQuantity() != 0) {
				GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
				goodsTasteDetail.setId(g.getId());
				goodsTasteDetail.setNum(g.getBaseQuantity());
				goodsTasteDetail.setOrigNum(g.getBaseQuantity());
				goodsTasteDetail.setName(g.getName());
				goodsTasteDetail.setTaste(g.getSpecifications1());
				goodsTasteDetail.setBarcode(g.getBaseBarcode());
				baseGoodsTasteList.add(goodsTasteDetail);
			}
			
		}
	}


    /**
     * Builds rows from the add-goods dialog fields. At least one quantity is needed; sale
     * quantities must be non-zero and have a price, gift quantities must be non-zero, and a
     * tracked production date must be valid. Amounts come from the dialog's subtotal fields rather
     * than being computed here.
     */
    public boolean doAddGood(AddGoodsDialogForRejectedOrder mResults, Goods goods) {
        String maxNum = mResults.getEtMaxNum().getText().toString();
        String maxPrice = mResults.getEtMaxPrice().getText().toString();
        String minNum = mResults.getEtMinNum().getText().toString();
        String minPrice = mResults.getEtMinPrice().getText().toString();
        String givedNum = mResults.getEtGivedNum().getText().toString();
        String givedNum2 = mResults.getEtGivedNum2().getText().toString();
        String midNum = mResults.getEtMidNum().getText().toString();
        String midPrice = mResults.getEtMidPrice().getText().toString();
        String midGivedNum = mResults.getEtMidgivedNum().getText().toString();

        String midRemark = mResults.getEtMidRemark().getText().toString();
        String midGivedRemark = mResults.getEtMidgivedRemark().getText().toString();

        String pkgSubAmount = mResults.getEtPkgSubAmount().getText().toString();
        String midSubAmount = mResults.getEtMidSubAmount().getText().toString();
        String baseSubAmount = mResults.getEtBaseSubAmount().getText().toString();

        SaleBillDetail.GoodState goodState = mResults.getGoodState();
        String warehouseId = null;
        if (tvSelectck.getTag() != null) {
            warehouseId = tvSelectck.getTag().toString();
        }

        if (StringUtils.isEmpty(maxNum) && StringUtils.isEmpty(minNum) && StringUtils.isEmpty(givedNum) && StringUtils.isEmpty(givedNum2) && StringUtils.isEmpty(midNum) && StringUtils.isEmpty(midGivedNum)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        if (StringUtils.isNotEmpty(maxNum)) {
            if (0d == Utils.parseDouble(maxNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            if (StringUtils.isEmpty(maxPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midNum)) {
            if (0d == Utils.parseDouble(midNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            if (StringUtils.isEmpty(midPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(minNum)) {
            if (0d == Utils.parseDouble(minNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            if (StringUtils.isEmpty(minPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum)) {
            if (0d == Utils.parseDouble(givedNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midGivedNum)) {
            if (0d == Utils.parseDouble(midGivedNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            if (0d == Utils.parseDouble(givedNum2)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String productionDate = null;
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState())) {
            String storageDate = mResults.getEtProductDate().getText().toString();
            if (!SaleBillService.getInstance().validateInputProductDate(storageDate)) {
                Toast.makeText(mContext, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            productionDate = Utils.parseDate(Utils.parseDateFormat(storageDate, "yyyyMMdd"), "yyyy-MM-dd");
        }
        Goods good = goodsDao.getGoodsById(String.valueOf(goods.getId()));

        // Pre-order rows (isBack 1) may not exceed the pre-order stock in base units. The sum is
        // pkg times unit factor, plus base, plus mid times mid factor, plus pre-order rows of the
        // same goods already on the bill. Example: 2 pkg at 12 plus 3 base is 27; with 5 already
        // listed, 32 exceeds a left quantity of 30 and is refused.
        if (mResults.getIsBack() == 1) {
            double fillQuantity = 0;
            if (StringUtils.isNotEmpty(maxNum)) {
                Double bigQuantity = Utils.parseDouble(maxNum);
                if (goods.getUnitFactor() == null) {
                    fillQuantity += bigQuantity;
                } else {
                    fillQuantity += bigQuantity * goods.getUnitFactor();
                }
            }

            if (StringUtils.isNotEmpty(minNum)) {
                Double smallQuantity = Utils.parseDouble(minNum);
                fillQuantity += smallQuantity;
            }

            if (StringUtils.isNotEmpty(midNum)) {
                Double bigQuantity = Utils.parseDouble(midNum);
                if (goods.getMidUnitFactor() == null) {
                    fillQuantity += bigQuantity;
                } else {
                    fillQuantity += bigQuantity * goods.getMidUnitFactor();
                }
            }

            if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
                for (SaleBillDetail detail : listSaleBillDetails) {
                    if (!detail.isPreOrder() || !goods.getId().equals(detail.getGoodsId())) {
                        continue;
                    }

                    // A row without a unit factor counts as base units.
                    Double currUnitFactor = detail.getCurrUnitFactor() == null ? 1 : detail.getCurrUnitFactor();
                    fillQuantity += detail.getQuantity() * currUnitFactor;
                }
            }

            if (fillQuantity > mResults.getPreOrderStock().getLeftQuantity()) {
                Toast.makeText(mContext, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (StringUtils.isNotEmpty(maxNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getPkgUnitId());
            detail.setCurrUnitName(goods.getPkgUnitName());
            changeGoodsToSaleBillDetail(goods, detail, maxNum, midNum, minNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(maxNum));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setRealPrice(Double.parseDouble(maxPrice));
            detail.setTempRealPrice(Utils.parseDouble(minPrice));
            detail.setPkgWholesale(goods.getPkgWholesale());
            detail.setBaseWholesale(goods.getBaseWholesale());
            detail.setOrigPrice(mResults.getMaxPriceByGetPrice());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setCurrUnitFactor(goods.getUnitFactor());
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setRemark(mResults.getMaxRemark().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setIsBack(mResults.getIsBack());
            detail.setSubAmount(Utils.parseDouble(pkgSubAmount));
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getPkgList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(midNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getMidUnitId());
            detail.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, detail, maxNum, midNum, minNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setProductionDate(productionDate);
            detail.setIsBack(mResults.getIsBack());
            detail.setRemark(midRemark);
            detail.setQuantity(Utils.parseDouble(midNum));
            detail.setCurrUnitFactor(goods.getMidUnitFactor());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setRealPrice(Double.parseDouble(midPrice));
            detail.setOrigPrice(mResults.getMidPriceByGetPrice());
            detail.setSubAmount(Utils.parseDouble(midSubAmount));
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getMidList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(minNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getBaseUnitId());
            detail.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, detail, maxNum, midNum, minNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(minNum));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setTempRealPrice(Utils.parseDouble(maxPrice));
            detail.setPkgWholesale(goods.getPkgWholesale());
            detail.setBaseWholesale(goods.getBaseWholesale());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setRemark(mResults.getMinRemark().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            detail.setCurrUnitFactor(1d);
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setRealPrice(Double.parseDouble(minPrice));
            detail.setOrigPrice(mResults.getMinPriceByGetPrice());
            detail.setIsBack(mResults.getIsBack());
            detail.setSubAmount(Utils.parseDouble(baseSubAmount));
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getBaseList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getPkgUnitId());
            detail.setCurrUnitName(goods.getPkgUnitName());
            changeGoodsToSaleBillDetail(goods, detail, givedNum2, midGivedNum, givedNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(givedNum2));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setTempRealPrice(0d);
            detail.setPkgWholesale(0d);
            detail.setBaseWholesale(0d);
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setBarcode(goods.getBaseBarcode());
            detail.setRemark(mResults.getGiveRemark2().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                detail.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (good != null) {
                    detail.setOrigPrice(good.getPkgWholesale());
                }
            }

            detail.setRealPrice(0d);
            detail.setCurrUnitFactor(goods.getUnitFactor());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setSubAmount(0d);
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getPkgGivedList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }


        if (StringUtils.isNotEmpty(midGivedNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getMidUnitId());
            detail.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, detail, givedNum2, midGivedNum, givedNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setRealPrice(0d);
            detail.setBarcode(goods.getBaseBarcode());
            detail.setQuantity(Utils.parseDouble(midGivedNum));
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                detail.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (good != null) {
                    detail.setOrigPrice(good.getMidWholesale());
                }
            }
            detail.setRemark(midGivedRemark);
            detail.setCurrUnitFactor(goods.getMidUnitFactor());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setSubAmount(0.0);
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getMidGivedList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);
            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        if (StringUtils.isNotEmpty(givedNum)) {
            SaleBillDetail detail = new SaleBillDetail();
            detail.setCurrUnitId(goods.getBaseUnitId());
            detail.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, detail, givedNum2, midGivedNum, givedNum);
            detail.setGoodState(goodState.getValue(), billType);
            detail.setProductionDate(productionDate);
            detail.setProductionDateState(goods.getProductionDateState());
            detail.setGoodsId(goods.getId());
            detail.setGoodsName(goods.getName());
            detail.setQuantity(Utils.parseDouble(givedNum));
            detail.setPkgUnitName(goods.getPkgUnitName());
            detail.setBaseUnitName(goods.getBaseUnitName());
            detail.setRealPrice(0d);
            detail.setTempRealPrice(0d);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                detail.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (good != null) {
                    detail.setOrigPrice(good.getBaseWholesale());
                }
            }
            detail.setPkgWholesale(0d);
            detail.setBaseWholesale(0d);
            detail.setBarcode(goods.getBaseBarcode());
            detail.setCurrUnitFactor(1d);
            detail.setUnitFactor(goods.getUnitFactor());
            detail.setRemark(mResults.getGiveRemark().getText().toString());
            detail.setBaseBarcode(goods.getBaseBarcode());
            detail.setPkgBarcode(goods.getPkgBarcode());
            detail.setCurrUnitFactorName(goods.getUnitFactorName());
            detail.setSubAmount(0.0);
            detail.setCostPrice(goods.getCostPrice());
            detail.setGoodsTasteDetail(mResults.getBaseGivedList());
            if (warehouseId != null && !warehouseId.equals("")) {
                detail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(detail);

            goToButtom();
            insertOrReplaceSaleBillDetail(detail);
        }

        // The pre-order amount is recomputed only for NORMAL bills.
        if (mResults.getIsBack() == 1 && billType == Constants.BillType.NORMAL.getValue()) {
            countPreOrderAmount();
        }

        countAmmount();

        insertOrReplaceSaleBill();

        goodsSearch.setText("");
        doLoadTotalquantity();

        return true;
    }

    /**
     * SaleBillService computes the total quantity over all rows.
     */
    private void doLoadTotalquantity() {
        String totalQuantity = SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails);
        doLoadTotalquantity(totalQuantity);
    }

    /**
     * Skipped until the bill and the list exist. With rows, the footer is attached once and shows
     * the row count and total; without rows, it is removed and the empty view shown.
     */
    private void doLoadTotalquantity(String totalQuantity) {
        if (saleBill == null || listView == null) {
            return;
        }

        if (footerView == null) {
            footerView = LayoutInflater.from(mContext).inflate(R.layout.list_salebill_item_footer, null);
        }

        if (mEmptyView == null) {
            mEmptyView = (PubEmptyView) findViewById(R.id.pub_empty_view);
        }

        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }

            int size = listSaleBillDetails.size();
            StringBuffer sb = new StringBuffer().append(getString(R.string.lable_totalquantity, String.valueOf(size), totalQuantity));
            ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText(sb.toString());
            mEmptyView.setVisibility(View.GONE);
        } else {
            ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
            listView.removeFooterView(footerView);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sums the amounts of rows with isBack 1 into the hh view, after forcing the row visible and
     * clearing its text and account tags. A positive sum is labelled with the default pre-order
     * account, or with the name of the bill's stored pre-order account. The amount appears only
     * when some name is found.
     */
    private void countPreOrderAmount() {

        if (hhTv.getVisibility() == View.GONE) hhTv.setVisibility(View.VISIBLE);
        if (hh.getVisibility() == View.GONE) hh.setVisibility(View.VISIBLE);

        hh.setText(null);
        hhTv.setText(null);

        hh.setTag(R.id.PAY_ACCOUNT_ID, null);
        hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);

        double totalPreOrderAmount = 0;

        for (SaleBillDetail detail : listSaleBillDetails) {
            if (Integer.valueOf(1).equals(detail.getIsBack())) {
                totalPreOrderAmount += detail.getSubAmount();
            }
        }

        if (totalPreOrderAmount > 0) {
            initPreOrderName();
            String preOrderAccountName = this.defaultPreOrderAccountName;
            if (StringUtils.isNotEmpty(preOrderAccountName)) {
                hhTv.setText(preOrderAccountName + ":");
                hh.setTag(R.id.PAY_ACCOUNT_ID, this.defaultPreOrderAccountID);
                hh.setTag(R.id.PAY_ACCOUNT_TYPE, this.defaultPreOrderAccountType);
            }

            if (this.saleBill != null) {
                Account oldPreOrderAccount = accountDao.load(this.saleBill.getPreOrderAccountId());
                if (oldPreOrderAccount != null && StringUtils.isNotEmpty(oldPreOrderAccount.getName())) {
                    preOrderAccountName = oldPreOrderAccount.getName();
                    hhTv.setText(preOrderAccountName + ":");
                }
            }
            if (StringUtils.isNotEmpty(preOrderAccountName)) {
                hh.setText(Utils.formatMoney(totalPreOrderAmount));
            }
        }
    }

    /**
     * Reloads the default pre-order account only while its name is empty.
     */
    private void initPreOrderName() {
        if (!StringUtils.isEmpty(this.defaultPreOrderAccountName)) return;
        if (this.accountDao == null) return;

        Account account = this.accountDao.getPreOrderDefaultAccount();
        if (account == null) {
            this.defaultPreOrderAccountName = "";
            this.defaultPreOrderAccountID = null;
            this.defaultPreOrderAccountType = null;
        } else {
            this.defaultPreOrderAccountName = account.getName();
            this.defaultPreOrderAccountID = account.getId();
            this.defaultPreOrderAccountType = account.getType();
        }
    }

    /**
     * Same lazy reload for the default cash account; a missing account leaves the id and type as
     * they were.
     */
    private void initCrashName() {
        if (!StringUtils.isEmpty(this.defaultAccountName)) return;
        if (this.accountDao == null) return;

        Account account = this.accountDao.getCashDefaultAccount();

        if (account != null) {
            this.defaultAccountName = account.getName();
            this.defaultAccountID = account.getId();
            this.defaultAccountType = account.getType();
        } else {
            this.defaultAccountName = "";
        }
    }
    /**
     * Adds row amounts as BigDecimal built from Double.toString, so decimal values add exactly.
     * Rows without amount or quantity are skipped, and isBack 1 rows also count toward pre-order.
     * Only NORMAL and ORDER bills split reject or negative rows into a positive return sum; other
     * types add every amount as stored. Returns the bill amount (sale minus return) and the
     * pre-order sum.
     */
    private double[] countBillTotal() {
        BigDecimal expense = new BigDecimal(Double.toString(0));
        BigDecimal sumReject = new BigDecimal(Double.toString(0));
        BigDecimal backMoneySum = new BigDecimal(Double.toString(0));
        BigDecimal sumPreOrderMoney = new BigDecimal(Double.toString(0));
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (null == saleBillDetail || saleBillDetail.getSubAmount() == null ||
                        saleBillDetail.getQuantity() == null) {
                    continue;
                }
                BigDecimal money = new BigDecimal(Double.toString(saleBillDetail.getSubAmount()));
                BigDecimal quantity = new BigDecimal(Double.toString(saleBillDetail.getQuantity()));
                // Pre-order amounts are summed separately, but they still count toward the sale
                // total below.
                if (saleBillDetail.getIsBack() != null && Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                    sumPreOrderMoney = sumPreOrderMoney.add(money);
                }
                if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) {
                    //正常的为销量,退货的为退货量
                    if (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()
                            || quantity.doubleValue() < 0) {
                        backMoneySum = backMoneySum.add(new BigDecimal(Double.toString(Math.abs(money.doubleValue()))));
                    } else {
                        expense = expense.add(money);
                    }
                } else {
                    expense = expense.add(money);
                }
            }
        }
        BigDecimal billAmount = Utils.subtractBigDecimal(expense, backMoneySum);
        // The sale/return line shows only when there are returns, and its strings also feed
        // printing.
        if (backMoneySum.doubleValue() > 0) {
//			退货金额大于0，显示单据合计区域
            llBilltotal.setVisibility(View.VISIBLE);
            tvTotalSale.setText(getString(R.string.lable_total_sale,
                    Utils.formatMoney(expense.doubleValue())));
            tvTotalReject.setText(getString(R.string.lable_total_reject,
                    "-" + Utils.formatMoney(backMoneySum.doubleValue())));
            saleTotalNumStr = Utils.formatMoney(expense.doubleValue());
            rejectTotalNumStr = "-" + Utils.formatMoney(backMoneySum.doubleValue());
        } else {
            llBilltotal.setVisibility(View.GONE);
            saleTotalNumStr = "";
            rejectTotalNumStr = "";
        }
        return new double[]{billAmount.doubleValue(), sumPreOrderMoney.doubleValue()};
    }

    /**
     * Recomputes the pay area from scratch: clears the amounts, the second line and the account
     * tags, totals the rows, and lets SaleBillService set default amounts for the settle method. A
     * filled first amount is then labelled and tagged with the default cash account.
     */
    private void countAmmount() {
//		先置空
        heji.setText(null);
        xianjin.setText(null);
        xianjinTv.setText(null);
        tvPay2Lable.setText(null);
        tvPay2Num.setText(null);
        tvPay2Lable.setVisibility(View.GONE);
        tvPay2Num.setVisibility(View.GONE);

        removeAccountInfo();
        double[] countBillTotal = countBillTotal();
        double billAmount = countBillTotal[0];
        double sumPreOrderMoney = countBillTotal[1];
        initCrashName();

        SaleBillService.PayMoney payMoney = new SaleBillService.PayMoney();
        payMoney.setSumMoney(billAmount);
        payMoney.setPreOrderMoney(sumPreOrderMoney);
        // The settlement method decides the defaults, so getSettleMethod resolves it here if it is
        // not cached yet.
        SaleBillService.getInstance().countDefaultMoneyOnSettlement(payView, payMoney, getSettleMethod(), billType);

        if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
            xianjinTv.setText(getString(R.string.lable_pay, defaultAccountName));
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            setPayAccountName();
        }

        setPayViewVisible();
    }

    /**
     * 今天是否还没有提交过单据,仅正常单和退货单判断,其它单据类型返回false
     */
    private boolean isFirstSaleBill() {
        // True only for NORMAL and REJECTED bills, and only when no bill has been recorded today.
        if (billType == Constants.BillType.NORMAL.getValue() ||
                billType == Constants.BillType.REJECTED.getValue()) {
            int count = saleBillDao.getTodaySaleBillCount();
            return count == 0;
        } else {
            return false;
        }
    }

    private boolean hasPayAccount() {
        return selectedAccounts != null && !selectedAccounts.isEmpty();
    }

    /**
     * 设置账户信息,来源于单据或UI
     */
    private void setPayAccount() {
        // Collects pay1, pay2 and the hh pre-order amount into Account entries; a pay line without
        // an account name is skipped. The pre-order entry uses the default pre-order account and
        // the hh text parsed with Double.valueOf.
        selectedAccounts = new ArrayList<>();
//		账户1
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            Account account = new Account();
            account.setId(saleBill.getPay1AccountId());
            account.setName(saleBill.getPay1AccountName());
            account.setType(saleBill.getPay1AccountType());
            account.setAmount(saleBill.getPay1Amount());
            selectedAccounts.add(account);
        }
//		账户2
        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
            Account account = new Account();
            account.setId(saleBill.getPay2AccountId());
            account.setName(saleBill.getPay2AccountName());
            account.setType(saleBill.getPay2AccountType());
            account.setAmount(saleBill.getPay2Amount());
            selectedAccounts.add(account);
        }
//		预收款账户
        if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
            Account account = new Account();
            account.setId(defaultPreOrderAccountID);
            account.setName(defaultPreOrderAccountName);
            account.setType(defaultPreOrderAccountType);
            account.setAmount(Double.valueOf(hh.getText().toString()));
            selectedAccounts.add(account);
        }
    }

    /**
     * Returns the cached list when it is non-empty, else rebuilds it; returns null without a bill.
     */
    private List<Account> getPayAccount() {
        if (null == saleBill) {
            return null;
        }
        if (!hasPayAccount()) {
            setPayAccount();
        }
        return selectedAccounts;
    }

    /**
     * Hides the keyboard when the user starts dragging the list. onResume sets this each time,
     * replacing the previous listener.
     */
    private void hideKeyboardOnListScrolling() {
        final EditText searchTextVar = goodsSearch;
        //监听listView的滑动，开始触摸滑动时隐藏键盘
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyBoardUtils.closeKeybord(searchTextVar, mContext);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 审核。修改单据
     *
     * @param optType 2=修改;其它=审核
     */
    private void approve(final int optType) {
        // Needs network and a passing cloud taste check. The bill's accounts are gathered, and if
        // any has a null id the user is asked to change them. Otherwise the cash, bank, other and
        // prepay fields are filled by account type c, b, o and pg. Type 1 with the approve action
        // approves. Success closes the screen; after a modify it first prints when auto print is
        // on.
        if (!Utils.checkNetWork(this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        //校验云商品口味
        if (!checkTastesInCloud()) {
            return;
        }
        //校验支付账户是否为空
        saleBill.setAccounts(getPayAccount());
        boolean checkAccountIdIsNull = SaleBillService.getInstance().checkAccountIdIsNull(saleBill.getAccounts());
        if (checkAccountIdIsNull) {
            showToast("当前支付账户有误，请重新修改支付账户", true);
        } else {
            saleBill.setCashAccountId(null);
            saleBill.setCashAmount(null);
            saleBill.setBankAccountId(null);
            saleBill.setBankAmount(null);
            saleBill.setOtherAccountId(null);
            saleBill.setOtherAmount(null);
            saleBill.setPrepayAccountId(null);
            saleBill.setPrepayAmount(null);
            for (Account account : saleBill.getAccounts()) {
                if (StringUtils.isNotEmpty(account.getType())) {
                    switch (account.getType()) {
                        case "c":
                            saleBill.setCashAccountId(account.getId());
                            saleBill.setCashAmount(account.getAmount());
                            break;
                        case "b":
                            saleBill.setBankAccountId(account.getId());
                            saleBill.setBankAmount(account.getAmount());
                            break;
                        case "o":
                            saleBill.setOtherAccountId(account.getId());
                            saleBill.setOtherAmount(account.getAmount());
                            break;
                        case "pg":
                            saleBill.setPrepayAccountId(account.getId());
                            saleBill.setPrepayAmount(account.getAmount());
                            break;
                    }
                }
            }
            saleBill.setType(1);
            Api.ACTION action = Api.ACTION.APPROVE_ORDERSALEBILL;
            // Modifying re-posts the whole bill through the submit action with the bill's own
            // type.
            if (optType == 2) {//修改单据,重新走提交流程
                action = Api.ACTION.ADDORDERSALEBILL;
                saleBill.setType(billType);
            }
            HttpUtils.post(action, new AbstractResult(getBaseContext()) {
                @Override
                public void onBefore(Request request) {
                    showProgressDialog();
                }

                @Override
                public void onAfter() {
                    dismissProgressDialog();
                }

                @Override
                public void onResponse(ResultRsp response) {
                    String info = response.getInfo();
                    if (response.isResult()) {
                        if (optType == 2) {
                            showToast("修改成功");
                            if (AppCache.getInstance().getPrintInfo() != null) {
                                if (AppCache.isAutoPrint(billType)) {
                                    print();
                                }
                            }
                        } else {
                            showToast("审核成功");
                        }
                        imgState.setImageResource(R.drawable.icon_aduding);
                        RejectedOrderBillActivity.this.rightBtn.setVisibility(View.GONE);
                        finish();
                    } else {
                        showToast(info);
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    showToast(R.string.msg_request_iserr2);
                }
            }, saleBill);
        }

    }

    /**
     * Settle data is read from saleBill, not from the settle view.
     */
    private Long getSettleConsumerId() {
        return null != saleBill ? saleBill.getSettleConsumerId() : null;
    }

    private String getSettleConsumerName() {
        return null != saleBill ? saleBill.getSettleConsumerName() : null;
    }

    /**
     * Text and tag always follow the arguments. The line is shown only when multi-customer
     * settlement is allowed, the id is positive, and the name is non-empty.
     */
    private void refreshSettleCustomerInfo(Long settleConsumerId, String settleConsumerName) {
        mSettleCustomerTv.setText(settleConsumerName);
        mSettleCustomerTv.setTag(settleConsumerId);
//        如果公司支持多客户共用一个账户，并且结算客户id不为空，并且结算客户名称不为空，就需要显示结算客户信息
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle() &&
                null != settleConsumerId && settleConsumerId > 0L && StringUtils.isNotEmpty(settleConsumerName)) {
            mSettCustomerInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mSettCustomerInfoLayout.setVisibility(View.GONE);
        }

    }

    private Consumer getConsumerInfo(Long consumerId) {
        return consumerDao.load(consumerId);
    }

    /**
     * Adds the material rows configured for a goods. The two numbers are multiplied into the main
     * quantity in base units. Each material quantity is that times the material factor, divided by
     * the main factor to 4 places half-even, then rounded up. Example: 24 with factors 1 and 5
     * gives 4.8, so 5. Returns the last row made, or null when there are no materials.
     */
    private SaleBillDetail createMaterialSaleBillDetail(Goods goods, Double baseGoodPrice, Double baseGoodsQuantity) {
        Double goodSubAmount = BigDecimal.valueOf(baseGoodPrice.doubleValue())
                .multiply(BigDecimal.valueOf(baseGoodsQuantity.doubleValue())).doubleValue();

        List<MaterialGoodsWithFactor> materialGoodsWithFactors = goodsDao.queryMaterialGoodWithFactor(goods.getId());
        SaleBillDetail detail = null;
        if (null != materialGoodsWithFactors && !materialGoodsWithFactors.isEmpty()) {
            for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoodsWithFactors) {
                Goods materialGood = materialGoodsWithFactor.getGoodInfo();
                materialGoodIds.add(materialGood.getId());
                //按物料系数与主商品系数换算出物料数量,向上取整
                materialGood.setBaseQuantity(NumberUtils.ceilDouble(BigDecimal.valueOf(goodSubAmount)
                        .multiply(BigDecimal.valueOf(materialGoodsWithFactor.getMaterialGoodsFactor()))
                        .divide(BigDecimal.valueOf(materialGoodsWithFactor.getMainGoodsFactor()), 4, BigDecimal.ROUND_HALF_EVEN).doubleValue()));
                //沿用主商品的退货标记
                materialGood.setBack(goods.isBack());
                //物料商品不显示日期来源
                materialGood.isNeedShowDateSource = false;
                detail = createSaleBillDetailForMaterial(materialGood);
            }
        }
        return detail;
    }

    /**
     * Material rows use the base unit and the goods' base price; a missing price leaves the amount
     * null until doLoadMaterialGoodsPrice fills it. Rows are flagged material and new, follow the
     * main goods' return state, and are added to the list before being stored.
     */
    private SaleBillDetail createSaleBillDetailForMaterial(Goods good) {
        SaleBillDetail billDetail = new SaleBillDetail();
        billDetail.isNewAdd = true;
        billDetail.setCurrUnitId(good.getBaseUnitId());
        billDetail.setCurrUnitName(good.getBaseUnitName());
        changeGoodsToSaleBillDetail(good, billDetail, null, null, good.getBaseQuantity());
        int goodState = SaleBillDetail.GoodState.SALE.getValue();
        if (good.isBack()) {
            goodState = SaleBillDetail.GoodState.REJECT.getValue();
        }
        //根据不同的单据类型设置不同的商品状态
        billDetail.setGoodState(goodState, billType);
        billDetail.setProductionDateState(good.getProductionDateState());
        billDetail.setGoodsId(good.getId());
        billDetail.setGoodsName(good.getName());
        billDetail.setQuantity(good.getBaseQuantity());
        billDetail.setPkgUnitName(good.getPkgUnitName());
        billDetail.setBaseUnitName(good.getBaseUnitName());
        billDetail.setPkgWholesale(good.getPkgWholesale());
        billDetail.setBaseWholesale(good.getBaseWholesale());
        billDetail.setBarcode(good.getBaseBarcode());
        billDetail.setUnitFactor(good.getUnitFactor());
        billDetail.setRemark(good.getBaseRemark());
        billDetail.setBaseBarcode(good.getBaseBarcode());
        billDetail.setPkgBarcode(good.getPkgBarcode());
        billDetail.setCurrUnitFactor(1.0);
        billDetail.setCurrUnitFactorName(good.getUnitFactorName());
        billDetail.setRealPrice(good.getBaseRealPrice());
        billDetail.setOrigPrice(good.getBaseOrigPrice());
        billDetail.setIsBack(0);
        billDetail.setMaterial(true);
        billDetail.setSubAmount(good.getBaseRealPrice() == null ? null : Utils.multiply(good.getBaseQuantity(), good.getBaseRealPrice()));
        //设置成本价
        billDetail.setCostPrice(good.getCostPrice());
        billDetail.setGoodsTasteDetail(new ArrayList<GoodsTasteDetail>());
        billDetail.setDiscount(CommonService.getDiscount(billDetail.getOrigPrice(), billDetail.getRealPrice()));
        //设置仓库id
        billDetail.setWarehouseId(getWarehouseId());
        listSaleBillDetails.add(billDetail);
        insertOrReplaceSaleBillDetail(billDetail);
        return billDetail;
    }

    /**
     * Same date rule as in doAddGoodNew: null when the date is not tracked or is empty, the fixed
     * default date for the no-date text, and yyyyMMdd reformatted otherwise.
     */
    private String getGoodsProductionDate(Goods good) {
        String productDate = null;
        if (SaleBillService.getInstance().hasProductDateStatus(billType, good.getProductionDateState())) {
            if (StringUtils.isNotEmpty(good.getDisPlayProductDate())) {
                if (good.getDisPlayProductDate().equals("无生产日期")) {
                    productDate = "1970-01-01";
                } else {
                    productDate = Utils.parseDate(Utils.parseDateFormat(good.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd");
                }
            }
        }
        return productDate;
    }

    /**
     * Fetches online prices for the collected material ids. On 6000, each material row with a
     * price entry takes the base, pkg or mid price by unit id prefix B, P or M. Original price
     * equals real price, and the amount is price times quantity, e.g. 2.5 × 5 = 12.5. The list,
     * totals and bill are refreshed after each material row.
     */
    private void doLoadMaterialGoodsPrice() {
        if (materialGoodIds != null && !materialGoodIds.isEmpty()) {
            BillService.getInstance().getPriceForSelectedGoodsMapOnLine(getConsumerId(), materialGoodIds, getPriceType(),
                    BillService.getInstance().getDocTypeFromBillType(billType), new CommonHandler() {
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            if (message.what == 6000) {
                                @SuppressWarnings("unchecked")
                                Map<String, UnitPrice> priceMap = (Map<String, UnitPrice>) message.obj;
                                for (SaleBillDetail billDetails : listSaleBillDetails) {
                                    if (!billDetails.isMaterial()) {
                                        continue;
                                    }
                                    Double origPrice = null;
                                    Double realPrice = null, guidePrice = null;
                                    Double subAmount = null;
                                    if (priceMap.containsKey(String.valueOf(billDetails.getGoodsId()))) {
                                        UnitPrice unitPrice = priceMap.get(String.valueOf(billDetails.getGoodsId()));
                                        if (null != unitPrice) {
                                            if (billDetails.getCurrUnitId().startsWith("B")) {
                                                realPrice = unitPrice.getBaseGoodsPrice();
                                                guidePrice = unitPrice.getBaseGuidePrice();
                                            } else if (billDetails.getCurrUnitId().startsWith("P")) {
                                                realPrice = unitPrice.getPkgGoodsPrice();
                                                guidePrice = unitPrice.getPkgGuidePrice();
                                            } else if (billDetails.getCurrUnitId().startsWith("M")) {
                                                realPrice = unitPrice.getMidGoodsPrice();
                                                guidePrice = unitPrice.getMidGuidePrice();
                                            }
                                        }
                                        if (null != realPrice) {
                                            subAmount = Utils.multiply(realPrice, billDetails.getQuantity());
                                        }
                                        origPrice = realPrice;
                                        billDetails.setOrigPrice(origPrice);
                                        billDetails.setRealPrice(realPrice);
                                        billDetails.setGuidePrice(guidePrice);
                                        billDetails.setPriceDiscountRate();
                                        billDetails.setSubAmount(subAmount);
                                        insertOrReplaceSaleBillDetail(billDetails);
                                    }
                                    adapter.notifyDataSetChanged();
                                    countAmmount();
                                    insertOrReplaceSaleBill();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The promotion add hooks are not used by this screen and report false. The remaining contract
     * callbacks below do nothing, and getmPresenter returns null.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail detail, Goods good, Double quantity, String productionDate, String batchNo, Double unitFactor, Double price) {
        return false;
    }

    @Override
    public boolean doAddGood(SalePromotionDetail detail, Goods good, Double quantity, String productionDate, String batchNo, String remark, Double unitFactor, Double price) {
        return false;
    }

    @Override
    public boolean doAddGood(SalePromotionDetail detail, Goods good, Double quantity, String productionDate, String batchNo, String remark, Double unitFactor, Double price, List<GoodsTasteDetail> goodsTasteList) {
        return false;
    }

    @Override
    public boolean doAddGoodAfter(AlertDialog dialog) {
        return false;
    }

    @Override
    public boolean doAddSalePromotionDetail(SalePromotionDetail detail) {
        return false;
    }

    @Override
    public void startNewActivity(int mode, Object extra) {
    }

    @Override
    public void startNewActivityForResult(Object extra) {

    }

    @Override
    public void showTips(String message) {

    }

    @Override
    public void setProductionDateOnAddPromotion(String productDateString) {

    }

    @Override
    public void updateProductionDateOnAddPromotion() {

    }

    @Override
    public InterfaceSaleBillPresenter getmPresenter() {
        return null;
    }

    interface HandlePice {
        void onHandle();
    }
}
