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

/**
 * Screen for a rejected-order bill. A "lid" extra of -1 opens the saved draft or starts a new
 * bill, both with the local presenter. Any other lid loads that bill from the local DAO, unless
 * the intent type is BillSummary, in which case the server presenter is used.
 */
public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener, RejectOrderBillContract.View {

    private static final String TAG = "RejectedOrderActivity";

    private static final int CHANAGE_TYPE_0 = 0;
    private static final int CHANAGE_TYPE_1 = 1;
    private static final int CHANAGE_TYPE_2 = 2;
    private static final int REQUEST_CODE_PAID_BILL = 10001;
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;

    private TitlePopup titlePopup;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.tv_hh)
    TextView hh;

    @BindView(R.id.tv_heji)
    TextView heji;

    @BindView(R.id.listView)
    ListView listView;

    private List<SaleBillDetail> listSaleBillDetails;

    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private Goods modifyGoods;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private WarehouseDao warehouseDao;
    private SaleBillAdaptor adapter;
    private DaoSession daoSession;
    private GeneralSeq generalSeq;

    @BindView(R.id.navbar_back_btn)
    View backUp;

    private LinearLayout llSelectDeliveryman;
    private RelativeLayout rlDeliveryman;

    private String defaultAccountName;
    private Long defaultAccountID;
    private String defaultAccountType;

    private String defaultPreOrderAccountName;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountType;

    private List<Account> selectedAccounts = null;
    private boolean isFirstTip = true;

    private TextView tvTotalSale;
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
    private Long lidForUpdate;
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;
    private TextView tvSelectDeliveryman;

    private RejectOrderBillContract.PresenterInterface mPresenter;
    private int intentType;
    private SharedPreferences config;
    private PubEmptyView mEmptyView;

    private String consumerNameFromVisit;
    private Long consumerIdFromVisit;
    private Integer settleMethod;
    private SaleBill saleBill;

    private boolean isSupportSelectConsumer;
    private int billType = Constants.BillType.REJECTED_ORDER.getValue();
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
    TextView tvSelectck;
    TextView tvSettle;
    TextView tv_all_remark;
    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.yh_tv)
    TextView yhTv;
    private Map<String, Double> goodsMap = new HashMap<>();
    private List<Long> materialGoodIds = new ArrayList<>();

    // 3: 显示客户账户余额; 4 及 Integer.MIN_VALUE: 刷新单号并清空客户账户数据
    Handler saleBillHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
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
            // With no bill, both the number and the date are cleared. With a bill, only the number
            // is refreshed and the date text is left as it was.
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
    private Handler handler_pay = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            // Only code 6000 is acted on here. It persists the bill header.
            if (msg.what == 6000) {
                insertOrReplaceSaleBill();
            }
        }
    };
    BluetoothService mService = null;
    private SaleBillService.PayView payView = null;
    private boolean isDoRedMod = false;
    // 红冲结果: 13 为成功
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            String info = msg.getData().getString("info");
            // A failure shows the returned info and keeps the screen open. On success the red flag
            // is written first. Then the bill is either copied into a new one (red-and-modify) or
            // the info is shown, and the activity always finishes.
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
            // The remark is validated before anything else. The dialog stays open on invalid input
            // and is dismissed only after the stock check for the red entry has been started.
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
    View footerView = null;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    double stockNum = Double.MAX_VALUE;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout must be set before ButterKnife.bind, or the bound fields stay null.
        setContentView(R.layout.activity_sale_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // selectcm and selectck are views of the list header inflated here. Their listeners below
        // must be set after this call.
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
        config = getSharedPreferences("calnoren_config", MODE_PRIVATE);
        CommonService.removeLocal("CARRYON_BILL_STATUS");
        final Intent intent = getIntent();
        if (intent == null) return;
        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        // -1 marks a bill that has no stored row yet.
        lidForUpdate = intent.getLongExtra("lid", -1);
        if (-1 == billType){
            return;
        }
        intentType = getIntent().getIntExtra("intentType", -1);
        consumerIdFromVisit = AppCache.getInstance().getCurSignedCustomerId();
        // A missing visit customer becomes 0, so the later longValue() checks never unbox null. 0
        // then means "no visit customer".
        if (consumerIdFromVisit == null) {
            consumerIdFromVisit = new Long(0L);
        }
        consumerNameFromVisit = AppCache.getInstance().getCurSignedCustomerName();
        initDao();
        generalSeq = GeneralSeq.getInstance();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog(1);
        initDialog();
        initView();

        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        if (lidForUpdate.longValue() == -1) { // 新增
            mPresenter = new RejectOrderBillLocalPresenter(this);
            this.saleBill = saleBillDao.getDraft(billType);
            if (SaleBillService.getInstance().isNewBill(saleBill)) {//新增一张单
                // On a new bill the customer is prefilled. If the company creates bills after a
                // visit, the signed customer is taken as is. Otherwise it is taken only when the
                // id is non-zero and the name is not empty.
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
                // A resumed draft keeps its bill number and lid. Only the operation time is
                // refreshed to now.
                this.saleBill.setOperTime(Utils.parseDate2(new Date()));
                billNo4FirstAdd = this.saleBill.getBillNo();
                Log.i(TAG, "billNo4FirstAdd = " + billNo4FirstAdd);
                lid4FirstAdd = this.saleBill.getLid();
            }
        } else {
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

        // Read-only bill: the bottom bar is hidden. Submitted and audited bills show a toast, and
        // only submitted ones also lose the right title button.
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

        if (lidForUpdate == -1) {
            // The last warehouse used for this bill type is restored. -1 is passed when none was
            // saved.
            long proidded = config.getLong("curent_wroehose_id_rejectedorder", -1);
            initWare(proidded);
        }
        // 新增
        if (lidForUpdate.longValue() == -1) {
            if (saleBill != null) {
                if (0 != consumerIdFromVisit.longValue() && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                    // A tag of null, empty or "0" means the draft has no customer yet, so the
                    // visit customer is applied without asking. A different named customer needs
                    // confirmation before being replaced.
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
                            // getButton returns the buttons only after show(). Colouring them must
                            // stay after that call.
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
        bottomView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch continue to the views below. The keyboard is only
                // hidden on ACTION_DOWN.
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
        super.onDestroy();
        // Static shared detail list and the top-goods cache for this bill type are cleared, so the
        // next screen does not read this bill's data.
        DataValue.saleBillDetailsList = null;
        TopGoodsCacheManager.getInstance().remove(Constants.BillSummaryType.REJECTED_ORDER.getValue());
    }


    private void initListView() {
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
        // The header takes list position 0. Every click position is one higher than its index in
        // listSaleBillDetails.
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
                position = position - 1;
                if (position == listSaleBillDetails.size()){
                    return;
                }
                curModifyPosition = position;
                final SaleBillDetail detail = listSaleBillDetails.get(position);
                // A detail whose goods no longer exist locally cannot be edited. Only deleting it
                // is offered.
                modifyGoods = goodsDao.load(detail.getGoodsId());
                if (modifyGoods == null) {
                    showDelSalebillDetailDialog();
                } else {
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
                    // Highlights the row being edited while the dialog is open.
                    adapter.setSelectItem(position);
                    adapter.notifyDataSetChanged();
                }
            }

        });
    }




    /**
     * Exposes the save button to the rights check loaded at the end of onCreate.
     */
    @ButtonRight(id = "20", rightId = "155")
    public View getRight_save() {
        return rightBtn;
    }
}
