package com.calnoren.saas.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.OnIBaseTextWatcher;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.mvp.bill.pushbill.PushServerPresenter;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.PushBill;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.TitlePopup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushBillDetailActivity extends BaseActivity implements
		View.OnClickListener, PushBillContract.View {

    interface HandlePice {
        void onHandle();
    }

    private static final String TAG = "PushBillDetailActivity";

    static final int SCANEDCODE_EVENT = 1;
	
	static final int SEARCH_EVENT = 2;
	
	public static final String DIAL_TIME = "DIAL_TIME";

	private static final int CHANAGE_TYPE_2 = 2;
	private static final int CHANAGE_TYPE_1 = 1;
    private static final int CHANAGE_TYPE_0 = 0;

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.rl_bottom)
    View rlBottom;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.id_img_state)
    ImageView imgState;
    @BindView(R.id.navbar_left_btn)
    TextView navbar_left_btn;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.qk_tv)
    TextView qkTv;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.yh_tv)
    TextView yhTv;

    ImageView ivProductDate;
    TextView tvProductdateStockText;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockTip;
    LinearLayout llProductdateStock;
    LinearLayout llProductDate;
    EditText etProductDate;

    public static final String PUSH_BILL_ID = "PUSH_BILL_ID";
    private static final String PUSH_BILL_STATE = "PUSH_BILL_STATE";
    private PushBillContract.PresenterInterface mPresenter;


    private List<SaleBillDetail> listSaleBillDetails;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    private CustomDialogSingleton customDialog5;
    private View listHeaderView;


    TextView tvSettle;
    TextView seCustomer;
    TextView settleCustomerTv;
    TextView tv_all_remark;
    TextView salebillid;
    TextView tvSelectck;
    TextView tvCK;
    View selectcm;
    View selectck;
    RelativeLayout rlDeliveryman;
    LinearLayout llSelectDeliveryman;
    TextView tvSelectDeliveryman;
    private View rl_00012;
    private LinearLayout settleConsumerInfoLayout;
    private TitlePopup titlePopup;

    private CommonHandler GetWorkOperMoreHandler;
    private SaleBillAdaptor adapter;
    private AlertDialog alertDialog;
    private ArrayAdapter<String> arrAdapter;
    private AlertDialog.Builder builder;
    private AlertDialog.Builder builderAddGoods;
    private SharedPreferences config;
    private Long consumerIdFromVisit;
    private List<String> dataList;
    private AlertDialog dialogAddGoods;
    private View dialogView;
    private EditText eTremark;
    private EditText etDiaNum;
    private EditText etDiaPrice;
    private EditText etSubAmount;
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    private Gson gson;
    private boolean hasAllBillProductDate;
    double leftAvalibleStockNum;
    double leftStockNum;
    private Long lidForUpdate;
    private LinearLayout llBilltotal;
    private LinearLayout llSelPrice;
    private AlertDialog mCancelBillDialog;
    private Consumer mConsumer;
    private String mCurrUnitId;
    private String mDialTime;
    private Goods mGoods;
    private PushBill mPushBill;
    private SaleBillDetail mSaleBillDetail;
    private Double maxPriceByGetPrice;
    private Double maxPriceByGetRejectPrice;
    private Double midPriceByGetPrice;
    private Double midPriceByGetRejectPrice;
    private Double minPriceByGetPrice;
    private Double minPriceByGetRejectPrice;
    private Goods modifyGoods;
    private List<BaseSelectGoods> presentGoods;
    private SaleBill saleBill;
    private Integer settleMethod;
    private Spinner spinner;
    double stockNum;
    double stockNumForProductDate;
    private ScrollView svContent;
    private TextView tvAvailableDebt;
    private TextView tvAvailableStockNum;
    private TextView tvPreOrderStockNumText;
    private TextView tvRealStockTip;
    private TextView tvRemark;
    private TextView tvStockNum;
    private TextView tvStockTip;
    private TextView tvTotalReject;
    private TextView tvTotalSale;
    private TextView tvUnifactorLable;
    private String typeChain;
    private LinearLayout view6;
    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    private EditText viewNum5;

    private DaoSession daoSession;
    private SaleBillDetailDao saleBillDetailDao;
    private WarehouseDao warehouseDao;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private StoreService storeService;
    private AccountDao accountDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;
    private List<Account> selectedAccounts = null;

    private OrderGoods mPreOrderStock;

    private int billType = Constants.BillType.PUSH.getValue();

    /**
     * 默认标识
     */
    private int intentType = -1;

    private boolean isSupportModify = true;

    private Map<String, Double> goodsMap = new HashMap<>();

    private boolean existPresentGoods = false;

    List<OrderGoods> preOrderStockListForBigConsumer = null;
    private Map billStatus = new HashMap();
    private int pushBillType = 3;
    private boolean isFromPushSummary = false;
    private int mPushBillState = 0;
    private List<Long> materialGoodIds = new ArrayList<>();
    private View.OnClickListener mHelpTakeBillClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored until the push bill has been loaded.
            if (mPushBill != null) {
                helpTakeBill(mPushBill.getId());
            }
        }
    };
    private int curModifyPosition = -1;
    private Double mLeftPreOrderQuantity = 0.0;
    String[] items = {"\u7279\u4ef7", "\u6253\u6298", "\u9648\u5217", "\u5176\u5b83"};
    private String selectedCurrUnitId = null;
    int goodState = SaleBillDetail.GoodState.SALE.getValue();
    SaleBillDetail saleBillDetailTemp = null;
    private TextWatcher productDateWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String productDate = etProductDate.getText().toString();
            // The placeholder label is not a date, so it is skipped before any validation.
            if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(productDate)) {
                return;
            }
            // Anything shorter than 8 characters is treated as partly typed and ignored, so no
            // error toast appears while the user is still typing.
            if (productDate.length() < 8) {
                return;
            }
            if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                Toast.makeText(PushBillDetailActivity.this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The accepted date is kept in the tag because the visible text can be replaced by the
            // placeholder label on the next line.
            etProductDate.setTag(productDate);
            // Rewriting the text fires this watcher again, but that pass returns early at the
            // placeholder check, so there is no loop. The tag set just above still holds the real
            // date after the placeholder is shown.
            if (productDate.equals("19700101")) {
                etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
            }
            // Stock for the date is refreshed only when the bill tracks product dates and a goods
            // line is being edited.
            if (hasAllBillProductDate && saleBillDetailTemp != null && modifyGoods != null) {
                updateProductdateStock(productDate, modifyGoods);
            }
        }
    };
    BluetoothService mService = null;
    private SaleBillService.PayView payView = null;
    private View.OnClickListener selPriceListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The price picker opens only while a goods line is being edited.
            if (modifyGoods == null) {
                return;
            }
            if (v.getId() == R.id.ll_selprice) {
                SaleBillService saleBillService = SaleBillService.getInstance();
                String currUnitId = getCurrUnitId();
                String currUnitName = getCurrUnitName(getCurrUnitId(), modifyGoods);
                Long goodId = getGoodId();
                Long consumerId = getConsumerId();
                saleBillService.showPriceDialog(currUnitId, currUnitName, goodId, consumerId,
                        PushBillDetailActivity.this, billType, selPriceHandler);
            }
        }
    };
    private MyHandler selPriceHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message message) {
            // Only message 11 carries a chosen PriceItem; other codes are ignored.
            if (message.what == 11) {
                String amountStr = ((SaleBillService.PriceItem) message.obj).getAmountStr();
                etDiaPrice.setText(amountStr);
            }
        }
    };
    private HandlePice handlePriceByByReject2Sale = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceByByReject2Sale();
        }
    };
    private HandlePice handlePriceBySale2Reject = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceBySale2Reject();
        }
    };
    public String priceType = "pricestructure";
    private List<StockInfo> dialogShowStockList = null;
    SaleBillDetail saleBillDetailTmp = null;
    View footerView = null;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    List<StockInfo> stockForProductDateMod = null;

    /**
     * Returns the intent for the caller to start. The bill type is always ORDER here, and the push
     * state comes from the caller.
     */
    public static Intent getPushBillDetailIntent(Context context, Long billId, int pushType, int pushState) {
        Intent intent = new Intent(context, PushBillDetailActivity.class);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("from_push_summary", true);
        intent.putExtra("lid", billId);
        intent.putExtra("PUSH_BILL_TYPE", pushType);
        intent.putExtra("billType", Constants.BillType.ORDER.getValue());
        intent.putExtra(PUSH_BILL_STATE, pushState);
        return intent;
    }

    /**
     * Starts the screen itself with NEW_TASK, so it can be called from a non-activity context. The
     * push state is fixed at 1, and no PUSH_BILL_TYPE is sent, so onCreate falls back to 3.
     */
    public static void getPushBillDetailIntent(Context context, Long billId, int type) {
        Intent intent = new Intent(context, PushBillDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
        intent.putExtra("from_push_summary", true);
        intent.putExtra("lid", billId);
        intent.putExtra("billType", type);
        intent.putExtra(PUSH_BILL_STATE, 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before anything else because ButterKnife.bind below can only bind
        // views that already exist in the content view.
        setContentView(R.layout.activity_sale_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Clears the menu selection saved in an earlier session, before any new item is stored.
        billStatus.clear();
        // The header is inflated without a parent, and its views are looked up by hand because
        // ButterKnife only bound the activity layout.
        listHeaderView = LayoutInflater.from(this).inflate(R.layout.list_push_bill_detail_header, null);
        selectcm = listHeaderView.findViewById(R.id.ll_sele_coustom);
        selectck = listHeaderView.findViewById(R.id.ll_selectck);
        rl_00012 = listHeaderView.findViewById(R.id.rl_00012);
        tvSettle = listHeaderView.findViewById(R.id.tv_settle);
        seCustomer = (TextView) listHeaderView.findViewById(R.id.tv_customer);
        settleConsumerInfoLayout = (LinearLayout) listHeaderView.findViewById(R.id.settle_consumer_info);
        settleCustomerTv = (TextView) listHeaderView.findViewById(R.id.settle_consumer_name_tv);
        tv_all_remark = (TextView) listHeaderView.findViewById(R.id.tv_all_remark);
        tvSelectck = (TextView) listHeaderView.findViewById(R.id.tv_selectck);
        salebillid = (TextView) listHeaderView.findViewById(R.id.tv_salebillid);
        tvCK = (TextView) listHeaderView.findViewById(R.id.tv_ck);
        rlDeliveryman = (RelativeLayout) listHeaderView.findViewById(R.id.rl_deliveryman);
        llSelectDeliveryman = (LinearLayout) listHeaderView.findViewById(R.id.ll_select_deliveryman);
        tvSelectDeliveryman = (TextView) listHeaderView.findViewById(R.id.tv_select_deliveryman);
        selectck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCk();
            }
        });

        // The header is added before the later init steps. On older platform versions a list
        // header must be added before the list gets its adapter.
        listView.addHeaderView(listHeaderView);
        // 加载配置文件
        config = getSharedPreferences("calnoren_config", Context.MODE_PRIVATE);
        // Clears any carry-on bill status left over from an earlier screen before this bill loads.
        CommonService.removeLocal("CARRYON_BILL_STATUS");
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // -1 stands for no bill id.
        lidForUpdate = intent.getLongExtra("lid", -1);
        int mBillType = -1;
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Only this local value comes from the extra; the billType field stays the push type,
            // and that field drives the rights, price and discount checks below.
            mBillType = Integer.valueOf(bundle.get("billType").toString());
        }
        // Without a bill type, the rest of setup is skipped: DAOs, dialogs, presenter, menu and
        // rights.
        if (-1 == mBillType) {
            return;
        }
        mPushBillState= intent.getIntExtra(PUSH_BILL_STATE, 0);
        intentType = getIntent().getIntExtra("intentType", -1);
        // Written to a static shared by other screens; it holds this screen's intent type until
        // something else overwrites it.
        Constants.INTENT_TYPE_VALUE = intentType;
        // With no signed-in visit customer, 0 is used, so later code can use the id without a null
        // check.
        consumerIdFromVisit = AppCache.getInstance().getCurSignedCustomerId();
        if (consumerIdFromVisit == null) {
            consumerIdFromVisit = new Long(0);
        }
        // The DAOs must exist before StoreService, which takes warehouseDao.
        initDao();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog(1);
        initDialog();

        initModifyGoodsDialog();
        initView(); // 初始化界面控件
        mPresenter = new PushServerPresenter(this);
        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        // Both launch helpers set this flag, so the bill is fetched from the server. Otherwise the
        // type is fixed at 3 and the bill is built locally.
        isFromPushSummary = getIntent().getBooleanExtra("from_push_summary",false);
        if (isFromPushSummary) {
            // Defaults to 3 when the launcher sent no push type.
            pushBillType = getIntent().getIntExtra("PUSH_BILL_TYPE", 3);
            getBillInfoFromServer(lidForUpdate);
        } else {
            pushBillType = 3;
            initForBillSummary(mBillType);
        }

        setPayViewVisible();
        initData();
        initKeyWordSearch();
        LoadCache();
        handleGetWorkOperMore();
        getConsumerPreOrder();
        getPresentGoodsData();
        updateRemarkState();
        rl_00012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The remark can be edited only once the bill and its state are known, and never
                // for a bill in server audit.
                if (saleBill != null && saleBill.getState() != null && saleBill.getState().intValue() != Constants.BillState.SERVER_AUDIT.getValue()) {
                    remark();
                }
            }

        });
        findViewById(R.id.layout_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                // Returning false lets the touch go on to the child views, so their clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        // Rights are loaded last, against the billType field, after the popup menu and views they
        // act on have been built.
        RightManger.getInstance(this).loadRight(billType, this);

    }

    @ButtonRight(id = "9;27;34", rightId = "12;13;14")
    public View getRight_save() {
        return rightBtn;
    }

    @ButtonRight(id = "12;30;37", rightId = "12;13;14", title = R.string.text_selprintbluetooth)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_turn_red)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    /**
     * The red, red-modify and red-copy entries share the same id and right ids and differ only in
     * title; all three return the same popup.
     */
    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_turn_red_modify)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.red_and_black_tally)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        if (isSupportModify) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_history_bill),
                    R.drawable.ic_history_bill));
            // When prices cannot be modified, the price type is forced back to the price structure
            // instead of offering the default-price entry.
            if (BillService.isModPrice(billType)) {
                titlePopup.addAction(new ActionItem(this,
                        getString(R.string.text_default_price),
                        R.drawable.icon_default_price));
            } else {
                setPriceType("pricestructure");
            }
            if (RightManger.isButtonRight_discount(billType)) {
                titlePopup.addAction(new ActionItem(this,
                        getString(R.string.text_youhui),
                        R.drawable.icon_item_hui));
            }
            // Cancel is offered to an editable bill only when the push state passed in is 1.
            if(mPushBillState == 1){
                titlePopup.addAction(new ActionItem(this,
                        getString(R.string.cancel_bill),
                        R.drawable.cancel_push_bill));
            }

        } else {
            // A bill that cannot be modified gets cancel only when it is pushed and is a template
            // bill.
            if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue() &&
                        mPushBill.getBillType() == PushBill.PushBillType.TYPE_MOULD.getValue()){
                titlePopup.addAction(new ActionItem(this,
                        getString(R.string.cancel_bill),
                        R.drawable.cancel_push_bill));
                    }
        }

        if (RightManger.getInstance(this).hasPushRight(true)) {
            titlePopup.addAction(new ActionItem(this,
                    getResources().getString(R.string.connect_consumer),
                    R.drawable.connect_cusmer));
        }

        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Menu items are matched by their displayed title, not by position, so the order
                // of addAction calls does not affect dispatch.
                billStatus.put(Constants.Bill.STATUS_MENU_SELECTED, item.mTitle); //保存状态
                if (item.mTitle.equals(getString(R.string.text_history_bill))) {
                    toHistoryBillPage();
                } else if (item.mTitle.equals(getString(R.string.text_youhui))) {
                    yh();
                } else if (item.mTitle.equals(getString(R.string.cancel_bill))){
                    // Cancelling does nothing until the push bill has been loaded.
                    if(mPushBill != null){
                        onCancelBill(mPushBill.getId());
                    }
                }
                // This is a separate chain from the one above, but each title can match only one
                // branch, so at most one action runs per click.
                if (item.mTitle.equals(getString(R.string.text_default_price))) {
                    getDefaultPriceList();
                } else if(item.mTitle.equals(getResources().getString(R.string.connect_consumer))){
                    dialConsumer();
                }
            }
        });
    }


}
