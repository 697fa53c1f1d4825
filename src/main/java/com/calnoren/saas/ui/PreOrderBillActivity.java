/*
 * Runs the screen for creating, viewing, red-dashing and approving a pre-order bill: a SaleBill
 * header plus a list of SaleBillDetail rows. onCreate reads the bill type and local id from the
 * intent, then either reuses or creates a local draft, loads a stored bill, or fetches a bill
 * summary from the server. Goods are added through search, scan or the goods picker. Each one goes
 * through AddGoodsDialogForPreOrder into doAddGood, and rows are edited or deleted through a
 * full-screen modify dialog. The payment amounts live as text and view tags on the heji, yh, qk,
 * xianjin, tvPay2Num and hh views. countAmmount, changeVal and the pay dialog rewrite those views,
 * and insertOrReplaceSaleBill copies them into saleBill. Submitting can first fetch the customer's
 * account money through saleBillHandler. Only then does it show the confirm dialog, whose save()
 * validates the bill and posts it to the server.
 */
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
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.pojo.server.PreOrderStock;
import java.util.ArrayList;
import java.util.Iterator;
import android.widget.Button;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.service.ModGoodForBillHelper;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.PriceCountWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import butterknife.OnClick;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.EventLogUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import okhttp3.Call;
import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.service.SelectGoodsService;
import com.google.gson.reflect.TypeToken;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.service.AddGoodsDialogForPreOrder;
import java.util.Collections;
import java.util.Comparator;
import android.graphics.Color;
import android.widget.AbsListView;
import com.calnoren.saas.adaptor.SelectProductDateAdapter;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PreOrderBillActivity";
    /**
     * Selectors for changeVal. Type 0 recomputes the discount after a paid amount changed, type 1
     * recomputes the paid amount after the discount changed, and type 2 recomputes the paid amount
     * after the debt changed.
     */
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
    // 整单备注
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
    /**
     * In-memory detail rows shown by the list adapter. The adapter is created on this same
     * instance, so code that adds or removes rows must call notifyDataSetChanged. Totals, stock
     * checks and save all read this list rather than the database.
     */
    private List<SaleBillDetail> listSaleBillDetails;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private AccountDao accountDao;

    /**
     * Local bill id from the intent extra "lid", or -1 when a draft is opened or created. In
     * summary mode the same value is passed to the server fetch and to the server delete.
     */
    private Long lidForUpdate;
    private SaleBill saleBill;
    /**
     * Payment accounts rebuilt by setPayAccount each time insertOrReplaceSaleBill runs.
     * getPayAccount hands this list to the submit and approve requests.
     */
    private List<Account> selectedAccounts = null;

    private SaleBillAdaptor adapter;
    private List<String> dataList;
    private ArrayAdapter<String> arrAdapter;
    private Spinner spinner;

    // 第一次添加商品时记录单据号
    private String billNo4FirstAdd;
    /**
     * Local row id returned when the draft bill is first inserted. New details are linked to it
     * while lidForUpdate is -1, and doPrint uses it when no lidForUpdate was given.
     */
    private Long lid4FirstAdd;

    /**
     * Stays -1 when the intent has no extras, and onCreate then stops before any setup.
     */
    private int billType = -1;

    private boolean isSupportSelectConsumer;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;

    /**
     * Event codes for processSearch. Only SCANEDCODE_EVENT turns an empty result into the prompt
     * to create a goods file.
     */
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;

    private DaoSession daoSession;
    /**
     * Filled by initDao from the cash default account. countAmmount uses it to label the first
     * payment, and insertOrReplaceSaleBill uses it as the fallback tag when xianjin has no account
     * tag.
     */
    private Long defaultAccountID;
    // 当前默认账户的id name 类型
    private String defaultAccountName;
    private String defaultAccountType;
    /**
     * Null, with an empty name, when no pre-order default account exists. countPreOrderAmount then
     * leaves the hh amount blank.
     */
    private Long defaultPreOrderAccountID;
    // 当前账期货款默认账户的id，name,类型
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;
    /**
     * Customer passed in by a visit screen. It is 0L when the extra is missing, and with an empty
     * name it is ignored by onCreate.
     */
    private Long consumerIdFromVisit;
    private String consumerNameFromVisit;
    /**
     * Cleared for submitted or audited bills and for summary views. When false, row clicks and
     * customer selection do nothing, and initData builds the read-only menu instead of the editing
     * one.
     */
    private boolean isSupportModify = true;

    private EditText eTremark;
    private EditText etDiaNum;
    private EditText etDiaPrice;
    EditText etProductDate;
    ImageView ivProductDate;
    // 保质期
    LinearLayout llProductDate;
    LinearLayout llProductdateStock;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockText;
    TextView tvProductdateStockTip;
    Double productDateQuantity;
    /**
     * Last-used prices for the current customer, keyed goodsId plus "_MAX", "_MID" or "_MIN".
     * LoadCache builds it and AddGoodsDialogForPreOrder receives it.
     */
    private Map<String, Double> goodsMap;
    private Gson gson;
    /**
     * Price fetched for each unit after a unit change in the modify dialog. doModGood copies the
     * matching one into the detail's original price.
     */
    private Double maxPriceByGetPrice;
    private Double midPriceByGetPrice;
    private Double minPriceByGetPrice;
    private InputEditText redRemark;
    private String searchTextTemp;
    View selectck;
    // 列表头
    View selectcm;
    private ScrollView svContent;
    TextView tvSelectck;

    private StoreService storeService;
    /**
     * Set when the selected customer changes. saleBillHandler consumes it once, on the next
     * account-money reply for a NORMAL bill.
     */
    private boolean needResetDetails = false;
    private boolean isFromSubmit = false;   //判断是否是从提交按钮开始的请求操作数据接口的回调

    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    /**
     * Receives the replies to getAccountMoney. Case 3 stores the customer data used by the prepay
     * checks and the pay dialog. Case 4 resets the header texts and drops any stored data. After
     * either case, when the request came from submit(), the progress dialog closes and the save
     * dialog is shown or blocked.
     */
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
                    getConsumerMoreRetData = null; //每次清空
                    break;
                case 3:
                    getConsumerMoreRetData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
                    if (Constants.BillType.NORMAL.getValue() == billType) {

                        // Drops rows flagged isPreOrder only once per customer change, then
                        // recomputes the deposit amount.
                        if (needResetDetails) {
                            resetSaleBillDetailList();
                            needResetDetails = false; //置为false

                        }
                    }
                    break;
            }

            // Example: prepay balance 50 while a "pg" payment of 80 is entered: the toast blocks
            // saving. With 80 and 50 swapped, the normal save dialog opens. A null reply is passed
            // on as offline, so showSaveDialog(true) refuses whenever a prepay check is needed.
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
            // Removes any queued copies of the same message so the same reply is not handled
            // twice.
            removeMessages(msg.what, msg.obj);
        }
    };

    /**
     * Index into listSaleBillDetails of the row open in the modify dialog. It is -1 until a row is
     * clicked, and doDelGood does nothing at -1.
     */
    private int curModifyPosition = -1;
    /**
     * Unit id picked in the modify dialog's spinner. Its first letter, P, M or B, selects the unit
     * factor, name and reference price.
     */
    private String selectedCurrUnitId = null;
    /**
     * Quantity watcher for the current modify dialog. The previous one is removed before a new row
     * is opened, so only one watcher updates the stock tip.
     */
    private TextWatcher diaNumWatcher;


    /************** 弹出dialog: 选择产品 *******************/
    Handler productionDatehandler = new Handler() {
        // Stores the stock list delivered with what == 1 for the production-date picker. A null
        // payload keeps the previous list.
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.obj != null) {
                    stockList = (List<StockInfo>) msg.obj;
                }
            }
        }
    };

    /**
     * Preset remark options for the modify dialog. initModifyGoodsDialog replaces them with the
     * list from BillService before the dialog is used.
     */
    String[] items = {"\u7279\u4ef7", "\u6253\u6298", "\u9648\u5217", "\u5176\u5b83"};

    /**
     * Validates the production date only once at least 8 characters are typed, which is the length
     * of the yyyyMMdd form. Shorter input such as "2023" is left alone, and invalid full input
     * only shows a toast.
     */
    private TextWatcher productDateWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String inputDate = etProductDate.getText().toString();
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
    /**
     * True when the red-and-modify menu started the flow. After a successful red dash,
     * redDashHandler then copies the bill into a new draft instead of only showing the message.
     */
    private boolean isDoRedMod = false;

    /**
     * Handles the result of the red-dash stock check. On 13 the bill is flagged red locally,
     * copied or reported, and the screen closes. On 14 a detail dialog is shown when the bundle
     * carries the error map, and otherwise the server's text is shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            String info = msg.getData().getString("info");
            dismissProgressDialog();
            switch (msg.what) {
                case 13:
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

    /**
     * Drives the red-dash steps. Message 2 comes from the remark dialog and asks the server
     * whether the bill can be dashed. A positive 102 reply goes straight to doRedRemark, a
     * negative one asks the user to confirm the server's message, and 101 reports a network error.
     */
    @SuppressLint("HandlerLeak")
    private Handler redRemarkHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showProgressDialog();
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
    /**
     * Filled by countBillTotal only when the bill has returns. The values are passed to the print
     * screen.
     */
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    /**
     * With Double.MAX_VALUE the shortage test in handleUnitNumTextChanged stays non-negative for
     * any realistic quantity unless this value is lowered.
     */
    double stockNum = Double.MAX_VALUE;
    /**
     * Base-unit total of the edited goods across the other detail rows. initStockForMod computes
     * it, and handleUnitNumTextChanged adds the typed quantity to it.
     */
    double minNumSum = 0.0;

    /**
     * Setup order matters here. initDao must come before StoreService, which needs warehouseDao.
     * initModifyGoodsDialog creates the header views, the adapter and the detail list, which
     * initSetDataToForm fills. initView creates titlePopup, which initData adds its menu items to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setmNameForMobclickAgent(getString(R.string.menu_preorder_title));
        setContentView(R.layout.activity_sale_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        isSupportSelectConsumer = true;
        config = getSharedPreferences("calnoren_config", MODE_PRIVATE);

        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        lidForUpdate = intent.getLongExtra("lid", -1L);

        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // The extra is read through toString, so either an Integer or a numeric String extra
            // gives the bill type.
            billType = Integer.valueOf(bundle.get("billType").toString());
        }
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
        // Without a local id the screen reuses the stored draft of this bill type, or creates a
        // new one. Only a new bill takes the visit customer directly and is saved right away.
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
                // A reused draft gets a fresh operation time, and its number and lid are kept so
                // newly added rows attach to it.
                saleBill.setOperTime(Utils.parseDate2(new Date()));
                billNo4FirstAdd = saleBill.getBillNo();
                lid4FirstAdd = saleBill.getLid();
            }
        } else {
            // 汇总过来的查看
            Integer intentType = intent.getIntExtra("intentType", Integer.MIN_VALUE);
            // A summary bill is loaded asynchronously. saleBill is still null when
            // initSetDataToForm runs next, so that call only requests account money, and the
            // handler fills the form later.
            if (intentType == Constants.IntentType.BillSummary.getValue()) {
                initForBillSummary();
            } else {
                saleBill = saleBillDao.load(lidForUpdate);
            }
        }

        // initSetDataToForm may clear isSupportModify for submitted or audited states, so it has
        // to run before initData builds the menu.
        initSetDataToForm();
        initData();

        // Read-only mode hides the bottom bar. A submitted bill also loses the right button, and
        // the state icon is shown.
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
            // Restores the warehouse last chosen, stored under the preference key shown, but only
            // when a draft or new bill is opened.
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
        // goodsMap must exist before LoadCache runs, because LoadCache clears and fills it.
        goodsMap = new HashMap<String, Double>();
        LoadCache();
        handleGetWorkOperMore();
        updateRemarkState();
        // Touching the bottom area hides the keyboard. Returning false lets the touch still reach
        // the views below.
        findViewById(R.id.layout_bottom).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        // Called last, after rightBtn and titlePopup are set up; the annotated getters below
        // return those same objects.
        RightManger.getInstance(this).loadRight(this);
    }

    /**
     * Each annotated getter returns either the submit button or the shared title popup. The
     * annotation values are what the rights check reads.
     */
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

    @ButtonRight(id = "6", rightId = "141", title = 2131821867)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "6", rightId = "141", title = 2131820922)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    /**
     * Starts the work-operation request without a handler, so no reply comes back to this screen.
     */
    private void handleGetWorkOperMore() {
        SaleBillService.getInstance().getWorkOperMore(null);
    }

    /**
     * Shows the header remark row only when the bill has a non-empty remark, and hides it
     * otherwise.
     */
    private void updateRemarkState() {
        if (saleBill != null &&
                saleBill.getRemark() != null
                && saleBill.getRemark().length() != 0) {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText("" + saleBill.getRemark());
        } else {
            rl_00012.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a bill summary from the server in read-only mode. On message 5 the form is filled. An
     * unapproved bill is reopened for editing when the user holds the approval right for this bill
     * type, and its right button becomes the approve action. Other bills get the red-dash menu,
     * and unapproved bills of a deletable type also get a delete item.
     */
    @SuppressLint("HandlerLeak")
    private void initForBillSummary() {
        isSupportModify = false;
        rightBtn.setVisibility(View.GONE);
        rightMore.setVisibility(View.VISIBLE);
        showProgressDialog();
        String typeStr = CommonService.getBillTypeStr(billType);
        CommonService.getInstance().getBillInfoFromServer(lidForUpdate, typeStr, new Handler() {
            public void handleMessage(Message msg) {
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
     * Re-reads the launch intent on each call, so the answer holds for the activity's whole life.
     */
    private boolean isBillSummary() {
        Intent intent = getIntent();
        Integer intentType = intent.getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillSummary.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * The checks run in priority order, so a red-dashed bill that is also submitted shows the red
     * icon. States not listed hide the icon.
     */
    private void setIconInBillState() {
        if (saleBill == null) {
            return;
        }

        imgState.setVisibility(View.VISIBLE);
        if (saleBill.getAbortFlag() == 1) {
            imgState.setImageResource(R.drawable.all_invalid);
        } else if (saleBill.getRedFlag() == 1) {
            imgState.setImageResource(R.drawable.icon_red_dashed);
        } else if (saleBill.getState() == Constants.BillState.AUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_unsubmit);
        } else if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_submit);
        } else if (saleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_aduding);
        } else if (saleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            imgState.setImageResource(R.drawable.icon_unaudit);
        } else {
            imgState.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard-on-scroll listener is set again on each resume. The screen closes when the
     * stored row has moved past draft since the bill was loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
        if (isBillStateError()) {
            finish();
        }
    }

    /**
     * 进入订单详情页面前后如果同时更新该订单的状态，则提示错误
     */
    private boolean isBillStateError() {
        // Example: the in-memory bill is a draft, but the database row now holds a higher state
        // set elsewhere. The comparison is then true and onResume finishes the activity.
        return saleBill != null && saleBill.getLid() != null && saleBill.getState() != null
                && saleBill.getState() == Constants.BillState.DRAFT.getValue()
                && saleBillDao.getSateByLid(saleBill.getLid()) > saleBill.getState();
    }

    /**
     * Rebuilds goodsMap from the last cached details of this bill type and customer. The unit id
     * prefix M maps to "_MID", B to "_MIN" and P to "_MAX". Only the first non-zero price per key
     * is kept, so if goods 7 appears with unit "P..." at 12 and then at 11, "7_MAX" stays 12. No
     * customer tag leaves the map untouched, and an empty cache clears it.
     */
    private void LoadCache() {
        if (seCustomer.getTag() == null) {
            return;
        }

        String tempConsumerId = seCustomer.getTag().toString();
        if (StringUtils.isEmpty(tempConsumerId)) {
            return;
        }

        List<SaleBillDetail> list = saleBillDetailDao.getLastCachedSaleBill(billType, tempConsumerId);
        if (list != null && !list.isEmpty()) {

            goodsMap.clear();
            for (SaleBillDetail item : list) {
                String goodsUnitName = item.getCurrUnitId();

                if (StringUtils.isEmpty(goodsUnitName)) {
                    continue;
                }

                if (goodsUnitName.startsWith("M")) {
                    if (!goodsMap.containsKey(item.getGoodsId() + "_MID")
                            && item.getRealPrice() != 0)
                        goodsMap.put(item.getGoodsId() + "_MID", item.getRealPrice());
                } else if (goodsUnitName.startsWith("B")) {
                    if (!goodsMap.containsKey(item.getGoodsId() + "_MIN")
                            && item.getRealPrice() != 0)
                        goodsMap.put(item.getGoodsId() + "_MIN", item.getRealPrice());
                } else if (goodsUnitName.startsWith("P")) {
                    if (!goodsMap.containsKey(item.getGoodsId() + "_MAX")
                            && item.getRealPrice() != 0)
                        goodsMap.put(item.getGoodsId() + "_MAX", item.getRealPrice());
                }
            }
        } else {
            goodsMap.clear();
        }
    }

    /**
     * Creates the draft only when none exists: it gets a new sequence number, a UUID, today's
     * operation time and DRAFT state. The row is inserted here only when it has no id yet and at
     * least one detail row exists.
     */
    private void createSaleBill() {

        if (saleBill == null) {
            saleBill = new SaleBill();
            saleBill.setOperTime(Utils.parseDate2(new Date()));
            saleBill.setState(Constants.BillState.DRAFT.getValue());
            saleBill.setType(billType);

            billNo4FirstAdd = generalSeq.getSeq(billType);
            saleBill.setBillNo(billNo4FirstAdd);

            saleBill.setUuid(Utils.getUUID());
            Log.i("PreOrderBillActivity", "create preOrderBill:" + saleBill.getBillNo()
                    + "," + saleBill.getUuid());
        }
        if (saleBill.getId() == null && listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);
        }

    }

    /**
     * The search key works only after a customer is chosen, and a tag of "0" counts as no
     * customer. The keyboard is hidden before the search runs on the field's text.
     */
    private void initKeyWordSearch() {
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                        return false;
                    }
                    InputMethodManager imm = (InputMethodManager) goodsSearch.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    processSearch(null);
                }
                return false;
            }
        });
    }

    /**
     * Removes pre-order rows from the database and the list in one pass. Iterator.remove keeps the
     * loop valid while the list shrinks.
     */
    private void resetSaleBillDetailList() {
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            Iterator<SaleBillDetail> itr = listSaleBillDetails.iterator();
            while (itr.hasNext()) {
                SaleBillDetail detail = itr.next();

                if (detail.isPreOrder()) {
                    deleteSaleBillDetail(detail.getLid());
                    itr.remove();
                }
            }

            countPreOrderAmount();
            adapter.notifyDataSetChanged();//同步
        }
    }

    /**
     * Only a missing bill or a draft, with a null or DRAFT state, needs the account balance.
     * Submitted and audited bills skip the request.
     */
    private boolean isGetAccountMoney(){
        if (saleBill ==null ) { //草稿单据，继续执行
            return true;
        }

        if (saleBill.getState() == null //草稿单据，继续执行
                || Constants.BillState.DRAFT.getValue() == saleBill.getState()) {
            return true;
        }


        //审核单据，待提交单据等不需要更新账期货款余额
        return false;
    }

    /**
     * isFromSubmit is set before the customer checks, so the handler reply can tell a submit
     * request from a refresh. The customer id is sent as both the consumer and the settle
     * consumer. Any exception, such as a non-numeric tag, is only logged.
     */
    private void doGetAccountMoney(boolean submit) {
        try {
            if (!isGetAccountMoney()) {
                return;
            }
            isFromSubmit = submit;

            if (seCustomer.getTag() == null) {
                return;
            }

            if ("0".equals(seCustomer.getTag().toString())) {
                return;
            }
            Long customerId = Long.valueOf(seCustomer.getTag().toString());

            // 获取账期货款余额
            SaleBillService.getInstance().getAccountMoney(customerId, customerId, saleBillHandler);
        } catch (Exception e) {
            Log.e("PreOrderBillActivity", "error = " + e.getMessage());
        }
    }

    /**
     * In summary mode the server's detail list replaces the field. Otherwise the local rows for
     * the bill's lid are appended to the existing list, which is the adapter's list.
     */
    private List<SaleBillDetail> doLoadSaleBillDetails() {
        if (listSaleBillDetails == null) {
            listSaleBillDetails = new ArrayList<>();
        }
        if (getIntent().getIntExtra("intentType", Integer.MIN_VALUE) == Constants.IntentType.BillSummary.getValue()) {
            listSaleBillDetails = saleBill.getDetails();
        } else {
            List<SaleBillDetail> list =
            saleBillDetailDao.loadByLbillId(saleBill.getLid());
            if (list != null) {
                listSaleBillDetails.addAll(list);
            }
        }

        return listSaleBillDetails;
    }

    /**
     * Fills the header, customer, warehouse, rows and stored amounts from saleBill, then
     * recomputes the deposit and return totals. The deposit row is shown only for a NORMAL bill
     * with a pre-order account. Its tags take the default pre-order account rather than the bill's
     * own.
     */
    private void initSetDataToForm() {
        if (saleBill == null) {
            doGetAccountMoney(false);//获取账期货款余额
            return;
        }

        setBillDateAndBillNo();

        seCustomer.setTag(saleBill.getConsumerId());
        seCustomer.setText(saleBill.getConsumerName());
        doGetAccountMoney(false);

        tvSelectck.setTag(saleBill.getWarehouseId());
        tvSelectck.setText(saleBill.getWarehouseName());

        List<SaleBillDetail> list = doLoadSaleBillDetails();

        if (list != null) {
            adapter.setDataList(list);
            adapter.notifyDataSetChanged();
        }

        heji.setText(Utils.formatMoney(saleBill.getTotalAmount()));
        yh.setText(Utils.formatMoney(saleBill.getNowDiscountAmount()));
        qk.setText(Utils.formatMoney(saleBill.getNowLeftAmount()));

        if(saleBill.getPreOrderAccountId() != null && billType == Constants.BillType.NORMAL.getValue()) {

            hhTv.setVisibility(View.VISIBLE);
            hh.setVisibility(View.VISIBLE);
            hh.setText(Utils.formatMoney(saleBill.getPreOrderAmount()));
            hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
            hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);

            llTotal.setOrientation(LinearLayout.VERTICAL);
        }
        // 现金
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            xianjinTv.setText(getString(R.string.lable_pay, saleBill.getPay1AccountName()));
            xianjin.setText(Utils.formatMoney(saleBill.getPay1Amount()));
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay1AccountId());
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay1AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);

        }
        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
            tvPay2Lable.setVisibility(View.VISIBLE);
            tvPay2Num.setVisibility(View.VISIBLE);

            tvPay2Lable.setText(getString(R.string.lable_pay, saleBill.getPay2AccountName()));
            tvPay2Num.setText(Utils.formatMoney(saleBill.getPay2Amount()));
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay2AccountId());
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay2AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        countPreOrderAmount();
        countBillTotal();      //统计订单总额
        doLoadTotalquantity();
        updateRemarkState();
        setPayViewVisible();
    }

    private void setBillDateAndBillNo() {
        salebilldate.setVisibility(View.VISIBLE);
        salebillid.setVisibility(View.VISIBLE);

        // Submitted, audited and server-side states show the stored work time and make the screen
        // read-only. Any other state is stamped with today's date, shown as yyyy-MM-dd and stored
        // with the time, and the row is updated if it already has a lid.
        if (saleBill.getState() == Constants.BillState.AUDIT.getValue()
                || saleBill.getState() == Constants.BillState.SUBMIT.getValue()
                || saleBill.getState() == Constants.BillState.SERVER_AUDIT.getValue()
                || saleBill.getState() == Constants.BillState.SERVER_UNAUDIT.getValue() ) {

            salebilldate.setText(saleBill.getWorkTime());
            isSupportModify = false;
        } else {
            Date now = Utils.getTodayDate();
            String dateStr1 = Utils.parseDate(now, "yyyy-MM-dd");
            salebilldate.setText(dateStr1);

            dateStr1 = Utils.parseDate(now, "yyyy-MM-dd HH:mm:ss");
            saleBill.setWorkTime(dateStr1);

            if (saleBill.getLid() != null) {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(saleBill);
            }
        }
        salebillid.setText(saleBill.getBillNo());
    }

    /**
     * ListView定位到末尾
     */
    private void goToButtom() {
        // Highlights the last row, then scrolls one past it so the footer also comes into view.
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
    }

    /**
     * A missing cash default leaves its fields null, so countAmmount shows no first payment. A
     * missing pre-order default gives an empty name, which countPreOrderAmount treats as no
     * deposit account.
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

        Account defaultPreOrderAccount = accountDao.getPreOrderDefaultAccount();

        if (defaultPreOrderAccount == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = defaultPreOrderAccount.getName();
            defaultPreOrderAccountID = defaultPreOrderAccount.getId();
            defaultPreOrderAccountType = defaultPreOrderAccount.getType();
        }
        goodsPricePlanDao = daoSession.getGoodsPricePlanDao();
        consumerDao = daoSession.getConsumerDao();
    }

    /*
     * 禁止编辑EditText
     */
    public void setEditTextReadOnly(TextView editText, boolean flag) {
        // Only EditText views change. A plain TextView passed in is left as it is.
        if (editText instanceof EditText) {
            if (flag) {//禁止编辑EditText
                editText.setCursorVisible(false);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
            } else {//允许编辑
                editText.setCursorVisible(true);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
            }
        }
    }

    /**
     * True only for a NORMAL bill whose pre-order stock still has a positive left quantity.
     */
    private boolean isBack(PreOrderStock preOrderStock){
        return billType == Constants.BillType.NORMAL.getValue() && preOrderStock != null && preOrderStock.getLeftQuantity() > 0;
    }

    private void initModifyGoodsPreOrderStock(PreOrderStock preOrderStock, Goods goods, SaleBillDetail saleBillDetail) {
        initModifyGoodsPreOrderStock(preOrderStock, goods, saleBillDetail, saleBillDetail.getCurrUnitId());
    }

    /**
     * For a pre-order return row the price is fixed from the pre-order stock and the field becomes
     * read-only. A package price equal to Double.MIN_VALUE falls back to base price times unit
     * factor, so base 2.5 with factor 12 gives 30. The middle unit works the same way with the
     * middle factor. Without a unit id the stock panel is hidden and the price stays editable.
     */
    private void initModifyGoodsPreOrderStock(PreOrderStock preOrderStock, Goods goods, SaleBillDetail saleBillDetail, String currUnitId) {
        if (isBack(preOrderStock) && saleBillDetail.isPreOrder()) {

            if (currUnitId == null) {
                view6.setVisibility(View.GONE);
                setEditTextReadOnly(etDiaPrice, false);
                return;
            }

            view6.setVisibility(View.VISIBLE);

            Double price = 0d;
            if (currUnitId.startsWith("B")) { //最小单位
                price = preOrderStock.getPrice();
            } else if (currUnitId.startsWith("P")) {//最大单位
                price = 0d;
                if(!Utils.isTwoDoubleEquals(Double.MIN_VALUE, preOrderStock.getPkgPrice())){
                    price =  preOrderStock.getPkgPrice();
                }else{
                    if(goods.getUnitFactor()==null){
                        price = 0d;
                    }else{
                        price = preOrderStock.getPrice() * goods.getUnitFactor();
                    }
                }
            } else if (currUnitId.startsWith("M")) {//中间单位
               price = 0d;
                if(!Utils.isTwoDoubleEquals(Double.MIN_VALUE, preOrderStock.getMidPrice())){
                    price =  preOrderStock.getMidPrice();
                }else{
                    if(goods.getMidUnitFactor()==null){
                        price = 0d;
                    }else{
                        price = preOrderStock.getPrice() * goods.getMidUnitFactor();
                    }
                }
            }

            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price));
            setEditTextReadOnly(etDiaPrice, true);
            // Quantity input becomes unsigned with decimals allowed while the price is locked.
            etDiaNum.setKeyListener(new DigitsKeyListener(false, true));

            //剩余库存 计算 ，小单位为基准

            Double preOrderLeftQuantity = preOrderStock.getLeftQuantity();
            // The remaining stock subtracts the other pre-order rows of the same goods, in base
            // units. Example: left 100, another row of 3 at factor 12 takes 36, so 64 is shown.
            // The row being edited is skipped by its lid.
            if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
                for (SaleBillDetail detail : listSaleBillDetails) {
                    if (!goods.getId().equals(detail.getGoodsId())) {
                        continue;
                    }

                    //去累加其他的
                    if (!detail.getLid().equals(saleBillDetail.getLid())
                            && detail.isPreOrder()) {
                        Double goodsUnit_BaseUnitRelation = 1D;
                        if (detail.getCurrUnitFactor() != null) {
                            goodsUnit_BaseUnitRelation = detail.getCurrUnitFactor();
                        }
                        Double baseUnitQuantity = detail.getQuantity() * (goodsUnit_BaseUnitRelation);
                        preOrderLeftQuantity = preOrderLeftQuantity - baseUnitQuantity;
                    }
                }
            }

            String stockStr = Utils.parseQuantityWithUnit(preOrderLeftQuantity,
                    goods.getUnitFactor(),
                    goods.getBaseUnitName(),
                    goods.getPkgUnitName());

            tvPreOrderStockNumText.setText(stockStr);
        } else {
            view6.setVisibility(View.GONE);
            setEditTextReadOnly(etDiaPrice, false);
        }
    }


    /**
     * Fills the modify dialog for one row and wires its buttons. A remark equal to a preset option
     * shows in the picker text. Any other non-empty remark switches to the free-text field.
     */
    private void initViewForMod(final SaleBillDetail saleBillDetailTemp, Goods modifyGoods, PreOrderStock preorderSock, final ModGoodForBillHelper helper) {
        if (dialogView != null) {
            TextView tvGoodTitle = (TextView) dialogView.findViewById(R.id.tv_goodtitle);
            final TextView navbar_right_btn = (TextView) dialogView.findViewById(R.id.navbar_right_btn);
            final TextView backgoods_back_btn = (TextView) dialogView.findViewById(R.id.navbar_back_btn);
            final Button b_submit = (Button) dialogView.findViewById(R.id.b_submit);
            final TextView tvDelete = (TextView) dialogView.findViewById(R.id.tv_delete);
            TextView navbar_title_text = (TextView) dialogView.findViewById(R.id.navbar_title_text);

            String unifactorLable = SaleBillService.getInstance().getUnifactorLable(modifyGoods);
            tvUnifactorLable.setText(unifactorLable);
            tvGoodTitle.setText(modifyGoods.getName());
            navbar_title_text.setText(R.string.lable_mod_preorderbill_title);

            tvRemark.setVisibility(View.VISIBLE);
            eTremark.setVisibility(View.GONE);

            // A preset remark is shown in the text view; any other remark goes into the edit field
            boolean isRemarkInItems = false;
            for (int i = 0; i < items.length; i++) {
                if (items[i].equals(saleBillDetailTemp.getRemark())) {
                    isRemarkInItems = true;
                    tvRemark.setText(items[i]);
                    eTremark.setText(items[i]);
                    break;
                } else {
                    isRemarkInItems = false;
                }
            }
            if (!isRemarkInItems) {
                if (StringUtils.isEmpty(saleBillDetailTemp.getRemark())) {
                    tvRemark.setText("");
                    tvRemark.setVisibility(View.VISIBLE);
                    eTremark.setVisibility(View.GONE);
                    eTremark.setText("");
                } else {
                    tvRemark.setVisibility(View.GONE);
                    eTremark.setVisibility(View.VISIBLE);
                    eTremark.setText(saleBillDetailTemp.getRemark());
                }
            }
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(saleBillDetailTemp.getRealPrice()));
            etDiaNum.setText(Utils.formatQuantity(saleBillDetailTemp.getQuantity()));
            etDiaNum.setSelectAllOnFocus(true);
            ViewUtils.setQuantityRange(etDiaNum);
            etDiaPrice.setSelectAllOnFocus(true);
            etSubAmount.setSelectAllOnFocus(true);

            // Focus goes to the price field, or to the quantity field for a pre-order return. It
            // is posted 50 ms later so it runs after the caller has shown the dialog.
            if (!isBack(preorderSock)) {
                etDiaPrice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etDiaPrice.requestFocus();
                        etDiaPrice.selectAll();
                    }
                }, 50);
            } else {
                etDiaNum.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        etDiaNum.requestFocus();
                        etDiaNum.selectAll();
                    }
                }, 50);
            }
            navbar_right_btn.setVisibility(View.VISIBLE);
            backgoods_back_btn.setVisibility(View.VISIBLE);

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (alertDialog == null) {
                        return;
                    }
                    // Submit checks price, then quantity, then amount format before doModGood. The
                    // dialog closes only when the change is applied. Delete closes it at once.
                    switch (v.getId()) {
                        case R.id.navbar_back_btn:
                            alertDialog.cancel();
                            break;

                        case R.id.b_submit:
                            String priceStr = etDiaPrice.getText().toString();
                            if (!Utils.isValidPrice(priceStr)) {
                                showToast("商品价格不合法，请修改");
                                return;
                            }

                            String quantityStr = etDiaNum.getText().toString();
                            if (!Utils.isValidQuantiy(quantityStr)) {
                                showToast("商品数量不合法，请修改");
                                return;
                            }

                            String amountStr = etSubAmount.getText().toString();
                            if (!Utils.isValidAmount(amountStr)) {
                                showToast("金额不合法，请修改");
                                return;
                            }

                            boolean success = doModGood(saleBillDetailTemp, modifyGoods, preorderSock, helper);
                            if (success) {
                                alertDialog.cancel();
                            }

                            break;
                        case R.id.tv_delete:
                            doDelGood();
                            alertDialog.cancel();
                            break;
                        default:
                            break;
                    }

                }
            };
            backgoods_back_btn.setOnClickListener(onClickListener);

            b_submit.setOnClickListener(onClickListener);
            tvDelete.setOnClickListener(onClickListener);
        }

    }

    /**
     * Applies the dialog to the row. The production date is required when the row's state calls
     * for one, and it is converted from yyyyMMdd to yyyy-MM-dd. A changed unit updates the factor,
     * name and original price. The row is then saved, totals are recalculated, the bill is saved
     * and the footer is refreshed.
     */
    private boolean doModGood(SaleBillDetail saleBillDetailTemp, Goods modifyGoods, PreOrderStock preorderSock, ModGoodForBillHelper helper) {
        boolean hasProductDate = SaleBillService.getInstance().hasProductDateStatus(billType, saleBillDetailTemp.getProductionDateState());
        String producedate = null;
        if (hasProductDate) {
            String parseDateStr = etProductDate.getText().toString();
            boolean validateInputProductDate = SaleBillService.getInstance().validateInputProductDate(parseDateStr);
            if (!validateInputProductDate) {
                Toast.makeText(PreOrderBillActivity.this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            producedate = Utils.parseDate(Utils.parseDateFormat(parseDateStr, "yyyyMMdd"), "yyyy-MM-dd");
        }
        if (validateMod(saleBillDetailTemp, modifyGoods, preorderSock)) {
            if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
                Double currUnitFactor = null;
                String currUnitName = "";
                if (selectedCurrUnitId.startsWith("P")) {
                    currUnitFactor = modifyGoods.getUnitFactor();
                    currUnitName = modifyGoods.getPkgUnitName();
                    if (maxPriceByGetPrice != null) {
                        saleBillDetailTemp.setOrigPrice(maxPriceByGetPrice);
                    }
                } else if (selectedCurrUnitId.startsWith("B")) {
                    currUnitFactor = 1.0;
                    currUnitName = modifyGoods.getBaseUnitName();
                    if (minPriceByGetPrice != null) {
                        saleBillDetailTemp.setOrigPrice(minPriceByGetPrice);
                    }
                } else if (selectedCurrUnitId.startsWith("M")) {
                    currUnitFactor = modifyGoods.getMidUnitFactor();
                    currUnitName = modifyGoods.getMidUnitName();
                    if (midPriceByGetPrice != null) {
                        saleBillDetailTemp.setOrigPrice(midPriceByGetPrice);
                    }
                }
                saleBillDetailTemp.setCurrUnitId(selectedCurrUnitId);
                saleBillDetailTemp.setCurrUnitFactor(currUnitFactor);
                saleBillDetailTemp.setCurrUnitName(currUnitName);
            }

            saleBillDetailTemp.setProductionDate(producedate);

            saleBillDetailTemp.setRealPrice(Utils.parseDouble(etDiaPrice.getText().toString()));
            saleBillDetailTemp.setQuantity(Utils.parseDouble(etDiaNum.getText().toString()));
            // Overwrites the unit name set by the prefix branch above with the spinner's text.
            saleBillDetailTemp.setCurrUnitName(spinner.getSelectedItem().toString());
            // Discount is derived from the original price and the typed real price, so a new
            // unit's reference price affects it.
            saleBillDetailTemp.setDiscount(CommonService.getDiscount(saleBillDetailTemp.getOrigPrice(), saleBillDetailTemp.getRealPrice()));
            saleBillDetailTemp.setRemark(eTremark.getText().toString());
            saleBillDetailTemp.setSubAmount(Utils.parseDouble(etSubAmount.getText().toString()));

            helper.updateTasteDetails(saleBillDetailTemp);

            adapter.notifyDataSetChanged();

            insertOrReplaceSaleBillDetail(saleBillDetailTemp);

            if (isBack(preorderSock)) {
                countPreOrderAmount();
            }
            countAmmount();
            insertOrReplaceSaleBill();
            doLoadTotalquantity();
            return true;
        }
        return false;
    }

    /**
     * Deletes the row at curModifyPosition from the database and the list, clears the highlight
     * and recomputes deposit, totals and footer. The index itself is not reset here.
     */
    private void doDelGood() {
        if (curModifyPosition != -1) {
            SaleBillDetail saleBillDetail = listSaleBillDetails.get(curModifyPosition);
            if (saleBillDetail == null) {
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
    }

    /**
     * 初始化修改商品对话框和列表头
     */
    private void initModifyGoodsDialog() {
        // Builds the full-screen modify dialog and the list header. The header views created here
        // (customer, warehouse, bill number, date, remark) are used across the whole screen, so
        // this must run before the form is filled.
        builder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_salebill_modify_goods, null);

        items = BillService.getInstance().getGoodRemark();// 获取预订单编辑页面的备注.
        spinner = (Spinner) dialogView.findViewById(R.id.spinner);
        etDiaPrice = (EditText) dialogView.findViewById(R.id.et_dia_price);
        etDiaNum = (EditText) dialogView.findViewById(R.id.et_dia_num);
        etSubAmount = (EditText) dialogView.findViewById(R.id.et_subAmount);
        tvUnifactorLable = (TextView) dialogView.findViewById(R.id.tv_unifactorLable);
        eTremark = (EditText) dialogView.findViewById(R.id.et_remark); // 单项商品的备注
        tvRemark = (TextView) dialogView.findViewById(R.id.tv_remark); // 单项商品的备注
        tvStockNum = (TextView) dialogView.findViewById(R.id.tv_stock_num);// 账存数量
        tvStockNumText = (TextView) dialogView.findViewById(R.id.tv_stock_num_text);// 账存文本
        tvStockTip = (TextView) dialogView.findViewById(R.id.tv_stock_tip);// 账存提示

        view4 = dialogView.findViewById(R.id.ll_view4);
        llProductDate = (LinearLayout) dialogView.findViewById(R.id.ll_productdate);
        etProductDate = (EditText) dialogView.findViewById(R.id.et_productdate);
        ivProductDate = (ImageView) dialogView.findViewById(R.id.iv_productdate);

        llProductdateStock = (LinearLayout) dialogView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_text);
        tvProductdateStockTip = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_tip);

        view6 = (LinearLayout) dialogView.findViewById(R.id.ll_v6);
        tvPreOrderStockNumText = (TextView) dialogView.findViewById(R.id.tv_preorderstock_num);

        dataList = new ArrayList<String>();
        arrAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dataList);// 适配器
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置样式
        spinner.setAdapter(arrAdapter);

        // One PriceCountWatcher listens on price, quantity and amount, so editing any one of them
        // updates the others.
        PriceCountWatcher watcher = new PriceCountWatcher(etDiaPrice, etDiaNum, etSubAmount);
        etDiaPrice.addTextChangedListener(watcher);
        etDiaNum.addTextChangedListener(watcher);
        etSubAmount.addTextChangedListener(watcher);

        // Picking the option equal to the literal below hides the picker and opens the free-text
        // remark field. Any other option is copied into both remark views.
        tvRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(PreOrderBillActivity.this).setTitle(R.string.text_select).setItems(items,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                String item = items[i];
                                if ("其它".equals(item)) {
                                    v.setVisibility(View.GONE);
                                    eTremark.setText("");
                                    eTremark.setVisibility(View.VISIBLE);
                                    eTremark.requestFocus();
                                } else {
                                    ((TextView) v).setText(item);
                                    eTremark.setText(item);
                                }
                            }
                        }).setNegativeButton(R.string.text_cancel, null).show();
            }
        });

        builder.setView(dialogView);
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_pre_order_bill_header, null);// 列表第一个头

        selectcm = headerView.findViewById(R.id.ll_sele_coustom);// 选择客户
        selectck = headerView.findViewById(R.id.ll_selectck);// 仓库

        rl_00012 = headerView.findViewById(R.id.rl_00012);
        tv_all_remark = (TextView) headerView.findViewById(R.id.tv_all_remark); // 备注信息

        seCustomer = (TextView) headerView.findViewById(R.id.tv_customer);// 选择客户名称
        tvSelectck = (TextView) headerView.findViewById(R.id.tv_selectck);// 先中仓库名称
        salebillid = (TextView) headerView.findViewById(R.id.tv_salebillid);// 订货单号
        salebilldate = (TextView) headerView.findViewById(R.id.tv_salebilldate);// 单据日期

        tvCK = (TextView) headerView.findViewById(R.id.tv_ck);// 仓库
        tvCK.setVisibility(View.GONE);

        selectck.setVisibility(View.GONE);

        selectcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCoustom();// 选择客户
            }
        });


        // The header is added before setAdapter, which older platform versions require. Because of
        // it, list positions are shifted by one against listSaleBillDetails.
        listView.addHeaderView(headerView);// 给listview添加头布局
        // 库存销售单
        listSaleBillDetails = new ArrayList<SaleBillDetail>();
        adapter = new SaleBillAdaptor(PreOrderBillActivity.this, listSaleBillDetails);
        adapter.setBillType(billType);
        listView.setAdapter(adapter);

        // 给listview添加点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, and index == size is the footer. Neither opens the
                // dialog.
                if (!isSupportModify) {
                    return;
                }
                if (position == 0) {
                    return;
                }

                int index = position - 1;
                if (index == listSaleBillDetails.size()) {
                    return;
                }
                curModifyPosition = index;
                final SaleBillDetail saleBillDetailTemp = listSaleBillDetails.get(index);
                // When the goods record is missing locally, the row cannot be edited, and the user
                // is offered deletion instead.
                modifyGoods = goodsDao.load(saleBillDetailTemp.getGoodsId());

                if (modifyGoods == null) {
                    showDelSalebillDetailDialog();
                    return;
                }

                // The helper is built with the current warehouse id, which is 0 when none is
                // chosen.
                ModGoodForBillHelper helper = new ModGoodForBillHelper(PreOrderBillActivity.this, billType,
                        getWarehouseId());// 初始化帮助类
                if (diaNumWatcher != null) {
                    etDiaNum.removeTextChangedListener(diaNumWatcher);
                }
                initViewForMod(saleBillDetailTemp, modifyGoods, null, helper);
                helper.setCurrUnitName(saleBillDetailTemp.getCurrUnitName());
                // 初始化这个订单的库存
                initStockForMod(saleBillDetailTemp);
                doInitProductDate(saleBillDetailTemp.getProductionDateState(),
                        saleBillDetailTemp.getProductionDate());
                KeyBoardUtils.openKeybord(etDiaPrice, PreOrderBillActivity.this);
                // With a warehouse chosen, its name labels the stock line and the stock panel is
                // hidden.
                if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
                    tvStockNumText.setText(tvSelectck.getText().toString() + ": ");
                    view4.setVisibility(View.GONE);
                }
                initModifyGoodsPreOrderStock(null, modifyGoods, saleBillDetailTemp);
                // 给数量的输入框添加监听器
                diaNumWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (view4.getVisibility() == View.VISIBLE) {
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp);
                        }
                    }
                };
                etDiaNum.addTextChangedListener(diaNumWatcher);

                // Spinner entries are the package, middle and base unit names in that order,
                // skipping empty ones. The selection logic below maps positions back to unit ids
                // by this order.
                dataList.clear();
                if (StringUtils.isNotEmpty(modifyGoods.getPkgUnitName())) {
                    dataList.add(modifyGoods.getPkgUnitName());
                }
                if (StringUtils.isNotEmpty(modifyGoods.getMidUnitName())) {
                    dataList.add(modifyGoods.getMidUnitName());
                }
                if (StringUtils.isNotEmpty(modifyGoods.getBaseUnitName())) {
                    dataList.add(modifyGoods.getBaseUnitName());
                }
                arrAdapter.notifyDataSetChanged();
                final int size = dataList.size();

                // 初始化选中的单位
                selectedCurrUnitId = saleBillDetailTemp.getCurrUnitId();
                if (StringUtils.isEmpty(selectedCurrUnitId))// 选取的单位id
                {
                    if (size > 0) {
                        spinner.setSelection(0, true);
                    }
                } else {
                    // For two units, both the base and the middle unit id select position 1, while
                    // the listener maps position 1 back to the base unit.
                    if (size == 1) {// 只有一个单位
                        spinner.setSelection(0, true);
                    } else if (size == 2) {// 有两个单位
                        if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                            spinner.setSelection(0, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                            spinner.setSelection(1, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                            spinner.setSelection(1, true);
                        }
                    } else if (size == 3)// 三个单位
                    {
                        if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                            spinner.setSelection(0, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                            spinner.setSelection(2, true);
                        } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                            spinner.setSelection(1, true);
                        }
                    }
                }
                // The tag holds the previous unit id. The initial setSelection then does not
                // refetch the price and overwrite the stored one.
                spinner.setTag(saleBillDetailTemp.getCurrUnitId());
                // 选择单位变化
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String s = (String) spinner.getItemAtPosition(position);
                        selectedCurrUnitId = s;
                        if (size == 1)// 只有一个单位
                        {
                            if (position == 0) {// 第0个
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 2)// 有两个单位
                        {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 3)// 三个单位
                        {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getMidUnitId();
                            } else if (position == 2) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        }

                        helper.setCurrUnitName(
                                getCurrUnitName(selectedCurrUnitId, modifyGoods));
                        // 初始化订货库存
                        initModifyGoodsPreOrderStock(null, modifyGoods, saleBillDetailTemp, selectedCurrUnitId);
                        // 设置单价
                        if (spinner.getTag() == null || !spinner.getTag().equals(selectedCurrUnitId)) {
                            // The wholesale price of the new unit is loaded only when the unit
                            // actually changed, and it is also recorded as that unit's reference
                            // price.
                            getPrice(modifyGoods, selectedCurrUnitId);
                        }

                        if (view4.getVisibility() == View.VISIBLE) {
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp);
                        }
                        spinner.setTag(selectedCurrUnitId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // 开启修改商品的窗口
                alertDialog.show();
                // 设置选中的
                adapter.setSelectItem(index);
                adapter.notifyDataSetChanged();
            }
        });

        // The dialog is created only after the builder's view and all field lookups are done. The
        // click listener above shows this same instance.
        alertDialog = builder.create();

        ivProductDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doShowSelectProductDate(stockList, alertDialog, null);
            }
        });

        // Touching the dialog's scroll area closes the keyboard and lets the scroll continue.
        svContent = (ScrollView) dialogView.findViewById(R.id.sv_content);
        setScrollOnTouch();

        // 单据备注
        rl_00012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remark();
            }
        });
    }

    private void setScrollOnTouch() {
        svContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, PreOrderBillActivity.this);
                return false;
            }
        });
    }

    /**
     * Returns 0 when the warehouse view or its tag is missing.
     */
    private long getWarehouseId() {
        return tvSelectck != null && tvSelectck.getTag() != null ? Utils.parseLong(tvSelectck.getTag()
                .toString()) : 0;
    }

    /**
     * Puts the wholesale price for the unit's prefix into the price field, then records the
     * field's value as that unit's reference price. If the goods has no wholesale price for that
     * unit, the previous text is recorded.
     */
    private void getPrice(Goods bill, String selectUnitId) {
        if (selectUnitId.startsWith("B")) {
            getBaseWholesalePrice(bill);
        } else if (selectUnitId.startsWith("P")) {
            getPkgWholesalePrice(bill);
        } else if (selectUnitId.startsWith("M")) {
            getMidWholesalePrice(bill);
        }

        setPriceByCompute(selectUnitId);
    }

    private void setPriceByCompute(String selectUnitId) {
        String price = this.etDiaPrice.getText().toString();
        if (!StringUtils.isEmpty(price)) {
            Double priceValue = Utils.parseDouble(price);
            if (selectUnitId.startsWith("P")) {
                maxPriceByGetPrice = priceValue;
            } else if (selectUnitId.startsWith("B")) {
                minPriceByGetPrice = priceValue;
            } else if (selectUnitId.startsWith("M")) {
                midPriceByGetPrice = priceValue;
            }
        }
    }

    /**
     * Leaves the price field unchanged when the goods or its base wholesale price is null. The
     * package and middle variants below do the same.
     */
    private void getBaseWholesalePrice(Goods bill) {
        if (bill == null) {
            return;
        }
        Double baseWholesale = bill.getBaseWholesale();
        if (baseWholesale != null) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(baseWholesale));
        }
    }

    private void getPkgWholesalePrice(Goods bill) {
        if (bill == null) {
            return;
        }
        Double pkgWholesale = bill.getPkgWholesale();
        if (pkgWholesale != null) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(pkgWholesale));
        }
    }

    private void getMidWholesalePrice(Goods bill) {
        if (bill == null) {
            return;
        }
        Double midWholesale = bill.getMidWholesale();
        if (midWholesale != null) {
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(midWholesale));
        }
    }

    /**
     * 提示是否要删除选中商品的消息窗口
     */
    private void showDelSalebillDetailDialog() {
        // Offered when the clicked row's goods are missing locally. Confirming deletes the row at
        // curModifyPosition.
        DialogHelper.showDialog(PreOrderBillActivity.this, getString(R.string.msg_del_salebill_detail),
                new DialogChooseView.ClickListener() {
                    @Override
                    public void onClick(DialogChooseView dialogChooseView) {
                        doDelGood();
                    }
                });
    }

    /**
     * Returns an empty name for an id without a P, M or B prefix.
     */
    private String getCurrUnitName(String currUnitId, Goods good) {
        if (currUnitId.startsWith("B")) {
            return good.getBaseUnitName();
        } else if (currUnitId.startsWith("M")) {
            return good.getMidUnitName();
        } else if (currUnitId.startsWith("P")) {
            return good.getPkgUnitName();
        }
        return "";
    }

    /**
     * 计算除本明细外该商品的销售总数(基本单位)
     *
     * @param saleBillDetailTemp
     */
    private void initStockForMod(SaleBillDetail saleBillDetailTemp) {
        // Runs after the dialog has been filled, so the quantity field holds this row's quantity.
        // Example: total 30 base units for the goods, and this row has 2 at factor 6 with a state
        // value of 1. minNumSum becomes 30 − 12 = 18. Unparseable text counts as 0.
        double num1 = 0;
        if (etDiaNum != null && etDiaNum.getEditableText() != null) {
            String numStr = etDiaNum.getText().toString();
            if (StringUtils.isNotEmpty(numStr)) {
                try {
                    num1 = new Double(numStr);
                } catch (Exception e) {
                }
            }
        }

        int num2 = SaleBillDetail.GoodState.SALE.getValue();
        double unifactor = 1;// 默认为1
        if (saleBillDetailTemp.getCurrUnitFactor() != null) {
            unifactor = saleBillDetailTemp.getCurrUnitFactor();
        }
        if (saleBillDetailTemp.getGoodState() != null) {
            num2 = saleBillDetailTemp.getGoodState();
        }

        // 从总量里面去掉本明细的数量
        double pm = num1 * unifactor * num2;
        minNumSum = SaleBillService.getInstance().getTotalQuantityByBaseUnit(saleBillDetailTemp.getGoodsId());
        minNumSum -= pm;
    }

    /**
     * 初始化保质期
     */
    private void doInitProductDate(Integer productionDateState, String productDate) {
        // Hides the date row when the goods state does not need a date. The watcher is removed
        // before it is added, so repeated calls leave one watcher attached.
        if (!SaleBillService.getInstance().hasProductDateStatus(billType, productionDateState)) {
            llProductDate.setVisibility(View.GONE);
            return;
        }

        String strTemp = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyy-MM-dd"), "yyyyMMdd");
        etProductDate.setText(strTemp);
        etProductDate.removeTextChangedListener(productDateWatcher);
        etProductDate.addTextChangedListener(productDateWatcher);
        llProductDate.setVisibility(View.VISIBLE);

    }

    /**
     * Recomputes the dependent amounts from the texts. Type 0 example: total 100, first payment
     * 60, second 0, deposit 10 gives discount 30. Type 1 example: total 100, debt 0, discount 20,
     * deposit 10 leaves 70. With a second payment of 30 the first becomes 40. When the remainder
     * goes negative, both payments drop to 0 and the debt becomes total − discount − deposit.
     */
    private void changeVal(int type) {
        double payMoney = Utils.parseDouble(heji.getText().toString()); // 应付
        double payXianJin = Utils.parseDouble(xianjin.getText().toString()); // 实付
        double payXianJin2 = Utils.parseDouble(tvPay2Num.getText().toString()); // 实付
        double payYouhui = Utils.parseDouble(yh.getText().toString()); // 优惠
        double payQianK = Utils.parseDouble(qk.getText().toString()); // 欠款
        double payHonghui = Utils.parseDouble(hh.getText().toString()); // 红冲

        double countTemp = 0;
        if (type == CHANAGE_TYPE_0) { // 如果填写实付 改变优惠 =应付-实付-红冲
            countTemp = payMoney - (payXianJin + payXianJin2 + payHonghui);
            yh.setText(Utils.formatMoney(Utils.formatMoney(countTemp))); // 应付减实付减红冲
        } else if (CHANAGE_TYPE_1 == type) { // 如果填写优惠，改变实付，=应付-欠款-优惠-红冲
            countTemp = payMoney - payQianK - payYouhui - payHonghui;
            if (countTemp < 0) {
                xianjin.setText(Utils.formatMoney(Double.valueOf(0)));

                if (tvPay2Num.getVisibility() == View.VISIBLE) {
                    tvPay2Num.setText(Utils.formatMoney(Double.valueOf(0)));
                }

                qk.setText(Utils.formatMoney(Double.valueOf(payMoney - payYouhui - payHonghui)));

            } else {
                double remain = countTemp - payXianJin2;
                if (remain > 0) {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(remain)));
                } else {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(0)));

                    if (tvPay2Num.getVisibility() == View.VISIBLE) {
                        tvPay2Num.setText(Utils.formatMoney(Double.valueOf(countTemp)));
                    } else {
                        qk.setText(Utils.formatMoney(Double.valueOf(payMoney - payYouhui - payHonghui)));
                    }
                }
            }
        } else if (CHANAGE_TYPE_2 == type) { // 如果填写欠款，改变实付或优惠。应付-欠款-优惠-红冲
            // Type 2 works like type 1 with debt given. A negative remainder zeroes the payments
            // and moves total − debt − deposit into the discount.
            countTemp = payMoney - payQianK;
            countTemp = countTemp - payYouhui - payHonghui;
            if (countTemp < 0) {
                xianjin.setText(Utils.formatMoney(Double.valueOf(0)));
                if (tvPay2Num.getVisibility() == View.VISIBLE) {
                    tvPay2Num.setText(Utils.formatMoney(Double.valueOf(0)));
                }
                yh.setText(Utils.formatMoney(Double.valueOf(payMoney - payQianK - payHonghui)));
            } else {
                double remain = countTemp - payXianJin2;
                if (remain > 0) {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(remain)));
                } else {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(0)));

                    if (tvPay2Num.getVisibility() == View.VISIBLE) {
                        tvPay2Num.setText(Utils.formatMoney(Double.valueOf(countTemp)));
                    } else {
                        yh.setText(Utils.formatMoney(Double.valueOf(payMoney - payQianK - payHonghui)));
                    }
                }
            }
        }

        // Without a default cash account the first payment text is cleared whatever was computed.
        if (StringUtils.isEmpty(defaultAccountName)) {
            xianjin.setText(null);
        }

        setPayViewVisible();
    }

    /**
     * Clears the account id and type tags of both payment views. insertOrReplaceSaleBill then
     * falls back to the default account for the first payment, and skips the second.
     */
    private void removeAccountInfo() {
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
    }

    /**
     * Needs a chosen customer. The bill is created first so added rows have a bill to attach to,
     * then the search runs on the field's current text.
     */
    @OnClick({R.id.tv_tj})
    public void addGoods() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        createSaleBill();
        processSearch(goodsSearch.getText().toString()); // 显示商品
    }

    /**
     * Debt dialog. Input must not exceed total minus deposit, so with total 100 and deposit 30 an
     * entry of 80 is refused. An accepted value goes through changeVal type 2 and is saved. The
     * customer's available debt is shown each time the dialog opens.
     */
    private void initDebtDialog() {
        View customDialog2View = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum2 = (EditText) customDialog2View.findViewById(R.id.et_num);
        ViewUtils.setAmountRange(viewNum2);
        viewNum2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final TextView tvAvailableDebt = (TextView) customDialog2View.findViewById(R.id.tv_available_debt);

        customDialog2 = new CustomDialogSingleton(PreOrderBillActivity.this, R.string.text_input_balance_amount,
                customDialog2View, new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View view, AlertDialog customDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer
                        .getTag()
                        .toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                if (TextUtils.isEmpty(viewNum2.getText())) {
                    showToast(R.string.text_input_amount);
                } else if (!isValidDebtSale()) {
                    return;
                } else if (Utils.parseDouble(viewNum2.getText().toString()) > Utils.parseDouble(heji.getText()
                        .toString())
                        - Utils.parseDouble(hh.getText().toString())) {
                    showToast(R.string.text_input_not2);
                } else {
                    qk.setText(Utils.formatMoney(Double.valueOf(Utils.parseDouble(viewNum2.getText().toString()))));
                    changeVal(CHANAGE_TYPE_2);
                    customDialog.dismiss();
                    insertOrReplaceSaleBill();
                }
            }
        });

        customDialog2.initCustomDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (seCustomer.getTag() == null) {
                    return;
                }

                String customerId = seCustomer.getTag().toString();

                Double availableDebt = SaleBillService.getInstance().getAvailableDebt(customerId);
                if (availableDebt != null) {
                    tvAvailableDebt.setText(getString(R.string.text_consumer_debt_validate,
                            String.valueOf(availableDebt)));
                } else {
                    tvAvailableDebt.setText("");
                }
            }
        });
    }

    /**
     * Builds the payment, debt, discount and remark dialogs and the builder used when a scanned
     * code finds no goods. The discount dialog uses the same total-minus-deposit limit as the debt
     * dialog.
     */
    private void initDialog() {
        customDialog1View = LayoutInflater.from(this).inflate(R.layout.salebill_pay, null);
        viewNum = (EditText) customDialog1View.findViewById(R.id.et_num);
        etPay2Num = (EditText) customDialog1View.findViewById(R.id.et_pay2_num);
        ViewUtils.setAmountRange(viewNum);
        ViewUtils.setAmountRange(etPay2Num);

        LinearLayout ll_pay1 = (LinearLayout) customDialog1View.findViewById(R.id.ll_pay1);
        LinearLayout ll_pay2 = (LinearLayout) customDialog1View.findViewById(R.id.ll_pay2);

        TextView tvPay1Label = (TextView) customDialog1View.findViewById(R.id.tv_pay1_label);
        TextView tvPay2Label = (TextView) customDialog1View.findViewById(R.id.tv_pay2_label);

        initDebtDialog();

        View customDialog3View = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum3 = (EditText) customDialog3View.findViewById(R.id.et_num);
        ViewUtils.setAmountRange(viewNum3);
        viewNum3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        customDialog3 = new CustomDialogSingleton(PreOrderBillActivity.this, R.string.text_input_youhui_amount,
                customDialog3View, new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View view, AlertDialog customDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer
                        .getTag()
                        .toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                if (TextUtils.isEmpty(viewNum3.getText())) {
                    showToast(R.string.text_input_amount);
                } else if (Utils.parseDouble(viewNum3.getText().toString()) > Utils.parseDouble(heji.getText()
                        .toString())
                        - Utils.parseDouble(hh.getText().toString())) {
                    showToast(R.string.text_input_not3);
                } else {
                    yh.setText(Utils.formatMoney(viewNum3.getText().toString()));
                    changeVal(CHANAGE_TYPE_1);
                    customDialog.dismiss();
                    insertOrReplaceSaleBill();
                }
            }
        });
        customDialog3.initCustomDialog();

        View customDialog4View = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum4 = (InputEditText) customDialog4View.findViewById(R.id.et_num);
        // The whole-bill remark is limited to 50 characters. Confirming copies it to the header
        // and saves the bill.
        viewNum4.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

        customDialog4 = new CustomDialogSingleton(PreOrderBillActivity.this, R.string.text_input_remark,
                customDialog4View, new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View view, AlertDialog customDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer
                        .getTag()
                        .toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                if (TextUtils.isEmpty(viewNum4.getText())) {
                    showToast(R.string.text_input_remark);
                } else {
                    tv_all_remark.setText(viewNum4.getText());
                    insertOrReplaceSaleBill();
                    customDialog.dismiss();
                }
            }
        });
        customDialog4.initCustomDialog();

        builderAddGoods = new AlertDialog.Builder(this);
        builderAddGoods.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogAddGoods.dismiss();
            }
        });
        // Confirming the missing-goods prompt opens the goods file screen. It is used only from
        // the scan path in processSearch.
        builderAddGoods.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(PreOrderBillActivity.this,
                        ViewGoodsFilesActivity.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Printing goes ahead only when the printer service reports it is available. The service is
     * created on first use.
     */
    private void print() {
        if (!isPrintAvailable()) {
            return;
        }
        doPrint();
    }

    /**
     * An existing bill prints by lidForUpdate, a new one by lid4FirstAdd. The current rows are
     * attached to the bill before it is serialized, so the print screen receives them in the JSON.
     */
    private void doPrint() {
        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("billType", billType);
        if (lidForUpdate.longValue() != -1L) {
            lid4FirstAdd = lidForUpdate;
        }
        intent.putExtra("id", lid4FirstAdd);
        intent.putExtra("saleTotalNumStr", saleTotalNumStr);
        intent.putExtra("rejectTotalNumStr", rejectTotalNumStr);
        saleBill.setDetails(listSaleBillDetails);
        intent.putExtra("saleBillJson", Utils.objToJson(saleBill));
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private boolean isPrintAvailable() {
        if (mService == null) {
            mService = new BluetoothService(this, null);
        }
        return mService.isPrintAvailable();
    }

    /**
     * The dialog is shown first, then filled with the stored remark.
     */
    private void remark() {
        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }

    /**
     * Needs a customer. Deletes every row from the database, empties the list and saves the
     * recalculated, now empty, totals.
     */
    private void doClear() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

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

    /**
     * The deposit row is hidden at start for PRE_ORDER and REJECTED types. countPreOrderAmount
     * shows it again when it runs.
     */
    private void initView() {
        setNavTitle(R.string.menu_preorder_title);
        gson = new Gson();
        titlePopup = new TitlePopup(this, -2, -2);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        if (billType == Constants.BillType.PRE_ORDER.getValue()) {
            hh.setVisibility(View.GONE);
            hhTv.setVisibility(View.GONE);
        }
        if (billType == Constants.BillType.REJECTED.getValue()) {
            hh.setVisibility(View.GONE);
            hhTv.setVisibility(View.GONE);
        }
        llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
        tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
        tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);
    }

    /**
     * Rejects an empty price, an empty quantity or a quantity of zero, each with its own message.
     */
    private boolean validateMod(SaleBillDetail detail, Goods goods, PreOrderStock stock) {
        if (StringUtils.isEmpty(etDiaPrice.getText().toString())) {
            showToast(R.string.msg_salebill_dia_price);
            return false;
        }
        if (StringUtils.isEmpty(etDiaNum.getText().toString())) {
            showToast(R.string.msg_salebill_dia_num);
            return false;
        }
        if (Utils.parseDouble(etDiaNum.getText().toString()) == 0) {
            showToast(R.string.msg_input_not_zero);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navbar_back_btn) {
            finishthis();
        } else if (id == R.id.navbar_right_more) {
            titlePopup.show(v, 10);
        }
    }

    /**
     * Closes the keyboard before finishing so it does not stay up over the previous screen.
     */
    private void finishthis() {
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Does nothing in read-only mode. Otherwise it opens customer selection with the current id,
     * and the result arrives in onActivityResult.
     */
    public void selectCoustom() {
        UMonEventValue("order_goods_bill_consumer", 44);
        if (!isSupportModify) {
            return;
        }
        if (!isSupportSelectConsumer) {
            showToast(R.string.cannt_select_customer);
            return;
        }
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        Long currConsumerId = seCustomer.getTag() != null ? Long.valueOf(seCustomer.getTag().toString()) : null;
        intent.putExtra("from", "salebill");
        intent.putExtra("isShowChoiceDialog", false);
        intent.putExtra("currConsumerId", currConsumerId);
        startActivityForResult(intent, Constants.CUSTOMER_REQUESTCODE);
    }

    @OnClick(R.id.button_save)
    public void submit() {
        // Debt is checked here, before the dialog is built: a non-zero debt needs the debt right,
        // and a negative debt is refused.
        if (!RightManger.isButtonRight_debt(billType) && Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_right);
            return;
        }

        if (Utils.isNegativeNumber(Utils.parseDouble(qk.getText().toString()))) { // 欠款不能为负
            showToast(R.string.msg_bill_nodebt_not_negative);
            return;
        }

        // The confirm dialog's positive button runs save(), which does the full validation and the
        // upload.
        builderSave = new AlertDialog.Builder(this);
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

        // 检批价
        if (StringUtils.isNotEmpty(CommonService.isValidSalePrice(saleBill))) {
            // A non-empty price-check message stops the submit and is shown as is.
            showToast(CommonService.isValidSalePrice(saleBill));
            return;
        }

        // 仓库
        String stockName = "";
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            stockName = tvSelectck.getText().toString();
        }

        // The first bill of the day with a warehouse chosen gets a reminder message naming that
        // warehouse.
        if (isFirstSaleBill() && StringUtils.isNotEmpty(stockName)) {
            builderSave.setMessage(getString(R.string.msg_mess_save_firstremind, stockName));
        } else {
            builderSave.setMessage(R.string.msg_mess_save);
        }

        dialogSave = builderSave.create();

        // Online with a prepay check needed, the balance is fetched first, and saleBillHandler
        // then opens or blocks the dialog. Offline, showSaveDialog(true) blocks whenever the check
        // would be needed.
        if (Utils.checkNetWork(this)) {
            if (needCheckPrePayAmount()) {
                showProgressDialog();
                doGetAccountMoney(true);
            } else {
                showSaveDialog(false);
            }
        } else {
            showSaveDialog(true);
        }

    }

    /**
     * A check is needed only when negative prepayment is not allowed and some amount is paid from
     * a "pg" account.
     */
    private boolean needCheckPrePayAmount() {
        return !BillService.getInstance().isAllowNegativePrepayment() && getPrePayAmount() > 0;
    }

    /**
     * Returns the amount paid from a "pg" account. The second payment wins when its text is
     * non-empty, non-zero and "pg", and otherwise the first counts if it is "pg". Example: first
     * 50 "pg", second 20 "pg" gives 20. Neither "pg" gives 0.
     */
    private double getPrePayAmount() {
        double payXianJin = Utils.parseDouble(xianjin.getText().toString()); // 实付
        String xinjinAccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
        double ret1 = StringUtils.isNotEmpty(xianjin.getText().toString()) && "pg".equals(xinjinAccountType)
                ? payXianJin
                : 0;

        double payXianJin2 = Utils.parseDouble(tvPay2Num.getText().toString()); // 实付
        String xinjinAccountType2 = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
        // 第二支付方式金额有效时优先取之
        return StringUtils.isNotEmpty(tvPay2Num.getText().toString()) && !Utils.isZero(payXianJin2)
                && "pg".equals(xinjinAccountType2) ? payXianJin2 : ret1;
    }

    /**
     * Also returns when the dialog is already showing or the activity is finishing, so repeated
     * replies do not stack dialogs.
     */
    private void showSaveDialog(boolean isOffline) {
        if (isOffline && needCheckPrePayAmount()) {
            showToast(R.string.offline_preamount_not_nagetive);
            return;
        }

        if (dialogSave != null && dialogSave.isShowing() || this.isFinishing()) {
            return;
        }

        dialogSave.show();
    }

    /**
     * 储存单据
     */
    private void insertOrReplaceSaleBill() {
        // Every ordinary save stores the bill as a draft. Only callers with another state use the
        // overload.
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

	/**
	 * Copies the on-screen amounts into saleBill. A missing user or company id stops with a toast.
	 * The first payment falls back to the default account's tags. The second payment counts only
	 * when it has an account tag, and the deposit only when hh has one.
	 */
	private void insertOrReplaceSaleBill(int umState) {
		Long cid = AppCache.getInstance().getUser() == null ? null : AppCache.getInstance().getUser().getCid();
		if (cid == null) {
			showToast(R.string.msg_failed3);
			return;
		}
		saleBill.setCid(cid);
		Double xjNumDouble = null;
		Double pay2jNumDouble = null;
		Double hhNumDouble = null;

		String pay1Name = null;
		String pay1Type = null;
		Long pay1AccountId = null;
		String pay2Name = null;
		String pay2Type = null;
		Long pay2AccountId = null;
		try {
			if (null == xianjin.getTag(R.id.PAY_ACCOUNT_ID)) {
				xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
			}

			if (null == xianjin.getTag(R.id.PAY_ACCOUNT_TYPE)) {
				xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
			}

			xjNumDouble = Utils.parseDouble(xianjin.getText().toString());
			pay1Name = xianjinTv.getText().toString();
			pay1Type = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
			pay1AccountId = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);
			if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				pay2jNumDouble = Utils.parseDouble(tvPay2Num.getText().toString());
				pay2Name = tvPay2Lable.getText().toString();
				pay2Type = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
				pay2AccountId = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);

			}

			if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				Long preOrderAccountId = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
				hhNumDouble = Utils.parseDouble(hh.getText().toString());
				saleBill.setPreOrderAccountId(preOrderAccountId);
				saleBill.setPreOrderAmount(hhNumDouble);
			}

		} catch (Exception e) {
			Log.e("PreOrderBillActivity", "error = " + e.getMessage());
		}

		// All per-kind account fields are cleared, then refilled from the two payments by type.
		// The second payment is applied later, so when both are of the same type, such as cash 50
		// and cash 20, the cash fields end up with 20.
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
		if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
			saleBill.setPay1AccountName(pay1Name);
			saleBill.setPay1Amount(xjNumDouble);
			saleBill.setPay1AccountType(pay1Type);
			saleBill.setPay1AccountId(pay1AccountId);
			if ("c".equals(pay1Type))// 现金
			{
				saleBill.setCashAccountId(pay1AccountId);
				saleBill.setCashAmount(xjNumDouble);
			}

			// 转账
			if ("b".equals(pay1Type)) {
				saleBill.setBankAccountId(pay1AccountId);
				saleBill.setBankAmount(xjNumDouble);
			}

			// 其他
			if ("o".equals(pay1Type)) {
				saleBill.setOtherAccountId(pay1AccountId);
				saleBill.setOtherAmount(xjNumDouble);
			}
			// 预付账款
			if ("pg".equals(pay1Type)) {
				saleBill.setPrepayAccountId(pay1AccountId);
				saleBill.setPrepayAmount(xjNumDouble);
			}

		}
		if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())) {
			saleBill.setPay2AccountName(pay2Name);
			saleBill.setPay2Amount(pay2jNumDouble);
			saleBill.setPay2AccountType(pay2Type);
			saleBill.setPay2AccountId(pay2AccountId);
			if ("c".equals(pay2Type))// 现金
			{
				saleBill.setCashAccountId(pay2AccountId);
				saleBill.setCashAmount(pay2jNumDouble);
			}

			// 转账
			if ("b".equals(pay2Type)) {
				saleBill.setBankAccountId(pay2AccountId);
				saleBill.setBankAmount(pay2jNumDouble);
			}

			// 其他
			if ("o".equals(pay2Type)) {
				saleBill.setOtherAccountId(pay2AccountId);
				saleBill.setOtherAmount(pay2jNumDouble);
			}
			// 预付账款
			if ("pg".equals(pay2Type)) {
				saleBill.setPrepayAccountId(pay2AccountId);
				saleBill.setPrepayAmount(pay2jNumDouble);
			}

		}

		saleBill.setType(billType);

		// Rebuilds selectedAccounts from the payment fields just written, plus the deposit when hh
		// is tagged.
		setPayAccount();

		// Paid amount is first plus second payment plus deposit. Example: 60 + 0 + 10 gives 70.
		double nowPaidAmount2 = Utils.addTwoDouble(Utils.addTwoDouble(xjNumDouble, pay2jNumDouble), hhNumDouble);
		saleBill.setPaidAmount(nowPaidAmount2);
		saleBill.setNowPaidAmount(nowPaidAmount2);

		double totalAmount = Utils.parseDouble(heji.getText().toString());
		saleBill.setTotalAmount(totalAmount);
		double discountAmount = Utils.parseDouble(yh.getText().toString());
		saleBill.setDiscountAmount(discountAmount);
		saleBill.setNowDiscountAmount(discountAmount);
		double leftAmount = Utils.parseDouble(qk.getText().toString());
		saleBill.setLeftAmount(leftAmount);
		saleBill.setNowLeftAmount(leftAmount);
		if (seCustomer.getTag() != null) {
			Long consumerId = Utils.parseLong(seCustomer.getTag().toString());
			saleBill.setConsumerId(consumerId);
		}

		String consumerName = seCustomer.getText().toString();
		saleBill.setConsumerName(consumerName);
		saleBill.setRemark(tv_all_remark.getText().toString());

		// 备注附件，保存状态
		updateRemarkState();

		saleBill.setState(umState);
		// After-discount amount is total minus discount, so 100 and 20 give 80.
		saleBill.setAfterDiscountAmount(Utils.parseDouble(heji.getText().toString()) - Utils.parseDouble(yh.getText().toString()));

		// 汇总的情况不存
		if (saleBill.getId() == null && !isBillSummary()) {
			// Only a bill without a database id is inserted here, and never in summary mode.
			// Changes to a bill that already has an id stay in memory.
			saleBillDao.insertOrReplace(saleBill);
		}

	}

	private void insertOrReplaceSaleBillDetail(SaleBillDetail detail) {
		// Makes sure the bill exists before the row is linked. New rows take the bill's own number
		// and lid when editing a stored bill, or the first-add number and lid of a draft.
		createSaleBill();
		// 新明细关联所属单据的编号和lid
		if (detail.getId() == null) {
			if (lidForUpdate != -1) {
				detail.setBillNo(saleBill.getBillNo());
				detail.setLbillId(saleBill.getLid());
			} else {
				detail.setBillNo(billNo4FirstAdd);
				detail.setLbillId(lid4FirstAdd);
			}
		}
		// Summary bills are not stored locally, so the row keeps no database id.
		if (isBillSummary()) {
			return;
		}
		Long id = saleBillDetailDao.insertOrReplace(detail);
		detail.setId(id);
	}

	/**
	 * Summary mode and rows without an id are skipped.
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

	private void updateDetailHttpParams(SaleBillDetail saleBillDetail) {
		// Return rows on a NORMAL bill are sent with negative quantity and amount. Taking the
		// absolute value first means 3 and −3 both become −3.
		if (billType == Constants.BillType.NORMAL.getValue() && saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) { // 普通退货应为负值
			if (saleBillDetail.getQuantity() != null)
				saleBillDetail.setQuantity(-1 * Utils.getAbsDouble(saleBillDetail.getQuantity()));
			if (saleBillDetail.getSubAmount() != null)
				saleBillDetail.setSubAmount(-1 * Utils.getAbsDouble(saleBillDetail.getSubAmount()));
		}
		// 口味明细
		updateTasteDetailHttpParams(saleBillDetail.getGoodsTasteDetail(), saleBillDetail);

		updateDetailAttachmentNum(saleBillDetail);

	}

	/**
	 * A count of 0 is sent as null.
	 */
	private void updateDetailAttachmentNum(SaleBillDetail saleBillDetail) {
		if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum() == 0) {
			saleBillDetail.setDetailAttachmentNum(null);
		}
	}

	/**
	 * 口味明细的提交参数处理，没有口味明细时清空
	 */
	private void updateTasteDetailHttpParams(List<GoodsTasteDetail> details, SaleBillDetail detail) {
		// Taste quantities of a NORMAL return are negated the same way as the row. An empty taste
		// list is replaced by null.
		if (details != null && !details.isEmpty()) {
			if (billType == Constants.BillType.NORMAL.getValue() && detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) { // 普通退货应为负值
				for (GoodsTasteDetail tasteDetail : details) {
					tasteDetail.setNum(-1 * Utils.getAbsDouble(tasteDetail.getNum()));
					tasteDetail.setOrigNum(-1 * Utils.getAbsDouble(tasteDetail.getOrigNum()));
				}
			}
		} else {
			detail.setGoodsTasteDetail(null);
		}
	} // 调用最频繁的单子

	/**
	 * The per-kind account fields are cleared before posting. The payments then travel in the
	 * accounts list that save() sets.
	 */
	public void clearValueForHttpPost() {
		saleBill.setCashAccountId(null);
		saleBill.setCashAmount(null);
		saleBill.setBankAccountId(null);
		saleBill.setBankAmount(null);
		saleBill.setOtherAccountId(null);
		saleBill.setOtherAmount(null);
		saleBill.setPrepayAccountId(null);
		saleBill.setPrepayAmount(null);
	}

	/**
	 * 校验当前客户的欠款是否有效
	 */
	private boolean isValidDebtSale() {
		// Checks the entered debt in the qk view against the chosen customer's limit.
		return SaleBillService.getInstance().isValidDebt(seCustomer, qk, true);
	}

	/**
	 * Validates, then prepares every row: sequence number, company id, a default remark for
	 * zero-amount rows and "1970-01-01" for a missing production date. Each row is updated locally
	 * before its sign is adjusted for the request, so the database keeps the unsigned values.
	 */
	public void save() {
		UMonEventValue("order_goods_bill_commit", 43);// 订货开单提交计数
		if (inputParamsIsNotOk())
			return;
		int i = 0;
		for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
			saleBillDetail.setSeq(i++);
			saleBillDetail.setCid(AppCache.getInstance().getUser().getCid());
			if (Utils.isZero(saleBillDetail.getSubAmount())) {
				if (StringUtils.isEmpty(saleBillDetail.getRemark())) {
					saleBillDetail.setRemark(getString(R.string.msg_add_product));
				}
			}
			if (saleBillDetail.getProductionDate() == null) {// 生产日期没选择默认为 "1970-01-01"
				saleBillDetail.setProductionDate("1970-01-01");
			}
			saleBillDetailDao.update(saleBillDetail);
			updateDetailHttpParams(saleBillDetail);
		}
		// 销售明细
		saleBill.setDetails(listSaleBillDetails);
		Api.ACTION action = Api.ACTION.ADDPREORDERBILL;

		// 添加经纬度
		requestLocation();
		clearValueForHttpPost();
		// The deposit is taken out of the request body and kept aside. It is put back only after a
		// successful reply.
		Long preOrderAccountId = saleBill.getPreOrderAccountId();
		Double hhNumDouble = saleBill.getPreOrderAmount();
		saleBill.setPreOrderAccountId(null);
		saleBill.setPreOrderAmount(null);

		String now = Utils.getTodayDateTimeStr();
		saleBill.setWorkTime(now);
		saleBill.setSubmitTime(now);
		// 设置支付账户信息到订单
		saleBill.setAccounts(getPayAccount());
		// A payment account without an id stops the upload with a message.
		if(SaleBillService.getInstance().checkAccountIdIsNull(saleBill.getAccounts())){
			showToast("当前支付账户有误，请重新修改支付账户", true);
			return;
		}
		saleBill.setSettleConsumerId(saleBill.getConsumerId());
		
		HttpUtils.post(action, new AbstractResult(this) {
			@Override
			public void onBefore(Request request) {
				showProgressDialog();
			}

			@Override
			public void onFailure(Call call, Exception e) {
				// A network failure regenerates the bill's UUID, so a retry is not treated by the
				// server as a duplicate.
				dismissProgressDialog();
				showToast(R.string.net_error_not_support_offine_commit_bill, true);
				// 重新生成单据uuid
				SaleBillService.getInstance().updateSaleBillUuid(saleBill);
			}

			@Override
			public void onResponse(ResultRsp rsp) {
				dismissProgressDialog();
				String info = rsp.getInfo();
				// A rejected submit is logged and shown. A UUID the server already knows is
				// regenerated, and the bill is flagged so its state can be reset, then saved as a
				// draft again.
				if (!rsp.isResult()) {
					EventLogUtils.addSubmitErrorEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(),
							EventLogUtils.getModuleByBillType(saleBill.getType()));
					showToast(info, true);
					String retCode = rsp.getErrCode();
					// 服务器已存在该uuid时重新生成
					if (Constants.ServerRetCode.UUID_EXSIT.getValue().equals(retCode)) {
						SaleBillService.getInstance().updateSaleBillUuid(saleBill);
					}

					saleBill.isSupportResetOrderState = true;
					insertOrReplaceSaleBill();
				} else {
					EventLogUtils.addSubmitSucEventValue(String.valueOf(saleBill.getConsumerId()), saleBill.getBillNo(), saleBill.getSubmitTime(),
							EventLogUtils.getModuleByBillType(saleBill.getType()));
					// On success the server id and time are stored, the bill becomes SUBMIT, and
					// the deposit removed before the request is restored before the row is
					// updated. An id that cannot be read leaves the local row unchanged.
					JSONObject data = (JSONObject) rsp.getRetData();
					Long serId = null;
					String currTime = null;
					try {
						currTime = JsonUtils.getString(data, "currTime", "");
						serId = data.getLong("id");
					} catch (JSONException e) {
						Log.e("PreOrderBillActivity", "error = " + e.getMessage());
					}

					if (serId != null) {
						// 保存服务端返回的serId
						saleBill.setSerid(serId);
						if (StringUtils.isNotEmpty(currTime)) {
							saleBill.setWorkTime(currTime);
							saleBill.setOperTime(currTime);
							saleBill.setApproveTime(currTime);
						}
						saleBill.setState(Constants.BillState.SUBMIT.getValue());
						saleBill.setPreOrderAccountId(preOrderAccountId);
						saleBill.setPreOrderAmount(hhNumDouble);
						saleBillDao.update(saleBill);
						printOpLog("提交订货单结束->serId" + serId + ',' + saleBill.getBillNo());
					}
					showToast(info);			
					KeyBoardUtils.closeKeybord(goodsSearch, mContext); // 关闭键盘
					// 支持设置是否自动打印
					if (AppCache.isAutoPrint(Constants.BillType.PRE_ORDER.getValue()) && isPrintAvailable()) {
						// Auto-print runs only when it is enabled for pre-orders and the printer
						// is available, then the screen closes.
						doPrint();
					}
					finish();
				}
			}
		}, saleBill);
	}

    /**
     * 检查输入参数是否合法
     */
    private boolean inputParamsIsNotOk() {
        // customer not null
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return true;
        }
        // After the customer check the rules run in a fixed order, and the first failure shows its
        // message and returns true. The warehouse id is cleared here for the request.
        saleBill.setWarehouseId(null);
        if (listSaleBillDetails.size() == 0) {
            showToast(R.string.msg_salebill_error3);
            return true;
        }
        // Prepayment payments may not exceed the balance fetched from the server when negative
        // prepayment is off.
        if (!BillService.getInstance().isAllowNegativePrepayment()) {
            // 不允许负预收款时，预收款支付不能超过剩余金额
            if ("pg".equals(saleBill.getPay1AccountType())) {
                if (saleBill.getPay1Amount() > 0
                        && saleBill.getPay1Amount() > getConsumerMoreRetData.getPrePayAmount()) {
                    showToast("预收款支付金额不能大于剩余金额");
                    return true;
                }
            }
            if ("pg".equals(saleBill.getPay2AccountType())) {
                if (saleBill.getPay2Amount() > 0
                        && saleBill.getPay2Amount() > getConsumerMoreRetData.getPrePayAmount()) {
                    showToast("预收款支付金额不能大于剩余金额");
                    return true;
                }
            }
        }
        // A non-zero discount needs the discount right, and a negative discount is refused.
        if (!RightManger.isButtonRight_discount(Constants.BillType.PRE_ORDER.getValue())
                && Utils.isNotZero(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_nodiscount_right);
            return true;
        }
        if (Utils.isNegativeNumber(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_no_discount_not_negative);
            return true;
        }
        if (!RightManger.isButtonRight_debt(billType)
                && Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_right);
            return true;
        }
        if (Utils.isNegativeNumber(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_not_negative);
            return true;
        } else {
            // Offline, a debt for a customer with a debt limit is refused, since the limit cannot
            // be checked. Online, the limit is checked through isValidDebtSale.
            if (!Utils.checkNetWork(this)) {
                if (Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
                    if (SaleBillService.getInstance().hasSetDebt(seCustomer)) {
                        String customerName = SaleBillService.getInstance().showDebtInfo(seCustomer.getTag().toString());
                        showToast(customerName + "有欠款限额，请在网络条件良好或者不欠款的情况下开单");
                        return true;
                    }
                }
            } else {
                if (!isValidDebtSale()) {// 校验欠款额度
                    return true;
                }
            }

        }
        // The total is capped at 9.99999999999E09 and must not be negative.
        if (Double.parseDouble(heji.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_salebill_error6);
            return true;
        }
        if (Utils.isNegativeNumber(Double.parseDouble(heji.getText().toString()))) {
            showToast(R.string.msg_salebill_error7);
            return true;
        }
        Double yhmoney = Utils.parseDouble(yh.getText().toString());
        Double qkmoney = Utils.parseDouble(qk.getText().toString());
        Double xianjinmoney = Utils.parseDouble(xianjin.getText().toString());
        Double pay2money = Utils.parseDouble(tvPay2Num.getText().toString());
        Double hejimoney = Utils.parseDouble(heji.getText().toString());
        // Payments, debt and discount are summed as BigDecimal and must equal the total exactly.
        // With total 100, 60 + 10 + 0 + 30 passes, while 60 + 10 + 0 + 29 fails. The deposit is
        // not part of this sum.
        double total = Utils.toBigDecimal(xianjinmoney).add(Utils.toBigDecimal(qkmoney))
                .add(Utils.toBigDecimal(pay2money)).add(Utils.toBigDecimal(yhmoney)).doubleValue();
        if (total == hejimoney.doubleValue()) {
            return false;
        } else {
            showToast(R.string.msg_preorderbill_consistency);
            return true;
        }
    }

    private void processSearch(String searchText) {
        processSearch(searchText, SEARCH_EVENT);
    }

    private void processSearchOnScanedCodeEvent(String searchText) {
        processSearch(searchText, SCANEDCODE_EVENT);
    }
    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(PreOrderBillActivity.this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", searchText);
        intent.putExtra("billType", Constants.BillType.PRE_ORDER.getValue());
        startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
    }
    /**
     * A null text falls back to the search field, and blank text opens the picker without a
     * search. One local match opens the add dialog directly. No match from a scan offers to create
     * the goods when the user has that right. Every other case opens the picker with the text
     * searched.
     */
    private void processSearch(String searchText2, final int event) {
        String searchText = searchText2;
        if (searchText == null) {
            searchText = goodsSearch.getText().toString();
        }
        if (StringUtils.isBlank(searchText)) {
            searchText = "";
        }
        if (StringUtils.isEmpty(searchText)) {// 搜索内容为空
            startSelectGoodsActivity(searchText, false);
            return;
        }

        final String tempSearchText = searchText;
        // The search runs on local data, and the callback decides how to continue.
        SelectGoodsService s = new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {

            @Override
            public void onDatacomplete(List<Goods> list) {
                if (1 == list.size()) {
                    initAddGoodsDialog(list);
                } else {
                    searchTextTemp = tempSearchText;
                    if (list.size() == 0 && SCANEDCODE_EVENT == event) {// 扫描的条码不存在
                        if (RightManger.hasDocProduct()) {
                            builderAddGoods.setMessage(
                                    PreOrderBillActivity.this.getString(R.string.msg_to_add_googs, searchTextTemp));
                            dialogAddGoods = builderAddGoods.create();
                            dialogAddGoods.show();

                            dialogAddGoods
                                    .getButton(AlertDialog.BUTTON_POSITIVE)
                                    .setTextColor(ContextCompat.getColor(PreOrderBillActivity.this,
                                            R.color.titleback));
                            dialogAddGoods.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                                    ContextCompat.getColor(PreOrderBillActivity.this, R.color.titleback));
                        }else{
                            Toast.makeText(PreOrderBillActivity.this, PreOrderBillActivity.this.getString(R.string.msg_noright_addgoodfile, tempSearchText), Toast.LENGTH_SHORT).show();

                        }
                    } else {
                        startSelectGoodsActivity(tempSearchText, true);
                    }
                }
            }
        });
        s.getLoclData(searchText);
    }

    /**
     * Needs a customer. The keyboard is closed, then the camera permission is requested or the
     * scanner opens.
     */
    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        if (seCustomer.getTag() == null
                || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        if (goodsSearch != null) {
            // 关闭键盘
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, Constants.REQUEST_CAMERA);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    /**
     * Only the camera request is handled here. A granted result opens the scanner, and a refusal
     * shows the permission dialog. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
        case Constants.REQUEST_CAMERA: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // An empty result array, as after a cancelled request, counts as refused.
                toZBarCodeCaptureActivity();
            } else {
            	DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
            }
            return;
        }
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back runs the same close path as the back button, so the keyboard is closed and the exit
     * animation is applied.
     */
    @Override
    public void onBackPressed() {
        finishthis();
    }

    /**
     * Editable bills get the pay, discount (with the right), remark and clear menu items. Clicks
     * are matched by item title, so a title change in resources changes which branch runs.
     */
    private void initData() {
        if (isSupportModify
                || (saleBill != null && saleBill.getState() == Constants.BillState.DRAFT.getValue())) {
            titlePopup.addAction(
                    new ActionItem(this, getString(R.string.text_pay_new), R.drawable.icon_item_card));
            if (RightManger.isButtonRight_discount(Constants.BillType.PRE_ORDER.getValue())) {
                titlePopup.addAction(
                        new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
            }
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark),
                    R.drawable.icon_item_remark));
            titlePopup.addAction(
                    new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_pay_new))) {
                        UMonEventValue("order_goods_bill_pay", 46);
                        // 收款
                        payNew();
                    } else if (item.mTitle.equals(getString(R.string.text_qiank))) {
                        viewNum2.setText(qk.getText());
                        customDialog2.show();
                    } else if (item.mTitle.equals(getString(R.string.text_youhui))) {
                        // 优惠
                        UMonEventValue("order_goods_bill_discount", 45);
                        customDialog3.show();
                    } else if (item.mTitle.equals(getString(R.string.text_all_remark))) {
                        // 备注
                        UMonEventValue("order_goods_bill_remark", 48);
                        remark();
                    } else if (item.mTitle.equals(getString(R.string.text_delete_bill))) {
                        // 清空
                        UMonEventValue("order_goods_bill_clear", 42);
                        // Clearing asks for confirmation, then deletes all rows through doClear.
                        DialogHelper.showDialog(mContext, getString(R.string.msg_clear_salebill),
                                view -> doClear());
                    } else if (item.mTitle.equals(getString(R.string.text_print))) {
                        // 打印
                        UMonEventValue("order_goods_bill_print", 47);
                        print();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        showDeleteDialog();
                    }
                }
            });
        } else {// summary single bill
        	// Read-only bills get red-dash items only when submitted and not opened from a
        	// summary. The print item is appended once.
        	if(!isBillSummary() && isBillSubmit()){
        		addRedMenu();
        	}
        	addPrintMenu();
            titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
                @Override
                public void onItemClick(ActionItem item, int position) {
                    if (item.mTitle.equals(getString(R.string.text_print))) {
                        // 打印
                        print();
                    } else if (item.mTitle.equals(getString(R.string.text_red))) {
                    	isDoRedMod = false;
                        showRedRemark(redRemarkHandler);
                    } else if (item.mTitle.equals(getString(R.string.text_red_mod))) {
                        // Red-and-modify is refused while a draft with rows exists for this type,
                        // since the copy would become that draft.
                        if (SaleBillService.getInstance().hasDraftDetailList(billType)) {
							showToast(R.string.error_copy_draft);
						}else{
                    		isDoRedMod = true;
                        	showRedRemark(redRemarkHandler);
                        }
                    } else if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {
                    	// Copying a red-dashed bill opens it as a new draft and closes this
                    	// screen.
                    	copyOnRedDashed();
                    	finishThis();
                    } else if (item.mTitle.equals(getString(R.string.text_delete))) {
                        showDeleteDialog();
                    }
                }
            });
        }
    }

    /**
     * 收款
     */
    @SuppressLint("HandlerLeak")
    private void payNew() {
        // Hands the payment views to BillService's pay dialog, which edits their texts and tags
        // directly. Message 6000 saves the bill with the new values.
        if (saleBill == null) {
            showToast("数据错误,请返回重试");
            return;
        }
        Map<String, Object> payParams = new HashMap<String, Object>();
        payParams.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
        payParams.put("billType", billType);
        payParams.put("consumer", seCustomer);// 客户
        payParams.put("consumerId", seCustomer.getTag() != null ? Utils.parseLong(seCustomer.getTag().toString()) : 0L
                );// 客户ID
        // 收款界面辅助工具
        SaleBillService.PayView payView = new SaleBillService.PayView();
        payView.setDebtMoney(qk);
        payView.setDebt_lable(qkTv);
        payView.setDiscountMoney(yh);
        payView.setDiscount_lable(yhTv);
        payView.setPayAMoney(xianjin);
        payView.setPayA_accountName(xianjinTv);
        payView.setPayBMoney(tvPay2Num);
        payView.setPayB_accountName(tvPay2Lable);
        payView.setSumMoney(heji);
        BillService billService = BillService.getInstance();
        billService.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(), saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
        billService.showPayDialog_sale_reject(this, payView, payParams, new CommonHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 6000:
                    insertOrReplaceSaleBill();
                    break;
                }
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Deletes the summary bill on the server. Message 35 closes the screen, 36 shows the server
     * text and 37 reports a network error.
     */
    @SuppressLint("HandlerLeak")
    private void showDeleteDialog() {
        DialogHelper.showDialog(this,
                "确定删除该单据吗?",
                new DialogChooseView.ClickListener() {
                    @Override
                    public void onClick(DialogChooseView dialog) {
                        CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType),
                                lidForUpdate, new CommonHandler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        switch (msg.what) {
                                            case 35:
                                                finishThis();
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
                                });
                    }
                });
    }
    
    /**
     * Opens the copy as a draft only when the service reports success.
     */
    private void copyOnRedDashed() {
        if (SaleBillService.getInstance().copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }

    }

	/**
	 * A red-flagged bill only offers copying. Any other bill offers red dash and red-and-modify.
	 */
	private void addRedMenu() {
		if(saleBill == null){
			return;
		}
		if(saleBill.getRedFlag() == 1){
			titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
		}else{
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_red_mod), R.drawable.icon_redmod));
		}
	}
    /**
     * A null state makes equals throw, so this needs a bill with a state set.
     */
    private boolean isBillSubmit(){
    	if(saleBill == null){
    		return false;
    	}
    	return saleBill.getState().equals(Constants.BillState.SUBMIT.getValue());
    }
	/**
	 * Marks the bill red. A locally stored bill is updated by key. A summary bill looks up its
	 * local copy by bill number, UUID and company id, and flags it only when found.
	 */
	@SuppressWarnings("unused")
	private void updateRedFlag() {
		saleBill.setRedFlag(1);
        if (!isBillSummary()) {
        	if(saleBillDao.load(saleBillDao.getKey(saleBill)) != null){
        		saleBillDao.update(saleBill);
        		return;
        	}
        } 
        if(isBillSummary()){
        	SaleBill updateSaleBill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), String.valueOf(saleBill.getCid()));
        	if(updateSaleBill != null){
        		updateSaleBill.setRedFlag(1);
        		saleBillDao.update(updateSaleBill);
        	}
        }
	}
	/**
	 * Starts this screen again without a lid, so it opens the draft of this bill type.
	 */
	private void gotoDraftActivity() {
		Intent intent = new Intent(PreOrderBillActivity.this, PreOrderBillActivity.class);
		intent.putExtra("billType", billType);
		startActivity(intent);
	}
    /**
     * The remark dialog sends its result to the given handler, which starts the red-dash check.
     */
    private void showRedRemark(Handler handler) {
        View layout = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = (InputEditText) layout.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this,getString(R.string.text_input_redremark), "", layout,
                66, handler);

    }
    /**
     * Closes the remark dialog, then asks the user to confirm the server's message before dashing
     * anyway.
     */
    private void showConfirmRedRemarkDialog(String msg){
        redDialog.dismiss();
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this).setTitle(msg);
        mDialog.setNegativeButton(R.string.text_cancel, null);
        mDialog.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doRedRemark();
            }
        });
        AlertDialog mAlertDialog = mDialog.create();
        mAlertDialog.show();
    }
    /**
     * Stops when the remark fails the service's check. Otherwise it sends the stock check for the
     * red dash, whose reply goes to redDashHandler.
     */
    private void doRedRemark(){
        showProgressDialog();
        if(!SaleBillService.getInstance().isRedRemark(redRemark, this)){
        	dismissProgressDialog();
            return;
        }

        String redRemarks = redRemark.getText().toString();
        BillService.getInstance().checkStockForRedByBillID(this,saleBill.getSerid(),Constants.BillType.PRE_ORDER.getValue(), redRemarks,redDashHandler);
        redDialog.dismiss();
    }

	/**
	 * Adds print only when the last item is not already print, so repeated calls leave one entry.
	 */
	private void addPrintMenu() {
		int itemCount = titlePopup.getItemCount();
		if(itemCount >0) {
			if (!getString(R.string.text_print).equals(titlePopup.getAction(itemCount-1).mTitle)) {
				titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
			}
		}else{
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
		}
	}

    /**
     * Handles customer, goods, payment-account and scan results. The total-quantity footer is
     * refreshed after any result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null && Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
            String customerId = data.getStringExtra("id");
            String customerName = data.getStringExtra("name");
            // The tag now holds the id as a String, which the other checks accept since they use
            // toString.
            seCustomer.setTag(customerId);
            seCustomer.setText(customerName);
            LoadCache();
            // A new or changed customer marks the rows for reset on the next account-money reply,
            // then the bill is created and saved with that customer.
            if (saleBill == null || saleBill.getConsumerId() == null || !saleBill.getConsumerId().equals(Long.valueOf(customerId))) {
                needResetDetails = true;
            }
            // 刷新帐户金额
            doGetAccountMoney(false);
            createSaleBill();
            insertOrReplaceSaleBill();
        }
        if (data != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.GOODS_RESULTCODE) {
            LoadCache();
            String goodsList = data.getStringExtra("json");
            // Picked goods come as JSON and are sorted by sortTimestamp, oldest first. Entries
            // without a timestamp compare as equal.
            List<Goods> chooseProdList = gson.fromJson(goodsList, new TypeToken<List<Goods>>() {
            }.getType());

            if (chooseProdList != null && !chooseProdList.isEmpty()) {

                // 根据按照添加时间排序
                Collections.sort(chooseProdList, new Comparator<Goods>() {
                    @Override
                    public int compare(Goods arg0, Goods arg1) {
                        if(arg0.getSortTimestamp() != null && arg1.getSortTimestamp() != null){
                            return Long.compare(arg0.getSortTimestamp(), arg1.getSortTimestamp());
                        }
                        return 0;
                    }
                });
            }
            initAddGoodsDialog(chooseProdList);
            // 创建订单
            createSaleBill();
        }
        // 添加收款
        if (Constants.PAY_ACCOUNT_SELECT == resultCode) {
            // The payment-account picker result is loaded into the pay views by BillService.
            BillService.getInstance().loadSelectPayType(this, data);
        }

        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String result = CameraHelper.getScanResult(data);
            if (result != null) {
                // Scan results need a customer, and the bill is created before the code is
                // searched.
                if(seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())){
                    showToast(R.string.msg_salebill_error1);
                    return;
                }
                //创建订单
                createSaleBill();
                //开始根据扫码结果加商品
                processSearchOnScanedCodeEvent(result);
            }
        }
        // 更新总数量
        doLoadTotalquantity();
    }

    /**
     * 添加商品弹出框
     *
     * @param goodsList
     */
    private void initAddGoodsDialog(final List<Goods> goodsList) {
        // Takes goods from the front of the given list, one per dialog. When a dialog closes, the
        // next one opens 500 ms later, and an empty list ends the chain by refocusing the search
        // field. The list passed in is emptied as it goes.
        if (null == goodsList || goodsList.size() == 0) {
            goodsSearch.requestFocus();
            KeyBoardUtils.closeKeybord(goodsSearch, this);
            return;
        }

        final Goods goods = goodsList.remove(0);
        if (null == goods) {
            return;
        }

        // 查询商户信息，获取tag中的id
        Long customerId = Long.valueOf(seCustomer.getTag().toString());
        // The customer is read from the view tag for the dialog's price plan, so a customer must
        // be chosen before this runs.
        Consumer consumer = consumerDao.queryById(customerId);
        final AddGoodsDialogForPreOrder addGoodsDialog = new AddGoodsDialogForPreOrder(PreOrderBillActivity.this, goods, goodsMap,
                saleBillDetailDao, consumer, goodsPricePlanDao);
        String warehouseId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : "";
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            addGoodsDialog.setStockName(tvSelectck.getText().toString() + ": ");
        }
        addGoodsDialog.setWarehouseId(warehouseId);
        addGoodsDialog.setGoodsId(String.valueOf(goods.getId()));
        addGoodsDialog.setSaleBillDetailList(listSaleBillDetails);

        final AlertDialog alertDialog = addGoodsDialog.initAddGoodsDialog(goods.getPkgUnitName(),
                goods.getBaseUnitName(), goods.getMidUnitName(), billType, productionDatehandler);

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {

                /** 延迟后弹出下一个商品的对话框 **/
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initAddGoodsDialog(goodsList);

                    }
                }, 500);

            }
        });

        // Warns when the goods already has a row on the bill, but still lets it be added.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (SaleBillService.getInstance().isDuplicatedGood(goods.getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });

        try {
            alertDialog.show();
        } catch (Exception e) {
            Log.e("PreOrderBillActivity", "error = " + e.getMessage());
        }

        addGoodsDialog.getIvProductDate().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                doShowSelectProductDate(stockList, alertDialog, addGoodsDialog);
            }
        });

        // Focus goes to the package quantity, or to the base quantity when the goods has no
        // package unit.
        if (StringUtils.isEmpty(goods.getPkgUnitName())) {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMinNum(), this);
            addGoodsDialog.getEtMinNum().requestFocus();
        } else {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMaxNum(), this);
            addGoodsDialog.getEtMaxNum().requestFocus();
        }

    }

    /**
     * 添加商品明细
     */
    public boolean doAddGood(final AddGoodsDialogForPreOrder addGoodsDialog, final Goods goods) {
        // Public entry that reads the given add dialog's fields, validates them and creates up to
        // six rows in this order: package, middle, base, package gift, middle gift, base gift. At
        // least one quantity is required. Each filled quantity must be non-zero, and sale
        // quantities also need a price.
        String firstNum = addGoodsDialog.getEtMaxNum().getText().toString();
        String firstPrice = addGoodsDialog.getEtMaxPrice().getText().toString();
        String secondNum = addGoodsDialog.getEtMinNum().getText().toString();
        String secondPrice = addGoodsDialog.getEtMinPrice().getText().toString();
        String givedNum1 = addGoodsDialog.getEtGivedNum().getText().toString();
        String givedNum2 = addGoodsDialog.getEtGivedNum2().getText().toString();
        String midNum = addGoodsDialog.getEtMidNum().getText().toString();
        String midPrice = addGoodsDialog.getEtMidPrice().getText().toString();
        String midgivedNum = addGoodsDialog.getEtMidgivedNum().getText().toString();

        String midRemark = addGoodsDialog.getEtMidRemark().getText().toString();
        String midGivedRemark = addGoodsDialog.getEtMidgivedRemark().getText().toString();

        String firstSubAmount = addGoodsDialog.getEtPkgSubAmount().getText().toString();
        String midSubAmount = addGoodsDialog.getEtMidSubAmount().getText().toString();
        String secondSubAmount = addGoodsDialog.getEtBaseSubAmount().getText().toString();
        SaleBillDetail.GoodState goodState = addGoodsDialog.getGoodState();

        if (StringUtils.isEmpty(firstNum) && StringUtils.isEmpty(secondNum) && StringUtils.isEmpty(givedNum1)
                && StringUtils.isEmpty(givedNum2) && StringUtils.isEmpty(midNum) && StringUtils.isEmpty(midgivedNum)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        if (StringUtils.isNotEmpty(firstNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(firstNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            // 判断价格是否为空
            if (StringUtils.isEmpty(firstPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(midNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            // 判断价格是否为空
            if (StringUtils.isEmpty(midPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(secondNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(secondNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }

            // 判断价格是否为空
            if (StringUtils.isEmpty(secondPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum1)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(givedNum1)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(midgivedNum)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(midgivedNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            // 判断数量是否为0
            if (0 == Utils.parseDouble(givedNum2)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String productionDate = null;

        // 判断是否需要输入生产日期
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState())) {
            String inputProductionDate = addGoodsDialog.getEtProductDate().getText().toString();
            if (!SaleBillService.getInstance().validateInputProductDate(inputProductionDate)) {
                Toast.makeText(this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            productionDate = Utils.parseDate(Utils.parseDateFormat(inputProductionDate, "yyyyMMdd"), "yyyy-MM-dd");
        }

        // 检查库存

        Double orderTotalNum = 0D;
        // Pre-order return stock check in base units. Example: package 2 at factor 12 plus base 5
        // plus an existing pre-order row of 1 at factor 12 gives 41. That exceeds a left quantity
        // of 40, so the add is refused. A null factor counts the quantity as base units.
        if(addGoodsDialog.getIsBack() == 1){
            if (StringUtils.isNotEmpty(firstNum)) {
                Double num = Utils.parseDouble(firstNum);
                if(goods.getUnitFactor() == null){
                    orderTotalNum += num;
                } else {
                    orderTotalNum += num * goods.getUnitFactor();
                }
            }
            if (StringUtils.isNotEmpty(secondNum)) {
                Double num = Utils.parseDouble(secondNum);
                orderTotalNum += num;
            }
            if (StringUtils.isNotEmpty(midNum)) {
                Double num = Utils.parseDouble(midNum);
                if(goods.getMidUnitFactor() == null){
                    orderTotalNum += num;
                } else {
                    orderTotalNum += num * goods.getMidUnitFactor();
                }
            }
            if(listSaleBillDetails != null && listSaleBillDetails.size() > 0){
                for(SaleBillDetail detail : listSaleBillDetails){
                    if(detail.isPreOrder() && goods.getId().equals(detail.getGoodsId())){
                        Double unitFactor = detail.getCurrUnitFactor() == null ? 1 : detail.getCurrUnitFactor();
                        orderTotalNum += detail.getQuantity() * unitFactor;
                    }
                }
            }
            if (orderTotalNum > addGoodsDialog.getPreOrderStock().getLeftQuantity()) {
                Toast.makeText(this, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        if (StringUtils.isNotEmpty(firstNum)) {
            // Each row is added to the list, scrolled into view and stored at once, so a later
            // failure leaves earlier rows saved.
            SaleBillDetail first = new SaleBillDetail();
            // 商品状态
            first.setGoodState(goodState.getValue(), billType);
            // 生产日期
            first.setProductionDate(productionDate);
            first.setProductionDateState(goods.getProductionDateState());
            first.setGoodsId(goods.getId());
            first.setGoodsName(goods.getName());
            first.setQuantity(Utils.parseDouble(firstNum));
            first.setCurrUnitName(goods.getPkgUnitName());
            // 箱单位
            first.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            first.setBaseUnitName(goods.getBaseUnitName());
            // 原价
            first.setOrigPrice(addGoodsDialog.getMaxPriceByGetPrice());
            // 售价
            first.setRealPrice(Double.parseDouble(firstPrice));
            // 临时售价
            first.setTempRealPrice(Utils.parseDouble(secondPrice));
            // 箱批发价
            first.setPkgWholesale(goods.getPkgWholesale());
            // 瓶批发价
            first.setBaseWholesale(goods.getBaseWholesale());
            // 瓶条形码
            first.setBarcode(goods.getBaseBarcode());
            // 商品当前换算量
            first.setCurrUnitFactor(goods.getUnitFactor());
            // 包装换算量
            first.setUnitFactor(goods.getUnitFactor());
            // 单行备注
            first.setRemark(addGoodsDialog.getMaxRemark().getText().toString());
            first.setBaseBarcode(goods.getBaseBarcode());
            first.setPkgBarcode(goods.getPkgBarcode());
            first.setCurrUnitFactorName(goods.getUnitFactorName());

            first.setIsBack(addGoodsDialog.getIsBack());
            first.setCurrUnitId(goods.getPkgUnitId());
            first.setSubAmount(Utils.parseDouble(firstSubAmount));
            first.setCostPrice(goods.getCostPrice());
            first.setGoodsTasteDetail(addGoodsDialog.getPkgList());

            // Discount comes from the dialog's fetched price and the entered price.
            first.setDiscount(CommonService.getDiscount(first.getOrigPrice(), first.getRealPrice()));

            // 添加商品详情
            listSaleBillDetails.add(first);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(first);
        }

        if (StringUtils.isNotEmpty(midNum)) {
            SaleBillDetail midBillDetail = new SaleBillDetail();
            midBillDetail.setGoodState(goodState.getValue(), billType);
            midBillDetail.setProductionDateState(goods.getProductionDateState());
            midBillDetail.setGoodsId(goods.getId());
            midBillDetail.setGoodsName(goods.getName());
            midBillDetail.setBarcode(goods.getBaseBarcode());
            midBillDetail.setPkgUnitName(goods.getPkgUnitName());
            midBillDetail.setBaseUnitName(goods.getBaseUnitName());
            midBillDetail.setProductionDate(productionDate);
            midBillDetail.setIsBack(addGoodsDialog.getIsBack());

            midBillDetail.setRemark(midRemark);
            midBillDetail.setQuantity(Utils.parseDouble(midNum));
            midBillDetail.setCurrUnitId(goods.getMidUnitId());
            midBillDetail.setCurrUnitName(goods.getMidUnitName());
            midBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
            midBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());

            midBillDetail.setRealPrice(Double.parseDouble(midPrice));
            midBillDetail.setOrigPrice(addGoodsDialog.getMidPriceByGetPrice());
            midBillDetail.setSubAmount(Utils.parseDouble(midSubAmount));
            midBillDetail.setCostPrice(goods.getCostPrice());

            midBillDetail.setGoodsTasteDetail(addGoodsDialog.getMidList());
            midBillDetail.setDiscount(CommonService.getDiscount(midBillDetail.getOrigPrice(), midBillDetail.getRealPrice()));

            // 添加商品详情
            listSaleBillDetails.add(midBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(midBillDetail);
        }

        if (StringUtils.isNotEmpty(secondNum)) {
            SaleBillDetail second = new SaleBillDetail();
            // 商品状态
            second.setGoodState(goodState.getValue(), billType);
            // 生产日期
            second.setProductionDate(productionDate);
            second.setProductionDateState(goods.getProductionDateState());
            second.setGoodsId(goods.getId());
            second.setGoodsName(goods.getName());
            second.setQuantity(Utils.parseDouble(secondNum));

            // 箱单位
            second.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            second.setBaseUnitName(goods.getBaseUnitName());
            // 临时售价
            second.setTempRealPrice(Utils.parseDouble(firstPrice));
            // 箱批发价
            second.setPkgWholesale(goods.getPkgWholesale());
            // 瓶批发价
            second.setBaseWholesale(goods.getBaseWholesale());
            // 瓶条形码
            second.setBarcode(goods.getBaseBarcode());
            // 包装换算量
            second.setUnitFactor(goods.getUnitFactor());
            // 单行备注
            second.setRemark(addGoodsDialog.getMinRemark().getText().toString());
            second.setBaseBarcode(goods.getBaseBarcode());
            second.setPkgBarcode(goods.getPkgBarcode());
            // Base rows use factor 1 and the base unit id.
            second.setCurrUnitFactor(1D);
            second.setCurrUnitName(goods.getBaseUnitName());

            second.setCurrUnitFactorName(goods.getUnitFactorName());
            second.setCurrUnitId(goods.getBaseUnitId());

            second.setRealPrice(Double.parseDouble(secondPrice));
            second.setOrigPrice(addGoodsDialog.getMinPriceByGetPrice());
            second.setIsBack(addGoodsDialog.getIsBack());
            second.setSubAmount(Utils.parseDouble(secondSubAmount));
            second.setCostPrice(goods.getCostPrice());

            second.setGoodsTasteDetail(addGoodsDialog.getBaseList());
            second.setDiscount(CommonService.getDiscount(second.getOrigPrice(), second.getRealPrice()));

            // 添加商品详情
            listSaleBillDetails.add(second);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(second);
        }

        if (StringUtils.isNotEmpty(givedNum2)) {
            SaleBillDetail giftBillDetail = new SaleBillDetail();
            // 商品状态
            giftBillDetail.setGoodState(goodState.getValue(), billType);
            // 生产日期
            giftBillDetail.setProductionDate(productionDate);
            giftBillDetail.setProductionDateState(goods.getProductionDateState());

            giftBillDetail.setGoodsId(goods.getId());
            giftBillDetail.setGoodsName(goods.getName());
            giftBillDetail.setQuantity(Utils.parseDouble(givedNum2));
            giftBillDetail.setCurrUnitName(goods.getPkgUnitName());
            // 箱单位
            giftBillDetail.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            giftBillDetail.setBaseUnitName(goods.getBaseUnitName());
            // 临时售价
            giftBillDetail.setTempRealPrice(0D);
            // 箱批发价
            giftBillDetail.setPkgWholesale(0D);
            // 瓶批发价
            giftBillDetail.setBaseWholesale(0D);
            // 包装换算量
            giftBillDetail.setUnitFactor(goods.getUnitFactor());
            // 瓶条形码
            giftBillDetail.setBarcode(goods.getBaseBarcode());
            // 单行备注
            giftBillDetail.setRemark(addGoodsDialog.getGiveRemark2().getText().toString());
            giftBillDetail.setBaseBarcode(goods.getBaseBarcode());
            giftBillDetail.setPkgBarcode(goods.getPkgBarcode());

            // Gift rows keep the wholesale price as the original price with a real price and
            // amount of 0, so they add nothing to the totals.
            giftBillDetail.setOrigPrice(goods.getPkgWholesale());
            giftBillDetail.setRealPrice(0D);
            giftBillDetail.setCurrUnitFactor(goods.getUnitFactor());
            giftBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giftBillDetail.setCurrUnitId(goods.getPkgUnitId());
            giftBillDetail.setSubAmount(0D);
            giftBillDetail.setCostPrice(goods.getCostPrice());

            giftBillDetail.setGoodsTasteDetail(addGoodsDialog.getPkgGivedList());
            // 添加商品详情
            listSaleBillDetails.add(giftBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(giftBillDetail);
        }

        if (StringUtils.isNotEmpty(midgivedNum)) {
            SaleBillDetail midgivedBillDetail = new SaleBillDetail();
            // 商品状态
            midgivedBillDetail.setGoodState(goodState.getValue(), billType);
            // 生产日期
            midgivedBillDetail.setProductionDate(productionDate);
            midgivedBillDetail.setProductionDateState(goods.getProductionDateState());

            midgivedBillDetail.setGoodsId(goods.getId());
            midgivedBillDetail.setGoodsName(goods.getName());
            midgivedBillDetail.setCurrUnitName(goods.getPkgUnitName());

            // 箱单位
            midgivedBillDetail.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            midgivedBillDetail.setBaseUnitName(goods.getBaseUnitName());
            // 售价
            midgivedBillDetail.setRealPrice(0D);
            // 瓶条形码
            midgivedBillDetail.setBarcode(goods.getBaseBarcode());
            midgivedBillDetail.setQuantity(Utils.parseDouble(midgivedNum));
            // This overwrites the package unit name set a few lines above with the middle unit
            // name.
            midgivedBillDetail.setCurrUnitName(goods.getMidUnitName());

            midgivedBillDetail.setOrigPrice(goods.getMidWholesale());

            // 单行备注
            midgivedBillDetail.setRemark(midGivedRemark);
            // 当前换算量
            midgivedBillDetail.setCurrUnitId(goods.getMidUnitId());
            midgivedBillDetail.setCurrUnitFactor(goods.getMidUnitFactor());
            midgivedBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());

            midgivedBillDetail.setSubAmount(0D);
            midgivedBillDetail.setCostPrice(goods.getCostPrice());
            midgivedBillDetail.setGoodsTasteDetail(addGoodsDialog.getMidGivedList());

            // 添加商品详情
            listSaleBillDetails.add(midgivedBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(midgivedBillDetail);
        }

        if (StringUtils.isNotEmpty(givedNum1)) {
            SaleBillDetail giftBillDetail = new SaleBillDetail();
            // 商品状态
            giftBillDetail.setGoodState(goodState.getValue(), billType);
            // 生产日期
            giftBillDetail.setProductionDate(productionDate);
            giftBillDetail.setProductionDateState(goods.getProductionDateState());

            giftBillDetail.setGoodsId(goods.getId());
            giftBillDetail.setGoodsName(goods.getName());
            giftBillDetail.setQuantity(Utils.parseDouble(givedNum1));
            giftBillDetail.setCurrUnitName(goods.getBaseUnitName());
            // 箱单位
            giftBillDetail.setPkgUnitName(goods.getPkgUnitName());
            // 瓶单位
            giftBillDetail.setBaseUnitName(goods.getBaseUnitName());
            // 售价
            giftBillDetail.setRealPrice(0D);
            // 临时售价
            giftBillDetail.setTempRealPrice(0D);

            giftBillDetail.setOrigPrice(goods.getBaseWholesale());

            // 箱批发价
            giftBillDetail.setPkgWholesale(0D);
            // 瓶批发价
            giftBillDetail.setBaseWholesale(0D);
            // 瓶条形码
            giftBillDetail.setBarcode(goods.getBaseBarcode());
            // 当前换算量
            giftBillDetail.setCurrUnitFactor(1D);
            // 包装换算量
            giftBillDetail.setUnitFactor(goods.getUnitFactor());
            // 单行备注
            giftBillDetail.setRemark(addGoodsDialog.getGiveRemark().getText().toString());
            giftBillDetail.setBaseBarcode(goods.getBaseBarcode());
            giftBillDetail.setPkgBarcode(goods.getPkgBarcode());

            giftBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giftBillDetail.setCurrUnitId(goods.getBaseUnitId());
            giftBillDetail.setSubAmount(0D);
            giftBillDetail.setCostPrice(goods.getCostPrice());
            giftBillDetail.setGoodsTasteDetail(addGoodsDialog.getBaseGivedList());
            // 添加商品详情
            listSaleBillDetails.add(giftBillDetail);
            goToButtom();
            // 生成明细记录
            insertOrReplaceSaleBillDetail(giftBillDetail);
        }

        // The deposit is recomputed only for pre-order returns on a NORMAL bill, then all totals
        // are redone.
        if (addGoodsDialog.getIsBack() == 1 && billType == Constants.BillType.NORMAL.getValue()) {
            countPreOrderAmount();
        }

        // 统计总金额
        countAmmount();

        // Dismissing the dialog also opens the next queued goods through its dismiss listener.
        alertDialog.dismiss();
        // 更新订单信息
        insertOrReplaceSaleBill();

        // 搜索框置空
        goodsSearch.setText("");
        doLoadTotalquantity();
        return true;
    }

	/**
	 * Formats the total quantity of all rows through the service and shows it in the footer.
	 */
	private void doLoadTotalquantity() {
		String allTotalqQuantity = SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails);
		doLoadTotalquantity(allTotalqQuantity);
	}

	private void doLoadTotalquantity(String totalQuantity) {
		if (saleBill == null || listView == null) {
			return;
		}

		// The footer view is inflated once and added only when missing. It is removed again when
		// the list is empty.
		if (footerView == null) {
			footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
		}
		if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			int totalcategory = listSaleBillDetails.size();

			StringBuffer summary = new StringBuffer();
			summary.append(getString(R.string.lable_totalquantity, String.valueOf(totalcategory),
					totalQuantity));
			((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity))
					.setText(summary.toString());
		} else {
			((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * 计算定金支付币种的支付金额
	 */
	private void countPreOrderAmount() {
		// Shows the deposit row, then recomputes it from rows with isBack == 1. Rows of 30 and 20
		// give 50. The label and tags come from the default pre-order account. With no default
		// name the amount stays blank, and a zero sum leaves the row empty.
		if (hhTv.getVisibility() == View.GONE) {
			hhTv.setVisibility(View.VISIBLE);
		}
		if (hh.getVisibility() == View.GONE) {
			hh.setVisibility(View.VISIBLE);
		}
		hh.setText(null);
		hhTv.setText(null);
		hh.setTag(R.id.PAY_ACCOUNT_ID, null);
		hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);
		double amount = 0;
		for (SaleBillDetail detail : listSaleBillDetails) {
			if (detail.getSubAmount() != null && Integer.valueOf(1).equals(detail.getIsBack())) {
				amount += detail.getSubAmount();
			}
		}

		if (amount > 0) {
			String name = this.defaultPreOrderAccountName;
			if (StringUtils.isNotEmpty(name)) {
				hhTv.setText(name + ":");
				hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
				hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
			}

			// When the bill has a pre-order account that exists locally, its name enables the
			// amount, while the label keeps the default account's name.
			if (this.saleBill != null) {
				Account bankAccount = this.accountDao.load(this.saleBill.getPreOrderAccountId());
				if (bankAccount != null && StringUtils.isNotEmpty(bankAccount.getName())) {
					name = bankAccount.getName();
					hhTv.setText(this.defaultPreOrderAccountName + ":");
				}
			}

			if (StringUtils.isNotEmpty(name)) {
				hh.setText(Utils.formatMoney(amount));
			}
		}
	}

	/**
	 * 添加指定商品弹出层时打开日期选择列表
	 *
	 * @param list
	 * @param dialog
	 */
	private void doShowSelectProductDate(List list, final AlertDialog dialog,
			final AddGoodsDialogForPreOrder addGoodsDialog) {
		// Lists the stock batches by production date. The item whose text equals the "no date"
		// label clears the date and hides the batch stock. Any other item fills the date as
		// yyyyMMdd and shows that batch's stock. With an add dialog the values go to that dialog,
		// and without one to the modify dialog. An empty list shows nothing.
		if (list == null || list.isEmpty()) {
			return;
		}
		final AlertDialog.Builder selectProductDateBuilder = new AlertDialog.Builder(this);
		selectProductDateBuilder.setTitle(getString(R.string.lable_selectproductdate));

		View selectProductDateView = LayoutInflater.from(this).inflate(R.layout.dialog_select_product_date, null);

		selectProductDateBuilder.setView(selectProductDateView);
		ListView lvSelectproductDate = (ListView) selectProductDateView.findViewById(R.id.lv_select_product_date);
		final SelectProductDateAdapter lvSelectProductDateAdapter = new SelectProductDateAdapter(list, this);
		lvSelectproductDate.setAdapter(lvSelectProductDateAdapter);
		final AlertDialog mAlertDialog = selectProductDateBuilder.create();
		mAlertDialog.show();
		lvSelectproductDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				TextView date = view.findViewById(R.id.tv_product_date);
				TextView stock = view.findViewById(R.id.tv_product_stock);
				String datestr = date.getText().toString();
				if (getString(R.string.lable_productdate_item).equals(date.getText().toString())) {
					if (addGoodsDialog == null) {
						if (PreOrderBillActivity.this.etProductDate != null
								&& PreOrderBillActivity.this.llProductdateStock != null) {
							PreOrderBillActivity.this.etProductDate.setText("");
							PreOrderBillActivity.this.llProductdateStock.setVisibility(View.GONE);
						}
					} else {
						addGoodsDialog.getEtProductDate().setText("");
						addGoodsDialog.getLlProductdateStock().setVisibility(View.GONE);
					}
				} else {
					Date selDate = Utils.parseDateFormat(datestr, "yyyy-MM-dd");
					if (addGoodsDialog == null) {
						if (PreOrderBillActivity.this.etProductDate != null
								&& PreOrderBillActivity.this.llProductdateStock != null) {
							PreOrderBillActivity.this.etProductDate.setText(Utils.parseDate(selDate, "yyyyMMdd"));

							PreOrderBillActivity.this.llProductdateStock.setVisibility(View.VISIBLE);
							PreOrderBillActivity.this.productDateQuantity = (Double) date.getTag(R.id.PRODUCTDATE_QUANTITY_ID);
							PreOrderBillActivity.this.tvProductdateStockText.setText(date.getText().toString() + "批次:");
							PreOrderBillActivity.this.tvProductdateStockNum.setText(stock.getText().toString());
						}
					} else {
						addGoodsDialog.getEtProductDate().setText(Utils.parseDate(selDate, "yyyyMMdd"));
						addGoodsDialog.getLlProductdateStock().setVisibility(View.VISIBLE);
						addGoodsDialog.updateProductDateQuantity((Double) date.getTag(R.id.PRODUCTDATE_QUANTITY_ID),
								stock.getText().toString(), date.getText().toString());
					}
				}

				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * @return 0:合计 ,1:合计预售
	 */
	private double[] countBillTotal() {
		// Rows missing an amount or quantity are skipped. On a NORMAL bill, returns (REJECT state
		// or negative quantity) are summed as absolute values apart from sales. Pre-order rows
		// also count toward the sales total. Example: sales 100 and 50 with a return of −20 give a
		// bill total of 130.
		double total = 0.00;// 合计销售额
		double rejectTotal = 0.00;// 合计退货
		double totalPreOrder = 0.00;// 合计预售

		if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
			for (SaleBillDetail bd : listSaleBillDetails) {
				{
					Double subAmount = bd.getSubAmount();
					Double quantity = bd.getQuantity();
					if (subAmount == null || quantity == null) {
						continue;
					}
					// 合计预售
					if (bd.isPreOrder()) {
						totalPreOrder += subAmount;
					}
					// 退货额 = 标识为 退货状态 或 数量为负
					if (this.billType == Constants.BillType.NORMAL.getValue()
							&& (bd.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue() || quantity < 0)) {
						rejectTotal += Math.abs(subAmount.doubleValue());
						continue;
					}
					total += subAmount;
				}
			}
		}
		double billTotal = Utils.subtract(total, rejectTotal);
		// The sale and return split is shown, and kept for printing, only when there are returns.
		if (rejectTotal > 0) {
			llBilltotal.setVisibility(View.VISIBLE);
			tvTotalSale.setText(getString(R.string.lable_total_sale, Utils.formatMoney(total)));
			tvTotalReject.setText(getString(R.string.lable_total_reject, "-" + Utils.formatMoney(rejectTotal)));

			saleTotalNumStr = Utils.formatMoney(total);
			rejectTotalNumStr = "-" + Utils.formatMoney(rejectTotal);
		} else {
			llBilltotal.setVisibility(View.GONE);
		}
		return new double[]{billTotal, totalPreOrder};
	}

	/**
	 * 汇总各类账户产生的金额
	 */
	private void countAmmount() {
		// Resets every payment view, then sets the total, a debt of 0 and the cash amount. Cash is
		// the bill total minus the pre-order total, so 130 and 30 give 100. The discount is what
		// remains after cash and pre-order, which is 0 apart from rounding by roundPrecision.
		heji.setText(null);
		xianjin.setText(null);
		xianjinTv.setText(null);
		tvPay2Lable.setText(null);
		tvPay2Num.setText(null);
		tvPay2Lable.setVisibility(View.GONE);
		tvPay2Num.setVisibility(View.GONE);
		removeAccountInfo();
		double[] total = countBillTotal();
		double total1 = total[0];
		double totalPreOrder = total[1];
		double cash = Utils.roundPrecision(Utils.subtract(total1, totalPreOrder));// 现金,不包括定金金额
		double discount = Utils.subtract(Utils.subtract(total1, cash), totalPreOrder);// 优惠
		// 合计
		heji.setText(Utils.formatMoney(total1));
		// 优惠
		yh.setText(Utils.formatMoney(discount));
		// 欠款
		qk.setText(Utils.formatMoney(0.00));
		// 现金(预售金额不算现金)
		if (!StringUtils.isEmpty(defaultAccountName) && cash != 0) {
			// Cash is shown only with a default cash account and a non-zero amount, and it takes
			// that account's tags.
			xianjinTv.setText(getString(R.string.lable_pay, defaultAccountName));
			xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
			xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
			xianjin.setText(Utils.formatMoney(cash));
		}
		setPayViewVisible();
	}

	/**
	 * 设置支付账户是否可见
	 */
	private void setPayViewVisible() {
		// Zero debt and zero discount are hidden. Cash is hidden only on ORDER bills when zero.
		double qkNum = Utils.parseDouble(qk.getText().toString());// 欠款
		double yhNum = Utils.parseDouble(yh.getText().toString());// 优惠
		double xjNum = Utils.parseDouble(xianjin.getText().toString());// 现金
		if (qkNum == 0.00) {
			qkTv.setVisibility(View.GONE);
			qk.setVisibility(View.GONE);
		} else {
			qkTv.setVisibility(View.VISIBLE);
			qk.setVisibility(View.VISIBLE);
		}
		if (xjNum == 0.00 && billType == Constants.BillType.ORDER.getValue()) {
			xianjin.setVisibility(View.GONE);
			xianjinTv.setVisibility(View.GONE);
		} else {

			xianjin.setVisibility(View.VISIBLE);
			xianjinTv.setVisibility(View.VISIBLE);
		}
		if (yhNum == 0.00) {
			yhTv.setVisibility(View.GONE);
			yh.setVisibility(View.GONE);
		} else {
			yhTv.setVisibility(View.VISIBLE);
			yh.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 是否是第一笔销售单
	 *
	 * @return
	 */
	private boolean isFirstSaleBill() {
		// Only NORMAL and REJECTED types can count as the first bill, and only when no bill of
		// today is stored locally.
		if (this.billType == Constants.BillType.NORMAL.getValue()
				|| this.billType == Constants.BillType.REJECTED.getValue()) {
			return (this.saleBillDao.getTodaySaleBillCount() == 0);
		}
		return false;
	}

	/**
	 * Flags a stock shortage while the quantity is typed. The quantity is scaled by the unit
	 * factor (null or below 1 counts as 1) and by the goods state, then added to minNumSum.
	 * Example: 3 at factor 6 with state 1 and minNumSum 18 gives 36. The shortage shows when
	 * stockNum plus that is below 0.
	 */
	private void handleUnitNumTextChanged(EditText etUnitNum, SaleBillDetail item) {
		if (etUnitNum == null) {
			return;
		}
		double num = 0d;
		if (etUnitNum.getEditableText() != null) {
			if (StringUtils.isNotEmpty(etUnitNum.getText().toString())) {

				try {
					num = new Double(etUnitNum.getText().toString());
				} catch (Exception ex) {
					num = 0d;
				}
			}
		}
		Double factor = item.getCurrUnitFactor();
		if (factor == null || factor < 1) {
			factor = 1d;
		}

		num = num * factor;

		num = minNumSum + num * item.getGoodState();

		if (stockNum + num < 0) {
			etUnitNum.setTextColor(Color.parseColor("#e88a1a"));

			tvStockTip.setText(" " + getString(R.string.msg_stock_not_enough));
			tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
			tvStockTip.setVisibility(View.VISIBLE);
		} else {
			etUnitNum.setTextColor(Color.parseColor("#353535"));

			tvStockTip.setText("");
			tvStockTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 是否有支付账户
	 *
	 * @return
	 */
	private boolean hasPayAccount() {
		// False before the first setPayAccount call and when no payment or deposit is set.
		return (selectedAccounts != null && !selectedAccounts.isEmpty());
	}

	/**
	 * 设置支付账户
	 */
	private void setPayAccount() {
		// Pay1 and pay2 are added when they have an account name. The deposit entry uses the
		// default pre-order account and parses its amount from the hh text.
		selectedAccounts = new ArrayList<Account>();
		if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
			Account account = new Account();
			account.setId(saleBill.getPay1AccountId());
			account.setName(saleBill.getPay1AccountName());
			account.setType(saleBill.getPay1AccountType());
			account.setAmount(saleBill.getPay1Amount());
			selectedAccounts.add(account);
		}

		if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
			Account account = new Account();
			account.setId(saleBill.getPay2AccountId());
			account.setName(saleBill.getPay2AccountName());
			account.setType(saleBill.getPay2AccountType());
			account.setAmount(saleBill.getPay2Amount());
			selectedAccounts.add(account);
		}
		// 定金支付
		if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
			Account account2 = new Account();
			account2.setId(this.defaultPreOrderAccountID);
			account2.setName(this.defaultPreOrderAccountName);
			account2.setType(this.defaultPreOrderAccountType);
			account2.setAmount(Double.valueOf(hh.getText().toString()));
			selectedAccounts.add(account2);
		}
	}

	/**
	 * 获取支付账户信息
	 */
	private List<Account> getPayAccount() {
		// Reuses the list built at the last save, and builds it only when it is empty.
		if (saleBill == null) {
			return null;
		}
		if (!hasPayAccount()) {
			setPayAccount();
		}
		return selectedAccounts;
	}

	/**
	 * Starting a touch scroll on the list closes the keyboard opened from the search field.
	 */
	private void hideKeyboardOnListScrolling() {
		final EditText searchTextVar = goodsSearch;
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					KeyBoardUtils.closeKeybord(searchTextVar, PreOrderBillActivity.this);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	/**
	 * 提交订货单审核
	 */
	private void approve() {
		// Approval needs the network, server details and the same validation as submit. Rows are
		// numbered and given defaults as in save, without being stored locally. On success the
		// auditing icon is shown and the screen closes. The progress dialog is closed in onAfter.
		if (!Utils.checkNetWork(this)) {
			showToast("网络异常，请稍后重试");
			return;
		}
		if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
			showToast("订货单明细不能为空");
			return;
		}
		// 检验输入参数是否合法
		if (inputParamsIsNotOk()) {
			return;
		}
		int i = 0;
		for (SaleBillDetail sbd : listSaleBillDetails) {
			sbd.setSeq(i++);
			// 设置cid
			sbd.setCid(AppCache.getInstance().getUser().getCid());

			if (Utils.isZero(sbd.getSubAmount()) && StringUtils.isEmpty(sbd.getRemark())) {
				sbd.setRemark(getString(R.string.msg_add_product));
			}

			if (sbd.getProductionDate() == null) {
				sbd.setProductionDate("1970-01-01");
			}
		}
		this.saleBill.setDetails(listSaleBillDetails);
		this.saleBill.setAccounts(getPayAccount());
		this.saleBill.setSettleConsumerId(this.saleBill.getConsumerId());
		HttpUtils.post(Api.ACTION.APPROVE_PREORDERBILL, new AbstractResult(getBaseContext()) {

			@Override
			public void onResponse(ResultRsp response) {
				String message = response.getInfo();
				if (!response.isResult()) {
					showToast(message);
				} else {
					showToast(R.string.msg_approve_success);
					imgState.setImageResource(R.drawable.icon_aduding);
					rightBtn.setVisibility(View.GONE);
					finish();
				}

			}

			@Override
			public void onFailure(Call call, Exception ex) {
				showToast(R.string.msg_net_iserr);
			}

			@Override
			public void onBefore(final Request request) {
				showProgressDialog();
			}

			@Override
			public void onAfter() {
				dismissProgressDialog();
			}
		}, saleBill);
	}
}
