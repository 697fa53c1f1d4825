/*
 * Loads one push bill and shows it as an editable sale bill. When launched with from_push_summary,
 * the bill comes from the push-bill endpoint and is converted by mPushBill.toSaleBill(); otherwise
 * the generic bill-info service supplies it. The modify dialog, the add-goods dialogs and the
 * debt, discount and remark dialogs all edit the shared saleBill and listSaleBillDetails, then
 * call countAmmount and insertOrReplaceSaleBill so totals and pay fields follow the rows. onPush
 * posts the bill as a PushBill, helpTakeBill submits it for the customer, and onCancelBill cancels
 * it; each success returns result code 32 with PUSH_BILL_ID. isSupportModify, set after loading
 * from the push state, gates every editing entry point.
 */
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
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.widget.AdapterView;
import androidx.core.content.ContextCompat;
import com.google.gson.reflect.TypeToken;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.adaptor.SelectDeliverymanAdaptor;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.MainCallBack;
import com.calnoren.saas.mvp.push.PushBillHelper;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.Warehouse;
import okhttp3.Call;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.mvp.bill.PushBillManager;
import okhttp3.Request;
import org.json.JSONObject;
import android.text.method.DigitsKeyListener;
import android.widget.Button;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.service.ModGoodForBillHelper;
import android.text.InputFilter;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.service.AddOrModForCostAgreementDetail;
import com.calnoren.saas.service.AddOrModForCostAgreementDetail2;
import com.calnoren.saas.service.PriceCountWatcher;
import android.text.InputType;
import android.text.TextUtils;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.mvp.bill.InterfaceSaleBillPresenter;
import com.calnoren.saas.view.InputEditText;
import java.util.TreeMap;
import butterknife.OnClick;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import java.util.Date;
import java.util.Set;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.pojo.server.PriceStructure;
import com.calnoren.saas.service.SelectGoodsService;
import java.io.Serializable;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.pojo.server.GoodsEx;
import com.calnoren.saas.adaptor.SelectProductDateAdapter;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.service.AddGoodsDialogForPromotion;
import android.graphics.Color;
import android.widget.AbsListView;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import java.math.BigDecimal;

/**
 * Implements PushBillContract.View, so onCreate can build PushServerPresenter with this activity.
 * The presenter's callbacks (doAddGood overloads, doAddSalePromotionDetail, doAddGoodAfter,
 * showDeliverymanDialog) write straight into the same listSaleBillDetails and saleBill that the
 * screen renders.
 */
