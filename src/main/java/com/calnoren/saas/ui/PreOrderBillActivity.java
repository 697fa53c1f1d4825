package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.GeneralSeq;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.ActionItem;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreOrderBillActivity";
    private static final int CHANAGE_TYPE_0 = 0;
    private static final int CHANAGE_TYPE_1 = 1;
    private static final int CHANAGE_TYPE_2 = 2;

    private TitlePopup titlePopup;
    private SharedPreferences config;
    private LinearLayout llBilltotal;

    @BindView(R.id.listView)
    ListView listView;
    private View view4;
    TextView tvCK;
    TextView seCustomer;
    private GeneralSeq generalSeq;
    TextView salebilldate;
    TextView salebillid;
    TextView tv_all_remark;
    View rl_00012;
    private TextView tvTotalSale;
    private TextView tvTotalReject;
    private EditText viewNum2;
    private EditText viewNum4;

    private TextView tvStockNum;
    private TextView tvStockTip;
    private TextView tvStockNumText;
    private TextView tvRemark;

    private EditText etSubAmount;

    @BindView(R.id.hh_tv)
    TextView hhTv;

    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;

    @BindView(R.id.yh_tv)
    TextView yhTv;

    @BindView(R.id.qk_tv)
    TextView qkTv;

    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_heji)
    TextView heji;

    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.id_img_state)
    ImageView imgState;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;

    private TextView tvUnifactorLable;
    private TextView tvPreOrderStockNumText;
    private EditText viewNum3;
    private EditText viewNum;
    private EditText etPay2Num;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;

    @BindView(R.id.rl_bottom)
    View rlBottom;

    private LinearLayout view6;
    private AlertDialog dialogAddGoods;
    private WarehouseDao warehouseDao;
    private AlertDialog.Builder builderAddGoods;
    private AlertDialog.Builder builderSave;
    private AlertDialog dialogSave;

    private AlertDialog.Builder builder;
    private View customDialog1View;
    private AlertDialog alertDialog;
    private View dialogView;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    private Goods modifyGoods;
    private List<SaleBillDetail> listSaleBillDetails;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private AccountDao accountDao;

    private Long lidForUpdate;
    private SaleBill saleBill;
    private List<Account> selectedAccounts = null;

    private SaleBillAdaptor adapter;
    private List<String> dataList;
    private ArrayAdapter<String> arrAdapter;
    private Spinner spinner;

    private String billNo4FirstAdd;
    private Long lid4FirstAdd;

    /**
     * -1 marks that no bill type came with the intent.
     */
    private int billType = -1;

    private boolean isSupportSelectConsumer;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;

    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;

    private DaoSession daoSession;
    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;
    private Long consumerIdFromVisit;
    private String consumerNameFromVisit;
    private boolean isSupportModify = true;

    private EditText eTremark;
    private EditText etDiaNum;
    private EditText etDiaPrice;
    EditText etProductDate;
    ImageView ivProductDate;
    LinearLayout llProductDate;
    LinearLayout llProductdateStock;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockText;
    TextView tvProductdateStockTip;
    Double productDateQuantity;
    private Map<String, Double> goodsMap;
    private Gson gson;
    private Double maxPriceByGetPrice;
    private Double midPriceByGetPrice;
    private Double minPriceByGetPrice;
    private InputEditText redRemark;
    private String searchTextTemp;
    View selectck;
    View selectcm;
    private ScrollView svContent;
    TextView tvSelectck;

    private StoreService storeService;
    private boolean needResetDetails = false;
    private boolean isFromSubmit = false;   //判断是否是从提交按钮开始的请求操作数据接口的回调

    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    @SuppressLint("HandlerLeak")
    private Handler saleBillHandler = new CommonHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:

                    if (salebillid != null && salebilldate != null) {
                        salebillid.setVisibility(View.VISIBLE);
                        salebilldate.setVisibility(View.VISIBLE);
                        if (saleBill != null) {
                            salebillid.setText(saleBill.getBillNo());
                        } else {
                            salebillid.setText("");
                            salebilldate.setText("");
                        }
                    }
                    // What-4 clears the consumer data, so a later submit check sees null until a
                    // what-3 reply stores fresh data.
                    getConsumerMoreRetData = null; //每次清空
                    break;
                case 3:
                    getConsumerMoreRetData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
                    // The detail list is rebuilt from the new consumer data only for NORMAL bills,
                    // and only once per request, because needResetDetails is cleared right after.
                    if (Constants.BillType.NORMAL.getValue() == billType) {

                        if (needResetDetails) {
                            resetSaleBillDetailList();
                            needResetDetails = false; //置为false

                        }
                    }
                    break;
            }

            // This runs after every message, not only replies to a submit. When the server sent no
            // account data (or a what-4 message just cleared it), the save dialog opens with true.
            // Otherwise a server prepay amount below the local one blocks saving with a toast.
            if (isFromSubmit) {
                //服务器返回的操作实体数据为null时,直接弹保存对话框
                dismissProgressDialog();
                if (null != getConsumerMoreRetData) {
                    if (getConsumerMoreRetData.getPrePayAmount() < getPrePayAmount()) {
                        showToast(R.string.nagetive_pre_pay);
                    } else {
                        showSaveDialog(false);
                    }
                } else {
                    showSaveDialog(true);
                }
            }
            // Drops any queued copies with the same what and obj, so a burst of identical replies
            // is handled once.
            removeMessages(msg.what, msg.obj);
        }
    };

    private int curModifyPosition = -1;
    private String selectedCurrUnitId = null;


    Handler productionDatehandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // A null payload keeps the previous stock list instead of clearing it.
                if (msg.obj != null) {
                    stockList = (List<StockInfo>) msg.obj;
                }
            }
        }
    };

    String[] items = {"\u7279\u4ef7", "\u6253\u6298", "\u9648\u5217", "\u5176\u5b83"};

    private TextWatcher productDateWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String inputDate = etProductDate.getText().toString();
            // The date is validated only once it has at least 8 characters, so partial input
            // raises no error.
            if (inputDate.length() < 8) {
                return;
            }
            if (!SaleBillService.getInstance().validateInputProductDate(inputDate)) {
                Toast.makeText(PreOrderBillActivity.this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    BluetoothService mService = null;
    private boolean isDoRedMod = false;

    @SuppressLint("HandlerLeak")
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            // The progress dialog is dismissed before any outcome is shown.
            String info = msg.getData().getString("info");
            dismissProgressDialog();
            switch (msg.what) {
                case 13:
                    // On success the red flag is updated, then either a copy is made (red-modify)
                    // or the info is shown; the screen always closes afterwards.
                    updateRedFlag();
                    if (isDoRedMod) {
                        copyOnRedDashed();
                    } else {
                        showToast(info);
                    }
                    finishThis();
                    break;
                case 14:
                    Bundle data = msg.getData();
                    // A server error map under this key gets a detailed dialog; otherwise only the
                    // info text is shown.
                    if (data != null && data.getSerializable("RED_PREORDER_BILLBYID_ERROR") != null) {
                        DialogUtils.showPreOrderRedNoticeDialog(PreOrderBillActivity.this,
                                (HashMap) data.getSerializable("RED_PREORDER_BILLBYID_ERROR"));
                    } else {
                        showToast(info);
                    }
                    break;
                default:
                    showToast(info);
                    break;
            }
        }
    };

    private AlertDialog redDialog = null;

    @SuppressLint("HandlerLeak")
    private Handler redRemarkHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showProgressDialog();
                    // A what-2 message starts the check that the bill may be red-dashed; the reply
                    // returns to this handler as 101 or 102.
                    SaleBillService.getInstance().checkCanRedDash(saleBill.getSerid(),
                            Constants.BillType.PRE_ORDER.getValue(), redRemarkHandler);
                    break;
                case 101:
                    dismissProgressDialog();
                    showToast(R.string.msg_net_iserr);
                    break;
                case 102:
                    ResultRsp rsp = (ResultRsp) msg.obj;
                    if (rsp.isResult()) {
                        // The progress dialog stays open here because doRedRemark continues the
                        // request.
                        doRedRemark();
                    } else {
                        dismissProgressDialog();
                        showConfirmRedRemarkDialog(rsp.getInfo());
                    }
                    break;
            }
        }
    };

    private List<StockInfo> stockList = null;
    View footerView = null;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    /**
     * Starts at Double.MAX_VALUE, above any real quantity, until a stock figure is known.
     */
    double stockNum = Double.MAX_VALUE;
    double minNumSum = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.menu_preorder_title));
        setContentView(R.layout.activity_sale_bill);
        // ButterKnife.bind comes after setContentView, since the bindings look up views in the
        // layout that is current.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        isSupportSelectConsumer = true;
        config = getSharedPreferences("calnoren_config", MODE_PRIVATE);

        Intent intent = getIntent();
        // Without an intent, onCreate stops here, leaving the DAOs, dialogs and views it sets up
        // below uninitialized.
        if (null == intent) {
            return;
        }
        // -1 means no stored bill is opened: an existing draft of this billType is reused, or a
        // new bill is created.
        lidForUpdate = intent.getLongExtra("lid", -1L);

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            billType = Integer.valueOf(bundle.get("billType").toString());
        }
        // billType stays -1 when the extras are absent, and then all of the setup below is
        // skipped.
        if (-1 == billType) {
            return;
        }

        consumerIdFromVisit = getIntent().getLongExtra("consumerId", 0L);
        consumerNameFromVisit = getIntent().getStringExtra("consumerName");

        initDao();
        generalSeq = GeneralSeq.getInstance();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog();
        initDialog();
        initModifyGoodsDialog();
        initView();

        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        if (lidForUpdate == -1) {
            saleBill = saleBillDao.getDraft(billType);
            if (null == saleBill) {
                createSaleBill();
                // 这里，只有从拜访来开单的时候才设置客户默认值
                if (0 != consumerIdFromVisit && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                    seCustomer.setText(consumerNameFromVisit);
                    seCustomer.setTag(consumerIdFromVisit);
                    insertOrReplaceSaleBill();
                }
            } else {
                // A reused draft gets a fresh operation time, and its bill number and lid are kept
                // as the first-add values.
                saleBill.setOperTime(Utils.parseDate2(new Date()));
                billNo4FirstAdd = saleBill.getBillNo();
                lid4FirstAdd = saleBill.getLid();
            }
        } else {
            // 汇总过来的查看
            Integer intentType = intent.getIntExtra("intentType", Integer.MIN_VALUE);
            if (intentType == Constants.IntentType.BillSummary.getValue()) {
                initForBillSummary();
            } else {
                saleBill = saleBillDao.load(lidForUpdate);
            }
        }

        initSetDataToForm();
        initData();

        // View-only mode hides the bottom bar. Submitted or audited bills also get a toast, and
        // submitted bills lose the right button.
        if (!isSupportModify) {
            // 只展示
            rlBottom.setVisibility(View.GONE);
            if (null != saleBill) {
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
            // The last chosen warehouse is preselected only for new bills. -1 or a deleted
            // warehouse row leaves the selection empty.
            Long lid = config.getLong("curent_wroehose_id", -1);
            if (lid != -1) {
                // 显示到主界面
                Warehouse warehouse = warehouseDao.load(lid);
                if (null != warehouse) {
                    tvSelectck.setTag(warehouse.getId());
                    tvSelectck.setText(warehouse.getName());
                }
            }
        }
        if (lidForUpdate == -1 && null != saleBill) {
            // 提示用户是否选择搜索客户界面传过来的客户或者拜访传过来的客户，或者按照上次操作的客户
            if (0 != consumerIdFromVisit && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                if (StringUtils.isNotEmpty(seCustomer.getText().toString())) {
                    if (!consumerNameFromVisit.equals(seCustomer.getText().toString())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreOrderBillActivity.this);
                        builder.setMessage(getString(R.string.msg_drah_text, consumerNameFromVisit));
                        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });
                        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The order is: set the customer, reload the cache, clear the
                                // details, persist, then refresh the account money for the new
                                // customer.
                                seCustomer.setText(consumerNameFromVisit);
                                seCustomer.setTag(consumerIdFromVisit);
                                LoadCache();

                                doClear();
                                insertOrReplaceSaleBill();
                                doGetAccountMoney(false);
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        }
        initKeyWordSearch();
        goodsMap = new HashMap<String, Double>();
        LoadCache();
        handleGetWorkOperMore();
        updateRemarkState();
        findViewById(R.id.layout_bottom).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                // Returning false lets the touch continue to the child views; the keyboard is only
                // hidden on ACTION_DOWN.
                return false;
            }
        });
        // Rights are loaded last, so the @ButtonRight getters hand back the button and the popup
        // after they have been set up.
        RightManger.getInstance(this).loadRight(this);
    }

    @ButtonRight(id = "2", rightId = "141")
    public View getRight_save() {
        return rightBtn;
    }

    @ButtonRight(id = "5", rightId = "141", title = 2131821840)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "6", rightId = "141", title = 2131821865)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    /**
     * These three getters share id "6" and return the same popup; only the title tells the entries
     * apart.
     */
    @ButtonRight(id = "6", rightId = "141", title = 2131821867)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "6", rightId = "141", title = 2131820922)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    private void handleGetWorkOperMore() {
        // A null handler means no reply from this request is handled in this activity.
        SaleBillService.getInstance().getWorkOperMore(null);
    }

    private void updateRemarkState() {
        // The remark row is shown only for a non-empty remark and hidden when the remark is null
        // or empty.
        if (saleBill != null &&
                saleBill.getRemark() != null
                && saleBill.getRemark().length() != 0) {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText("" + saleBill.getRemark());
        } else {
            rl_00012.setVisibility(View.GONE);
        }
    }

    @SuppressLint("HandlerLeak")
    private void initForBillSummary() {
        // A summary bill starts read-only. Editing is turned back on only after the server reply
        // shows the bill is unapproved and the user holds the approve right for this billType.
        isSupportModify = false;
        rightBtn.setVisibility(View.GONE);
        rightMore.setVisibility(View.VISIBLE);
        showProgressDialog();
        String typeStr = CommonService.getBillTypeStr(billType);
        CommonService.getInstance().getBillInfoFromServer(lidForUpdate, typeStr, new Handler() {
            public void handleMessage(Message msg) {
                // Only what-5 replies are handled, and only they dismiss the progress dialog
                // opened above.
                if (msg.what == 5) {
                    saleBill = (SaleBill) msg.obj;
                    setIconInBillState();
                    initSetDataToForm();

                    if (isBillSummary() &&
                            saleBill.getApproveFlag() == 0 &&
                            RightManger.getInstance(PreOrderBillActivity.this).hasApproveRight(billType)) {
                        isSupportModify = true;
                        initData();
                        // 更新往来账
                        SaleBillService.getInstance().getAccountMoney(saleBill.getConsumerId(), saleBill.getSettleConsumerId(), saleBillHandler);

                        // 全单审核权限
                        rlBottom.setVisibility(View.VISIBLE);
                        rightBtn.setVisibility(View.VISIBLE);
                        rightBtn.setText(getString(R.string.text_audioing));
                        rightBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                approve();
                            }
                        });
                    } else {
                        addRedMenu();
                    }

                    // The delete entry depends only on the bill being unapproved and deletable,
                    // not on the approve right.
                    if (isBillSummary() &&
                            saleBill.getApproveFlag() == 0 &&
                            CommonService.isBillDeleteAble(billType)) {
                        titlePopup.addAction(new ActionItem(PreOrderBillActivity.this, R.string.text_delete, R.drawable.icon_item_delete));
                    }

                    dismissProgressDialog();
                }
            }
        });
    }

    /**
     * The intent is read again on every call; a missing intentType falls back to MIN_VALUE and
     * gives false.
     */
    private boolean isBillSummary() {
        Intent intent = getIntent();
        Integer intentType = intent.getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillSummary.getValue()) {
            return true;
        }
        return false;
    }
}