public class PushBillDetailActivity extends BaseActivity implements
		View.OnClickListener, PushBillContract.View {

    /**
     * Continuation that getDefaultPrice runs once its price request answers. The two instances
     * below decide what follows: one post-processes a sale price, the other a reject price.
     */
    interface HandlePice {
        void onHandle();
    }

    private static final String TAG = "PushBillDetailActivity";

    /**
     * Passed to processSearch when the search text came from the barcode scanner. With this event
     * an empty result offers to create a goods file instead of showing the "no data" toast.
     */
    static final int SCANEDCODE_EVENT = 1;
	
	/**
	 * Event used for typed searches and for the add-goods button. An empty result just shows a
	 * toast.
	 */
	static final int SEARCH_EVENT = 2;
	
	/**
	 * Result-intent key under which onPush and onBackPressed return mDialTime. mDialTime stays
	 * null unless the user confirmed a call in dialConsumer.
	 */
	public static final String DIAL_TIME = "DIAL_TIME";

	/**
	 * Codes passed to changeVal; changeValInOrder maps 0 to MoneyType.PAY, 1 to DISCOUNT and 2 to
	 * DEBT before asking SaleBillService to rebalance the pay views.
	 */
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
    /**
     * Total money view. updatePayInfo and insertOrReplaceSaleBill parse its text back into
     * saleBill, so its formatted text is the source of the stored total.
     */
    @BindView(R.id.tv_heji)
    TextView heji;
    /**
     * Pre-order money view. countPreOrderAmount fills it and tags it with PAY_ACCOUNT_ID;
     * updatePayInfo reads that tag to decide whether saleBill carries a pre-order account.
     */
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    /**
     * Shows either the unpushed or the pushed icon, chosen in setIconInBillState.
     */
    @BindView(R.id.id_img_state)
    ImageView imgState;
    /**
     * Left navigation button. It is turned into the help-take-bill button once a pushed bill has
     * loaded.
     */
    @BindView(R.id.navbar_left_btn)
    TextView navbar_left_btn;
    /**
     * Debt money view, registered as the debt view of payView. The debt dialog writes into it
     * before changeVal(CHANAGE_TYPE_2).
     */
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
    /**
     * First pay amount view. Its tags PAY_ACCOUNT_ID and PAY_ACCOUNT_TYPE carry the account, and
     * getLeftAmount reads its text as the bill's left amount.
     */
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    /**
     * Discount money view, registered as payView's discount view. helpTakeBill, the discount
     * dialog and the rollback in the help-take failure path all rewrite its text.
     */
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.yh_tv)
    TextView yhTv;

    /**
     * Views of the modify-goods dialog that concern production dates. initModifyGoodsDialog fills
     * them from dialogView; they are not bound by ButterKnife.
     */
    ImageView ivProductDate;
    TextView tvProductdateStockText;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockTip;
    LinearLayout llProductdateStock;
    LinearLayout llProductDate;
    EditText etProductDate;

    /**
     * Key of the bill id in result intents. The result intents spell the same text as a literal
     * "PUSH_BILL_ID".
     */
    public static final String PUSH_BILL_ID = "PUSH_BILL_ID";
    /**
     * Extra key for the push state; onCreate reads it into mPushBillState with 0 as the default.
     */
    private static final String PUSH_BILL_STATE = "PUSH_BILL_STATE";
    private PushBillContract.PresenterInterface mPresenter;


    /**
     * The one list the adapter, the totals and saleBill share. initModifyGoodsDialog creates it
     * for the adapter, and doLoadSaleBillDetails refills it in place and sets it back as
     * saleBill's details. Adds, edits and deletes therefore show up everywhere without copying.
     */
    private List<SaleBillDetail> listSaleBillDetails;
    /**
     * Dialogs for debt (2), discount (3), bill remark (4) and appended server remark (5), each
     * built once by initDialog and reopened later.
     */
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

    /**
     * Handler given to SaleBillService.getWorkOperMore in handleGetWorkOperMore; this class reads
     * no result from it.
     */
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
    /**
     * Last account data delivered with message 3 in doGetAccountMoney, kept after being shown by
     * doShowAccountMoney.
     */
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    private Gson gson;
    /**
     * True when the row being edited must carry a production date (status 2, see
     * doInitProductDate). It switches the stock check in handleUnitNumTextChanged from the general
     * stock to the stock of the chosen batch.
     */
    private boolean hasAllBillProductDate;
    /**
     * Base-unit stock that handleUnitNumTextChanged compares the entered quantity against when no
     * batch check applies.
     */
    double leftAvalibleStockNum;
    double leftStockNum;
    /**
     * The "lid" extra, -1 when absent. It is sent back as PUSH_BILL_ID, used as the id to load,
     * and decides in insertOrReplaceSaleBillDetail whether new rows get the bill number.
     */
    private Long lidForUpdate;
    private LinearLayout llBilltotal;
    private LinearLayout llSelPrice;
    private AlertDialog mCancelBillDialog;
    private Consumer mConsumer;
    private String mCurrUnitId;
    private String mDialTime;
    private Goods mGoods;
    /**
     * Push bill parsed from the push-bill endpoint. It stays null when the bill was loaded through
     * initForBillSummary, and the help-take and cancel actions check it first.
     */
    private PushBill mPushBill;
    private SaleBillDetail mSaleBillDetail;
    // 退货或者推单时 购买商品时的最高/低价
    private Double maxPriceByGetPrice;
    /**
     * Prices that getDefaultPrice last produced for each unit (max is package, mid is middle, min
     * is base), kept separately for sale and reject. doModGood copies the matching one into the
     * row's original price when the unit changes.
     */
    private Double maxPriceByGetRejectPrice;
    private Double midPriceByGetPrice;
    private Double midPriceByGetRejectPrice;
    private Double minPriceByGetPrice;
    private Double minPriceByGetRejectPrice;
    private Goods modifyGoods;
    /**
     * 关联活动参数
     */
    private List<BaseSelectGoods> presentGoods;
    /**
     * The bill on screen. It is null until a load succeeds, and many helpers read it without a
     * check, so they must only run after that point.
     */
    private SaleBill saleBill;
    /**
     * 1 for timely settlement, 2 for monthly. It is null until setSettleMethod runs or
     * getSettleMethod derives it.
     */
    private Integer settleMethod;
    private Spinner spinner;
    double stockNum;
    double stockNumForProductDate;
    private ScrollView svContent;
    // 可用欠款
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
    /**
     * Goods type chain returned by the goods selection screen, passed back into remote searches.
     */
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
    /**
     * 默认现金账户id
     */
    private Long defaultAccountID;
    /**
     * 默认现金账户名
     */
    private String defaultAccountName;
    /**
     * 默认现金账户类型
     */
    private String defaultAccountType;
    /**
     * 预订的消费账户id
     */
    private Long defaultPreOrderAccountID;
    /**
     * 预订的消费账户名
     */
    private String defaultPreOrderAccountName;
    /**
     * 预订的消费账户类型
     */
    private String defaultPreOrderAccountType;
    private List<Account> selectedAccounts = null;

    /**
     * Pre-order stock of the row in the modify dialog. isModPrice reads it to forbid price edits
     * on pre-order rows.
     */
    private OrderGoods mPreOrderStock;

    /**
     * Fixed at the PUSH bill type for this whole screen. The billType extra read in onCreate goes
     * into a local value and only chooses how the bill is loaded.
     */
    private int billType = Constants.BillType.PUSH.getValue();

    /**
     * 默认标识
     */
    private int intentType = -1;

    /**
     * Master switch for editing: menu items, row clicks, warehouse, deliveryman, add and scan all
     * return early when it is false. It starts true, initForBillSummary sets it false, and both
     * load callbacks set it again from the loaded state.
     */
    private boolean isSupportModify = true;

    // key=商品id_单位(_MIN/_MID/_MAX)，value=缓存的实际价格
    private Map<String, Double> goodsMap = new HashMap<>();

    /**
     * Set when getPresentGoodsData receives a non-empty list, then passed to the goods selection
     * screen as existPresentGoods.
     */
    private boolean existPresentGoods = false;

    /**
     * Pre-order stock list for the current customer, fetched by getConsumerPreOrder.
     * getGoodsPreOrderStock searches it, and a non-empty list adds preOrderJson to the goods
     * selection intent.
     */
    List<OrderGoods> preOrderStockListForBigConsumer = null;
    /**
     * Holds the title of the last menu item chosen, under STATUS_MENU_SELECTED. onActivityResult
     * reads it to tell which action a pay-account result belongs to.
     */
    private Map billStatus = new HashMap();
    /**
     * Push bill type sent with the push. It comes from the PUSH_BILL_TYPE extra when launched from
     * the push summary, and is 3 otherwise.
     */
    private int pushBillType = 3;
    private boolean isFromPushSummary = false;
    /**
     * Push state from the launch intent. 1 enables the cancel menu item and the read-state update
     * in changeBillInfo; it is also compared with PushBill.PushState values.
     */
    private int mPushBillState = 0;
    // 记录物料商品Id
    private List<Long> materialGoodIds = new ArrayList<>();
    /**
     * Help-take-bill handler for navbar_left_btn; it does nothing until mPushBill has loaded.
     */
    private View.OnClickListener mHelpTakeBillClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPushBill != null) {
                helpTakeBill(mPushBill.getId());
            }
        }
    };
    /**
     * Index into listSaleBillDetails of the row open in the modify dialog. The click listener
     * stores it after subtracting the header row, and doDelGood removes that index.
     */
    private int curModifyPosition = -1;
    /**
     * Pre-order quantity still free for the edited row, in base units, computed by
     * getLeftQuantityForPreoder and checked in validateMod.
     */
    private Double mLeftPreOrderQuantity = 0.0;
    /**
     * Initial remark presets. initModifyGoodsDialog replaces them with BillService's goods remarks
     * before any dialog reads them.
     */
    String[] items = {"\u7279\u4ef7", "\u6253\u6298", "\u9648\u5217", "\u5176\u5b83"};
    /**
     * Unit id picked in the modify dialog's spinner. Its first letter selects the unit: P package,
     * M middle, B base.
     */
    private String selectedCurrUnitId = null;
    /**
     * Good state (sale or reject) of the row being modified. It drives getDefaultPrice and
     * validateExGivedOnMod.
     */
    int goodState = SaleBillDetail.GoodState.SALE.getValue();
    /**
     * Row currently opened by a click or long press. The product-date watcher and picker read it
     * while the modify dialog is up.
     */
    SaleBillDetail saleBillDetailTemp = null;
    /**
     * Watches the production date field of the modify dialog. The placeholder label and partial
     * input of fewer than 8 characters are ignored. A complete but invalid date shows a toast; a
     * valid one is stored as the field's tag.
     */
    private TextWatcher productDateWatcher = new OnIBaseTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String productDate = etProductDate.getText().toString();
            if (MainApplication.getContext().getString(R.string.lable_productdate_item).equals(productDate)) {
                return;
            }
            if (productDate.length() < 8) {
                return;
            }
            if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                Toast.makeText(PushBillDetailActivity.this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return;
            }
            etProductDate.setTag(productDate);
            // The all-zero date 19700101 means "no production date" and is shown as the
            // placeholder label. Setting that label fires this watcher again, and the first check
            // above returns at once.
            if (productDate.equals("19700101")) {
                etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
            }
            // Batch stock is only refreshed when every row needs a date and a row and its goods
            // are open in the dialog.
            if (hasAllBillProductDate && saleBillDetailTemp != null && modifyGoods != null) {
                updateProductdateStock(productDate, modifyGoods);
            }
        }
    };
    BluetoothService mService = null;
    private SaleBillService.PayView payView = null;
    /**
     * Click handler of the price picker in the modify dialog. It passes the current unit, goods
     * and customer to SaleBillService.showPriceDialog, whose choice comes back through
     * selPriceHandler.
     */
    private View.OnClickListener selPriceListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
    /**
     * Receives the price picked in the price dialog; message 11 carries a PriceItem whose amount
     * text replaces the price field.
     */
    private MyHandler selPriceHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message message) {
            if (message.what == 11) {
                String amountStr = ((SaleBillService.PriceItem) message.obj).getAmountStr();
                etDiaPrice.setText(amountStr);
            }
        }
    };
    /**
     * Runs after a sale-price lookup: raises the price to the cheapest allowed and records it per
     * unit.
     */
    private HandlePice handlePriceByByReject2Sale = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceByByReject2Sale();
        }
    };
    /**
     * Runs after a reject-price lookup: only records the price per unit for reject rows.
     */
    private HandlePice handlePriceBySale2Reject = new HandlePice() {
        @Override
        public void onHandle() {
            doHandlePriceBySale2Reject();
        }
    };
    /**
     * 价格体系
     */
    public String priceType = "pricestructure";
    /**
     * 弹出选择生产日期弹窗中的库存
     */
    private List<StockInfo> dialogShowStockList = null;
    /**
     * Last promotion row built by the nine-argument doAddGood. doAddSalePromotionDetail and
     * setProductionDateOnAddPromotion attach data to it afterwards, so those calls must follow it.
     */
    SaleBillDetail saleBillDetailTmp = null;
    /**
     * List footer with the total quantity, inflated once by doLoadTotalquantity and added or
     * removed as rows appear or vanish.
     */
    View footerView = null;
    /**
     * Formatted sale and reject totals from countBillTotal; both are empty strings when there are
     * no reject rows.
     */
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    /**
     * Per-batch stock list that updateProductdateStock searches for the chosen production date.
     */
    List<StockInfo> stockForProductDateMod = null;

    /**
     * Builds (without starting) the intent for a push summary entry. It always marks the launch as
     * a bill summary with billType ORDER, and passes the caller's push type and push state.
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
     * Starts the screen for a freshly pushed bill with push state 1. FLAG_ACTIVITY_NEW_TASK is
     * needed because onPush calls this with the application context, and the platform requires
     * that flag when starting an activity from a non-activity context.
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

    /**
     * Setup order matters here. The DAOs come first because StoreService needs warehouseDao. The
     * modify dialog comes before initView because it creates the adapter the list uses. initView
     * creates titlePopup, which initData fills. The bill load runs last and is asynchronous, so
     * the steps after it first see saleBill as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sale_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        billStatus.clear();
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

        // The header is added before initModifyGoodsDialog sets the adapter. List positions
        // therefore start the rows at 1, which every list listener subtracts.
        listView.addHeaderView(listHeaderView);
        // 加载配置文件
        config = getSharedPreferences("calnoren_config", Context.MODE_PRIVATE);
        // Clears any cached carry-on bill status so state from an earlier bill screen does not
        // leak in.
        CommonService.removeLocal("CARRYON_BILL_STATUS");
        Intent intent = getIntent();
        // Without an intent there is nothing to load, so the screen closes.
        if (intent == null) {
            finish();
            return;
        }

        lidForUpdate = intent.getLongExtra("lid", -1);
        int mBillType = -1;
        Bundle bundle = intent.getExtras();
        // billType must be present in the extras. If there are no extras, mBillType stays -1 and
        // onCreate returns before any view or presenter is set up.
        if (bundle != null) {
            mBillType = Integer.valueOf(bundle.get("billType").toString());
        }
        if (-1 == mBillType) {
            return;
        }
        mPushBillState= intent.getIntExtra(PUSH_BILL_STATE, 0);
        intentType = getIntent().getIntExtra("intentType", -1);
        Constants.INTENT_TYPE_VALUE = intentType;
        // A missing signed-in customer becomes 0 so later code gets a number rather than null.
        consumerIdFromVisit = AppCache.getInstance().getCurSignedCustomerId();
        if (consumerIdFromVisit == null) {
            consumerIdFromVisit = new Long(0);
        }
        initDao();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog(1);
        initDialog();

        initModifyGoodsDialog();
        initView(); // 初始化界面控件
        mPresenter = new PushServerPresenter(this);
        Log.i(TAG, "lidForUpdate = " + lidForUpdate);
        isFromPushSummary = getIntent().getBooleanExtra("from_push_summary",false);
        // Push summary launches load from the push-bill endpoint, which keeps mPushBill for
        // help-take and cancel. Other launches use the generic bill service and start read-only.
        if (isFromPushSummary) {
            pushBillType = getIntent().getIntExtra("PUSH_BILL_TYPE", 3);
            getBillInfoFromServer(lidForUpdate);
        } else {
            pushBillType = 3;
            initForBillSummary(mBillType);
        }

        // These calls run before the asynchronous load answers, so most of them see no customer
        // tag and return early. The load callbacks repeat the relevant ones once data is present.
        setPayViewVisible();
        initData();
        initKeyWordSearch();
        LoadCache();
        handleGetWorkOperMore();
        getConsumerPreOrder();
        getPresentGoodsData();
        updateRemarkState();
        // Tapping the remark row opens the remark editor, except for bills already audited on the
        // server.
        rl_00012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (saleBill != null && saleBill.getState() != null && saleBill.getState().intValue() != Constants.BillState.SERVER_AUDIT.getValue()) {
                    remark();
                }
            }

        });
        // A tap on the bottom bar hides the soft keyboard. Returning false lets the tap reach the
        // views below.
        findViewById(R.id.layout_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });

        // Passes this activity and billType to RightManger. The getters annotated with
        // @ButtonRight below expose rightBtn and titlePopup together with their id and rightId
        // lists.
        RightManger.getInstance(this).loadRight(billType, this);

    }

    /**
     * Annotated getter that hands the right-side button to the rights loader.
     */
    @ButtonRight(id = "9;27;34", rightId = "12;13;14")
    public View getRight_save() {
        return rightBtn;
    }

    /**
     * The print, turn-red, red-modify and red-copy getters all return the same titlePopup and
     * differ only in their annotation title.
     */
    @ButtonRight(id = "12;30;37", rightId = "12;13;14", title = R.string.text_selprintbluetooth)
    public TitlePopup getRight_print() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_turn_red)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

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
        // Fills titlePopup for the current isSupportModify. It is called once from onCreate and
        // again after each load, right after cleanAction, so items are not added twice. In
        // editable mode the cancel item needs push state 1; in read-only mode it needs a pushed
        // bill of the mould type.
        if (isSupportModify) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_history_bill),
                    R.drawable.ic_history_bill));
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
            if(mPushBillState == 1){
                titlePopup.addAction(new ActionItem(this,
                        getString(R.string.cancel_bill),
                        R.drawable.cancel_push_bill));
            }

        } else {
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
                // The title is saved before dispatch so onActivityResult can later tell which menu
                // action started a result.
                billStatus.put(Constants.Bill.STATUS_MENU_SELECTED, item.mTitle); //保存状态
                if (item.mTitle.equals(getString(R.string.text_history_bill))) {
                    toHistoryBillPage();
                } else if (item.mTitle.equals(getString(R.string.text_youhui))) {
                    yh();
                } else if (item.mTitle.equals(getString(R.string.cancel_bill))){
                    if(mPushBill != null){
                        onCancelBill(mPushBill.getId());
                    }
                }
                // A second, separate if-chain. Default price and connect-consumer are matched
                // independently of the first chain, by exact title text.
                if (item.mTitle.equals(getString(R.string.text_default_price))) {
                    getDefaultPriceList();
                } else if(item.mTitle.equals(getResources().getString(R.string.connect_consumer))){
                    dialConsumer();
                }
            }
        });
    }

    /**
     * 拨打客户电话
     */
    private void dialConsumer() {
        // Looks up the bill's customer in the local database. Without a contact number it shows a
        // toast. Confirming the dialog (message 2) records mDialTime, marks the order read with
        // state 2 through changeBillInfo, and opens the dialer. ACTION_DIAL only fills in the
        // number and does not place the call.
        Consumer consumer = null;
        if (saleBill != null && saleBill.getConsumerId() != null) {
            consumer = consumerDao.load(saleBill.getConsumerId());
        }
        if (consumer == null || StringUtils.isEmpty(consumer.getContactTel())) {
            showToast("电话号码为空");
            return;
        }
        final String phoneNumber = consumer.getContactTel();
        ViewUtils.showDialog(this, getString(R.string.msg_dial_phone, phoneNumber), "",
                2, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 2) {
                            mDialTime = Utils.getDateTime();
                            changeBillInfo(saleBill, 2);
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    }
                });
    }

    /**
     * 更新订单状态
     */
    private void changeBillInfo(SaleBill bill, int state) {
        // Only bills opened with push state 1 report their read state. The request posts billId
        // and read, and both callbacks just dismiss the progress dialog.
        if (mPushBillState != 1) {
            return;
        }
        Api.ACTION action = Api.ACTION.UPDATEORDERINFO;
        Map<String, Object> params = new HashMap<>();
        params.put("billId", bill.getId());
        params.put("read", state);
        HttpUtils.postNew(action, params, new MainCallBack(MainApplication.getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                dismissProgressDialog();
            }

            @Override
            public void onResponseBack(ResultRsp mResultRsp) {
                dismissProgressDialog();
            }

        }, null, false, null);

    }


    /**
     * Expects a JSON array of bill ids. An empty or null message does nothing; otherwise the pay
     * dialog opens for those bills.
     */
    private void load_payNew(String message) {
        if (StringUtils.isEmpty(message)) {
            return;
        }
        List<Long> payBillIdsList = (List<Long>) Utils.jsonToObj(message, new TypeToken<List<Long>>() {
        }.getType());
        BillService.getInstance().loadPayDialog_sale_reject(this, payBillIdsList);
    }


    /**
     * 更新备注
     */
    private void updateRemarkState() {
        // The remark row is hidden for a missing or empty remark and shows the text otherwise.
        if (saleBill == null || saleBill.getRemark() == null || saleBill.getRemark().length() == 0) {
            rl_00012.setVisibility(View.GONE);
        } else {
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText("" + saleBill.getRemark());
        }
    }

    /**
     * Reads the intentType extra each time. Both getPushBillDetailIntent builders set BillSummary,
     * so this is true for every push summary launch.
     */
    private boolean isBillSummary() {
        Intent myIntent = this.getIntent();
        int intentType = myIntent.getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillSummary.getValue())
            return true;
        else
            return false;
    }

    private boolean isHistoryBill() {
        Intent myIntent = this.getIntent();
        return myIntent.getBooleanExtra("isFromHistory", false);
    }

    private boolean isBillDeliver() {
        Intent myIntent = this.getIntent();
        int intentType = myIntent.getIntExtra("intentType", Integer.MIN_VALUE);
        if (intentType == Constants.IntentType.BillDeliver.getValue())
            return true;
        else
            return false;
    }

    /**
     * A missing or non-positive id falls back to the last warehouse kept in preferences, which
     * insertOrReplaceSaleBill writes. If the warehouse cannot be resolved, the tag, text and
     * adapter warehouse are all cleared so the add and search checks treat it as unset.
     */
    private void initWare(Long warehouseId) {
        if (warehouseId == null || warehouseId <= 0) {
            warehouseId = config.getLong("curent_wroehose_id_order", -1L);
        }
        Warehouse ware = CommonService.getInstance().getWarehouse(warehouseId, billType);
        if (ware != null) {
            tvSelectck.setTag(ware.getId());
            tvSelectck.setText(ware.getName());
            adapter.setWarehouseId(ware.getId());
        } else {
            adapter.setWarehouseId(null);
            tvSelectck.setTag(null);
            tvSelectck.setText("");
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The tag holds the customer id only when the local record exists. getConsumerPreOrder reads
     * that tag, so it is refreshed after every change.
     */
    private void initConsumer(Long consumerId) {
        if (consumerId == null) {
            seCustomer.setText("");
            seCustomer.setTag(null);
            return;
        }

        Consumer consumer = consumerDao.load(consumerId);
        if (consumer != null) {
            seCustomer.setText(consumer.getName());
            seCustomer.setTag(consumer.getId());
        } else {
            seCustomer.setText("");
            seCustomer.setTag(null);
        }
        getConsumerPreOrder();
    }

    /**
     * 查询客户的预订单库存
     */
    private void getConsumerPreOrder() {
        // The tag may be a Long (set by initConsumer) or a String; any other type leaves an empty
        // id. The old list is dropped before the request so a slow answer never mixes with the
        // last customer's stock. Message 7 carries the new list.
        if (seCustomer.getTag() == null) {
            return;
        }

        String consumerId = "";
        if (seCustomer.getTag().getClass().equals(Long.class)) {
            consumerId = ((Long) seCustomer.getTag()).toString();
        } else if (seCustomer.getTag().getClass().equals(String.class)) {
            consumerId = (String) seCustomer.getTag();
        }
        removeConsumerPreOrder();
        SaleBillService.getInstance().getConsumerPreOrder(consumerId, getSettleConsumerId(), null, saleBill.getOrderBillId(), -1, new MyHandler() {
            @Override
            public void onHandleMessage(Message message) {
                if (message.what == 7) {
                    preOrderStockListForBigConsumer = (List<OrderGoods>) message.obj;
                }
            }
        });
    }

    private void removeConsumerPreOrder() {
        preOrderStockListForBigConsumer = null;
    }

    /**
     * Needs a customer tag. Present goods are reset and the adapter is told about the empty state
     * before the request. Message 11 with a non-empty list turns existPresentGoods on; an empty
     * answer leaves it off.
     */
    private void getPresentGoodsData() {
        if (seCustomer.getTag() == null) {
            return;
        }

        String consumerId = String.valueOf(getConsumerId());
        removePresentGoodsData();
        adapter.setPresentList(presentGoods);
        adapter.notifyDataSetChanged();
        String priceType = getPriceType();
        SaleBillService.getInstance().getPresentGoods("", consumerId, priceType, billType, new MyHandler() {
            @Override
            public void onHandleMessage(Message message) {
                if (message.what == 11) {
                    List<BaseSelectGoods> goodsList = (List<BaseSelectGoods>) message.obj;
                    if (goodsList != null && goodsList.size() > 0) {
                        PushBillDetailActivity.this.existPresentGoods = true;
                        presentGoods = goodsList;
                        if (adapter != null) {
                            adapter.setPresentList(presentGoods);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    private void removePresentGoodsData() {
        existPresentGoods = false;
        presentGoods = null;
    }

    /**
     * 显示可选配送员列表
     */
    private void showDeliverymanList() {
        // Read-only bills cannot change the deliveryman. Message 15 delivers the list, and each
        // message is removed from the handler after it is handled.
        if (!isSupportModify)
            return;
        SaleBillService.getInstance().getDeliveryman(new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 15:
                        List<SaleBillService.Deliveryman> list = (List<SaleBillService.Deliveryman>) msg.obj;
                        showDeliverymanDialog(list);
                        break;
                }
                this.removeMessages(msg.what, msg.obj);
            }
        });
    }

    /**
     * Builds a fresh chooser each time. The Clear button removes the deliverer from saleBill and
     * the label. A chosen row copies its id and name into saleBill and the label, then updates the
     * bill.
     */
    @Override
    public void showDeliverymanDialog(List list) {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_list_store, null);
        final ListView listView = (ListView) dialogView
                .findViewById(R.id.stroelistView);
        TextView tv_waiting = (TextView) dialogView
                .findViewById(R.id.tv_waiting);
        tv_waiting.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        builder.setView(dialogView);
        builder.setTitle(R.string.text_select);
        builder.setNegativeButton(R.string.text_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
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
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.list_deliveryman_item, null);
        headerView.setBackgroundColor(ContextCompat.getColor(this,
                R.color.listViewHeader));
        // The header row added here has no data, so clicking it yields no Deliveryman and the null
        // check below skips the update.
        listView.addHeaderView(headerView);
        SelectDeliverymanAdaptor adaptor = new SelectDeliverymanAdaptor(this, list);

        final AlertDialog dialog = builder.create();

        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> arg0, View arg1, int position, long id) {
                        if (position < 0)
                            return;

                        SaleBillService.Deliveryman seleectded = (SaleBillService.Deliveryman) listView.getItemAtPosition(position);
                        if (saleBill != null && seleectded != null) {
                            saleBill.setDeliverId(seleectded.getId());
                            saleBill.setDeliverName(seleectded.getName());
                            tvSelectDeliveryman.setText(seleectded.getName());
                            tvSelectDeliveryman.setTag(seleectded.getId());
                            insertOrReplaceSaleBill();
                        }
                        dialog.dismiss();
                    }
                });
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * 帮客户接单
     */
    public void helpTakeBill(final Long billId) {
        // Requires a bill id and at least one row. It first asks PushBillHelper for the
        // red-envelope and coupon discounts and shows their message in a confirmation dialog. On
        // confirmation, those amounts are folded into the discount, the bill is prepared, and it
        // is submitted for the customer.
        if (billId == null) {
            return;
        }
        if (saleBill == null
                || saleBill.getDetails() == null
                || saleBill.getDetails().isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        this.showProgressDialog();
        PushBillHelper.getBillAllDiscount(saleBill, new PushBillHelper.GetDiscountInterface() {
            @Override
            public void onGetDiscountBack(String isUesedRedEnvelopeQuotas, PushBillHelper.Coupon coupon, String couponMsg) {
                dismissProgressDialog();
                DialogUtils.showCustomerDialog(mContext, getString(R.string.sure_to_help_take_bill), couponMsg, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showProgressDialog();
                        // The new discount is the current discount plus the red-envelope amount
                        // and the coupon amount. Example: yh 5.00, red envelope "3" and coupon 2
                        // give 10.00, shown formatted in yh.
                        String currentDsicount = yh.getText().toString();
                        Double discount = 0.0;
                        if (StringUtils.isNotEmpty(currentDsicount)) {
                            discount = Utils.addTwoDouble(Utils.parseDouble(currentDsicount), discount);
                        }
                        if (StringUtils.isNotEmpty(isUesedRedEnvelopeQuotas)) {
                            discount = Utils.addTwoDouble(Utils.parseDouble(isUesedRedEnvelopeQuotas), discount);
                        }
                        if (coupon != null) {
                            discount = Utils.addTwoDouble(Double.valueOf(coupon.appUseCouponAmount), discount);
                        }

                        yh.setText(Utils.formatMoney(String.valueOf(discount)));
                        // Rebalancing and updating saleBill here makes the submitted bill carry
                        // the enlarged discount and the matching left amount.
                        changeVal(CHANAGE_TYPE_1);
                        insertOrReplaceSaleBill();

                        // Renumbers rows, turns promotion attachments into promotion details and
                        // clears fields the server does not take, before the bill is handed over.
                        updateSalebillToSubmit();

                        // Links the sale bill to the push bill and records the red-envelope amount
                        // actually used.
                        saleBill.setWeChatBillId(mPushBill.getId());
                        saleBill.setUseRedEnvelopeAmount(Utils.parseDouble(isUesedRedEnvelopeQuotas));
                        PushBillHelper.helpTakeBillWithBillDetail(saleBill, coupon, new PushBillHelper.HelpTakePushBillInterface() {
                            @Override
                            public void onTakePushBillSuc() {
                                dismissProgressDialog();
                                // Result code 32 with the bill id is what the caller receives
                                // after both a successful take and a cancel.
                                Intent re_int = new Intent();
                                re_int.putExtra("PUSH_BILL_ID", lidForUpdate);
                                setResult(32, re_int);
                                finishthis();
                            }

                            @Override
                            public void onTakePushBillFail(String msg) {
                                dismissProgressDialog();
                                showTips(msg);
                                if (StringUtils.isNotEmpty(isUesedRedEnvelopeQuotas) || coupon != null) {
                                    // Rollback removes the red envelope amount and, if present,
                                    // the coupon amount that were added before submitting.
                                    // Example: 10.00 - 3 - 2 = 5.00, the manual discount again. It
                                    // runs when a red envelope amount or a coupon was used.
                                    double currentDiscount = Utils.parseDouble(yh.getText().toString());
                                    if (StringUtils.isNotEmpty(isUesedRedEnvelopeQuotas)) {
                                        currentDiscount = Utils.subtract(Double.valueOf(currentDiscount), Utils.parseDouble(isUesedRedEnvelopeQuotas));
                                    }
                                    if (coupon != null) {
                                        currentDiscount = Utils.subtract(Double.valueOf(currentDiscount), Double.valueOf(coupon.appUseCouponAmount));
                                    }
                                    yh.setText(Utils.formatMoney(String.valueOf(currentDiscount)));
                                    changeVal(CHANAGE_TYPE_1);
                                    insertOrReplaceSaleBill();
                                }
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

    /**
     * Renumbers rows and fills defaults first. Then every row with a nonzero attachment number and
     * a promotion detail becomes one SalePromotionDetail, which copies promotion, present and
     * cost-contract ids; the row's own link is cleared. Rows without such data get their
     * attachment number cleared. Finally the account fields are cleared and the work and submit
     * times are stamped.
     */
    private void updateSalebillToSubmit() {
        updateDetailsInfo4Push();
        List<SalePromotionDetail> billDetails = new ArrayList<>();
        if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            saleBill.setPromotionDetails(billDetails);
        }
        for (SaleBillDetail detail : saleBill.getDetails()) {
            if (detail.getDetailAttachmentNum() == null || detail.getDetailAttachmentNum() == 0 || detail.getpDetail() == null) {
                detail.setDetailAttachmentNum(null);
            } else {
                SalePromotionDetail pdetail = new SalePromotionDetail();
                pdetail.setDetailAttachmentNum(detail.getpDetail().getDetailAttachmentNum());
                pdetail.setPromotionSeq(detail.getpDetail().getPromotionSeq());
                pdetail.setPromotionId(detail.getpDetail().getPromotionId());
                pdetail.setIsPromotion(detail.getpDetail().getIsPromotion());
                pdetail.setPromotionGoodsId(detail.getpDetail().getId());

                pdetail.setIsPresent(detail.getpDetail().getIsPresent());
                pdetail.setPresentGoodsId(detail.getpDetail().getId());

                pdetail.setIsCostcontract(detail.getpDetail().getIsCostcontract());
                pdetail.setCostcontractId(detail.getpDetail().getCostcontractId());
                pdetail.setCostcontractDetailId(detail.getpDetail().getCostcontractDetailId());
                detail.setpDetail(null);
                billDetails.add(pdetail);
            }
        }
        saleBill.setPromotionDetails(billDetails);
        SaleBillService.getInstance().removePromotionDetailsPropertyValue(saleBill.getPromotionDetails());
        clearValueForHttpPost();

        updateTime(saleBill);
    }

    /**
     * 取消帮客户接单
     */
    public void onCancelBill(final Long billId) {
        // The dialog is built on the first call and kept in mCancelBillDialog, so later calls
        // reuse it with the billId it was built for. Confirming cancels on the server, returns
        // result 32 and closes; a failure only shows the message.
        if (billId == null) {
            return;
        }

        if (mCancelBillDialog == null) {
            mCancelBillDialog = DialogUtils.showMakeSureThingWithDissmissDialog(this, getResources().getString(R.string.sure_to_cancel_bill), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PushBillHelper.cancelWechatPushBill(billId, new PushBillHelper.CancelPushBilInterface() {
                        @Override
                        public void onCancelPushBillSuc() {
                            Intent re_int = new Intent();
                            re_int.putExtra("PUSH_BILL_ID", lidForUpdate);
                            setResult(32, re_int);
                            finishthis();
                        }

                        @Override
                        public void onCancelPushBillFail(String msg) {
                            showTips(msg);
                        }
                    });
                }
            });
        }
        // Shows only when not already visible and the activity is not finishing, then sizes the
        // dialog to 0.32 of the screen height.
        if (!mCancelBillDialog.isShowing() && !PushBillDetailActivity.this.isFinishing()) {
            mCancelBillDialog.show();
            DialogUtils.setDilogHeight(this, mCancelBillDialog, 0.32f);
        }
    }

    /**
     * 处理查看从服务器获取的订单
     */
    private void initForBillSummary(int billType) {
        // Starts read-only and requests the bill by lid. Message 5 brings the bill: rows are
        // filtered, the form is filled, editing is enabled and the push button is wired. Message 6
        // closes the screen with the error text. The progress dialog is dismissed after either
        // message.
        isSupportModify = false;
        rightBtn.setVisibility(View.GONE);
        if (isHistoryBill()) {
            rightMore.setVisibility(View.GONE);
        } else {
            rightMore.setVisibility(View.VISIBLE);
        }
        String billTypeStr = CommonService.getBillTypeStr(billType);
        showProgressDialog();
        CommonService.getInstance().getBillInfoFromServer(lidForUpdate, billTypeStr, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 5://从网络获取单据信息成功
                        saleBill = (SaleBill) msg.obj;
                        // Filtering before initSetDataToForm means the form, totals and adapter
                        // only ever see the rows a push bill may contain.
                        filterPushBillDetails();
                        initSetDataToForm();
                        tvSelectck.setTag(saleBill.getWarehouseId());
                        tvSelectck.setText(saleBill.getWarehouseName());
                        adapter.setWarehouseId(saleBill.getWarehouseId());
                        initUnApproveDetailS();

                        isSupportModify = true;
                        setIconInBillState();
                        titlePopup.cleanAction();
                        initData();
                        // updatePayInfo overwrites the bill type with billType, so the loaded type
                        // is saved here and restored after it.
                        int savedBillType = saleBill.getType();
                        updatePayInfo();
                        setSettleMethodOnChangeConsumer();

                        doGetAccountMoney();
                        saleBill.setType(savedBillType);

                        rlBottom.setVisibility(View.VISIBLE);
                        if (isSupportModify) {
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(getString(R.string.text_push));
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onPush();
                                }
                            });
                        }
                        break;
                    case 6://从网络获取单据信息失败
                        finish();
                        showToast(msg.obj.toString());
                        break;
                }

                dismissProgressDialog();
            }
        });
    }

    /**
     * Posts the push bill id and parses the answer with CommonService.parsePushBill. A request
     * failure or an unparsable bill closes the screen. onBefore and onAfter bracket the call with
     * the progress dialog.
     */
    private void getBillInfoFromServer(long pushBillId) {
        HashMap<String, Object> parameter = new HashMap<>();
        parameter.put("id", pushBillId);

        HttpUtils.postNew(Api.ACTION.GET_PUSHBILL_DETAIL, parameter, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                showProgressDialog();
            }

            @Override
            public void onFailure(Call request, Exception e) {
                finish();
                showToast("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String info = response.getInfo();
                if (!response.isResult()) {
                    showToast(info);
                } else {
                    if (response.getRetData() != null) {
                        mPushBill = CommonService.getInstance().parsePushBill((JSONObject) response.getRetData());
                        if (mPushBill == null) {
                            finish();
                            return;
                        }
                        saleBill = mPushBill.toSaleBill();
                        initSetDataToForm();

                        tvSelectck.setTag(saleBill.getWarehouseId());
                        tvSelectck.setText(saleBill.getWarehouseName());
                        adapter.setWarehouseId(saleBill.getWarehouseId());

                        initUnApproveDetailS();

                        setSettleMethodOnChangeConsumer();
                        doGetAccountMoney();

                        // && binds tighter than ||. The bill is editable when it was not pushed
                        // yet, or when it was pushed and is not of the mould type. Example: pushed
                        // plus mould gives false, which leads to the help-take-only branch below.
                        isSupportModify = mPushBillState == PushBill.PushState.STATE_NOTPUSH.getValue()
                                || mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()
                                        && mPushBill.getBillType() != PushBill.PushBillType.TYPE_MOULD.getValue();

                        titlePopup.cleanAction();
                        setIconInBillState();

                        initData();

                        // Kept and restored around updatePayInfo, which sets the type to billType.
                        int saleType = PushBillDetailActivity.this.saleBill.getType();
                        updatePayInfo();
                        PushBillDetailActivity.this.saleBill.setType(saleType);

                        // Three outcomes. Editable bills get the push button (re-push when already
                        // pushed) and, once pushed, help-take. Pushed mould bills only get
                        // help-take. Every other state hides the bottom bar and the right button.
                        if (isSupportModify) {
                            if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()) {
                                navbar_left_btn.setVisibility(View.VISIBLE);
                                navbar_left_btn.setText(R.string.help_take_bill);
                                navbar_left_btn.setOnClickListener(mHelpTakeBillClick);
                            } else {
                                navbar_left_btn.setVisibility(View.GONE);
                            }


                            rlBottom.setVisibility(View.VISIBLE);
                            rightBtn.setVisibility(View.VISIBLE);
                            if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()) {
                                rightBtn.setText(getString(R.string.push_repet));
                            } else {
                                rightBtn.setText(getString(R.string.text_push));
                            }
                            rightBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onPush();
                                }
                            });

                        } else if (mPushBillState == PushBill.PushState.STATE_PUSHED.getValue()
                                && mPushBill.getBillType() == PushBill.PushBillType.TYPE_MOULD.getValue()){
                            navbar_left_btn.setVisibility(View.VISIBLE);
                            navbar_left_btn.setText(R.string.help_take_bill);
                            rightBtn.setVisibility(View.GONE);
                            navbar_left_btn.setOnClickListener(mHelpTakeBillClick);
                        } else {
                            rlBottom.setVisibility(View.GONE);
                            rightBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        },null,false, null);
    }

    /**
     * 推送单中只包含正数明细和推广明细
     */
    private void filterPushBillDetails() {
        // Keeps promotion rows only when their detail is a sale promotion, and plain rows only
        // when the quantity is above zero and isBack is null or 0. The total is rebuilt from the
        // kept rows. Example: subAmounts 30 (qty 2), -10 (qty -1) and 20 (isBack 1) keep only the
        // first row, and the total becomes 30.
        if (this.saleBill == null || this.saleBill.getDetails() == null) {
            return;
        }
        List<SaleBillDetail> plusDetails = new ArrayList<>();
        double totalAmount = 0d;
        for (SaleBillDetail b: this.saleBill.getDetails()) {
            if (b == null) {
                continue;
            }
            if (b.getDetailAttachmentNum() != null) {
                SalePromotionDetail pDetail = b.getpDetail();
                if (pDetail == null || !pDetail.isSalePromotion()) {
                    continue;
                }
                plusDetails.add(b);
                totalAmount += (b.getSubAmount() != null ? b.getSubAmount():0d);
            } else {
                // !(q > 0) drops zero, negative and NaN quantities alike.
                if (b.getQuantity() == null || !(b.getQuantity() > 0d)) {
                    continue;
                }
                if (b.getIsBack() == null || b.getIsBack() == 0) {
                    plusDetails.add(b);
                    totalAmount += (b.getSubAmount() != null ? b.getSubAmount():0d);
                } else {
                    continue;
                }
            }
        }
        this.saleBill.setTotalAmount(totalAmount);
        countTotalAmount(totalAmount);
        this.saleBill.setDetails(plusDetails);
    }

    /**
     * The left amount is the filtered total minus the bill's discount, for example 30 - 5 = 25.
     * All pre-order, prepay and pay account fields are cleared, so the payment split is rebuilt
     * later from the views.
     */
    private void countTotalAmount(double totalAmount) {
        double leftAmount = totalAmount - this.saleBill.getDiscountAmount();
        this.saleBill.setLeftAmount(leftAmount);
        this.saleBill.setPreOrderAccountId(null);
        this.saleBill.setPrepayAccountId(null);
        this.saleBill.setPrepayAccountName(null);
        this.saleBill.setPreOrderAmount(0d);
        this.saleBill.setPrepayAmount(0d);

        this.saleBill.setPay1AccountId(null);
        this.saleBill.setPay1AccountName(null);
        this.saleBill.setPay1AccountType(null);
        this.saleBill.setPay2AccountType(null);
        this.saleBill.setPay2AccountId(null);
        this.saleBill.setPay2AccountName(null);
    }

    /**
     * Numbers rows from 1 by list index; a null row keeps its index, so the numbers after it skip
     * one. A missing original price becomes 0, and the barcode is reset to the base barcode.
     */
    private void updateDetailsInfo4Push() {
        List<SaleBillDetail> details = saleBill.getDetails();
        for (int i = 0; details != null && i < details.size(); i++) {
            SaleBillDetail b = details.get(i);
            if (b == null) {
                continue;
            }
            b.setSeq(i+1);
            if (b.getOrigPrice() == null) {
                b.setOrigPrice(0d);
            }
            b.setBarcode(b.getBaseBarcode());
        }
    }

    /**
     * Needs a network and at least one row. A bill opened from the push summary reuses mPushBill,
     * which toPushBill refills from saleBill. Otherwise a new PushBill is built with the user's
     * department and no id, so the server creates a new record. Success returns result 32 and
     * reopens the screen for the id the server returns.
     */
    private void onPush() {
        if (!Utils.checkNetWork(this)) {
            showToast(R.string.push_no_net_work);
            return;
        }
        //行信息
        if (saleBill == null || saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        updateDetailsInfo4Push();
        PushBillManager.getInstance().setPromotionDetailsForPush(this.saleBill);
        PushBill pushBill;
        if (isFromPushSummary && mPushBill != null) {
            mPushBill.toPushBill(saleBill);
            pushBill = mPushBill;
            pushBill.setBillType(pushBillType);
        } else {
            saleBill.setDeptid(AppCache.getInstance().getUser().getDeptId());
            saleBill.setDeptName(AppCache.getInstance().getUser().getDeptName());
            // A null id tells the server to create a record rather than update one.
            pushBill = new PushBill(PushBill.PushState.STATE_PUSHED, pushBillType).toPushBill(saleBill);
            pushBill.setId(null);
        }
        // The bill is always sent in the pushed state, whether it is new or a re-push.
        pushBill.setState(PushBill.PushState.STATE_PUSHED.getValue());
        HttpUtils.postNew(Api.ACTION.ADD_PUSHBILL, null, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request request) {
                showProgressDialog();
            }

            @Override
            public void onFailure(Call request, Exception e) {
                showToast("请求失败，请稍后重试");
            }

            @Override
            public void onAfter() {
                dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp response) {
                String info = response.getInfo();
                if (!response.isResult()) {
                    showToast(info);
                } else {
                    showToast("推送成功");
                    final Intent intent = new Intent();
                    intent.putExtra("DIAL_TIME", mDialTime);
                    intent.putExtra("PUSH_BILL_ID", lidForUpdate);
                    setResult(32, intent);
                    finishthis();
                    // The screen has already finished, so the follow-up screen is started through
                    // the static helper, which adds the new-task flag for the application context.
                    if (response.getRetData() != null) {
                        PushBillDetailActivity.getPushBillDetailIntent(
                                MainApplication.getContext(),
                                Utils.parseLong(response.getRetData().toString()),
                                billType);
                    }
                }
            }
        }, null, false, pushBill);
    }

    private void setIconInBillState() {
        // Only an editable bill that has not been pushed shows the unpushed icon; every other case
        // shows the pushed icon.
        if (isSupportModify && mPushBillState != PushBill.PushState.STATE_PUSHED.getValue()) {
            imgState.setImageResource(R.drawable.ic_unpushed);
            imgState.setVisibility(View.VISIBLE);
        } else {
            imgState.setImageResource(R.drawable.has_pushed);
            imgState.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds goodsMap from the customer's last cached bill. The unit id prefix picks the key
     * suffix: M gives _MID, B gives _MIN, P gives _PMAX. The first non-null, nonzero price per key
     * wins. Example: goods 7, unit B..., price 2.5 gives "7_MIN" = 2.5. No cached rows clears the
     * map; no customer leaves it as it is.
     */
    private void LoadCache() {
        if (this.seCustomer.getTag() != null && StringUtils.isNotEmpty(this.seCustomer.getTag().toString())) {
            List<SaleBillDetail> list = saleBillDetailDao.getLastCachedSaleBill(billType, this.seCustomer.getTag().toString());
            if (list != null && !list.isEmpty()) {
                goodsMap.clear();
                for (SaleBillDetail d : list) {
                    if (StringUtils.isEmpty(d.getCurrUnitId())) {
                        continue;
                    }
                    if (d.getCurrUnitId().startsWith("M")) {
                        if (!goodsMap.containsKey(d.getGoodsId()+"_MID") && d.getRealPrice() != null && d.getRealPrice() != 0d) {
                            goodsMap.put(d.getGoodsId()+"_MID", d.getRealPrice());
                        }
                    } else if (d.getCurrUnitId().startsWith("B")) {
                        if (!goodsMap.containsKey(d.getGoodsId()+"_MIN") && d.getRealPrice() != null && d.getRealPrice() != 0d) {
                            goodsMap.put(d.getGoodsId()+"_MIN", d.getRealPrice());
                        }
                    } else if (d.getCurrUnitId().startsWith("P")) {
                        if (!goodsMap.containsKey(d.getGoodsId()+"_MAX") && d.getRealPrice() != null && d.getRealPrice() != 0d) {
                            goodsMap.put(d.getGoodsId()+"_MAX", d.getRealPrice());
                        }
                    }
                }
            } else {
                goodsMap.clear();
            }
        }
    }

    private void initKeyWordSearch() {
        // Only the keyboard's search action is handled. A customer and a warehouse must be chosen
        // first. processSearch(null) then reads the search box. Returning false keeps the default
        // editor handling.
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 按下了搜索键
                    if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                    } else if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
                        showToast(R.string.msg_salebill_error2);
                    } else {
                        InputMethodManager im = (InputMethodManager)goodsSearch.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(PushBillDetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        processSearch(null);
                    }
                }
                return false;
            }
        });
    }
    
    /**
     * Builds the text from the prepay amount and the debt. Double.MIN_VALUE is treated as "no
     * amount", so that part is skipped. The received maximum debt and debt are also written into
     * the local customer record, with the text "null" standing for no limit. When no text results,
     * the bill number is shown instead.
     */
    private void doShowAccountMoney(SaleBillService.GetConsumerMoreRetData consumerRetData) {
        if (salebillid != null) {
           String html = "";
            if (!Utils.isTwoDoubleEquals(Double.MIN_VALUE, consumerRetData.getPrePayAmount())) {
                html = getString(R.string.lable_prepay_money, String.valueOf(consumerRetData.getPrePayAmount())) + " ";
            }
            Consumer consumerCt = this.consumerDao.queryById(getConsumerId());
            if (consumerCt != null && consumerRetData != null) {
                if (consumerRetData.getMaxDebtAmount() == null) {
                    consumerCt.setMaxDebtAmount("null");
                } else {
                    consumerCt.setMaxDebtAmount(String.valueOf(consumerRetData.getMaxDebtAmount()));
                }
                consumerCt.setDebtAmount(consumerRetData.getDebtAmount());
                this.consumerDao.update(consumerCt);
            }
            String str = getDebtAmountStr(consumerRetData);
            if (StringUtils.isNotEmpty(str)) {
                html = html + getString(R.string.lable_debt_money, str);
            }
            this.salebillid.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(html)) {
                this.salebillid.setText(html);
            } else {
                if (this.saleBill != null) {
                    this.salebillid.setText(this.saleBill.getBillNo());
                } else {
                    this.salebillid.setText("");
                }
            }
        }
    }

    /**
     * Gives "0.0" for no data, a null debt or the Double.MIN_VALUE marker; otherwise the plain
     * number, for example 350.0 gives "350.0".
     */
    private String getDebtAmountStr(SaleBillService.GetConsumerMoreRetData consumerRetData) {
        if (consumerRetData == null) {
            return "0.0";
        }
        Double debtAmount = consumerRetData.getDebtAmount();
        return debtAmount == null || Utils.isTwoDoubleEquals(Double.MIN_VALUE, debtAmount)? "0.0": String.valueOf(debtAmount); 

    }
    
    /**
     * With no state, the number row is made visible but left unchanged. Audited, submitted and
     * server audited or unaudited bills become read-only. Other states get the current work time,
     * written to the local table only when the bill has a local id.
     */
    private void setBillDateAndBillNo() {
        this.salebillid.setVisibility(View.VISIBLE);
        if (saleBill.getState() == null) {
            return;
        }
        if (saleBill.getState().intValue() == Constants.BillState.AUDIT.getValue() || saleBill.getState().intValue()  == Constants.BillState.SUBMIT.getValue()
                || saleBill.getState().intValue()  == Constants.BillState.SERVER_AUDIT.getValue() 
                || saleBill.getState().intValue()  == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            isSupportModify = false;
        } else {
            String daliyDate = Utils.parseDate(Utils.getTodayDate(), ("yyyy-MM-dd HH:mm:ss"));

            saleBill.setWorkTime(daliyDate);
            if (saleBill.getLid() != null) {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(saleBill);
            }
        }
        this.salebillid.setText(saleBill.getBillNo());
    }
    
    /**
     * Every path returns true, so doGetAccountMoney always sends its request.
     */
    private boolean isGetAccountMoney() {
        if(saleBill == null) {
            return true;
        }
        if (saleBill.getState() != null && Constants.BillState.DRAFT.getValue() != saleBill.getState() && isBillSummary()
                && saleBill.getApproveFlag() == 0 && RightManger.getInstance(this).hasApproveRight(billType)) {
            return true;
        } 
        return true;
    }

    /**
     * Messages MIN_VALUE and 4 show the bill number and store the customer's available debt in
     * shared preferences. Message 3 shows the balances. Every message is removed from the handler
     * after it is handled. Any exception is only logged.
     */
    private void doGetAccountMoney() {
        try {
            if (isGetAccountMoney()) {
                SaleBillService.getInstance().getAccountMoney(getConsumerId(), getSettleConsumerId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case Integer.MIN_VALUE:
                            case 4:
                                if (salebillid != null) {
                                    salebillid.setVisibility(View.VISIBLE);
                                    if (saleBill != null) {
                                        salebillid.setText(saleBill.getBillNo());
                                    } else {
                                        salebillid.setText("");
                                    }
                                }
                                final Consumer consumer = consumerDao.queryById(getConsumerId());
                                if (consumer != null) {
                                    double debtAmount = consumer.getDebtAmount(); //欠款额
                                    String maxDebtAmount = consumer.getMaxDebtAmount(); //最大欠款额
                                    // No limit (empty or the text "null") removes both stored
                                    // keys, so no available-debt figure is kept for this customer.
                                    if (StringUtils.isEmpty(maxDebtAmount) || maxDebtAmount.toLowerCase().equals("null")) {
                                        SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                        SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                    } else {
                                        try {
                                            double nConsumerMaxDebtAmount = Utils.parseDouble(maxDebtAmount); //最大欠款额
                                            // !(x >= 0) also catches NaN. A debt equal to
                                            // Double.MIN_VALUE means no debt data arrived, and the
                                            // keys are removed as well.
                                            if (!(nConsumerMaxDebtAmount >= 0) || Utils.isTwoDoubleEquals(debtAmount, Double.MIN_VALUE)) { // 未获取到欠款信息时,不显示欠款额
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                            } else {
                                                // Available debt = limit - current debt, for example
                                                // 1000 - 350 = 650, stored with the customer id it
                                                // belongs to.
                                                double nConsumerAvailableDebt = Utils.subtract(nConsumerMaxDebtAmount, debtAmount); //可欠总额
                                                SharedPreferenceUtil.putString(MainApplication.getContext(), "consumerAvailableDebt", String.valueOf(nConsumerAvailableDebt));
                                                SharedPreferenceUtil.putString(MainApplication.getContext(), "debtConsumerId", String.valueOf(getConsumerId()));
                                            }
                                        } catch (NumberFormatException e) {
                                            SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                            SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                        }
                                    }
                                }
                                removeMessages(msg.what, msg.obj);
                                break;
                            case 3:
                                getConsumerMoreRetData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
                                doShowAccountMoney(getConsumerMoreRetData);
                                removeMessages(msg.what, msg.obj);
                                break;
                            default:
                                removeMessages(msg.what, msg.obj);
                                break;
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e("PushBillDetailActivity", "error = " + e.getMessage());
        }
    }

    /**
     * 加载销售商品单明细
     */
    private List<SaleBillDetail> doLoadSaleBillDetails() {
        // Copies the bill's rows into listSaleBillDetails and sets that list back as the bill's
        // details. The adapter, the totals and saleBill then hold the same list object.
        if (listSaleBillDetails == null) {
            listSaleBillDetails = new ArrayList<>();
        }
        listSaleBillDetails.clear();
        listSaleBillDetails.addAll(saleBill.getDetails());
        saleBill.setDetails(listSaleBillDetails);
        return listSaleBillDetails;
    }

    /**
     * Without a bill, only the warehouse and account money are refreshed. Otherwise it fills, in
     * order: header, customer, settle customer, present goods, warehouse, account money,
     * deliveryman, rows, totals and discount, pay fields, settle method, pre-order amount, total
     * split, footer, remark and visibility. updatePayInfo at the end writes the views back into
     * saleBill.
     */
    private void initSetDataToForm() {
        if (saleBill == null) {
            initWare(null);
            doGetAccountMoney();
            return;
        }
        setBillDateAndBillNo();
        initConsumer(getConsumerId());
        alertConsumerShowRemark();
        refreshSettleConsumerInfo(saleBill.getSettleConsumerId());
        getPresentGoodsData();
        //仓库
        initWare(saleBill.getWarehouseId());
        doGetAccountMoney();
        tvSelectDeliveryman.setText(saleBill.getDeliverName());

        List<SaleBillDetail> details = doLoadSaleBillDetails();
        if (details != null) {
            adapter.setDataList(details);
            adapter.notifyDataSetChanged();
        }
        heji.setText(Utils.formatMoney(saleBill.getTotalAmount()));//合计
        yh.setText(Utils.formatMoney(saleBill.getDiscountAmount()));//优惠让利
        saleBill.setNowDiscountAmount(saleBill.getDiscountAmount());

        // In summary mode the settled payment moves to the second pay slot, and the first slot
        // becomes the unpaid account for the left amount. Example: cash 80 and left 20 give pay2
        // cash 80 and pay1 unpaid 20. Its account id 0 is later replaced by the default cash
        // account in updatePayInfo.
        if (isBillSummary()) { //汇总时要将结算数据迁移到第二个付款方式
            saleBill.setPay2AccountName(saleBill.getPay1AccountName());
            saleBill.setPay2AccountType(saleBill.getPay1AccountType());
            saleBill.setPay2Amount(saleBill.getPay1Amount());
            saleBill.setPay2AccountId(saleBill.getPay1AccountId());

            saleBill.setPay1AccountName(getString(R.string.lable_unpaid_account));
            saleBill.setPay1AccountType(saleBill.getPay1AccountType());
            saleBill.setPay1Amount(saleBill.getLeftAmount());
            saleBill.setPay1AccountId(0L);
        }
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {//付款方式1
            setPayAccountName();
            xianjin.setText(Utils.formatMoney(saleBill.getPay1Amount()));//付1
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay1AccountId());
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay1AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {//付款方式2
            tvPay2Lable.setVisibility(View.VISIBLE);
            tvPay2Num.setVisibility(View.VISIBLE);
            tvPay2Lable.setText(getString(R.string.lable_pay, saleBill.getPay2AccountName()));
            tvPay2Num.setText(Utils.formatMoney(saleBill.getPay2Amount()));//付2
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay2AccountId());//付款账户id
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay2AccountType());//付款账户类型
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        setSettleMethodText(saleBill.isMonthlySettle()); //设置月结

        countPreOrderAmount();
        countBillTotal();

        doLoadTotalquantity();
        updateRemarkState();
        setPayViewVisible();
        updatePayInfo();
    }

    /**
     * 滚动listview到底部
     */
    private void goToButtom() {
        // getCount includes the header and any footer, so the last index covers the footer too.
        // setSelection then scrolls to the bottom.
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
    }

    /**
     * 初始化ormdb
     */
    private void initDao() {
        // Caches the DAOs and the default cash and pre-order accounts. A missing pre-order account
        // leaves an empty name, which countPreOrderAmount treats as "no account".
        daoSession = DaoSessionUtil.getDaoSession();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        warehouseDao = daoSession.getWarehouseDao();
        accountDao = daoSession.getAccountDao();
        goodsDao = daoSession.getGoodsDao();
        //默认现金账户
        Account cmAccount = accountDao.getCashDefaultAccount();
        if (cmAccount != null) {
            defaultAccountName = cmAccount.getName();
            defaultAccountID = cmAccount.getId();
            defaultAccountType = cmAccount.getType();
        }
        Account poAccount = accountDao.getPreOrderDefaultAccount();
        if (poAccount == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = poAccount.getName();
            defaultPreOrderAccountID = poAccount.getId();
            defaultPreOrderAccountType = poAccount.getType();
        }
        goodsPricePlanDao = daoSession.getGoodsPricePlanDao();
        consumerDao = daoSession.getConsumerDao();
    }

    /**
     * Toggles cursor and focus together. A read-only field cannot gain focus even by touch. Views
     * that are not EditText are ignored.
     */
    public void setEditTextReadOnly(TextView view, boolean editTextReadOnly) {
        if (view instanceof EditText) {
            if (editTextReadOnly) {
                view.setCursorVisible(false);      //设置输入框中的光标不可见
                view.setFocusable(false);           //无焦点
                view.setFocusableInTouchMode(false);     //触摸时也得不到焦点
            } else {
                view.setCursorVisible(true);      //设置输入框中的光标可见
                view.setFocusable(true);           //可获得焦点
                view.setFocusableInTouchMode(true);     //触摸时可获得焦点
            }
        }
    }

    /**
     * A pre-order entry counts only while some quantity is left; null means no pre-order.
     */
    private boolean isPreOrder(OrderGoods orderGoods) {
        return orderGoods != null && orderGoods.getLeftQuantity() > 0;
    }

    public GoodsDao getGoodsDao() {
        return goodsDao;
    }

    /**
     * 目前是支持订单冲抵时修改选中的基本
     */
    private void initModifyGoodsPreOrderStock(OrderGoods orderGoods, Goods goods, SaleBillDetail saleBillDetail, String currUnitId) {
        // Applies only to pre-order rows with isBack 1 and a known unit. The price comes from the
        // order: the base price for B, the package or middle price when set, or base price times
        // the factor. Example: price 2 and factor 12 give 24. Price, amount and remark become
        // read-only, the quantity accepts unsigned decimals, and the left quantity is shown.
        if (isPreOrder(orderGoods) && Integer.valueOf(1).equals(saleBillDetail.getIsBack()) && currUnitId != null) {
            view6.setVisibility(View.VISIBLE);
            Double price = 0.0d;

            if (currUnitId.startsWith("B")) { //基本
                price = orderGoods.getPrice();
            } else if (currUnitId.startsWith("P")) {
                // Double.MIN_VALUE marks an unset package price, which sends the code to the
                // factor fallback.
                if (!Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), orderGoods.getPkgPrice())) {
                    price = orderGoods.getPkgPrice();
                } else if (goods.getUnitFactor() == null) {
                    price = 0.0d;
                } else {
                    price = orderGoods.getPrice() * goods.getUnitFactor();
                }
            } else if (currUnitId.startsWith("M")) {
                if (!Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), orderGoods.getMidPrice())) {
                    price = orderGoods.getMidPrice();
                } else if (goods.getMidUnitFactor() == null) {
                    price = 0.0d;
                } else {
                    price = orderGoods.getPrice() * goods.getMidUnitFactor();
                }
            }
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price));
            ViewUtils.setEditTextReadOnly(etDiaPrice, true);
            ViewUtils.setEditTextReadOnly(etSubAmount, true);

            etDiaNum.setKeyListener(new DigitsKeyListener(false, true));
            String sLeft = getLeftQuantityForPreoder(orderGoods, goods, saleBillDetail);
            tvPreOrderStockNumText.setText(sLeft);

            ViewUtils.setEditTextReadOnly(eTremark, true);
        } else {
            view6.setVisibility(View.GONE);
        }
    }

    /**
     * For goods whose taste is counted on the parent, the parent id is used. Quantities already
     * held by other unsubmitted rows of the same pre-order line are subtracted. Example: 100
     * ordered minus 30 elsewhere leaves 70, stored in mLeftPreOrderQuantity and shown with unit
     * names.
     */
    private String getLeftQuantityForPreoder(OrderGoods orderGoods, Goods goods, SaleBillDetail saleBillDetail) {
        String sLeft;
        Double preOrderQuantity = orderGoods.getLeftQuantity();

        Long excludeGoodsId = goods.getId();
        Long excludeGoodsParentId = goods.getParentId();

        boolean isTasteKryMain = goodsDao.isCalGoodsTasteByChild(excludeGoodsParentId);

        Long goodsId;

        if (isTasteKryMain) {
            goodsId = excludeGoodsParentId;
        } else {
            goodsId = excludeGoodsId;
        }

        Double approvingQuantityInBase = saleBillDetailDao.getUnsumbitExistSaleBillDetailsQuanlityForPreOrder(isTasteKryMain, goodsId, billType, saleBillDetail.getPreOrderBillId(), saleBillDetail.getPreOrderBillDetailId(), saleBillDetail.getLid());
        mLeftPreOrderQuantity = Utils.subtract(preOrderQuantity, Double.valueOf(approvingQuantityInBase.doubleValue()));

        sLeft = Utils.parseQuantityWithUnit(mLeftPreOrderQuantity, goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(),
                goods.getPkgUnitName(), goods.getMidUnitName());
        return sLeft;
    }

    /**
     * Treats an unset left quantity as 0, so any positive entry then fails the pre-order check in
     * validateMod.
     */
    private double getLeftPreOrderQuantity() {
        double result = 0;
        if (mLeftPreOrderQuantity != null) {
            result = mLeftPreOrderQuantity.doubleValue();
        }
        return result;
    }

    private void initModifyGoodsPreOrderStock(OrderGoods orderGoods, Goods goods, SaleBillDetail saleBillDetail) {
        initModifyGoodsPreOrderStock(orderGoods, goods, saleBillDetail, saleBillDetail.getCurrUnitId());
    }

    /**
     * Fills the shared modify dialog for one row. The remark shows in the preset picker when it
     * matches an item, in the free-text field when it does not, and as an empty picker when blank.
     * The quantity is shown as an absolute value because reject rows may hold negatives. Price
     * fields are editable only when isModPrice allows it.
     */
    private void initViewForModDailog(final SaleBillDetail saleBillDetailTemp, final Goods modifyGoods, final OrderGoods orderGoods, final ModGoodForBillHelper modGoodForBillHelper) {
        if (dialogView != null) {
            TextView tv_goodTitle = (TextView) dialogView.findViewById(R.id.tv_goodtitle);
            TextView mTvFinish = (TextView) dialogView.findViewById(R.id.navbar_right_btn);
            TextView mBtBack = (TextView) dialogView.findViewById(R.id.navbar_back_btn);
            Button mBtnSetting = (Button) dialogView.findViewById(R.id.b_submit);
            TextView tv_delete = (TextView) dialogView.findViewById(R.id.tv_delete);
            TextView mTvTitle = (TextView) dialogView.findViewById(R.id.navbar_title_text);

            tv_goodTitle.setText(modifyGoods.getName());

            SpecifProductDateDialogHelper dateDialogHelper = new SpecifProductDateDialogHelper();
            dateDialogHelper.createSpecifProductDateDailog(billType, "" + getWarehouseId(),
                    this, saleBillDetailTemp.getSpecifyDateOpt(), saleBillDetailTemp.getSpecifyDateValue(), saleBillDetailTemp.getAcceptAdjust(),
                    modifyGoods.getId(), dialogView,
                    new OnIViewClickCallBackListener() {
                        @Override
                        public void onIViewClick(int flag, Object... params) {

                        }
                    });
            String goodsTypeLable = SaleBillService.getInstance().getUnifactorLable(modifyGoods);
            tvUnifactorLable.setText(goodsTypeLable);

            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                mTvTitle.setText(R.string.lable_modorderbill_rejected_title);
            } else {
                mTvTitle.setText(R.string.lable_modorderbill_title);
            }
            tvRemark.setVisibility(View.VISIBLE);
            eTremark.setVisibility(View.GONE);
            boolean matchItem = false;
            for (String s : items) {
                if (s.equals(saleBillDetailTemp.getRemark())) {
                    matchItem = true;
                    tvRemark.setText(s);
                    eTremark.setText(s);
                    break;
                }
            }
            if (!matchItem) {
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
            double abs = Math.abs(saleBillDetailTemp.getQuantity().doubleValue());

            etDiaNum.setText(Utils.formatQuantity(abs));

            // 全选
            etDiaNum.setSelectAllOnFocus(true);
            // Focus is requested 50 ms later, after the dialog is laid out. Pre-order rows focus
            // the quantity; other rows focus the price, and only if it is editable.
            etDiaPrice.setSelectAllOnFocus(true);
            etSubAmount.setSelectAllOnFocus(true);
            boolean isModifyPrice = isModPrice(saleBillDetailTemp, modifyGoods);
            if (isModifyPrice) {
                ViewUtils.setEditTextReadOnly(etDiaPrice, false);
                ViewUtils.setEditTextReadOnly(etSubAmount, false);
            } else {
                ViewUtils.setEditTextReadOnly(etDiaPrice, true);
                ViewUtils.setEditTextReadOnly(etSubAmount, true);
            }
            if (!isPreOrder(orderGoods)) {
                etDiaPrice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isModPrice(saleBillDetailTemp, modifyGoods)) {
                            return;
                        }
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

            mTvFinish.setVisibility(View.VISIBLE);
            mBtBack.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog == null) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.navbar_back_btn:
                            alertDialog.cancel();
                            break;

                        // Submit checks, in order: a zero amount where promotions are off, the
                        // price, the quantity and the amount format. doModGood then runs its own
                        // checks, and the dialog closes only when it returns true.
                        case R.id.b_submit:

                            if (!validateExGivedOnMod(etSubAmount)) {
                                showToast(R.string.msg_validate_promotion_noZero);
                                break;
                            } else if (!Utils.isValidPrice(etDiaPrice.getText().toString())) {
                                showToast("商品价格不合法");
                                break;
                            } else if (!Utils.isValidQuantiy(etDiaNum.getText().toString())) {
                                showToast("商品数量不合法");
                                break;
                            } else if (StringUtils.isNotEmpty(etSubAmount.getText().toString()) && !Utils.isValidAmount(etSubAmount.getText().toString())) {
                                showToast("金额不合法");
                                break;
                            } else if (doModGood(saleBillDetailTemp, modifyGoods, orderGoods, modGoodForBillHelper)) {
                                alertDialog.cancel();
                            }

                            break;
                        // Delete removes the row at curModifyPosition and closes the dialog
                        // without asking first.
                        case R.id.tv_delete:
                            doDelGood();
                            alertDialog.cancel();
                            break;
                    }
                }
            };

            mBtBack.setOnClickListener(onClickListener);
            mBtnSetting.setOnClickListener(onClickListener);
            tv_delete.setOnClickListener(onClickListener);
            initQuantityView(modifyGoods.getId());
        }
    }

    /**
     * 是否允许修改价格
     */
    private boolean isModPrice(final SaleBillDetail detail, final Goods goods) {
        // No row means no price edit. Reject bill types and reject rows may always change price.
        // Otherwise the company must allow price changes, the open row must not be a pre-order row
        // (read from mPreOrderStock, not a parameter), and the goods must allow discount.
        if (detail == null) {
            return false;
        }

        if (billType == Constants.BillType.REJECTED.getValue() ||
                billType == Constants.BillType.REJECTED_ORDER.getValue()) {
            return true;
        }

        // 如果拒退
        if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            return true;
        }

        return AppCache.getInstance().getCompanyConfig().isSupportModifyPrice() && !isPreOrder(mPreOrderStock) && goods
                .getDiscount();
    }

    /**
     * Checks the production date, stores the specify-date choices, and updates taste details.
     * After validateMod passes, it applies the new unit with its factor and cached original price,
     * then price, quantity, discount, remark and amount. Totals are then recounted and the bill
     * updated. Returns false when a check fails.
     */
    private boolean doModGood(final SaleBillDetail detail, final Goods goods, OrderGoods orderGoods, ModGoodForBillHelper
            profitTaskHelper) {

        // 生产日期
        String productionDate = null;
        final boolean displayProductDate = SaleBillService.getInstance()
                .hasProductDateStatus(billType, goods.getProductionDateState());
        // A date is checked when one was entered or the bill needs dates everywhere. A valid entry
        // is converted from yyyyMMdd to yyyy-MM-dd for the row.
        if (displayProductDate) {
            // 生产日期
            String tempProDate = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(etProductDate.getText()
                    .toString()));

            // 已录入生产日期或单据要求全部录入生产日期时，校验生产日期
            if ((StringUtils.isNotEmpty(tempProDate) || hasAllBillProductDate)
                    && !SaleBillService.getInstance().validateInputProductDate(tempProDate)) {
                Toast.makeText(this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                return false;
            } else {
                productionDate = Utils.parseDate(Utils.parseDateFormat(tempProDate, "yyyyMMdd"),
                        "yyyy-MM-dd");

            }
        }

        // Goods with sub-specifications take their dates from the specification dialog instead, so
        // the specify-date tags are only read for plain goods.
        if (!SaleBillService.getInstance().getSpecificationGoods(detail.getGoodsId()).isHasSub() && dialogView != null) {
            // 到期调价
            TextView tvSpecifyDate = (TextView) dialogView.findViewById(R.id.tv_specify_date);
            // The specify-date value is read from its own tag; a missing tag stores null.
            String specifyDateValue = tvSpecifyDate.getTag(R.id.TAG_specifyDateValue) == null ? null : (String) tvSpecifyDate
                    .getTag(R.id.TAG_specifyDateValue);
            String optSpecifyDate = tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt) == null ? null : (String)
                    tvSpecifyDate.getTag(R.id.TAG_specifyDateOpt);// 记录选了哪天调价
            detail.setAcceptAdjust(tvSpecifyDate.getTag(R.id.TAG_acceptAdjust) == null ? null : (Integer)
                    tvSpecifyDate.getTag(R.id.TAG_acceptAdjust));// 是否接受调价
            detail.setSpecifyDateValue(specifyDateValue);
            detail.setSpecifyDateOpt(optSpecifyDate);
        }


        // 更新规格商品
        profitTaskHelper.updateTasteDetails(detail);

        // Taste details were updated just above because validateMod rejects taste-counted goods
        // without them.
        if (validateMod(detail, goods)) {
            // 切换单位优先
            String unitname = "";
            Double factor = null;
            // A unit change sets factor, name and original price together. The original price
            // comes from the per-unit price getDefaultPrice recorded for the row's state; a null
            // price leaves the old original price.
            if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
                // 箱
                if (selectedCurrUnitId.startsWith("P")) {
                    factor = goods.getUnitFactor();
                    unitname = goods.getPkgUnitName();
                    if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                        setOrigPrice_onMod(detail, maxPriceByGetPrice);
                    } else {
                        setOrigPrice_onMod(detail, maxPriceByGetRejectPrice);
                    }
                }
                // 散
                else if (selectedCurrUnitId.startsWith("B")) {
                    factor = 1.0;
                    unitname = goods.getBaseUnitName();
                    if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                        setOrigPrice_onMod(detail, minPriceByGetPrice);
                    } else {
                        setOrigPrice_onMod(detail, minPriceByGetRejectPrice);
                    }
                }
                // 中包装
                else if (selectedCurrUnitId.startsWith("M")) {
                    factor = goods.getMidUnitFactor();
                    unitname = goods.getMidUnitName();
                    if (detail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue()) {
                        setOrigPrice_onMod(detail, midPriceByGetPrice);
                    } else {
                        setOrigPrice_onMod(detail, midPriceByGetRejectPrice);
                    }
                }
                detail.setCurrUnitId(selectedCurrUnitId);
                detail.setCurrUnitFactor(factor);
                detail.setCurrUnitName(unitname);
            }

            detail.setProductionDate(productionDate);
            // The amount comes from the amount field, which PriceCountWatcher keeps in step with
            // price × quantity. The unit name is then overwritten by the spinner's visible text.
            detail.setRealPrice(Utils.parseDouble(etDiaPrice.getText().toString()));
            detail.setQuantity(Utils.parseDouble(etDiaNum.getText().toString()));
            detail.setCurrUnitName(spinner.getSelectedItem().toString());
            detail.setDiscount(CommonService.getDiscount(detail.getOrigPrice(), detail.getRealPrice()));
            detail.setRemark(eTremark.getText().toString());
            detail.setSubAmount(Utils.parseDouble(etSubAmount.getText().toString()));

            // 通知适配器刷新
            adapter.notifyDataSetChanged();
            // Pre-order totals only change for pre-order rows. The general total, the bill update
            // and the footer follow every edit.
            insertOrReplaceSaleBillDetail(detail);

            if (isPreOrder(orderGoods)) {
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
     * Ignores a missing price or row, so the previous original price stays.
     */
    private void setOrigPrice_onMod(SaleBillDetail detail, Double adoptPrice) {
        if (adoptPrice == null || detail == null) {
            return;
        }
        detail.setOrigPrice(adoptPrice);
    }// 小计

    /**
     * Public refresh for a row changed elsewhere. It recounts totals and the footer but leaves the
     * pre-order amount and the bill fields as they are.
     */
    public void doModGood(SaleBillDetail detail) {
        // 通知适配器刷新
        adapter.notifyDataSetChanged();
        insertOrReplaceSaleBillDetail(detail);
        countAmmount();
        doLoadTotalquantity();
    }

    /**
     * 删除当前选中的明细行
     */
    private void doDelGood() {
        // Removes the row at curModifyPosition, clears the list highlight, and recounts pre-order
        // money, totals, bill fields and footer. The index is left as it is.
        if (curModifyPosition != -1) {
            SaleBillDetail detail = listSaleBillDetails.get(curModifyPosition);
            if (detail == null) {
                return;
            }
            listSaleBillDetails.remove(curModifyPosition);

            adapter.setSelectItem(null);

            adapter.notifyDataSetChanged();

            // 重新统计预售总额
            countPreOrderAmount();
            // 重新合计
            countAmmount();
            insertOrReplaceSaleBill();

            // 重新刷新数量
            doLoadTotalquantity();
        }
    }

    /**
     * Builds the full-screen modify dialog once; each row click refills it. The remark field takes
     * at most 5 characters. One PriceCountWatcher watches price, quantity and amount so editing
     * any one updates the others. This method also creates the adapter over listSaleBillDetails
     * and the list listeners.
     */
    private void initModifyGoodsDialog() {
        builder = new AlertDialog.Builder(this, R.style.DialogFullscreen);
        //设置对话框布局
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_salebill_modify_goods, null);
        // The presets replace the initial array before any dialog can read items.
        items = BillService.getInstance().getGoodRemark();
        spinner = dialogView.findViewById(R.id.spinner);
        etDiaPrice = dialogView.findViewById(R.id.et_dia_price);
        llSelPrice = dialogView.findViewById(R.id.ll_selprice);
        etDiaNum = dialogView.findViewById(R.id.et_dia_num);
        ViewUtils.setQuantityRange(etDiaNum);
        etSubAmount = dialogView.findViewById(R.id.et_subAmount);
        tvUnifactorLable = dialogView.findViewById(R.id.tv_unifactorLable);
        eTremark = dialogView.findViewById(R.id.et_remark);
        eTremark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        tvRemark = dialogView.findViewById(R.id.tv_remark);
        tvAvailableStockNum = dialogView.findViewById(R.id.tv_stock_num);
        tvStockTip = dialogView.findViewById(R.id.tv_stock_tip);
        tvRealStockTip = dialogView.findViewById(R.id.tv_real_stock_tip);
        tvStockNum = dialogView.findViewById(R.id.tv_real_stock_num);

        //生产日期、添加生产日期入口、生产日期备注
        llProductDate = (LinearLayout) dialogView.findViewById(R.id.ll_productdate);
        etProductDate = (EditText) dialogView.findViewById(R.id.et_productdate);
        ivProductDate = (ImageView) dialogView.findViewById(R.id.iv_productdate);
        llProductdateStock = (LinearLayout) dialogView.findViewById(R.id.ll_productdate_stock);
        tvProductdateStockNum = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_num);
        tvProductdateStockText = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_text);
        tvProductdateStockTip = (TextView) dialogView.findViewById(R.id.tv_productdate_stock_tip);

        view6 = (LinearLayout) dialogView.findViewById(R.id.ll_v6);
        tvPreOrderStockNumText =  dialogView.findViewById(R.id.tv_preorderstock_num);

        dataList = new ArrayList<>();
        //适配器
        arrAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dataList);
        //设置样式
        arrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spinner.setAdapter(arrAdapter);


        //监听
        addListenerOnMod();
        PriceCountWatcher textWatcher = new PriceCountWatcher(etDiaPrice, etDiaNum, etSubAmount);
        etDiaPrice.addTextChangedListener(textWatcher);
        etDiaNum.addTextChangedListener(textWatcher);
        etSubAmount.addTextChangedListener(textWatcher);

        // The remark label opens a chooser. The 其它 entry swaps the label for the free-text field
        // and focuses it; other entries are copied into both views.
        tvRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(PushBillDetailActivity.this).setTitle(R.string.text_select)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String text = items[which];
                                if ("其它".equals(text)) {
                                    v.setVisibility(View.GONE);
                                    eTremark.setText("");
                                    eTremark.setVisibility(View.VISIBLE);
                                    eTremark.requestFocus();
                                } else {
                                    ((TextView) v).setText(text);
                                    eTremark.setText(text);
                                }
                            }
                        }).setNegativeButton(R.string.text_cancel, null).show();
            }
        });


        //点击外部区域隐藏键盘
        dialogView.findViewById(R.id.rl_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping outside the inputs hides the keyboard; returning false lets the touch
                // continue.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });

        builder.setView(dialogView);
        // The adapter starts with an empty list. doLoadSaleBillDetails later refills this same
        // list object.
        listSaleBillDetails = new ArrayList<SaleBillDetail>();
        adapter = new SaleBillAdaptor(this, listSaleBillDetails);
        adapter.setBillType(billType);
        adapter.setIntentType(Constants.IntentType.BillSummary.getValue());
        listView.setAdapter(adapter);
        //长按事件：删除
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, the index after the last row is the footer, and both
                // are ignored. Rows with an attachment number other than null, 0 or -1 offer to
                // delete their whole promotion group when editing is allowed. The press is
                // consumed either way.
                if(position == 0){
                    return false;
                }
                position = position - 1;
                if(position==listSaleBillDetails.size()){
                    return false;
                }
                saleBillDetailTemp = listSaleBillDetails.get(position);
                if (saleBillDetailTemp.getDetailAttachmentNum() != null && saleBillDetailTemp.getDetailAttachmentNum() != 0 && saleBillDetailTemp.getDetailAttachmentNum() != -1) {
                    if (isSupportModify){
                        showDelSalebillDetailDialogForLongPress(saleBillDetailTemp, saleBillDetailTemp.getDetailAttachmentNum());

                    }


                    return true;
                }
                return true;
            }
        });
        // Opens the modify dialog for plain rows. Promotion rows go to the cost-agreement dialog
        // when SaleBillService links them to a sale promotion; other promotion rows only get a
        // toast. Goods missing locally offer deletion instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!isSupportModify) return;
                if(position == 0){
                    return;
                }
                position = position - 1;
                if (position == listSaleBillDetails.size()) {
                    return;
                }
                initUnApproveDetailS();
                curModifyPosition = position;

                saleBillDetailTemp = listSaleBillDetails.get(position);
                if (saleBillDetailTemp.getDetailAttachmentNum() != null && saleBillDetailTemp.getDetailAttachmentNum() != 0 && saleBillDetailTemp.getDetailAttachmentNum() != -1) {
                    //非常规品
                    boolean flag = isBillSummary();
                    // In summary mode the link is checked on the whole row, otherwise on the
                    // attachment number alone. Either way the warehouse tag is parsed into the
                    // dialog, and errors raised while building the dialog are logged.
                    if (flag) {
                            if (SaleBillService.getInstance().isContactSalePromotionDetail(saleBillDetailTemp)) {
                                try {
                                    String currUnitId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
                                    AlertDialog mAlertDialog = AddOrModForCostAgreementDetail.getInstance(PushBillDetailActivity.this)
                                            .createModDialog(true, saleBillDetailTemp, Long.valueOf(currUnitId), presentGoods,billType, saleBill.getOrderBillId(),intentType);
                                    if (mAlertDialog == null || isFinishing()) {
                                        return;
                                    }
                                    mAlertDialog.show();
                                } catch (Exception e) {
                                    Log.e("PushBillDetailActivity", "error = " + e.getMessage());
                                }
                            } else {
                                showToast(R.string.msg_sele_salebill_unupdate);
                        }


                    } else {

                        if (SaleBillService.getInstance().isContactSalePromotionDetail(saleBillDetailTemp.getDetailAttachmentNum())) {
                            try {
                                String currUnitId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
                                AlertDialog mAlertDialog = AddOrModForCostAgreementDetail.getInstance(PushBillDetailActivity.this)
                                        .createModDialog(false, saleBillDetailTemp, Long.valueOf(currUnitId), presentGoods, billType, saleBill.getOrderBillId(),intentType);
                                if (mAlertDialog == null || isFinishing()) {
                                    return;
                                }
                                mAlertDialog.show();
                            } catch (Exception e) {
                                Log.e("PushBillDetailActivity", "error = " + e.getMessage());
                            }
                        } else {
                            showToast(R.string.msg_sele_salebill_unupdate);
                        }
                    }
                    return;
                }

                goodState = saleBillDetailTemp.getGoodState();
                // Goods not found in the local table cannot be edited, so the only offer is to
                // delete the row.
                modifyGoods = goodsDao.load(saleBillDetailTemp.getGoodsId());
                if(modifyGoods == null){
                    showDelSalebillDetailDialog();
                    return;

                }
                // The row's pre-order ids are copied onto the goods so getGoodsPreOrderStock can
                // match the customer's pre-order stock.
                modifyGoods.setPreOrderBillId(saleBillDetailTemp.getPreOrderBillId());
                modifyGoods.setPreOrderBillDetailId(saleBillDetailTemp.getPreOrderBillDetailId());
                modifyGoods.setPreOrderBillNo(saleBillDetailTemp.getPreOrderBillNo());
                OrderGoods preOrderStock = getGoodsPreOrderStock(modifyGoods);
                mPreOrderStock = preOrderStock;
                ModGoodForBillHelper modGoodsFormBillHelper = new ModGoodForBillHelper(PushBillDetailActivity.this, billType, getWarehouseId());
                initViewForModDailog(saleBillDetailTemp, modifyGoods, preOrderStock, modGoodsFormBillHelper);
                modGoodsFormBillHelper.setCurrUnitName(saleBillDetailTemp.getCurrUnitName());
                initSpecifForModDialog(saleBillDetailTemp, etDiaNum, dialogView, modGoodsFormBillHelper);
                doInitProductDate(saleBillDetailTemp);//初始化生产日期


                // Product date visibility and value come from the row; doInitProductDate has just
                // decided whether batch stock applies.
                setProductDate(saleBillDetailTemp);

                //有订货单时弹出数量键盘，否则弹出单价键盘
                if(!isPreOrder(preOrderStock)){
                    KeyBoardUtils.openKeybord(etDiaPrice, PushBillDetailActivity.this);
                }else{
                    KeyBoardUtils.openKeybord(etDiaNum, PushBillDetailActivity.this);
                }
                initModifyGoodsPreOrderStock(preOrderStock, modifyGoods, saleBillDetailTemp);
                // Spinner entries are package, middle and base in that order, skipping empty
                // names. Example: goods with package and base units give two entries, and a
                // base-unit row selects index 1.
                dataList.clear();
                if(StringUtils.isNotEmpty(modifyGoods.getPkgUnitName()))
                    dataList.add(modifyGoods.getPkgUnitName());
                if(StringUtils.isNotEmpty(modifyGoods.getMidUnitName()))
                    dataList.add(modifyGoods.getMidUnitName());
                if(StringUtils.isNotEmpty(modifyGoods.getBaseUnitName()))
                    dataList.add(modifyGoods.getBaseUnitName());
                arrAdapter.notifyDataSetChanged();
                final int size = dataList.size();
                selectedCurrUnitId = saleBillDetailTemp.getCurrUnitId();
                if (StringUtils.isEmpty(selectedCurrUnitId)) {
                    if (size > 0) {
                        spinner.setSelection(0, true);
                    }
                }else if (size == 1) {
                    spinner.setSelection(0, true);
                } else if (size == 2) {
                    if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                        spinner.setSelection(0, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                        spinner.setSelection(1, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                        spinner.setSelection(1, true);
                    }
                } else if (size == 3) {
                    if (selectedCurrUnitId.equals(modifyGoods.getPkgUnitId())) {
                        spinner.setSelection(0, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getBaseUnitId())) {
                        spinner.setSelection(2, true);
                    } else if (selectedCurrUnitId.equals(modifyGoods.getMidUnitId())) {
                        spinner.setSelection(1, true);
                    }
                }
                // The tag keeps the unit before a change. The listener compares against it, so the
                // first selection set above does not trigger a new price lookup.
                spinner.setTag(saleBillDetailTemp.getCurrUnitId());//第一次初始化单位TAG值
                initSelPrice(modifyGoods);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Maps the spinner position back to a unit id with the same order the list
                        // was built in. For two entries, index 1 is taken as the base unit.
                        String selectedCurrUnitName = (String) spinner.getItemAtPosition(position);

                        if (size == 1) {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 2) {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        } else if (size == 3) {
                            if (position == 0) {
                                selectedCurrUnitId = modifyGoods.getPkgUnitId();
                            } else if (position == 1) {
                                selectedCurrUnitId = modifyGoods.getMidUnitId();
                            } else if (position == 2) {
                                selectedCurrUnitId = modifyGoods.getBaseUnitId();
                            }
                        }
                        modGoodsFormBillHelper.setCurrUnitName(getCurrUnitName(selectedCurrUnitId,modifyGoods));
                        initSpecifForModDialog(saleBillDetailTemp, etDiaNum, dialogView, modGoodsFormBillHelper);
                        //单位变化时重新取价
                        if(!spinner.getTag().equals(selectedCurrUnitId)){
                            // Price is only fetched again when the unit really changed; the result
                            // arrives through the getDefaultPrice callback.
                            getPrice(modifyGoods,selectedCurrUnitId, saleBillDetailTemp,preOrderStock);
                        }


                        // Stock warnings apply to sale rows only; reject rows take goods back.
                        if (saleBillDetailTemp.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
                            handleUnitNumTextChanged(etDiaNum, saleBillDetailTemp, modifyGoods);
                        }
                        spinner.setTag(selectedCurrUnitId);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // Clearing the unapproved-detail cache on dismiss keeps later stock checks from
                // seeing data from this dialog.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        initUnApproveDetailS();
                    }
                });
                alertDialog.show();
                adapter.setSelectItem(position);
                adapter.notifyDataSetChanged();




            }
        });

        // The dialog object is created only now, but the click listeners above first read
        // alertDialog when a row is tapped, which happens after this assignment.
        alertDialog = builder.create();
        //弹出选择生产日期弹窗
        ivProductDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the batch picker with the stock list, the modify dialog, the current row
                // state, row and goods.
                doShowSelectProductDateDialog(dialogShowStockList, alertDialog, null, goodState, saleBillDetailTemp, modifyGoods);
            }
        });


        svContent = dialogView.findViewById(R.id.sv_content);
        setScrollOnTouch();

    }

    /**
     * Formats the production date field when it loses or gains focus, through BillService.
     */
    private void addListenerOnMod() {
        BillService.addOnFocusListener_FormatPD(etProductDate);

    }

    /**
     * 对滚动事件进行监听，确保手指触碰滚动界面时关闭软键盘
     */
    private void setScrollOnTouch() {
        // Any touch on the scroll view closes the keyboard; returning false keeps scrolling
        // working.
        svContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtils.closeKeybord(svContent, PushBillDetailActivity.this);
                return false;
            }
        });
    }

    /**
     * Despite its name, this groups rows by their promotion detail's promotionSeq. Example: rows A
     * and B with seq 4 and row C with seq 5, searched with A, give A and B. A missing detail or
     * seq gives an empty list.
     */
    private List<SaleBillDetail> getPromotionDetailsByAttachmentNum(List<SaleBillDetail> includedDetails, SaleBillDetail detail) {

        List<SaleBillDetail> details = new ArrayList<>();
        if (includedDetails == null || includedDetails.isEmpty() || detail == null
                || detail.getpDetail() == null || detail.getpDetail().getPromotionSeq() == null)
            return details;
        for (SaleBillDetail sbdetail : includedDetails) {

            if (sbdetail.getpDetail() != null && sbdetail.getpDetail().getPromotionSeq() != null
                    && sbdetail.getpDetail().getPromotionSeq().equals(detail.getpDetail().getPromotionSeq()))
                details.add(sbdetail);

        }
        return details;
    }

    /**
     * 商品列表项长按的时候，提示是否删除提示框的显示
     */
    private void showDelSalebillDetailDialogForLongPress(final SaleBillDetail detail,
                                                         final Long sbdSeq) {

        // Confirming removes every row of the same promotion group and then the pressed row
        // itself. Pre-order money, totals, footer and pay fields are then recounted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<SaleBillDetail> list = getPromotionDetailsByAttachmentNum(listSaleBillDetails, detail);
                listSaleBillDetails.removeAll(list);


                if (listSaleBillDetails.contains(detail)) {
                    listSaleBillDetails.remove(detail);
                }
                adapter.setDataList(listSaleBillDetails);
                adapter.notifyDataSetChanged();
                countPreOrderAmount();
                countAmmount();
                doLoadTotalquantity();
                updatePayInfo();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setMessage(getString(R.string.msg_del_salebill_detail_long_press));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));

    }

    /**
     * 删除商品时，提示是否删除提示框的显示
     */
    private void showDelSalebillDetailDialog() {

        // Confirming deletes the row at curModifyPosition through doDelGood.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelGood();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setMessage(getString(R.string.msg_del_salebill_detail));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));

    }

    /**
     * 提取单位名称
     */
    private String getCurrUnitName(String unitId, final Goods goods) {
        // Maps the unit id prefix to the goods' unit name: B base, M middle, P package. Any other
        // id, or an empty one, gives "".
        if (StringUtils.isEmpty(unitId))
            return "";

        String unitName = "";
        //单位Id
        if (unitId.startsWith("B")) {//基本单位Id
            unitName = goods.getBaseUnitName();
        } else if (unitId.startsWith("M")) {//中间单位Id
            unitName = goods.getMidUnitName();
        } else if (unitId.startsWith("P")) {
            unitName = goods.getPkgUnitName();
        }
        return unitName;
    }

    /*
       选规格
     */
    private void initSpecifForModDialog(final SaleBillDetail detail, EditText etproductDate, View layout, final ModGoodForBillHelper helper) {
        // 选规格
        final TextView tvspecif = (TextView) layout.findViewById(R.id.tv_select_specif);
        // Goods with sub-specifications show the specification selector, hide the specify-date and
        // production-date block, and build their dialog now. Tapping the selector reloads its unit
        // views before showing it.
        helper.setTvSelectSpecif(tvspecif);
        SaleBillService.SpecificationGoods specificationGoods = SaleBillService.getInstance().getSpecificationGoods(detail.getGoodsId());
        if (specificationGoods.isHasSub()) {//存在为该商品的子规格
            tvspecif.setVisibility(View.VISIBLE);
            layout.findViewById(R.id.layout_specify_productdate).setVisibility(View.GONE);
            final AlertDialog dialog = helper.createSpecifDialogOnSubGood(specificationGoods.getGoods(), detail, etproductDate, saleBill.getOrderBillId(), intentType);
            tvspecif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.loadUnitNumViews();
                    dialog.show();
                }
            });
        } else {
            tvspecif.setVisibility(View.GONE);
        }
    }


    /**
     * 表明该单是否有生产日期
     */
    private void doInitProductDate(SaleBillDetail detail) {
        // Status 2 means every row needs a production date. Other statuses clear the flag, so
        // stock checks use the general stock.
        if (getProductDateStatus(detail.getProductionDateState()) == 2) {//有生产日期
            hasAllBillProductDate = true;
        } else {
            hasAllBillProductDate = false;
        }

    }


    /**
     * 获取商品生产日期状态
     */
    private int getProductDateStatus(Integer state) {
        // Status depends on both the bill type and the goods' own production date state; 1 and 2
        // show the date field.
        return SaleBillService.getInstance().getProductDateStatus(billType, state);
    }

    /**
     * 清除账户信息
     */
    private void removeAccountInfo() {
        // Clears the account tags of both pay views so updatePayInfo falls back to the default
        // cash account.
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);

        tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
    }


    /**
     * Builds all input dialogs once at start; later taps only show them again.
     */
    private void initDialog() {
        initDebtDialog();
        initDiscountDialog();
        initRemarkDialog();
        initAddRemarkDialog();
        initSelectGoodDialog();
    }

    /**
     * The first pay label's text is set by SaleBillService.
     */
    private void setPayAccountName() {
        SaleBillService.getInstance().setPayNameOnOrderBill(xianjinTv);
    }


    /**
     * 欠款dialog
     */
    private void initDebtDialog() {
        // The debt field accepts signed decimals within the amount range. Saving needs a customer
        // and an amount; normal bills also need the amount to fit the customer's debt limit. The
        // value then goes into the debt view, is rebalanced as DEBT and is written into the bill.
        View layout2 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum2 = (EditText) layout2.findViewById(R.id.et_num);
        setDebtInputType(viewNum2);
        ViewUtils.setAmountRange(viewNum2);
        tvAvailableDebt = (TextView) layout2.findViewById(R.id.tv_available_debt);
        customDialog2 = new CustomDialogSingleton(this, R.string.text_input_balance_amount, layout2,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                            showToast(R.string.msg_salebill_error1);
                            return;
                        }
                        if (TextUtils.isEmpty(viewNum2.getText())) {
                            showToast(R.string.text_input_amount);
                            return;
                        }
                        if (billType == Constants.BillType.NORMAL.getValue()) {
                            if (!isValidDebt()) {
                                if (!Utils.checkNetWork(MainApplication.getContext())) {
                                    showToast(R.string.msg_consumer_debt_validate_offline);
                                } else {
                                    showToast(R.string.msg_consumer_debt_validate);
                                }
                                return;
                            }
                        }
                        // changeVal(CHANAGE_TYPE_2) lets SaleBillService rebalance the other pay
                        // views around the new debt.
                        Double debt = Utils.parseDouble(viewNum2.getText().toString());

                        qk.setText(Utils.formatMoney(debt));
                        changeVal(CHANAGE_TYPE_2);
                        dialog.dismiss();
                        insertOrReplaceSaleBill();
                    }
                });
        AlertDialog alertDialog = customDialog2.initCustomDialog();

        // For normal bills the dialog shows the customer's available debt each time it opens; no
        // figure gives an empty line.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (seCustomer.getTag() == null) {
                        return;
                    }
                    final String customerId = seCustomer.getTag().toString();
                    Double availableDebt = SaleBillService.getInstance().getAvailableDebt(customerId);
                    if (availableDebt != null) {
                        tvAvailableDebt.setText(getString(R.string.text_consumer_debt_validate, String.valueOf(availableDebt)));
                    } else {
                        tvAvailableDebt.setText("");
                    }

                }
            });
        }


    }

    /**
     * 优惠dialog
     */
    private void initDiscountDialog() {
        // The discount must be a number. The pattern accepts "-3.5" and "3." but rejects "abc" and
        // "1.2.3". It is formatted into yh, rebalanced as DISCOUNT and written into the bill.
        View layout3 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum3 = (EditText) layout3.findViewById(R.id.et_num);
        setDiscountInputType(viewNum3);
        ViewUtils.setAmountRange(viewNum3);
        customDialog3 = new CustomDialogSingleton(this, R.string.text_input_youhui_amount, layout3,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                            showToast(R.string.msg_salebill_error1);
                            return;
                        }
                        String yuanJiaStr = viewNum3.getText().toString();

                        if (TextUtils.isEmpty(yuanJiaStr)) {
                            showToast(R.string.text_input_amount);
                            return;
                        }
                        // 判断是否是数字
                        String patternNumber = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";
                        if (!yuanJiaStr.matches(patternNumber)) {
                            showToast(R.string.text_check_amount);
                            return;
                        }

                        yh.setText(Utils.formatMoney(viewNum3.getText()
                                .toString()));
                        changeVal(CHANAGE_TYPE_1);
                        dialog.dismiss();
                        insertOrReplaceSaleBill();
                    }
                });
        customDialog3.initCustomDialog();
    }

    /**
     * The appended remark takes at most 32 characters and is sent to the server rather than stored
     * locally.
     */
    private void initAddRemarkDialog() {
        View layout5 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum5 = (InputEditText) layout5.findViewById(R.id.et_num);
        viewNum5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        customDialog5 = new CustomDialogSingleton(this, R.string.text_input_remark, layout5,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (TextUtils.isEmpty(viewNum5.getText())) {
                            showToast(R.string.text_input_remark);
                            return;
                        }
                        addRemarkToServer(viewNum5.getText().toString());
                        dialog.dismiss();
                    }
                });
        customDialog5.initCustomDialog();
    }

    /**
     * Needs a network. The bill type code is "XS" or "TH" for normal or rejected bills and empty
     * otherwise. The bill id is the server id for summary or deliver launches and serid otherwise.
     * On success the server's remark replaces the local one and the remark row is shown.
     */
    private void addRemarkToServer(final String newRemark) {

        if (!Utils.checkNetWork(this)) {
            showToast(R.string.msg_net_iserr2);
            return;
        }

        String billTypeHttp = "";
        if (this.billType == Constants.BillType.NORMAL.getValue())
            billTypeHttp = "XS";
        else if (this.billType == Constants.BillType.REJECTED.getValue())
            billTypeHttp = "TH";

        String billId = String.valueOf(saleBill.getSerid());

        if (isBillSummary() || isBillDeliver())
            billId = String.valueOf(saleBill.getId());

        // A TreeMap sends the parameters in key order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("billId", billId);//单据Id
        params.put("billType", billTypeHttp);
        params.put("remark", newRemark);

        HttpUtils.post(Api.ACTION.APPEND_REMARK, params, new AbstractResult(PushBillDetailActivity.this) {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (rsp.isResult()) {
                    JSONObject bean = (JSONObject) rsp.getRetData();
                    String newRemark = JsonUtils.getString(bean, "remark", "");
                    saleBill.setRemark(newRemark);
                    rl_00012.setVisibility(View.VISIBLE);
                    tv_all_remark.setText(newRemark);
                    showToast("追加备注成功");
                } else {
                    showToast(rsp.getInfo());
                }
            }
        });


    }

    /**
     * 备注dialog
     */
    private void initRemarkDialog() {
        // The bill remark takes at most 50 characters and a customer must be chosen. Saving stores
        // it in saleBill only.
        View layout4 = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum4 = (InputEditText) layout4.findViewById(R.id.et_num);
        viewNum4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark, layout4,
                new CustomDialogSingleton.OnClickclistener() {

                    @Override
                    public void onClick(View view, AlertDialog dialog) {
                        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                            showToast(R.string.msg_salebill_error1);
                            return;
                        }
                        saleBill.setRemark(viewNum4.getText().toString());
                        insertOrReplaceSaleBill();
                        dialog.dismiss();
                    }
                });
        customDialog4.initCustomDialog();
    }

    /**
     * 选商品dialog
     */
    private void initSelectGoodDialog() {
        // Used by processSearch when a scanned code finds nothing. Confirming opens the goods file
        // screen so the goods can be created.
        builderAddGoods = new AlertDialog.Builder(this);
        builderAddGoods.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogAddGoods.dismiss();
            }
        });
        builderAddGoods.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(PushBillDetailActivity.this, ViewGoodsFilesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Prefills the discount input with the current discount text.
     */
    private void resetDiscountInput(EditText editText) {
        editText.setText(yh.getText());
    }

    /**
     * Signed decimal keyboard plus NegativePriceWatcher, which trims any character that breaks the
     * number pattern.
     */
    private void setDebtInputType(EditText editText) {
        editText.addTextChangedListener(new NegativePriceWatcher(editText));
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        editText.setInputType(inputType);
    }

    private void setDiscountInputType(EditText editText) {
        editText.addTextChangedListener(new NegativePriceWatcher(editText));
        int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        editText.setInputType(inputType);
    }

    @Override
    public InterfaceSaleBillPresenter getmPresenter() {
        return mPresenter;
    }

    /**
     * An empty message falls back to the generic network error text.
     */
    @Override
    public void showTips(String errorMsg) {
        if (!StringUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        } else {
            showToast(R.string.msg_net_iserr);
        }

    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }


    /**
     * The customer must be chosen. The history screen gets billType and the customer id.
     */
    private void toHistoryBillPage() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        Intent intent = new Intent(this, HistoryBillActivity.class);
        intent.putExtra("billType", billType);
        intent.putExtra("CURENT_CUSTOMER_ID", seCustomer.getTag().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 显示优惠界面的dialog
     */
    private void yh() {
        /** 友盟统计 */
        if (billType == Constants.BillType.NORMAL.getValue())
            UMonEventValue("sale_bill_discount", 85);
        else if (billType == Constants.BillType.REJECTED.getValue())
            UMonEventValue("return_sale_bill_discount", 75);
        else if (billType == Constants.BillType.ORDER.getValue())
            UMonEventValue("order_bill_discount", 36);

        // The listener is set on every call so the input is refilled with the current discount
        // each time the dialog opens.
        customDialog3.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                resetDiscountInput(viewNum3);
            }
        });
        customDialog3.show();
    }

    /**
     * 草稿或未审核的单据，返回更新过请求参数的明细副本用于打印
     */
    private List<SaleBillDetail> updateForDrafToPrint() {
        // Draft and server-unapproved bills get a deep copy of the rows, so negating reject
        // quantities and amounts for printing leaves the displayed rows untouched. Other states
        // return the live list.
        if (saleBill.getState() != null && ((saleBill.getState() == Constants.BillState.DRAFT
                .getValue()) || saleBill.getState() == Constants.BillState.SERVER_UNAPPROVE.getValue())) {
            List<SaleBillDetail> printLists = Utils.deepCopy(listSaleBillDetails);
            if (printLists != null && !printLists.isEmpty()) {
                for (SaleBillDetail sbd : printLists) {
                    updateDetailHttpParams(sbd);
                }
            }
            return printLists;
        } else {
            return listSaleBillDetails;
        }
    }

    /**
     * 加入备注点击事件
     */
    private void remark() {
        // Opens the remark dialog and fills it with the bill's current remark, if any.
        if (billType == Constants.BillType.NORMAL.getValue())
            UMonEventValue("sale_bill_remark", 89);
        else if (billType == Constants.BillType.REJECTED.getValue())
            UMonEventValue("return_sale_bill_remark", 79);
        else if (billType == Constants.BillType.ORDER.getValue())
            UMonEventValue("order_bill_remark", 40);

        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }


    /**
     * 初始化控件
     */
    private void initView() {
        // Sets title, menu popup, navigation buttons and the total-split views, hides debt until
        // needed, then registers the pay views.
        setNavTitle(R.string.text_sale_dbills);
        setmNameForMobclickAgent(getNavTitle());
        gson = new Gson();

        titlePopup = new TitlePopup(this, -2, -2);

        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);

        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        qk.setVisibility(View.GONE);
        qkTv.setVisibility(View.GONE);


        llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
        tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
        tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);

        createPayView();
    }

    /**
     * Registers the money and label views that SaleBillService writes into when it rebalances
     * payments.
     */
    private void createPayView() {
        payView = new SaleBillService.PayView();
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
     * Checks the price field against the cheapest allowed price of the selected unit and, when it
     * is lower, rewrites the field to that price. Example: cheapest 10 and a typed 8 leave the
     * field at 10 and return true. A price of zero or less, an unset cheapest price or no unit
     * returns false.
     */
    private boolean isLowerThanCheapestPrice(Goods mGoods, SaleBillDetail mSaleBillDetail) {
        Double sprice = Utils
                .parseDouble(etDiaPrice.getText().toString());
        if (StringUtils.isNotEmpty(selectedCurrUnitId)) {
            if (selectedCurrUnitId.startsWith("P")) {
                if (mGoods.getPkgCheapest() != null
                        && sprice > 0
                        && sprice < mGoods.getPkgCheapest()) {
                    etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(mGoods.getPkgCheapest()));
                    return true;
                }
            } else if (selectedCurrUnitId.startsWith("B")) {
                if (mGoods.getBaseCheapest() != null
                        && sprice > 0
                        && sprice < mGoods.getBaseCheapest()) {
                    etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(mGoods.getBaseCheapest()));
                    return true;
                }
            } else if (selectedCurrUnitId.startsWith("M")) {
                if (mGoods.getMidCheapest() != null
                        && sprice > 0
                        && sprice < mGoods.getMidCheapest()) {
                    etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(mGoods.getMidCheapest()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same check as above without touching any view. doAddGood calls it once per unit with
     * "P", "B" or "M".
     */
    private boolean isLowerThanCheapestPrice(Goods mGoods, String currUnitId, String priceStr) {
        Double sprice = Utils
                .parseDouble(priceStr);
        return currUnitId.startsWith("P") ? (mGoods.getPkgCheapest() != null && sprice > 0 && sprice < mGoods.getPkgCheapest()) :
                currUnitId.startsWith("B") ? (mGoods.getBaseCheapest() != null && sprice > 0 && sprice < mGoods.getBaseCheapest()) : currUnitId.startsWith("M") ? (mGoods.getMidCheapest() != null && sprice > 0 && sprice < mGoods.getMidCheapest()) : false;
    }

    /**
     * 设置选择价格的点击事件
     *
     * @param goods
     */
    private void initSelPrice(Goods goods) {
        // The price picker is shown and clickable only when isModPrice allows edits. INVISIBLE
        // keeps its space in the layout.
        if (isModPrice(saleBillDetailTemp, goods)) {
            llSelPrice.setVisibility(View.VISIBLE);
            llSelPrice.setOnClickListener(selPriceListner);
        } else {
            llSelPrice.setVisibility(View.INVISIBLE);
            llSelPrice.setOnClickListener(null);
        }
    }

    /**
     * Takes the id from the customer tag, or from the bill when there is no tag, and confirms it
     * in the local table. It returns 0 when the customer is not found and refreshes mConsumer as a
     * side effect.
     */
    private long getConsumerId() {
        long showConsumerId = 0;
        if (seCustomer.getTag() != null) {
            showConsumerId = Utils.parseLong(seCustomer.getTag().toString());
        } else {
            showConsumerId = saleBill != null && saleBill.getConsumerId() != null ? saleBill.getConsumerId() : 0L;
        }
        mConsumer = consumerDao.queryById(showConsumerId);
        return mConsumer != null && mConsumer.getId() != null ? mConsumer.getId() : 0;
    }

    private long getGoodId() {
        return (modifyGoods != null && modifyGoods.getId() != null ? modifyGoods.getId() : 0);
    }

    private String getCurrUnitId() {
        return (StringUtils.isEmpty(selectedCurrUnitId) ? "" : selectedCurrUnitId);
    }

    /**
     * Stores goods, unit, row and pre-order stock in fields because the price callback runs later
     * and reads them there. The row's state picks the follow-up: sale rows run the cheapest-price
     * post-processing, reject rows only record the price.
     */
    private void getPrice(Goods goods, final String currUnitId, final SaleBillDetail saleBillDetail, final OrderGoods preOrderStock) {
        Long showConsumerId = Long.valueOf(seCustomer.getTag().toString());
        mConsumer = consumerDao.queryById(showConsumerId);
        mSaleBillDetail = saleBillDetail;
        mGoods = goods;
        mCurrUnitId = currUnitId;
        // 预订单的商品，和一般的商品逻辑不一样，用另外的处理逻辑
        mPreOrderStock = preOrderStock;
        if (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue()) {
            getPriceByReject2Sale();
        } else {
            getPriceBySale2Reject();
        }
    }

    // 获取默认价格
    private void getDefaultPrice(final HandlePice handlePice) {
        // Reject bills always ask for reject prices. A docType of "1" for goods without discount
        // forces "pricestructure". Message 6000 brings a map of prices; each entry writes the
        // price for the current unit, so the last entry wins. handlePice runs for every message,
        // after the field is set.
        String selPriceType = getPriceType();

        int curerentGoodState = goodState;

        if (billType == Constants.BillType.REJECTED.getValue()) {
            curerentGoodState = (SaleBillDetail.GoodState.REJECT.getValue());
        }

        String docType = BillService.getInstance().getDocTypeFromGoodSate(curerentGoodState);
        if ("1".equals(docType) && modifyGoods != null && !modifyGoods.getDiscount()) {
            selPriceType = "pricestructure";
        }
        BillService.getInstance().getPriceForSelectedGoodsMap(getConsumerId(), getGoodId(),
                selPriceType, docType,
                new MyHandler() {

                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 6000) {
                            Map<Object, UnitPrice> list = (Map<Object, UnitPrice>) msg.obj;

                            for (Map.Entry<Object, UnitPrice> entry : list
                                    .entrySet()) {
                                UnitPrice unitPrice = entry.getValue();
                                String prices = getCurrUnitId()
                                        .startsWith("P") ? Utils
                                        .formatMoneyByCutZero_4Decimal(unitPrice.getPkgGoodsPrice())
                                        : getCurrUnitId().startsWith("M") ? Utils
                                        .formatMoneyByCutZero_4Decimal(unitPrice.getMidGoodsPrice())
                                        : getCurrUnitId().startsWith("B") ? Utils
                                        .formatMoneyByCutZero_4Decimal(unitPrice.getBaseGoodsPrice())
                                        : "";
                                etDiaPrice.setText(prices);
                            }
                        }
                        handlePice.onHandle();
                    }

                });
    }

    /**
     * Only sale rows are checked. When promotions are off, an amount of exactly 0 is refused. An
     * empty field is read as "-1" and passes.
     */
    private boolean validateExGivedOnMod(final EditText editText) {
        boolean valid = true;
        if (goodState == SaleBillDetail.GoodState.SALE.getValue()) {
            final String exGifted = StringUtils.isNotEmpty(editText.getText().toString()) ? editText.getText()
                    .toString() : "-1";

            if (!AppCache.getInstance().getCompanyConfig().isOpenPromotion() && Utils.parseDouble(exGifted) == 0) {
                valid = false;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Updates the price picker, then fetches the default sale price and continues with
     * doHandlePriceByByReject2Sale.
     */
    private void getPriceByReject2Sale() {
        initSelPrice(modifyGoods);
        getDefaultPrice(handlePriceByByReject2Sale);
    }

    /**
     * Raises the fetched price to the cheapest allowed, refreshes the pre-order view for the new
     * unit, and records the price under that unit.
     */
    private void doHandlePriceByByReject2Sale() {

        String sprice = etDiaPrice.getText().toString();
        etDiaPrice.setText(getCheapestPriceStr(mGoods, mCurrUnitId, sprice));
        initModifyGoodsPreOrderStock(mPreOrderStock, mGoods, mSaleBillDetail, mCurrUnitId);
        setPriceByCompute(mCurrUnitId);
    }

    /**
     * Records the current price under the unit's slot (P, B or M) so doModGood can use it as the
     * original price. An empty field records nothing.
     */
    private void setPriceByCompute(String currUnitId) {
        String sprice = etDiaPrice.getText().toString();
        if (!StringUtils.isEmpty(sprice)) {
            Double price = Utils.parseDouble(sprice);
            if (currUnitId.startsWith("P")) {
                maxPriceByGetPrice = price;
            } else if (currUnitId.startsWith("B")) {
                minPriceByGetPrice = price;
            } else if (currUnitId.startsWith("M")) {
                midPriceByGetPrice = price;
            }

        }

    }

    /**
     * Same as setPriceByCompute but for reject prices, using the unit saved in mCurrUnitId.
     */
    private void setRejectPriceByCompute() {
        String sprice = etDiaPrice.getText().toString();
        if (!StringUtils.isEmpty(sprice)) {
            Double price = Utils.parseDouble(sprice);
            if (mCurrUnitId.startsWith("P")) {
                maxPriceByGetRejectPrice = price;
            } else if (mCurrUnitId.startsWith("B")) {
                minPriceByGetRejectPrice = price;
            } else if (mCurrUnitId.startsWith("M")) {
                midPriceByGetRejectPrice = price;
            }

        }
    }

    private void getPriceBySale2Reject() {
        initSelPrice(modifyGoods);
        getDefaultPrice(handlePriceBySale2Reject);
    }

    private void doHandlePriceBySale2Reject() {
        setRejectPriceByCompute();
    }

    /**
     * Cloud taste goods take their quantity from taste details, so the quantity field is locked
     * for them.
     */
    private void initQuantityView(Long goodsId) {
        // 云口味商品不可输入数量
        Long currentWarehouseId = getWarehouseId();
        boolean isCloudTaste = SaleBillService.getInstance().isTasteGoodOnCloud(billType, goodsId, currentWarehouseId);
        if (isCloudTaste) {
            disableQuantity();
        } else {
            enableQuantity();

        }

    }

    private void disableQuantity() {
        ViewUtils.setEditTextReadOnly(etDiaNum, true);
    }

    private void enableQuantity() {
        ViewUtils.setEditTextReadOnly(etDiaNum, false);

    }

    /**
     * Only a positive cheapest price for the unit counts. When the typed price is lower, the
     * formatted cheapest price is returned; otherwise the input is returned as it is. Example:
     * typed "7" and cheapest 9 give "9". An empty input comes back empty.
     */
    private String getCheapestPriceStr(Goods mGoods, String currUnitId, String priceStr) {
        Double cheapestPrice = null;

        if (currUnitId.startsWith("P")) {
            if (mGoods.getPkgCheapest() != null && mGoods.getPkgCheapest() > 0) {
                cheapestPrice = mGoods.getPkgCheapest();
            }
        } else if (currUnitId.startsWith("B")) {
            if (mGoods.getBaseCheapest() != null && mGoods.getBaseCheapest() > 0) {
                cheapestPrice = mGoods.getBaseCheapest();
            }
        } else if (currUnitId.startsWith("M")) {
            if (mGoods.getMidCheapest() != null && mGoods.getMidCheapest() > 0) {
                cheapestPrice = mGoods.getMidCheapest();
            }
        }

        if (StringUtils.isNotEmpty(priceStr) && cheapestPrice != null &&
                cheapestPrice - Double.parseDouble(priceStr) > 0) {
            return Utils.formatMoneyByCutZero_4Decimal(cheapestPrice);
        } else {
            return priceStr;
        }
    }

    /**
     * Like getCheapestPriceStr but returns String.valueOf the cheapest price, unformatted, for
     * example "9.0"; zero or negative input prices keep their text.
     */
    private String getAndCompareCheapestPriceStr(Goods mGoods, String currUnitId, String priceStr) {
        Double price = Utils
                .parseDouble(priceStr);
        return currUnitId.startsWith("P") ? (mGoods.getPkgCheapest() != null && price > 0 && price < mGoods.getPkgCheapest()) ? String.valueOf(mGoods.getPkgCheapest()) : (priceStr) :
                currUnitId.startsWith("B") ? (mGoods.getBaseCheapest() != null && price > 0 && price < mGoods.getBaseCheapest()) ? String.valueOf(mGoods.getBaseCheapest()) : (priceStr) : currUnitId.startsWith("M") ? (mGoods.getMidCheapest() != null && price > 0 && price < mGoods.getMidCheapest()) ? String.valueOf(mGoods.getMidCheapest()) : (priceStr) :
                        priceStr;
    }

    /**
     * Checks, in order: price and quantity present, quantity not zero, taste details for
     * cloud-taste or taste-counted goods, then either the pre-order limit or the cheapest price.
     * The pre-order check converts to base units. Example: 2 packages at factor 12 give 24, which
     * fails against 20 left.
     */
    private boolean validateMod(final SaleBillDetail saleBillDetail, final Goods goods) {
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

        Long currentWarehouseId = getWarehouseId();
        boolean isCloudTaste = SaleBillService.getInstance().isTasteGoodOnCloud(billType, goods.getId(), currentWarehouseId);

        if (isCloudTaste && !hasTasteDetails(saleBillDetail)) {
            Toast.makeText(PushBillDetailActivity.this,
                    getString(R.string.msg_check_cloudtaste), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        if (SaleBillService.getInstance().isCountStockByTaste(goods.getId())) {
            if (!hasTasteDetails(saleBillDetail)) {
                Toast.makeText(PushBillDetailActivity.this,
                        getString(R.string.msg_sub_taste_empty), Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }

        double totalNum = 0;
        if (saleBillDetail.isPreOrder()) {
            if (StringUtils.isNotEmpty(etDiaNum.getText().toString())) {
                Double num = Utils.parseDouble(etDiaNum.getText().toString());
                String currUnitId = selectedCurrUnitId;
                if (StringUtils.isNotEmpty(currUnitId)) {
                    if (currUnitId.startsWith("P")) {
                        totalNum = totalNum + (num * goods.getUnitFactor());
                    } else if (currUnitId.startsWith("B")) {
                        totalNum = totalNum + num;
                    } else if (currUnitId.startsWith("M")) {
                        totalNum = totalNum + (num * goods.getMidUnitFactor());
                    }
                }

            }
            double leftPreOrderQuantity = getLeftPreOrderQuantity();
            if (totalNum > leftPreOrderQuantity) {
                Toast.makeText(PushBillDetailActivity.this, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {

            // For sale rows that are not pre-orders, a price under the cheapest is refused;
            // isLowerThanCheapestPrice has already reset the field to the cheapest price.
            if (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue() && isLowerThanCheapestPrice(goods, saleBillDetail)) {
                Toast.makeText(PushBillDetailActivity.this, R.string.msg_validate_cheapest_price, Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        return true;
    }

    /**
     * 0 means no warehouse chosen.
     */
    private long getWarehouseId() {
        return tvSelectck != null && tvSelectck.getTag() != null ? Utils.parseLong(tvSelectck.getTag().toString()) : 0L;
    }

    /**
     * False for a null or empty taste list.
     */
    private boolean hasTasteDetails(final SaleBillDetail saleBillDetail) {
        boolean valid = true;
        List<GoodsTasteDetail> tasteDetails = saleBillDetail.getGoodsTasteDetail();
        if (tasteDetails == null || tasteDetails.isEmpty()) {
            valid = false;
        }

        return valid;
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The more button opens the menu; back behaves like the system back key.
            case R.id.navbar_right_more:
                titlePopup.show(v, 10);
                break;
            case R.id.navbar_back_btn:
                onBackPressed();
                break;
            case R.id.ll_select_deliveryman:
                showDeliverymanList();
                break;

            default:

                break;
        }
    }

    /**
     * Closes the search keyboard before finishing and plays the slide-out animation.
     */
    private void finishthis() {
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * 选择仓库
     */
    public void selectCk() {
        // Reports the event, then returns for read-only bills. A chosen warehouse updates the
        // label, tag and adapter and is written into the bill.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_warehouse", 90);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_warehouse", 80);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_warehouse", 41);
        }

        if (!isSupportModify) {
            return;
        }
        storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {
            @Override
            public void getReturnObj(Warehouse Warehouse) {
                tvSelectck.setText(Warehouse.getName());
                tvSelectck.setTag(Warehouse.getId());
                adapter.setWarehouseId(Warehouse.getId());
                adapter.notifyDataSetChanged();
                insertOrReplaceSaleBill();
            }
        });
        storeService.getStoreLocalData(billType);
        storeService.getStroeAlertDialog().show();
        storeService.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        storeService.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    /**
     * Needs edit rights, a customer and a warehouse. It then searches with the current search box
     * text; an empty box opens the goods selection screen.
     */
    @OnClick(R.id.bt_select_pro)
    public void addGoods() {// 添加商品
        if (!isSupportModify) {
            return;
        }
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        } else if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }
        processSearch(null);
    }

    /**
     * Writes the view state into saleBill with the draft state.
     */
    private void insertOrReplaceSaleBill() {
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

    /**
     * Updates the in-memory saleBill; no DAO call is made here. It needs a logged-in user with a
     * cid and a successful updatePayInfo, and returns -1 otherwise. Customer, warehouse (also kept
     * in preferences), remark row, state, submit time, price type and settle method follow.
     */
    private long insertOrReplaceSaleBill(int state) {
        Long cid = AppCache.getInstance().getUser() != null ? AppCache.getInstance().getUser().getCid() : null;
        if (AppCache.getInstance().getUser() != null && cid != null) {
            saleBill.setCid(cid);
        } else {
            showToast(R.string.msg_failed3);
            return -1;
        }

        long ret = updatePayInfo();
        if (ret != 0) {
            return -1;
        }

        if (seCustomer.getTag() != null) {
            saleBill.setConsumerId(Utils.parseLong(seCustomer.getTag().toString()));
        }

        saleBill.setConsumerName(seCustomer.getText().toString());

        if (tvSelectck.getTag() != null) {
            String value = tvSelectck.getTag().toString();
            saleBill.setWarehouseId(Utils.parseLong(value));
            SharedPreferences.Editor editor = config.edit();
            editor.putLong("curent_wroehose_id_order", Utils.parseLong(value));
            editor.commit();
        }

        saleBill.setWarehouseName(tvSelectck.getText().toString());


        updateRemarkState();
        saleBill.setState(state);
        String submitTime = Utils.parseDate2(new Date());
        // The submit time is stamped unless the bill is audited and read-only.
        if (saleBill.getState() != Constants.BillState.AUDIT.getValue() || isSupportModify) {
            saleBill.setSubmitTime(submitTime);
        }
        // After-discount amount = total text minus discount text, for example 120 - 20 = 100.
        double afterDiscountAmount = Utils.parseDouble(heji.getText().toString())
                - Utils.parseDouble(yh.getText().toString());
        saleBill.setAfterDiscountAmount(afterDiscountAmount);
        saleBill.setPriceType(getPriceType());
        saleBill.setSettleMethod(getSettleMethod());

        return 0;
    }

    /**
     * Rebuilds all pay fields of saleBill from the views. A missing or zero account tag on the
     * first pay view becomes the default cash account. Pay 2 is copied only when tagged and
     * nonzero, and pre-order only when hh is tagged. Cash, bank, other and prepay are cleared. It
     * returns 0, or -1 when reading the views throws, in which case nothing has been cleared yet.
     */
    private long updatePayInfo() {
        Long cashAccountId = null;
        Double cashAmount = null;
        String cashAccountShortName = null;
        String cashAccountType = null;
        Double pay2Amount = null;
        String pay2AmountShortName = null;
        String pay2AccountType = null;
        Long pay2AccountId = null;

        try {
            if (xianjin.getTag(R.id.PAY_ACCOUNT_ID) == null
                    || 0 == (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID)) {
                xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            }
            if (xianjin.getTag(R.id.PAY_ACCOUNT_TYPE) == null) {
                xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            }
            Double virtualCashAmount = Utils.parseDouble(xianjin.getText().toString());
            String virtualCash_accountShortName = xianjinTv.getText().toString();
            String virtualCashAccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
            Long virtualCashAccountId = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);

            if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
                String pay2AmountString = tvPay2Num.getText().toString();
                pay2Amount = Utils.parseDouble(pay2AmountString);
                pay2AmountShortName = tvPay2Lable.getText().toString();
                pay2AccountType = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
                pay2AccountId = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);
            }

            if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) { // 预收款
                Long preOrderAccountID = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
                Double preOrderAccountNum = Utils.parseDouble(hh.getText().toString());
                saleBill.setPreOrderAccountId(preOrderAccountID);
                saleBill.setPreOrderAmount(preOrderAccountNum);
            } else {
                saleBill.setPreOrderAccountId(null);
                saleBill.setPreOrderAmount(null);
            }

            cashAmount = virtualCashAmount;
            cashAccountId = virtualCashAccountId;
            cashAccountShortName = virtualCash_accountShortName;
            cashAccountType = virtualCashAccountType;
        } catch (Exception ex) {
            Log.e("PushBillDetailActivity", "error = " + ex.getMessage());
            return -1;
        }

        // 现金
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);

        // 银行
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);


        // 其他
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);

        // 预付款
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);

        // 结算1
        saleBill.setPay1AccountName(null);
        saleBill.setPay1Amount(null);
        saleBill.setPay1AccountType(null);
        saleBill.setPay1AccountId(null);
        // 结算2
        saleBill.setPay2AccountName(null);
        saleBill.setPay2Amount(null);
        saleBill.setPay2AccountType(null);
        saleBill.setPay2AccountId(null);


        // 结算1有数据时
        if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
            saleBill.setPay1AccountName(cashAccountShortName);
            saleBill.setPay1Amount(cashAmount);
            saleBill.setPay1AccountType(cashAccountType);
            saleBill.setPay1AccountId(cashAccountId);
        }
        // 结算2有数据时
        if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())) {
            if (pay2Amount != null && pay2Amount != 0) {
                saleBill.setPay2AccountName(pay2AmountShortName);
                saleBill.setPay2Amount(pay2Amount);
                saleBill.setPay2AccountType(pay2AccountType);
                saleBill.setPay2AccountId(pay2AccountId);
            }
        }

        // Sets the type to billType; callers that must keep the loaded type save and restore it
        // around this call.
        saleBill.setType(billType);

        setPayAccount();

        Double totalAmount = Utils.parseDouble(heji.getText().toString());
        saleBill.setTotalAmount(totalAmount);

        double dishAmount = Utils.parseDouble(yh.getText().toString());
        saleBill.setDiscountAmount(dishAmount);
        saleBill.setNowDiscountAmount(dishAmount);

        // The left amount is whatever the first pay view shows.
        double leftAmount = getLeftAmount();
        saleBill.setLeftAmount(leftAmount);
        saleBill.setNowLeftAmount(leftAmount);
        return 0;
    }

    /**
     * Reads the first pay view's text; the parse result comes from Utils.parseDouble.
     */
    private Double getLeftAmount() {
        return Utils.parseDouble(xianjin.getText().toString());
    }

    /**
     * Only rows without an id are touched. They get the bill number and local bill id when a lid
     * was given, and null for both otherwise. Nothing is written to a table here.
     */
    private void insertOrReplaceSaleBillDetail(SaleBillDetail detail) {
        if (detail.getId() == null) {
            if (lidForUpdate != -1) {
                detail.setBillNo(saleBill.getBillNo());
                detail.setLbillId(saleBill.getLid());
            } else {
                detail.setBillNo(null);
                detail.setLbillId(null);
            }
        }
    }

    /**
     * An attachment number of 0 means no attachment and becomes null.
     */
    private void updateDetailAttachmentNum(SaleBillDetail saleBillDetail) {
        if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum() == 0) {
            saleBillDetail.setDetailAttachmentNum(null);
        }
    }

    /**
     * 将退货的数量，金额等转换为负数
     */
    private void updateDetailHttpParams(SaleBillDetail saleBillDetail) {
        // Reject rows are sent with negative quantity and amount whatever their stored sign: 3 or
        // -3 both become -3. Taste details and the attachment number are adjusted next.
        if (saleBillDetail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            if (saleBillDetail.getQuantity() != null) {
                saleBillDetail.setQuantity(Utils.getAbsDouble(saleBillDetail.getQuantity()) * (-1));
            }
            if (saleBillDetail.getSubAmount() != null) {
                saleBillDetail.setSubAmount(Utils.getAbsDouble(saleBillDetail.getSubAmount()) * (-1));
            }
        }

        updateTasteDetailHttpParams(saleBillDetail.getGoodsTasteDetail(), saleBillDetail);
        updateDetailAttachmentNum(saleBillDetail);
    }

    /**
     * 将口感列表中退货的数量，金额等转换为负数
     */
    private void updateTasteDetailHttpParams(List<GoodsTasteDetail> details, SaleBillDetail saleBillDetail) {
        // An empty taste list is sent as null. Reject rows get negative taste quantities, the same
        // way as the row itself.
        if (details == null || details.isEmpty()) {
            saleBillDetail.setGoodsTasteDetail(null);
            return;
        }

        if (saleBillDetail.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
            for (GoodsTasteDetail goodsTasteDetail : details) {
                goodsTasteDetail.setNum(Utils.getAbsDouble(goodsTasteDetail.getNum()) * (-1));
                goodsTasteDetail.setOrigNum(Utils.getAbsDouble(goodsTasteDetail.getOrigNum()) * (-1));
            }
        }
    }

    /**
     * 把服务端不关心的字段的值设置null
     */
    public void clearValueForHttpPost() {
        //预收
        saleBill.setPreOrderAccountId(null);
        // Clears the account fields the server does not take. A deliverer or warehouse id of 0
        // becomes null together with its name, and a name without an id is dropped. Attachment
        // numbers of 0 or below become null.
        saleBill.setPreOrderAmount(null);
        //现金
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        //银行
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        //其他
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        //预付款
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        saleBill.setPrepayAccountName(null);

        //0值设置为null
        if (saleBill.getDeliverId() != null && saleBill.getDeliverId().equals(0L)) {
            saleBill.setDeliverId(null);
            saleBill.setDeliverName(null);
        } else if (saleBill.getDeliverId() == null) {
            saleBill.setDeliverName(null);
        }

        //0值设置为null
        if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals(0L)) {
            saleBill.setWarehouseId(null);
            saleBill.setWarehouseName(null);
        } else if (saleBill.getWarehouseId() == null) {
            saleBill.setWarehouseName(null);
        }

        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (saleBillDetail.getDetailAttachmentNum() != null && saleBillDetail.getDetailAttachmentNum() <= 0) {
                    saleBillDetail.setDetailAttachmentNum(null);
                }
            }
        }
    }

    /**
     * Work time and submit time get the same current timestamp.
     */
    private void updateTime(SaleBill saleBill) {
        String now = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
        saleBill.setWorkTime(now);
        saleBill.setSubmitTime(now);
    }

    /**
     * Validates the typed debt against the customer shown in seCustomer.
     */
    private boolean isValidDebt() {
        return SaleBillService.getInstance().isValidDebt(seCustomer, viewNum2, true);
    }

    /**
     * Fetches work-operation data into a fresh handler.
     */
    private void handleGetWorkOperMore() {
        GetWorkOperMoreHandler = new CommonHandler();
        SaleBillService.getInstance().getWorkOperMore(GetWorkOperMoreHandler);
    }

    /**
     * Warns once, on the UI thread, when the first goods is already on the bill. The list and an
     * id map are deep-copied into DataValue before the add screen opens; an empty copy stops here.
     * Its result comes back through DataValue.submitGoods in onResume.
     */
    private void startAddGoodsActivit(final List<Goods> goodsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails))
                    showToast(R.string.msg_duplicatedGood);
            }
        });

        Map<String, Goods> goodsMap = new HashMap<>();
        for (Goods goods : goodsList) {
            goodsMap.put(goods.getId().toString(), goods);
        }
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST == null || DataValue.GOODS_LIST.isEmpty()) return;
        DataValue.GOODS_MAP = Utils.deepCopy(goodsMap);
        EditionFunctionManager.startAddGoodsActivity(this, "OPEN_ADDGOODS_FROM_MULIT", getPriceType(),
                Constants.BillType.PUSH.getValue(), intentType, -1L,
                Long.parseLong(seCustomer.getTag().toString()),
                Long.parseLong(tvSelectck.getTag().toString()),
                -1L,
                false, Integer.MIN_VALUE);
    }

    /**
     * Passes the current rows, warehouse, customer and price type so the selection screen can mark
     * goods already added. Present goods are reported but not yet allowed. The result returns
     * through onActivityResult with GOODS_REQUESTCODE.
     */
    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", searchText);
        intent.putExtra("billType", billType);
        intent.putExtra("warehouseId", (Long) tvSelectck.getTag());
        if (preOrderStockListForBigConsumer != null && preOrderStockListForBigConsumer.size() > 0) {
            intent.putExtra("preOrderJson", true);
        }
        intent.putExtra("listSaleBillDetails", (Serializable) listSaleBillDetails);
        intent.putExtra("CURENT_ORDERBILL_ID", -1L);
        //选择商品是否带出赠品
        intent.putExtra("existPresentGoods", existPresentGoods);
        //默认不允许带出赠品
        intent.putExtra("presentGoodsEnabled", false);
        //将操作员拥有的客户ID带过去
        intent.putExtra("consumerId", seCustomer.getTag().toString());
        intent.putExtra("priceType", getPriceType());
        startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
    }

    // 根据条件查询，并弹出合适的界面（流程：一种条件/多种条件查询--->选择界面--->商品编辑界面）--------------
    private void processSearch(String searchText) {
        // Typed searches: a null text means "read the search box".
        processSearch(searchText, SEARCH_EVENT);
    }

    /**
     * Scanner searches pass the scanned code and SCANEDCODE_EVENT.
     */
    private void processSearchOnScanedCodeEvent(String searchText) {
        processSearch(searchText, SCANEDCODE_EVENT);
    }

    /**
     * A blank text opens the selection screen without searching. Otherwise the search runs and the
     * callback picks: no goods gives a toast, one goods opens the add screen, several open the
     * selection screen with the text. For scans with no hits, users with the right may create a
     * goods file; others get a toast.
     */
    private void processSearch(final String searchText, final int event) {
        String searchTextTmp;

        if (searchText == null)
            searchTextTmp = goodsSearch.getText().toString();
        else
            searchTextTmp = searchText;

        searchTextTmp = StringUtils.isBlank(searchTextTmp) ? "" : searchTextTmp;

        final String searchTextFinal = searchTextTmp;
        if (StringUtils.isEmpty(searchTextFinal)) {
            startSelectGoodsActivity(searchTextFinal, false);
            return;
        }

        SelectGoodsService selectGoodsService = new SelectGoodsService(PushBillDetailActivity.this, new SelectGoodsService.Datacomplete() {
            @Override
            public void onDatacomplete(List<Goods> goodses) {
                // Results that arrive after the screen closed are dropped.
                if (PushBillDetailActivity.this.isFinishing())
                    return;

                if ((goodses != null && goodses.size() != 0) || (SCANEDCODE_EVENT != event)) {
                    if (goodses == null || goodses.size() == 0) {
                        showToast(R.string.text_search_goods_data_empty);
                    } else if (1 == goodses.size())
                        startAddGoodsActivit(goodses);
                    else
                        startSelectGoodsActivity(searchTextFinal, true);
                } else {
                    if (RightManger.hasDocProduct()) {
                        builderAddGoods.setMessage(getString(R.string.msg_to_add_googs, searchTextFinal));
                        dialogAddGoods = builderAddGoods.create();
                        dialogAddGoods.show();
                        dialogAddGoods.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(ContextCompat.getColor(PushBillDetailActivity.this, R.color.titleback));
                        dialogAddGoods.getButton(DialogInterface.BUTTON_NEGATIVE)
                                .setTextColor(ContextCompat.getColor(PushBillDetailActivity.this, R.color.titleback));
                    } else {
                        Toast.makeText(
                                PushBillDetailActivity.this, getString(R.string.msg_noright_addgoodfile, searchTextFinal),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // AppCacheManager decides whether goods come from the server (for the warehouse, customer
        // and price type) or from the local table sorted by short name.
        boolean get = AppCacheManager.getInstance().getGoodsFromService(billType);
        if (get)
            selectGoodsService.getGoodsByWarehouseId(searchTextFinal, (Long) tvSelectck.getTag(), typeChain,
                    1, Long.parseLong(seCustomer.getTag().toString()), getPriceType(), -1L, 0);
        else
            selectGoodsService.getLoclData(searchTextFinal, "shortName asc");
    }

    /**
     * Needs edit rights, a customer and a warehouse. The camera permission is asked for first when
     * missing; the scanner then opens from onRequestPermissionsResult.
     */
    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        if (!isSupportModify) {
            return;
        }
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        } else if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
            showToast(R.string.msg_salebill_error2);
            return;
        }

        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        CameraHelper.startScanActivity(this);
    }

    /**
     * A granted camera permission opens the scanner; a denied or cancelled request shows the
     * no-permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    // Permission denied.
                    DialogUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Returns RESULT_CANCELED but still carries DIAL_TIME, so the caller learns of a call made
     * without a push.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("DIAL_TIME", mDialTime);
        setResult(Activity.RESULT_CANCELED, intent);
        finishthis();
    }//价格体系

    /**
     * The price system id; "pricestructure" until the user picks another one in the default price
     * dialog.
     */
    private String getPriceType() {
        return priceType;
    }

    private void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    /**
     * Reports the event for the bill type, then loads price structures; message 6000 opens the
     * chooser.
     */
    private void getDefaultPriceList() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_price", 87);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_price", 77);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_price", 38);
        }

        BillService.getInstance().getPriceStructureList(new MyHandler() {
            @Override
            public void onHandleMessage(Message msg) {
                if (msg.what == 6000) {
                    List<PriceStructure> list = (List<PriceStructure>) msg.obj;
                    showDefaultPriceList(list);
                }
            }
        });
    }

    /**
     * Monthly maps to 2 and timely to 1; the value is mirrored into the bill when one exists.
     */
    private void setSettleMethod(boolean monthly) {
        if (monthly) {
            this.settleMethod = 2;
        } else {
            this.settleMethod = 1;
        }

        if (saleBill != null) {
            saleBill.setSettleMethod(this.settleMethod);
        }
    }

    /**
     * A bill settle method of -1 hides the label; otherwise it shows monthly or timely text.
     */
    private void setSettleMethodText(boolean monthly) {
        if (saleBill.getSettleMethod() != null && saleBill.getSettleMethod() == -1) {
            tvSettle.setVisibility(View.GONE);
        } else {
            if (monthly) {
                tvSettle.setText(getString(R.string.text_settle_monthly));
            } else {
                tvSettle.setText(getString(R.string.text_settle_timely));
            }
            tvSettle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the bill's settle customer. If that customer is not in the local table, the settle
     * method stays unchanged.
     */
    private void setSettleMethodOnChangeConsumer() {
        Long consumerId = getSettleConsumerId();
        Consumer consumer = consumerDao.queryById(consumerId);
        if (consumer != null) {
            setSettleMethod(consumer.isMonthlySettle());
            setSettleMethodText(consumer.isMonthlySettle());
        }
    }

    /**
     * 获取付款类型
     */
    private Integer getSettleMethod() {
        // Derived once from SaleBillService when unset, then cached in settleMethod.
        if (settleMethod == null) {
            if (SaleBillService.getInstance().isMonthlySettlement(saleBill, getSettleConsumerId())) {
                settleMethod = 2;
            } else {
                settleMethod = 1;
            }
        }
        return settleMethod;
    }

    /**
     * The chosen structure's id becomes the price type for later lookups.
     */
    private void showDefaultPriceList(List<PriceStructure> priceStructureList) {
        BillService.getInstance().showPriceStructureListDialog(priceStructureList, getPriceType(),
                this, new MyHandler() {
                    @Override
                    public void onHandleMessage(Message msg) {
                        if (msg.what == 6000) {
                            PriceStructure priceStructure = (PriceStructure) msg.obj;
                            setPriceType(priceStructure.getId());
                        }
                    }
                });
    }

    /**
     * Dispatches on result codes. Selected goods open the add screen; code 1018 opens the
     * add-goods dialogs one by one; present goods come from AppCache.tmpList, which is cleared so
     * it is not used twice; a pay-account result loads the pay dialog when the last menu item was
     * "pay new"; a scan result starts a search. The footer is refreshed at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initUnApproveDetailS();
        if (data != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.GOODS_RESULTCODE) {
            LoadCache();
            String goodsListJson = data.getStringExtra("json");
            typeChain = data.getStringExtra("typeChain");
            List<Goods> goodsList = gson.fromJson(goodsListJson, new TypeToken<List<Goods>>() {
            }.getType());
            startAddGoodsActivit(goodsList);
        }
        if (data != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == 1018) {
            LoadCache();
            String goodsListJson = data.getStringExtra("json");
            typeChain = data.getStringExtra("typeChain");
            List<Goods> goodsList = gson.fromJson(goodsListJson, new TypeToken<List<Goods>>() {
            }.getType());
            initAddGoodsDialogForOrder(goodsList);
        }

        if (data != null && Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.PRESENT_GOODS_RESULTCODE) {
            LoadCache();
            List<Object> objs = AppCache.getInstance().tmpList;
            AppCache.getInstance().tmpList = null;
            initAddGoodsDialogForPresentDialog(objs);
        }
        if (Constants.PAY_ACCOUNT_SELECT == resultCode) {
            String selectedIdJson = data.getStringExtra("selectedIdJson");
            String menuSelected = (String) billStatus.get(Constants.Bill.STATUS_MENU_SELECTED);

            if (StringUtils.isNotEmpty(menuSelected) && getString(R.string.text_pay_new).equals(menuSelected)) {
                load_payNew(selectedIdJson);
            }
        }
        if (CameraHelper.isScanResult(requestCode, resultCode)) {
            String scanCode = CameraHelper.getScanResult(data);
            if (scanCode != null) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }
                processSearchOnScanedCodeEvent(scanCode);
            }

        }
        doLoadTotalquantity();
    }

    /**
     * Only drafts show the customer's remark as a toast; other states and unknown customers show
     * nothing.
     */
    private void alertConsumerShowRemark() {
        if (saleBill == null || saleBill.getState() == null || (saleBill != null && !saleBill.getState().equals(Constants.BillState.DRAFT.getValue())))
            return;
        long consumerId = getConsumerId();
        Consumer consumer = consumerDao.load(consumerId);
        if (consumer == null)
            return;
        String showRemark = consumer.getShowRemark();
        showToast(showRemark);
    }

    /**
     * 当前商品预售库存
     * @param goods
     */
    private OrderGoods getGoodsPreOrderStock(Goods goods) {
        // Goods with parentState 2 are matched by their parent id. All three ids (pre-order bill,
        // bill detail, goods) must be set and equal. The first match is returned; no list or no
        // match gives null.
        OrderGoods ret = null;
        Long preOrderBillDetailId = goods.getPreOrderBillDetailId();
        Long preOrderBillId = goods.getPreOrderBillId();
        Long goodsId = goods.getId();
        // parentState 为 2 时按父商品查找
        if (goods.getParentState() != null && goods.getParentState().equals(2)) {
            goodsId = goods.getParentId();
        }

        if (preOrderBillDetailId == null || goodsId == null || preOrderBillId == null) {
            return ret;
        }
        if (preOrderStockListForBigConsumer == null || preOrderStockListForBigConsumer.size() <= 0) {
            return ret;
        }
        for (OrderGoods ordergood : preOrderStockListForBigConsumer) {
            if (ordergood.getPreOrderBillDetailId().equals(preOrderBillDetailId)
                    && ordergood.getPreOrderBillId().equals(preOrderBillId) &&
                    ordergood.getGoodsId().equals(goodsId)) {
                ret = ordergood;
                break;
            }
        }
        return ret;
    }

    /**
     * Goods confirmed on the add screen arrive through DataValue.submitGoods. Each one is added
     * and the static list is cleared so they are not added again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboardOnListScrolling();
        if (DataValue.submitGoods != null) {
            for (Goods goods : DataValue.submitGoods) {
                doAddGoodNew(goods);
            }

        }
        DataValue.submitGoods = null;

        initUnApproveDetailS();
    }

    /**
     * 初始化UNAPPROVE_BILLDETAILS
     */
    private void initUnApproveDetailS() {
        // Resets the static unapproved-detail cache; it is called after dialogs, results and
        // resume.
        clearUnApproveDetailS();
    }

    /**
     * 清空缓存的销售单明细
     */
    private void clearUnApproveDetailS() {
        // Empties the list before dropping it, so any other holder of the same list sees it empty
        // too.
        if (DataValue.UNAPPROVE_BILLDETAILS != null) {
            DataValue.UNAPPROVE_BILLDETAILS.clear();
            DataValue.UNAPPROVE_BILLDETAILS = null;
        }
    }

    /**
     * Clears the static cache and closes a visible cancel dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除记录在UNAPPROVE_BILLDETAILS中的数据
        clearUnApproveDetailS();
        if (mCancelBillDialog != null && mCancelBillDialog.isShowing()) {
            mCancelBillDialog.dismiss();
        }
    }

    /**
     * Turns one goods from the add screen into up to six rows: sale rows for package, middle and
     * base, and gift rows with price 0 for each unit. Each row's amount is quantity × price, for
     * example 2 packages at 30 give 60. Material rows follow each row. Totals, bill fields, search
     * box and footer are then refreshed.
     */
    public boolean doAddGoodNew(Goods goods) {
        Double pkgQuantity = goods.getPkgQuantity();

        Double baseQuantity = goods.getBaseQuantity();

        Double midQuantity = goods.getMidQuantity();

        Double pkgRealPrice = goods.getPkgRealPrice();

        Double midRealPrice = goods.getMidRealPrice();

        Double baseRealPrice = goods.getBaseRealPrice();
        Double baseGiveQuantity = goods.getBaseGiveQuantity();
        Double midGiveQuantity = goods.getMidGiveQuantity();
        Double pkgGiveQuantity = goods.getPkgGiveQuantity();


        Double pkgAmount = Utils.multiply(pkgQuantity, pkgRealPrice);

        Double midAmount = Utils.multiply(midQuantity, midRealPrice);

        Double baseAmount = Utils.multiply(baseQuantity, baseRealPrice);

        // A returned goods makes every row it produces a reject row.
        SaleBillDetail.GoodState goodSate = goods.isBack() ? SaleBillDetail.GoodState.REJECT : SaleBillDetail.GoodState.SALE;

        String ck = null;
        if (tvSelectck.getTag() != null) {
            ck = tvSelectck.getTag().toString();
        }

        ArrayList<GoodsTasteDetail> pkg = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> mid = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> base = new ArrayList<GoodsTasteDetail>();

        // Splits the sub-specification goods into per-unit taste lists; gifts use their own list.
        updateGoodsTasteDetail(goods.getSpecifGoods(), pkg, mid, base);

        ArrayList<GoodsTasteDetail> baseGive = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> pkgGive = new ArrayList<GoodsTasteDetail>();
        ArrayList<GoodsTasteDetail> midGive = new ArrayList<GoodsTasteDetail>();
        updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGive, midGive, baseGive);

        String productionDate = getGoodsProductionDate(goods);

        if (pkgQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(pkgQuantity);
            sbdd.setCurrUnitName(goods.getPkgUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setRealPrice(pkgRealPrice);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            // The package row carries the base price as its temp price, and the base row below
            // carries the package price.
            sbdd.setTempRealPrice(baseRealPrice);
            sbdd.setPkgWholesale(goods.getPkgWholesale());
            sbdd.setBaseWholesale(goods.getBaseWholesale());
            // With variable price reference 1, the original price is the goods' original price;
            // otherwise it is the wholesale price.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getPkgWholesale());
            }
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setCurrUnitFactor(goods.getUnitFactor());
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setRemark(goods.getPkgRemark());
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setIsBack(0);
            sbdd.setCurrUnitId(goods.getPkgUnitId());
            sbdd.setSubAmount(pkgAmount);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(pkg);
            sbdd.setDiscount(CommonService.getDiscount(sbdd.getOrigPrice(), sbdd.getRealPrice()));
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            // The unit factor is passed in the price slot, so the material helper works with
            // quantity × factor, i.e. base units. Example: 2 packages at factor 12 give 24.
            createMaterialSaleBillDetail(goods, pkgQuantity, goods.getUnitFactor());
        }
        if (midQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setProductionDate(productionDate);
            sbdd.setIsBack(0);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setRemark(goods.getMidRemark());
            sbdd.setQuantity(midQuantity);
            sbdd.setCurrUnitId(goods.getMidUnitId());
            sbdd.setCurrUnitName(goods.getMidUnitName());
            sbdd.setCurrUnitFactor(goods.getMidUnitFactor());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setRealPrice(midRealPrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getMidOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getMidWholesale());
            }
            sbdd.setSubAmount(midAmount);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(mid);
            sbdd.setDiscount(CommonService.getDiscount(sbdd.getOrigPrice(), sbdd.getRealPrice()));
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, midQuantity, goods.getMidUnitFactor());
        }
        if (baseQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(baseQuantity);
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setTempRealPrice(pkgRealPrice);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setPkgWholesale(goods.getPkgWholesale());
            sbdd.setBaseWholesale(goods.getBaseWholesale());
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setRemark(goods.getBaseRemark());
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            sbdd.setCurrUnitFactor(1.0);
            sbdd.setCurrUnitName(goods.getBaseUnitName());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setCurrUnitId(goods.getBaseUnitId());
            sbdd.setRealPrice(baseRealPrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getBaseWholesale());
            }
            sbdd.setIsBack(0);
            sbdd.setSubAmount(baseAmount);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(base);
            sbdd.setDiscount(CommonService.getDiscount(sbdd.getOrigPrice(), sbdd.getRealPrice()));
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, baseQuantity, 1.0);
        }
        // Gift rows carry price, wholesale prices and amount of 0, and take the gift remark.
        if (pkgGiveQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(pkgGiveQuantity);
            sbdd.setCurrUnitName(goods.getPkgUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setTempRealPrice(0.0);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setPkgWholesale(0.0);
            sbdd.setBaseWholesale(0.0);
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setRemark(goods.getGiveRemark());
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getPkgWholesale());
            }
            sbdd.setRealPrice(0.0);
            sbdd.setCurrUnitFactor(goods.getUnitFactor());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setCurrUnitId(goods.getPkgUnitId());
            sbdd.setSubAmount(0.0);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(pkgGive);
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, pkgGiveQuantity, goods.getUnitFactor());
        }
        if (midGiveQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setCurrUnitName(goods.getPkgUnitName());
            sbdd.setCurrUnitName(goods.getMidUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setRealPrice(0.0);
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setQuantity(midGiveQuantity);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getMidOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getMidWholesale());
            }
            sbdd.setRemark(goods.getGiveRemark());
            sbdd.setCurrUnitId(goods.getMidUnitId());
            sbdd.setCurrUnitFactor(goods.getMidUnitFactor());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setSubAmount(0.0);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(midGive);
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, midGiveQuantity, goods.getMidUnitFactor());
        }
        if (baseGiveQuantity != null) {
            SaleBillDetail sbdd = new SaleBillDetail();
            sbdd.setGoodState(Integer.valueOf(goodSate.getValue()), billType);
            sbdd.setProductionDate(productionDate);
            sbdd.setProductionDateState(goods.getProductionDateState());
            sbdd.setGoodsId(goods.getId());
            sbdd.setGoodsName(goods.getName());
            sbdd.setQuantity(baseGiveQuantity);
            sbdd.setCurrUnitName(goods.getBaseUnitName());
            sbdd.setPkgUnitName(goods.getPkgUnitName());
            sbdd.setBaseUnitName(goods.getBaseUnitName());
            sbdd.setRealPrice(0.0);
            sbdd.setTempRealPrice(0.0);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sbdd.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                sbdd.setOrigPrice(goods.getBaseWholesale());
            }
            sbdd.setPkgWholesale(0.0);
            sbdd.setBaseWholesale(0.0);
            sbdd.setBarcode(goods.getBaseBarcode());
            sbdd.setCurrUnitFactor(1.0);
            sbdd.setUnitFactor(goods.getUnitFactor());
            sbdd.setRemark(goods.getGiveRemark());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                sbdd.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sbdd.setSpecifyDateValue(goods.getSpecifyDateValue());
                sbdd.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sbdd.setSpecifyDateOpt(null);
                sbdd.setSpecifyDateValue(null);
                sbdd.setAcceptAdjust(null);
            }
            sbdd.setBaseBarcode(goods.getBaseBarcode());
            sbdd.setPkgBarcode(goods.getPkgBarcode());
            sbdd.setCurrUnitFactorName(goods.getUnitFactorName());
            sbdd.setCurrUnitId(goods.getBaseUnitId());
            sbdd.setSubAmount(0.0);
            sbdd.setCostPrice(goods.getCostPrice());
            sbdd.setGoodsTasteDetail(baseGive);
            if (ck != null && !ck.equals("")) {
                sbdd.setWarehouseId(Long.valueOf(ck));
            }
            listSaleBillDetails.add(sbdd);

            goToButtom();
            insertOrReplaceSaleBillDetail(sbdd);
            createMaterialSaleBillDetail(goods, baseGiveQuantity, 1.0);
        }

        countAmmount();
        insertOrReplaceSaleBill();

        goodsSearch.setText("");
        doLoadTotalquantity();
        return true;
    }

    /**
     * Each sub-specification goods with a nonzero quantity in a unit adds one taste entry to that
     * unit's list, with equal num and origNum. Example: a goods with 2 packages and 0 base units
     * adds one entry to pkg only. Null lists and null goods are skipped.
     */
    private void updateGoodsTasteDetail(List<Goods> lst, List<GoodsTasteDetail> pkg,
                                        List<GoodsTasteDetail> mid, List<GoodsTasteDetail> base) {
        if (lst == null) {
            return;
        }
        GoodsTasteDetail taste;
        for (Goods goods : lst) {
            if (goods == null) {
                continue;
            }
            if (goods.getPkgQuantity() != null && goods.getPkgQuantity() != 0) {
                taste = new GoodsTasteDetail();
                taste.setId(goods.getId());
                taste.setNum(goods.getPkgQuantity());
                taste.setOrigNum(goods.getPkgQuantity());
                taste.setName(goods.getName());
                taste.setTaste(goods.getSpecifications1());
                taste.setBarcode(goods.getBaseBarcode());
                taste.setAcceptAdjust(goods.getAcceptAdjust());
                taste.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                taste.setSpecifyDateValue(goods.getSpecifyDateValue());
                pkg.add(taste);
            }

            if (goods.getMidQuantity() != null && goods.getMidQuantity() != 0) {
                taste = new GoodsTasteDetail();
                taste.setId(goods.getId());
                taste.setNum(goods.getMidQuantity());
                taste.setOrigNum(goods.getMidQuantity());
                taste.setName(goods.getName());
                taste.setTaste(goods.getSpecifications1());
                taste.setBarcode(goods.getBaseBarcode());
                taste.setAcceptAdjust(goods.getAcceptAdjust());
                taste.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                taste.setSpecifyDateValue(goods.getSpecifyDateValue());
                mid.add(taste);
            }

            if (goods.getBaseQuantity() != null && goods.getBaseQuantity() != 0) {
                taste = new GoodsTasteDetail();
                taste.setId(goods.getId());
                taste.setNum(goods.getBaseQuantity());
                taste.setOrigNum(goods.getBaseQuantity());
                taste.setName(goods.getName());
                taste.setTaste(goods.getSpecifications1());
                taste.setBarcode(goods.getBaseBarcode());
                taste.setAcceptAdjust(goods.getAcceptAdjust());
                taste.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                taste.setSpecifyDateValue(goods.getSpecifyDateValue());
                base.add(taste);
            }

        }
    }

    /**
     * Reads the quantity and price inputs from the add-goods dialog, validates them, and builds
     * one sale bill detail for each filled-in row.
     */
    public boolean doAddGood(AddGoodsDialog dialog, Goods goods, int back) {

        // Any quantity must be given. Every given quantity must be nonzero, and sale quantities
        // need a price. Dates are then checked. For back rows the total in base units must fit the
        // pre-order stock left; for sale rows no price may be under the cheapest. Rows are then
        // added per unit, followed by gifts.
        String maxGoodNumStr = dialog.getEtMaxNum().getText().toString();
        String maxGoodPriceStr = dialog.getEtMaxPrice().getText().toString();
        String minGoodNumStr = dialog.getEtMinNum().getText().toString();
        String minGoodPriceStr = dialog.getEtMinPrice().getText().toString();
        String giveGoodNumStr = dialog.getEtGivedNum().getText().toString();
        String giveGoodsNumStr2 = dialog.getEtGivedNum2().getText().toString();
        String midGoodNumStr = dialog.getEtMidNum().getText().toString();
        String midGoodPriceStr = dialog.getEtMidPrice().getText().toString();
        String midGiveGoodNumStr = dialog.getEtMidgivedNum().getText().toString();
        String midRemarkStr = dialog.getEtMidRemark().getText().toString();
        String midGivegoodsStr = dialog.getEtMidgivedRemark().getText().toString();
        String maxGoodAmountStr = dialog.getEtPkgSubAmount().getText().toString();
        String midGooAmountStr = dialog.getEtMidSubAmount().getText().toString();
        String minGooAmountStr = dialog.getEtBaseSubAmount().getText().toString();
        SaleBillDetail.GoodState goodState = dialog.getGoodState();
        String warehouseId = (tvSelectck.getTag() != null) ? tvSelectck.getTag().toString() : null;

        if (StringUtils.isEmpty(maxGoodNumStr) &&
            StringUtils.isEmpty(minGoodNumStr) &&
            StringUtils.isEmpty(giveGoodNumStr) &&
            StringUtils.isEmpty(giveGoodsNumStr2) &&
            StringUtils.isEmpty(midGoodNumStr) &&
            StringUtils.isEmpty(midGiveGoodNumStr)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        // 判断输入限制
        if (StringUtils.isNotEmpty(maxGoodNumStr)) {
            // A quantity of exactly 0 is refused, and a package quantity without a price is
            // refused too.
            if (0.0 == Utils.parseDouble(maxGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(maxGoodPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(midGoodNumStr)) {
            if (0.0 == Utils.parseDouble(midGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(midGoodPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(minGoodNumStr)) {
            if (0.0 == Utils.parseDouble(minGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(minGoodPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(giveGoodNumStr)) {
            if (0.0 == Utils.parseDouble(giveGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(midGiveGoodNumStr)) {
            if (0.0 == Utils.parseDouble(midGiveGoodNumStr)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(giveGoodsNumStr2)) {
            if (0.0 == Utils.parseDouble(giveGoodsNumStr2)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        // 获取生产日期字符串
        String productionDateStr = null;
        // The date is checked when one was entered or when status 2 makes it mandatory, then
        // converted from yyyyMMdd to yyyy-MM-dd.
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState())) {
            String pd = Utils.getPD_literal2valueNoStrip(dialog.getEtProductDate().getText().toString());
            productionDateStr = BillService.getPD_DATEFORMAT(pd);
            // 判断某日期必填
            int productDateState = SaleBillService.getInstance().getProductDateStatus(billType, goods.getProductionDateState());
            if (StringUtils.isNotEmpty(productionDateStr) || productDateState == 2) {
                if (!SaleBillService.getInstance().validateInputProductDate(productionDateStr)) {
                    Toast.makeText(this, R.string.msg_inputproductdate_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            productionDateStr = Utils.parseDate(Utils.parseDateFormat(productionDateStr, "yyyyMMdd"), "yyyy-MM-dd");
        }

        if (back == 1) {
            dialog.setIsBack(1);
        }

        // 预下单数量验证
        if (dialog.getIsBack() == 1) {
            // Pre-order quantities are summed in base units. Example: 1 package at factor 12 plus
            // 5 base units gives 17, which fails against 15 left. A missing factor counts the
            // entry as base units.
            Double quantity = 0.0;
            if (StringUtils.isNotEmpty(maxGoodNumStr)) {
                Double maxNum = Utils.parseDouble(maxGoodNumStr);
                if (goods.getUnitFactor() == null) {
                    quantity += maxNum;
                } else {
                    quantity += maxNum * goods.getUnitFactor();
                }

            }
            if (StringUtils.isNotEmpty(minGoodNumStr)) {
                quantity += Utils.parseDouble(minGoodNumStr);
            }
            if (StringUtils.isNotEmpty(midGoodNumStr)) {
                Double midNum = Utils.parseDouble(midGoodNumStr);
                if (goods.getMidUnitFactor() == null) {
                    quantity += midNum;
                } else {
                    quantity += midNum * goods.getMidUnitFactor();
                }
            }
            if (quantity > dialog.getLeftPreOrderQuantity()) {
                Toast.makeText(this, R.string.msg_preorderstock_error, Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // 售价验证
            if (goodState == SaleBillDetail.GoodState.SALE) {
                // If any unit's price is under its cheapest price, all three price fields are
                // reset to at least their cheapest value and the add is refused, so the user can
                // confirm the new prices.
                if (isLowerThanCheapestPrice(goods, "M", midGoodPriceStr)
                        || isLowerThanCheapestPrice(goods, "B", minGoodPriceStr)
                        || isLowerThanCheapestPrice(goods, "P", maxGoodPriceStr)) {
                    dialog.getEtMidPrice().setText(getAndCompareCheapestPriceStr(goods, "M", midGoodPriceStr));
                    dialog.getEtMinPrice().setText(getAndCompareCheapestPriceStr(goods, "B", minGoodPriceStr));
                    dialog.getEtMaxPrice().setText(getAndCompareCheapestPriceStr(goods, "P", maxGoodPriceStr));
                    Toast.makeText(this, R.string.msg_validate_cheapest_price, Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // 最大单位开始添加
        if (StringUtils.isNotEmpty(maxGoodNumStr)) {
            // Package row. Its temp price is the base price, its original price is what the
            // dialog's price lookup returned, and for back rows the original price equals the real
            // price, so no discount is computed.
            SaleBillDetail item = new SaleBillDetail();
            item.setGoodState(goodState.getValue(), billType);
            item.setProductionDate(productionDateStr);
            item.setProductionDateState(goods.getProductionDateState());
            item.setGoodsId(goods.getId());
            item.setGoodsName(goods.getName());
            item.setQuantity(Utils.parseDouble(maxGoodNumStr));
            item.setCurrUnitName(goods.getPkgUnitName());
            item.setPkgUnitName(goods.getPkgUnitName());
            item.setBaseUnitName(goods.getBaseUnitName());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                item.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                item.setSpecifyDateValue(goods.getSpecifyDateValue());
                item.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                item.setSpecifyDateOpt(null);
                item.setSpecifyDateValue(null);
                item.setAcceptAdjust(null);
            }
            item.setTempRealPrice(Utils.parseDouble(minGoodPriceStr));
            item.setPkgWholesale(goods.getPkgWholesale());
            item.setBaseWholesale(goods.getBaseWholesale());
            item.setRealPrice(Double.parseDouble(maxGoodPriceStr));
            item.setOrigPrice(dialog.getMaxPriceByGetPrice());
            if (back == 1) {
                item.setOrigPrice(item.getRealPrice());// 原价等于结算价
            }

            item.setBarcode(goods.getBaseBarcode());
            item.setCurrUnitFactor(goods.getUnitFactor());
            item.setUnitFactor(goods.getUnitFactor());
            item.setRemark(dialog.getMaxRemark().getText().toString());
            item.setBaseBarcode(goods.getBaseBarcode());
            item.setPkgBarcode(goods.getPkgBarcode());
            item.setCurrUnitFactorName(goods.getUnitFactorName());
            item.setCurrUnitId(goods.getPkgUnitId());
            item.setSubAmount(Utils.parseDouble(maxGoodAmountStr));
            item.setCostPrice(goods.getCostPrice());
            item.setGoodsTasteDetail(dialog.getPkgList());

            item.setDiscount(CommonService.getDiscount(item.getOrigPrice(), item.getRealPrice()));
            // Only back rows keep the pre-order bill, detail and number; others clear them.
            if (back == 1) {
                item.setIsBack(1);
                item.setPreOrderBillId(goods.getPreOrderBillId());
                item.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                item.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                item.setIsBack(0);
                item.setPreOrderBillId(null);
                item.setPreOrderBillDetailId(null);
                item.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                item.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(item);
            goToButtom();
            insertOrReplaceSaleBillDetail(item);
        }

        // 中间单位开始添加
        if (StringUtils.isNotEmpty(midGoodNumStr)) {
            // Middle row; same rules as the package row, with the middle remark field.
            SaleBillDetail item = new SaleBillDetail();
            item.setGoodState(goodState.getValue(), billType);
            item.setProductionDateState(goods.getProductionDateState());
            item.setGoodsId(goods.getId());
            item.setGoodsName(goods.getName());
            item.setBarcode(goods.getBaseBarcode());
            item.setPkgUnitName(goods.getPkgUnitName());
            item.setBaseUnitName(goods.getBaseUnitName());
            item.setProductionDate(productionDateStr);
            item.setRemark(midRemarkStr);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                item.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                item.setSpecifyDateValue(goods.getSpecifyDateValue());
                item.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                item.setSpecifyDateOpt(null);
                item.setSpecifyDateValue(null);
                item.setAcceptAdjust(null);
            }
            item.setQuantity(Utils.parseDouble(midGoodNumStr));
            item.setCurrUnitId(goods.getMidUnitId());
            item.setCurrUnitName(goods.getMidUnitName());
            item.setCurrUnitFactor(goods.getMidUnitFactor());
            item.setCurrUnitFactorName(goods.getUnitFactorName());
            item.setRealPrice(Double.parseDouble(midGoodPriceStr));
            item.setOrigPrice(dialog.getMidPriceByGetPrice());

            if (back == 1) {
                item.setOrigPrice(item.getRealPrice());// 原价等于结算价
            }

            item.setSubAmount(Utils.parseDouble(midGooAmountStr));
            item.setCostPrice(goods.getCostPrice());
            item.setGoodsTasteDetail(dialog.getMidList());

            item.setDiscount(CommonService.getDiscount(item.getOrigPrice(), item.getRealPrice()));
            if (back == 1) {
                item.setIsBack(1);
                item.setPreOrderBillId(goods.getPreOrderBillId());
                item.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                item.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                item.setIsBack(0);
                item.setPreOrderBillId(null);
                item.setPreOrderBillDetailId(null);
                item.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                item.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(item);
            goToButtom();
            insertOrReplaceSaleBillDetail(item);
        }

        // 最小单位开始添加
        if (StringUtils.isNotEmpty(minGoodNumStr)) {
            // Base row with factor 1; its temp price is the package price.
            SaleBillDetail item = new SaleBillDetail();
            item.setGoodState(goodState.getValue(), billType);
            item.setProductionDate(productionDateStr);
            item.setProductionDateState(goods.getProductionDateState());
            item.setGoodsId(goods.getId());
            item.setGoodsName(goods.getName());
            item.setQuantity(Utils.parseDouble(minGoodNumStr));
            item.setPkgUnitName(goods.getPkgUnitName());
            item.setBaseUnitName(goods.getBaseUnitName());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                item.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                item.setSpecifyDateValue(goods.getSpecifyDateValue());
                item.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                item.setSpecifyDateOpt(null);
                item.setSpecifyDateValue(null);
                item.setAcceptAdjust(null);
            }
            item.setTempRealPrice(Utils.parseDouble(maxGoodPriceStr));
            item.setPkgWholesale(goods.getPkgWholesale());
            item.setBaseWholesale(goods.getBaseWholesale());
            item.setBarcode(goods.getBaseBarcode());
            item.setUnitFactor(goods.getUnitFactor());
            item.setRemark(dialog.getMinRemark().getText().toString());
            item.setBaseBarcode(goods.getBaseBarcode());
            item.setPkgBarcode(goods.getPkgBarcode());
            item.setCurrUnitFactor(1.0);// 最小单位系数为1
            item.setCurrUnitName(goods.getBaseUnitName());
            item.setCurrUnitFactorName(goods.getUnitFactorName());
            item.setCurrUnitId(goods.getBaseUnitId());
            item.setRealPrice(Double.parseDouble(minGoodPriceStr));
            item.setOrigPrice(dialog.getMinPriceByGetPrice());
            if (back == 1) {
                item.setOrigPrice(item.getRealPrice());// 原价等于结算价
            }

            item.setSubAmount(Utils.parseDouble(minGooAmountStr));
            item.setCostPrice(goods.getCostPrice());
            item.setGoodsTasteDetail(dialog.getBaseList());

            item.setDiscount(CommonService.getDiscount(item.getOrigPrice(), item.getRealPrice()));
            if (back == 1) {
                item.setIsBack(1);
                item.setPreOrderBillId(goods.getPreOrderBillId());
                item.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                item.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                item.setIsBack(0);
                item.setPreOrderBillId(null);
                item.setPreOrderBillDetailId(null);
                item.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                item.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(item);
            goToButtom();
            insertOrReplaceSaleBillDetail(item);
        }

        // 最大单位赠品
        if (StringUtils.isNotEmpty(giveGoodsNumStr2)) {
            // Package gift row. Price and amount are 0, and the original price is the package
            // wholesale price, or 0 for back rows.
            SaleBillDetail giveDetail = new SaleBillDetail();
            giveDetail.setGoodState(goodState.getValue(), billType);
            giveDetail.setProductionDate(productionDateStr);
            giveDetail.setProductionDateState(goods.getProductionDateState());
            giveDetail.setGoodsId(goods.getId());
            giveDetail.setGoodsName(goods.getName());
            giveDetail.setQuantity(Utils.parseDouble(giveGoodsNumStr2));
            giveDetail.setCurrUnitName(goods.getPkgUnitName());
            giveDetail.setPkgUnitName(goods.getPkgUnitName());
            giveDetail.setBaseUnitName(goods.getBaseUnitName());
            giveDetail.setTempRealPrice(0.0);
            giveDetail.setPkgWholesale(0.0);
            giveDetail.setBaseWholesale(0.0);
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                giveDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                giveDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
                giveDetail.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                giveDetail.setSpecifyDateOpt(null);
                giveDetail.setSpecifyDateValue(null);
                giveDetail.setAcceptAdjust(null);
            }
            giveDetail.setUnitFactor(goods.getUnitFactor());
            giveDetail.setBarcode(goods.getBaseBarcode());
            giveDetail.setRemark(dialog.getGiveRemark2().getText().toString());
            // 条形码
            giveDetail.setBaseBarcode(goods.getBaseBarcode());
            giveDetail.setPkgBarcode(goods.getPkgBarcode());
            // 设置成0，表示是赠品
            giveDetail.setRealPrice(0.0);
            giveDetail.setOrigPrice(goods.getPkgWholesale());
            if (back == 1) {
                giveDetail.setOrigPrice(giveDetail.getRealPrice());// 原价等于结算价
            }
            giveDetail.setCurrUnitFactor(goods.getUnitFactor());
            giveDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giveDetail.setCurrUnitId(goods.getPkgUnitId());
            giveDetail.setSubAmount(0.0);
            giveDetail.setCostPrice(goods.getCostPrice());
            giveDetail.setGoodsTasteDetail(dialog.getPkgGivedList());
            if (back == 1) {
                giveDetail.setPreOrderBillId(goods.getPreOrderBillId());
                giveDetail.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                giveDetail.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                giveDetail.setPreOrderBillId(null);
                giveDetail.setPreOrderBillDetailId(null);
                giveDetail.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                giveDetail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(giveDetail);
            goToButtom();
            insertOrReplaceSaleBillDetail(giveDetail);
        }

        // 中间单位赠品
        if (StringUtils.isNotEmpty(midGiveGoodNumStr)) {
            // Middle gift row; the middle unit name is the one that stays.
            SaleBillDetail giveDetail = new SaleBillDetail();
            giveDetail.setGoodState(goodState.getValue(), billType);
            giveDetail.setProductionDate(productionDateStr);
            giveDetail.setProductionDateState(goods.getProductionDateState());
            giveDetail.setGoodsId(goods.getId());
            giveDetail.setGoodsName(goods.getName());
            giveDetail.setCurrUnitName(goods.getPkgUnitName());
            giveDetail.setCurrUnitName(goods.getMidUnitName());
            giveDetail.setPkgUnitName(goods.getPkgUnitName());
            giveDetail.setBaseUnitName(goods.getBaseUnitName());
            giveDetail.setBarcode(goods.getBaseBarcode());
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                giveDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                giveDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
                giveDetail.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                giveDetail.setSpecifyDateOpt(null);
                giveDetail.setSpecifyDateValue(null);
                giveDetail.setAcceptAdjust(null);
            }
            giveDetail.setQuantity(Utils.parseDouble(midGiveGoodNumStr));
            // 设置成0，表示是赠品
            giveDetail.setRealPrice(0.0);
            giveDetail.setOrigPrice(goods.getMidWholesale());
            if (back == 1) {
                giveDetail.setOrigPrice(giveDetail.getRealPrice());// 原价等于结算价
            }
            giveDetail.setRemark(midGivegoodsStr);
            giveDetail.setCurrUnitId(goods.getMidUnitId());
            giveDetail.setCurrUnitFactor(goods.getMidUnitFactor());
            giveDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giveDetail.setSubAmount(0.0);
            giveDetail.setCostPrice(goods.getCostPrice());
            giveDetail.setGoodsTasteDetail(dialog.getMidGivedList());
            if (back == 1) {
                giveDetail.setPreOrderBillId(goods.getPreOrderBillId());
                giveDetail.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                giveDetail.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                giveDetail.setPreOrderBillId(null);
                giveDetail.setPreOrderBillDetailId(null);
                giveDetail.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                giveDetail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(giveDetail);
            goToButtom();
            insertOrReplaceSaleBillDetail(giveDetail);
        }

        // 最小单位赠品
        if (StringUtils.isNotEmpty(giveGoodNumStr)) {
            // Base gift row with factor 1 and the gift remark.
            SaleBillDetail giveDetail = new SaleBillDetail();
            giveDetail.setGoodState(goodState.getValue(), billType);
            giveDetail.setProductionDate(productionDateStr);
            giveDetail.setProductionDateState(goods.getProductionDateState());
            giveDetail.setGoodsId(goods.getId());
            giveDetail.setGoodsName(goods.getName());
            giveDetail.setQuantity(Utils.parseDouble(giveGoodNumStr));
            giveDetail.setCurrUnitName(goods.getBaseUnitName());
            giveDetail.setPkgUnitName(goods.getPkgUnitName());
            giveDetail.setBaseUnitName(goods.getBaseUnitName());
            giveDetail.setTempRealPrice(0.0);
            giveDetail.setRealPrice(0.0);
            giveDetail.setOrigPrice(goods.getBaseWholesale());
            if (back == 1) {
                giveDetail.setOrigPrice(giveDetail.getRealPrice());// 原价等于结算价
            }
            giveDetail.setPkgWholesale(0.0);
            giveDetail.setBaseWholesale(0.0);
            giveDetail.setBarcode(goods.getBaseBarcode());
            giveDetail.setCurrUnitFactor(1.0);// 最小单位系数为1
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                giveDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                giveDetail.setSpecifyDateValue(goods.getSpecifyDateValue());
                giveDetail.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                giveDetail.setSpecifyDateOpt(null);
                giveDetail.setSpecifyDateValue(null);
                giveDetail.setAcceptAdjust(null);
            }
            giveDetail.setUnitFactor(goods.getUnitFactor());
            giveDetail.setRemark(dialog.getGiveRemark().getText().toString());
            // 条形码
            giveDetail.setBaseBarcode(goods.getBaseBarcode());
            giveDetail.setPkgBarcode(goods.getPkgBarcode());
            giveDetail.setCurrUnitFactorName(goods.getUnitFactorName());
            giveDetail.setCurrUnitId(goods.getBaseUnitId());
            giveDetail.setSubAmount(0.0);
            giveDetail.setCostPrice(goods.getCostPrice());
            giveDetail.setGoodsTasteDetail(dialog.getBaseGivedList());
            if (back == 1) {
                giveDetail.setPreOrderBillId(goods.getPreOrderBillId());
                giveDetail.setPreOrderBillDetailId(goods.getPreOrderBillDetailId());
                giveDetail.setPreOrderBillNo(goods.getPreOrderBillNo());
            } else {
                giveDetail.setPreOrderBillId(null);
                giveDetail.setPreOrderBillDetailId(null);
                giveDetail.setPreOrderBillNo(null);
            }

            if(warehouseId!=null&&!warehouseId.equals("")) {
                giveDetail.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(giveDetail);
            goToButtom();
            insertOrReplaceSaleBillDetail(giveDetail);
        }

        // Pre-order money changes only when back rows were added. The shared modify dialog held in
        // alertDialog is dismissed next.
        if (dialog.getIsBack() == 1) {
            countPreOrderAmount();
        }
        countAmmount();
        alertDialog.dismiss();
        insertOrReplaceSaleBill();
        goodsSearch.setText("");
        doLoadTotalquantity();
        return true;
    }


    /**
     * Adds one pre-order row for a GoodsEx. The quantity comes from goodNext, and getSize picks
     * the kind: 2 package, 1 middle, 0 base, 5 package gift, 4 middle gift, 3 base gift. Checks
     * match the other overload. The back flag is forced to 1, so the pre-order limit check always
     * runs.
     */
    public boolean doAddGood(AddGoodsDialog dialog, GoodsEx goodNext, int position) {

        String maxGoodNums = dialog.getEtMaxNum().getText().toString();
        String maxGoodPrices = dialog.getEtMaxPrice().getText().toString();
        String minGoodNums = dialog.getEtMinNum().getText().toString();
        String minGoodPrices = dialog.getEtMinPrice().getText().toString();
        String maxGivedNums = dialog.getEtGivedNum().getText().toString();
        String minGivedNums = dialog.getEtGivedNum2().getText().toString();
        String midGoodNums = dialog.getEtMidNum().getText().toString();
        String midGoodPrices = dialog.getEtMidPrice().getText().toString();
        String midGivedNums = dialog.getEtMidgivedNum().getText().toString();
        String middlePkgRemark = dialog.getEtMidRemark().getText().toString();
        String middlePkgGivedRemark = dialog.getEtMidgivedRemark().getText().toString();
        // These amount fields are read but not used; amounts are computed below as quantity ×
        // price.
        dialog.getEtPkgSubAmount().getText().toString();
        dialog.getEtMidSubAmount().getText().toString();
        dialog.getEtBaseSubAmount().getText().toString();

        SaleBillDetail.GoodState goodState = dialog.getGoodState();

        String wareHouseId = null;
        Object wareHouseIdObj = tvSelectck.getTag();
        if (wareHouseIdObj != null) {
            wareHouseId = wareHouseIdObj.toString();
        }

        if (StringUtils.isEmpty(maxGoodNums) && StringUtils.isEmpty(minGoodNums)&& StringUtils.isEmpty(maxGivedNums) && StringUtils.isEmpty(minGivedNums) &&StringUtils.isEmpty(midGoodNums)
                && StringUtils.isEmpty(midGivedNums)) {
            showToast(R.string.msg_input_once);
            return false;
        }

        if (StringUtils.isNotEmpty(maxGoodNums)) {
            if (0 == Utils.parseDouble(maxGoodNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(maxGoodPrices)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midGoodNums)) {
            if (0 == Utils.parseDouble(midGoodNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(midGoodPrices)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(minGoodNums)) {
            if (0 == Utils.parseDouble(minGoodNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(minGoodPrices)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(maxGivedNums)) {
            if (0 == Utils.parseDouble(maxGivedNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(midGivedNums)) {
            if (0 == Utils.parseDouble(midGivedNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        if (StringUtils.isNotEmpty(minGivedNums)) {
            if (0 == Utils.parseDouble(minGivedNums)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String dateFlag = null;

        if (SaleBillService.getInstance().hasProductDateStatus(billType,
        		goodNext.getProductionDateState())) {
        	// 含有生产日期的
            String productDate = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(dialog.getEtProductDate().getText().toString()));
            int productDataStatus = SaleBillService.getInstance().getProductDateStatus(billType,
            		goodNext.getProductionDateState());

            if ((StringUtils.isNotEmpty(productDate) || productDataStatus == 2)) {
                if (!SaleBillService.getInstance().validateInputProductDate(productDate)) {
                    Toast.makeText(this, R.string.msg_inputproductdate_error,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            dateFlag = Utils.parseDate(
                    Utils.parseDateFormat(productDate, "yyyyMMdd"),
                    "yyyy-MM-dd");
        }

        // 判断出数
        double totalNums = 0;
       // isBack is forced to 1 just before the check, so every row here is a back row linked to
       // its pre-order.
       dialog.setIsBack(1);
        if (dialog.getIsBack() == 1) {// 是不是出数
            if (StringUtils.isNotEmpty(maxGoodNums)) {
            	
                double num = Utils.parseDouble(maxGoodNums);
                if (goodNext.getUnitFactor()==null) {
    				totalNums += num;
    			}else {
    				totalNums += num * goodNext.getUnitFactor();
    			}
            }
            
            if (StringUtils.isNotEmpty(minGoodNums)) {
                totalNums += Utils.parseDouble(minGoodNums);
            }

            if (StringUtils.isNotEmpty(midGoodNums)) {
                double num = Utils.parseDouble(midGoodNums);
                if (goodNext.getMidUnitFactor()==null) {
    				totalNums += num;
    			}else {
    				totalNums +=  num * goodNext.getMidUnitFactor();
    			}
            }

            if (totalNums > dialog.getLeftPreOrderQuantity()) {
                Toast.makeText(this, R.string.msg_preorderstock_error,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Size 2: package row with the dialog's package price, amount = quantity × price, and the
        // pre-order links of goodNext.
        if (goodNext.getSize() == 2) {
            // 大包装
            SaleBillDetail saleBillDetail = new SaleBillDetail();
            saleBillDetail.setGoodState(goodState.getValue(), billType);
            saleBillDetail.setProductionDate(dateFlag);

            saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
            saleBillDetail.setGoodsId(goodNext.getId());
            saleBillDetail.setGoodsName(goodNext.getName());

            saleBillDetail.setQuantity(goodNext.getQuanlity());

            saleBillDetail.setCurrUnitName(goodNext.getPkgUnitName());

            saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
            saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

            saleBillDetail.setRealPrice(Double.parseDouble(maxGoodPrices));

            saleBillDetail.setTempRealPrice(Utils.parseDouble(minGoodPrices));

            saleBillDetail.setPkgWholesale(goodNext.getPkgWholesale());

            saleBillDetail.setBaseWholesale(goodNext.getBaseWholesale());

            if (SaleBillService.getInstance().isShowSpecifyDateConfig(
                    billType, getWarehouseId())) {
                // 开启指定日期时
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext
                        .getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }

            if (AppCache.getInstance().getCompanyConfig()
                    .getVariablePriceReference() == 1) {
                saleBillDetail.setOrigPrice(goodNext.getPkgOrigPrice());
            } else {
                saleBillDetail.setOrigPrice(goodNext.getPkgWholesale());
            }

            saleBillDetail.setBarcode(goodNext.getBaseBarcode());
            saleBillDetail.setCurrUnitFactor(goodNext.getUnitFactor());
            saleBillDetail.setUnitFactor(goodNext.getUnitFactor());

            saleBillDetail.setRemark(dialog.getMaxRemark().getText().toString());

            saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
            saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());

            saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
            saleBillDetail.setIsBack(dialog.getIsBack());
            saleBillDetail.setCurrUnitId(goodNext.getPkgUnitId());
            saleBillDetail.setSubAmount(Utils.multiply(
                    saleBillDetail.getQuantity(), saleBillDetail
                            .getRealPrice()));
            saleBillDetail.setCostPrice(goodNext.getCostPrice());

            saleBillDetail.setDiscount(CommonService.getDiscount(
                    saleBillDetail.getOrigPrice(),
                    saleBillDetail.getRealPrice()));
            saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext
                    .getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));

            listSaleBillDetails.add(saleBillDetail);
            goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
        }
        
        // Size 1: middle row with the middle price and remark.
        if (goodNext.getSize() == 1) {
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			saleBillDetail.setGoodsId(goodNext.getId());
			saleBillDetail.setGoodsName(goodNext.getName());
			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());
			saleBillDetail.setProductionDate(dateFlag);
			saleBillDetail.setIsBack(dialog.getIsBack());//是否退货
			
			saleBillDetail.setRemark(middlePkgRemark);
			
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			
			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
                    billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			
			saleBillDetail.setCurrUnitId(goodNext.getMidUnitId());
			saleBillDetail.setCurrUnitName(goodNext.getMidUnitName());
			saleBillDetail.setCurrUnitFactor(goodNext.getMidUnitFactor());
			
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setRealPrice(Double.parseDouble(midGoodPrices));
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getMidOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getMidWholesale());
			}
			
			saleBillDetail.setSubAmount(Utils.multiply(saleBillDetail.getQuantity(),saleBillDetail.getRealPrice()));
			
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			
			saleBillDetail.setDiscount(CommonService.getDiscount(saleBillDetail.getOrigPrice(), saleBillDetail.getRealPrice()));
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        // Size 0: base row with factor 1 and the base price.
        if (goodNext.getSize() == 0) {
			// 小包装
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);

			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			
			// 商品计量包装
			
			// 计量包
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			// 基础包 包装（小包）
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			
			saleBillDetail.setTempRealPrice(Utils.parseDouble(maxGoodPrices));
			
			saleBillDetail.setPkgWholesale(goodNext.getPkgWholesale());
			
			saleBillDetail.setBaseWholesale(goodNext.getBaseWholesale());

			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setUnitFactor(goodNext.getUnitFactor());
			
			saleBillDetail.setRemark(dialog.getMinRemark().getText().toString());
			
			saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());
			
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setCurrUnitName(goodNext.getBaseUnitName());
			
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setCurrUnitId(goodNext.getBaseUnitId());
			
			saleBillDetail.setRealPrice(Double.parseDouble(minGoodPrices));
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getBaseOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getBaseWholesale());
			}
			saleBillDetail.setIsBack(dialog.getIsBack());
			saleBillDetail.setSubAmount(Utils.multiply(saleBillDetail.getQuantity(),saleBillDetail.getRealPrice()));
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			saleBillDetail.setDiscount(CommonService.getDiscount(saleBillDetail.getOrigPrice(), saleBillDetail.getRealPrice()));
			
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        // Size 5: package gift row with price and amount 0.
        if (goodNext.getSize() == 5) {
			// 大包赠品
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);
			
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			saleBillDetail.setCurrUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());
			
			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }

			saleBillDetail.setTempRealPrice(0.0);
			
			saleBillDetail.setPkgWholesale(0.0);
			saleBillDetail.setBaseWholesale(0.0);
			saleBillDetail.setUnitFactor(goodNext.getUnitFactor());
			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			
			saleBillDetail.setRemark(dialog.getGiveRemark2().getText().toString());
			
			saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());
			saleBillDetail.setRealPrice(0.0);
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getPkgOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getPkgWholesale());
			}
			
			saleBillDetail.setCurrUnitFactor(goodNext.getUnitFactor());
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			saleBillDetail.setCurrUnitId(goodNext.getPkgUnitId());
			saleBillDetail.setSubAmount(0.0);
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        // Size 4: middle gift row with price 0.
        if (goodNext.getSize() == 4) {
			// 中包赠品
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);
			
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			
			saleBillDetail.setCurrUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setCurrUnitName(goodNext.getMidUnitName());
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			
			saleBillDetail.setRealPrice(0.0);
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getMidOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getMidWholesale());
			}
			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			saleBillDetail.setRemark(middlePkgGivedRemark);
			saleBillDetail.setCurrUnitId(goodNext.getMidUnitId());
			saleBillDetail.setCurrUnitFactor(goodNext.getMidUnitFactor());
			
			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setSubAmount(0.0);
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        // Size 3: base gift row with price 0 and factor 1.
        if (goodNext.getSize() == 3) {
			// 小包赠品
			SaleBillDetail saleBillDetail = new SaleBillDetail();
			saleBillDetail.setGoodState(goodState.getValue(), billType);
			saleBillDetail.setProductionDate(dateFlag);
			
			saleBillDetail.setProductionDateState(goodNext.getProductionDateState());
			
			saleBillDetail.setGoodsId(goodNext.getId());
			
			saleBillDetail.setGoodsName(goodNext.getName());
			saleBillDetail.setQuantity(goodNext.getQuanlity());
			saleBillDetail.setCurrUnitName(goodNext.getBaseUnitName());
			
			// 计量包
			saleBillDetail.setPkgUnitName(goodNext.getPkgUnitName());
			
			saleBillDetail.setBaseUnitName(goodNext.getBaseUnitName());

			saleBillDetail.setTempRealPrice(0.0);

			if (SaleBillService.getInstance().isShowSpecifyDateConfig(
					billType, getWarehouseId())) {
                saleBillDetail.setSpecifyDateOpt(goodNext.getSpecifyDateOpt());
                saleBillDetail.setSpecifyDateValue(goodNext.getSpecifyDateValue());
                saleBillDetail.setAcceptAdjust(goodNext.getAcceptAdjust());
            } else {
                saleBillDetail.setSpecifyDateOpt(null);
                saleBillDetail.setSpecifyDateValue(null);
                saleBillDetail.setAcceptAdjust(null);
            }
			saleBillDetail.setRealPrice(0.0);
			
			if(AppCache.getInstance().getCompanyConfig().getVariablePriceReference()==1){
				saleBillDetail.setOrigPrice(goodNext.getBaseOrigPrice());
			}else {
				saleBillDetail.setOrigPrice(goodNext.getBaseWholesale());
			}
			
			saleBillDetail.setPkgWholesale(0.0);
			
			saleBillDetail.setBaseWholesale(0.0);

			saleBillDetail.setBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setCurrUnitFactor(1.0);
			saleBillDetail.setUnitFactor(goodNext.getUnitFactor());

			saleBillDetail.setRemark(dialog.getGiveRemark().getText().toString());
			
			saleBillDetail.setBaseBarcode(goodNext.getBaseBarcode());
			saleBillDetail.setPkgBarcode(goodNext.getPkgBarcode());

			saleBillDetail.setCurrUnitFactorName(goodNext.getUnitFactorName());
			
			saleBillDetail.setCurrUnitId(goodNext.getBaseUnitId());
			saleBillDetail.setSubAmount(0.0);
			saleBillDetail.setCostPrice(goodNext.getCostPrice());
			
			saleBillDetail.setPreOrderBillId(goodNext.getPreOrderBillId());
            saleBillDetail.setPreOrderBillDetailId(goodNext.getPreOrderBillDetailId());
            saleBillDetail.setPreOrderBillNo(goodNext.getPreOrderBillNo());
            saleBillDetail.setWarehouseId(Long.valueOf(wareHouseId));
			listSaleBillDetails.add(saleBillDetail);
			goToButtom();
            // 插入数据库中 单据详情中
            insertOrReplaceSaleBillDetail(saleBillDetail);
		}

        // 重新计算所有
        if (dialog.getIsBack() == 1) {
            countPreOrderAmount();
        }
        countAmmount();

        alertDialog.dismiss();
        // 插入数据库中 主单据中
        insertOrReplaceSaleBill();
        goodsSearch.setText("");
        doLoadTotalquantity();

        return true;
    }

    /**
     * 执行添加商品
     */
    @Override
    public boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String currUnitName, String remark, Double realPrice, Double subAmount) {
        // Forwards to the nine-argument doAddGood with a null taste list.
        doAddGood(salePromotionDetail, goods, quantity, currUnitName, null, remark, realPrice, subAmount, null);
        return true;
    }

    /**
     * Forwards with the production date argument; the taste list is null as well.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail salePromotionDetail, Goods goods, Double quantity, String currUnitName, String productionDate, String remark, Double realPrice, Double subAmount) {
        doAddGood(salePromotionDetail, goods, quantity, currUnitName, productionDate, remark, realPrice, subAmount, null);
        return true;
    }


    /**
     * Builds one promotion sale row with a fresh attachment number from the presenter. Its unit,
     * factor and original price follow the unit id prefix. The amount is quantity × real price,
     * for example 3 × 4.5 = 13.5. The row is kept in saleBillDetailTmp and added to the list.
     * Totals are left to doAddGoodAfter.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail salePromotionDetail,
                                Goods mGoods, Double quantity, String remark, String dateRemark,
                                String currUnitId, Double currUnitPrice,Double realPrice,List<GoodsTasteDetail> goodsTasteDetails) {
        Long dti = mPresenter.getNewDetailAttachmentNum();
        SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;
        String tvSelectck_value = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
        saleBillDetailTmp = new SaleBillDetail();
        saleBillDetailTmp.setSalePromotionDetail(salePromotionDetail);
        saleBillDetailTmp.setpDetail(salePromotionDetail);
        saleBillDetailTmp.setWarehouseId(Long.valueOf(tvSelectck_value));
        saleBillDetailTmp.setGoodState(goodState.getValue(), billType);
        saleBillDetailTmp.setProductionDateState(mGoods.getProductionDateState());
        saleBillDetailTmp.setGoodsId(mGoods.getId());
        saleBillDetailTmp.setGoodsName(mGoods.getName());
        saleBillDetailTmp.setQuantity(quantity);
        saleBillDetailTmp.setPkgUnitName(mGoods.getPkgUnitName());
        saleBillDetailTmp.setBaseUnitName(mGoods.getBaseUnitName());
        if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
            saleBillDetailTmp.setSpecifyDateOpt(mGoods.getSpecifyDateOpt());
            saleBillDetailTmp.setSpecifyDateValue(mGoods.getSpecifyDateValue());
            saleBillDetailTmp.setAcceptAdjust(mGoods.getAcceptAdjust());
        } else {
            saleBillDetailTmp.setSpecifyDateOpt(null);
            saleBillDetailTmp.setSpecifyDateValue(null);
            saleBillDetailTmp.setAcceptAdjust(null);
        }
        saleBillDetailTmp.setPkgWholesale(mGoods.getPkgWholesale());
        saleBillDetailTmp.setBaseWholesale(mGoods.getBaseWholesale());
        saleBillDetailTmp.setBarcode(mGoods.getBaseBarcode());
        saleBillDetailTmp.setUnitFactor(mGoods.getUnitFactor());
        saleBillDetailTmp.setRemark(remark);
        saleBillDetailTmp.setDateRemark(dateRemark);
        saleBillDetailTmp.setBaseBarcode(mGoods.getBaseBarcode());
        saleBillDetailTmp.setPkgBarcode(mGoods.getPkgBarcode());
        // The unit id prefix tells the unit: P = package, M = middle, B = base
        if (currUnitId.startsWith("P")) {
            saleBillDetailTmp.setCurrUnitFactor(mGoods.getUnitFactor());
            saleBillDetailTmp.setCurrUnitName(mGoods.getPkgUnitName());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                saleBillDetailTmp.setOrigPrice(mGoods.getPkgOrigPrice());
            } else {
                saleBillDetailTmp.setOrigPrice(mGoods.getPkgWholesale());
            }
        } else if (currUnitId.startsWith("M")) {
            saleBillDetailTmp.setCurrUnitFactor(mGoods.getMidUnitFactor());
            saleBillDetailTmp.setCurrUnitName(mGoods.getMidUnitName());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                saleBillDetailTmp.setOrigPrice(mGoods.getMidOrigPrice());
            } else {
                saleBillDetailTmp.setOrigPrice(mGoods.getMidWholesale());
            }
        } else if (currUnitId.startsWith("B")) {
            saleBillDetailTmp.setCurrUnitFactor(1D);
            saleBillDetailTmp.setCurrUnitName(mGoods.getBaseUnitName());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                saleBillDetailTmp.setOrigPrice(mGoods.getBaseOrigPrice());
            } else {
                saleBillDetailTmp.setOrigPrice(mGoods.getBaseWholesale());
            }
        }
        saleBillDetailTmp.setCurrUnitId(currUnitId);
        saleBillDetailTmp.setCurrUnitFactorName(mGoods.getUnitFactorName());
        saleBillDetailTmp.setRealPrice(realPrice);
        saleBillDetailTmp.setIsBack(0);
        double amount = saleBillDetailTmp.getQuantity() * saleBillDetailTmp.getRealPrice();
        saleBillDetailTmp.setSubAmount(amount);
        saleBillDetailTmp.setCostPrice(mGoods.getCostPrice());
        if(goodsTasteDetails!=null){
            saleBillDetailTmp.setGoodsTasteDetail(goodsTasteDetails);
        }
        saleBillDetailTmp.setDiscount(CommonService.getDiscount(
                saleBillDetailTmp.getOrigPrice(), saleBillDetailTmp.getRealPrice()));
        // The row was just set to isBack 0, so the pre-order links are always cleared here.
        if (saleBillDetailTmp.getIsBack() == null || saleBillDetailTmp.getIsBack() == 0) {
            saleBillDetailTmp.setPreOrderBillId(null);
            saleBillDetailTmp.setPreOrderBillDetailId(null);
            saleBillDetailTmp.setPreOrderBillNo(null);
        }
        saleBillDetailTmp.setDetailAttachmentNum(dti);
        listSaleBillDetails.add(saleBillDetailTmp);
        insertOrReplaceSaleBillDetail(saleBillDetailTmp);

        return true;

}


    @Override
    public boolean doAddSalePromotionDetail(SalePromotionDetail spd) {
        // Copies the attachment number, id and bill number of the last promotion row, so it must
        // follow the doAddGood that built it. The bill's promotion list must already exist.
        spd.setDetailAttachmentNum(saleBillDetailTmp.getDetailAttachmentNum());
        spd.setBillId(saleBillDetailTmp.getId());
        spd.setBillNo(saleBillDetailTmp.getBillNo());
        saleBill.getPromotionDetails().add(spd);
        return true;
    }


    @Override
    public boolean doAddGoodAfter(AlertDialog addGoodsDialog) {
        goToButtom();
        countAmmount();
        addGoodsDialog.dismiss();
        insertOrReplaceSaleBill();
        goodsSearch.setText("");
        doLoadTotalquantity();

        return true;
    }

    @Override
    public void setProductionDateOnAddPromotion(String productionDate) {
        // Sets the date on the last promotion row, if any.
        if (saleBillDetailTmp != null) {
            saleBillDetailTmp.setProductionDate(productionDate);
        }
    }

    @Override
    public void updateProductionDateOnAddPromotion() {
        Log.i("PushBillDetailActivity", "not need update");
    }


    /**
     * Works through the list one goods at a time, removing the head each time. Dismissing a dialog
     * opens the next after 500 ms, so the dialogs never overlap. An empty list returns focus and
     * the keyboard to the search box. The first quantity field gets focus: package when the goods
     * has a package unit, base otherwise.
     */
    private void initAddGoodsDialogForOrder(final List<Goods> goodsList) {
        if (goodsList == null || goodsList.size() == 0) {
            goodsSearch.requestFocus();
            KeyBoardUtils.openKeybord(goodsSearch, this);
            return;
        }
        Goods mGoods = goodsList.remove(0);
        if (null == mGoods) {
            return;
        }

        Long Consumer_value = Long.valueOf(seCustomer.getTag().toString());
        Consumer mConsumer = consumerDao.queryById(Consumer_value);
        AddGoodsDialog addGoodsDialog = new AddGoodsDialog(this, mGoods, goodsMap, saleBillDetailDao, mConsumer, goodsPricePlanDao);
        String warehouseId = (tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : "");
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            addGoodsDialog.setStockName(tvSelectck.getText().toString());
        }
        addGoodsDialog.setWarehouseId(warehouseId);
        addGoodsDialog.setGoodsId(String.valueOf(mGoods.getId()));
        addGoodsDialog.setOrderBillId(saleBill.getOrderBillId());
        addGoodsDialog.setPreOrderStock(getGoodsPreOrderStock(mGoods));
        AlertDialog dialog = addGoodsDialog.initAddGoodsDialog(1, mGoods.getPkgUnitName(), mGoods.getBaseUnitName(), mGoods.getMidUnitName(), billType, intentType,null);
        // Once this dialog closes, open the next goods of the list
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        initAddGoodsDialogForOrder(goodsList);
                        initUnApproveDetailS();
                    }
                }, 500);

            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // The duplicate warning appears once the dialog is shown.
                if (SaleBillService.getInstance().isDuplicatedGood(mGoods.getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }

        });
        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("PushBillDetailActivity", "error = " + e.getMessage());
        }
        if (StringUtils.isEmpty(mGoods.getPkgUnitName())) {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMinNum(), this);
            addGoodsDialog.getEtMinNum().requestFocus();
        } else {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMaxNum(), this);
            addGoodsDialog.getEtMaxNum().requestFocus();
        }
    }

    /**
     * 初始化添加商品对话框
     */
    private void initAddGoodsDialogForPresentDialog(final List<Object> goodsList) {
        // Same one-by-one chain for present items. Cost agreements and promotion goods each get
        // their own dialog and chain on dismiss. Items of any other class open nothing, which ends
        // the chain.
        if (goodsList == null || goodsList.size() == 0) {
            return;
        }
        Object object = goodsList.remove(0);
        if (null == object) {
            return;
        }

        Long Consumer_value = Long.valueOf(seCustomer.getTag().toString());
        String warehouseId = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
        consumerDao.queryById(Consumer_value);
        if (object.getClass().equals(CostAgreementDetail.class)) {
            try {
                CostAgreementDetail cad = (CostAgreementDetail) object;
                AddOrModForCostAgreementDetail2 addOrModForCostAgreementDetail = AddOrModForCostAgreementDetail.getInstance(this);
                AlertDialog dialog = addOrModForCostAgreementDetail.createAddDialog(cad, Long.valueOf(warehouseId), billType, saleBill.getOrderBillId(), intentType);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                initAddGoodsDialogForPresentDialog(goodsList);
                                initUnApproveDetailS();
                            }
                        }, 500);

                    }
                });

                dialog.show();

            } catch (Exception e) {
                Log.e("PushBillDetailActivity", "error = " + e.getMessage());
            }
        } else if (object.getClass().equals(PromotionGoods.class)) {
            PromotionGoods pg = (PromotionGoods) object;
            if (null == pg) {
                return;
            }

            AddGoodsDialogForPromotion addGoodsDialogForPromotion = new AddGoodsDialogForPromotion(this, pg, warehouseId, billType, saleBill.getOrderBillId(), intentType);
            AlertDialog dialog = addGoodsDialogForPromotion.initAddGoodsDialog();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            initAddGoodsDialogForPresentDialog(goodsList);
                            initUnApproveDetailS();
                        }
                    }, 500);

                }
            });

            try {
                dialog.show();
            } catch (Exception e) {
                Log.e("PushBillDetailActivity", "error = " + e.getMessage());
            }


        }
    }

    /**
     * Counts the total quantity of the shown rows and refreshes the footer.
     */
    private void doLoadTotalquantity() {
        doLoadTotalquantity(SaleBillService.getInstance().getTotalQuantity(listSaleBillDetails));
    }

    /**
     * Without a bill or list, nothing happens. With no rows the footer is removed; otherwise it is
     * added once and shows the row count with the quantity text.
     */
    private void doLoadTotalquantity(String totalquantity) {
        if (null == saleBill || null == listView) {
            return;
        }
        if (null == footerView) {
            footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
        }
        if (!(null != listSaleBillDetails && listSaleBillDetails.size() > 0)) {
            ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText("");
            listView.removeFooterView(footerView);
            return;
        }
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        int count = listSaleBillDetails.size();
        StringBuffer footerSb = new StringBuffer();
        footerSb.append(getString(R.string.lable_totalquantity,
                String.valueOf(count), totalquantity));
        ((TextView) footerView.findViewById(R.id.salebilldetail_totalquantity)).setText(footerSb.toString());
    }

    /**
     * Sums the amounts of rows with isBack 1, for example 20 + 15 = 35. A positive sum shows the
     * default pre-order account, or the bill's own pre-order account name if it has one. With no
     * account name the amount stays blank. A zero sum leaves hh untagged, so updatePayInfo clears
     * the bill's pre-order fields.
     */
    private void countPreOrderAmount() {
        if (hhTv.getVisibility() == View.GONE) hhTv.setVisibility(View.VISIBLE);
        if (hh.getVisibility() == View.GONE) hh.setVisibility(View.VISIBLE);
        hh.setText(null);
        hhTv.setText(null);
        hh.setTag(R.id.PAY_ACCOUNT_ID, null);
        hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);
        double sum = 0;
        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail bd : listSaleBillDetails) {
                if (bd.getSubAmount() != null && Integer.valueOf(1).equals(bd.getIsBack())) {
                    sum += bd.getSubAmount();
                }
            }
        }
        if (sum > 0) {
            initPreOrderName();
            String accountName = defaultPreOrderAccountName;
            if (StringUtils.isNotEmpty(accountName)) {
                hhTv.setText(accountName + ":");
                hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
                hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
            }
            if (saleBill != null) {
                Account acount = accountDao.load(saleBill.getPreOrderAccountId());
                if (acount != null && StringUtils.isNotEmpty(acount.getName())) {
                    accountName = acount.getName();
                    hhTv.setText(accountName + ":");
                }
            }
            if (StringUtils.isNotEmpty(accountName)) {
                hh.setText(Utils.formatMoney(sum));
            }
        }
    }

    /**
     * Loads the default pre-order account only when no name is known yet.
     */
    private void initPreOrderName() {
        if (!StringUtils.isEmpty(defaultPreOrderAccountName)) {
            return;
        }
        if (accountDao == null) {
            return;
        }
        Account userAccount = accountDao.getPreOrderDefaultAccount();
        if (userAccount == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = userAccount.getName();
            defaultPreOrderAccountID = userAccount.getId();
            defaultPreOrderAccountType = userAccount.getType();
        }
    }

    /**
     * Loads the default cash account only when no name is known; a missing account leaves an empty
     * name, which clears the pay amount in changeValInOrder.
     */
    private void initCrashName() {
        if (!StringUtils.isEmpty(defaultAccountName)) {
            return;
        }
        if (accountDao == null) {
            return;
        }
        Account pcAccount = accountDao.getCashDefaultAccount();
        if (pcAccount != null) {
            defaultAccountName = pcAccount.getName();
            defaultAccountID = pcAccount.getId();
            defaultAccountType = pcAccount.getType();
        } else {
            defaultAccountName = "";
        }
    }



    /**
     * Shows the batch list. The chosen date goes into the modify dialog's field or into the given
     * add-goods dialog, with the yyyyMMdd value in the tag. The placeholder row keeps its label as
     * text. For the modify dialog the batch stock is refreshed, and its row shown for normal-bill
     * sale rows.
     */
    private void doShowSelectProductDateDialog(List<StockInfo> listDate,
                                               AlertDialog addGoodsDialog,
                                               AddGoodsDialog addGoodsDialog2,
                                               int what,
                                               SaleBillDetail billDetailTmp,
                                               Goods mGoods) {
        if (null == listDate || listDate.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.lable_selectproductdate));
        LayoutInflater inflater = LayoutInflater.from(this);
        View promotionSelectDialogView = inflater.inflate(R.layout.dialog_select_product_date, null);
        builder.setView(promotionSelectDialogView);
        ListView lv_select_productDate = (ListView) promotionSelectDialogView.findViewById(R.id.lv_select_product_date);
        final SelectProductDateAdapter msad = new SelectProductDateAdapter(listDate, this);
        msad.setHideStockNum(SaleBillService.getInstance().isHideStockNum(getWarehouseId()));
        lv_select_productDate.setAdapter(msad);
        final AlertDialog selectPromotionAlertDialog = builder.create();
        selectPromotionAlertDialog.show();
        lv_select_productDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_product_date = (TextView) view.findViewById(R.id.tv_product_date);
                String pdStr = Utils.parseDate((Date)((TextView)view.findViewById(R.id.tv_product_stock)).getTag(R.id.PRODUCTDATE_DATE_ID),"yyyyMMdd");
                if (getString(R.string.lable_productdate_item).equals(tv_product_date.getText().toString())) {
                    if (null == addGoodsDialog2 && null != etProductDate) {
                        etProductDate.setText(tv_product_date.getText().toString());
                        etProductDate.setTag(pdStr);
                    } else if (null != addGoodsDialog2) {
                        addGoodsDialog2.getEtProductDate().setText(tv_product_date.getText().toString());
                        addGoodsDialog2.getEtProductDate().setTag(pdStr);
                    } else {
                        Log.e("PushBillDetailActivity", "go to wrong branch");
                    }
                } else {
                    if (null == addGoodsDialog2 && null != etProductDate) {
                        etProductDate.setText(pdStr);
                        etProductDate.setTag(pdStr);
                    } else if (null != addGoodsDialog2) {
                        addGoodsDialog2.getEtProductDate().setText(pdStr);
                        addGoodsDialog2.getEtProductDate().setTag(pdStr);
                    } else {
                        Log.e("PushBillDetailActivity", "go to wrong branch");
                    }
                }
                if (null == addGoodsDialog2 && null != etProductDate && null != llProductdateStock) {
                    updateProductdateStock(pdStr, mGoods);

                    int billTypeNormal = Constants.BillType.NORMAL.getValue();
                    if (billType == billTypeNormal && what == SaleBillDetail.GoodState.SALE.getValue()) {
                        llProductdateStock.setVisibility(View.VISIBLE);
                    }
                }
                selectPromotionAlertDialog.dismiss();
            }

        });

    }


    /**
     * Finds the chosen batch in stockForProductDateMod by yyyyMMdd; the last match wins. With no
     * match, stockNumForProductDate keeps its previous value. The all-zero date is shown as the
     * placeholder label.
     */
    private void updateProductdateStock(String billDate, Goods goodsInfo) {
        Date productionDate = Utils.parseDateFormat(billDate, "yyyyMMdd");
        String tempDate = Utils.parseDate(productionDate, "yyyy-MM-dd");
        if ("1970-01-01".equals(tempDate)) {
            tempDate = getString(R.string.lable_productdate_item);
        }
        tvProductdateStockText.setText(tempDate + "批次:");
        if (stockForProductDateMod == null) {
            return;
        }
        for (StockInfo stockInfo : stockForProductDateMod) {
            if (Utils.parseDate(stockInfo.getProductionDate(), "yyyyMMdd")
                    .equals(Utils.parseDate(productionDate, "yyyyMMdd"))) {
                stockNumForProductDate = stockInfo.getQuantity();
            }
        }
        String stockNum = Utils.parseQuantityWithUnit(stockNumForProductDate,
                goodsInfo.getUnitFactor(), goodsInfo.getMidUnitFactor(),
                goodsInfo.getBaseUnitName(), goodsInfo.getPkgUnitName(),
                goodsInfo.getMidUnitName());
        tvProductdateStockNum.setText(stockNum);
        setStockNumWithStar();
    }


    /***
     * 计算订单的总额和返货品额
     */
    private double[] countBillTotal() {
        // Adds the rows up with BigDecimal built from Double.toString, so sums like 50.10 and
        // 20.05 stay exact. Reject rows (reject state or negative quantity) are added as absolute
        // values; others go to sales. Total = sales - rejects, for example 50.10 - 20.05 = 30.05.
        // Rows with isBack 1 are also summed as pre-order money. Returns {total, preOrder}.
        BigDecimal sumMoney = new BigDecimal(Double.toString(0));
        BigDecimal rejectSumMoney = new BigDecimal(Double.toString(0));
        BigDecimal pay2Money = new BigDecimal(Double.toString(0));
        BigDecimal preOrderMoney = new BigDecimal(Double.toString(0));

        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {

            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (saleBillDetail.getSubAmount() == null || saleBillDetail.getQuantity() == null) {
                    continue;
                }
                BigDecimal subAmount = new BigDecimal(Double.toString(saleBillDetail.getSubAmount()));
                BigDecimal quantity = new BigDecimal(Double.toString(saleBillDetail.getQuantity()));
                if (Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                    preOrderMoney = preOrderMoney.add(subAmount);
                }
                if (Integer.valueOf(SaleBillDetail.GoodState.REJECT.getValue()).equals(saleBillDetail.getGoodState()) || quantity.doubleValue() < 0) {
                    rejectSumMoney = rejectSumMoney.add(new BigDecimal(Double.toString(Math.abs(subAmount.doubleValue()))));
                } else {
                    sumMoney = sumMoney.add(subAmount);
                }
            }
        }

        BigDecimal totalMoney = Utils.subtractBigDecimal(sumMoney, rejectSumMoney);
        // The sale and reject split line only appears when the bill has reject rows.
        if (rejectSumMoney.doubleValue() > 0) {
            llBilltotal.setVisibility(View.VISIBLE);
            tvTotalSale.setText(getString(R.string.lable_total_sale, Utils.formatMoney(sumMoney.doubleValue())));
            tvTotalReject.setText(getString(R.string.lable_total_reject, "-"
                    + Utils.formatMoney(rejectSumMoney.doubleValue())));
            saleTotalNumStr = Utils.formatMoney(sumMoney.doubleValue());
            rejectTotalNumStr = "-" + Utils.formatMoney(rejectSumMoney.doubleValue());
        } else {
            llBilltotal.setVisibility(View.GONE);
            saleTotalNumStr = "";
            rejectTotalNumStr = "";
        }


        return new double[]{totalMoney.doubleValue(), preOrderMoney.doubleValue()};

    }

    /*** 计算金额的处理，应付金额、现金、欠款、应付2、应付2名称*/
    private void countAmmount() {
        // Clears the money views and account tags, recomputes totals, and lets SaleBillService
        // fill default payments for the settle method. If a first pay amount results, it is tagged
        // with the default cash account.
        heji.setText(null);
        xianjin.setText(null);
        xianjinTv.setText(null);
        tvPay2Lable.setText(null);
        tvPay2Num.setText(null);

        tvPay2Lable.setVisibility(View.GONE);
        tvPay2Num.setVisibility(View.GONE);

        this.removeAccountInfo();

        double[] result = this.countBillTotal();
        double sumMoney = result[0];
        double preOrderMoney = result[1];

        //初始化收款账户
        this.initCrashName();

        SaleBillService.PayMoney payMoney = new SaleBillService.PayMoney();
        payMoney.setSumMoney(sumMoney);
        payMoney.setPreOrderMoney(preOrderMoney);
        SaleBillService.getInstance().countDefaultMoneyOnSettlement(payView, payMoney, this.getSettleMethod(), this.billType);

        //初始化ui现金帐号
        if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, this.defaultAccountID);
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, this.defaultAccountType);
            SaleBillService.getInstance().setPayNameOnOrderBill(xianjinTv);
        }

        this.setPayViewVisible();
    }

    /**
     * 改变应付
     */
    private void changeVal(int type) {
        // Rebalances the pay views after one of them changed.
        this.changeValInOrder(type);
    }

    /**
     * 改变应付
     */
    private void changeValInOrder(int type) {
        // 0: 实付, 1: 优惠, 2: 欠款
        Constants.MoneyType moneyType = null;
        // Maps the change code to a MoneyType and rebalances through SaleBillService. With no
        // default cash account the first pay amount is cleared; otherwise an empty label gets the
        // account name.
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

        SaleBillService.getInstance().countMoney_saleorder_rejectorder(moneyType, this.payView);

        if (StringUtils.isEmpty(this.defaultAccountName)) {
            xianjin.setText(null);
        } else {
            if (StringUtils.isNotEmpty(xianjin.getText().toString()) && StringUtils.isEmpty(xianjinTv.getText().toString())) {
                xianjinTv.setText(getString(R.string.lable_pay, this.defaultAccountName));
            }
        }

        setPayViewVisible();
    }

    /***
     * 欠款、现金、优惠的显示与否
     */
    private void setPayViewVisible() {
        // Debt, first pay and discount views are hidden while their amount is zero, and shown
        // otherwise.
        double debt = Utils.parseDouble(qk.getText().toString());
        double discount = Utils.parseDouble(yh.getText().toString());
        double pay1 = Utils.parseDouble(xianjin.getText().toString());

        if (Utils.isZero(debt)) {
            qkTv.setVisibility(View.GONE);
            qk.setVisibility(View.GONE);
        } else {
            qkTv.setVisibility(View.VISIBLE);
            qk.setVisibility(View.VISIBLE);
        }
        if (Utils.isZero(pay1)) {
            xianjin.setVisibility(View.GONE);
            xianjinTv.setVisibility(View.GONE);
        } else {
            xianjin.setVisibility(View.VISIBLE);
            xianjinTv.setVisibility(View.VISIBLE);
        }

        if (Utils.isZero(discount)) {
            yhTv.setVisibility(View.GONE);
            yh.setVisibility(View.GONE);
        } else {
            yhTv.setVisibility(View.VISIBLE);
            yh.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化ui
     **/
    private void setProductDate(SaleBillDetail billDetail) {
        // Status 1 or 2 shows the date field, converting the stored yyyy-MM-dd date to yyyyMMdd
        // for the tag. The watcher is removed and added again so it is attached once, and only
        // after the text is set, so filling the field does not trigger it.
        int useProductDateType = getProductDateStatus(billDetail.getProductionDateState());
        ivProductDate.setVisibility(View.GONE);
        if (useProductDateType == 2 || useProductDateType == 1) {

            llProductDate.setVisibility(View.VISIBLE);
            String strProductDate = Utils.parseDate(Utils.parseDateFormat(billDetail.getProductionDate(), "yyyy-MM-dd"), "yyyyMMdd");

            etProductDate.setTag(strProductDate);

            if (strProductDate.equals("19700101")) {
                etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
            } else {
                etProductDate.setText(strProductDate);
            }
            etProductDate.removeTextChangedListener(productDateWatcher);
            etProductDate.addTextChangedListener(productDateWatcher);
        } else {
            llProductDate.setVisibility(View.GONE);
        }
    }

    /**
     * 设置带**的库存数
     */
    private void setStockNumWithStar() {
        // When the warehouse hides stock, every stock number in the dialog is masked.
        if (SaleBillService.getInstance().isHideStockNum(getWarehouseId())) {
            if (this.tvAvailableStockNum != null) {
                tvAvailableStockNum.setText("***");
            }
            if (this.tvStockNum != null) {
                tvStockNum.setText("***");
            }
            if (this.tvProductdateStockNum != null) {
                tvProductdateStockNum.setText("***");
            }
        }
    }

    /**
     * Converts the typed quantity to base units with the row's unit. Example: 2 packages at factor
     * 12 give 24. When dates are mandatory, it is compared with the chosen batch's stock;
     * otherwise with leftAvalibleStockNum. Too much quantity turns the field orange and shows a
     * warning.
     */
    private void handleUnitNumTextChanged(EditText editText, SaleBillDetail billDetail, Goods goods) {
        double quantity = 0;
        if (editText != null) {
            double diaNum = Utils.parseDouble(editText.getText().toString());
            quantity = Utils.toBaseUnitQuantityByUnitId(
                    billDetail.getCurrUnitId(), diaNum,
                    goods.getUnitFactor(), goods.getMidUnitFactor());
        }

        if (hasAllBillProductDate) {
            String strProductionDate = "";
            if (etProductDate.getTag() == null || !StringUtils.isNotEmpty((String) etProductDate.getTag())) {
                strProductionDate = "";
            } else {
                strProductionDate = (String) etProductDate.getTag();
            }

            String productionDateYyyyMmDd;
            if ("19700101".equals(strProductionDate)) {
                productionDateYyyyMmDd = getString(R.string.lable_productdate_item);
            } else {
                productionDateYyyyMmDd = Utils.parseDate(
                        Utils.parseDateFormat(strProductionDate, "yyyyMMdd"), "yyyy-MM-dd");
            }
            String stockNum = Utils.parseQuantityWithUnit(stockNumForProductDate,
                    goods.getUnitFactor(), goods.getMidUnitFactor(),
                    goods.getBaseUnitName(), goods.getPkgUnitName(),
                    goods.getMidUnitName());

            tvProductdateStockNum.setText(stockNum);
            tvProductdateStockText.setText(productionDateYyyyMmDd + "批次:");
            if (quantity > stockNumForProductDate) {
                editText.setTextColor(Color.parseColor("#e88a1a"));
                tvProductdateStockTip.setText(" " + getString(R.string.msg_stock_not_enough));
                tvProductdateStockTip.setTextColor(Color.parseColor("#e88a1a"));
                tvProductdateStockTip.setVisibility(View.VISIBLE);
            } else {
                editText.setTextColor(Color.parseColor("#353535"));
                tvProductdateStockTip.setText("");
                tvProductdateStockTip.setVisibility(View.GONE);
            }

            setStockNumWithStar();
        } else {
            if (quantity > leftAvalibleStockNum) {
                showStockTip();
                setColorOnShowStockTip();
            } else {
                hideStockTip();
                setColorOnHideStockTip();
            }
        }
    }

    private void hideStockTip() {
        tvStockTip.setText("");
        tvStockTip.setVisibility(View.GONE);
        tvRealStockTip.setText("");
        tvRealStockTip.setVisibility(View.GONE);
    }

    /**
     * Bill types that reserve stock warn about available stock; other types warn about real stock.
     */
    private void showStockTip() {
        //判断是否为预订单,如果是显示可用库存不足,否则显示当前库存不足
        if (SaleBillService.isReserveStock(billType)) {
            tvStockTip.setText(" " + getString(R.string.msg_stock_not_enough));
            tvStockTip.setTextColor(Color.parseColor("#e88a1a"));
            tvStockTip.setVisibility(View.VISIBLE);
        } else {
            tvRealStockTip.setText(" " + getString(R.string.msg_stock_not_enough));
            tvRealStockTip.setTextColor(Color.parseColor("#e88a1a"));
            tvRealStockTip.setVisibility(View.VISIBLE);
        }
    }

    private void setColorOnHideStockTip() {
        etDiaNum.setTextColor(Color.parseColor("#353535"));
    }

    private void setColorOnShowStockTip() {
        etDiaNum.setTextColor(Color.parseColor("#e88a1a"));
    }

    /***
     * 判断选择的商品规格为大包装、小包装还是基本包装
     * 并根据不同的包装获取单位系数
     * @param goods
     * @param selectUnitId
     * @return
     */
    private double getSelectedUnitFactor(Goods goods, String selectUnitId) {
        // Base units give 1, package and middle units their goods factors, and an empty id gives
        // 0.
        double unitFactor = 0;
        if (StringUtils.isEmpty(selectUnitId)) {
            unitFactor = 0;
        } else {
            if (selectUnitId.startsWith("B")) {
                unitFactor = 1;
            } else if (selectUnitId.startsWith("P")) {
                unitFactor = goods.getUnitFactor();
            } else if (selectUnitId.startsWith("M")) {
                unitFactor = goods.getMidUnitFactor();
            }
        }
        return unitFactor;
    }

    /**
     * 设置默认回显的收款账号.
     */
    private void setPayAccount() {
        // Collects the pay accounts currently on the bill, including the pre-order account, for
        // later display.
        selectedAccounts = new ArrayList<>();
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            Account acc = new Account();
            {
                acc.setId(saleBill.getPay1AccountId());
                acc.setName(saleBill.getPay1AccountName());
                acc.setType(saleBill.getPay1AccountType());
                acc.setAmount(saleBill.getPay1Amount());
            }
            selectedAccounts.add(acc);
        }

        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {
            Account acc = new Account();
            {
                acc.setId(saleBill.getPay2AccountId());
                acc.setName(saleBill.getPay2AccountName());
                acc.setType(saleBill.getPay2AccountType());
                acc.setAmount(saleBill.getPay2Amount());
            }
            selectedAccounts.add(acc);
        }

        if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
            Account acc = new Account();
            acc.setId(this.defaultPreOrderAccountID);
            acc.setName(this.defaultPreOrderAccountName);
            acc.setType(this.defaultPreOrderAccountType);
            acc.setAmount(Double.valueOf(hh.getText().toString()));
            selectedAccounts.add(acc);
        }
    }

    /**
     * 滑动商品列表时隐藏软键盘
     */
    private void hideKeyboardOnListScrolling() {
        // Touch scrolling the list closes the search keyboard. onResume sets this listener again
        // each time.
        final EditText searchText = goodsSearch;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    KeyBoardUtils.closeKeybord(searchText, PushBillDetailActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleIndex, int visibleItemCount, int totalItemCount) {
                // do nothing
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }


    private Long getSettleConsumerId() {
        return saleBill != null ? saleBill.getSettleConsumerId() : null;
    }

    /**
     * 刷新结算客户信息
     */
    private void refreshSettleConsumerInfo(Long settleConsumerId) {
        // Shows the settle customer's name. The section appears only when the company allows
        // multi-customer settlement and the settle customer is a known record with a name.
        String consumerName = null;
        if (settleConsumerId != null && settleConsumerId > 0) {
            Consumer consumer = consumerDao.load(settleConsumerId);
            if (consumer != null) {
                consumerName = consumer.getName();
            }
        }
        settleCustomerTv.setText(consumerName);
        settleCustomerTv.setTag(settleConsumerId);

        //判断是否显示此部分
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle()
                && settleConsumerId != null && settleConsumerId > 0 && StringUtils.isNotEmpty(consumerName)) {
            settleConsumerInfoLayout.setVisibility(View.VISIBLE);
        } else {
            settleConsumerInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取原料商品billdetail
     */
    private SaleBillDetail createMaterialSaleBillDetail(Goods goods, Double parentQuantity, Double parentRealPrice) {
        // Creates one material row per material of the goods. The parent amount is the parent
        // quantity × the factor passed in, in base units. Material quantity = amount × material
        // factor / main factor, rounded half-even to 4 decimals and then rounded up. Example: 24 ×
        // 1 / 3 = 8. Material ids are recorded for price loading, and the last row built is
        // returned.
        Double amount = BigDecimal.valueOf(parentQuantity).multiply(BigDecimal.valueOf(parentRealPrice)).doubleValue();
        List<MaterialGoodsWithFactor> materialGoodsWithFactorList = goodsDao.queryMaterialGoodWithFactor(goods.getId());
        SaleBillDetail materialSaleBillDetail = null;
        if (materialGoodsWithFactorList != null && !materialGoodsWithFactorList.isEmpty()) {
            for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoodsWithFactorList) {
                Goods materialGoods = materialGoodsWithFactor.getGoodInfo();
                {
                    materialGoodIds.add(materialGoods.getId());
                    double baseQuantity = BigDecimal.valueOf(amount)
                            .multiply(BigDecimal.valueOf(materialGoodsWithFactor.getMaterialGoodsFactor()))
                            .divide(BigDecimal.valueOf(materialGoodsWithFactor.getMainGoodsFactor()), 4, 6).doubleValue();
                    baseQuantity = NumberUtils.ceilDouble(baseQuantity);
                    materialGoods.setBaseQuantity(baseQuantity);
                    materialGoods.setBack(goods.isBack());//如果主商品是返货或是赠送，则原料商品也是返货或是赠送
                    materialGoods.isNeedShowDateSource = false;
                }
                materialSaleBillDetail = createSaleBillDetailForMaterial(materialGoods);
            }
        }
        return materialSaleBillDetail;
    }

    /**
     * 将原料产品加入到billDetail中
     * <p>
     * 默认按照基本单位添加
     *
     * @param goods
     */
    private SaleBillDetail createSaleBillDetailForMaterial(Goods goods) {
        // Material rows use the base unit, are marked as material and new, and copy the parent's
        // reject state. They carry no taste details and take the screen's warehouse.
        SaleBillDetail mParentSaleBillDetail = new SaleBillDetail();
        {
            mParentSaleBillDetail.isNewAdd = true;
            mParentSaleBillDetail.setCurrUnitId(goods.getBaseUnitId());
            mParentSaleBillDetail.setCurrUnitName(goods.getBaseUnitName());
            mParentSaleBillDetail.setGoodState(goods.isBack() ? SaleBillDetail.GoodState.REJECT.getValue() : SaleBillDetail.GoodState.SALE.getValue(), billType);

            mParentSaleBillDetail.setProductionDateState(goods.getProductionDateState());

            mParentSaleBillDetail.setGoodsId(goods.getId());
            mParentSaleBillDetail.setGoodsName(goods.getName());
            mParentSaleBillDetail.setQuantity(goods.getBaseQuantity());

            mParentSaleBillDetail.setPkgUnitName(goods.getPkgUnitName());
            mParentSaleBillDetail.setBaseUnitName(goods.getBaseUnitName());
            mParentSaleBillDetail.setPkgWholesale(goods.getPkgWholesale());
            mParentSaleBillDetail.setBaseWholesale(goods.getBaseWholesale());

            mParentSaleBillDetail.setBarcode(goods.getBaseBarcode());
            mParentSaleBillDetail.setUnitFactor(goods.getUnitFactor());

            mParentSaleBillDetail.setRemark(goods.getBaseRemark());
            mParentSaleBillDetail.setBaseBarcode(goods.getBaseBarcode());
            mParentSaleBillDetail.setPkgBarcode(goods.getPkgBarcode());

            mParentSaleBillDetail.setCurrUnitFactor(1.0);
            mParentSaleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());

            mParentSaleBillDetail.setRealPrice(goods.getBaseRealPrice());
            mParentSaleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
            mParentSaleBillDetail.setIsBack(0);
            mParentSaleBillDetail.setMaterial(true);

            mParentSaleBillDetail.setSubAmount(goods.getBaseRealPrice() == null ? null :
                    Utils.multiply(goods.getBaseQuantity(), goods.getBaseRealPrice()));
            mParentSaleBillDetail.setCostPrice(goods.getCostPrice());
            mParentSaleBillDetail.setGoodsTasteDetail(new ArrayList<>());

            mParentSaleBillDetail.setDiscount(CommonService.getDiscount(mParentSaleBillDetail.getOrigPrice(), mParentSaleBillDetail.getRealPrice()));

            //设置仓库id
            mParentSaleBillDetail.setWarehouseId(getWarehouseId());
        }

        //输出到主列表
        listSaleBillDetails.add(mParentSaleBillDetail);
        //插入到billDetail中
        insertOrReplaceSaleBillDetail(mParentSaleBillDetail);
        return mParentSaleBillDetail;
    }


    /**
     * 获取主商品的生产日期
     *
     * @param goods
     * @return
     */
    private String getGoodsProductionDate(Goods goods) {
        // Gives a date only when the goods use production dates and have a display date. The "no
        // production date" label becomes 1970-01-01, the placeholder date used elsewhere; other
        // values go from yyyyMMdd to yyyy-MM-dd.
        return SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState()) &&
                StringUtils.isNotEmpty(goods.getDisPlayProductDate()) ? (goods.getDisPlayProductDate().equals("无生产日期") ? "1970-01-01" :
                Utils.parseDate(Utils.parseDateFormat(goods.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd")) : null;
    }




	// 单独查询物料商品价格（现场查询服务器）
	private void doLoadMaterialGoodsPrice()
	{
		// Fetches online prices for the recorded material ids. For each material row found in
		// message 6000, the price and guide price for its unit become both the original and the
		// real price, and the amount becomes price × quantity (null without a price). The adapter,
		// totals and bill are refreshed after each row in the loop.
		if (materialGoodIds == null || materialGoodIds.isEmpty())
		{
			return;
		}

		BillService.getInstance().getPriceForSelectedGoodsMapOnLine(getConsumerId(), materialGoodIds, getPriceType(),
				BillService.getInstance().getDocTypeFromBillType(billType), new CommonHandler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						switch (msg.what)
						{
							case 6000:
								Map<String, UnitPrice> priceMap = (Map<String, UnitPrice>) msg.obj;
								for (SaleBillDetail detail : listSaleBillDetails)
								{
									if (detail.isMaterial())
									{
										if (priceMap.containsKey(String.valueOf(detail.getGoodsId())))
										{
											UnitPrice unitPrice = priceMap.get(String.valueOf(detail.getGoodsId()));
											Double price = null;
											Double guidePrice = null;
											Double amount = null;
											if (unitPrice != null)
											{
												if (detail.getCurrUnitId().startsWith("B"))
												{
													price = unitPrice.getBaseGoodsPrice();
													guidePrice = unitPrice.getBaseGuidePrice();
												}
												else if (detail.getCurrUnitId().startsWith("P"))
												{
													price = unitPrice.getPkgGoodsPrice();
													guidePrice = unitPrice.getPkgGuidePrice();
												}
												else if (detail.getCurrUnitId().startsWith("M"))
												{
													price = unitPrice.getMidGoodsPrice();
													guidePrice = unitPrice.getMidGuidePrice();
												}
											}
											if (price != null)
											{
												amount = Utils.multiply(price, detail.getQuantity());
											}
											detail.setOrigPrice(price);
											detail.setRealPrice(price);
											detail.setGuidePrice(guidePrice);
											detail.setPriceDiscountRate();
											detail.setSubAmount(amount);
											insertOrReplaceSaleBillDetail(detail);
										}
									}
									adapter.notifyDataSetChanged();
									countAmmount();
									insertOrReplaceSaleBill();

								}
								break;
						}
					}
				}
		);
	}


	/**
	 * Keeps a signed decimal field valid while typing. A lone "-" or a single digit passes as is.
	 * Text that breaks the number pattern loses its last character, so "1.2." becomes "1.2" and
	 * "12a" becomes "12". Setting the text fires the watcher again on the shorter value. Valid
	 * text moves the cursor to the end.
	 */
	private static class NegativePriceWatcher implements TextWatcher
	{
		private EditText mEditText;
		private String regex = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";
		private String start_regex = "^\\-|\\d$";

		public NegativePriceWatcher(EditText editText)
		{
			this.mEditText = editText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count)
		{
			String price = mEditText.getText().toString().toString();
			if (StringUtils.isNotEmpty(price))
			{

				if (StringUtils.isNotEmpty(price))
				{
					// With matches() the start pattern fits only a lone minus sign or a single
					// digit, so input can begin with "-".
					if (price.matches(start_regex))
					{
						return;
					}
					if (!price.matches(regex))
					{
						String nextP = price.substring(0, price.length() - 1);
						mEditText.setText(nextP);
					}
					else
					{
						mEditText.setSelection(price.length());
					}
				}
			}

		}

		@Override
		public void afterTextChanged(Editable editable)
		{

		}
	}

	/**
	 * View callbacks that this screen does not act on.
	 */
	@Override
	public void startNewActivityForResult(Object o)
	{

	}

	@Override
	public void startNewActivity(int i, Object o)
	{

	}

	@Override
	public void updateDeliverMan(SaleBill saleBill)
	{

	}
}
