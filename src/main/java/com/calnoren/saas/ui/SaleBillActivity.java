package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.sum.library.view.widget.PubEmptyView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.event.EventTrackHelper;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.bill.salebill.ShareOrderPresenter;
import com.calnoren.saas.pojo.User;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.ConfirmAndCheckDialog;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import com.selronix.voicerecognized.event.RecognizedEvent;
import com.selronix.voicerecognized.network.ServiceImp;
import com.selronix.voicerecognized.network.bean.SearchGoodsRequest;
import com.selronix.voicerecognized.network.bean.SearchedGoods;
import com.selronix.voicerecognized.network.bean.SearchedRes;
import com.selronix.voicerecognized.recognized.VoiceFragment;
import com.selronix.voicerecognized.recognized.callback.RecognizedEnd;
import com.selronix.voicerecognized.searched.VoiceSearchListFragment;
import com.selronix.voicerecognized.searched.callback.SearchedCallback;
import com.selronix.voicerecognized.searched.callback.SelectedGoodsCallback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AdapterView;
import androidx.lifecycle.ViewModelProviders;
import butterknife.ButterKnife;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.mvp.bill.salebill.SaleBillLocalPresenter;
import com.calnoren.saas.mvp.bill.salebill.SaleBillServerPresenter;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.AddOrModForCostAgreementDetail;
import com.calnoren.saas.service.CommonService;
import com.google.gson.reflect.TypeToken;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.commons.DialogUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.mvp.bill.PushBillManager;
import com.calnoren.saas.mvp.print.RemotePrintActivity;
import com.calnoren.saas.right.annotation.ButtonRight;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.view.ActionItem;
import java.lang.reflect.Type;
import java.util.TreeMap;
import okhttp3.Call;
import okhttp3.Request;
import android.content.DialogInterface;
import android.widget.Button;
import com.calnoren.saas.adaptor.SelectDeliverymanAdaptor;
import com.calnoren.saas.commons.Constants.BillState;
import com.calnoren.saas.commons.Constants.BillType;
import com.calnoren.saas.commons.Constants.IntentType;
import com.calnoren.saas.pojo.server.Warehouse;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import androidx.annotation.NonNull;
import com.blankj.utilcode.util.SpanUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.mvp.visit.details.PreRecBalanceDetailActivity;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.view.ClickLineSpan;
import java.util.Date;
import com.blankj.utilcode.util.KeyboardUtils;
import com.calnoren.saas.dao.DaoSession;
import java.util.Iterator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import org.json.JSONObject;
import android.database.sqlite.SQLiteException;
import android.view.ViewGroup;
import com.tencent.bugly.crashreport.CrashReport;
import com.calnoren.common.utils.BuglyPostException;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import android.widget.CompoundButton;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.EventLogUtils;
import org.json.JSONException;
import android.Manifest;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import com.calnoren.common.utils.CommonUtil;
import com.calnoren.saas.base.AppCacheManager;
import com.calnoren.saas.commons.EditionFunctionManager;
import com.calnoren.saas.commons.camera.CameraHelper;
import com.calnoren.saas.mvp.DataValue;
import com.calnoren.saas.pojo.server.PriceStructure;
import com.calnoren.saas.service.SelectGoodsService;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.pojo.CompanyConfig;
import com.calnoren.saas.pojo.GoodsStock;
import com.calnoren.saas.pojo.server.GoodsStockReq;
import com.calnoren.saas.service.TopGoodsCacheManager;
import com.calnoren.saas.service.AddGoodsDialog;
import com.calnoren.saas.pojo.server.GoodsEx;
import com.sum.library.utils.TaskExecutor;
import com.calnoren.saas.pojo.server.CostAgreementDetail;
import com.calnoren.saas.pojo.server.PromotionGoods;
import com.calnoren.saas.service.AddGoodsDialogForPromotion;
import java.math.BigDecimal;
import android.widget.AbsListView;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.push.PushBillHelper;
import com.sum.library.utils.LiveDataEventBus;
import com.calnoren.common.app.AppCommonManager;
import com.calnoren.saas.commons.event.EventValueSelectGoods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.UnitPrice;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener,
                                                              SaleBillContract.View,
                                                              SaleBillContract.IShareView {
    private static final String TAG = "SaleBillActivity";
    private static final int CHANAGE_TYPE_0 = 0;
    private static final int CHANAGE_TYPE_1 = 1;
    private static final int CHANAGE_TYPE_2 = 2;
    private static final int REQUEST_CODE_PAID_BILL = 10001;
    static final int SCANEDCODE_EVENT = 1;
    static final int SEARCH_EVENT = 2;
    @BindView(R.id.navbar_back_btn)
    View backUp;
    @BindView(R.id.navbar_left_btn)
    TextView navbar_left_btn;
    @BindView(R.id.tv_coupon)
    TextView tvCoupon;
    @BindView(R.id.label_coupon)
    TextView labelCoupon;
    @BindView(R.id.tv_red_envelope)
    TextView tvRedEnvelope;
    @BindView(R.id.label_red_envelope)
    TextView labelRedEnvelope;
    @BindView(R.id.scan_code_bar)
    ImageView scanCodeBar;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    LinearLayout headerFirstRow;
    @BindView(R.id.listView)
    ListView listView;
    View selectck;// 仓库
    View selectcm;// 顾客
    RelativeLayout rlDeliveryman;
    TextView tvSelectDeliveryman;// 选择配送人员
    TextView salebilldate;
    LinearLayout mSettleInfoLayout;// 结账
    @BindView(R.id.id_img_state)
    ImageView imgState;

    @BindView(R.id.yh_tv)
    TextView yhTv;
    @BindView(R.id.tv_yh)
    TextView yh;// 优惠
    @BindView(R.id.tv_xianjin)
    TextView xianjin;// 现金
    @BindView(R.id.tv_qk)
    TextView qk;// 欠款
    TextView mSettleCustomerTv;
    TextView tvSettle;// 结账
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.qk_tv)
    TextView qkTv;
    TextView tvCK;// 仓库
    TextView seCustomer;// 顾客
    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.tv_heji)
    TextView heji;// 合计
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    private LinearLayout llBilltotal;
    /**
     * The tag of this view holds the selected warehouse id as text. Without a tag, new rows get no
     * warehouse.
     */
    TextView tvSelectck;// 请选择仓库
    TextView tv_all_remark;
    // 销售单号
    TextView salebillid;
    TextView tvPrepayAmount;
    TextView tvDeptAmount;
    TextView tvNoBackAmount;
    private TextView tvTotalSale;
    private TextView tvTotalReject;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    private EditText etPay2Num;
    @BindView(R.id.rl_bottom)
    View rlBottom;
    private View rl_00012;
    @BindView(R.id.speech_btn)
    ImageView speech_btn;
    @BindView(R.id.try_voice_img)
    ImageView mTryImg;
    VoiceFragment voiceFragment;
    VoiceSearchListFragment voiceSearchListFragment;

    private PubEmptyView mEmptyView;
    private SaleBillAdaptor adapter;
    private SaleBillContract.PresenterInterface mPresenter;
    private SharedPreferences mSharePreference;
    private InputEditText redRemark;

    private AccountDao accountDao;
    private ConsumerDao consumerDao;
    private GoodsDao goodsDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    /**************************************************end 优惠******************************************************************/
    private SaleBillDao saleBillDao;
    private SaleBillDetailDao saleBillDetailDao;
    private WarehouseDao warehouseDao;
    private StoreService storeService;

    private Consumer mConsumer;
    private AlertDialog mAddGoodsDialog;
    private AlertDialog.Builder mAddGoodsDialogBuilder;

    private List<Account> selectedAccounts = null;
    private double checkCouponAmount;// 选中的代金券数量
    private String checkCouponName;// 选中的代金券名称
    // 用于记录优惠券改变时的数据
    private Long checkCouponId;// 选中的优惠券id
    private Long checkCouponReceiveId;
    View footerView = null;
    //数据列表
    private List<SaleBillDetail> listSaleBillDetails;
    /** 当前销售单据 */
    private SaleBill saleBill;
    /**
     * Stays -1 until a bill type is assigned, so no type comparison matches before then.
     */
    private int billType = -1;
    /* 从路由传来的类型 */
    private int intentType = -1;
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;
    private Long consumerIdFromVisit;
    private String consumerNameFromVisit;
    /** 当前销售单据编号 */
    private Long mBillId;
    private ConfirmAndCheckDialog mSaveDialog;
    private boolean isSupportSelectConsumer;
    private String typeChain;// 判断是那种单据的 字段
    /* 订单单据具体类型，标记是出库、签收还是未签收的异常单据 */
    private int billTypeOther = -1;
    private boolean isSupportModify = true;
    private boolean isFirstTip = true;
    /* 客户新加字段使用的 */
    private Integer settleMethod;
    private Goods modifyGoods;
    private List<BaseSelectGoods> presentGoods;

    /**
     * Keys are "<goodsId>_MID", "_MIN" or "_MAX", filled by LoadCache from the customer's last
     * cached bill.
     */
    private Map<String, Double> goodsMap = new HashMap<>();
    private boolean existPresentGoods = false;// 判断是否存在赠品

    /**
     * 发货流程时已经在预订货生成发货单时专们选择了商品后跳到确认发货页面的商品列表
     */
    List<OrderGoods> preOrderStockListForBigConsumer = null;
    List<OrderGoods> orderStockListForBigConsumer = null;

    // 5个自定义下拉菜单LiLayout
    private CustomDialogSingleton customDialog1;
    private View customDialog1View;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    private CustomDialogSingleton customDialog5;
    private Map billStatus = new HashMap<>();// 单据状态
    // 5个自定义下拉菜单LiLayout的view
    private EditText viewNum;
    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    private EditText viewNum5;

    private TitlePopup titlePopup;
    private String searchInputTime = null;
    private String addGoodsSource = null;
    private String addGoodsSourceId = null;
    RecognizedEnd recognizedEnd;

    private ShareOrderPresenter mSharePresenter = null;

    private List<Long> materialGoodIds = new ArrayList<>();
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;

    /**
     * 默认现金账户 ID
     */
    private Long defaultAccountID;
    /**
     * 默认现金账户名称
     */
    private String defaultAccountName;
    /**
     * 默认现金账户 type
     */
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;

    /**
     * Only message 6000 is handled, and it saves the bill; other messages are dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler_pay = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                // 6000 is the success reply for payment, and the bill is saved only then.
                case 6000:// 成功
                    insertOrReplaceSaleBill();
                    break;
            }
        }
    };

    private int curModifyPosition = -1;
    //当前编辑商品的状态
    int goodState = SaleBillDetail.GoodState.SALE.getValue();
    SaleBillDetail saleBillDetailTemp = null;
    BluetoothService mService = null;
    /**************************************************begin 支付******************************************************************/
    private SaleBillService.PayView payView = null;
    private SalePromotionDetailDao salePromotionDetailDao;

    /**
     * 正在保存单据过程中不能再对单据进行操作
     */
    private volatile boolean isSavingBill = false;
    public String priceType = "pricestructure";
    private Gson gson;
    private boolean isDoRedMod = false;

    // 红冲结果
    @SuppressLint("HandlerLeak")
    private Handler redDashHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            String info = msg.getData().getString("info");
            SaleBillActivity.this.hideLoading();
            // Code 13 is the success reply. Any other code shows the returned info.
            if (msg.what != 13) {
                SaleBillActivity.this.showToast(info, true);
                // A reply starting with "此单据已红冲" means the bill was already red-dashed, so the
                // local flag is updated and the screen closes anyway.
                if (!TextUtils.isEmpty(info) && info.startsWith("此单据已红冲")) {
                    SaleBillActivity.this.updateRedFlag();
                    SaleBillActivity.this.finishThis();
                }
            } else {
                SaleBillActivity.this.updateRedFlag();
                // In red-dash-and-modify mode, success copies the bill for editing. A plain red
                // dash only shows the info.
                if (SaleBillActivity.this.isDoRedMod) {
                    SaleBillActivity.this.printOpLog("冲改成功");
                    SaleBillActivity.this.copyOnRedDashed();
                } else {
                    SaleBillActivity.this.printOpLog("红冲成功");
                    SaleBillActivity.this.showToast(info, true);
                }
                if (SaleBillActivity.this.isBillDeliver()) {
                    // -1 is RESULT_OK, so the caller of a delivery bill learns that it changed.
                    SaleBillActivity.this.setResult(-1);
                }
                SaleBillActivity.this.finishThis();
            }
        }
    };

    private AlertDialog redDialog = null;

    // 红冲前检查单据能否红冲
    @SuppressLint("HandlerLeak")
    private Handler redRemarkHandler = new MyHandler() {
        @Override
        public void onHandleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    SaleBillActivity.this.showLoading();
                    // Passes this same handler, so the check's replies come back here as 101 or
                    // 102.
                    SaleBillService.getInstance().checkCanRedDash(SaleBillActivity.this.saleBill.getSerid(),
                            SaleBillActivity.this.billType, SaleBillActivity.this.redRemarkHandler);
                    break;
                case 101:
                    SaleBillActivity.this.hideLoading();
                    SaleBillActivity.this.showToast(R.string.msg_net_iserr);
                    break;
                case 102:
                    ResultRsp resultRsp = (ResultRsp) msg.obj;
                    // When the bill can be red-dashed, loading stays on while doRedRemark runs.
                    // Otherwise it is hidden before the confirm dialog shows the server's reason.
                    if (resultRsp.isResult()) {
                        SaleBillActivity.this.doRedRemark();
                    } else {
                        SaleBillActivity.this.hideLoading();
                        SaleBillActivity.this.showConfirmRedRemarkDialog(resultRsp.getInfo());
                    }
                    break;
            }
        }
    };

    private SaleBillDetail saleBillDetailTmp = null;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";

    @OnClick({R.id.speech_btn, R.id.rl_bottom})
    void openSpeech() {
        if (baseDataIsNull()) return;
        EventTrackHelper.trackBillClick("商品_语音搜索", billType);
        EventTrackHelper.trackAddGoods(billType, "语音", null);
        recognizedEnd = new RecognizedEnd() {
            @Override
            public void recognized(String s, String speechId) {
                voiceFragment.cancelListening();
                speech_btn.setImageDrawable(ContextCompat.getDrawable(SaleBillActivity.this, R.drawable.speech_mic_gray));
                // Voice text that begins with the send prefix is refused unless the role allows
                // premium by self. The listener closes without searching.
                if (StringUtils.isNotEmpty(s) && s.startsWith(getString(R.string.prefix_send_interceptor)) && !AppCache.getRole().isAllowPremiumBySelf()) {
                    showToast(R.string.tip_send_not_allow);
                    voiceFragment.closeFragment();
                    return;
                }
                ServiceImp serviceImp = new ServiceImp();
                SearchGoodsRequest searchGoodsRequest = new SearchGoodsRequest();
                // Customer and warehouse tags must be non-null here, or toString throws.
                searchGoodsRequest.setCustomerId(seCustomer.getTag().toString());
                searchGoodsRequest.setWarehouseId(tvSelectck.getTag().toString());
                searchGoodsRequest.setPriceType(getPriceType());
                searchGoodsRequest.setVoiceText(s);
                // A deliveryman is optional and is sent as an empty string when none is chosen.
                searchGoodsRequest.setWorkOperId(tvSelectDeliveryman.getTag() == null ? "" : tvSelectDeliveryman.getTag().toString());
                // NORMAL bills are sent as 2 and every other bill type as 1.
                searchGoodsRequest.setBillType(billType == Constants.BillType.NORMAL.getValue() ? 2 : 1);
                searchGoodsRequest.setSpeechId(speechId);
                serviceImp.searchGoodsForVoice(searchGoodsRequest, new SearchedCallback() {
                    @Override
                    public void onSearchedGoods(SearchedRes searchedRes) {
                        voiceFragment.closeFragment();
                        speech_btn.setImageDrawable(ContextCompat.getDrawable(SaleBillActivity.this, R.drawable.speech_mic_gray));
                        // A null result is a query error. An empty or null list means nothing
                        // matched. Only a non-empty list opens the result list.
                        if (searchedRes == null) {
                            ToastUtils.showShort("查询商品出错");
                        } else if (searchedRes.getVoiceGoodsResultList() == null || searchedRes.getVoiceGoodsResultList().size() == 0) {
                            showTips("没有找到您说的商品");
                        } else {
                            startVoiceResultFragment(searchedRes, s);
                        }

                    }
                });
            }

            @Override
            public void canceled() {
                speech_btn.setImageDrawable(ContextCompat.getDrawable(SaleBillActivity.this, R.drawable.speech_mic_gray));
            }
        };
        // The mic icon turns active before listening starts. Recognition, a search result and
        // cancel each set it back to gray.
        speech_btn.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.speech_mic));
        User user = AppCache.getInstance().getUser();
        // A new VoiceFragment is built on every call, so each session starts with the current
        // customer.
        voiceFragment = new VoiceFragment(this, R.id.fragment_container, getSupportFragmentManager(), recognizedEnd);
        voiceFragment.startListening(user.getCid(), user.getId(), seCustomer.getTag().toString());
        mPresenter.setVoiceFirstUserTime();
    }

    /**
     * The original spoken text is stored on the result before the list fragment gets it.
     */
    private void startVoiceResultFragment(SearchedRes searchedRes, String voiceTextOriginal) {
        searchedRes.setVoiceTextOriginal(voiceTextOriginal);
        voiceSearchListFragment = new VoiceSearchListFragment(searchedRes, new SelectedGoodsCallback() {
            @Override
            public void onSelectedGoods(SearchedGoods searchedGoods, Boolean isAuto) {
                doAddGoodsAfterGetPrice(searchedRes, searchedGoods, isAuto);
            }

            @Override
            public void onSelectedMultipleGoods(List<SearchedGoods> searchedGoodsList) {
                // One list is shared by all callbacks of this selection, so each multi-select
                // starts from an empty list.
                List<Goods> goodsList = new ArrayList<>();
                for (SearchedGoods searchedGoods : searchedGoodsList) {
                    mPresenter.updateVoiceGoodsToLocalGoods(searchedRes, searchedGoods, goods1 -> {
                        // Click time is copied onto the goods before it is counted, because
                        // checkLoadGoodsResult sorts on it.
                        goods1.setSortTimestamp(searchedGoods.clickTime);
                        checkLoadGoodsResult(goodsList, searchedGoodsList, goods1);
                    });
                }
            }

            @Override
            public void reOpenVoice() {
                // Re-opening goes through openSpeech again, so the base data check and click
                // tracking repeat.
                openSpeech();
            }
        });
        voiceSearchListFragment.openFragment(getSupportFragmentManager(), R.id.fragment_container);
    }

    /**
     * Collects goods from the per-item callbacks in onSelectedMultipleGoods. Only when the count
     * matches the selection does it sort by sort timestamp and open the add screen. If one
     * callback never returns, nothing opens. Each goods must have its sort timestamp set first, or
     * compareTo fails on null.
     */
    private void checkLoadGoodsResult(List<Goods> goodsList, List<SearchedGoods> searchedGoodsList, Goods goods1) {
        goodsList.add(goods1);
        if (goodsList.size() == searchedGoodsList.size()) {
            // Sorting brings back the order the goods were clicked in, whatever order the
            // callbacks come back in.
            Collections.sort(goodsList, (o1, o2) -> o1.getSortTimestamp().compareTo(o2.getSortTimestamp()));
            startAddGoodsActivity(goodsList);
        }
    }

    private void doAddGoodsAfterGetPrice(SearchedRes searchedRes, SearchedGoods searchedGoods, boolean isAuto) {
        mPresenter.updateVoiceGoodsToLocalGoods(searchedRes, searchedGoods, goods ->
                syncGoods(goods, searchedRes, searchedGoods, isAuto));
    }

    private void syncGoods(Goods goods, SearchedRes searchedRes, SearchedGoods searchedGoods, boolean isAuto) {
        // Runs before doAddGoodNew because it can change the goods' display production date and
        // date state.
        boolean isModify = needEditProductionDate(goods);
        SaleBillDetail saleBillDetail = doAddGoodNew(goods, true);
        doLoadMaterialGoodsPrice();
        // With no real price, or a production date still to be entered, the line goes to the edit
        // dialog. Otherwise the bill is totalled and saved at once.
        if (searchedGoods.getRealPrice() == null || isModify) {
            initUnApproveDetailS();
            doNextIfModify(saleBillDetail);
        } else {
            countAmmount();
            insertOrReplaceSaleBill();
            doLoadTotalquantity();
            scrollToBottom();
            String unit = searchedRes.getVoiceText().getUnit();
            Double quantity = searchedRes.getVoiceText().getQuantity();
            // The choice is reported as automatic or manual, with the recognized quantity and
            // unit.
            if (isAuto) {
                RecognizedEvent.getInstance().autoSelect("" + saleBillDetail.getGoodsId(), quantity + "", unit);
            } else {
                RecognizedEvent.getInstance().manSelect("" + saleBillDetail.getGoodsId(), quantity + "", unit);
            }

        }
    }

    /*开启单据生产日期且商品无生产日期时，自动带出最近的生产日期，无需编辑；否则严格生产日期的商品需要编辑生产日期*/
    private boolean needEditProductionDate(Goods goods) {
        if (SaleBillService.getInstance().isOpenBillVirtualDateByBillType(billType)
                && StringUtils.isEmpty(goods.getDisPlayProductDate())) {
            final String latestPD = saleBillDetailDao.getLatestPD(goods.getId(), billType);
            if (!StringUtils.isEmpty(latestPD)) {
                goods.setDisPlayProductDate(latestPD);
            } else {
                goods.setDisPlayProductDate(null);
            }
            goods.setProductionDateState(1);
            return false;
        }

        /*预定缺货需要补充生产日期*/
        if (SaleBillService.isOpenAllBillStrictDate() && goods.getProductionDateState() != null && goods.getProductionDateState() == 1) {
            // Source 1 with a cleared date is used only for an ORDER bill that reserves stock and
            // allows negative stock in the chosen warehouse, where the goods' parent state is not
            // 1. Every other strict case uses source 0.
            if (billType == Constants.BillType.ORDER.getValue()
                    && SaleBillService.isReserveStock(billType)
                    && SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId())
                    && (goods.getParentState() == null || goods.getParentState() != 1)) {
                goods.productionDateSource = 1;
                goods.setDisPlayProductDate(null);
            } else {
                goods.productionDateSource = 0;
            }
            return true;
        }

        return false;
    }

    private void doNextIfModify(SaleBillDetail temp) {
        // 修改商品
        curModifyPosition = listSaleBillDetails.size() - 1;
        goodState = temp.getGoodState();
        modifyGoods = goodsDao.load(temp.getGoodsId());
        // If the goods is no longer in the local table, the only path offered is deleting the
        // detail. The edit dialog is not opened.
        if (modifyGoods == null) {
            showDelSalebillDetailDialog();
            return;
        }
        modifyGoods.setPreOrderBillId(temp.getPreOrderBillId());
        modifyGoods.setPreOrderBillDetailId(temp.getPreOrderBillDetailId());
        modifyGoods.setPreOrderBillNo(temp.getPreOrderBillNo());
        modifyGoods.productionDateSource = temp.productionDateSource;
        modifyGoods.setDisPlayProductDate(temp.getProductionDate());
        modifyGoods.setBack(SaleBillService.getInstance().isRejectGoodOnSale(temp, billType));
        OrderGoods orderGoods = getGoodsPreOrderStock(modifyGoods);
        ModGoodForBillHelper modGoodForBillHelper = new ModGoodForBillHelper(this, billType, getWarehouseId());
        new ModifyBillGoodsDialog(this)
                .params(getConsumerId(),
                        getWarehouseId(),
                        tvSelectck.getText().toString(),
                        saleBill,
                        temp,
                        modifyGoods,
                        orderGoods,
                        billType,
                        intentType,
                        modGoodForBillHelper)
                .dao(goodsDao, saleBillDetailDao, consumerDao, saleBillDao)
                .callback(new ModifyBillGoodsDialog.ModifyDetailCallback() {
                    @Override
                    public void onModifyGoods(final SaleBillDetail saleBillDetail, Goods newGoods, OrderGoods newOrderGoods) {
                        // Steps run in order: store the detail, recount pre-order amounts when the
                        // line comes from a pre-order, recount the bill total, save the bill, then
                        // refresh quantities and the list.
                        insertOrReplaceSaleBillDetail(temp);
                        if (isPreOrder(orderGoods)) {
                            countPreOrderAmount();
                        }
                        countAmmount();
                        insertOrReplaceSaleBill();
                        doLoadTotalquantity();
                        adapter.notifyDataSetChanged();
                        preCheckStock();
                        RecognizedEvent.getInstance().manSelect("" + temp.getGoodsId(), saleBillDetail.getQuantity() + "", saleBillDetail.getCurrUnitName());
                    }

                    @Override
                    public void onDeleteGoods() {
                        // The detail was already added to the bill before this dialog opened, so
                        // deleting removes it again.
                        doDelGood();
                    }

                    @Override
                    public void onDismiss() {
                        initUnApproveDetailS();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling also deletes the freshly added line, so a goods left unedited
                        // does not stay on the bill.
                        doDelGood();
                    }
                }).show();

        // The toast comes after the dialog is shown, so the user sees why editing is required.
        if (temp.getRealPrice() == null) {
            showToast("添加的商品没有价格，请先编辑价格", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
        // this layout in place; ButterKnife.bind below must also come after it, or every @BindView
        // field stays null.
        this.setContentView(R.layout.activity_sale_bill);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        billStatus.clear();
        Intent intent = getIntent();
        if (intent == null) {
            finishCurrent();
            return;
        }
        mBillId = intent.getLongExtra("lid", -1L);
        billType = intent.getIntExtra("billType", -1);
        billTypeOther = intent.getIntExtra("billTypeOther", -1);
        intentType = intent.getIntExtra("intentType", -1);
        Log.d("SaleBillActivity", "onCreate billId:" + mBillId + ", billType:" + billType + ", intentType:" + intentType);
        // Without a billType the rest of setup is skipped, because every later step branches on
        // it.
        if (-1 == billType) {
            return;
        }
        // This is a process-wide static, so the most recently created SaleBillActivity decides its
        // value for every other reader.
        Constants.INTENT_TYPE_VALUE=intentType;
        // initListView inflates the header that owns selectcm, selectck, seCustomer and rl_00012,
        // so it must run before any listener or text is set on those views.
        initListView();
        selectcm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once online payment applies, the customer cannot be changed. The toast differs
                // depending on whether payment has already been made.
                if (isOnlinePay()) {
                    showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit : R.string.tips_online_pay_no_pay);
                } else {
                    selectCoustom();
                }
            }
        });
        selectck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same online-payment lock applies to changing the warehouse.
                if (isOnlinePay()) {
                    showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit : R.string.tips_online_pay_no_pay);
                } else {
                    selectCk();
                }
            }
        });

        isSupportSelectConsumer = true;
        mSharePreference = getSharedPreferences("calnoren_config", Context.MODE_PRIVATE);
        // The carried-over bill status is cleared each time a bill page opens.
        CommonService.removeLocal("CARRYON_BILL_STATUS");

        consumerIdFromVisit = AppCache.getInstance().getCurSignedCustomerId();
        // A missing signed customer is stored as 0L, so the later 0 != consumerIdFromVisit checks
        // unbox safely. 0 means no visit customer.
        if (consumerIdFromVisit == null) {
            consumerIdFromVisit = 0L;
        }
        consumerNameFromVisit = AppCache.getInstance().getCurSignedCustomerName();
        initDao();
        storeService = new StoreService(this, warehouseDao);
        storeService.initSelectStoreDialog(1);
        initDialog();
        initView();

        // A lid of -1 means no existing bill was passed, so a local draft is either resumed or
        // created.
        if (mBillId == -1) {
            mPresenter = new SaleBillLocalPresenter(this);
            // Drafts for unsigned delivery orders are keyed by billTypeOther instead of billType.
            if (isBillDeliverUnSignOrder())
                saleBill = saleBillDao.getDraft(billTypeOther);
            else {
                saleBill = saleBillDao.getDraft(billType);
            }
            if (SaleBillService.getInstance().isNewBill(saleBill)) {
                // 根据客户管理是否选择走访才签到的配置信息，创建单据的时候设置不同的默认客户名称信息
                if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
                    seCustomer.setText(AppCache.getInstance().getCurSignedCustomerName());
                    seCustomer.setTag(AppCache.getInstance().getCurSignedCustomerId());
                } else {
                    // 随时创建
                    if (0 != consumerIdFromVisit && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                        seCustomer.setText(consumerNameFromVisit);
                        seCustomer.setTag(consumerIdFromVisit);
                    }
                }
                // 展示结算客户信息
                Consumer consumer = getConsumer(consumerIdFromVisit);
                if (consumer != null) {
                    refreshSettleConsumerInfo(consumer.getSettleConsumerId(), consumer.getSettleConsumerName());
                }
                createSaleBill();
                setSettleMethodOnChangeConsumer();
            } else {
                //继续编辑草稿
                billNo4FirstAdd = saleBill.getBillNo();
                lid4FirstAdd = saleBill.getLid();
            }
        } else if (isBillSummary() || isBillDeliver()) {
            mPresenter = new SaleBillServerPresenter(this);
            initForBillSummary();
        } else {
            mPresenter = new SaleBillLocalPresenter(this);
            saleBill = saleBillDao.load(mBillId);
        }
        // Every branch above has chosen saleBill before this call.
        mPresenter.initData(saleBill, billType);

        initSetDataToForm();
        setPayViewVisible();

        // 菜单初始化
        initMenuData();
        if (RightManger.getInstance(this).hasPushRight(true)) {
            doWhetherShowPush(getConsumerId());
        } else {
            navbar_left_btn.setVisibility(View.GONE);
        }
        // When editing is not allowed, the bottom bar is hidden. The not-updatable toast appears
        // only for submitted or audited bills whose red flag is 0. The right button is hidden only
        // for submitted bills.
        if (!isSupportModify) {
            rlBottom.setVisibility(View.GONE);
            if (saleBill != null) {
                if ((saleBill.getState() == Constants.BillState.SUBMIT.getValue() || saleBill.getState() == Constants.BillState.AUDIT.getValue()) && saleBill.getRedFlag() == 0) {
                    showToast(R.string.msg_not_update);
                }
                if (saleBill.getState() == Constants.BillState.SUBMIT.getValue()) {
                    rightBtn.setVisibility(View.GONE);
                }
                setIconInBillState();
            }
        }
        // This applies only to new local bills that are neither transformed orders nor delivery
        // bills: the customer on the bill is reconciled with the visit's signed customer.
        if (mBillId == -1 && saleBill != null && !isTransformOrder() && !isBillDeliver()) {
            if (0 != consumerIdFromVisit && StringUtils.isNotEmpty(consumerNameFromVisit)) {
                // 已有客户时，与走访签到的客户不同需要确认
                if (null == seCustomer.getTag() || StringUtils.isEmpty(seCustomer.getTag().toString())
                        || "0".equals(seCustomer.getTag().toString())) {
                    initConsumer();
                } else if (!consumerNameFromVisit.equals(seCustomer.getText().toString())) {
                    try {
                        // A confirmation is asked only when the bill's cid matches the current
                        // user's cid. Otherwise the visit customer replaces the current one
                        // directly.
                        if (AppCache.getInstance().getUser().getCid().equals(saleBill.getCid())) {
                            //老客户的确认弹窗
                            DialogHelper.showDialog(this, getString(R.string.msg_drah_text, consumerNameFromVisit), v -> {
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
            }
        }
        initKeyWordSearch();
        LoadCache();
        signedLimit();
        handleGetWorkOperMore();
        //整单备注,更新备注图标显示状态
        updateRemarkState();
        rl_00012.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A whole-bill remark is refused while the bill is in server-audit state or not
                // yet loaded.
                if (saleBill != null && saleBill.getState() != Constants.BillState.SERVER_AUDIT.getValue()) {//允许进行整单备注
                    remark();
                }
            }
        });
        findViewById(R.id.layout_bottom).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                // Returning false leaves the touch unconsumed, so child views still receive it
                // after the keyboard is hidden.
                return false;
            }
        });

        //加载权限列表
        RightManger.getInstance(this).loadRight(billType, this);

        //判断是否显示语音单
        if (AppCache.getInstance().getUser().isOpenVoiceBill()) {
            // The voice button is shown only for normal bills and orders.
            if (billType != Constants.BillType.NORMAL.getValue()
                    && billType != Constants.BillType.ORDER.getValue()) {
                //选择语音单的情况下，仅在普通单和订单的情况下进行展示
                findViewById(R.id.speech_btn).setVisibility(View.GONE);
                mTryImg.setVisibility(View.GONE);
            } else {
                findViewById(R.id.speech_btn).setVisibility(View.VISIBLE);

                if (mPresenter.shouldShowTryTagForVoice()) {
                    // The try tag needs the bottom bar to be visible. rlBottom may already have
                    // been hidden above for a read-only bill, so this check must stay after that
                    // step.
                    if (rlBottom != null && rlBottom.getVisibility() == View.VISIBLE) {
                        mTryImg.setVisibility(View.VISIBLE);
                    } else {
                        mTryImg.setVisibility(View.GONE);
                    }
                } else {
                    mTryImg.setVisibility(View.GONE);
                }
            }

        }
        // 通过ViewModel获得presenter对象
        mSharePresenter = ViewModelProviders.of(this).get(ShareOrderPresenter.class);
        // 把当前的view 和 presenter 完成绑定
        mSharePresenter.attachView(this);

        // 注册刷新预下单数据的事件
        registerRefreshPreOrderEvent();
    }

    /**
     * 初始化顶部
     */
    private void initListView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_header, null);
        headerFirstRow = headerView.findViewById(R.id.header_first_row);
        tvDeptAmount = (TextView) headerView.findViewById(R.id.tv_deptAmount);
        tvPrepayAmount = (TextView) headerView.findViewById(R.id.tv_prepayAmount);
        tvNoBackAmount = (TextView) headerView.findViewById(R.id.tv_noBackAmount);
        salebillid = (TextView) headerView.findViewById(R.id.tv_salebillid);
        tvSettle = (TextView) headerView.findViewById(R.id.tv_settle);
        salebilldate = (TextView) headerView.findViewById(R.id.tv_salebilldate);
        selectcm = headerView.findViewById(R.id.ll_sele_coustom);
        selectck = headerView.findViewById(R.id.ll_selectck);
        rl_00012 = headerView.findViewById(R.id.rl_00012);
        seCustomer = headerView.findViewById(R.id.tv_customer);
        mSettleInfoLayout = headerView.findViewById(R.id.settle_consumer_info);
        mSettleCustomerTv = headerView.findViewById(R.id.settle_consumer_name_tv);
        tv_all_remark = (TextView) headerView.findViewById(R.id.tv_all_remark);
        tvSelectck = (TextView) headerView.findViewById(R.id.tv_selectck);
        tvCK = (TextView) headerView.findViewById(R.id.tv_ck);
        rlDeliveryman = (RelativeLayout) headerView.findViewById(R.id.rl_deliveryman);
        rlDeliveryman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeliverymanList();
            }
        });
        tvSelectDeliveryman = (TextView) headerView.findViewById(R.id.tv_select_deliveryman);
        // The header is added before setAdapter, because older platform versions reject headers
        // added after an adapter is set.
        listView.addHeaderView(headerView);
        // This list is shared with the adapter, so any change to it needs notifyDataSetChanged to
        // show.
        listSaleBillDetails = new ArrayList<SaleBillDetail>();
        adapter = new SaleBillAdaptor(this, listSaleBillDetails);
        // New-add markers appear only on normal bills and orders.
        if (Constants.BillType.NORMAL.getValue() == billType
                || Constants.BillType.ORDER.getValue() == billType) {
            adapter.setShowNewAdd(true);
        }
        adapter.setBillType(billType);
        adapter.setIntentType(intentType);
        listView.setAdapter(adapter);
        // 长按弹出删除按钮
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view, so detail index = position - 1. For example, the
                // first detail is at position 1 and index 0.
                if (position == 0) {
                    return false;
                }
                int i = position - 1;
                // A position just past the last detail maps to no detail and is ignored.
                if (i == listSaleBillDetails.size()) {
                    return false;
                }
                saleBillDetailTemp = listSaleBillDetails.get(i);
                // Long-press delete applies only to promotion or cost-agreement rows. Their
                // attachment number is non-null and neither 0 nor -1, and they are not special
                // price. It is also offered only while the bill is editable.
                if (saleBillDetailTemp.getDetailAttachmentNum() != null
                        && saleBillDetailTemp.getDetailAttachmentNum() != 0
                        && saleBillDetailTemp.getDetailAttachmentNum() != -1
                        && !saleBillDetailTemp.isSpecialPrice()
                        && isSupportModify) {
                    //长按删除对话框
                    showDelSalebillDetailDialogForLongPress();
                }

                // Returning true consumes the long press even when no dialog is shown, so a click
                // on the same row does not follow.
                return true;
            }
        });
        //修改商品价格数量
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if (!isSupportModify) {
                    return;
                }

                if (position != 0) {
                    int i = position - 1;
                    if (i == listSaleBillDetails.size()) {
                        return;
                    }
                    //未选择仓库
                    if ("0".equals(String.valueOf(getWarehouseId()))) {
                        ToastUtils.showLong("请选择仓库");
                        return;
                    }
                    //点击商品编辑清掉需要审批商品列表
                    initUnApproveDetailS();

                    // saleBillDetailTemp and curModifyPosition record the row being edited. The
                    // dialog callbacks act on saleBillDetailTemp.
                    curModifyPosition = i;
                    saleBillDetailTemp = listSaleBillDetails.get(i);
                    Long detailId = saleBillDetailTemp.getDetailAttachmentNum();
                    // 优惠明细
                    if (detailId != null
                            && detailId != 0
                            && detailId != -1
                            && !saleBillDetailTemp.isSpecialPrice()) {
                        // 修改成本协议框
                        if (isBillSummary()) {
                            // 汇总单修改优惠明细
                            if (SaleBillService.getInstance().isContactSalePromotionDetail(saleBillDetailTemp)) {
                                try {
                                    String displayName = null;
                                    if (tvSelectck.getTag() != null) {
                                        displayName = tvSelectck.getTag().toString();
                                    }
                                    // If the warehouse tag is missing, Long.valueOf(null) throws
                                    // NumberFormatException. The catch logs it and no dialog
                                    // opens.
                                    AlertDialog dialog = AddOrModForCostAgreementDetail.getInstance(SaleBillActivity.this)
                                            .createModDialog(true, saleBillDetailTemp, Long.valueOf(displayName), presentGoods, billType,
                                                    saleBill.getOrderBillId(), intentType);
                                    // The isFinishing check keeps the dialog from being shown on
                                    // an activity that is already closing.
                                    if (dialog != null && !isFinishing()) {
                                        dialog.show();
                                    }
                                } catch (Exception e) {
                                    Log.e("SaleBillActivity", "error = " + e.getMessage());
                                }
                            } else {
                                showToast(R.string.msg_sele_salebill_unupdate);
                            }
                        } else {
                            // 销售单修改优惠明细
                            if (SaleBillService.getInstance().isContactSalePromotionDetail(saleBillDetailTemp.getDetailAttachmentNum())) {
                                try {
                                    String displayName = null;
                                    if (tvSelectck.getTag() != null) {
                                        displayName = tvSelectck.getTag().toString();
                                    }
                                    AlertDialog dialog = AddOrModForCostAgreementDetail.getInstance(SaleBillActivity.this)
                                            .createModDialog(false, saleBillDetailTemp, Long.valueOf(displayName), presentGoods, billType,
                                                    saleBill.getOrderBillId(), intentType);
                                    if (dialog != null && !isFinishing()) {
                                        dialog.show();
                                    }
                                } catch (Exception e) {
                                    Log.e("SaleBillActivity", "error = " + e.getMessage());
                                }
                            } else {
                                showToast(R.string.msg_sele_salebill_unupdate);
                            }
                        }
                    } else {
                        // The dialog edits the row in that row's own goods state.
                        goodState = saleBillDetailTemp.getGoodState();
                        modifyGoods = goodsDao.load(saleBillDetailTemp.getGoodsId());
                        // If the goods record no longer exists locally, deleting the row is
                        // offered instead of editing it.
                        if (modifyGoods == null) {
                            showDelSalebillDetailDialog();
                            return;
                        }
                        // 同步预下单相关信息
                        modifyGoods.setPreOrderBillId(saleBillDetailTemp.getPreOrderBillId());
                        modifyGoods.setPreOrderBillDetailId(saleBillDetailTemp.getPreOrderBillDetailId());
                        modifyGoods.setPreOrderBillNo(saleBillDetailTemp.getPreOrderBillNo());
                        modifyGoods.productionDateSource = saleBillDetailTemp.productionDateSource;

                        modifyGoods.setDisPlayProductDate(saleBillDetailTemp.getProductionDate());

                        //销售退货需要设置商品状态
                        modifyGoods.setBack(SaleBillService.getInstance().isRejectGoodOnSale(saleBillDetailTemp, billType));

                        // ======变量可能为null,慎用==========================
                        OrderGoods preOrderStock = getGoodsPreOrderStock(modifyGoods);

                        final ModGoodForBillHelper helper = new ModGoodForBillHelper(SaleBillActivity.this,
                                billType, getWarehouseId());
                        /* 商品编辑独立封装的弹框页面 */
                        new ModifyBillGoodsDialog(SaleBillActivity.this)
                                .params(getConsumerId(), getWarehouseId(),
                                        tvSelectck.getText().toString(), saleBill,
                                        saleBillDetailTemp, modifyGoods, preOrderStock,
                                        billType, intentType, helper)
                                .dao(goodsDao, saleBillDetailDao, consumerDao, saleBillDao)
                                .callback(new ModifyBillGoodsDialog.ModifyDetailCallback() {
                                    @Override
                                    public void onModifyGoods(SaleBillDetail detail, Goods goods, OrderGoods preStock) {
                                        // The order matters here: the detail is stored first, the
                                        // totals are recounted, and only then is the bill saved,
                                        // so the saved bill carries the updated amounts. The list
                                        // is refreshed and stock is rechecked last.
                                        insertOrReplaceSaleBillDetail(saleBillDetailTemp);

                                        // The pre-order count is recomputed only when the edited
                                        // goods belong to a pre-order. preOrderStock may be null.
                                        if (isPreOrder(preOrderStock)) {
                                            // 预下单数量发生变化，更新提示数字
                                            countPreOrderAmount();
                                        }
                                        countAmmount();
                                        insertOrReplaceSaleBill();
                                        doLoadTotalquantity();
                                        adapter.notifyDataSetChanged();
                                        preCheckStock();
                                    }

                                    @Override
                                    public void onDeleteGoods() {
                                        doDelGood();
                                    }

                                    @Override
                                    public void onDismiss() {
                                        initUnApproveDetailS();
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                })
                                .show();
                        // This runs right after show(), not when the dialog closes, so the new-add
                        // marker is cleared and the row is highlighted as soon as editing opens.
                        saleBillDetailTemp.isNewAdd = false;
                        adapter.setSelectItem(i);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Returns false when no bill is loaded. True only for payMode 1 on an ORDER bill, or payMode 1
     * on a NORMAL bill whose billFrom parses to 5 or 6. Example: payMode 1, NORMAL, billFrom "5"
     * gives true; the same bill with billFrom "3" gives false.
     */
    private boolean isOnlinePay() {
        if (saleBill == null) {
            return false;
        }
        int billFrom = Utils.parseInt(saleBill.getBillFrom());
        return (saleBill.getPayMode() == 1) && (billType == Constants.BillType.ORDER.getValue() ||
                (billType == Constants.BillType.NORMAL.getValue() && (billFrom == 5 || billFrom == 6)));
    }

    /**
     * Unlike isOnlinePay this reads saleBill without a null check, so callers must make sure a
     * bill is loaded. It is true for payMode 0, for payMode 1 with a nonzero payResult, or for
     * payMode 1 NORMAL bills from source 5 or 6.
     */
    private boolean hasOnlinePayed() {
        int billFrom = Utils.parseInt(saleBill.getBillFrom());

        return saleBill.getPayMode() == 0 ||
                (saleBill.getPayMode() == 1 && saleBill.getPayResult() != 0) ||
                (saleBill.getPayMode() == 1 && billType == Constants.BillType.NORMAL.getValue() &&
                        (billFrom == 5 || billFrom == 6));
    }

    /**
     * The annotations on these popup getters differ only in id, rightId and title. Each getter
     * returns the same popup (or the save button), so the methods stay separate even with
     * identical bodies.
     */
    @ButtonRight(id = "9;27;34", rightId = "12;13;14")
    public View getRight_save() {
        return rightBtn;
    }


    @ButtonRight(id = "12;30;37", rightId = "12;13;14", title = R.string.text_print)
    public TitlePopup getRight_print() {
        return titlePopup;
    }


    @ButtonRight(id = "12;30;37", rightId = "12;13;14", title = R.string.text_print_remote)
    public TitlePopup getRight_print_remote() {
        return titlePopup;
    }


    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_red)
    public TitlePopup getRight_red() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.text_red_mod)
    public TitlePopup getRight_redMod() {
        return titlePopup;
    }

    @ButtonRight(id = "13;31;38", rightId = "12;13;14", title = R.string.lable_copy_menu)
    public TitlePopup getRight_redCopy() {
        return titlePopup;
    }

    /**
     * Entries appear in the order they are added. In editable mode the editing actions are
     * offered, with print only when printing without approval is allowed. In browse mode red is
     * offered only for submitted bills that are neither summaries nor delivery bills. Ticket pass
     * is added in both modes.
     */
    private void initMenuData() {
        if (isSupportModify) {// 当前模式为可操作
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_history_bill), R.drawable.ic_history_bill));
            if (billType == Constants.BillType.ORDER.getValue()) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_settle), R.drawable.icon_pay_settle));
            }
            if (BillService.isModPrice(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_default_price), R.drawable.icon_default_price));
            } else {
                // When price editing is not allowed for this bill type, no default-price entry is
                // offered and the price type is forced to "pricestructure".
                updatePriceType("pricestructure");
            }

            // 支付
            if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_pay_new), R.drawable.icon_item_card));
            }

            // 欠款
            if (RightManger.isButtonRight_debt(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_qiank), R.drawable.icon_item_qian));
            }

            // 优惠
            if (RightManger.isButtonRight_discount(billType)) {
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_youhui), R.drawable.icon_item_hui));
            }
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_all_remark), R.drawable.icon_item_remark));
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_delete_bill), R.drawable.icon_item_delete));

            if (isBillDeliverUnSignOrder() && !isTransformOrder()) { // 未签收的配送单，可以拒签
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_reject_bill), R.drawable.icon_item_reject));
            }

            if (CommonService.isPrintWithoutApprove()) { // 操作中显示打印
                addPrintMenu();
                addRemotePrintMenu();
            }
        } else {// 此模式浏览状态
            if (!isBillSummary() && isBillSubmit() && !isBillDeliver()) {
                addRedMenu();
            }
            addPrintMenu();
            addRemotePrintMenu();
            addRemarkMenu();
        }
        addTicketPassMenu();
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {
                // The selected title is recorded before dispatch, even for entries that then stop
                // at the online-pay toast.
                billStatus.put(Constants.Bill.STATUS_MENU_SELECTED, item.mTitle);
                // Entries are matched by their displayed text, so no two menu actions may share a
                // title string.
                if (item.mTitle.equals(getString(R.string.text_history_bill))) {// 带出历史开单
                    toHistoryBillPage();
                    return;
                }

                // Online-pay bills block debt, discount, delete and pay changes with the same
                // toast.
                if (item.mTitle.equals(getString(R.string.text_qiank))) {// 欠款
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }

                    qk();
                    return;
                }
                if (item.mTitle.equals(getString(R.string.text_youhui))) {// 优惠
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }

                    yh();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_all_remark))) {// 全部备注
                    remark();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_add_remark))) {// 添加备注
                    addRemark();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_delete_bill))) {// 删除
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }

                    clearData();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_print))) {// 打印
                    print(false);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_print_remote))) {// 远程打印
                    RemotePrintActivity.start(mContext, saleBill, billType);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_default_price))) {// 默认价格
                    getDefaultPriceList();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_pay_settle))) {// 结清
                    showPaySettle();
                    return;
                }

                // Only ORDER bills can need a warning first. A tip id of 0 means go straight to
                // the red action; any other id asks for confirmation.
                if (item.mTitle.equals(getString(R.string.text_red))) { // 红冲
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        int resId = getRedTipStringId();
                        if (resId == 0) {
                            normalRed();
                        } else {
                            DialogHelper.showDialog(mContext, getString(resId), new DialogChooseView.ClickListener() {
                                @Override
                                public void onClick(DialogChooseView dialogChooseView) {
                                    normalRed();
                                }
                            });
                        }
                    } else {
                        normalRed();
                    }

                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_red_mod))) {// 红冲修改
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        int resId = getRedTipStringId();
                        if (resId == 0) {
                            normalRedMod();
                        } else {
                            DialogHelper.showDialog(mContext, getString(resId), new DialogChooseView.ClickListener() {
                                @Override
                                public void onClick(DialogChooseView dialogChooseView) {
                                    normalRedMod();
                                }
                            });
                        }
                    } else {
                        normalRedMod();
                    }

                    return;
                }

                if (item.mTitle.equals(getString(R.string.lable_copy_menu))) {// 复制
                    // The copy has to be taken while the activity is still open, before finishing
                    // it.
                    copyOnRedDashed();
                    finishThis();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_reject_bill))) {// 拒签
                    rejectSignOrder();
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_transform_order))) {// 订单转换
                    jumpToTransformOrder(SaleBillActivity.this, saleBill, billType);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_modify_order))) {// 修改
                    DialogUtils.showCustomerDialog(SaleBillActivity.this, null, "您确定修改单据信息吗?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only ORDER bills from billFrom "5" with no parent (parent id null or
                            // 0, and an empty parent number) go through the coupon lookup. Every
                            // other bill is approved directly. Both paths pass 2.
                            if (billType == Constants.BillType.ORDER.getValue() && "5".equalsIgnoreCase(saleBill.getBillFrom())
                                    && (saleBill.getParentBillId() == null || saleBill.getParentBillId() == 0) && StringUtils.isEmpty(saleBill.getParentBillNo())) {
                                getMayUseCoupon(2);
                            } else {
                                approve(2);
                            }
                        }
                    }, null);
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_pay_new))) {// 支付
                    if (isOnlinePay()) {
                        showToast(R.string.tips_online_pay_can_not_edit);
                        return;
                    }
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        pay_advanced_new();
                    } else {
                        pay_new();
                    }
                    return;
                }

                if (item.mTitle.equals(getString(R.string.text_delete))) {// 删除
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        int resId = getDeleteTipStringId();
                        if (resId == 0) {
                            showDeleteDialog(getString(R.string.confirm_delete_order));
                        } else {
                            showDeleteDialog(getString(resId));
                        }
                    } else {
                        showDeleteDialog(getString(R.string.confirm_delete_order));
                    }

                    return;
                }

                // A missing bill and a refused upload both show the same bill error.
                if (getString(R.string.ticket_pass).equals(item.mTitle)) {//小票通
                    if (saleBill == null) {
                        showToast(R.string.bill_error);
                        return;
                    }

                    if (!BillService.getInstance().upToTicketPass(SaleBillActivity.this, String.valueOf(saleBill.getId()),
                            Constants.getType(billType))) {
                        showToast(R.string.bill_error);
                    }
                }
                if (item.mTitle.equals(getString(R.string.text_push))) {
                    if (PushBillManager.getInstance().checkDetailCanPush(saleBill.getDetails())) {
                        Intent goToDetailIntent = new Intent(SaleBillActivity.this, PushBillDetailActivity.class);
                        goToDetailIntent.putExtra("intentType", Constants.IntentType.BillSummary.getValue());
                        goToDetailIntent.putExtra("lid", saleBill.getId());
                        goToDetailIntent.putExtra("billType", SaleBillActivity.this.billType);
                        startActivity(goToDetailIntent);
                    } else {
                        showToast(R.string.all_attach_toast);
                    }

                    return;
                }
            }
        });
    }

    /**
     * Precondition: saleBill must be non-null, because every branch reads it. The combined
     * red-envelope-and-coupon check has to come before the single-flag checks, or those would
     * catch it first. In the online-pay branch this always returns a resource id; otherwise it
     * returns 0 only when the bill has neither red envelope nor coupon.
     */
    private int getRedTipStringId() {
        if (isOnlinePay()) {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.红冲提示_在线支付_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.红冲提示_在线支付_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.红冲提示_在线支付_优惠券;
            } else {
                return R.string.红冲提示_在线支付;
            }
        } else {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.红冲提示_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.红冲提示_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.红冲提示_优惠券;
            }
        }

        return 0;
    }

    private void normalRed() {
        isDoRedMod = false;
        showRedRemark(redRemarkHandler);
    }

    /**
     * The draft check returns before isDoRedMod is set, so a refused attempt leaves the flag as
     * the previous action left it.
     */
    private void normalRedMod() {
        if (SaleBillService.getInstance().hasDraftDetailList(billType)) {
            showToast(R.string.error_copy_draft);
            return;
        }
        // Set before the remark dialog opens, so redRemarkHandler can tell a red-with-modify from
        // a plain red, which clears the flag.
        isDoRedMod = true;
        showRedRemark(redRemarkHandler);
    }

    /**
     * Same rules as getRedTipStringId, applied to delete prompts. A return of 0 means the caller
     * falls back to the generic delete confirmation.
     */
    private int getDeleteTipStringId() {
        if (isOnlinePay()) {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.删除提示_在线支付_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.删除提示_在线支付_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.删除提示_在线支付_优惠券;
            } else {
                return R.string.删除提示_在线支付;
            }
        } else {
            if (saleBill.hasRedEnvelope() && saleBill.hasCoupon()) {
                return R.string.删除提示_红包_优惠券;
            } else if (saleBill.hasRedEnvelope()) {
                return R.string.删除提示_红包;
            } else if (saleBill.hasCoupon()) {
                return R.string.删除提示_优惠券;
            }
        }

        return 0;
    }

    /**
     * 查询客户是否已开通，并据此更新推送状态
     */
    private void doWhetherShowPush(Long consumerId) {
        // A null or zero consumer id skips the request, so the push button keeps its current
        // state. A failed request is ignored in the same way.
        if (consumerId == null || consumerId == 0L) {
            return;
        }
        Api.ACTION action = Api.ACTION.WHETERH_CONSUMEROPENED;
        // A TreeMap keeps the parameters in sorted key order.
        Map params = new TreeMap<String, Object>();
        params.put("consumerId", consumerId);

        AbstractResult result = new AbstractResult(MainApplication.getContext()) {
            public void onFailure(Call call, Exception exception) {
            }


            public void onResponse(ResultRsp rsp) {
                changePushState(rsp.isResult());
            }

            public void onBefore(Request request) {
                super.onBefore(request);
            }

            public void onAfter() {
            }
        };
        HttpUtils.postNew(action, params, result, null, false, null);
    }

    /**
     * 1、显示推送按钮
     * 2、显示开通按钮
     */
    private void changePushState(boolean isOpend) {
        String state = "0";
        if (!isOpend) {
            if (!isBillSummary() && !isBillDeliver() && billType == Constants.BillType.ORDER.getValue()) {//未开通的显示开通按钮
                navbar_left_btn.setVisibility(View.VISIBLE);
                navbar_left_btn.setText("开通");
                navbar_left_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPushOpenCode();
                    }
                });
            } else navbar_left_btn.setVisibility(View.GONE);
        } else {
            state = "1";
            if (isBillSummary() && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {//已开通的有推送按钮
                titlePopup.addAction(new ActionItem(this, getString(R.string.text_push), R.drawable.ic_push));
            }
            if (!isBillSummary() && !isBillDeliver() && billType == Constants.BillType.ORDER.getValue()) {//已开通的显示推送按钮
                // The push button is shown only while the bill can be edited and has not yet been
                // submitted.
                if (isSupportModify && saleBill.getState() != Constants.BillState.SUBMIT.getValue()) {//待提交的订单可以通过push主动推送
                    navbar_left_btn.setText("推送");
                    navbar_left_btn.setVisibility(View.VISIBLE);
                    navbar_left_btn.setAlpha(1.0f);
                    navbar_left_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPushBillFaceToFace();
                        }
                    });
                } else {
                    navbar_left_btn.setVisibility(View.GONE);
                }
            } else navbar_left_btn.setVisibility(View.GONE);
        }
        //更新开通状态
        if (mConsumer != null && !state.equals(mConsumer.getOpenWeChat())) {
            mConsumer.setOpenWeChat(state);
            consumerDao.update(mConsumer);
            Log.d("SaleBillActivity", "update customer open state:" + state);
        }
    }

    @SuppressLint("HandlerLeak")
    private void showDeleteDialog(String tip) {
        // The server delete uses the bill id, while the local delete uses the lid. The local copy
        // is removed only after the server reports success, and the progress dialog is dismissed
        // for any reply.
        DialogHelper.showDialog(this, tip, v -> CommonService.deleteSalebillFromServer(CommonService.getBillSummaryType(billType), saleBill.getId(), new MyHandler() {
                    public void onHandleMessage(Message msg) {
                        // Defaults to an empty string so a failure with no info still shows a
                        // toast without a null.
                        String info = msg.getData().getString("info", "");
                        switch (msg.what) {
                            case CommonService.OPERATION_FAILED:
                                showToast(info);
                                break;
                            case CommonService.OPERATION_SUCCEED:
                                BillService.getInstance().deleteBill(saleBill.getLid(), billType, 1);
                                finishThis();
                                showToast("删除成功");
                                break;
                        }
                        dismissProgressDialog();
                    }
                })
        );
    }

    /**
     * This is the order variant. Unlike pay_new it passes no consumer view or id. Previous pay
     * accounts are preselected only when a bill is loaded. handler_pay receives the result.
     */
    private void pay_advanced_new() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
        map.put("billType", billType);
        BillService service = BillService.getInstance();
        if (saleBill != null) {
            service.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(), saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
        }
        service.showPayDialog_saleOrder_rejectOrder(this, payView, map, handler_pay);
    }

    private void pay_new() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Constants.Pay.PARAMS_GETCONSUMERMORERETDATA, getConsumerMoreRetData);
        map.put("billType", billType);
        map.put("consumer", seCustomer);
        map.put("consumerId", getConsumerId());
        BillService service = BillService.getInstance();
        if (saleBill != null) {
            service.setPayViewTag(payView, saleBill.getPay1AccountId(), saleBill.getPay1AccountType(), saleBill.getPay2AccountId(), saleBill.getPay2AccountType());
        }
        service.showPayDialog_sale_reject(this, payView, map, handler_pay);
    }

    /**
     * An empty id list does nothing. Otherwise the JSON array is read as longs, e.g. "[3,7]"
     * becomes [3L, 7L].
     */
    private void load_payNew(String payViewIds) {
        if (StringUtils.isEmpty(payViewIds)) {
            return;
        }

        Type listType = new TypeToken<List<Long>>() {
        }.getType();
        List<Long> payList = (List<Long>) Utils.jsonToObj(payViewIds, listType);
        BillService.getInstance().loadPayDialog_sale_reject(this, payList);
    }

    @SuppressLint("HandlerLeak")
    private void rejectSignOrder() {
        // Post state is cleared before the request. Message 18 means success and closes the
        // screen. Every branch dismisses the progress dialog.
        clearValueForHttpPost();
        showProgressDialog();
        SaleBillService.getInstance().rejectSign(saleBill.getLid(), new MyHandler() {
            public void onHandleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String info = bundle.getString("info");
                switch (msg.what) {
                    case 18:
                        finishThis();
                        showToast("拒签成功");
                        dismissProgressDialog();
                        break;
                    default:
                        showToast(info);
                        dismissProgressDialog();
                        break;
                }
            }
        });

    }


    private void updateRemarkState() {
        // A null or empty remark hides the remark row; otherwise the row shows the full remark.
        if (saleBill == null || saleBill.getRemark() == null || saleBill.getRemark().length() == 0) {// 添加备注数据为空，则恢复原状态
            rl_00012.setVisibility(View.GONE);
        } else {//添加备注数据存在，显示在最下面
            rl_00012.setVisibility(View.VISIBLE);
            tv_all_remark.setText(saleBill.getRemark());
        }
    }

	private boolean isBillDeliverUnSignOrder() {
		return billTypeOther == BillType.UNSIGN_ORDER.getValue();
	}

	private boolean isBillDeliverSignOrder() {
		return billTypeOther == BillType.SIGNED_ORDER.getValue();
	}

	private boolean isBillDeliver() {
		return intentType == IntentType.BillDeliver.getValue();
	}

	private boolean isTransformOrder() {
		return intentType == IntentType.TransformOrder.getValue();
	}

	private boolean isBillSummary() {
		return intentType == IntentType.BillSummary.getValue();
	}

	private boolean isUnSignOrTransformOrder() {
		return isTransformOrder() || (isBillDeliver() && isBillDeliverUnSignOrder());
	}

	private boolean isHistoryBill() {
		return getIntent().getBooleanExtra("isFromHistory", false);
	}

	@SuppressLint("HandlerLeak")
	private void initForBillSummary() {
		// The bill stays read-only unless the server reply unlocks it through modifyBill.
		isSupportModify = false;
		rightBtn.setVisibility(View.GONE);
		if (isHistoryBill()) {
			rightMore.setVisibility(View.GONE);
		} else {
			rightMore.setVisibility(View.VISIBLE);
		}

		String billtypestr = CommonService.getBillTypeStr(billType);
		showProgressDialog();
		CommonService.getInstance().getBillInfoFromServer(mBillId, billtypestr, new Handler() {
			// 切换为可修改状态
			private void modifyBill() {
				initUnApproveDetailS();
				isSupportModify = true;
				titlePopup.cleanAction();
				initMenuData();
				updatePayInfo();
				rlBottom.setVisibility(View.VISIBLE);
				if (AppCache.getInstance().getUser().isOpenVoiceBill() && mPresenter.shouldShowTryTagForVoice()
						&& (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue())) {
					mTryImg.setVisibility(View.VISIBLE);
				}
				preCheckStock();
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both failure codes close the screen. A toast is shown only when a message text
				// is present.
				case -1:
				case 6:
					if (msg.obj != null) {
						showToast(msg.obj.toString(), true);
					}
					finish();
					dismissProgressDialog();
					break;
				case 5:
					// saleBill must be set before setIconInBillState and initSetDataToForm, which
					// both read it.
					saleBill = (SaleBill) msg.obj;
					setIconInBillState();
					initSetDataToForm();

					mPresenter.initData(saleBill, billType);

					// 是否仓库自己的
					mPresenter.checkWarehouseInSelf(saleBill.getWarehouseId());

					if (isBillSummary() && saleBill.getApproveFlag() == 0) {
						if (RightManger.getInstance(SaleBillActivity.this).hasApproveRight(billType)
								&& hasOnlinePayed()) {
							modifyBill();
							rightBtn.setVisibility(View.VISIBLE);
							rightBtn.setText(getString(R.string.text_audioing));
							rightBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// An order from source "5" with no parent bill (id null or 0
									// and no parent number) first checks for usable coupons. All
									// other bills are approved directly.
									if (BillType.ORDER.getValue() == billType
											&& "5".equalsIgnoreCase(saleBill.getBillFrom())
											&& (saleBill.getParentBillId() == null || 0 == saleBill
													.getParentBillId())
											&& StringUtils.isEmpty(saleBill.getParentBillNo())) {
										getMayUseCoupon(1);
									} else {
										approve(1);
									}
								}
							});
						}
						// Only the operator recorded on the bill may switch an unapproved order
						// into modify mode.
						boolean isSameUid = AppCache.getInstance().getUser().getId()
								.equals(saleBill.getWorkOperId());
						// If the approve branch already ran, this second modifyBill call rebuilds
						// the menu before the modify action is put at index 0.
						if (RightManger.getInstance(SaleBillActivity.this).hasModifyBillRight(billType)
								&& BillType.ORDER.getValue() == billType && isSameUid) {
							modifyBill();
							titlePopup.addAction(0, new ActionItem(SaleBillActivity.this,
									R.string.text_modify_order, R.drawable.icon_item_modify_order));
						}
					} else if (saleBill.getApproveFlag() == 1) {
						if (saleBill.getRedFlag() == 0) {
							addRedMenu();
						}
						addTransformOrderMenu();
					}

					if (isBillDeliverSignOrder() && saleBill.getApproveFlag() == 0) {
						titlePopup.removeAction(
								new ActionItem(SaleBillActivity.this, R.string.text_add_remark, R.drawable.icon_item_delete));
					}
					// This is added after any modifyBill call, so the rebuild does not drop it.
					if (isBillSummary() && saleBill.getApproveFlag() == 0 && CommonService.isBillDeleteAble(billType)) {
						titlePopup.addAction(
								new ActionItem(SaleBillActivity.this, R.string.text_delete, R.drawable.icon_item_delete));
					}
					if (RightManger.getInstance(SaleBillActivity.this).hasPushRight(true)) {
						doWhetherShowPush(saleBill.getConsumerId());
					}
					dismissProgressDialog();
					break;
				default:
					dismissProgressDialog();
					break;
				}
			};
		});
	}

	private void setIconInBillState() {
		// Unsigned delivery orders never get a state icon. States not listed below leave the icon
		// as it was.
		if (saleBill == null || isBillDeliverUnSignOrder()) {
			return;
		}

		// 红冲进行中
		if (saleBill.getRedFlag() == 1) {
			imgState.setImageResource(R.drawable.icon_red_dashed);
			imgState.setVisibility(View.VISIBLE);
		}
		// 未提交
		else if (saleBill.getState() == BillState.AUDIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_unsubmit);
			imgState.setVisibility(View.VISIBLE);
		}
		// 已提交
		else if (saleBill.getState() == BillState.SUBMIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_submit);
			imgState.setVisibility(View.VISIBLE);
		}
		// 审核中
		else if (saleBill.getState() == BillState.SERVER_AUDIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_aduding);
			imgState.setVisibility(View.VISIBLE);
		}
		// 审核失败
		else if (saleBill.getState() == BillState.SERVER_UNAUDIT.getValue()) {
			imgState.setImageResource(R.drawable.icon_unaudit);
			imgState.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化仓库
	 */
	private void initWare(Long warehouseId) {
		Warehouse curentWarehouse;
		// A missing or non-positive id falls back to the last warehouse saved for this bill type.
		// If nothing was saved, -1 is used.
		if (warehouseId == null || warehouseId <= 0) {
			if (billType == BillType.ORDER.getValue()) {
				warehouseId = mSharePreference.getLong("curent_wroehose_id_order", -1);
			} else if (billType == BillType.REJECTED.getValue()) {
				warehouseId = mSharePreference.getLong("curent_wroehose_id_reject", -1);
			} else {
				warehouseId = mSharePreference.getLong("curent_wroehose_id", -1);
			}
		}
		curentWarehouse = CommonService.getInstance().getWarehouse(warehouseId, billType);

		if (curentWarehouse != null) {
			updateWareHouseInfo(curentWarehouse.getId(), curentWarehouse.getName());
		} else {
			// If no warehouse is found, the selection is cleared with a null id and an empty name.
			updateWareHouseInfo(null, "");
		}
	}

	private void initConsumer(Long curentconsumerId) {
		if (curentconsumerId == null) {
			seCustomer.setText("");
			seCustomer.setTag(null);
			return;
		}

		Consumer consumer = consumerDao.load(curentconsumerId);
		if (consumer != null) {
			seCustomer.setText(consumer.getName());
			seCustomer.setTag(consumer.getId());
		} else {
			// When the customer is not stored locally, the bill's name is shown but the tag stays
			// null. getConsumerPreOrder then skips the request.
			seCustomer.setText("");
			seCustomer.setTag(null);
			if (!TextUtils.isEmpty(saleBill.getConsumerName())) {
				seCustomer.setText(saleBill.getConsumerName());
			}
		}
		getConsumerPreOrder();
	}

	/**
	 * 获取客户的采购通知单
	 */
	@SuppressLint("HandlerLeak")
	private void getConsumerPreOrder() {
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue()) {
			if (seCustomer.getTag() != null) {
				String consumerIds = "";
				// The tag can hold a Long or a String. Any other type sends an empty id string.
				if (seCustomer.getTag().getClass().equals(Long.class)) {
					long id = (Long) seCustomer.getTag();
					consumerIds = String.valueOf(id);
				} else if (seCustomer.getTag().getClass().equals(String.class)) {
					consumerIds = (String) seCustomer.getTag();
				}
				Long settleId = getSettleIdFromTag();
				// The previous customer's list is dropped before the request, so it is not used
				// while the reply is pending. Only reply code 7 stores a new list.
				removeConsumerPreOrder();
				SaleBillService.getInstance().getConsumerPreOrder(consumerIds, settleId, null, saleBill.getOrderBillId(),
						-1, new MyHandler() {

							@Override
							public void onHandleMessage(Message msg) {
								switch (msg.what) {
								case 7:
									preOrderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
									break;
								default:
									break;
								}
							}

						});

			}
		}
	}

	private void removeConsumerPreOrder() {
		preOrderStockListForBigConsumer = null;
	}

	/**
	 * 获取赠品数据
	 */
	@SuppressLint("HandlerLeak")
	private void getPresentGoodsData() {
		if (billType == BillType.NORMAL.getValue() || billType == BillType.ORDER.getValue()) {
			if (seCustomer.getTag() != null) {
				String consumerIds = String.valueOf(getConsumerId());
				// The old customer's gifts are cleared from the adapter at once. An empty or
				// failed reply leaves them cleared.
				removePresentGoodsData();
				adapter.setPresentList(presentGoods);
				adapter.notifyDataSetChanged();
				preCheckStock();
				// This local variable shadows the priceType field.
				String priceType = getPriceType();
				SaleBillService.getInstance().getPresentGoods("", consumerIds, priceType, billType, new MyHandler() {
					@Override
					public void onHandleMessage(Message msg) {
						switch (msg.what) {
						case 11:
							List<BaseSelectGoods> presentList = (List<BaseSelectGoods>) msg.obj;
							if (presentList != null && presentList.size() > 0) {
								existPresentGoods = true;
								presentGoods = presentList;
								if (adapter != null) {
									adapter.setPresentList(presentGoods);
									adapter.notifyDataSetChanged();
									preCheckStock();
								}
							}
							break;
						default:
							break;
						}
					}

				});

			}
		}
	}

	private void removePresentGoodsData() {
		existPresentGoods = false;
		presentGoods = null;
	}

	/**
	 * 是否显示送货员
	 */
	private void showDeliverymanView() {
		// The deliveryman row is always shown for delivery and transform-order screens, whatever
		// the company setting.
		boolean useDelivery = AppCache.getInstance().getCompanyConfig().getUseDelivery() == 1;
		if (useDelivery || isBillDeliver() || isTransformOrder()) {
			rlDeliveryman.setVisibility(View.VISIBLE);
		} else {
			rlDeliveryman.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取送货人列表
	 */
	private void showDeliverymanList() {
		// Does nothing in read-only mode.
		if (!isSupportModify) {
			return;
		}
		mPresenter.getDeliverManFromServer();
	}

	/**
	 * 显示送货人选择框
	 * 
	 */
	@Override
	public void showDeliverymanDialog(List deliverManList) {
		if (this.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View storeView = inflater.inflate(R.layout.dialog_list_store, null);

		final ListView deliverList = (ListView) storeView.findViewById(R.id.stroelistView);
		((TextView) storeView.findViewById(R.id.tv_waiting)).setVisibility(View.GONE);
		deliverList.setVisibility(View.VISIBLE);
		builder.setView(storeView);
		builder.setTitle(R.string.text_select);
		builder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton(R.string.text_clear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing removes the deliveryman from the bill and saves it immediately.
				saleBill.setDeliverId(null);
				saleBill.setDeliverName(null);
				tvSelectDeliveryman.setText("");
				tvSelectDeliveryman.setTag(null);
				insertOrReplaceSaleBill();

			}
		});
		View headerView = LayoutInflater.from(this).inflate(R.layout.list_deliveryman_item, null);
		headerView.setBackgroundColor(ContextCompat.getColor(this, R.color.listViewHeader));
		// The header takes position 0 and carries no data, so tapping it yields a null item and
		// only closes the dialog. It is added before setAdapter, as older ListView versions
		// require.
		deliverList.addHeaderView(headerView);
		SelectDeliverymanAdaptor selectDeliverymanAdaptor = new SelectDeliverymanAdaptor(SaleBillActivity.this,
				deliverManList);
		final AlertDialog dialog = builder.create();

		deliverList.setAdapter(selectDeliverymanAdaptor);
		deliverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int selectPosition, long selectId) {
				if (selectPosition < 0)
					return;
				SaleBillService.Deliveryman deliveryman = (SaleBillService.Deliveryman) deliverList
						.getItemAtPosition(selectPosition);
				if (saleBill != null && deliveryman != null) {
					saleBill.setDeliverId(deliveryman.getId());
					saleBill.setDeliverName(deliveryman.getName());
					tvSelectDeliveryman.setText(deliveryman.getName());
					tvSelectDeliveryman.setTag(deliveryman.getId());
					insertOrReplaceSaleBill();
				}
				dialog.dismiss();
			}
		});
		dialog.show();

		// 需要在show之后获取到button才可以进行修改属性
		Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		button.setTextColor(ContextCompat.getColor(this, R.color.titleback));
		Button button1 = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		button1.setTextColor(ContextCompat.getColor(this, R.color.titleback));
	}

	private void initConsumer() {
		// The tag must be set first, because LoadCache, getConsumerPreOrder and
		// getPresentGoodsData all read the customer from it.
		seCustomer.setText(consumerNameFromVisit);
		seCustomer.setTag(consumerIdFromVisit);
		Consumer consumerFromVisit = getConsumer(consumerIdFromVisit);
		if (consumerFromVisit != null) {
			refreshSettleConsumerInfo(consumerFromVisit.getSettleConsumerId(), consumerFromVisit.getSettleConsumerName());
		}
		LoadCache();
		doClear();
		getConsumerPreOrder();
		getPresentGoodsData();
		insertOrReplaceSaleBill();
		// 获取账户余额
		doGetAccountMoney(false);
		getConsumerLoanLeftAmount();
		setSettleMethodOnChangeConsumer();
	}

	private void signedLimit() {
		if (AppCache.getInstance().getCompanyConfig().isCreateBillAfterVisit()) {
			// This only ever disables selection. It is never set back to true here.
			isSupportSelectConsumer = false;
		}
	}

	/**
	 * 按当前客户缓存最近一次单据中各单位的成交价
	 */
	private void LoadCache() {
		// Only runs when a customer is set on the tag; with no customer, goodsMap keeps whatever
		// prices it held before.
		if (seCustomer.getTag() != null && StringUtils.isNotEmpty(seCustomer.getTag().toString())) {
			List<SaleBillDetail> lastCachedSaleBill = saleBillDetailDao.getLastCachedSaleBill(billType,
					seCustomer.getTag().toString());
			if (lastCachedSaleBill != null && !lastCachedSaleBill.isEmpty()) {
				goodsMap.clear();
				for (SaleBillDetail detail : lastCachedSaleBill) {
					if (StringUtils.isEmpty(detail.getCurrUnitId())) {
						continue;
					}
					// Unit ids starting with "M", "B" and "P" map to the keys "<goodsId>_MID",
					// "_MIN" and "_MAX". For example, goods 12 in unit "M3" at 4.5 gives "12_MID"
					// → 4.5.
					if (detail.getCurrUnitId().startsWith("M")) {
						// The first detail with a non-null, non-zero price wins for each goods and
						// unit. Later details for the same key are skipped.
						if (!goodsMap.containsKey(detail.getGoodsId() + "_MID") && detail.getRealPrice() != null
								&& detail.getRealPrice().doubleValue() != 0.0) {
							goodsMap.put(detail.getGoodsId() + "_MID", detail.getRealPrice());
						}
						continue;
					}
					if (detail.getCurrUnitId().startsWith("B")) {
						if (!goodsMap.containsKey(detail.getGoodsId() + "_MIN") && detail.getRealPrice() != null
								&& detail.getRealPrice().doubleValue() != 0.0) {
							goodsMap.put(detail.getGoodsId() + "_MIN", detail.getRealPrice());
						}
						continue;
					}
					if (detail.getCurrUnitId().startsWith("P") && !goodsMap.containsKey(detail.getGoodsId() + "_MAX")
							&& detail.getRealPrice() != null && detail.getRealPrice().doubleValue() != 0.0) {
						goodsMap.put(detail.getGoodsId() + "_MAX", detail.getRealPrice());
					}
				}
			} else {
				goodsMap.clear();
			}
		}
	}

	/**
	 * 创建新单据，有明细时先保存到本地
	 */
	private void createSaleBill() {
		// A new bill is created only once, and its number is kept in billNo4FirstAdd.
		if (saleBill == null) {
			saleBill = SaleBillService.getInstance().createNewSaleBill(billType);
			billNo4FirstAdd = saleBill.getBillNo();
			saleBill.setType(billType);
			mPresenter.updateDiverMan(saleBill);
			billCreateTracking(saleBill.getBillNo(), saleBill.getUuid(), Utils.getDateTime());
		}
		// The first local insert happens only while the bill has no id and has at least one
		// detail. lid4FirstAdd keeps the result.
		if (saleBill.getId() == null) {
			if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
				boolean hasReject = false;
				for (SaleBillDetail detail : listSaleBillDetails) {
					// hasReject becomes true if any detail has goodState 1.
					if (detail.getGoodState().intValue() == 1) {
						hasReject = true;
					}
				}
				saleBill.setHasReject(hasReject);
				lid4FirstAdd = saleBillDao.insertOrReplace(saleBill);
			}
		}
		// The settle customer is copied only when the tag holds a Long id.
		if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long) {
			saleBill.setSettleConsumerId((Long) mSettleCustomerTv.getTag());
			saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
		}
	}// 搜索框获得焦点的时间

    /**
     * The search fires only on the keyboard's search action. It is refused while online payment
     * applies, or until both a customer and a warehouse tag are set and not "0". Returning true
     * consumes the action so the keyboard does not handle it again.
     */
    private void initKeyWordSearch() {
        goodsSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (isOnlinePay()) {
                        showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit : R.string.tips_online_pay_no_pay);
                        return true;
                    }
                    if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                            || "0".equals(seCustomer.getTag().toString())) {
                        showToast(R.string.msg_salebill_error1);
                        return true;
                    } else if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
                        showToast(R.string.msg_salebill_error2);
                        return true;
                    }
                    hideKeyboard();
                    searchGoods(goodsSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        // 给搜索编辑框添加焦点监听事件
        goodsSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Marks when the search box gained focus.
                    searchInputTime = Utils.getDateTime();
                }
            }
        });
    }

    /**
     * 显示预收款
     */
    private boolean doShowAccountMoney(SaleBillService.GetConsumerMoreRetData ret, boolean needBalanceCheck) {
        boolean isBalanceLessThanPrePayAmount = false;
        if (salebillid != null) {
            final Consumer consumer = this.consumerDao.queryById(getConsumerId());
            if (needBalanceCheck) {
                isBalanceLessThanPrePayAmount = ret.getPrePayAmount() < getPrePayAmount();
            }
            // Double.MIN_VALUE is treated like zero, as "no prepayment to show".
            if (Utils.isTwoDoubleEquals(Double.MIN_VALUE, ret.getPrePayAmount()) || Utils.isZero(ret.getPrePayAmount())) {
                tvPrepayAmount.setVisibility(View.GONE);
            } else {
                headerFirstRow.setVisibility(View.VISIBLE);
                tvPrepayAmount.setVisibility(View.VISIBLE);
                String toast = getString(R.string.lable_prepay_money, NumberUtils.formatMin2WithSeparator(ret.getPrePayAmount()));
                SpanUtils.with(tvPrepayAmount)
                        .append(toast)
                        .setClickSpan(new ClickLineSpan(this) {
                            @Override
                            public void onClick(@NonNull View widget) {
                                Long settleConsumerId = getSettleConsumerId();
                                String settleConsumerName = getSettleConsumerName();
                                // Falls back to the bill's own customer when no settlement
                                // customer id is set.
                                PreRecBalanceDetailActivity.open(mContext, (settleConsumerId == null ? consumer.getId() : settleConsumerId), (settleConsumerId == null ? consumer.getName() : settleConsumerName));
                            }
                        }).create();
            }

            String debtAmountStr = getDebtAmountStr(ret);
            if (StringUtils.isNotEmpty(debtAmountStr)) {
                headerFirstRow.setVisibility(View.VISIBLE);
                tvDeptAmount.setVisibility(View.VISIBLE);
                String tip = getString(R.string.lable_debt_money, debtAmountStr);
                SpanUtils.with(tvDeptAmount)
                        .append(tip)
                        .setClickSpan(new ClickLineSpan(this) {
                            @Override
                            public void onClick(@NonNull View widget) {
                                // The debt link does nothing without a local consumer record.
                                if (consumer == null) {
                                    return;
                                }
                                Long settleConsumerId = getSettleConsumerId();
                                String settleConsumerName = getSettleConsumerName();
                                // Here the name falls back when it is empty, while the id falls
                                // back when it is null.
                                Intent intent = PaidBillActivity.getPaidBillIntent(SaleBillActivity.this, String.valueOf((settleConsumerId == null ? consumer.getId() : settleConsumerId)), (StringUtils.isEmpty(settleConsumerName) ? consumer.getName() : settleConsumerName));
                                // A null intent means the user lacks the right to view paid bills.
                                if (intent == null) {
                                    showToast(R.string.no_paid_bill_right);
                                } else {
                                    startActivityForResult(intent, REQUEST_CODE_PAID_BILL);
                                }
                            }
                        }).create();
            } else {
                tvDeptAmount.setVisibility(View.GONE);
            }

            if (this.saleBill != null) {
                salebillid.setText(this.saleBill.getBillNo());
            } else {
                salebillid.setText("");
                salebilldate.setText("");
            }
        }
        return isBalanceLessThanPrePayAmount;
    }

    /**
     * Returns "" for a null reply, a null debt, the Double.MIN_VALUE marker or zero. Otherwise it
     * returns the formatted amount.
     */
    private String getDebtAmountStr(SaleBillService.GetConsumerMoreRetData ret) {
        if (ret == null) {
            return "";
        }
        String debtAmountStr = "";
        Double debtAmount = ret.getDebtAmount();
        if (debtAmount != null && !Utils.isTwoDoubleEquals(debtAmount, Double.MIN_VALUE)
                && !Utils.isZero(debtAmount)) {
            debtAmountStr = NumberUtils.formatMin2WithSeparator(debtAmount);
        }
        return debtAmountStr;
    }

    // 显示票据编号和日期
    private void setBillDateAndBillNo() {
        // Submitted, audited and server-side states lock editing and keep the stored work time.
        // Any other state stamps today's date, and also persists it when the bill already has a
        // local row (non-null lid).
        if (this.saleBill.getState().intValue() == Constants.BillState.AUDIT.getValue()
                || this.saleBill.getState().intValue() == Constants.BillState.SUBMIT.getValue()
                || this.saleBill.getState().intValue() == Constants.BillState.SERVER_AUDIT.getValue()
                || this.saleBill.getState().intValue() == Constants.BillState.SERVER_UNAUDIT.getValue()) {
            this.isSupportModify = false;
            // 已提交或审核的单据显示订单编号
            this.salebillid.setText(this.saleBill.getOrderBillNo());
            // 设置工作日期
            salebilldate.setText(this.saleBill.getWorkTime());
        } else {
            // 设置工作日期
            Date todayDate = Utils.getTodayDate();
            salebilldate.setText(Utils.parseDate(todayDate, "yyyy-MM-dd"));
            this.saleBill.setWorkTime(Utils.parseDate(todayDate, "yyyy-MM-dd HH:mm:ss"));
            // 已保存到本地的单据同步更新
            if (this.saleBill.getLid() != null) {
                DaoSessionUtil.getDaoSession().getSaleBillDao().update(this.saleBill);
            }
        }
        // 设置票据编号
        this.salebillid.setText(this.saleBill.getBillNo());
    }

    /**
     * 是否获取预收款
     */
    private boolean isGetAccountMoney() {
        // Only normal, rejected and order bills fetch account money. Even then it needs a new
        // bill, a null or draft state, or a bill-summary bill not yet approved that this user may
        // approve.
        if (Constants.BillType.NORMAL.getValue() == this.billType
                || Constants.BillType.REJECTED.getValue() == this.billType
                || Constants.BillType.ORDER.getValue() == this.billType) {
            if (saleBill == null) {
                return true;
            } else if (saleBill.getState() == null
                    || Constants.BillState.DRAFT.getValue() == saleBill.getState().intValue()) {
                return true;
            } else if (isBillSummary() && saleBill.getApproveFlag() == 0
                    && RightManger.getInstance(this).hasApproveRight(billType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取用户欠款余额
     */
    @SuppressLint("HandlerLeak")
    private void getConsumerLoanLeftAmount() {
        long consumerId = getConsumerId();
        // A non-positive id means no customer is chosen, so the loan line is hidden.
        if (consumerId <= 0) {
            tvNoBackAmount.setVisibility(View.GONE);
            return;
        }
        BillService.getInstance().getConsumerLoanLeftAmount(consumerId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 6000 carries the remaining loan amount as a boxed double in obj. 6001 is a
                    // failure and just hides the line.
                    case 6000: {
                        double amount = (double) msg.obj;
                        // An exact zero means nothing is owed, so the line stays hidden.
                        if (amount == 0) {
                            tvNoBackAmount.setVisibility(View.GONE);
                        } else {
                            updateLoanLeftAmount(amount);
                        }
                        break;
                    }
                    case 6001: {
                        tvNoBackAmount.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    private void updateLoanLeftAmount(double amount) {
        headerFirstRow.setVisibility(View.VISIBLE);
        tvNoBackAmount.setVisibility(View.VISIBLE);
        String toast = getString(R.string.lable_loan_left, NumberUtils.formatMin2WithSeparator(amount));
        SpanUtils.with(tvNoBackAmount)
                .append(toast)
                .setClickSpan(new ClickLineSpan(this) {
                    @Override
                    public void onClick(@NonNull View widget) {
                        // Opening the loan summary needs view rights on loan bills.
                        if (!RightManger.getInstance().hasViewRight(Constants.BillType.LOAN_BILL.getValue())) {
                            showToast(R.string.tip_no_right_loan_bill);
                            return;
                        }
                        // The summary range runs from a fixed start date to today.
                        BillSummaryActivity.openFromLoanLeft(SaleBillActivity.this, getConsumerId(), "2020-08-01",
                                DateUtils.parseDate(new Date(), "yyyy-MM-dd"));
                    }
                }).create();
    }

    /**
     * 获取客户账户金额
     */
    @SuppressLint("HandlerLeak")
    private void doGetAccountMoney(final boolean forSubmit) {
        try {
            // When this is false no request is sent, so in submit mode no save dialog comes from
            // this method.
            if (isGetAccountMoney()) {
                SaleBillService.getInstance().getAccountMoney(getConsumerId(),
                        getSettleIdFromTag(), new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                if (forSubmit) {
                                    dismissProgressDialog();
                                }
                                switch (msg.what) {
                                    case 3: {
                                        getConsumerMoreRetData = (SaleBillService.GetConsumerMoreRetData) msg.obj;
                                        if (forSubmit) {
                                            if (doShowAccountMoney(getConsumerMoreRetData, true)) {
                                                // 预收款余额不足
                                                showToast(R.string.nagetive_pre_pay);
                                            } else if (StringUtils.isNotEmpty(getConsumerMoreRetData.getExceedMaxDebtDaysStr())) {
                                                //超过最大欠款天数
                                                showToast(getConsumerMoreRetData.getExceedMaxDebtDaysStr());
                                            } else {
                                                showSaveDialog(false);
                                            }
                                        } else {
                                            doShowAccountMoney(getConsumerMoreRetData, false);
                                            if (StringUtils.isNotEmpty(getConsumerMoreRetData.getExceedMaxDebtDaysStr())) {
                                                //超过最大欠款天数
                                                showToast(getConsumerMoreRetData.getExceedMaxDebtDaysStr());
                                            }
                                        }
                                        break;
                                    }
                                    // Integer.MIN_VALUE and 4 are handled as one failure case.
                                    case Integer.MIN_VALUE:
                                    case 4: {
                                        if (forSubmit) {
                                            showSaveDialog(true);
                                            // This return skips removeMessages at the end of
                                            // handleMessage; the other paths reach it.
                                            return;
                                        }
                                        if (SaleBillActivity.this.salebillid != null) {
                                            if (SaleBillActivity.this.saleBill != null) {
                                                SaleBillActivity.this.salebillid.setText(SaleBillActivity.this.saleBill.getBillNo());
                                            } else {
                                                SaleBillActivity.this.salebillid.setText("");
                                                SaleBillActivity.this.salebilldate.setText("");
                                            }
                                        }
                                        // Without a server reply the available debt is worked out
                                        // from the local consumer record. If the record is
                                        // missing, the cached preference keys are left as they
                                        // were.
                                        final Consumer consumer = SaleBillActivity.this.consumerDao.queryById(SaleBillActivity.this.getConsumerId());
                                        if (consumer != null) {
                                            double debtAmount = consumer.getDebtAmount();
                                            String maxDebtAmount = consumer.getMaxDebtAmount();
                                            // An empty limit or the literal text "null" means no
                                            // limit, so both cached keys are cleared together.
                                            if (StringUtils.isEmpty(maxDebtAmount) || maxDebtAmount.toLowerCase().equals("null")) {
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                                break;
                                            }
                                            try {
                                                double maxDebt = Utils.parseDouble(maxDebtAmount);
                                                // A negative limit or the Double.MIN_VALUE "no
                                                // value" marker also clears the cache. Example:
                                                // limit 5000 and debt 1200 store 3800 under
                                                // consumerAvailableDebt, paired with this consumer's
                                                // id.
                                                if (maxDebt >= 0 && !Utils.isTwoDoubleEquals(debtAmount, Double.MIN_VALUE)) {
                                                    double settleDebt = Utils.subtract(maxDebt, debtAmount);
                                                    SharedPreferenceUtil.putString(MainApplication.getContext(), "consumerAvailableDebt", String.valueOf(settleDebt));
                                                    SharedPreferenceUtil.putString(MainApplication.getContext(), "debtConsumerId", String.valueOf(SaleBillActivity.this.getConsumerId()));
                                                } else {
                                                    SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                                    SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                                }
                                            } catch (NumberFormatException e) {
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                            }
                                        }
                                        break;
                                    }
                                    default: {
                                        if (forSubmit) {
                                            showSaveDialog(true);
                                            return;
                                        }
                                        break;
                                    }
                                }
                                // Drops any still queued message with the same what and obj, so
                                // one reply is not handled twice.
                                this.removeMessages(msg.what, msg.obj);
                            }
                        });
            }
        } catch (Exception ex) {
            Log.e("SaleBillActivity", "error = " + ex.getMessage());
        }
    }

    /**
     * 加载销售明细
     */
    private List<SaleBillDetail> doLoadSaleBillDetails() {
        if (this.listSaleBillDetails == null) {
            this.listSaleBillDetails = new ArrayList<>();
        }
        if (this.isBillSummary() || this.isBillDeliver() || isTransformOrder()) {
            if (isBillDeliverUnSignOrder()) {
                SaleBill otherSaleBill = (SaleBill) getIntent().getSerializableExtra("otherSaleBill");
                this.saleBill.setOrderBillId(otherSaleBill.getOrderBillId());
                this.saleBill.setOrderBillNo(otherSaleBill.getOrderBillNo());
                this.saleBill.setRemark(otherSaleBill.getRemark());

                this.saleBill.setDeptid(otherSaleBill.getDeptid());
                this.saleBill.setDeptName(otherSaleBill.getDeptName());
                this.saleBill.setWorkOperPhone(otherSaleBill.getWorkOperPhone());
                this.saleBill.setWorkOperName(otherSaleBill.getWorkOperName());
                this.saleBill.setCouponAmount(otherSaleBill.getCouponAmount());
                final List<SaleBillDetail> dbList = this.saleBillDetailDao.loadByLbillId(saleBill.getLid());
                if (dbList != null) {
                    // addAll appends to whatever the list already holds.
                    listSaleBillDetails.addAll(dbList);
                    setPromotionDetail();
                }
            } else {
                this.listSaleBillDetails = this.saleBill.getDetails();
            }
        } else {
            // 查本地数据库
            final List<SaleBillDetail> dbList = this.saleBillDetailDao.loadByLbillId(saleBill.getLid());
            if (dbList != null) {
                listSaleBillDetails.addAll(dbList);
                setPromotionDetail();
            }
        }
        return this.listSaleBillDetails;
    }

    /**
     * Attaches promotion data only to details that have an attachment number. It is looked up by
     * bill number plus that number, and the same object is set in both promotion fields.
     */
    private void setPromotionDetail() {
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            return;
        }

        for (SaleBillDetail detail : listSaleBillDetails) {
            if (detail.getDetailAttachmentNum() != null) {
                SalePromotionDetail promotion = salePromotionDetailDao.getByDetailAttachmentNumAndNo(detail.getBillNo(), detail.getDetailAttachmentNum());
                if (promotion != null) {
                    detail.setpDetail(promotion);
                    detail.setSalePromotionDetail(promotion);
                }
            }
        }
    }


    private void initSetDataToForm() {

        // A new bill has nothing to fill in. It loads only the default warehouse, the account
        // balance and the loan left, then stops.
        if (saleBill == null) {
            initWare(null);
            doGetAccountMoney(false);
            getConsumerLoanLeftAmount();
            return;
        }
        //微信单据 已支付时显示已支付账户,否则显示未收款
        if (isOnlinePay() && hasOnlinePayed() && isBillSummary() && !StringUtils.isEmpty(saleBill.getWechatAccountId())) {
            Account account = accountDao.getPayAccounts(Utils.parseLong(saleBill.getWechatAccountId()));// 获取账户信息
            if (account != null) {
                saleBill.setPay1AccountType(account.getType());
            }

            //只修改支付账户Id，名称，支付金额，单据统计的时候，会自动加到已收款上
            saleBill.setPay1AccountName(saleBill.getWechatAccountName());
            saleBill.setPay1AccountId(Utils.parseLong(saleBill.getWechatAccountId()));
            saleBill.setPay1Amount(saleBill.getWechatAmount());
        } else if (isOnlinePay() && !hasOnlinePayed()) {
            //微信单据 未支付 单据支付Id为空
            saleBill.setPay1AccountName(getString(R.string.lable_unpaid_account));
            saleBill.setPay1AccountType("");
            saleBill.setPay1Amount(saleBill.getLeftAmount());
            saleBill.setPay1AccountId(0L);
        }
        // 如果是微信账单，并且未支付
        if (isOnlinePay() && !hasOnlinePayed()) {
            TextView tvNavigatorBarSmall = (TextView) findViewById(R.id.navbar_title_text_small);
            tvNavigatorBarSmall.setVisibility(View.VISIBLE);
            tvNavigatorBarSmall.setText(getString(R.string.text_sale_bill_no_pay));
        }
        setBillDateAndBillNo();

        //设置结算客户
        refreshSettleConsumerInfo(saleBill.getSettleConsumerId(), saleBill.getSettleConsumerName());

        initBillWorkInfo();

        //客户信息
        initConsumer(getConsumerId());

        // 提醒客户点击备注
        alertConsumerShowRemark();

        getPresentGoodsData();
        // Unsigned or transformed orders get their warehouse through the presenter. Other bills
        // use the warehouse stored on the bill.
        if (isUnSignOrTransformOrder())
        {
            mPresenter.getWareHouseInfo(saleBill, billType);
        } else {
            initWare(saleBill.getWarehouseId());
        }
        //加载客户的余额
        doGetAccountMoney(false);
        // 获取客户的剩余欠款
        getConsumerLoanLeftAmount();

        // 送货人
        tvSelectDeliveryman.setText(saleBill.getDeliverName());

        //表格数据
        List<SaleBillDetail> listSaleBillDetails = doLoadSaleBillDetails();
        //更新界面
        if (listSaleBillDetails != null) {
            adapter.setDataList(listSaleBillDetails);
            adapter.notifyDataSetChanged();
            preCheckStock();
        }
        heji.setText(Utils.formatMoney(saleBill.getTotalAmount()));
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.REJECTED.getValue()) {
            qk.setText(Utils.formatMoney(saleBill.getNowLeftAmount()));
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            // Must run before showDiscountInfo, which reads nowDiscountAmount for orders.
            saleBill.setNowDiscountAmount(saleBill.getDiscountAmount());
        }
        showDiscountInfo();

        //订单储值账户
        if (saleBill.getPreOrderAccountId() != null && billType == Constants.BillType.NORMAL.getValue()) {
            hhTv.setVisibility(View.VISIBLE);
            hh.setVisibility(View.VISIBLE);

            hh.setText(Utils.formatMoney(saleBill.getPreOrderAmount()));
            hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
            hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);

            // The total area switches to vertical whenever an extra amount row is shown, so the
            // rows stack.
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        //订单在账单列表显示时, 原支付账户移到第二支付账户, 第一支付账户显示未收款
        if (billType == Constants.BillType.ORDER.getValue() && isBillSummary() && !isOnlinePay()) {
            saleBill.setPay2AccountName(saleBill.getPay1AccountName());
            saleBill.setPay2AccountType(saleBill.getPay1AccountType());
            saleBill.setPay2Amount(saleBill.getPay1Amount());
            saleBill.setPay2AccountId(saleBill.getPay1AccountId());

            //只修改支付账户Id，名称，支付金额，单据统计的时候，会自动加到已收款上
            saleBill.setPay1AccountName(getString(R.string.lable_unpaid_account));
            saleBill.setPay1AccountType("");
            saleBill.setPay1Amount(saleBill.getLeftAmount());
            // 这里明确告诉是普通收款账户，以免误用账户Id 查询和没有账户Id
            saleBill.setPay1AccountId(0L);

        }

        //现金
        if (StringUtils.isNotEmpty(saleBill.getPay1AccountName())) {
            setPayAccountName();
            xianjin.setText(Utils.formatMoney(saleBill.getPay1Amount()));
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay1AccountId());
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay1AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        if (StringUtils.isNotEmpty(saleBill.getPay2AccountName())) {

            tvPay2Lable.setVisibility(View.VISIBLE);
            tvPay2Num.setVisibility(View.VISIBLE);

            String string = getString(R.string.lable_pay, saleBill.getPay2AccountName());
            tvPay2Lable.setText(string);

            tvPay2Num.setText(Utils.formatMoney(saleBill.getPay2Amount()));
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPay2AccountId());
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, saleBill.getPay2AccountType());
            llTotal.setOrientation(LinearLayout.VERTICAL);
        }

        //设置结算方式
        setSettleMethodText(saleBill.isMonthlySettle());

        //计算预订款累计
        countPreOrderAmount();
        //总账展示
        countBillTotal();

        //明细条数  总数量
        doLoadTotalquantity();

        updateRemarkState();
        setPayViewVisible();

        updatePayInfo();

    }


    private void showDiscountInfo() {
        // Bills that are not orders show nowDiscountAmount as it is, and "0.00" when it is null or
        // zero.
        if (billType != Constants.BillType.ORDER.getValue()) {
            if (saleBill.getNowDiscountAmount() != null && saleBill.getNowDiscountAmount() != 0.0) {
                yh.setText(NumberUtils.formatMin2(saleBill.getNowDiscountAmount()));
            } else {
                yh.setText("0.00");
            }
            return;
        }

        double saleDisAmout = 0.0;
        if (saleBill.getNowDiscountAmount() != null) {
            saleDisAmout = saleBill.getNowDiscountAmount();
        }

        // For orders, the red envelope and coupon have their own rows, so they are taken out of
        // the plain discount. For example, 10.00 - 3.00 - 2.00 shows 5.00.
        double oldSaleDivAmount = saleDisAmout - saleBill.getUseRedEnvelopeAmount() - saleBill.getCouponAmount();
        if (oldSaleDivAmount != 0.0) {
            yh.setText(NumberUtils.formatMin2(oldSaleDivAmount));
        } else {
            yh.setText("0.00");
        }

        if (saleBill.getUseRedEnvelopeAmount() > 0) {
            labelRedEnvelope.setVisibility(View.VISIBLE);
            tvRedEnvelope.setVisibility(View.VISIBLE);
            tvRedEnvelope.setText(NumberUtils.formatMin2(saleBill.getUseRedEnvelopeAmount()));
        } else {
            labelRedEnvelope.setVisibility(View.GONE);
            tvRedEnvelope.setVisibility(View.GONE);
            tvRedEnvelope.setText("0.00");
        }

        if (saleBill.getCouponAmount() > 0) {
            labelCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText(NumberUtils.formatMin2WithSeparator(saleBill.getCouponAmount()));
        } else {
            labelCoupon.setVisibility(View.GONE);
            tvCoupon.setVisibility(View.GONE);
            tvCoupon.setText("0.00");

        }
    }


    /**
     * @description: 自动把listView滚动到底部
     */
    private void scrollToBottom() {
        // The last row is marked as selected before the list jumps to the end.
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
        preCheckStock();
    }

    private void initDao() {
        DaoSession daoSession = DaoSessionUtil.getDaoSession();
        saleBillDao = daoSession.getSaleBillDao();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        warehouseDao = daoSession.getWarehouseDao();
        accountDao = daoSession.getAccountDao();
        goodsDao = daoSession.getGoodsDao();
        salePromotionDetailDao = daoSession.getSalePromotionDetailDao();
        // 获取现金默认账户
        Account defaultAccount = accountDao.getCashDefaultAccount();
        // With no cash default account, the default account fields stay null.
        if (defaultAccount != null) {
            defaultAccountName = defaultAccount.getName();
            defaultAccountID = defaultAccount.getId();
            defaultAccountType = defaultAccount.getType();
        }
        // 获取预付款账户
        Account preOrderAccount = accountDao.getPreOrderDefaultAccount();
        // With no pre-order account, the name is empty so the screen shows a blank, and the id and
        // type stay null.
        if (preOrderAccount == null) {
            //为了界面显示空
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;

        } else {
            defaultPreOrderAccountName = preOrderAccount.getName();
            defaultPreOrderAccountID = preOrderAccount.getId();
            defaultPreOrderAccountType = preOrderAccount.getType();
        }

        goodsPricePlanDao = daoSession.getGoodsPricePlanDao();
        consumerDao = daoSession.getConsumerDao();
    }


    /**
     * 设置输入框是否可编辑
     *
     * @param view 输入框
     * @param type 是否只读
     */
    public void setEditTextReadOnly(TextView view, boolean type) {
        // Only an EditText is changed; other text views are left as they are.
        if (view instanceof EditText) {
            //设置只读
            if (type) {
                view.setCursorVisible(false);
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
            } else {
                //设置能编辑
                view.setCursorVisible(true);
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
            }

        }
    }

    /**
     * 判断是否使用预订款，要分单据的类型，订单或销售单据都可以使用
     *
     * @param orderGoods 订单商品
     * @return 可以使用预订款标记
     */
    private boolean isPreOrder(OrderGoods orderGoods) {
        // Pre-order money applies only to normal bills and orders, and only while the order goods
        // still have a quantity above zero left.
        return (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue())
                && orderGoods != null && orderGoods.getLeftQuantity() > 0;
    }


    public GoodsDao getGoodsDao() {
        return goodsDao;
    }


    @Override
    public SaleBillContract.PresenterInterface getmPresenter() {
        return mPresenter;
    }

    /**
     * 修改商品
     */
    public void doModGood(SaleBillDetail adaptersaleBillDetail) {
        adapter.notifyDataSetChanged();
        preCheckStock();
        insertOrReplaceSaleBillDetail(adaptersaleBillDetail);
        countAmmount();
        doLoadTotalquantity();
    }

    /**
     * 删除商品,
     */
    private void doDelGood() {
        // -1 means no row is selected.
        if (curModifyPosition == -1) {
            return;
        }
        // When the position equals the list size, the list no longer matches the screen. The page
        // closes so it can be loaded again.
        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty() || listSaleBillDetails.size() == curModifyPosition) {
            printOpLog("删除商品->明细行数据异常,需要关闭界面重新加载");
            finish();
            return;
        }
        SaleBillDetail saleBillDetailRemove = listSaleBillDetails.get(curModifyPosition);
        if (saleBillDetailRemove == null) {
            return;
        }
        Long removeLid = saleBillDetailRemove.getLid();
        printOpLog("删除商品->" + saleBillDetailRemove.getGoodsName() + "," + saleBillDetailRemove.getBillNo());

        //删除数据库
        deleteSaleBillDetail(removeLid);

        //界面列表删除
        listSaleBillDetails.remove(curModifyPosition);

        // 绑定促销活动的单据
        Long detailAttachmentNum = saleBillDetailRemove.getDetailAttachmentNum();
        // Promotion rows tied to this line are removed only when the line has an attachment number
        // above zero.
        if (detailAttachmentNum != null && detailAttachmentNum > 0) {
            salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
        }

        //清空位置，设置刷新
        adapter.setSelectItem(null);
        adapter.notifyDataSetChanged();
        preCheckStock();
        countPreOrderAmount();
        countAmmount();

        insertOrReplaceSaleBill();
        doLoadTotalquantity();
    }

    // 找到需要在订单中参与本次扣款的货品信息
    private String findOrderGoods(List<OrderGoods> resps) {
        //过滤未选择预订款的订单记录
        Map<Long, Integer> map = new HashMap<Long, Integer>();
        String str = null;
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0 &&
                resps != null && resps.size() > 0) {
            //如果订单中有相同的商品，则需要合并预订款点款明细
            for (int i = 0; i < listSaleBillDetails.size(); i++) {
                if (listSaleBillDetails.get(i).isPreOrder()) {
                    Long goodsId = listSaleBillDetails.get(i).getGoodsId();
                    if (map.containsKey(goodsId))
                        continue;
                    map.put(goodsId, 1);
                }

            }
            List<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();
            Map<Long, Boolean> mapAdd = new HashMap<Long, Boolean>();
            for (Map.Entry<Long, Integer> entry : map.entrySet()) {
                Goods goods = goodsDao.load(entry.getKey());
                OrderGoods od = new OrderGoods();
                od.setLeftQuantity(0.0);
                // The left quantities of every order entry for the goods, or for its parent goods,
                // are added up. For example, 2 + 3 gives 5.
                for (OrderGoods g : resps) {
                    //商品自己的订单或拆零商品的基本单位母商品的订单
                    if (entry.getKey().equals(g.getGoodsId())
                            || (goods.getParentId() != null &&
                            goods.getParentId().equals(g.getGoodsId()))) {
                        od.setGoodsName(g.getGoodsName());
                        od.setGoodsId(g.getGoodsId());
                        od.setLeftQuantity(Utils.addTwoDouble(od.getLeftQuantity(), g.getLeftQuantity()));
                    }

                }
                String qe = Utils.parseQuantityWithUnit(od.getLeftQuantity(), goods.getUnitFactor(), goods.getMidUnitFactor(),
                        goods.getBaseUnitName(), goods.getPkgUnitName(), goods.getMidUnitName());
                od.setDisplayLeftQuantity(qe);

                // Two detail goods that share one parent resolve to the same order goods id. Only
                // the first is kept, so the parent's quantity is not listed twice.
                if (mapAdd.get(od.getGoodsId()) != null && mapAdd.get(od.getGoodsId()))
                    continue;
                mapAdd.put(od.getGoodsId(), true);
                orderGoodsList.add(od);
            }
            str = gson.toJson(orderGoodsList);
        }
        return str;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        KeyboardUtils.hideSoftInput(this);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据明细行得到同促销活动生成的所有明细
     *
     * @param saleBillDetails 明细列表
     * @param adaptersaleBillDetail 明细行
     */
    private List<SaleBillDetail> getPromotionDetailsByAttachmentNum(List<SaleBillDetail> saleBillDetails, SaleBillDetail adaptersaleBillDetail) {
        List<SaleBillDetail> result = new ArrayList<>();
        if (saleBillDetails == null || saleBillDetails.isEmpty()
                || adaptersaleBillDetail == null
                || adaptersaleBillDetail.getpDetail() == null
                || adaptersaleBillDetail.getpDetail().getPromotionSeq() == null) {
            return result;
        }

        for (SaleBillDetail saleBillDetail : saleBillDetails) {
            if (saleBillDetail.getpDetail() == null || saleBillDetail.getpDetail().getPromotionSeq() == null) {
                continue;
            }
            if (saleBillDetail.getpDetail().getPromotionSeq().equals(adaptersaleBillDetail.getpDetail().getPromotionSeq())) {
                result.add(saleBillDetail);
            }
        }
        return result;
    }


    /**
     * 长按删除赠品要给出提示
     */
    private void showDelSalebillDetailDialogForLongPress() {
        DialogHelper.showDialog(SaleBillActivity.this, getString(R.string.msg_del_salebill_detail_long_press), new DialogChooseView.ClickListener() {
            @Override
            public void onClick(DialogChooseView dialogChooseView) {
                deletePromotionGoods();
            }
        });
    }

    /**
     * 删除赠品
     */
    private void deletePromotionGoods() {
        Long detailAttachmentNum = saleBillDetailTemp.getDetailAttachmentNum();

        // In the summary view, lines are removed from the list only. Nothing is written to the
        // database.
        if (isBillSummary()) {

            List<SaleBillDetail> saleBillDetailsTemp = getPromotionDetailsByAttachmentNum(listSaleBillDetails, saleBillDetailTemp);
            //移除所有促销提供的赠送的商品
            listSaleBillDetails.removeAll(saleBillDetailsTemp);
            if (listSaleBillDetails.contains(saleBillDetailTemp)) {
                listSaleBillDetails.remove(saleBillDetailTemp);
            }

            adapter.setDataList(listSaleBillDetails);
            adapter.notifyDataSetChanged();
            preCheckStock();
            countPreOrderAmount();
            countAmmount();
            doLoadTotalquantity();

        } else {
            // 删除促销明细行，返回对应赠送明细的关联号
            List<Long> longs = salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
            if (longs != null && longs.size() > 0) {
                //删除对应的明细
                saleBillDetailDao.deleteByDetailAttachmentNum(longs);
                //重新加载明细
                listSaleBillDetails = saleBillDetailDao.loadByLbillId(saleBill.getLid());
                adapter.setDataList(listSaleBillDetails);
                adapter.notifyDataSetChanged();
                preCheckStock();
                countPreOrderAmount();
                countAmmount();
                doLoadTotalquantity();

            } else if (isBillDeliverUnSignOrder()) //如果是保存为未签收送货单
            {
                //没有促销明细时不处理
                if (saleBillDetailTemp.getSalePromotionDetail() == null) return;
                Long id = saleBillDetailTemp.getSalePromotionDetail().getPromotionSeq();
                List<Long> removeSeqs = new ArrayList<Long>();
                // With a promotion sequence, every line of that promotion is collected. Without
                // one, only this line's own attachment number is used.
                if (id != null) {
                    for (SaleBillDetail adapterSaleBillDetail : listSaleBillDetails) {
                        SalePromotionDetail salePromotionDetail = adapterSaleBillDetail.getSalePromotionDetail();
                        if (salePromotionDetail != null && salePromotionDetail.getPromotionSeq() != null &&
                                salePromotionDetail.getPromotionSeq().longValue() == id.longValue()) {
                            removeSeqs.add(salePromotionDetail.getDetailAttachmentNum().longValue());

                        }
                    }
                } else {
                    if (saleBillDetailTemp.getDetailAttachmentNum() != null)
                        removeSeqs.add(saleBillDetailTemp.getDetailAttachmentNum());
                }
                // Nothing to remove, so the list and the totals stay as they are.
                if (removeSeqs.isEmpty()) return;
                Iterator<SalePromotionDetail> iterator = saleBill.getPromotionDetails().iterator();
                while (iterator.hasNext()) {
                    SalePromotionDetail each = iterator.next();
                    if (removeSeqs.contains(each.getDetailAttachmentNum().longValue())) {
                        iterator.remove();
                    }
                }

                Iterator<SaleBillDetail> saleBillDetailIterator = listSaleBillDetails.iterator();
                while (saleBillDetailIterator.hasNext()) {
                    SaleBillDetail each = saleBillDetailIterator.next();
                    if (removeSeqs.contains(each.getDetailAttachmentNum().longValue())) {
                        saleBillDetailIterator.remove();
                    }
                }

                adapter.setDataList(listSaleBillDetails);
                adapter.notifyDataSetChanged();
                preCheckStock();
                countPreOrderAmount();
                countAmmount();
                doLoadTotalquantity();
            }
        }
    }

    private static class NegativePriceWatcher implements TextWatcher {
        /**
         * matches() needs the whole text to fit one branch: an optional leading minus, digits,
         * then at most one dot and more digits. "-0.5" fits, ".5" and "1-2" do not.
         */
        private String regex = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";
        private String start_regex = "^\\-|\\d$";//单独的负号或单个数字直接放行
        private EditText mEditText;

        public NegativePriceWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String text=mEditText.getText().toString();
            // setText inside this callback fires the watcher again, so an invalid entry loses one
            // trailing character per pass until the text matches or is empty. A lone "-" or a
            // single digit is let through so a number can be started. Examples: "-" and "7" pass,
            // "-12.5" and "3." pass, "1.2." is cut to "1.2".
            if (StringUtils.isNotEmpty(text)&&StringUtils.isNotEmpty(text)&&!text.matches(start_regex)){
                if (!text.matches(regex)){
                    text = text.substring(0,
                            text.length() - 1);
                    mEditText.setText(text);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 显示删除明细对话框
     */
    private void showDelSalebillDetailDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doDelGood();
            }
        });
        final AlertDialog mAddGoodsDialog = alertDialogBuilder.create();
        mAddGoodsDialog.setMessage(getString(R.string.msg_del_salebill_detail));
        mAddGoodsDialog.show();
        // getButton only returns the buttons after show(), so the colours are set afterwards.
        mAddGoodsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor((this), R.color.titleback));
        mAddGoodsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor((this), R.color.titleback));
    }

    /**
     * 移除支付账号信息
     */
    private void removeAccountInfo() {
        // Clears the account id and type on both pay rows so an earlier selection is not saved
        // with the new amounts.
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
    }


    /**
     * billType must already be set, because the debt and remark dialogs read it once while being
     * built here.
     */
    private void initDialog() {
        initPayDialog();
        initDebtDialog();
        initDiscountDialog();
        initRemarkDialog();
        initAddRemarkDialog();
        initSelectGoodDialog();
    }

    private void initPayDialog() {
        customDialog1View = LayoutInflater.from(this).inflate(R.layout.salebill_pay, null);
        final LinearLayout llPay1 = customDialog1View.findViewById(R.id.ll_pay1);
        final LinearLayout llPay2 = customDialog1View.findViewById(R.id.ll_pay2);
        viewNum = customDialog1View.findViewById(R.id.et_num);
        etPay2Num = customDialog1View.findViewById(R.id.et_pay2_num);
        setPayInputType();
        customDialog1 = new CustomDialogSingleton(this, R.string.text_input_pay_amount, customDialog1View, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View v, AlertDialog alertDialog) {
                // A null, empty or "0" customer tag means no customer is chosen. Every amount and
                // remark dialog refuses to save in that case.
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                if (llPay1.getVisibility() == View.VISIBLE && TextUtils.isEmpty(viewNum.getText())) {
                    showToast(R.string.text_input_amount);
                    return;
                }
                if (llPay2.getVisibility() == View.VISIBLE && TextUtils.isEmpty(etPay2Num.getText())) {
                    showToast(R.string.text_input_amount);
                    return;
                }

                // Order bills drop any chosen account ids and types before their pay value is
                // recomputed.
                if (billType == Constants.BillType.ORDER.getValue()) {
                    removeAccountInfo();
                    setPayAccounValueInOrder();
                } else {
                    setPayAccounValueInNoneOrder();
                }

                // Each dialog passes its own code: pay 0, discount 1, debt 2.
                changeVal(CHANAGE_TYPE_0);
                alertDialog.dismiss();
                insertOrReplaceSaleBill();
            }
        });
        customDialog1.initCustomDialog().setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.text_button_mod_pay), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoSelectPayAccountActivity();
            }
        });
    }


    /**
     * 设置支付帐号名称。
     */
    private void setPayAccountName() {
        // Order bills without online payment take their label from the service. All other bills
        // use the first pay account name and fall back to cash when it is empty.
        if (billType == Constants.BillType.ORDER.getValue() && !isOnlinePay()) {
            SaleBillService.getInstance().setPayNameOnOrderBill(xianjinTv);
        } else {
            String payAccountName = saleBill.getPay1AccountName();
            if (StringUtils.isEmpty(payAccountName)) {
                payAccountName = "现金";
            }

            xianjinTv.setText(getString(R.string.lable_pay, payAccountName));

        }
    }

    private void setPayAccounValueInOrder() {
        TextView tv3 = customDialog1View.findViewById(R.id.tv_pay1_label);
        tvPay2Lable.setText(getString(R.string.lable_pay, tv3.getText()));

        SaleBillService.getInstance().countPayMoneyOnOrderBill(viewNum, payView);
        tvPay2Lable.setVisibility(View.VISIBLE);
        tvPay2Num.setVisibility(View.VISIBLE);
    }

    /**
     * 设置非订单的支付信息
     */
    private void setPayAccounValueInNoneOrder() {
        TextView tv1 = customDialog1View.findViewById(R.id.tv_pay1_label);
        TextView tv2 = customDialog1View.findViewById(R.id.tv_pay2_label);
        double v = Utils.parseDouble(viewNum.getText().toString());
        double v2 = Utils.parseDouble(etPay2Num.getText().toString());

        // A PAY_ACCOUNT_MONEY tag marks a prepayment account and holds its balance. Unless
        // negative prepayment is allowed, paying more than the balance is refused. Example:
        // balance 100, entry 120 is rejected.
        if (viewNum.getTag(R.id.PAY_ACCOUNT_MONEY) != null && !(BillService.getInstance().isAllowNegativePrepayment()) && v > (Double) viewNum.getTag(R.id.PAY_ACCOUNT_MONEY)) {
            showToast(getString(R.string.msg_prepay_money_error));
            return;
        }
        if (etPay2Num.getTag(R.id.PAY_ACCOUNT_MONEY) != null && !(BillService.getInstance().isAllowNegativePrepayment()) && v2 > (Double) etPay2Num.getTag(R.id.PAY_ACCOUNT_MONEY)) {
            showToast(getString(R.string.msg_prepay_money_error));
            return;
        }
        removeAccountInfo();
        // The first pay row always takes the entered amount. An empty field parses through
        // Utils.parseDouble.
        xianjinTv.setText(getString(R.string.lable_pay, tv1.getText()));
        xianjin.setText(Utils.formatMoney(v));
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, viewNum.getTag(R.id.PAY_ACCOUNT_ID));
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, viewNum.getTag(R.id.PAY_ACCOUNT_TYPE));

        // An empty second amount hides the second pay row and clears its text so no old amount
        // stays on screen.
        if (TextUtils.isEmpty(etPay2Num.getText())) {
            tvPay2Lable.setVisibility(View.GONE);
            tvPay2Num.setVisibility(View.GONE);
            tvPay2Num.setText(null);
        } else {
            tvPay2Lable.setText(getString(R.string.lable_pay, tv2.getText()));
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, etPay2Num.getTag(R.id.PAY_ACCOUNT_ID));
            tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, etPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE));
            tvPay2Num.setText(Utils.formatMoney(v2));
            tvPay2Lable.setVisibility(View.VISIBLE);
            tvPay2Num.setVisibility(View.VISIBLE);
        }
    }


    /**************************************************end 支付******************************************************************/

    /**************************************************begin 欠款******************************************************************/
    private void initDebtDialog() {
        View debtView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum2 = debtView.findViewById(R.id.et_num);
        setDebtInputType(viewNum2);
        ViewUtils.setAmountRange(viewNum2);
        final TextView tvAvailableDebt = debtView.findViewById(R.id.tv_available_debt);
        customDialog2 = new CustomDialogSingleton(this, R.string.text_input_balance_amount, debtView, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View v, AlertDialog alertDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                // The debt value is checked for the customer's limit only on sales bills.
                if (TextUtils.isEmpty(viewNum2.getText())) {
                    showToast(R.string.text_input_amount);
                    return;
                }

                if (billType == Constants.BillType.NORMAL.getValue() && isValidDebt() == false) {
                    return;
                }

                double vDebt = Utils.parseDouble(viewNum2.getText().toString());
                double vHeJi = Utils.parseDouble(heji.getText().toString());
                // Without the discount right, debt may equal the total (within the double
                // tolerance) but not exceed it. Example: total 100, debt 100.00 passes, 150 is
                // refused.
                if (!RightManger.isButtonRight_discount(billType)) {
                    if (!Utils.isTwoDoubleEquals(vDebt, vHeJi)) {
                        if (vDebt > vHeJi) {
                            showToast(R.string.no_discount);
                            return;
                        }
                    }
                }

                qk.setText(Utils.formatMoney(vDebt));
                changeVal(CHANAGE_TYPE_2);
                alertDialog.dismiss();
                insertOrReplaceSaleBill();
            }
        });

        AlertDialog dialog = customDialog2.initCustomDialog();
        // Only sales bills refresh the debt input and the available-debt hint each time the dialog
        // opens. Other bill types keep whatever the field last held.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    resetDebtInput(viewNum2);
                    if (seCustomer.getTag() == null) {
                        return;
                    }
                    String consumerId = seCustomer.getTag().toString();
                    // A null result leaves the hint empty rather than showing a stale limit.
                    Double availableDebt = SaleBillService.getInstance().getAvailableDebt(consumerId);
                    if (availableDebt != null) {
                        tvAvailableDebt.setText(getString(R.string.text_consumer_debt_validate, String.valueOf(availableDebt)));
                    } else {
                        tvAvailableDebt.setText("");
                    }

                }
            });
        }
    }

    /**************************************************end 欠款******************************************************************/

    /**************************************************begin 优惠******************************************************************/
    private void initDiscountDialog() {
        View discountView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum3 = discountView.findViewById(R.id.et_num);
        setDiscountInputType(viewNum3);
        ViewUtils.setAmountRange(viewNum3);
        customDialog3 = new CustomDialogSingleton(this, R.string.text_input_youhui_amount, discountView, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View v, AlertDialog alertDialog) {
                // There is nothing to apply a discount to until the bill has been loaded.
                if (saleBill == null)
                    return;
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                String trim = viewNum3.getText().toString();
                if (TextUtils.isEmpty(trim)) {
                    showToast(R.string.text_input_amount);
                    return;
                }

                // The same pattern as NegativePriceWatcher. Checking it first means
                // Double.parseDouble below never sees text it cannot parse.
                String regex = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";
                if (!trim.matches(regex)) {
                    showToast(R.string.text_check_amount);
                    return;
                }

                double vDiscount = Double.parseDouble(viewNum3.getText().toString().trim());

                // Both totals add the red envelope and coupon amounts to the typed value, so the
                // field holds only the manual part. Example: red envelope 5, typed 10, coupon 3
                // gives 18.
                saleBill.setNowDiscountAmount(saleBill.getUseRedEnvelopeAmount() + vDiscount + saleBill.getCouponAmount());
                saleBill.setDiscountAmount(vDiscount + saleBill.getUseRedEnvelopeAmount() + saleBill.getCouponAmount());
                showDiscountInfo();

                changeVal(CHANAGE_TYPE_1);
                alertDialog.dismiss();
                insertOrReplaceSaleBill();
            }
        });
        customDialog3.initCustomDialog();
    }
    private void initAddRemarkDialog() {
        View discountView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum5 = discountView.findViewById(R.id.et_num);
        // An appended remark is limited to 32 characters.
        InputFilter[] filters = {new InputFilter.LengthFilter(32)};
        viewNum5.setFilters(filters);
        customDialog5 = new CustomDialogSingleton(this, R.string.text_input_remark, discountView, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View v, AlertDialog alertDialog) {
                if (TextUtils.isEmpty(viewNum5.getText())) {
                    showToast(R.string.text_input_remark);
                    return;
                } else {
                    addRemarkToServer(viewNum5.getText().toString());
                }

                alertDialog.dismiss();

            }
        });
        customDialog5.initCustomDialog();
    }

    private void addRemarkToServer(String remark) {
        // The append goes straight to the server, so it stops here when there is no network.
        if (!Utils.checkNetWork(SaleBillActivity.this)) {
            showToast(R.string.msg_net_iserr2);
            return;
        }
        // This local shadows the field. Sales bills send "XS", return bills "TH", and any other
        // type sends an empty string.
        String billType = "";
        String billId = "";
        if (this.billType == Constants.BillType.NORMAL.getValue()) {
            billType = "XS";
        } else if (this.billType == Constants.BillType.REJECTED.getValue()) {
            billType = "TH";
        }
        // Summary and delivery bills are addressed by id, and all others by serid.
        if (isBillSummary() || isBillDeliver()) {
            billId = String.valueOf(saleBill.getId());
        } else {
            billId = String.valueOf(saleBill.getSerid());
        }

        Map<String, String> params = new TreeMap<>();
        params.put("billId", billId);
        params.put("billType", billType);
        params.put("remark", remark);

        HttpUtils.post(Api.ACTION.APPEND_REMARK, params, new AbstractResult(SaleBillActivity.this) {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                super.onFailure(call, e);
            }

            @Override
            public void onResponse(ResultRsp response) {
                if (response.isResult()) {
                    // The server returns the full remark after the append, and it replaces the
                    // local one.
                    JSONObject data = (JSONObject) response.getRetData();
                    String jRemark = JsonUtils.getString(data, "remark", "");
                    saleBill.setRemark(jRemark);
                    // The local row is updated only for non-summary bills that already have a lid
                    // and a stored row. Otherwise only the screen shows the server's remark.
                    if (!isBillSummary()) {
                        if (saleBill.getLid() != null) {
                            SaleBill sb = saleBillDao.load(saleBill.getLid());
                            if (sb != null)
                                saleBillDao.update(saleBill);
                        }

                    }
                    rl_00012.setVisibility(View.VISIBLE);
                    tv_all_remark.setText(jRemark);
                    showToast("追加备注成功");

                } else {
                    showToast(response.getInfo());
                }
            }
        });

    }
    private void initRemarkDialog() {
        View remarkView = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum4 = remarkView.findViewById(R.id.et_num);
        // 销售单和退货单
        if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {
            InputFilter[] filters = {new InputFilter.LengthFilter(500)};
            viewNum4.setFilters(filters);
        } else {
            // 其他还是保留50个字数
            InputFilter[] filters = {new InputFilter.LengthFilter(50)};
            viewNum4.setFilters(filters);
        }

        customDialog4 = new CustomDialogSingleton(this, R.string.text_input_remark, remarkView, new CustomDialogSingleton.OnClickclistener() {
            @Override
            public void onClick(View v, AlertDialog alertDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                saleBill.setRemark(viewNum4.getText().toString());
                insertOrReplaceSaleBill();


                alertDialog.dismiss();

            }
        });
        customDialog4.initCustomDialog();
    }

    private void initSelectGoodDialog() {
        mAddGoodsDialogBuilder = new AlertDialog.Builder(SaleBillActivity.this);
        mAddGoodsDialogBuilder.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAddGoodsDialog.dismiss();
            }
        });
        mAddGoodsDialogBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SaleBillActivity.this, ViewGoodsFilesActivity.class);
                startActivity(intent);
            }
        });

    }

    private void gotoSelectPayAccountActivity() {
        // 29999: 选择支付账号的请求码
        startActivityForResult(SelectPayAccountsActivity.getSelectaPayAccountIntent(this, "", getConsumerMoreRetData != null ? gson.toJson(getConsumerMoreRetData.getAllPrepayList()) : ""), Constants.PAY_ACCOUNT_SELECT);
    }

    /**
     * Refills the debt field with the amount already on the bill.
     */
    private void resetDebtInput(EditText etNum2) {
        etNum2.setText(qk.getText());
    }

    private void resetDiscountInput(EditText etNum2) {
        etNum2.setText(yh.getText());
    }

    private void setPayInputType() {
        // The signed decimal keyboard is used so negative amounts can be typed.
        viewNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        etPay2Num.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    private void setDebtInputType(EditText edittext) {
        // The watcher is added before the input type is set. Debt and discount both accept
        // negative values.
        edittext.addTextChangedListener(new NegativePriceWatcher(edittext));
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    private void setDiscountInputType(EditText edittext) {
        edittext.addTextChangedListener(new NegativePriceWatcher(edittext));
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }



    @Override
    public void showTips(String msg) {
        showToast(msg);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void exit() {
        finishCurrent();
    }


    /**
     * 通知 activity 根据仓库的改变更新页面数据
     *
     * @param wareHouseId
     * @param wareHouseName
     */
    @Override
    public void updateWareHouseInfo(Long wareHouseId, String wareHouseName) {
        // The adapter gets the new warehouse before the rows are redrawn, then stock is checked
        // again for that warehouse.
        adapter.setWarehouseId(wareHouseId);
        tvSelectck.setTag(wareHouseId);
        tvSelectck.setText(wareHouseName);
        adapter.notifyDataSetChanged();
        preCheckStock();
    }

    @Override
    public void updateDeliverMan(SaleBill bill) {
        // The bill's deliveryman fills the field only while it is empty, so a choice already made
        // is never overwritten. The bill is saved after the change.
        if (StringUtils.isEmpty(tvSelectDeliveryman.getText())) {
            tvSelectDeliveryman.setText(bill.getDeliverName());
            tvSelectDeliveryman.setTag(bill.getDeliverId());
            insertOrReplaceSaleBill();
        }
    }

    private void toHistoryBillPage() {
        // A null, empty or "0" customer tag means no customer has been chosen.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        Intent intent = new Intent(this, HistoryBillActivity.class);
        intent.putExtra("billType", billType);
        intent.putExtra("CURENT_CUSTOMER_ID", seCustomer.getTag().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void qk() {
        // Each bill type reports its own event name and value. Other bill types report nothing.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_arrear", 81);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_arrear", 71);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_arrear", 360);
        }
        customDialog2.show();
    }

    private void yh() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_discount", 85);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_discount", 75);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_discount", 36);
        }
        // The listener is set again before every show, so the discount input is reset each time
        // the dialog opens.
        customDialog3.getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                resetDiscountInput(viewNum3);
            }
        });
        customDialog3.show();
    }

    /**
     * 打印
     *
     * @param isAutoFinish 是否自动结束当前界面
     */
    private void print(final boolean isAutoFinish) {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_print", 88);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_print", 78);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_print", 39);
        }

        // When printing can't run, the auto-finish flow goes on to the collect-money dialog
        // instead of closing the screen.
        if (!isPrintAvailable()) {
            if (isAutoFinish) {
                showCollectMoneyDialog();
            }
            return;
        } else if (!isPrint()) {
            if (isAutoFinish) {
                showCollectMoneyDialog();
            }
            return;
        }

        //如果是预售单, 要带出当前订货剩余数量 给打印界面,  以保证打印数量中的数据是正确的
        // 大客户模式
        if (billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.ORDER.getValue()) {

            // Any pre-order line sends the bill down the remaining-quantity path, so the printout
            // shows what is still left on the order. Rejected bills never take this path.
            if (existIsBack()) {

                // Draft and audit bills take the remaining quantities from the locally held list.
                // Other states fetch them from the server by the bill's serid.
                if (saleBill.getState() == Constants.BillState.DRAFT.getValue() ||
                        saleBill.getState() == Constants.BillState.AUDIT.getValue()) {
                    String orderGoodsJson = findOrderGoods(preOrderStockListForBigConsumer);
                    if (orderGoodsJson == null || orderGoodsJson.equals("")) {
                        doPrint(isAutoFinish);
                    } else {
                        doPrint(orderGoodsJson, isAutoFinish);
                    }

                } else {
                    Long saleBillSerId = saleBill.getSerid();

                    if (billType == Constants.BillType.NORMAL.getValue()) {
                        doPrintSaleLeftBackQuantity(saleBillSerId, isAutoFinish);

                    } else if (billType == Constants.BillType.ORDER.getValue()) {
                        doPrintSaleOrderLeftBackQuantity(saleBillSerId, isAutoFinish);
                    }
                }

            } else {
                doPrint(isAutoFinish);
            }

        } else {
            doPrint(isAutoFinish);
        }

    }

    private void doPrintSaleOrderLeftBackQuantity(Long saleBillSerId, final boolean isAutoFinish) {
        SaleBillService.getInstance().getSaleOrderLeftBackQuantity(saleBillSerId.toString(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message other than 9, and an empty result, still prints, just without the
                // remaining quantities.
                switch (msg.what) {
                    // 9: 返回了订货剩余数量
                    case 9:
                        orderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
                        if (orderStockListForBigConsumer != null && orderStockListForBigConsumer.size() > 0) {
                            String orderGoodsJson = gson.toJson(orderStockListForBigConsumer);
                            doPrint(orderGoodsJson, isAutoFinish);
                        } else {
                            doPrint(isAutoFinish);
                        }
                        break;
                    default:
                        doPrint(isAutoFinish);
                        break;
                }
            }
        });
    }

    private void doPrintSaleLeftBackQuantity(Long saleBillSerId, final boolean isAutoFinish) {

        if (saleBillSerId == null) {
            return;
        }

        SaleBillService.getInstance().getSaleLeftBackQuantity(saleBillSerId.toString(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 9: 返回了订货剩余数量
                    case 9:
                        orderStockListForBigConsumer = (List<OrderGoods>) msg.obj;
                        if (orderStockListForBigConsumer != null && orderStockListForBigConsumer.size() > 0) {
                            String orderGoodsJson = gson.toJson(orderStockListForBigConsumer);
                            doPrint(orderGoodsJson, isAutoFinish);
                        } else {
                            doPrint(isAutoFinish);
                        }
                        break;
                    default:
                        doPrint(isAutoFinish);
                        break;
                }
            }
        });

    }

    /**
     * True if any line is a pre-order.
     */
    private boolean existIsBack() {
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            if (saleBillDetail.isPreOrder()) {
                return true;
            }
        }
        return false;
    }

    private void doPrint(boolean isAutoFinish) {
        doPrint(null, isAutoFinish);
    }


    private void doPrint(String orderGoodsJson, boolean isAutoFinish) {
        // Printing stops with a toast when there are no lines, or when any line has no price.
        if (null == listSaleBillDetails || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }
        SaleBillDetail saleBillDetail = BillService.isPriceNone(listSaleBillDetails);
        if (null != saleBillDetail) {
            showToast(getString(R.string.bill_details_pricenone, saleBillDetail.getGoodsName()));
            return;
        }

        //build Intent
        Intent it = new Intent(this, PrintActivity.class);
        it.putExtra("billType", billType);
        if (null != saleBill.getSerid()) {
            it.putExtra("billId", saleBill.getSerid());
        }

        // A mBillId of -1 means no stored id, so the id from the first add is sent instead.
        if (mBillId != -1) {
            lid4FirstAdd = mBillId;
        }

        it.putExtra("id", lid4FirstAdd);

        it.putExtra("saleTotalNumStr", saleTotalNumStr);
        it.putExtra("rejectTotalNumStr", rejectTotalNumStr);

        it.putExtra("isAutoPrint", isAutoFinish);

        long consumerId = getConsumerId();
        it.putExtra("consumerId", consumerId);
        it.putExtra("billNo", saleBill.getBillNo());

        // The bill is copied through a JSON round trip, so setting the print details on the copy
        // leaves saleBill's own detail list in place.
        Type type = new TypeToken<SaleBill>() {
        }.getType();
        SaleBill copy = (SaleBill) Utils.jsonToObj(Utils.objToJson(saleBill), type);
        List<SaleBillDetail> listSaleBillDetails2 = updateForDrafToPrint();
        copy.setDetails(listSaleBillDetails2);
        String json = Utils.objToJson(copy);
        it.putExtra("saleBillJson", json);

        if (null != orderGoodsJson && !orderGoodsJson.equals("")) {
            it.putExtra("orderGoodsJson", orderGoodsJson);
        }

        startActivity(it);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

        // On auto-finish this screen closes right after the print screen starts.
        if (isAutoFinish) {
            finish();
        }
    }

    /**
     *  保存草稿后, 再打印，把web平台需要的字段填充
     */
    private List<SaleBillDetail> updateForDrafToPrint() {
        // Draft and server-unapproved bills get a deep copy with the web-side fields filled in,
        // leaving the live list untouched. Every other state hands back the live list itself.
        if (null != saleBill.getState() && (saleBill.getState() == Constants.BillState.DRAFT.getValue() ||
                saleBill.getState() == Constants.BillState.SERVER_UNAPPROVE.getValue())) {
            List<SaleBillDetail> tmpList = Utils.deepCopy(listSaleBillDetails);
            if (tmpList != null && !tmpList.isEmpty()) {
                for (SaleBillDetail saleBillDetail : tmpList) {
                    updateDetailHttpParams(saleBillDetail);
                }
            }
            return tmpList;

        } else {
            return listSaleBillDetails;
        }
    }

    private boolean isPrintAvailable() {
        if (mService == null) {
            // Created on first use and reused for later checks.
            mService = new BluetoothService(this, null);
        }
        return mService.isPrintAvailable();
    }

    private void addRemark() {
        // The add-remark input starts empty each time, unlike the remark dialog, which shows the
        // current remark.
        if (viewNum5 != null) {
            viewNum5.setText("");
        }
        customDialog5.show();
    }

    private void remark() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_remark", 89);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_remark", 79);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_remark", 40);
        }
        // The current remark is filled in after the dialog is shown. With no bill loaded, the
        // input keeps its last text.
        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }

    private void clearData() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_clear", 82);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_clear", 72);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_clear", 33);
        }

        // The draft's uuid is renewed only after the user confirms and the clear has run.
        DialogHelper.showDialog(this, getString(R.string.msg_clear_salebill),
                v -> {
                    doClear();
                    if (isDraftBill()) {
                        SaleBillService.getInstance().updateSaleBillUuid(saleBill);
                    }
                });

    }

    private void doClear() {

        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        printOpLog("清空单据->确认");
        // Promotion rows are removed only for non-summary bills. A database failure is reported
        // with a toast and a crash report, but clearing goes on.
        if (!isBillSummary()) {
            try {
                deleteSalePromotionDetail(listSaleBillDetails);
            } catch (SQLiteException e) {
                ToastUtils.showLong("促销数据异常,可通过卸载安装解决!");
                CrashReport.postCatchedException(new BuglyPostException("数据库异常 sqlite version:1087", e));
            } catch (Exception e) {
                CrashReport.postCatchedException(new BuglyPostException(e));
            }
        }
        // Each stored detail row is deleted before the list is emptied. Totals are then recomputed
        // and the bill saved, so the stored bill matches the empty list.
        if (null != listSaleBillDetails) {
            for (SaleBillDetail detail : listSaleBillDetails) {
                deleteSaleBillDetail(detail.getLid());
            }
            listSaleBillDetails.clear();
            adapter.notifyDataSetChanged();
        }
        countPreOrderAmount();
        yh.setText("0.00");
        labelRedEnvelope.setVisibility(View.GONE);
        tvRedEnvelope.setVisibility(View.GONE);
        labelCoupon.setVisibility(View.GONE);
        tvCoupon.setVisibility(View.GONE);

        countAmmount();
        insertOrReplaceSaleBill();
        doLoadTotalquantity();
        initUnApproveDetailS();
    }

    /**
     * 客户改变后, 重新计算金额并保存单据
     */
    private void doClearOnConsumerChange() {

        // With no customer chosen, nothing is recomputed or saved.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
                || "0".equals(seCustomer.getTag().toString())) {
            return;
        }
        countPreOrderAmount();
        countAmmount();
        insertOrReplaceSaleBill();
        doLoadTotalquantity();
    }

    //清空参加的促销的数据
    private void deleteSalePromotionDetail(List<SaleBillDetail> listSaleBillDetails) {

        if (null == listSaleBillDetails || listSaleBillDetails.isEmpty()) {
            return;
        }

        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            // Each line's attachment number is the key for its promotion rows.
            Long detailAttachmentNum = saleBillDetail.getDetailAttachmentNum();
            salePromotionDetailDao.deleteByDetailAttachmentNum(detailAttachmentNum);
        }
    }

    private void initView() {
        if (isBillDeliver()) {
            TextView title = (TextView) findViewById(R.id.navbar_title_text_small);
            title.setVisibility(View.VISIBLE);
            title.setText("(" + getString(isBillDeliverUnSignOrder() ? R.string.text_deliver_unsign
                    : R.string.text_deliver_signed) + ")");
        }
        // Sale and return bills stack the totals vertically. Order bills keep the layout's own
        // orientation.
        if (billType == Constants.BillType.NORMAL.getValue()) {
            setNavTitle(R.string.text_sale_bills);
            llTotal.setOrientation(LinearLayout.VERTICAL);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            setNavTitle(R.string.text_back_bills);
            llTotal.setOrientation(LinearLayout.VERTICAL);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            setNavTitle(R.string.text_sale_dbills);
        }

        setmNameForMobclickAgent(getNavTitle());

        gson = new Gson();
        titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setUiType(billType);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);

        // Order bills have no arrears, so its amount and label are hidden.
        if (billType == Constants.BillType.ORDER.getValue()) {
            qk.setVisibility(View.GONE);
            qkTv.setVisibility(View.GONE);
        }

        // Rejected bills hide the pre-order amount and its label.
        if (billType == Constants.BillType.REJECTED.getValue()) {
            hh.setVisibility(View.GONE);
            hhTv.setVisibility(View.GONE);
        }

        llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
        tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
        tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);

        if (isBillDeliverUnSignOrder()
                || billType == Constants.BillType.NORMAL.getValue()
                || billType == Constants.BillType.REJECTED.getValue()
                || billType == Constants.BillType.ORDER.getValue()) {
            showDeliverymanView();
        }
        createPayView();

    }

    private void createPayView() {
        // Binds each amount and label view to the pay view, which fills them in when totals are
        // counted.
        payView = new SaleBillService.PayView();
        payView.setDebtMoney(qk);
        payView.setDiscountMoney(yh);
        payView.setRedEnvelope(tvRedEnvelope);

        payView.setCoupon(tvCoupon);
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
     * The price type's first letter picks the cheapest price to check against: P for the large
     * package, B for the small one, M for the middle one. A missing cheapest price, a price of
     * zero or below, or any other letter never counts as too low. For example, with a
     * large-package cheapest of 10.0, "P" and "9.5" give true.
     */
    private boolean isLowerThanCheapestPrice(Goods goods, String priceType, String auditPriceStr) {
        Double auditPrice = Utils.parseDouble(auditPriceStr);
        if (priceType.startsWith("P")) {// 大包装
            return goods.getPkgCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getPkgCheapest();
        } else if (priceType.startsWith("B")) {// 小包装
            return goods.getBaseCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getBaseCheapest();
        } else if (priceType.startsWith("M")) {// 中包装
            return goods.getMidCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getMidCheapest();
        }

        return false;
    }


    /**
     * The customer tag wins over the bill's consumer id. The result is 0 unless that id matches a
     * locally stored consumer.
     */
    private long getConsumerId() {
        long consumerId;
        if (seCustomer.getTag() != null) {
            consumerId = Utils.parseLong(seCustomer.getTag().toString());
        } else if (saleBill != null && saleBill.getConsumerId() != null) {
            consumerId = saleBill.getConsumerId();
        } else {
            consumerId = 0;
        }

        mConsumer = consumerDao.queryById(consumerId);
        if (null != mConsumer && null != mConsumer.getId()) {
            return mConsumer.getId();
        } else {
            return 0;
        }
    }

    /**
     * 判断输入的是否低于最低售价，如果是就输出最低售价，如果否就输出输入值
     */
    private String getAndCompareCheapestPriceStr(Goods goods, String priceType, String auditPriceStr) {
        Double auditPrice = Utils.parseDouble(auditPriceStr);
        if (priceType.startsWith("P")) {// 大包装
            if (goods.getPkgCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getPkgCheapest()) {
                return String.valueOf(goods.getPkgCheapest());
            }
        } else if (priceType.startsWith("B")) {// 小包装
            if (goods.getBaseCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getBaseCheapest()) {
                return String.valueOf(goods.getBaseCheapest());
            }
        } else if (priceType.startsWith("M")) {// 中包装
            if (goods.getMidCheapest() != null && auditPrice > 0
                    && auditPrice < goods.getMidCheapest()) {
                return String.valueOf(goods.getMidCheapest());
            }
        }

        return auditPriceStr;
    }

    private long getWarehouseId() {
        // Gives 0 when no warehouse is selected.
        long warehouseId = 0;
        if (tvSelectck != null && tvSelectck.getTag() != null) {
            warehouseId = Utils.parseLong(tvSelectck.getTag().toString());
        }
        return warehouseId;
    }

    /**
     * Stops at the first line that fails and names that goods in the toast. Any later failing
     * lines go unreported.
     */
    private boolean checkTastesInCloud() {
        String goodsName = "";
        boolean res = true;
        Long warehouseId = getWarehouseId();
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            if (!checkTasteInCloud(billType, saleBillDetail.getGoodsId(),
                    warehouseId, saleBillDetail)) {
                goodsName = saleBillDetail.getGoodsName();
                res = false;
                break;
            }
        }
        if (!res) {
            showToast(getString(R.string.msg_check_cloudtasteList, goodsName));
        }
        return res;
    }

    private boolean checkTasteInCloud(int type, Long goodsId, Long warehouseId,
                                      SaleBillDetail saleBillDetail) {

        // Goods that are not on the cloud taste list always pass. Listed goods pass only when at
        // least one taste is chosen.
        boolean res = SaleBillService.getInstance().isTasteGoodOnCloud(type,
                goodsId, warehouseId);
        if (res) {
            // 如果在云端的口味列表里面, 但是没有选中口味, 返回false
            return hasTasteDetails(saleBillDetail);
        } else {
            return true;
        }

    }

    private boolean hasTasteDetails(SaleBillDetail saleBillDetail) {
        List<GoodsTasteDetail> goodsTasteDetail = saleBillDetail.getGoodsTasteDetail();
        return null != goodsTasteDetail && !goodsTasteDetail.isEmpty();
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.navbar_back_btn: {
                finishCurrent();
                break;
            }
            // 标题菜单
            case R.id.navbar_right_more: {
                titlePopup.show(v, 10);
                break;
            }
            default:
                break;
        }
    }

	/**
	 * Back navigation closes an open voice overlay first; the activity finishes only when neither
	 * voice fragment is visible.
	 */
	final void finishCurrent() {
		if (voiceFragment != null && voiceFragment.isVisible()) {
			voiceFragment.closeFragment();
		} else if (voiceSearchListFragment != null && voiceSearchListFragment.isVisible()) {
			voiceSearchListFragment.closeFragment();
		} else {
			if (goodsSearch != null) {
				KeyBoardUtils.closeKeybord(goodsSearch, this);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * True when any sale line has a real price of exactly 0. Lines without a price or in another
	 * goods state are ignored, and an empty or null list gives false.
	 */
	private boolean hasPresentGoods() {
		if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail billDetail : listSaleBillDetails) {
                if (billDetail != null && billDetail.getGoodState().intValue() == SaleBillDetail.GoodState.SALE.getValue() && billDetail.getRealPrice() != null) {
                    double realPrice = billDetail.getRealPrice();
                    if (0 == realPrice) {
                        return true;
                    }
                }
            }
		}
		return false;
	}

	private boolean baseDataIsNull() {

		// A customer tag of null, empty or "0" means no customer is chosen yet. The warehouse
		// check treats only null or "0" that way.
		if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString())
				|| "0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.msg_salebill_error1);

			return true;
		}

		if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())) {
			showToast(R.string.msg_salebill_error2);
			return true;
		}

		return false;

	}

	public void selectCoustom() {
		// With promotions off, the customer is locked once a zero-priced sale line exists.
		if (!AppCache.getInstance().getCompanyConfig().isOpenPromotion() && hasPresentGoods()) {
			showToast(R.string.can_not_change_customer_tips);
			return;
		}

		// The analytics event is sent before the modify check, so it fires even on a read-only
		// bill.
		if (billType == Constants.BillType.NORMAL.getValue()) {
			UMonEventValue("sale_bill_consumer", 84);
		} else if (billType == Constants.BillType.REJECTED.getValue()) {
			UMonEventValue("return_sale_bill_consumer", 74);
		} else if (billType == Constants.BillType.ORDER.getValue()) {
			UMonEventValue("order_bill_consumer", 35);
		}

		if (!isSupportModify) {
			return;
		}

		if (isSupportSelectConsumer || isBillDeliverUnSignOrder()) {
			Intent selectCustomer = new Intent(this, SelectCustomerActivity.class);
			Long consumerId = seCustomer.getTag() != null ? Long.valueOf(seCustomer.getTag().toString()) : null;

			selectCustomer.putExtra("isShowChoiceDialog", false);
			selectCustomer.putExtra("currConsumerId", consumerId);
			selectCustomer.putExtra("from", "salebill");


			// Request code 1001 identifies the customer picker result.
			startActivityForResult(selectCustomer, Constants.CUSTOMER_REQUESTCODE);
		} else {
			showToast(R.string.cannt_select_customer);
		}
	}

	public void selectCk() {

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
		// The listener is replaced on every call, so only the latest picker callback is active.
		storeService.setOnItemClickListener(new StoreService.OnItemClickListener<Warehouse>() {

			@Override
			public void getReturnObj(Warehouse storagedepot) {
				long warehouseId = getWarehouseId();
				Long warehouseId2 = storagedepot.getId();

				if (warehouseId == warehouseId2) {
					return;
				}


				// Empty bills and non-order bills switch warehouse at once. Orders with lines must
				// confirm when moving between a cloud and a normal warehouse, because confirming
				// clears the lines.
				if (listSaleBillDetails == null || listSaleBillDetails.isEmpty() || billType != Constants.BillType.ORDER.getValue()) {
					updateWarehouse(storagedepot);
				} else {
					boolean currentWarehouseCloud = SaleBillService.getInstance().isCloudWarehouse(warehouseId);
					boolean selectWarehouseCloud = SaleBillService.getInstance().isCloudWarehouse(warehouseId2);

					if (currentWarehouseCloud && !selectWarehouseCloud) {
						if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
							DialogHelper.showDialog(mContext, "切换到'普通仓库'需要重新选择仓的商品,确定继续?", view -> {
								doClear();
								updateWarehouse(storagedepot);

							});

						} else {
							updateWarehouse(storagedepot);
						}
					} else if (!currentWarehouseCloud && selectWarehouseCloud) {
						if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {

							DialogHelper.showDialog(mContext, "切换到'云仓'需要重新选择仓的商品,确定继续?", view -> {
								doClear();
								updateWarehouse(storagedepot);
							});
						} else {
							updateWarehouse(storagedepot);
						}
					} else {
						updateWarehouse(storagedepot);
					}
				}
			}

			// The adapter gets the new warehouse before the stock pre-check. The bill is rebuilt
			// before it is saved as a draft.
			private void updateWarehouse(Warehouse storagedepot) {
				tvSelectck.setText(storagedepot.getName());
				tvSelectck.setTag(storagedepot.getId());
				adapter.setWarehouseId(storagedepot.getId());
				adapter.notifyDataSetChanged();
				preCheckStock();
				createSaleBill();
				insertOrReplaceSaleBill();
			}

		});
		storeService.getStoreLocalData(billType);
		storeService.getStroeAlertDialog().show();
	}

	@OnClick(R.id.layout_add_goods)
	public void addGoods() {
		// An online-pay bill cannot take new goods, whether it is already paid or not.
		if (isOnlinePay()) {
			showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit
					: R.string.tips_online_pay_no_pay);

			return;
		}
		if (baseDataIsNull()) {
			return;
		}

		// The bill object is created before searching so that added lines have a bill to attach
		// to.
		createSaleBill();

		searchGoods(goodsSearch.getText().toString().trim());

	}

	@OnClick(R.id.btn_submit)
	public void submit() {
		if (Utils.isFastDoubleClick()) {
			return;
		}

		// The dialog is built on every tap, but it is shown only after the debt and prepayment
		// checks pass.
		mSaveDialog = new ConfirmAndCheckDialog(this);
		if (isOrderAndHasShareRight()) {
			mSaveDialog.showCheckBox();
            mSaveDialog.setChecked(mSharePresenter.shouldCheck());
            mSaveDialog.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (billType == Constants.BillType.ORDER.getValue()) {
                        mSharePresenter.saveCheckState(isChecked);
                    }
                }
            });
		} else {
			mSaveDialog.hideCheckBox();
		}
		mSaveDialog.setNegativeButton(getString(R.string.text_cancel),
                new ConfirmAndCheckDialog.OnClickListener() {
                    @Override
                    public void onClick(ConfirmAndCheckDialog dialog, int which) {
                    }
                });

		mSaveDialog.setPositiveButton(getString(R.string.text_sure),
                new ConfirmAndCheckDialog.OnClickListener() {
                    @Override
                    public void onClick(ConfirmAndCheckDialog dialog, int which) {
                        // With negative stock in force for this bill type and warehouse, the stock
                        // check runs instead of saving.
                        if (SaleBillService.getInstance().isNegativeStock(
                                billType, Long.valueOf(getWarehouseId()))) {
                            validateStock();
                            return;
                        }
                        save();
                    }
                });
		// A non-zero debt amount without the debt right stops submission before any dialog
		// appears.
		if (!RightManger.isButtonRight_debt(billType) && Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
			showToast(R.string.msg_bill_nodebt_right);
			return;
		}

		String warehouseName = "";
		if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
			warehouseName = tvSelectck.getText().toString();
		}
		if (isFirstSaleBill() && StringUtils.isNotEmpty(warehouseName)) {
            mSaveDialog.setMessage(getString(R.string.msg_mess_save_firstremind, warehouseName));
        } else {
			mSaveDialog.setMessage(getString(R.string.msg_mess_save));
		}

		// Online, a bill that uses prepayment goes through doGetAccountMoney rather than showing
		// the dialog directly.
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

	private boolean needCheckPrePayAmount() {
		// Only order and normal bills check prepayment, and only when negative prepayment is not
		// allowed.
		if (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.NORMAL.getValue()) {

			if (BillService.getInstance().isAllowNegativePrepayment()) {
				return false;
			}
			return getPrePayAmount() > 0;
		}

		return false;
	}

	private void showSaveDialog(boolean offline) {
		// Offline, a bill that uses prepayment cannot be saved, so a toast is shown instead.
		if (offline) {
			if (needCheckPrePayAmount()) {
				showToast(R.string.offline_preamount_not_nagetive);
				return;
			}
		}

		// This guard stops a second show and a show on a finishing activity.
		if (mSaveDialog != null && mSaveDialog.isShowing()) {
			return;
		}

		if (isFinishing()) {
			return;
		}

		mSaveDialog.show();
	}

	private void insertOrReplaceSaleBill() {
		insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
	}

	/**
	 * Returns -1 when there is no user or the pay info fails, 0 for summary bills (which are never
	 * written), and otherwise the DAO result.
	 */
	private long insertOrReplaceSaleBill(int state) {
		Long cid = AppCache.getInstance().getUser() != null ? AppCache.getInstance().getUser().getCid() : null;
		if (AppCache.getInstance().getUser() == null || cid == null) {
			showToast(R.string.msg_failed3);
			return -1;
		}
		saleBill.setCid(cid);
		if (updatePayInfo() != 0) {
			return -1;
		}
		if (seCustomer.getTag() != null) {
			saleBill.setConsumerId(Utils.parseLong(seCustomer.getTag().toString()));
		}
		saleBill.setConsumerName(seCustomer.getText().toString());
		// A settle customer is used only when its tag is a Long. Otherwise the bill's own customer
		// settles.
		if (mSettleCustomerTv.getTag() != null && mSettleCustomerTv.getTag() instanceof Long
				) {

			saleBill.setSettleConsumerId((Long)mSettleCustomerTv.getTag());
			saleBill.setSettleConsumerName(mSettleCustomerTv.getText().toString());
		} else {
			saleBill.setSettleConsumerId(saleBill.getConsumerId());
			saleBill.setSettleConsumerName(saleBill.getConsumerName());
		}

		if (tvSelectck.getTag() != null) {
			String tag = tvSelectck.getTag().toString();
			saleBill.setWarehouseId(Utils.parseLong(tag));
			SharedPreferences.Editor edit = mSharePreference.edit();
			// The last warehouse is remembered separately for orders, returns and all other types.
			if (billType == Constants.BillType.ORDER.getValue()) {
				edit.putLong("curent_wroehose_id_order", Utils.parseLong(tag));
			} else if (billType == Constants.BillType.REJECTED.getValue()) {
				edit.putLong("curent_wroehose_id_reject", Utils.parseLong(tag));
			} else {
				edit.putLong("curent_wroehose_id", Utils.parseLong(tag));
			}
			edit.apply();
		}
		saleBill.setWarehouseName(tvSelectck.getText().toString());

		updateRemarkState();

		saleBill.setState(state);

		Date date = new Date();
		String submitTime = Utils.parseDate2(date);
		// An audited bill that cannot be modified keeps its original submit time.
		if (saleBill.getState().intValue() == Constants.BillState.AUDIT.getValue() && !isSupportModify) {
		} else {
			saleBill.setSubmitTime(submitTime);
		}
		// This must run after updatePayInfo, which sets the discount. For example, a total of 100
		// and a discount of 5 gives 95.
		saleBill.setAfterDiscountAmount(Utils.parseDouble(heji.getText().toString())
				- saleBill.getDiscountAmount());
		saleBill.setPriceType(getPriceType());
		saleBill.setSettleMethod(getSettleMethod());

		if (isBillSummary()) {
			return 0;
		}
		return saleBillDao.insertOrReplace(saleBill);
	}

	/**
	 * Returns -1 if reading the pay views throws, for example on a tag of the wrong type. The
	 * bill's pay fields are then left untouched.
	 */
	private long updatePayInfo() {

		Double pay1Amount = null;
		String pay1AccountName = null;
		String pay1AccountType = null;
		Long pay1AccountId = null;

		Double pay2Amount = null;
		String pay2AccountName = null;
		String pay2AccountType = null;
		Long pay2AccountId = null;

		Double prepayAmount = null;

		try {

			// A missing or 0 account id on the first payment falls back to the default account.
			if (xianjin.getTag(R.id.PAY_ACCOUNT_ID) == null || 0 == ((Long) xianjin
					.getTag(R.id.PAY_ACCOUNT_ID)).longValue()) {
				xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
			}

			if (xianjin.getTag(R.id.PAY_ACCOUNT_TYPE) == null) {
				xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
			}
			pay1Amount = Utils.parseDouble(xianjin.getText().toString());
			pay1AccountName = xianjinTv.getText().toString();
			pay1AccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
			pay1AccountId = (Long) xianjin.getTag(R.id.PAY_ACCOUNT_ID);

			if (tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				pay2Amount = Utils.parseDouble(tvPay2Num.getText().toString());
				pay2AccountName = tvPay2Lable.getText().toString();
				pay2AccountType = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
				pay2AccountId = (Long) tvPay2Num.getTag(R.id.PAY_ACCOUNT_ID);
			}

			initPreOrderName();
			countPreOrderAmount();

			// The pre-order amount is stored only when hh carries an account id. Otherwise both
			// pre-order fields are cleared.
			if (hh.getTag(R.id.PAY_ACCOUNT_ID) != null) {
				Long pay3AccountId = (Long) hh.getTag(R.id.PAY_ACCOUNT_ID);
				Double pay3Amount = Utils.parseDouble(hh.getText().toString());
				saleBill.setPreOrderAccountId(pay3AccountId);
				saleBill.setPreOrderAmount(pay3Amount);
				prepayAmount = pay3Amount;
			} else {
				saleBill.setPreOrderAccountId(null);
				saleBill.setPreOrderAmount(null);
			}

		} catch (Exception e) {
			Log.e("SaleBillActivity", "error = " + e.getMessage());
			return -1;
		}
		// Every account field is cleared first, so a change of account type leaves no old amount
		// behind.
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

		// account types: c = cash, b = bank, o = other, pg = prepayment
		if (StringUtils.isNotEmpty(xianjin.getText().toString())) {

			saleBill.setPay1AccountName(pay1AccountName);
			saleBill.setPay1Amount(pay1Amount);
			saleBill.setPay1AccountType(pay1AccountType);
			saleBill.setPay1AccountId(pay1AccountId);

			// The first payment is copied into the field for its account type.
			if ("c".equals(pay1AccountType)) {
				saleBill.setCashAccountId(pay1AccountId);
				saleBill.setCashAmount(pay1Amount);
			}
			if ("b".equals(pay1AccountType)) {
				saleBill.setBankAccountId(pay1AccountId);
				saleBill.setBankAmount(pay1Amount);
			}
			if ("o".equals(pay1AccountType)) {
				saleBill.setOtherAccountId(pay1AccountId);
				saleBill.setOtherAmount(pay1Amount);
			}
			if ("pg".equals(pay1AccountType)) {
				saleBill.setPrepayAccountId(pay1AccountId);
				saleBill.setPrepayAmount(pay1Amount);
				saleBill.setPrepayAccountName(pay1AccountName);
			}
		}

		// The second payment counts only when it is non-zero. Because it is applied after the
		// first, it overwrites the first when both use the same account type.
		if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())
				&& (pay2Amount != null && pay2Amount != 0D)) {
			saleBill.setPay2AccountName(pay2AccountName);
			saleBill.setPay2Amount(pay2Amount);
			saleBill.setPay2AccountType(pay2AccountType);
			saleBill.setPay2AccountId(pay2AccountId);
			if ("c".equals(pay2AccountType)) {
				saleBill.setCashAccountId(pay2AccountId);
				saleBill.setCashAmount(pay2Amount);
			}

			if ("b".equals(pay2AccountType)) {
				saleBill.setBankAccountId(pay2AccountId);
				saleBill.setBankAmount(pay2Amount);
			}
			if ("o".equals(pay2AccountType)) {
				saleBill.setOtherAccountId(pay2AccountId);
				saleBill.setOtherAmount(pay2Amount);
			}
			if ("pg".equals(pay2AccountType)) {
				saleBill.setPrepayAccountId(pay2AccountId);
				saleBill.setPrepayAmount(pay2Amount);
				saleBill.setPrepayAccountName(pay2AccountName);
			}
		}

		if (isBillDeliverUnSignOrder()) {
			saleBill.setType(billTypeOther);
		} else {
			saleBill.setType(billType);
		}

		setPayAccount();

		// The paid amount is the first payment plus the second plus the pre-order amount. For
		// example, 50 + 30 + 20 gives 100.
		double paid = Utils.addTwoDouble(Utils.addTwoDouble(pay1Amount, pay2Amount), prepayAmount);
		saleBill.setPaidAmount(paid);
		saleBill.setNowPaidAmount(paid);
		saleBill.setTotalAmount(Utils.parseDouble(heji.getText().toString()));
		double discountAmount = 0;
		// On orders, coupon and red envelope amounts are added to the typed discount.
		if (billType == Constants.BillType.ORDER.getValue()) {
			discountAmount = Utils.parseDouble(yh.getText().toString())
					+ saleBill.getCouponAmount() + saleBill.getUseRedEnvelopeAmount();
		} else {
			discountAmount = Utils.parseDouble(yh.getText().toString());
		}
		saleBill.setDiscountAmount(discountAmount);
		saleBill.setNowDiscountAmount(discountAmount);
		double leftAmount = getLeftAmount();
		saleBill.setLeftAmount(leftAmount);
		saleBill.setNowLeftAmount(leftAmount);
		return 0;
	}

	/**
	 * Only "pg" payments count here. When both payments are "pg", the second one, if non-zero,
	 * replaces the first rather than adding to it. The pre-order amount is not included.
	 */
	private double getPrePayAmount() {
		double prepayAmount = 0;

		double pay1Amount = Utils.parseDouble(xianjin.getText().toString());
		String pay1AccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
		if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
			if ("pg".equals(pay1AccountType)) {
				prepayAmount = pay1Amount;
			}
		}

		double pay2Amount = Utils.parseDouble(tvPay2Num.getText().toString());
		String pay2AccountType = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
		if (StringUtils.isNotEmpty(tvPay2Num.getText().toString())
				&& !Utils.isZero(Double.valueOf(pay2Amount))) {
			if ("pg".equals(pay2AccountType)) {
				prepayAmount = pay2Amount;
			}

		}
		return prepayAmount;
	}

	private Double getLeftAmount() {
		if (billType == Constants.BillType.ORDER.getValue()) {
			return Utils.parseDouble(xianjin.getText().toString());
		}
		return Utils.parseDouble(qk.getText().toString());
	}

	private void insertOrReplaceSaleBillDetail(SaleBillDetail saleBillDetail) {
		if (isBillSummary()) {
			return;
		}
		createSaleBill();
		// A new line (null id) is tied to its bill. An mBillId of -1 uses the number and lid
		// recorded on the first add.
		if (saleBillDetail.getId() == null) {
			if (mBillId.longValue() != -1) {
				saleBillDetail.setBillNo(saleBill.getBillNo());
				saleBillDetail.setLbillId(saleBill.getLid());
			} else {
				saleBillDetail.setBillNo(billNo4FirstAdd);
				saleBillDetail.setLbillId(lid4FirstAdd);
			}
		}
		// The stored id is written back, so the next save replaces this row instead of inserting
		// another.
		saleBillDetail.setId(saleBillDetailDao.insertOrReplace(saleBillDetail));
	}

 
	// 如果ID不为空，表示编辑赠品促销明细表中对应的表示
	private void insertOrReplaceSalePromotionDetail(SalePromotionDetail pojo){
		// A bill summary never writes promotion lines to the local database.
		if (isBillSummary()) {
			return;
		}
		// The returned id is written back so the next call replaces the same row instead of adding
		// another.
		Long id = salePromotionDetailDao.insertOrReplace(pojo );
		pojo.setId(id);
	}

 
  
 
	
	private void deleteSaleBillDetail(Long id){
		if (isBillSummary()) {
			return;
		}
		// A line that was never stored has no id, so there is nothing to delete.
		if (id==null) {
			return;
		}
		saleBillDetailDao.deleteByKey(id );
	}
	 
 
	
	
 
	private void updateDetailAttachmentNum(SaleBillDetail detail) {
		// 照片数量为0时，将照片数量置空
		if (detail.getDetailAttachmentNum() != null && detail.getDetailAttachmentNum() == 0) {
			// Only an exact 0 is cleared here; the pre-upload pass also clears negative counts.
			detail.setDetailAttachmentNum(null);
		}
	}
	
	private void updateDetailHttpParams(SaleBillDetail detail) {
		if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
				&& detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
			if (detail.getQuantity() != null) {
				// Reject lines on sale and order bills always go up with a negative quantity and
				// amount, whatever sign was entered: 3 and -3 both become -3.
				detail.setQuantity(Utils.getAbsDouble(detail.getQuantity()) * (-1));
			}
			if (detail.getSubAmount() != null) {
				detail.setSubAmount(Utils.getAbsDouble(detail.getSubAmount()) * (-1));
			}

		}
		updateTasteDetailHttpParams(detail.getGoodsTasteDetail(),detail);
		updateDetailAttachmentNum(detail);
	}
	
	private void updateTasteDetailHttpParams(List<GoodsTasteDetail> list, SaleBillDetail detail) {
		if (list == null || list.isEmpty()) {
			// An empty taste list is sent as null, not as an empty list.
			detail.setGoodsTasteDetail(null);
			return;
		}
		if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
				&& detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
			for (GoodsTasteDetail taste : list) {
				// Taste quantities follow the sign rule of their line, so a reject line and its
				// tastes stay on the same side of zero.
				taste.setNum(Utils.getAbsDouble(taste.getNum()) * (-1));
				taste.setOrigNum(Utils.getAbsDouble(taste.getOrigNum()) * (-1));

			}
		}		
	}
 
	// 在上传HTTP请求前，对支付信息表种的冗余字段置空
	public void clearValueForHttpPost() {
		// The sum checks read these amounts, so a check run after this call sees them as zero.
		saleBill.setPreOrderAccountId(null);
		saleBill.setPreOrderAmount(null);
		saleBill.setCashAccountId(null);
		saleBill.setCashAmount(null);
		saleBill.setBankAccountId(null);
		saleBill.setBankAmount(null);
		saleBill.setOtherAccountId(null);
		saleBill.setOtherAmount(null);
		// 预收账户置空
		{
			saleBill.setPrepayAccountId(null);
			saleBill.setPrepayAmount(null);
			saleBill.setPrepayAccountName(null);
		}
 	
		// 如果存在配送人员ID，但配送人员ID为0，将ID和名称都置空；如果ID不存在，将名称置空
		{

			// An id of 0 means no deliverer was chosen, so the id and the name are both dropped.
			if (saleBill.getDeliverId() != null && saleBill.getDeliverId().equals(Long.valueOf(0))) {
				saleBill.setDeliverId(null);
				saleBill.setDeliverName(null);
			} else if (saleBill.getDeliverId() == null) {
				saleBill.setDeliverName(null);
			}

		}
		// 如果存在仓库ID，但仓库ID为0，将ID和名称都置空；如果ID不存在，将名称置空
		{

			if (saleBill.getWarehouseId() != null && saleBill.getWarehouseId().equals(Long.valueOf(0))) {
				saleBill.setWarehouseId(null);
				saleBill.setWarehouseName(null);
			} else if (saleBill.getWarehouseId() == null) {
				saleBill.setWarehouseName(null);
			}

		}
		if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
			// 单品拍照数量不大于0时，单品拍照数量传空值
			for (SaleBillDetail detail : listSaleBillDetails) {
				if (detail.getDetailAttachmentNum() != null && detail.getDetailAttachmentNum() <= 0) {
					detail.setDetailAttachmentNum(null);
				}

			}
		}
	}

	
	private void updateTime(SaleBill saleBill) {
		// Work time and submit time share one timestamp, so they never differ.
		String curTime = Utils.parseDate(Utils.getTodayDate(), "yyyy-MM-dd HH:mm:ss");
		saleBill.setWorkTime(curTime);
		saleBill.setSubmitTime(curTime);
	}
	
	/**
	 * The three debt checks differ only in which field supplies the amount.
	 */
	private boolean isValidDebtSettle(){
		return SaleBillService.getInstance().isValidDebt(seCustomer, xianjin, true);
	}
	
	private boolean isValidDebt(){
		return SaleBillService.getInstance().isValidDebt(seCustomer, viewNum2, true);
	}
	private boolean isValidDebtSale(){
		return SaleBillService.getInstance().isValidDebt(seCustomer, qk, true);
	}
	
	private void handleGetWorkOperMore(){
		SaleBillService.getInstance().getWorkOperMore(null);

		
	}
	
	private boolean isTotalAccountCorrect() {
		if(saleBill == null) {
			// With no bill loaded there is nothing to compare, so the check passes.
			return true;
		}
		
		boolean isCorrect = false;
		if (billType == Constants.BillType.NORMAL.getValue()) { // 销售单
			isCorrect = isSaleTotalAccountCorrect();
		} else if (billType == Constants.BillType.REJECTED.getValue()) { // 退货单
			isCorrect = isRejectTotalAccountCorrect();
		} else if(billType == Constants.BillType.ORDER.getValue()) {// 预售单
			isCorrect = isSaleOrderTotalAccountCorrect();
		} else {
			// Bill types other than sale, return and order skip the sum check.
			isCorrect = true;
		}
		
		return isCorrect;
	}
	
	// 只有当商品细中有赠品金额时才进行预付款校验
	private boolean isPreOrderCorrect() {
		double freeDetailTotalAmount = 0; // 赠品总金额
		if(listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
			for(SaleBillDetail saleBillDetail:listSaleBillDetails) {
				if(saleBillDetail.getSubAmount() == null){
					continue;
				}
				
				// Only lines with isBack equal to 1 count as free goods. Comparing from the
				// constant side keeps a null flag from being unboxed.
				if(Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
					freeDetailTotalAmount+=saleBillDetail.getSubAmount();
				}
			}
		}
		
    	// 如果存在赠品记录
		if (freeDetailTotalAmount > 0) {
			// 但是未设置默认预付款账号，或者默认预付款账号没有使用过该账号，那么则不允许单据打印或者推送
			if (defaultPreOrderAccountID == null || defaultPreOrderAccountID == 0
					|| this.hh.getTag(R.id.PAY_ACCOUNT_ID) == null) { 
				// Free goods need both a default pre-order account and a chosen pay account;
				// without either the bill is refused.
				return false;
			}
		}
		
		return true;
	}
	
	private boolean isSaleOrderTotalAccountCorrect() {
		if(saleBill == null) {
			return true;
		}
		
		double totalAmount = saleBill.getTotalAmount();
		double accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getLeftAmount()),0);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getNowDiscountAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPrepayAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(Double.valueOf(getAmountByDouble(saleBill.getPreOrderAmount())),Double.valueOf(accountTotalAmount));
		
		// The tolerance absorbs floating-point noise. A total of 100 passes against a left amount
		// of 30, a discount of 5, a prepay of 15 and a pre-order amount of 50. Cash, bank and
		// other amounts are not counted for order bills.
		if(Math.abs(totalAmount - accountTotalAmount) <= 0.000001) {
			return true;
		} else {
			return false;
		}				
	}
	
	private boolean isRejectTotalAccountCorrect() {
		if(saleBill == null) {
			return true;
		}
		
		double totalAmount = saleBill.getTotalAmount();
		// Null amounts count as 0, so an unfilled payment field never fails the sum.
		double accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getLeftAmount()),0);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getNowDiscountAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPrepayAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPreOrderAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getCashAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getBankAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(Double.valueOf(getAmountByDouble(saleBill.getOtherAmount())),Double.valueOf(accountTotalAmount));
		
		
		if(Math.abs(totalAmount - accountTotalAmount) <= 0.000001) {
			return true;
		} else {
			return false;
		}				
	}
	
	private boolean isSaleTotalAccountCorrect() {
		if(saleBill == null) {
			return true;
		}
		
		double totalAmount = saleBill.getTotalAmount();
		double accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getLeftAmount()),0);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getNowDiscountAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPrepayAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getPreOrderAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getCashAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(getAmountByDouble(saleBill.getBankAmount()),accountTotalAmount);
		accountTotalAmount = Utils.addTwoDouble(Double.valueOf(getAmountByDouble(saleBill.getOtherAmount())),Double.valueOf(accountTotalAmount));
		
		
		if(Math.abs(totalAmount - accountTotalAmount) <= 0.000001) {
			return true;
		} else {
			return false;
		}		
	}
	
	private double getAmountByDouble(Double amount) {
		if(amount == null) {
			return 0;
		} else {
			return amount.doubleValue();
		}
	}
	
	private void onPushOpenCode() {
		ShowQRCodeActivity.open(this,getConsumerId());
	}

	private void onPushBillFaceToFace() {
		if(!Utils.checkNetWork(SaleBillActivity.this)) {
			showToast(R.string.push_no_net_work);
			return;
		}
		if (!checkTastesInCloud()) { // 云端口味信息校验不通过时，不给操作
			return;
		}
		//判断信息完备性
		if(seCustomer.getTag() == null||"0".equals(seCustomer.getTag().toString())) {
			showToast(R.string.no_consumer_error_push);
			return;
		}
		// A warehouse needs both a non-zero tag and visible text.
		if(tvSelectck.getTag() == null||"0".equals(tvSelectck.getTag().toString())||tvSelectck.getText()==null||tvSelectck.getText().length()==0) {
			showToast(R.string.msg_salebill_error2);
			return;
		}

		if(listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
			showToast(R.string.msg_salebill_error3);
			return;
		}

		// The push is refused while the left nav button is dimmed below full alpha.
		if(navbar_left_btn.getAlpha()<1.0f){
			showToast(R.string.check_consumer_push);
			return;
		}
		SaleBillDetail saleBillDetail = BillService.isPriceNone(listSaleBillDetails);
		if(saleBillDetail != null){
			showToast(getString(R.string.bill_details_pricenone, saleBillDetail.getGoodsName()));
			return;
		}

		// 删除特价商品
		List<Integer> postions = new ArrayList<>();
		for (int i = 0; i < listSaleBillDetails.size(); i++) {
			if(listSaleBillDetails.get(i).isSpecialPrice()){
				postions.add(i);
			}
		}
		// If every line is special-priced, the push is refused rather than leaving an empty bill.
		if (postions.size() == listSaleBillDetails.size()) {
			showToast(R.string.tip_can_not_push_special_price);
			return;
		}
		if (postions.size() > 0) {
			for (Integer p: postions) {
				curModifyPosition = p;
				doDelGood();
			}
		}

		// Return bills skip the minimum-price check.
		if (billType != Constants.BillType.REJECTED.getValue()){
			SaleBillDetail underCheapestPriceBillDetail = BillService.isUnderCheapestPrice(listSaleBillDetails);
			if (underCheapestPriceBillDetail != null){
				String priceUndercheapest = getString(R.string.bill_details_priceUndercheapest, underCheapestPriceBillDetail.getGoodsName());
				showToast(priceUndercheapest);
				
				return;
			}
			
		}
		// 对权限信息进行判断
		if (!RightManger.isButtonRight_discount(billType)&&Utils.moreThanZero(Utils.parseDouble(yh.getText().toString()))) {
			showToast(R.string.msg_bill_nodiscount_right);
			return;
		}
		
		// 对合计金额是否超出上限进行判断
		if(Double.parseDouble(heji.getText().toString())>9999999999.99){
			showToast(R.string.msg_salebill_error6);
			return;
		}		
		
		// 对明细金额之和与总金额之间的数值进行校验
		if(!isTotalAccountCorrect()) {
			showToast(R.string.data_error_please_later);
			return;
		}
		
		if(saleBill.getDiscountAmount() != null) {
			if(!Utils.isValidAmount(saleBill.getDiscountAmount())) {
				showToast("优惠金额不合法");
				return;
			}
		}
		// 去处理推送逻辑
		mPresenter.onPushClick(saleBill, listSaleBillDetails);

	}

	public void save(){
		// Only order bills call save with true.
		if(billType == Constants.BillType.ORDER.getValue()) {
			save(true);
		} else {
			save(false);
		}
	}

    /**
     * 提交单据，checkSavedStock 表示提交时是否校验已保存库存
     */
    public void save(boolean checkSavedStock) {

        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_commit", 83);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_commit", 73);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_commit", 34);
        }

        if (!checkTastesInCloud()) {
            return;
        }

        // A null tag or "0" means no customer is chosen. The warehouse additionally needs
        // non-empty text.
        if (seCustomer.getTag() == null || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        if (tvSelectck.getTag() == null || "0".equals(tvSelectck.getTag().toString())
                || tvSelectck.getText() == null || tvSelectck.getText().length() == 0) {
            showToast(R.string.msg_salebill_error2);
            return;
        }

        if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
            showToast(R.string.msg_salebill_error3);
            return;
        }

        //未签收或转单的单据，送货员必填
        if (isUnSignOrTransformOrder()) {
            String delivery = tvSelectDeliveryman.getText().toString();
            if (TextUtils.isEmpty(delivery)) {
                showToast("送货员不能为空");
                return;
            }
        }

        SaleBillDetail detail = SaleBillService.getInstance().checkGoodsNumIsOk(listSaleBillDetails);
        if (detail != null) {
            DialogHelper.showDialog(this, "'" + detail.getGoodsName() + "'" + " 子商品数量错误,请删除该商品并重新添加", null);
            EventLogUtils.addNormalEventValue("异常_不分口味核算库存子商品数量错误");
            return;
        }

        SaleBillDetail cusDetail = BillService.isPriceNone(listSaleBillDetails);
        if (cusDetail != null) {
            showToast(getString(R.string.bill_details_pricenone, cusDetail.getGoodsName()));
            return;
        }

        //退货单不校验最低售价
        if (billType != Constants.BillType.REJECTED.getValue()) {
            SaleBillDetail cusDetail_2 = BillService.isUnderCheapestPrice(listSaleBillDetails);
            if (cusDetail_2 != null) {
                showToast(getString(R.string.bill_details_priceUndercheapest, cusDetail_2.getGoodsName()));
                return;
            }
        }

        //无欠款权限
        if (!RightManger.isButtonRight_debt(billType)
                && Utils.moreThanZero(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_right);
            return;
        }


        //销售单校验欠款额度
        if (billType == Constants.BillType.NORMAL.getValue()) {
            if (Utils.checkNetWork(this)) {
                if (!isValidDebtSale()) {
                    return;
                }
            } else {
                // Offline, a NORMAL bill is refused only when it leaves a positive debt and the
                // customer has a debt limit. Online, isValidDebtSale decides.
                if (StringUtils.isNotEmpty(qk.getText().toString())
                        && Utils.moreThanZero(Utils.parseDouble(qk.getText().toString()))
                        && SaleBillService.getInstance().hasSetDebt(seCustomer)) {
                    String debtInfo = SaleBillService.getInstance().showDebtInfo(seCustomer.getTag().toString());
                    showToast(debtInfo + "有欠款限额，请在网络条件良好或者不欠款的情况下开单");
                    return;
                }
            }
        }

        // Only ORDER bills with settle method 2 are checked. Offline, any debt limit on the
        // customer blocks submission, whatever the debt amount.
        if (billType == Constants.BillType.ORDER.getValue() && saleBill.getSettleMethod().intValue() == 2) {
            if (Utils.checkNetWork(this)) {
                if (!isValidDebtSettle()) {
                    return;
                }
            } else {
                //离线时客户设有欠款限额，不允许开单
                if (SaleBillService.getInstance().hasSetDebt(seCustomer)) {
                    String debtInfo = SaleBillService.getInstance().showDebtInfo(seCustomer.getTag().toString());
                    showToast(debtInfo + "有欠款限额，请在网络条件良好或者不欠款的情况下开单");
                    return;
                }
            }
        }
        //无优惠权限
        if (!RightManger.isButtonRight_discount(billType)
                && Utils.isNotZero(Utils.parseDouble(yh.getText().toString()))) {
            showToast(R.string.msg_bill_nodiscount_right);
            return;
        }

        // Upper limit on the total: 9,999,999,999.99 passes and 10,000,000,000 is rejected.
        if (Double.parseDouble(heji.getText().toString()) > 9.99999999999E09) {
            showToast(R.string.msg_salebill_error6);
            return;
        }

        // Negative totals are allowed only for NORMAL and ORDER bills.
        if (billType != Constants.BillType.NORMAL.getValue() && billType != Constants.BillType.ORDER.getValue()
                && Double.parseDouble(heji.getText().toString()) < 0) {
            showToast(R.string.msg_salebill_error7);
            return;
        }

        if (billType == Constants.BillType.NORMAL.getValue()
                && SaleBillService.getInstance().isCloudWarehouse(saleBill.getWarehouseId())) {
            showToast("销售单不能选择云仓");
            return;
        }

        if (saleBill.getState().intValue() == Constants.BillState.SUBMIT.getValue()) {
            showToast(R.string.msg_success);
            finish();
        }

        if (!isPreOrderCorrect()) {
            showToast(R.string.pay_method_downfail);
            return;
        }

        if (!isTotalAccountCorrect()) {
            showToast(R.string.data_error_please_later);
            return;
        }

        String strPrice = CommonService.isValidSalePrice(saleBill);
        if (StringUtils.isNotEmpty(strPrice)) {
            showToast(strPrice);
            return;
        }

        //送货签收单据或有预下达金额的单据不支持离线提交
        boolean finalSupportOfflineSubmitBill = SaleBillService.isSupportOfflineSubmitBill(saleBill.getWarehouseId(), billType, getConsumerId())
                && !isBillDeliverUnSignOrder() && (saleBill.getPreOrderAmount() == null || saleBill.getPreOrderAmount() <= 0);

        //不支持离线提交且没网时不能提交
        if (!finalSupportOfflineSubmitBill && !Utils.checkNetWork(this)) {
            showToast(R.string.net_error_not_support_offine_commit_bill, true);
            return;
        }

        //检测严格效期商品生产日期必填
        for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
            // When strict dates are off for all bills, every detail is skipped and no date is
            // required.
            if (!SaleBillService.isOpenAllBillStrictDate()) {
                continue;
            }
            if (saleBillDetail.isNeedCheckGoodsDate()
                    && saleBillDetail.getProductionDateState() != null && 1 == saleBillDetail.getProductionDateState()
                    && StringUtils.isEmpty(saleBillDetail.getProductionDate())) {
                showTips(saleBillDetail.getGoodsName() + "日期不能为空");
                return;
            }
        }

        // First write of the bill. Every earlier check returns before anything is stored. The bill
        // is saved locally in AUDIT state here, and if the returned id differs from the bill's
        // local id, the bill is treated as already being submitted and the screen closes.
        if (insertOrReplaceSaleBill(Constants.BillState.AUDIT.getValue()) != saleBill.getLid().longValue()) {
            showToast("单据正在提交中，不需要重复提交");
            finish();
            return;
        }
        printOpLog("submit bill,state:" + saleBill.getState() + ",online:" + finalSupportOfflineSubmitBill + ",goods size:" + listSaleBillDetails.size());

        mPresenter.keepDeliverMan(saleBill);


        boolean hasReject = false;
        int i = 1;
        // Numbers the details from 1 in list order, so three details get 1, 2, 3. hasReject
        // becomes true if any detail has goodState 1.
        for (SaleBillDetail detailTemp : listSaleBillDetails) {
            if (detailTemp.getGoodState().intValue() == 1) {
                hasReject = true;
            }
            detailTemp.setSeq(i++);//设置排序号在提交单据的时候
            detailTemp.setCid(AppCache.getInstance().getUser().getCid());

            if (Utils.isZero(detailTemp.getSubAmount())) {//当什么口味都没有设置时，显示添加商品

                if (StringUtils.isEmpty(detailTemp.getRemark())) {
                    detailTemp.setRemark(getString(R.string.msg_add_product));
                }
            }


            // Only details that already exist locally are updated here. Every detail still gets
            // its HTTP params set.
            SaleBillDetail billDetail = saleBillDetailDao.load(detailTemp.getLid());
            if (billDetail != null) {
                saleBillDetailDao.update(detailTemp);
            }
            updateDetailHttpParams(detailTemp);

        }

        saleBill.setHasReject(hasReject);
        saleBill.setDetails(listSaleBillDetails);
        setBillPromotionDetails(saleBill, listSaleBillDetails);

        saleBill.setType(billType);
        Api.ACTION action = Api.ACTION.ADDSALEBILL;
        if (billType == Constants.BillType.ORDER.getValue()) {
            action = Api.ACTION.ADDORDERSALEBILL;
        }

        //保存预下达定金账户id和金额，提交成功后回写
        final Long preOrderAccId = saleBill.getPreOrderAccountId();
        final Double preOrderAmount = saleBill.getPreOrderAmount();

        updateTime(saleBill);
        saleBill.setAccounts(getPayAccount());
        if (SaleBillService.getInstance().checkAccountIdIsNull(saleBill.getAccounts())) {
            showToast("当前支付账户有误，请重新修改支付账户", true);
            return;
        }

        // This guard runs after the local save and the detail updates, so a second call still
        // rewrites local data before it is dropped. The flag is set before the request and cleared
        // only in onAfter.
        if (isSavingBill) {
            EventTrackHelper.trackBillClick("并发提交单据", billType);
            return;
        }
        isSavingBill = true;

        //指定日期为最新时，清除可接受调整和指定日期值
        if (saleBill.getDetails() != null) {
            for (SaleBillDetail detailTemp : saleBill.getDetails()) {
                if (StringUtils.isNotEmpty(detailTemp.getSpecifyDateOpt())
                        && detailTemp.getSpecifyDateOpt().equals("最新")) {
                    detailTemp.setAcceptAdjust(null);
                    detailTemp.setSpecifyDateValue(null);
                }
                if (detailTemp.getGoodsTasteDetail() != null) {
                    // The same "最新" rule is applied to each taste line of the detail.
                    for (GoodsTasteDetail goodsTasteDetailTemp : detailTemp.getGoodsTasteDetail()) {
                        if (StringUtils.isNotEmpty(goodsTasteDetailTemp.getSpecifyDateOpt())
                                && goodsTasteDetailTemp.getSpecifyDateOpt().equals("最新")) {
                            goodsTasteDetailTemp.setAcceptAdjust(null);
                            goodsTasteDetailTemp.setSpecifyDateValue(null);
                        }
                    }
                }
            }
        }
        requestLocation(5);
        // TreeMap keeps the request params sorted by key.
        Map<String, Object> params = new TreeMap<>();
        //转单或关联了订单的单据，标记订单转销售
        if (isTransformOrder() || (!isBillDeliverUnSignOrder() && saleBill.getOrderBillId() != null)) {
            params.put("orderToSaleFlag", 1);
        }
        // Read with the request. The 110012 retry path calls save(false), so the resubmission goes
        // out with this check turned off.
        saleBill.needCheckSavedStock = checkSavedStock;
        HttpUtils.postNew(action, params, new AbstractResult(this) {
            @Override
            public void onBefore(Request mRequest) {
                // The progress dialog cannot be cancelled while the bill is being sent.
                SaleBillActivity.this.showProgressDialog("提交单据中,请稍后...", false);
            }

            @Override
            public void onFailure(Call call, Exception e) {
                SaleBillActivity.this.dismissProgressDialog();
                // Connectivity at the moment of failure decides whether the failure is logged as a
                // network event or an offline event.
                if (Utils.checkNetWork(SaleBillActivity.this)) {
                    EventLogUtils.addNetWorkNotWillEventValue(String.valueOf(saleBill.getConsumerId()),
                            saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.getModuleByBillType(saleBill.getType()));
                } else {
                    EventLogUtils.addOfflineEventValue(String.valueOf(saleBill.getConsumerId()),
                            saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.getModuleByBillType(saleBill.getType()));
                }
                SaleBillActivity.this.showToast(getString(R.string.msg_request_iserr2));

                // 提交失败，进行自动打印
                autoPrintAndFinish();
            }

            @Override
            public void onAfter() {
                KeyBoardUtils.closeKeybord(goodsSearch, SaleBillActivity.this);
                isSavingBill = false;
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                String msg = rsp.getInfo();
                EventTrackHelper.trackBillCommit(billType, true, msg);

                SaleBillActivity.this.dismissProgressDialog();
                if (rsp.isResult()) {
                    JSONObject retData = (JSONObject) rsp.getRetData();
                    String currTime = null;
                    Long serId = null;
                    try {
                        // If "id" is missing, the exception is swallowed and serId stays null. The
                        // bill is then not marked SUBMIT locally, but the toast and the follow-up
                        // steps still run, and the event log receives the text "null".
                        serId = retData.getLong("id");
                        //返回服务器时间
                        currTime = JsonUtils.getString(retData, "currTime", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (!isBillDeliverUnSignOrder()) {//送货签收，不统计事件

                        int voiceCount = 0;
                        for (SaleBillDetail detailTemp : saleBill.getDetails()) {
                            if (Constants.AddGoodsSource.VOICE.getValue().equals(detailTemp.getSource())) {
                                voiceCount++;
                            }
                        }
                        EventLogUtils.addSubmitSucEventValue(String.valueOf(saleBill.getConsumerId()),
                                saleBill.getBillNo(), saleBill.getSubmitTime(),
                                EventLogUtils.getModuleByBillType(saleBill.getType()),
                                saleBill.getDetails().size(), voiceCount, serId + "");
                    }

                    if (serId != null) {
                        saleBill.setSerid(serId);
                        // Server time replaces work, operation and approve times only when the
                        // server returned one.
                        if (StringUtils.isNotEmpty(currTime)) {
                            saleBill.setWorkTime(currTime);
                            saleBill.setOperTime(currTime);
                            saleBill.setApproveTime(currTime);
                        }
                        //重新编辑单据，操作人为提交人
                        if (!isBillDeliverUnSignOrder()) {//送货签收，页签工作人员 显示送货员
                            saleBill.setWorkOperName(AppCache.getInstance().getUser().getRealname());
                            saleBill.setWorkOperPhone(AppCache.getInstance().getUser().getUsername());
                            saleBill.setWorkOperId(AppCache.getInstance().getUser().getId());
                        }
                        saleBill.setState(Constants.BillState.SUBMIT.getValue());
                        saleBill.setPreOrderAccountId(preOrderAccId);
                        saleBill.setPreOrderAmount(preOrderAmount);
                        saleBillDao.update(saleBill);
                        printOpLog("提交订单结束->serId" + serId + "," + saleBill.getBillNo());
                    }
                    SaleBillActivity.this.showToast(msg);

                    // Order bills with share rights go through the share check. All others
                    // continue with doAfterSubmitOrder.
                    if (isOrderAndHasShareRight()) {
                        mSharePresenter.checkNeedShare(serId, seCustomer.getTag()
                                .toString());
                    } else {
                        doAfterSubmitOrder();
                    }

                } else {
                    if (!isBillDeliverUnSignOrder() && finalSupportOfflineSubmitBill) {
                        EventLogUtils.addSubmitErrorEventValue(String.valueOf(saleBill.getConsumerId()),
                                saleBill.getBillNo(), saleBill.getSubmitTime(), EventLogUtils.getModuleByBillType(saleBill.getType()));
                    }

                    String errCode = rsp.getErrCode();
                    // For this code the user may resubmit with checkSavedStock false. For 110016
                    // or 110017 the link to the order bill is cleared before resubmitting.
                    if ("110012".equals(errCode)) {
                        DialogHelper.showDialog(mContext, msg, "继续提交", new DialogChooseView.ClickListener() {
                            @Override
                            public void onClick(DialogChooseView view) {
                                save(false);
                            }
                        });
                    } else if ("110016".equals(errCode) ||
                            "110017".equals(errCode)) {
                        msg = msg + "是否清除当前单据的关联关系并继续提交?";
                        DialogHelper.showDialog(mContext, msg, "继续提交", view -> {
                            saleBill.setOrderBillNo(null);
                            saleBill.setOrderBillId(null);
                            save();
                        });
                    } else {
                        SaleBillActivity.this.showToast(msg, true);
                    }

                    // On any failed response the bill is stored locally again with this flag set,
                    // whether or not a retry dialog was shown.
                    saleBill.isSupportResetOrderState = true;
                    insertOrReplaceSaleBill();

                    printOpLog("提交订单错误->" + saleBill.getBillNo() + "，" + msg);
                }
            }

        }, null, false, saleBill);

        // Runs as soon as the request is issued, before any response arrives.
        billSubmitTracking(saleBill.getBillNo(), saleBill.getUuid(), Utils.getDateTime(), saleBill.getDetails().size());
    }

    /**
     * Asks whether push is enabled for the customer. Any failure or unsuccessful response falls
     * back to autoPrintAndFinish, and success opens the push preview for a result.
     */
    private void doWhetherShowPushDialog(Long consumerId) {
        Api.ACTION action = Api.ACTION.WHETERH_CONSUMEROPENED;
        Map<String, Object> params = new TreeMap<String, Object>();
        params.put("consumerId", consumerId);
        HttpUtils.postNew(action, params, new AbstractResult(MainApplication.getContext()) {

            @Override
            public void onBefore(Request mRequest) {
                super.onBefore(mRequest);
                SaleBillActivity.this.showProgressDialog();
            }

            @Override
            public void onFailure(Call call, Exception e) {
                autoPrintAndFinish();
            }

            @Override
            public void onAfter() {
                SaleBillActivity.this.dismissProgressDialog();
            }

            @Override
            public void onResponse(ResultRsp rsp) {
                if (null == rsp || !rsp.isResult()) {
                    autoPrintAndFinish();
                    return;
                }
                Intent intent = new Intent(SaleBillActivity.this, ShowPushBillActivity.class);
                // Details are refreshed before the bill is put into the intent.
                mPresenter.updateDetailsInfo4Push(saleBill);
                intent.putExtra("sale_bill", saleBill);
                SaleBillActivity.this.startActivityForResult(intent, Constants.REQUEST_FOR_PUSH);
                overridePendingTransition(R.anim.push_center_in, R.anim.push_center_out);
            }
        }, null, false, null);
    }

    /**
     * Prints when auto print is on for this bill type; otherwise shows the collect-money dialog.
     */
    private void autoPrintAndFinish() {
        // 正常单据自动打印功能
        if (AppCache.isAutoPrint(billType)) {
            // 自动打印
            print(true);
        } else {
            // 显示收款弹框
            showCollectMoneyDialog();
        }
    }

    /**
     * 查询收钱码信息
     */
    @SuppressLint("HandlerLeak")
    public void showCollectMoneyDialog() {
        // 仅销售单显示收钱码
        if (billType != Constants.BillType.NORMAL.getValue()) {
            // Only normal sale bills show the collect-money code. Every other bill type just
            // closes.
            finish();
            return;
        }
        // Any result other than what == 100 closes the screen. On success msg.obj must be a
        // JSONObject.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 收钱码信息查询失败
                if (msg.what != 100) {
                    finish();
                    return;
                }
                JSONObject data = (JSONObject) msg.obj;
                Log.d("查询收钱码信息 data=" + data.toString());
                Long billId = JsonUtils.getLong(data, "billId");
                String billNo = JsonUtils.getString(data, "billNo");
                // Missing consumerId and receiveAccountId default to 0. The other fields have no
                // default.
                Long consumerId = JsonUtils.getLong(data, "consumerId", 0L);
                String consumerName = JsonUtils.getString(data, "consumerName");
                Long workOperId = JsonUtils.getLong(data, "workOperId");
                String workOperName = JsonUtils.getString(data, "workOperName");
                Long receiveAccountId = JsonUtils.getLong(data, "receiveAccountId", 0L);
                String receiveAccountName = JsonUtils.getString(data, "receiveAccountName");
                String qrcodeUrl = JsonUtils.getString(data, "qrcodeUrl");
                CollectMoneyDialog dialog = new CollectMoneyDialog(SaleBillActivity.this)
                        .params(billId, billNo, consumerId, consumerName, workOperId, workOperName, receiveAccountId, receiveAccountName, qrcodeUrl)
                        .callback(new CollectMoneyDialog.DialogCallback() {
                            @Override
                            public void onDialogShow() {
                                showToast("请扫描收钱码进行付款");
                            }

                            @Override
                            public void onDialogDismiss() {
                                // Closing the collect-money dialog also closes this screen.
                                finish();
                            }
                        });
                dialog.show();
            }
        };
        SaleBillService.getInstance().getCollectionMoneyInfo(getConsumerId(), saleBill.getSerid(), saleBill.getBillNo(), handler);
    }

    /**
     * 如果已保存促销数据，关联到salebill里面保存到promotiondetails里面 方便提交等的时候使用
     */
    private void setBillPromotionDetails(SaleBill sendBill, List<SaleBillDetail> details) {
        // Null or empty details leave the bill's existing promotion details untouched.
        if (details == null || details.isEmpty()) {
            return;
        }
        List<SalePromotionDetail> promotionDetails = new ArrayList<SalePromotionDetail>();
        for (SaleBillDetail d : details) {
            if (d.getDetailAttachmentNum() != null) {
                List<SalePromotionDetail> p = salePromotionDetailDao.getByDetailAttachmentNum(d.getDetailAttachmentNum());
                promotionDetails.addAll(p);
            }
        }
        // The same list is attached to the bill before removePromotionDetailsPropertyValue runs on
        // it, so whatever that call changes in these entries also shows in the bill's promotion
        // details.
        sendBill.setPromotionDetails(promotionDetails);
        SaleBillService.getInstance().removePromotionDetailsPropertyValue(promotionDetails);
    }

    private void checkGoodsHasAdded(final List<Goods> goodsList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This reads only the first goods, so goodsList must hold at least one entry or
                // get(0) throws.
                boolean isDuplicated = SaleBillService.getInstance().isDuplicatedGood(goodsList.get(0).getId(), listSaleBillDetails);
                if (isDuplicated) {
                    showToast(R.string.msg_duplicatedGood);
                }

            }
        });

    }

    private void startAddGoodsActivity(final List<Goods> goodsList) {
        // The duplicate check gets its own deep copy, so later changes to goodsList do not affect
        // it. It only warns, and adding still goes ahead.
        checkGoodsHasAdded(Utils.deepCopy(goodsList));

        HashMap<String, Goods> goodsMap = new HashMap<String, Goods>();
        for (Goods goods : goodsList) {
            // The map is keyed by the goods id as text, so a repeated id keeps only the last
            // goods.
            goodsMap.put(goods.getId().toString(), goods);
        }
        // Goods are handed to the add-goods screen through static DataValue fields. Nothing is
        // launched when the copied list is empty.
        DataValue.GOODS_LIST = Utils.deepCopy(goodsList);
        if (DataValue.GOODS_LIST == null || DataValue.GOODS_LIST.isEmpty()) {
            return;
        }
        DataValue.GOODS_MAP = Utils.deepCopy(goodsMap);
        // Both the customer and warehouse tags must hold numeric text, or Long.parseLong throws
        // NumberFormatException.
        EditionFunctionManager.startAddGoodsActivity(this, "OPEN_ADDGOODS_FROM_MULIT", getPriceType(), billType, intentType, saleBill.getOrderBillId(), Long.parseLong(seCustomer.getTag().toString()), Long.parseLong(tvSelectck.getTag().toString()), -1L, this.isNeedShowDateSource(), Integer.MIN_VALUE);
    }

    private void startSelectGoodsActivity(String searchText, boolean isLaunchSearch) {
        Intent intent = new Intent(this, SelectGoodsActivity.class);
        intent.putExtra("isLaunchSearch", isLaunchSearch);
        intent.putExtra("searchText", searchText);
        intent.putExtra("billType", billType);
        intent.putExtra("orderBillId", saleBill.getOrderBillId());
        // Here the warehouse tag is cast rather than parsed, so it must be a Long or null.
        intent.putExtra("warehouseId", (Long) tvSelectck.getTag());

        // This assigns the live detail list, not a copy, so changes made to
        // DataValue.saleBillDetailsList by the selection screen show up in this bill's list.
        DataValue.saleBillDetailsList = listSaleBillDetails;
        if (saleBill.getOrderBillId() != null) {
            intent.putExtra("CURENT_ORDERBILL_ID", saleBill.getOrderBillId());
        } else {
            // -1 is sent when the bill has no order bill id.
            intent.putExtra("CURENT_ORDERBILL_ID", -1L);
        }

        //如果有赠品就不允许点击 修改 添加商品
        if (preOrderStockListForBigConsumer != null && preOrderStockListForBigConsumer.size() > 0) {
            // The flag is only added when preset goods exist. Otherwise the extra is absent.
            intent.putExtra("preOrderJson", true);
        }
        intent.putExtra("existPresentGoods", existPresentGoods);
        intent.putExtra("consumerId", seCustomer.getTag().toString());

        Long settleConsumerId = getSettleConsumerId();
        if (settleConsumerId != null) {
            intent.putExtra("settleConsumerId", String.valueOf(settleConsumerId));
        }

        intent.putExtra("isNeedShowDateSource", isNeedShowDateSource());
        intent.putExtra("priceType", getPriceType());
        this.startActivityForResult(intent, Constants.GOODS_REQUESTCODE);
    }

    private void searchGoods(final String searchText) {
        // The typed search runs as searchType 2 and the scan as 1, and only type 1 can offer to
        // add new goods. Empty text is tracked as a goods-search entry, and any other text as a
        // bill search.
        this.searchGoods(searchText, 2);
        addGoodsSourceId = CommonUtil.getRandomUUID();
        if (StringUtils.isEmpty(searchText)) {
            addGoodsSource = Constants.AddGoodsSource.GOODS_SEARCH.getValue();
            addGoodsTracking(addGoodsSource, addGoodsSourceId, Utils.getDateTime());
        } else {
            addGoodsSource = Constants.AddGoodsSource.BILL_SEARCH.getValue();
            searchGoodsTracking(addGoodsSource, addGoodsSourceId, searchInputTime, searchText);
        }
    }

    private void searchGoodsByScan(final String searchText) {
        this.searchGoods(searchText, 1);
        addGoodsSource = Constants.AddGoodsSource.SCAN_CODE.getValue();
        addGoodsSourceId = CommonUtil.getRandomUUID();
        scanGoodsTracking(addGoodsSource, addGoodsSourceId, Utils.getDateTime(), searchText);
    }

    /**
     * 搜索商品
     */
    private void searchGoods(final String searchTextInput, final int searchType) {
        // Blank or whitespace-only input becomes "" and opens the full selection list without a
        // search.
        final String searchText = StringUtils.isBlank(searchTextInput) ? "" : searchTextInput;
        if (StringUtils.isEmpty(searchText)) {
            this.startSelectGoodsActivity(searchText, false);
        } else {
            SelectGoodsService selectGoodsService = new SelectGoodsService(this, new SelectGoodsService.Datacomplete() {
                @Override
                public void onDatacomplete(List<Goods> result) {
                    // The lookup may finish after the screen has begun closing, and then no dialog
                    // or screen is started.
                    if (isFinishing()) {
                        return;
                    }
                    // A scan (searchType 1) that finds nothing offers to create the goods, but
                    // only to users with the goods-file edit right. A typed search with no result
                    // only shows a toast.
                    if ((result == null || result.size() == 0) && 1 == searchType) {
                        if (RightManger.hasDocProduct()) {//是否有商品档案编辑权限
                            mAddGoodsDialogBuilder.setMessage(SaleBillActivity.this.getString(R.string.msg_to_add_googs, searchText));
                            mAddGoodsDialog = mAddGoodsDialogBuilder.create();
                            mAddGoodsDialog.show();
                            // getButton returns null until the dialog is shown, so the button
                            // colours can only be set after show().
                            mAddGoodsDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(SaleBillActivity.this, R.color.titleback));
                            mAddGoodsDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(SaleBillActivity.this, R.color.titleback));
                        } else {
                            showToast(getString(R.string.msg_noright_addgoodfile, searchText));
                        }
                    } else if (result == null || result.size() == 0) {
                        showToast(R.string.text_search_goods_data_empty);
                    } else {
                        // Exactly one match goes straight to the add-goods screen. Several matches
                        // open the selection list with the search already run.
                        if (1 == result.size()) {
                            startAddGoodsActivity(result);
                        } else {
                            startSelectGoodsActivity(searchText, true);
                        }
                    }
                }
            });

            // The server is asked only when the cache setting allows it for this bill type and the
            // network is up. Otherwise local goods are searched, sorted by shortName.
            if (AppCacheManager.getInstance().getGoodsFromService(billType) && Utils.checkNetWork(mContext)) {
                selectGoodsService.getGoodsByWarehouseId(searchText, (Long) tvSelectck.getTag(), typeChain, 1, Long.parseLong(seCustomer.getTag().toString()), getPriceType(), saleBill.getOrderBillId(),0);
            } else {
                selectGoodsService.getLoclData(searchText, "shortName asc");
            }
        }
    }

    @OnClick(R.id.scan_code_bar)
    public void scanCodeBar() {
        // Online-pay bills cannot be edited, and the message depends on whether payment has
        // already been made.
        if (isOnlinePay()) {
            showToast(hasOnlinePayed() ? R.string.tips_online_pay_can_not_edit : R.string.tips_online_pay_no_pay);
            return;
        }

        if (baseDataIsNull()) {
            return;
        }
        //扫条形码按钮
        EventTrackHelper.trackBillClick("商品_扫码搜索", billType);
        EventTrackHelper.trackAddGoods(billType, "扫码",null);
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }

        // Request code 1010 must match the case in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_CAMERA);
        } else {
            toZBarCodeCaptureActivity();
        }
    }

    private void toZBarCodeCaptureActivity() {
        // Scanning needs a chosen customer, meaning a tag that is set, non-empty and not "0".
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }
        CameraHelper.startScanActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Constants.REQUEST_CAMERA:
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    toZBarCodeCaptureActivity();
                } else {
                    DialogUtils.showNoPermissionDialog(SaleBillActivity.this, permissions, grantResults);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        this.finishCurrent();
    }

    private String getPriceType() {
        // For a saved, non-summary bill, the stored price type replaces the field whenever the
        // stored value is non-empty. Summary bills use the field alone.
        if (saleBill != null && !isBillSummary()) {
            SaleBill sp = saleBillDao.load(saleBill.getLid());
            if (sp != null && StringUtils.isNotEmpty(sp.getPriceType())) {
                priceType = sp.getPriceType();
            }
        }
          return priceType;
    }

    /**
     * The field always changes, but the new value is written to storage only for a non-summary
     * bill whose record exists.
     */
    private void updatePriceType(String priceType) {
        this.priceType = priceType;
        if (saleBill == null || isBillSummary()) {
            return;
        }
        SaleBill sp = saleBillDao.load(saleBill.getLid());
        if (sp != null) {
            String info = "update price type:" + priceType
                    + ",old:" + sp.getPriceType() + ",modPrice:" + BillService.isModPrice(billType);
            printOpLog(info);
            sp.setPriceType(priceType);
            saleBillDao.update(sp);
        }
    }

    private void getDefaultPriceList() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_price", 87);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_price", 77);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_price", 38);
        }
        BillService.getInstance().getPriceStructureList(new MyHandler() {

            @SuppressWarnings("unchecked")
            @Override
            public void onHandleMessage(android.os.Message msg) {
                // Only result 6000 is handled. Any other result is ignored.
                if (msg.what == 6000) {
                    showDefaultPriceList((List<PriceStructure>) msg.obj);
                }
            }
        });
    }

    private void showPaySettle() {
        if (billType == Constants.BillType.NORMAL.getValue()) {
            UMonEventValue("sale_bill_pay", 86);
        } else if (billType == Constants.BillType.REJECTED.getValue()) {
            UMonEventValue("return_sale_bill_pay", 76);
        } else if (billType == Constants.BillType.ORDER.getValue()) {
            UMonEventValue("order_bill_pay", 37);
        }

        SaleBillService.getInstance().showPaySettleDialog(getSettleMethod(), this, new MyHandler() {
            @Override
            public void onHandleMessage(android.os.Message msg) {
                if (msg.what == 6000) {
                    // msg.obj carries true for monthly settlement.
                    boolean isMonth = (boolean) msg.obj;
                    setSettleMethod(isMonth);
                    setSettleMethodText(isMonth);
                }
            }
        });
    }

    private void setSettleMethod(boolean isMonth) {
        if (isMonth) {
            // Settle method 2 means monthly and 1 means timely. getSettleMethod uses the same
            // mapping.
            settleMethod = 2;
        } else {
            settleMethod = 1;
        }
        printOpLog("update settleMethod->" + settleMethod);

        if (saleBill != null) {
            // The in-memory bill is updated even for summary bills, but the stored record is not.
            saleBill.setSettleMethod(settleMethod);

            if (isBillSummary()) {
                return;
            }
            SaleBill sp = saleBillDao.load(saleBill.getLid());
            if (sp != null) {
                sp.setSettleMethod(settleMethod);

                saleBillDao.update(sp);
            }
        } else {
            printOpLog("bill object is null!!!");
        }
    }

    private void setSettleMethodText(boolean isMonth) {
        // A settle method of -1 on the bill hides the label, whatever isMonth says.
        if (saleBill.getSettleMethod() != null && saleBill.getSettleMethod().intValue() == -1) {
            tvSettle.setVisibility(View.GONE);
            return;
        }

        String settleTxt;
        if (isMonth) {
            settleTxt = getString(R.string.text_settle_monthly);
        } else {
            settleTxt = getString(R.string.text_settle_timely);
        }

        tvSettle.setText(settleTxt);
        tvSettle.setVisibility(View.VISIBLE);
    }

    private void setSettleMethodOnChangeConsumer() {
        // The settle consumer is used here, not the selected customer. An unknown consumer leaves
        // the settle method as it was.
        Long currentConsumerId = getSettleConsumerId();
        Consumer consumer = consumerDao.queryById(currentConsumerId);
        if (consumer != null) {
            setSettleMethod(consumer.isMonthlySettle());
            setSettleMethodText(consumer.isMonthlySettle());
        } else {
            printOpLog("change consumer error!! " + currentConsumerId);
        }
    }

    private Integer getSettleMethod() {
        // Computed once from the settle consumer and then cached. Later calls return the cached
        // value until setSettleMethod changes it.
        if (settleMethod == null) {
            Long currentConsumerId = getSettleConsumerId();
            boolean isMonthlySettle = SaleBillService.getInstance().isMonthlySettlement(saleBill, currentConsumerId);
            printOpLog("temp settleMethod is null:" + isMonthlySettle + ",consumerId:" + currentConsumerId);
            if (isMonthlySettle) {
                settleMethod = 2;
            } else {
                settleMethod = 1;
            }
        }
        return settleMethod;
    }

    private void showDefaultPriceList(List<PriceStructure> list) {
        BillService.getInstance().showPriceStructureListDialog(list, getPriceType(), this, new MyHandler() {

            @SuppressWarnings({"unchecked"})
            @Override
            public void onHandleMessage(android.os.Message msg) {
                if (msg.what == 6000) {
                    PriceStructure priceStructure = (PriceStructure) msg.obj;
                    updatePriceType(priceStructure.getId());
                }
            }
        });
    }

    /**
     * 复制一份草稿单并打开
     */
    private void copyOnRedDashed() {
        // On success a separate draft screen is opened, and this screen stays open.
        if (SaleBillService.getInstance().copyOnRedDashed(billType, saleBill, listSaleBillDetails)) {
            gotoDraftActivity();
        } else {
            showToast(R.string.error_copy_draft);
        }
    }

    private void addRedMenu() {
        if (saleBill == null) {
            return;
        }
        // A bill with red flag 1 offers only copy. Other bills offer red, and red-modify too
        // unless they are signed orders.
        if (saleBill.getRedFlag() == 1) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.lable_copy_menu), R.drawable.icon_redcopy));
        } else {

            titlePopup.addAction(new ActionItem(this, getString(R.string.text_red), R.drawable.icon_red));
            if (billTypeOther != Constants.BillType.SIGNED_ORDER.getValue()) { // 签收单不允许修改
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

    private void updateRedFlag() {
        // The flag is always set in memory. Delivery bills are never persisted. Summary bills are
        // matched by bill number, uuid and cid, and lookup failures are reported rather than
        // thrown.
        saleBill.setRedFlag(1);

        if (!isBillDeliver() && !isBillSummary()) {
            // Only a record that already exists under this bill's key is updated. No new row is
            // inserted.
            if (saleBillDao.load(saleBillDao.getKey(saleBill)) != null) {
                saleBillDao.update(saleBill);
            }
        } else if (isBillSummary()) {
            try {
                SaleBill oldBill = saleBillDao.loadByBillNo(saleBill.getBillNo(), saleBill.getUuid(), String.valueOf(saleBill.getCid()));
                if (oldBill != null) {
                    oldBill.setRedFlag(1);
                    saleBillDao.update(oldBill);
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new BuglyPostException(e));
            }
        }
    }

    private void gotoDraftActivity() {
        Intent intent = new Intent(this, SaleBillActivity.class);
        // Only billType is passed, so intentType stays -1 and the new screen opens as a draft.
        intent.putExtra("billType", billType);
        startActivity(intent);
    }

    private void showRedRemark(Handler handler) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        redRemark = (InputEditText) view.findViewById(R.id.et_num);
        redDialog = ViewUtils.showDialog(this, getString(R.string.text_input_redremark), "", view, 66, handler);
    }

    private void showConfirmRedRemarkDialog(String msg) {
        // The input dialog closes before the confirmation appears, but redRemark still holds its
        // view for doRedRemark to read.
        redDialog.dismiss();
        AlertDialog.Builder delBuilder = new AlertDialog.Builder(this).setTitle(msg);
        delBuilder.setNegativeButton(R.string.text_cancel, null);
        delBuilder.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doRedRemark();
            }
        });
        AlertDialog delDialog = delBuilder.create();
        delDialog.show();
    }

    @SuppressWarnings("unchecked")
    private void doRedRemark() {
        showLoading();
        // If validation fails, the loading indicator is hidden. Otherwise it stays up while the
        // stock check for the red entry runs.
        if (!SaleBillService.getInstance().isRedRemark(redRemark, this)) {
            hideLoading();
            return;
        }
        String remark = redRemark.getText().toString();
        BillService.getInstance().checkStockForRedByBillID(this, saleBill.getSerid(), billType,remark,redDashHandler);
        redDialog.dismiss();
    }

    private boolean isPrint() {
        // The checks run in order (details, consumer, warehouse), and only the first failure is
        // shown.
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
     * @Description: 订单转销售订单权限控制
     */
    private void addTransformOrderMenu() {
        // The transform menu needs the right, an order or rejected-order bill, and a warehouse
        // that is not a cloud warehouse.
        if (RightManger.getInstance(this).hasTransformOrderRight()
                && (billType == Constants.BillType.ORDER.getValue() || billType == Constants.BillType.REJECTED_ORDER
                .getValue()) && !SaleBillService.getInstance().isCloudWarehouse(saleBill.getWarehouseId())) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_transform_order),
                    R.drawable.icon_item_tranform_order));
        }
    }

	/**
	 * Works on a clone so the changes below stay off the caller's bill; if cloning fails, the
	 * passed bill itself is changed. A non-zero saleBillId means it was already transformed, so
	 * the jump is refused.
	 */
	public static void jumpToTransformOrder(Context context, SaleBill transformSaleBill, int billType) {

		SaleBill tmpSaleBill = null;
		try {
			tmpSaleBill = transformSaleBill.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("转单 clone saleBill error. e=" + e.getStackTrace());
		}
		if (tmpSaleBill != null) transformSaleBill = tmpSaleBill;

		if (transformSaleBill.getSaleBillId() != null && transformSaleBill.getSaleBillId() != 0) {
			ToastUtils.showShort("该订单已转，不可再次转单");
			return;
		}
		User user = AppCache.getInstance().getUser();
		// The deliverer is filled in only when the bill has none and the current user's duty
		// string contains "2"; otherwise it stays empty.
		if (TextUtils.isEmpty(transformSaleBill.getDeliverName())) {
			String duty = user.getDuty();
			if (!TextUtils.isEmpty(duty) && duty.contains("2")) {
				transformSaleBill.setDeliverName(user.getRealname());
				transformSaleBill.setDeliverId(user.getId());
			}
		}
		transformSaleBill.setOperTime(Utils.parseDate2(new Date()));

		Intent intent = new Intent(context, SaleBillActivity.class);

		// 转单类型为营销单或退货单.
		int billtype = billType == Constants.BillType.ORDER.getValue() ? Constants.BillType.NORMAL.getValue() : Constants.BillType.REJECTED.getValue();
		transformSaleBill.setPay1AccountName(null);//清空支付账户
		// The activity opens only if copyOnUnSignOrder accepts the bill; otherwise nothing
		// happens.
		if (SaleBillService.getInstance().copyOnUnSignOrder(transformSaleBill, billtype)) {
			// 订单.
			intent.putExtra("billTypeOther", Constants.BillType.UNSIGN_ORDER.getValue());
			// 营销单或退货单.
			intent.putExtra("billType", billtype);
			// 不签单数据, 用于解析带出.
			intent.putExtra("otherSaleBill", transformSaleBill);

			intent.putExtra("intentType", Constants.IntentType.TransformOrder.getValue());
			context.startActivity(intent);
		}
	}
	private void addRemarkMenu() {
		if (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()) {
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_add_remark), R.drawable.icon_item_remark));
		}
	}
	/**
	 * Only the last item is checked, so a print item elsewhere in the popup is not detected as a
	 * duplicate.
	 */
	private void addPrintMenu() {
		int size = titlePopup.getItemCount();
		if (size > 0) {
			if (!getString(R.string.text_print).equals(titlePopup.getAction(size - 1).mTitle)) {
				titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
			}
		} else {
			titlePopup.addAction(new ActionItem(this, getString(R.string.text_print), R.drawable.icon_item_print));
		}
	}
    private void addRemotePrintMenu() {
        if (!isDraftBill() && CommonService.isOpenRemotePrint()) {
            titlePopup.addAction(new ActionItem(this, getString(R.string.text_print_remote), R.drawable.icon_item_print_remote));
        }
    }
	private void addTicketPassMenu() {
		CompanyConfig config=  AppCache.getInstance().getCompanyConfig();
		if(config !=null && config.isOpenTicketon() ){
			//判断是否是营销单
			if(isBillSummary() && titlePopup != null) {
				titlePopup.addAction(new ActionItem(this, getString(R.string.ticket_pass), R.drawable.ticket_pass));
			}
		}
	}
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 only re-checks the push button after a 500 ms delay and skips all other
		// result handling.
		if (requestCode == 101) {
			// 获取推送需要的设置.
			navbar_left_btn.postDelayed(new Runnable() {
				@Override
				public void run() {
					// PUSH按钮是否显示.
					doWhetherShowPush(saleBill.getConsumerId());
				}
			}, 500);
			return;
		}
		if (data != null) {
			//更换客户
			if (Constants.CUSTOMER_REQUESTCODE == requestCode && resultCode == Constants.CUSTOMER_RESULTCODE) {
				boolean needClear = data.getBooleanExtra("needClear", false); //商品交叉品种校验处理
				// Lines are re-validated against the new consumer only when needClear is set and
				// lines exist. Otherwise the consumer is switched at once.
				if (needClear && !listSaleBillDetails.isEmpty()) {//判断需不需要清空重选
					// 获取选择的客户ID.
					Long consumerId=Utils.parseLong(data.getStringExtra("id"));
					String docType = BillService.getInstance().getDocTypeFromBillType(billType);
					BillService.getInstance().showDialogOnChangeConsumer(consumerId,getPriceType(),docType,listSaleBillDetails,adapter, new MyHandler(){

						@Override
						public void onHandleMessage(Message msg) {
							switch (msg.what){
								case 6000: // 改变客户 成功
								case 6002: // 查询新单价成功可能有变化
									handleOnChangeConsumer(data);
									// 修改数据
									SaleBillService.getInstance().updateSaleBillDetailList(listSaleBillDetails);
									doClearOnConsumerChange();
									break;
								// The consumer is not changed here, so the bill keeps its old
								// consumer and prices.
								case 6001: // 查询新单价发生错误存在可能有变化的价格，暂不允许确认更换客户
									showToast(R.string.error_changeConsumer_refreshPrice);
									break;
								default:
									break;
							}
						}
					}, SaleBillActivity.this, new BillService.SpecialGoodsDealTask() {
						@Override
						public boolean bindSpecialGoodsToDetails(SaleBillDetail detail, Goods.SpecialPriceBean sp) {
							// Returning false leaves special prices unbound on return bills.
							if (billType == Constants.BillType.REJECTED.getValue()) return false;
							insertNewSpecialPricePromotion(detail,sp);
							return true;
						}
					});
				} else {//不需要重选品种，直接用新客户
					handleOnChangeConsumer(data);
				}
			}
		}

		// Refreshes the shared stock-check snapshot after a possible consumer change and before
		// goods are added.
		initUnApproveDetailS();
		if (data != null) {
			// 添加商品.
			if (Constants.GOODS_REQUESTCODE == requestCode && resultCode == 1018) {
				LoadCache();
				// 有返回结果
				String json = data.getStringExtra("json");
				typeChain = data.getStringExtra("typeChain");
				// 先更新原始数据，然后再添加商品
				List<Goods> materialGoodsList = gson.fromJson(json, new TypeToken<List<Goods>>() {
				}.getType());
				initAddGoodsDialogForOrder(materialGoodsList);
				createSaleBill();
			}
			// 选赠品.
			if (Constants.GOODS_REQUESTCODE == requestCode && resultCode == Constants.PRESENT_GOODS_RESULTCODE) {
				LoadCache();
				// The gift list is taken once and the shared slot cleared, so a later result
				// cannot add the same gifts again.
				List<Object> gifts = AppCache.tmpList;
				// 清空
				AppCache.tmpList = null;

				initAddGoodsDialogForPresentDialog(gifts);
				createSaleBill();
			}
		}
		// 处理返回的已选键值对.
		if (Constants.PAY_ACCOUNT_SELECT == resultCode) {
			String selectedIdJson = data.getStringExtra("selectedIdJson");
			String selectMenu= (String)billStatus.get(Constants.Bill.STATUS_MENU_SELECTED);
			if(StringUtils.isNotEmpty(selectMenu) &&getString(R.string.text_pay_new).equals(selectMenu)){
				load_payNew(selectedIdJson);//返回新的付款方式
			}
		}
		// 扫描
		if (CameraHelper.isScanResult(requestCode, resultCode)) {
			String scanResult = CameraHelper.getScanResult(data);
			if (scanResult != null) {
				// The bill must exist before scanned goods are added to it.
				createSaleBill();
				searchGoodsByScan(scanResult);
			}
		}
		doLoadTotalquantity();
		if(requestCode == Constants.REQUEST_FOR_PUSH){
			if (resultCode == Constants.CANCEL || resultCode == Constants.SUCCESS ||resultCode == Constants.FAILED){
				autoPrintAndFinish();
			}
		}else if (requestCode == REQUEST_CODE_PAID_BILL) {
            //去结算成功后,查询结算中的金额
            doGetAccountMoney(false);
		}


	}

    /**
     * A draft has no serid (null or 0) and is not an unsigned or transformed order.
     */
    private boolean isDraftBill() {
        return saleBill != null && (saleBill.getSerid() == null || saleBill.getSerid() == 0) && !isUnSignOrTransformOrder();
    }

	private void initBillWorkInfo() {
		View viewById = findViewById(R.id.ll_bill_worker);
		if (viewById == null) {
			return;
		}
		if (isDraftBill()) {
			viewById.setVisibility(View.VISIBLE);
			Long workOperId = saleBill.getWorkOperId();
			// The worker row is shown only on a draft whose locked worker is someone other than
			// the current user.
			if (workOperId == null || workOperId == 0) {
				//未去锁定业务员.
				viewById.setVisibility(View.GONE);
				return;
			}

			User user = AppCache.getInstance().getUser();
			if (!workOperId.equals(user.getId())) {
				//锁定的业务员不是当前业务员.
				String workOperName = saleBill.getWorkOperName();
				TextView tv_bill_worker_info = findViewById(R.id.tv_bill_worker_info);
				tv_bill_worker_info.setText("业务员:" + workOperName);
				findViewById(R.id.tv_bill_worker_clear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//清除锁定业务员.
						ToastUtils.showLong("修改成功");
						// Clearing the lock is saved at once, and the label then shows the current
						// user.
						saleBill.setWorkOperId(null);
						saleBill.setWorkOperName(null);
						insertOrReplaceSaleBill();
						tv_bill_worker_info.setText("业务员:" + user.getRealname());
					}
				});
			} else {
				viewById.setVisibility(View.GONE);
			}
		} else {
			//不是草稿单,就隐藏起来.
			viewById.setVisibility(View.GONE);
		}
	}

	/**
	 * 当更改了客户跟新
	 * 
	 * @param data
	 */
	private synchronized void handleOnChangeConsumer(Intent data) {
		// 获取选择的客户ID.
		String id = data.getStringExtra("id");
		String name = data.getStringExtra("name");

		printOpLog("change new consumer->name:" + name + ",id:" + id);

		seCustomer.setTag(id);
		seCustomer.setText(name);
        // 获取结算客户ID
        String settleId = data.getStringExtra("settleId");
        String settleName = data.getStringExtra("settleName");
		//刷新结算客户信息
		refreshSettleConsumerInfo(Utils.parseLong(settleId), settleName);
        printOpLog("用户选择的客户对应的settleId:" + settleId + " settleName:" + settleName);

		// 获取客户锁定量.
		getConsumerPreOrder();
		// 获取赠品.
		getPresentGoodsData();
		doGetAccountMoney(false);
		// 获取客户账户信息,可用量.
		getConsumerLoanLeftAmount();
		// 提示客户备注信息.
		alertConsumerShowRemark();
		// 重新生成营销单.
		LoadCache();
		createSaleBill();
		SaleBillService.getInstance().updateSaleBillUuid(saleBill);
		insertOrReplaceSaleBill();
		// 根据店铺所配置的付款方式进行处理
		setSettleMethodOnChangeConsumer();

		//去除push事件.
		if(titlePopup.getAction(getString(R.string.text_push)) !=null ){
			titlePopup.removeAction(titlePopup.getAction(getString(R.string.text_push)));
		}
		if(navbar_left_btn.getVisibility() == View.VISIBLE) {
			navbar_left_btn.setVisibility(View.GONE);
		}
		if(RightManger.getInstance(this).hasPushRight(true)) {
			doWhetherShowPush(getConsumerId());
		}
	}
	/**
	 * 提示信息
	 */
	private void alertConsumerShowRemark() {
		// 草稿的时候,才提示
		if (saleBill == null || saleBill.getState().equals(Constants.BillState.DRAFT.getValue())) {
			// 客户id
			long consumerId = getConsumerId();

			// 根据客户id,获取客户信息
			Consumer consumer = consumerDao.load(consumerId);
			if (consumer != null) {
				// 只要是切换客户,第一次不提示.
				if(!isFirstTip){
					showToast(consumer.getShowRemark());
				}
			}
			isFirstTip = false;
		}
	}

	/**
	 *  赠品（仅适用于大客户), 从客户预定单中获取商品的预定可退库存单据明细对应的数量和预定单id
	 * @param goods
	 * @return
	 */
	private OrderGoods getGoodsPreOrderStock(Goods goods){

		Long id, preOrderBillDetailId, preOrderBillId;
		preOrderBillDetailId = goods.getPreOrderBillDetailId();
		preOrderBillId = goods.getPreOrderBillId();
		id = goods.getId();

		// When parentState equals 2, the parent's id is matched instead of the goods' own id.
		if (goods.getParentState() != null && goods.getParentState().equals(2)) {
			id = goods.getParentId();
		}

		// Returns null if any key is missing or no reserved line matches all three ids; the first
		// match wins.
		if (preOrderBillDetailId == null || id == null || preOrderBillId == null) return null;

		OrderGoods tempOrderGoodsStock = null;

		if (preOrderStockListForBigConsumer != null && preOrderStockListForBigConsumer.size() > 0) {

			for (OrderGoods item : preOrderStockListForBigConsumer) {

				if (item.getPreOrderBillDetailId().equals(preOrderBillDetailId)
						&& item.getPreOrderBillId().equals(preOrderBillId)
						&& item.getGoodsId().equals(id)) {

					tempOrderGoodsStock = item;

					break;
				}
			}
		}

		return tempOrderGoodsStock;
	}

	/**
	 * Goods ids must match. Production dates are compared only when both sides have one; otherwise
	 * the id match is enough.
	 */
	private boolean isEquals(GoodsStock goodsStock, SaleBillDetail saleBillDetail) {
		if (goodsStock.getGoodsId() == null || saleBillDetail.getGoodsId() == null) {
			return false;
		}

		if (goodsStock.getGoodsId().longValue() != saleBillDetail.getGoodsId().longValue()) {
			return false;

		}

		if (goodsStock.getProductionDate() != null && saleBillDetail.getProductionDate() != null) {
			return goodsStock.getProductionDate().equals(saleBillDetail.getProductionDate());
		}

		return true;
	}

	/**
	 *  请求服务器,用于判断库存是否够,数据不能完全被剩余库存覆盖
	 */
	@SuppressLint("HandlerLeak")
	public void preCheckStock(){
		//退货单不判断
		if (billType == Constants.BillType.REJECTED.getValue()) {
			return;
		}

		if (saleBill == null) return ;

		if (!isSupportModify) {
			return ;
		}
		if(listSaleBillDetails == null || listSaleBillDetails.isEmpty()){
			return ;
		}
		boolean isNegativeStock = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());

		//若负库存运营开关关闭, 则不添加超卖标记
		if(!isNegativeStock) {
			//负库存关闭,去除超卖标记
			for(SaleBillDetail item : listSaleBillDetails) {
				if(item.isOverStock()) {
					item.setOverStock(false);
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}

		// An empty mcode is sent when no warehouse tag is set.
		String mcode = "";
		if (tvSelectck.getTag() != null) {
			mcode = tvSelectck.getTag().toString();
		}

		// 更新单据明细
		initUnApproveDetailS();
		GoodsStockReq goodsStockReq = SaleBillService.getInstance().createGoodsStockReq(mcode, DataValue.UNAPPROVE_BILLDETAILS,billType == Constants.BillType.ORDER.getValue());
		//goods为空表示无数据可校验库存,不调用接口
		if (goodsStockReq.getGoods().isEmpty()) {
			return;
		}
		CommonService.getInstance().getGoodsStock(new CommonHandler(billType) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 14:
					@SuppressWarnings("unchecked")
					List<GoodsStock> stockList = (List<GoodsStock>) msg.obj;
					if (stockList == null || stockList.isEmpty()) {
						return;
					}
					Map<String, Double> stockMap = SaleBillService.transStockToMap(stockList);
					Map<String, Double> billMap = SaleBillService.transSaleBillDetailToMap(listSaleBillDetails);

					for (SaleBillDetail detail : listSaleBillDetails) {
						if (detail.getGoodsId() == null) continue;
						// 退货商品不校验库存
						if (detail.getGoodState() != null &&
								detail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue()) {
							continue;
						}
						// 超卖校验
						String key = SaleBillService.getKeyByIdAndDate(detail.getGoodsId(), detail.getProductionDate());
						// Goods that the server did not report are never marked over-stock.
						if (!stockMap.containsKey(key)) {//不对超卖进行处理.
							detail.setOverStock(false);
							continue;
						}
						Double stockQty = stockMap.get(key);
						Double billQty = billMap.get(key);
						// Zero or missing stock marks the line over-stock, whatever its quantity.
						if (stockQty == null || stockQty == 0) {//库存为空或为0,标记超卖.
							detail.setOverStock(true);
							continue;
						}
						// With no bill quantity for the key, the previous flag is kept.
						if (billQty == null) continue;
						// Example: stock 5.0 against a bill quantity of 6.0 marks the line; 6.0
						// against 6.0 does not.
						detail.setOverStock(NumberUtils.compareDouble(stockQty, billQty) < 0);
					}
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				// Drops any queued duplicate of this message so it is not handled twice.
				removeMessages(msg.what, msg.obj);
			}
		}, goodsStockReq, saleBill.getOrderBillId(),intentType, billType);
	}

	/**
	 * 校验库存
	 */
	@SuppressLint("HandlerLeak")
	private void validateStock() {

		// 选择的仓库的mcode
		String mcode = "";
		if (tvSelectck.getTag() != null) {
			mcode = tvSelectck.getTag().toString();
		}

		// An empty bill is saved without a stock check.
		if (listSaleBillDetails == null || listSaleBillDetails.isEmpty()) {
			save();
			return;
		}
		// 校验单据中的忌口数据.
		if (!checkTastesInCloud()) {
			return;
		}

		// 更新单据明细
		initUnApproveDetailS();
		GoodsStockReq goodsStockReq = SaleBillService.getInstance().createGoodsStockReq(mcode,
				DataValue.UNAPPROVE_BILLDETAILS, billType == Constants.BillType.ORDER.getValue());
		//goods为空表示无数据可校验库存,不调用接口
		if (goodsStockReq.getGoods().isEmpty()) {
			save();
			return;
		}
		showProgressDialog();
		CommonService.getInstance().getGoodsStock(new CommonHandler(billType) {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first, so every branch below leaves the dialog closed.
				dismissProgressDialog();
				switch (msg.what) {
				case 14:
					@SuppressWarnings("unchecked")
					List<GoodsStock> stockList = (List<GoodsStock>) msg.obj;

					if (stockList != null && !stockList.isEmpty()) {

						// 判断是否超卖
						boolean isOverStock = SaleBillService.getInstance().isOverStock(stockList, getWarehouseId(), billType);
						// An over-stock result never saves; it marks the affected lines instead.
						if (isOverStock) {
							// 库存数量不允许
							showOverStockDialog();
							break;
						} else {
							// 库存数量够，生成单据
							save();
							break;
						}
					} else {
						// 直接保存
						save();
					}
					break;
				// With negative stock on, the bill is not saved here and only a toast is shown;
				// with it off, the bill is saved without the check.
				case Integer.MIN_VALUE:
					boolean isNegativeStock = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());

					if(isNegativeStock) {
						// 弹窗提示
						showToast(R.string.net_error_not_support_offine_commit_bill, true);
					} else {
						save();
					}

					break;
				// Same rule as above, but the server's own message is shown when it has one.
				case 15:
					boolean isNegativeStock2 = SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId());
					
					if(isNegativeStock2) {
						// 错误信息存在bundle中.
						Bundle data = msg.getData();
						if (data != null && StringUtils.isNotEmpty(data.getString("info"))) {
							String str = data.getString("info");
							showToast(str);
						}
					} else {
						save();
					}

					break;
				// Any other result saves without blocking.
				default:
					save();
					break;
				}
				removeMessages(msg.what, msg.obj);
			}
		}, goodsStockReq, saleBill.getOrderBillId(),intentType, billType);

	}

	/**
	 * 超卖弹窗
	 */
	private void showOverStockDialog() {
		if (isFinishing()) return;
		// 弹窗提示
		showToast(R.string.tips_some_goods_no_stock);

		// 给列表中商品增加超卖的标识，商品列表进行刷新
		preCheckStock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideKeyboardOnListScrolling();
		// A draft that has moved on in the database is no longer editable here, so the screen
		// closes.
		if (isBillStateError()) {
			//已经上传提交,不能进行修改.
			finish();
			return;
		}

		// Goods picked on another screen are added once. submitGoods is cleared below even when it
		// was empty, so they are never added twice.
		if(DataValue.submitGoods != null){
			createSaleBill();
			printOpLog("添加商品->" + saleBill.getBillNo() + ",一次添加:" + DataValue.submitGoods.size());
			for (Goods goods : DataValue.submitGoods) {
				doAddGoodNew(goods,false);
			}

			//记录添加商品
			addDetailTracking(addGoodsSource, addGoodsSourceId, Utils.getDateTime(), DataValue.submitGoods.size());
			//reset tracking params
			addGoodsSource = null;
			addGoodsSourceId = null;

			doLoadMaterialGoodsPrice();
			countAmmount();
			insertOrReplaceSaleBill();
			// 统计商品总数
			doLoadTotalquantity();
			// 滚动到列表底部
			scrollToBottom();
			clearSearchInput();
		}
		DataValue.submitGoods = null;
		initUnApproveDetailS();
	}

	/**
	 * 检查单据的状态是否有错: 草稿单据在数据库中的状态已更新
	 */
	private boolean isBillStateError() {
		boolean isStateError = false;
		if (saleBill != null && saleBill.getLid() != null
				&& saleBill.getState() != null && saleBill
				.getState().intValue() == Constants.BillState.DRAFT
				.getValue() ) {

            // A stored state above the in-memory draft state means the bill has already advanced
            // outside this screen. Only drafts with a lid are checked.
            int stateInSQLite = saleBillDao.getSateByLid(saleBill.getLid());
			if (stateInSQLite > saleBill.getState().intValue()) {
				isStateError = true;
			}
		}
		return isStateError;
	}
	/**
	 * 更新未上传的单据明细,深度拷贝一份,用于校验库存.
	 */
	private void initUnApproveDetailS(){
		// 更新单据明细
		clearUnApproveDetailS();
		if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
			// A deep copy, so later edits to the lines don't change the snapshot that stock
			// requests are built from.
			DataValue.UNAPPROVE_BILLDETAILS = Utils.deepCopy(listSaleBillDetails);//这里List深度拷贝,用于校验库存
		}
	}
	private void clearUnApproveDetailS(){
		if (DataValue.UNAPPROVE_BILLDETAILS != null) {
			DataValue.UNAPPROVE_BILLDETAILS.clear();
			DataValue.UNAPPROVE_BILLDETAILS = null;
		}
		// The shared detail list is reset together with the snapshot.
		DataValue.saleBillDetailsList = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearUnApproveDetailS();
		unRegisterRefreshPreOrderEvent();
		// Keyed by bill type, which stays -1 until set.
		TopGoodsCacheManager.getInstance().remove(Constants.getType(billType));
	}


	/**
	 * 转换Goods实体类为SaleBillDetail实体类
	 * @param goods
	 * @param mDetaile
	 */
	private void changeGoodsToSaleBillDetail(Goods goods,SaleBillDetail mDetaile){
		mDetaile.productionDateSource = goods.productionDateSource;
		mDetaile.setParentId(goods.getParentId());
	}


	/**
	 * 转换Goods实体类为SaleBillDetail实体类
	 * @param goods
	 * @param mDetaile
	 */
	private void changeGoodsToSaleBillDetail(Goods goods,SaleBillDetail mDetaile, String msu, String mu, String bu){
		// An empty string becomes null, so that unit is skipped below; any other text must parse
		// as a number or Double.parseDouble throws.
		changeGoodsToSaleBillDetail(goods, mDetaile,
				StringUtils.isEmpty(msu) ? null : Double.parseDouble(msu),
				StringUtils.isEmpty(mu) ? null : Double.parseDouble(mu),
				StringUtils.isEmpty(bu) ? null : Double.parseDouble(bu));
	}


	/**
	 * 转换Goods实体类为SaleBillDetail实体类
	 */
	private void changeGoodsToSaleBillDetail(Goods goods, SaleBillDetail mDetaile, Double msu, Double mu, Double bu) {
		changeGoodsToSaleBillDetail(goods, mDetaile);

		Double baseDiscount;
		Double midDiscount;
		Double pkgDiscount;
		Double baseGuidePrice;
		Double midGuidePrice;
		Double pkgGuidePrice;
		pkgDiscount = goods.getPkgDiscount();
		midDiscount = goods.getMidDiscount();
		baseDiscount = goods.getBaseDiscount();

		pkgGuidePrice = goods.getPkgGuidePrice();
		midGuidePrice = goods.getMidGuidePrice();
		baseGuidePrice = goods.getBaseGuidePrice();
		// Each unit sets discount and guide price only when it is the current unit and its value
		// is non-null. If unit ids coincide, the later check wins, so base overrides mid and pkg.
		// With no match, both fields keep their old values.
		if (mDetaile.getCurrUnitId() != null && mDetaile.getCurrUnitId().equals(goods.getPkgUnitId())) {
			if (msu != null) {
				mDetaile.setPriceDiscountRate(pkgDiscount);
				mDetaile.setGuidePrice(pkgGuidePrice);
			}
		}
		if (mDetaile.getCurrUnitId() != null && mDetaile.getCurrUnitId().equals(goods.getMidUnitId())) {
			if ( mu != null) {
				mDetaile.setPriceDiscountRate(midDiscount);
				mDetaile.setGuidePrice(midGuidePrice);
			}
		}
		if (mDetaile.getCurrUnitId() != null && mDetaile.getCurrUnitId().equals(goods.getBaseUnitId())) {
			if (bu != null) {
				mDetaile.setPriceDiscountRate(baseDiscount);
				mDetaile.setGuidePrice(baseGuidePrice);
			}
		}
	}

	/**
	 * 处理特价
	 * @param goods
	 * @param mDetail
	 */
	private void dealSpecialPrice(Goods goods, SaleBillDetail mDetail) {
		Goods.SpecialPriceBean specialPriceBean = goods.getSpecialPriceBean();
		if (goods.isSpecialPrice() && specialPriceBean != null && !goods.isBack()) {
			// Keeps the price from before the special price, and only on non-return lines.
			mDetail.setOrigPrice(mDetail.getRealPrice());
			insertNewSpecialPricePromotion(mDetail, specialPriceBean);
			// Saved after the attachment number and original price are set, so the stored row
			// carries both.
			insertOrReplaceSaleBillDetail(mDetail);
		}
	}


	/**
	 * 生成新的特殊价格促销
	 * @param mDetaile
	 * @param specialPriceBean
	 */
	private void insertNewSpecialPricePromotion(SaleBillDetail mDetaile, Goods.SpecialPriceBean specialPriceBean){
		// One attachment number ties the detail to its promotion row.
		Long detailAttachmentNum = mPresenter.getNewDetailAttachmentNum();
		mDetaile.setDetailAttachmentNum(detailAttachmentNum);

		SalePromotionDetail promotionDetail = new SalePromotionDetail();
		promotionDetail.setDetailAttachmentNum(detailAttachmentNum);
		promotionDetail.setBillId(mDetaile.getId());
		promotionDetail.setBillNo(mDetaile.getBillNo());
		promotionDetail.setIsPromotion(1);
		// Sequence is one more than the stored maximum, or 1 when no promotion row has a sequence
		// yet; the maximum is read twice.
		promotionDetail.setPromotionSeq(salePromotionDetailDao.getMaxPromotionSeq() != null ? 1l + salePromotionDetailDao.getMaxPromotionSeq() : 1l);
		promotionDetail.setPromotionId(specialPriceBean.promotionId);
		promotionDetail.setPromotionGoodsId(specialPriceBean.promotionGoodsId);
		promotionDetail.setPromotionName(specialPriceBean.promotionName);
		promotionDetail.setPromotionType(specialPriceBean.promotionType);

		insertOrReplaceSalePromotionDetail(promotionDetail);

		mDetaile.setpDetail(promotionDetail);
		mDetaile.setSalePromotionDetail(promotionDetail);
	}

    // Adds the goods to the bill as one line per filled unit quantity (package, middle, base),
    // then one line per filled give quantity; returns the last line created.
    private SaleBillDetail doAddGoodNew(Goods goods, boolean isVoice) {
        Double quantity = goods.getPkgQuantity();
        Double baseQuantity = goods.getBaseQuantity();
        Double midQuantity = goods.getMidQuantity();
        // The bill number, goods and voice flag are logged before any line is built, so the log
        // records the attempt even when no quantity is filled.
        printOpLog("添加商品-确定->" + saleBill.getBillNo() + "," + goods.getName() + ",goodsId:" + goods.getId()+",voice:"+isVoice);

        int isSpecial = 0;
        Double pkgPrice = null;
        Double midPrice = null;
        Double basePrice = null;
        SaleBillDetail.GoodState goodState = null;
        if (goods.isSpecialPrice() && goods.getSpecialPriceBean() != null) {
            isSpecial = 1;
        }

        // Special prices apply only when the goods are flagged special and also carry a special
        // price bean. Otherwise the real prices are used. Either source may leave a unit's price
        // null.
        pkgPrice = isSpecial != 0 ? goods.getSpecialPriceBean().pkgPrice : goods.getPkgRealPrice();
        midPrice = isSpecial != 0 ? goods.getSpecialPriceBean().midPrice : goods.getMidRealPrice();
        basePrice = isSpecial != 0 ? goods.getSpecialPriceBean().basePrice : goods.getBaseRealPrice();

        Double baseGiveQuantity = goods.getBaseGiveQuantity();
        Double midGiveQuantity = goods.getMidGiveQuantity();
        Double pkgGiveQuantity = goods.getPkgGiveQuantity();

        // A subtotal is null when its unit price is null. For example, 2 packages at 30.0 give a
        // package subtotal of 60.0. Each subtotal is read only inside the branch whose quantity is
        // non-null.
        Double pkgSubAmount = pkgPrice == null ? null : Utils.multiply(quantity, pkgPrice);
        Double midSubAmount = midPrice == null ? null : Utils.multiply(midQuantity, midPrice);
        Double baseSubAmount = basePrice == null ? null : Utils.multiply(baseQuantity, basePrice);

        if(goods.isBack()){
            goodState = SaleBillDetail.GoodState.REJECT;
        }else {
            goodState = SaleBillDetail.GoodState.SALE;
        }

        // The flag is always 0 here. Whether a line is a sale or a return is carried by the goods
        // state instead.
        int isBack = 0;

        printOpLog("one goods:" + "<< 数量->大:" + quantity + ",中:" + midQuantity + ",小:" + baseQuantity + "; 原价->大:"
                + goods.getPkgOrigPrice() + ",中:" + goods.getMidOrigPrice() + ",小:" + goods.getBaseOrigPrice() + "; price->大:"
                + pkgPrice + ",中:" + midPrice + ",小:" + basePrice + "; 赠品->大:"
                + pkgGiveQuantity + ",中:" + midGiveQuantity + ",小:" + baseGiveQuantity + "; 退货:" + goods.isBack()+" >>");

        // A non-empty tag on the warehouse view must hold a decimal number, because Long.valueOf
        // throws NumberFormatException on anything else. An empty or missing tag leaves each
        // line's warehouse unset.
        String tagStr = tvSelectck.getTag() != null ? tvSelectck.getTag().toString() : null;
        List<GoodsTasteDetail> pkgGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> midGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> baseGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        // 更新口味明细
        updateGoodsTasteDetail(goods.getSpecifGoods(), pkgGoodsTasteDetail, midGoodsTasteDetail, baseGoodsTasteDetail);

        List<GoodsTasteDetail> baseGivesGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> pkgGivesGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        List<GoodsTasteDetail> midGivesGoodsTasteDetail = new ArrayList<GoodsTasteDetail>();
        // 更新赠品口味明细
        updateGoodsTasteDetail(goods.getSpecifGoodsGive(), pkgGivesGoodsTasteDetail, midGivesGoodsTasteDetail, baseGivesGoodsTasteDetail);


        SaleBillDetail sdt = new SaleBillDetail();
        // The production date is worked out once and shared by every line this call creates.
        String productionDate = getGoodsProductionDate(goods, isVoice);

        // The goods are read again from the local store so that the stored wholesale prices can
        // serve as the original price. This record is used for nothing else.
        Goods tempGoods = goodsDao.getGoodsById(String.valueOf(goods.getId()));

        //...############# 添加商品: 大单位 ##############
        if (quantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                // Lines added by voice record the recognised operator's UUID and the voice source.
                // Other lines leave both unset.
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getPkgUnitId());
            sdt.setCurrUnitName(goods.getPkgUnitName());

            // All three sale quantities are passed on every sale line, not just this unit's
            // quantity. The gift lines pass the three give quantities instead.
            changeGoodsToSaleBillDetail(goods, sdt, quantity, midQuantity, baseQuantity);
            // Every line, gift lines included, takes the same sale or return state from the goods'
            // back flag. That state is applied together with the bill type.
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(quantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setRealPrice(pkgPrice);
            // This option is checked again for each line against the bill type and current
            // warehouse. When it is off, the date options and adjust flag are cleared to null so
            // that values from the goods do not carry over.
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            // The package line keeps the base price as its temp real price, and the base line
            // keeps the package price. Each line thus carries the price of the other unit
            // alongside its own.
            sdt.setTempRealPrice(basePrice);
            sdt.setPkgWholesale(goods.getPkgWholesale());
            sdt.setBaseWholesale(goods.getBaseWholesale());
            // When the company's variable price reference is 1, the original price comes from the
            // goods passed in. Otherwise it comes from the locally stored wholesale price. If that
            // record is missing, the original price stays unset.
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getPkgWholesale());
                }
            }
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setCurrUnitFactor(goods.getUnitFactor());
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setRemark(goods.getPkgRemark());
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setIsBack(isBack);
            sdt.setSubAmount(pkgSubAmount);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(pkgGoodsTasteDetail);
            // The discount is computed only after both the original and real prices are set, so
            // this call must stay below them. Gift lines never set a discount.
            sdt.setDiscount(CommonService.getDiscount(sdt.getOrigPrice(), sdt.getRealPrice()));
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            // Each line is added to the in-memory list before it is saved. The special price
            // handling below runs only after both steps, and only for sale lines.
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);

            // 处理特价
            dealSpecialPrice(goods, sdt);
            //物料
            createMaterialSaleBillDetail(goods, quantity, goods.getUnitFactor(), isVoice);
        }

        //...############# 添加商品: 中单位 ##############
        if (midQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getMidUnitId());
            sdt.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, quantity, midQuantity, baseQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setIsBack(isBack);
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setRemark(goods.getMidRemark());
            sdt.setQuantity(midQuantity);
            sdt.setCurrUnitFactor(goods.getMidUnitFactor());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setRealPrice(midPrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getMidWholesale());
                }
            }
            sdt.setSubAmount(midSubAmount);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(midGoodsTasteDetail);
            sdt.setDiscount(CommonService.getDiscount(sdt.getOrigPrice(), sdt.getRealPrice()));
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            // 处理特价
            dealSpecialPrice(goods, sdt);
            //物料
            createMaterialSaleBillDetail(goods, midQuantity, goods.getMidUnitFactor(), isVoice);
        }

        //...############# 添加商品: 小单位 ##############
        if (baseQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getBaseUnitId());
            sdt.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, quantity, midQuantity, baseQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(baseQuantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setTempRealPrice(pkgPrice);
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setPkgWholesale(goods.getPkgWholesale());
            sdt.setBaseWholesale(goods.getBaseWholesale());
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setRemark(goods.getBaseRemark());
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            // The base unit is the reference unit, so its factor is always 1.
            sdt.setCurrUnitFactor(1d);
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setRealPrice(basePrice);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getBaseWholesale());
                }
            }
            sdt.setIsBack(isBack);
            sdt.setSubAmount(baseSubAmount);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(baseGoodsTasteDetail);
            sdt.setDiscount(CommonService.getDiscount(sdt.getOrigPrice(), sdt.getRealPrice()));
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            // 处理特价
            dealSpecialPrice(goods, sdt);
            //物料
            createMaterialSaleBillDetail(goods, baseQuantity, 1d, isVoice);
        }

        //...############# 添加商品: 大单位赠品 ##############
        if (pkgGiveQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getPkgUnitId());
            sdt.setCurrUnitName(goods.getPkgUnitName());

            changeGoodsToSaleBillDetail(goods, sdt, pkgGiveQuantity, midGiveQuantity, baseGiveQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(pkgGiveQuantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            // A gift line is free, so its real price, subtotal and wholesale prices are all 0. The
            // original price is still kept, which records what the gift was worth.
            sdt.setTempRealPrice(0d);
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setPkgWholesale(0d);
            sdt.setBaseWholesale(0d);
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setRemark(goods.getGiveRemark());
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getPkgOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getPkgWholesale());
                }
            }
            // A gift line gets no discount and no special price handling, unlike the sale lines.
            sdt.setRealPrice(0d);  // 实价
            sdt.setCurrUnitFactor(goods.getUnitFactor());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setSubAmount(0d);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(pkgGivesGoodsTasteDetail);
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            //物料
            createMaterialSaleBillDetail(goods, pkgGiveQuantity, goods.getUnitFactor(), isVoice);
        }

        //...############# 添加商品: 中单位赠品 ##############
        if (midGiveQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getMidUnitId());
            sdt.setCurrUnitName(goods.getMidUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, pkgGiveQuantity, midGiveQuantity, baseGiveQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setRealPrice(0d);
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setQuantity(midGiveQuantity);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getMidOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getMidWholesale());
                }
            }
            sdt.setRemark(goods.getGiveRemark());
            sdt.setCurrUnitFactor(goods.getMidUnitFactor());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setSubAmount(0d);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(midGivesGoodsTasteDetail);
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            createMaterialSaleBillDetail(goods, midGiveQuantity, goods.getMidUnitFactor(), isVoice);

        }

        //...############# 添加商品: 小单位赠品 ##############
        if (baseGiveQuantity != null) {
            sdt = new SaleBillDetail();
            sdt.isNewAdd = true;

            if(isVoice){
                sdt.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
                sdt.setSource(Constants.AddGoodsSource.VOICE.getValue());
            }

            sdt.setCurrUnitId(goods.getBaseUnitId());
            sdt.setCurrUnitName(goods.getBaseUnitName());
            changeGoodsToSaleBillDetail(goods, sdt, pkgGiveQuantity, midGiveQuantity, baseGiveQuantity);
            sdt.setGoodState(goodState.getValue(), billType);
            sdt.setProductionDate(productionDate);
            sdt.setProductionDateState(goods.getProductionDateState());
            sdt.setGoodsId(goods.getId());
            sdt.setGoodsName(goods.getName());
            sdt.setQuantity(baseGiveQuantity);
            sdt.setPkgUnitName(goods.getPkgUnitName());
            sdt.setBaseUnitName(goods.getBaseUnitName());
            sdt.setRealPrice(0d);
            sdt.setTempRealPrice(0d);
            if (AppCache.getInstance().getCompanyConfig().getVariablePriceReference() == 1) {
                sdt.setOrigPrice(goods.getBaseOrigPrice());
            } else {
                if (tempGoods != null) {
                    sdt.setOrigPrice(tempGoods.getBaseWholesale());
                }
            }
            sdt.setPkgWholesale(0d);
            sdt.setBaseWholesale(0d);
            sdt.setBarcode(goods.getBaseBarcode());
            sdt.setCurrUnitFactor(1d);
            sdt.setUnitFactor(goods.getUnitFactor());
            sdt.setRemark(goods.getGiveRemark());
            boolean isShowSpecifyDate = SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId());
            if (isShowSpecifyDate) {
                sdt.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                sdt.setSpecifyDateValue(goods.getSpecifyDateValue());
                sdt.setAcceptAdjust(goods.getAcceptAdjust());
            } else {
                sdt.setSpecifyDateOpt(null);
                sdt.setSpecifyDateValue(null);
                sdt.setAcceptAdjust(null);
            }
            sdt.setBaseBarcode(goods.getBaseBarcode());
            sdt.setPkgBarcode(goods.getPkgBarcode());
            sdt.setCurrUnitFactorName(goods.getUnitFactorName());
            sdt.setSubAmount(0d);
            sdt.setCostPrice(goods.getCostPrice());
            sdt.setGoodsTasteDetail(baseGivesGoodsTasteDetail);
            if (tagStr != null && !"".equals(tagStr)) {
                sdt.setWarehouseId(Long.valueOf(tagStr));
            }
            listSaleBillDetails.add(sdt);
            insertOrReplaceSaleBillDetail(sdt);
            //物料
            createMaterialSaleBillDetail(goods, baseGiveQuantity, 1d, isVoice);

        }
        // Returns the line from the last filled branch, which is a gift line when any give
        // quantity is set. If every quantity is null, it returns the empty detail made before the
        // branches, which was never added to the list or saved.
        return sdt;
    }

    // Splits each goods' non-zero package, middle and base quantities into the matching taste detail lists
    private void updateGoodsTasteDetail(List<Goods> goodsList, List<GoodsTasteDetail> pkgGoodsTaste,
                                        List<GoodsTasteDetail> midGoodsTaste, List<GoodsTasteDetail> baseGoodsTaste) {
        // A null list leaves all three output lists untouched.
        if (goodsList == null)
            return;

        for (Goods goods : goodsList) {
            // Null entries are skipped instead of failing the whole split.
            if (goods == null)
                continue;

            // Comparing doubleValue() with 0.0 keeps negative quantities, and drops only null or
            // zero ones. For example, pkg 2, mid 0, base 5 adds one entry to the package list and
            // one to the base list.
            if (goods.getPkgQuantity() != null && goods.getPkgQuantity().doubleValue() != 0.0) {
                final GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goods.getId());
                goodsTasteDetail.setNum(goods.getPkgQuantity());
                // num and origNum start equal, so a later change to num can be measured against
                // origNum.
                goodsTasteDetail.setOrigNum(goods.getPkgQuantity());
                goodsTasteDetail.setName(goods.getName());
                goodsTasteDetail.setTaste(goods.getSpecifications1());
                // All three unit entries take the base barcode and specifications1, whatever the
                // unit.
                goodsTasteDetail.setBarcode(goods.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goods.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goods.getSpecifyDateValue());

                // Output lists are only appended to, never cleared. A null list fails only when a
                // non-zero quantity reaches it.
                pkgGoodsTaste.add(goodsTasteDetail);
            }
            if (goods.getMidQuantity() != null && goods.getMidQuantity().doubleValue() != 0.0) {
                final GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goods.getId());
                goodsTasteDetail.setNum(goods.getMidQuantity());
                goodsTasteDetail.setOrigNum(goods.getMidQuantity());
                goodsTasteDetail.setName(goods.getName());
                goodsTasteDetail.setTaste(goods.getSpecifications1());
                goodsTasteDetail.setBarcode(goods.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goods.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goods.getSpecifyDateValue());

                midGoodsTaste.add(goodsTasteDetail);
            }
            if (goods.getBaseQuantity() != null && goods.getBaseQuantity().doubleValue() != 0.0) {
                final GoodsTasteDetail goodsTasteDetail = new GoodsTasteDetail();
                goodsTasteDetail.setId(goods.getId());
                goodsTasteDetail.setNum(goods.getBaseQuantity());
                goodsTasteDetail.setOrigNum(goods.getBaseQuantity());
                goodsTasteDetail.setName(goods.getName());
                goodsTasteDetail.setTaste(goods.getSpecifications1());
                goodsTasteDetail.setBarcode(goods.getBaseBarcode());
                goodsTasteDetail.setAcceptAdjust(goods.getAcceptAdjust());
                goodsTasteDetail.setSpecifyDateOpt(goods.getSpecifyDateOpt());
                goodsTasteDetail.setSpecifyDateValue(goods.getSpecifyDateValue());

                baseGoodsTaste.add(goodsTasteDetail);
            }
        }
    }



    /**
     * 添加订货商品
     */
    public boolean doAddDHGood(AddGoodsDialog dialog, Goods it, int canBack) {
        // Turns one filled add-goods dialog into bill detail rows. Every check runs before any row
        // is built. A false return therefore means nothing was added or saved. A true return means
        // at least one row was appended and saved, and the bill totals were refreshed. canBack of
        // 1 marks goods taken from a pre-order bill.
        printOpLog("添加订货商品->" + it.getName());
        String strPkgNum = dialog.getEtMaxNum().getText().toString();
        String strPkgPrice = dialog.getEtMaxPrice().getText().toString();

        String strBaseNum = dialog.getEtMinNum().getText().toString();
        String strBasePrice = dialog.getEtMinPrice().getText().toString();

        String strGiveBaseNum = dialog.getEtGivedNum().getText().toString();
        String strGivePkgNum = dialog.getEtGivedNum2().getText().toString();

        String strMidNum = dialog.getEtMidNum().getText().toString();

        String strMidPrice = dialog.getEtMidPrice().getText().toString();

        String strGiveMidNum = dialog.getEtMidgivedNum().getText().toString();

        String midRemark = dialog.getEtMidRemark().getText().toString();

        String giveMidRemark = dialog.getEtMidgivedRemark().getText().toString();

        // Line subtotals are taken as typed in the dialog. They are not recomputed from quantity
        // and price here.
        String strPkgSubPrice = dialog.getEtPkgSubAmount().getText().toString();
        String strMidSubPrice =dialog.getEtMidSubAmount().getText().toString();
        String strBaseSubPrice =dialog.getEtBaseSubAmount().getText().toString();

        SaleBillDetail.GoodState goodState = dialog.getGoodState();
        String warehouseId = null;
        if (tvSelectck.getTag() != null) {
            warehouseId = tvSelectck.getTag().toString();
        }

        // At least one of the six quantity fields must be filled. Prices or remarks on their own
        // are rejected.
        if (StringUtils.isEmpty(strPkgNum) && StringUtils.isEmpty(strBaseNum) && StringUtils.isEmpty(strGiveBaseNum)
                && StringUtils.isEmpty(strGivePkgNum) && StringUtils.isEmpty(strMidNum) && StringUtils.isEmpty(strGiveMidNum)) {
            showToast(R.string.msg_input_once);
            return false;
        }
        // A filled quantity must not parse to zero, and its price field must not be empty. Only
        // emptiness is tested, so a price of "0" passes. The same rule repeats for the middle and
        // base units.
        if(StringUtils.isNotEmpty(strPkgNum)){
            if (0 == Utils.parseDouble(strPkgNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(strPkgPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(strMidNum)) {
            if (0 == Utils.parseDouble(strMidNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(strMidPrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if(StringUtils.isNotEmpty(strBaseNum)){
            if (0 == Utils.parseDouble(strBaseNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(strBasePrice)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        // Gift quantities need no price, only a non-zero value.
        if (StringUtils.isNotEmpty(strGiveBaseNum)) {
            if (0 == Utils.parseDouble(strGiveBaseNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(strGiveMidNum)) {
            if (0 == Utils.parseDouble(strGiveMidNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(strGivePkgNum)) {
            if (0 == Utils.parseDouble(strGivePkgNum)) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        // Stays empty in three cases: the goods need no production date, the bill type has no date
        // status for it, or it is an order bill on a cloud warehouse.
        String pdDate = "";

        if (it.isNeedCheckGoodsDate() && SaleBillService.getInstance().hasProductDateStatus(billType, it.getProductionDateState())
                && !isOrderBillAndCloudWareHouse()) {
            String product_date = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(dialog.getEtProductDate().getText().toString()));
            // An empty date is accepted only when strict dates are off for all bills. In every
            // other case it goes to the else branch and must pass validation.
            if (!StringUtils.isNotEmpty(product_date)
                    && !SaleBillService.isOpenAllBillStrictDate()) {
                product_date = Utils.parseDate(Utils.parseDateFormat(product_date, "yyyyMMdd"), "yyyy-MM-dd");
                pdDate = product_date;
            } else {
                // A filled date, or any date under strict mode, must be valid and not later than
                // today.
                if (!SaleBillService.getInstance().validateInputProductDate(product_date)) {
                    showToast(R.string.msg_inputproductdate_error);
                    return false;
                }

                //是否超过当前时间
                if (SaleBillService.getInstance().validateInputProductIsAfterToday(product_date)) {
                    showToast(R.string.msg_inputproductdate_error2);
                    return false;
                }

                // Stored in dashed form: the eight-digit yyyyMMdd input becomes yyyy-MM-dd.
                product_date = Utils.parseDate(Utils.parseDateFormat(product_date, "yyyyMMdd"), "yyyy-MM-dd");
                pdDate = product_date;
            }
        }
        //canBack==1 来自前置订货单
        if (canBack == 1) {
            dialog.setIsBack(1);
        }


        // Sums only sold quantities, in base units; gift quantities are not counted. Example: 2
        // packages with factor 12, 3 middle units with factor 6 and 5 base units give 24 + 18 + 5
        // = 47. A null factor counts the unit as 1.
        Double preOrderBillTotalNum = 0.0;// 前置订货单数量(基本单位)
        if (dialog.getIsBack() == 1) {
            //计算有前置订货单的数量
            if (StringUtils.isNotEmpty(strPkgNum)) {
                Double strPkgNumD = Utils.parseDouble(strPkgNum);
                if (it.getUnitFactor() == null) {
                    preOrderBillTotalNum += strPkgNumD;
                } else {
                    preOrderBillTotalNum += strPkgNumD * it.getUnitFactor();
                }
            }
            if (StringUtils.isNotEmpty(strBaseNum)) {
                preOrderBillTotalNum += Utils.parseDouble(strBaseNum);
            }
            if (StringUtils.isNotEmpty(strMidNum)) {
                Double strMidNumD = Utils.parseDouble(strMidNum);
                if (it.getMidUnitFactor() == null) {
                    preOrderBillTotalNum += strMidNumD;
                } else {
                    preOrderBillTotalNum += strMidNumD * it.getMidUnitFactor();
                }
            }
            // A total equal to the remaining pre-order quantity is allowed. Only exceeding it is
            // rejected.
            if (preOrderBillTotalNum > dialog.getLeftPreOrderQuantity()) {
                showToast(R.string.msg_preorderstock_error);
                return false;
            }
        } else if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())
                && (goodState == SaleBillDetail.GoodState.SALE)) {
            boolean isLowPtg = false;
            if(isLowerThanCheapestPrice(it, "M", strMidPrice)
                    || isLowerThanCheapestPrice(it, "B", strBasePrice)
                    || isLowerThanCheapestPrice(it, "P", strPkgPrice)) {
                isLowPtg = true;
            }

            // All three price fields are rewritten with the compared price and false is returned.
            // The user sees the corrected prices and must confirm again.
            if (isLowPtg) {
                dialog.getEtMidPrice().setText(getAndCompareCheapestPriceStr(it, "M",  strMidPrice));
                dialog.getEtMinPrice().setText(getAndCompareCheapestPriceStr(it, "B",  strBasePrice));
                dialog.getEtMaxPrice().setText(getAndCompareCheapestPriceStr(it, "P",  strPkgPrice));
                showToast(R.string.msg_validate_cheapest_price);
                return false;
            }
        }
        /*********************************************************
         * 开始真的添加商品数据
         *********************************************************/
        SaleBillDetail bd;

        // From here on rows are written. Each branch builds one row, appends it to the list and
        // saves it. It then records material usage with that unit's factor to base units.
        if (StringUtils.isNotEmpty(strPkgNum)) {
            bd = new SaleBillDetail();//整装
            bd.setCurrUnitId(it.getPkgUnitId());
            bd.setCurrUnitName(it.getPkgUnitName());

            changeGoodsToSaleBillDetail(it, bd, strPkgNum, strMidNum, strBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strPkgNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());
            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }
            bd.setTempRealPrice(Utils.parseDouble(strBasePrice));
            bd.setPkgWholesale(it.getPkgWholesale());
            bd.setBaseWholesale(it.getBaseWholesale());
            // strPkgPrice is non-empty here, because the earlier check rejects a package quantity
            // without a price.
            bd.setRealPrice(Double.parseDouble(strPkgPrice));
            // origPrice is the price looked up by the dialog. For pre-order goods it is
            // overwritten with the entered price, so the discount below compares equal values.
            bd.setOrigPrice(dialog.getMaxPriceByGetPrice());
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setBarcode(it.getBaseBarcode());
            bd.setCurrUnitFactor(it.getUnitFactor());
            bd.setUnitFactor(it.getUnitFactor());
            bd.setRemark(dialog.getMaxRemark().getText().toString());
            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());
            bd.setCurrUnitFactorName(it.getUnitFactorName());

            bd.setSubAmount(Utils.parseDouble(strPkgSubPrice));
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getPkgList());
            // Computed after origPrice is final, so the pre-order override is reflected in the
            // discount.
            Integer dDiscount = CommonService.getDiscount(bd.getOrigPrice(), bd.getRealPrice());
            bd.setDiscount(dDiscount);

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setIsBack(1);
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setIsBack(0);
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            // Long.valueOf expects a numeric tag. An empty tag leaves the row's warehouse unset.
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);

            insertOrReplaceSaleBillDetail(bd);
            // The package quantity is passed with the package factor so material usage is counted
            // in base units.
            createMaterialSaleBillDetail(it, Utils.parseDouble(strPkgNum), it.getUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strMidNum)) {
            bd = new SaleBillDetail();//中包
            bd.setCurrUnitId(it.getMidUnitId());
            bd.setCurrUnitName(it.getMidUnitName());

            changeGoodsToSaleBillDetail(it, bd, strPkgNum, strMidNum, strBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());

            bd.setBarcode(it.getBaseBarcode());
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            bd.setProductionDate(pdDate);
            bd.setRemark(midRemark);

            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setQuantity(Utils.parseDouble(strMidNum));
            bd.setCurrUnitFactor(it.getMidUnitFactor());

            bd.setCurrUnitFactorName(it.getUnitFactorName());

            bd.setRealPrice(Double.parseDouble(strMidPrice));
            bd.setOrigPrice(dialog.getMidPriceByGetPrice());
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setSubAmount(Utils.parseDouble(strMidSubPrice));
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getMidList());
            Integer dDiscount = CommonService.getDiscount(bd.getOrigPrice(), bd.getRealPrice());
            bd.setDiscount(dDiscount);

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setIsBack(1);
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setIsBack(0);
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);

            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strMidNum), it.getMidUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strBaseNum)) { // 基本
            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getBaseUnitId());
            bd.setCurrUnitName(it.getBaseUnitName());

            changeGoodsToSaleBillDetail(it, bd, strPkgNum, strMidNum, strBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strBaseNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());
            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setTempRealPrice(Utils.parseDouble(strPkgPrice));
            bd.setPkgWholesale(it.getPkgWholesale());
            bd.setBaseWholesale(it.getBaseWholesale());
            bd.setBarcode(it.getBaseBarcode());

            bd.setUnitFactor(it.getUnitFactor());
            bd.setRemark(dialog.getMinRemark().getText().toString());

            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());

            // Base rows use factor 1, since their quantity is already in base units.
            bd.setCurrUnitFactor(1d);
            bd.setCurrUnitFactorName(it.getUnitFactorName());

            bd.setRealPrice(Double.parseDouble(strBasePrice));
            bd.setOrigPrice(dialog.getMinPriceByGetPrice());
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setSubAmount(Utils.parseDouble(strBaseSubPrice));
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getBaseList());
            Integer dDiscount = CommonService.getDiscount(bd.getOrigPrice(), bd.getRealPrice());
            bd.setDiscount(dDiscount);

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setIsBack(1);
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setIsBack(0);
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);

            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strBaseNum), 1d, false);
        }

        if (StringUtils.isNotEmpty(strGivePkgNum)) {

            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getPkgUnitId());
            bd.setCurrUnitName(it.getPkgUnitName());

            changeGoodsToSaleBillDetail(it, bd, strGiveMidNum, strGivePkgNum, strGiveBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strGivePkgNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            // Gift rows carry a zero price, zero subtotal and zero wholesale prices. origPrice
            // keeps the wholesale price for reference, or 0 for pre-order goods.
            bd.setTempRealPrice(0d);
            bd.setPkgWholesale(0d);
            bd.setBaseWholesale(0d);

            bd.setUnitFactor(it.getUnitFactor());
            bd.setBarcode(it.getBaseBarcode());
            bd.setRemark(dialog.getGiveRemark2().getText().toString());
            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());

            //赠品
            bd.setRealPrice(0d);
            bd.setOrigPrice(it.getPkgWholesale());//保存原单价
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setCurrUnitFactor(it.getUnitFactor());
            bd.setCurrUnitFactorName(it.getUnitFactorName());
            bd.setSubAmount(0d);
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getPkgGivedList());

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);
            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strGivePkgNum), it.getUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strGiveMidNum)) {
            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getMidUnitId());
            bd.setCurrUnitName(it.getMidUnitName());

            changeGoodsToSaleBillDetail(it, bd, strGiveMidNum, strGivePkgNum, strGiveBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            bd.setBarcode(it.getBaseBarcode());

            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setQuantity(Utils.parseDouble(strGiveMidNum));

            //赠品
            bd.setRealPrice(0d);
            bd.setOrigPrice(it.getMidWholesale());//保存原单价
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setRemark(giveMidRemark);
            bd.setCurrUnitFactor(it.getMidUnitFactor());
            bd.setCurrUnitFactorName(it.getUnitFactorName());
            bd.setSubAmount(0d);
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getMidGivedList());

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);
            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strGiveMidNum), it.getMidUnitFactor(), false);
        }

        if (StringUtils.isNotEmpty(strGiveBaseNum)) {
            bd = new SaleBillDetail();
            bd.setCurrUnitId(it.getBaseUnitId());
            bd.setCurrUnitName(it.getBaseUnitName());

            changeGoodsToSaleBillDetail(it, bd, strGiveMidNum, strGivePkgNum, strGiveBaseNum);
            bd.setGoodState(goodState.getValue(), billType);
            bd.setProductionDate(pdDate);
            bd.setProductionDateState(it.getProductionDateState());
            bd.setGoodsId(it.getId());
            bd.setGoodsName(it.getName());
            bd.setQuantity(Utils.parseDouble(strGiveBaseNum));
            bd.setPkgUnitName(it.getPkgUnitName());
            bd.setBaseUnitName(it.getBaseUnitName());

            bd.setTempRealPrice(0d);
            bd.setRealPrice(0d);
            bd.setOrigPrice(it.getBaseWholesale());//保存原单价
            if (canBack == 1) {
                bd.setOrigPrice(bd.getRealPrice());
            }
            bd.setPkgWholesale(0d);
            bd.setBaseWholesale(0d);

            bd.setBarcode(it.getBaseBarcode());

            bd.setCurrUnitFactor(1d);
            //指定品经销特殊处理
            if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
                bd.setSpecifyDateOpt(it.getSpecifyDateOpt());
                bd.setSpecifyDateValue(it.getSpecifyDateValue());
                bd.setAcceptAdjust(it.getAcceptAdjust());
            } else {
                bd.setSpecifyDateOpt(null);
                bd.setSpecifyDateValue(null);
                bd.setAcceptAdjust(null);
            }

            bd.setUnitFactor(it.getUnitFactor());
            bd.setRemark(dialog.getGiveRemark().getText().toString());
            bd.setBaseBarcode(it.getBaseBarcode());
            bd.setPkgBarcode(it.getPkgBarcode());

            bd.setCurrUnitFactorName(it.getUnitFactorName());
            //赠品
            bd.setSubAmount(0d);
            bd.setCostPrice(it.getCostPrice());
            bd.setGoodsTasteDetail(dialog.getBaseGivedList());

            //处理前置订货单商品
            if (canBack == 1) {
                bd.setPreOrderBillId(it.getPreOrderBillId());
                bd.setPreOrderBillDetailId(it.getPreOrderBillDetailId());
                bd.setPreOrderBillNo(it.getPreOrderBillNo());
            } else {
                bd.setPreOrderBillId(null);
                bd.setPreOrderBillDetailId(null);
                bd.setPreOrderBillNo(null);
            }
            if (warehouseId != null && !warehouseId.equals("")) {
                bd.setWarehouseId(Long.valueOf(warehouseId));
            }

            listSaleBillDetails.add(bd);
            insertOrReplaceSaleBillDetail(bd);
            createMaterialSaleBillDetail(it, Utils.parseDouble(strGiveBaseNum), 1d, false);
        }


        // Runs after all rows are added. The pre-order amount is recounted only for pre-order
        // goods on normal or order bills. Bill totals are then recomputed before the bill is
        // saved, and the quantity total is reloaded last.
        scrollToBottom();
        if (dialog.getIsBack() == 1 &&
                (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {//有前置订货单的情况下
            countPreOrderAmount();
        }
        countAmmount();// 统计金额
        insertOrReplaceSaleBill();
        clearSearchInput();
        doLoadTotalquantity();// 统计总数量
        return true;
    }

    /**
     * Validates the add-goods dialog for a pre-order line and, if it passes, appends one
     * SaleBillDetail for goodsEx, saves it with the bill and refreshes totals. Returns false after
     * a toast when any check fails, and nothing is added or saved in that case. The size of
     * goodsEx picks the unit and whether the line is a gift, so each call adds at most one line.
     */
    public boolean doAddDHGood(AddGoodsDialog mAddGoodsDialog, GoodsEx goodsEx, int position) {
        printOpLog("添加订货商品,口味->" + goodsEx.getName());
        String inputMaxNumStr = mAddGoodsDialog.getEtMaxNum().getText().toString();
        String inputMaxPriceStr = mAddGoodsDialog.getEtMaxPrice().getText().toString();
        String inputMinNumStr = mAddGoodsDialog.getEtMinNum().getText().toString();
        String inputMinPriceStr = mAddGoodsDialog.getEtMinPrice().getText().toString();
        String inputMaxGivedNumStr = mAddGoodsDialog.getEtGivedNum().getText().toString();
        String inputMinGivedNumStr = mAddGoodsDialog.getEtGivedNum2().getText().toString();

        String inputMidNumStr = mAddGoodsDialog.getEtMidNum().getText().toString();
        String inputMidpriceSrt = mAddGoodsDialog.getEtMidPrice().getText().toString();
        String inputMidgivedNumSrt = mAddGoodsDialog.getEtMidgivedNum().getText().toString();
        String inputMidRemark = mAddGoodsDialog.getEtMidRemark().getText().toString();

        String inputMidGivedRemark = mAddGoodsDialog.getEtMidgivedRemark().getText().toString();
        SaleBillDetail.GoodState goodState = mAddGoodsDialog.getGoodState();
        String warehouseId = null;
        // The warehouse selector keeps the chosen warehouse id in its tag. Every branch below
        // turns it into a Long for the line.
        if (null != tvSelectck.getTag()) {
            warehouseId = tvSelectck.getTag().toString();
        }

        // At least one of the six quantity fields (sale or gift, in big, mid or small unit) must
        // be filled; prices and remarks alone do not count.
        if (StringUtils.isEmpty(inputMaxNumStr) && StringUtils.isEmpty(inputMinNumStr) && StringUtils.isEmpty(inputMaxGivedNumStr) && StringUtils.isEmpty(inputMinGivedNumStr) && StringUtils.isEmpty(inputMidNumStr) && StringUtils.isEmpty(inputMidgivedNumSrt)) {
            showToast(R.string.msg_input_once);
            return false;
        }
        // A filled sale quantity must not parse to zero and needs its price. Inputs such as "0" or
        // "0.00" are rejected by the exact comparison.
        if (StringUtils.isNotEmpty(inputMaxNumStr)) {
            double givenum = Utils.parseDouble(inputMaxNumStr);
            if (0.00 == givenum) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(inputMaxPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMidNumStr)) {
            double givenum = Utils.parseDouble(inputMidNumStr);
            if (0.00 == givenum) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(inputMidpriceSrt)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMinNumStr)) {
            double givenum1 = Utils.parseDouble(inputMinNumStr);
            if (0.00 == givenum1) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
            if (StringUtils.isEmpty(inputMinPriceStr)) {
                showToast(R.string.msg_input_price_not_zero);
                return false;
            }
        }
        // Gift quantities only need to be non-zero. They are saved at price 0, so no price is
        // asked for.
        if (StringUtils.isNotEmpty(inputMaxGivedNumStr)) {
            double aaa = Utils.parseDouble(inputMaxGivedNumStr);
            if (0.00 == aaa) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMidgivedNumSrt)) {
            double aaa = Utils.parseDouble(inputMidgivedNumSrt);
            if (0.00 == aaa) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }
        if (StringUtils.isNotEmpty(inputMinGivedNumStr)) {
            double aaa = Utils.parseDouble(inputMinGivedNumStr);
            if (0.00 == aaa) {
                showToast(R.string.msg_input_not_zero);
                return false;
            }
        }

        String productDateStr = null;
        // 判断是否商品存在生产日期状态
        if (SaleBillService.getInstance().hasProductDateStatus(billType, goodsEx.getProductionDateState())) {
            // The entered date text is normalised to the compact yyyyMMdd form before validation.
            String productDate = BillService.getPD_DATEFORMAT(Utils.getPD_literal2valueNoStrip(mAddGoodsDialog.getEtProductDate().getText().toString()));
            // 生产日期非空或严格校验时，校验输入的生产日期
            if ((StringUtils.isNotEmpty(productDate)
                    || SaleBillService.getInstance().hasStrictProductDateStatus(billType, goodsEx.getProductionDateState()))
                    && !SaleBillService.getInstance().validateInputProductDate(productDate)) {
                showToast(R.string.msg_inputproductdate_error);
                return false;
            }
            // Stored form is yyyy-MM-dd. It stays null for goods without a production-date status.
            productDateStr = Utils.parseDate(Utils.parseDateFormat(productDate, "yyyyMMdd"), "yyyy-MM-dd");
        }
        Double totalBaseQuantity = 0.0;
        // The flag set here makes the quota check below run, is copied onto the sale-priced lines,
        // and gates the pre-order recount at the end.
        mAddGoodsDialog.setIsBack(1);
        if (mAddGoodsDialog.getIsBack() == 1) {
            // totalBaseQuantity sums the quantities in base units. Example: 2 big at factor
            // 12, plus 1 mid at factor 6, plus 3 small gives 24 + 6 + 3 = 33.
            if (StringUtils.isNotEmpty(inputMaxNumStr)) {
                Double num = Utils.parseDouble(inputMaxNumStr);
                // A missing unit factor counts each unit as one base unit.
                if (goodsEx.getUnitFactor() == null) {
                    totalBaseQuantity += num;
                } else {
                    totalBaseQuantity += num * goodsEx.getUnitFactor();
                }
            }
            if (StringUtils.isNotEmpty(inputMinNumStr)) {
                Double num = Utils.parseDouble(inputMinNumStr);
                totalBaseQuantity += num;
            }
            if (StringUtils.isNotEmpty(inputMidNumStr)) {
                Double num = Utils.parseDouble(inputMidNumStr);
                if (goodsEx.getMidUnitFactor() == null) {
                    totalBaseQuantity += num;
                } else {
                    totalBaseQuantity += num * goodsEx.getMidUnitFactor();
                }
            }

            // The base-unit total may not exceed what is left on the pre-order. Gift quantities
            // are not part of this total.
            if (totalBaseQuantity > mAddGoodsDialog.getLeftPreOrderQuantity()) {
                showToast(R.string.msg_preorderstock_error);
                return false;
            }
        }
        Log.d("add Goods other = " + position);
        if (goodsEx != null) {
            Log.d("SaleBillActivity", "add Goods goodsEx = " + goodsEx.getSize());
        }

        goodsDao.getGoodsById(String.valueOf(goodsEx.getId()));

        // 大单位
        if (goodsEx.getSize() == 2) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            // The line quantity comes from goodsEx, not from the dialog text. The dialog fields
            // only feed validation and the quota check.
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setCurrUnitName(goodsEx.getPkgUnitName());
            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());

            // The price check above guarantees this field is non-empty whenever a big-unit
            // quantity was entered.
            sbd.setRealPrice(Double.parseDouble(inputMaxPriceStr));
            sbd.setTempRealPrice(Utils.parseDouble(inputMinPriceStr));
            sbd.setPkgWholesale(goodsEx.getPkgWholesale());
            sbd.setBaseWholesale(goodsEx.getBaseWholesale());
            // Specify-date options are copied only when the config shows them for this bill type
            // and warehouse. Otherwise they are set to null, so the line never carries them while
            // the option is hidden.
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            // The original price starts equal to the entered price. The discount below is
            // therefore computed from two equal prices.
            sbd.setOrigPrice(sbd.getRealPrice());
            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setCurrUnitFactor(goodsEx.getUnitFactor());
            sbd.setUnitFactor(goodsEx.getUnitFactor());

            sbd.setRemark(mAddGoodsDialog.getMaxRemark().getText().toString());
            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setIsBack(mAddGoodsDialog.getIsBack());
            sbd.setCurrUnitId(goodsEx.getPkgUnitId());
            // Example: quantity 3 at real price 4.5 gives a subtotal of 13.5.
            sbd.setSubAmount(Utils.multiply(sbd.getQuantity(), sbd.getRealPrice()));
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            //商品折扣
            sbd.setDiscount(CommonService.getDiscount(sbd.getOrigPrice(), sbd.getRealPrice()));
            // Sale-priced lines keep the link to the pre-order bill they draw from. Gift lines
            // below clear it.
            sbd.setPreOrderBillId(goodsEx.getPreOrderBillId());
            sbd.setPreOrderBillDetailId(goodsEx.getPreOrderBillDetailId());
            sbd.setPreOrderBillNo(goodsEx.getPreOrderBillNo());
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            // The line goes into the in-memory list and the local store before the bill header is
            // saved at the end.
            insertOrReplaceSaleBillDetail(sbd);
            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getUnitFactor(), false);

        }


        // 中单位
        if (goodsEx.getSize() == 1) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            sbd.setProductionDate(productDateStr);
            sbd.setIsBack(mAddGoodsDialog.getIsBack());
            sbd.setRemark(inputMidRemark);
            sbd.setQuantity(goodsEx.getQuanlity());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }

            sbd.setCurrUnitId(goodsEx.getMidUnitId());
            sbd.setCurrUnitName(goodsEx.getMidUnitName());
            // The mid unit uses its own id, name and factor, while the factor name stays the one
            // of goodsEx.
            sbd.setCurrUnitFactor(goodsEx.getMidUnitFactor());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());

            sbd.setRealPrice(Double.parseDouble(inputMidpriceSrt));
            sbd.setOrigPrice(sbd.getRealPrice());
            sbd.setSubAmount(Utils.multiply(sbd.getQuantity(), sbd.getRealPrice()));
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            //商品折扣
            sbd.setDiscount(CommonService.getDiscount(sbd.getOrigPrice(), sbd.getRealPrice()));
            sbd.setPreOrderBillId(goodsEx.getPreOrderBillId());
            sbd.setPreOrderBillDetailId(goodsEx.getPreOrderBillDetailId());
            sbd.setPreOrderBillNo(goodsEx.getPreOrderBillNo());
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getMidUnitFactor(), false);

        }

        // 小单位
        if (goodsEx.getSize() == 0) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else{
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            sbd.setTempRealPrice(Utils.parseDouble(inputMaxPriceStr));
            sbd.setPkgWholesale(goodsEx.getPkgWholesale());
            sbd.setBaseWholesale(goodsEx.getBaseWholesale());
            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setUnitFactor(goodsEx.getUnitFactor());
            sbd.setRemark(mAddGoodsDialog.getMinRemark().getText().toString());

            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());

            // The small unit is the base unit, so its factor is fixed at 1 and the base unit id
            // and name are used.
            sbd.setCurrUnitFactor(1.0);
            sbd.setCurrUnitName(goodsEx.getBaseUnitName());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setCurrUnitId(goodsEx.getBaseUnitId());

            sbd.setRealPrice(Double.parseDouble(inputMinPriceStr));
            sbd.setOrigPrice(sbd.getRealPrice());
            sbd.setIsBack(mAddGoodsDialog.getIsBack());
            sbd.setSubAmount(Utils.multiply(sbd.getQuantity(), sbd.getRealPrice()));
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            //商品折扣
            sbd.setDiscount(CommonService.getDiscount(sbd.getOrigPrice(), sbd.getRealPrice()));
            sbd.setPreOrderBillId(goodsEx.getPreOrderBillId());
            sbd.setPreOrderBillDetailId(goodsEx.getPreOrderBillDetailId());
            sbd.setPreOrderBillNo(goodsEx.getPreOrderBillNo());
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), 1.0, false);
        }

        // 大单位赠品
        if (goodsEx.getSize() == 5) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setCurrUnitName(goodsEx.getPkgUnitName());

            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            // Gift lines are never marked with the pre-order flag, so they stay out of the
            // pre-order recount.
            sbd.setIsBack(0);
            sbd.setTempRealPrice(0.0);
            sbd.setPkgWholesale(0.0);
            sbd.setBaseWholesale(0.0);

            sbd.setUnitFactor(goodsEx.getUnitFactor());
            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setRemark(mAddGoodsDialog.getGiveRemark2().getText().toString());

            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());
            // Gift lines have zero real, original and wholesale prices and a zero subtotal. Cost
            // price is still recorded.
            sbd.setRealPrice(0.0);
            sbd.setOrigPrice(0.0);

            sbd.setCurrUnitFactor(goodsEx.getUnitFactor());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setCurrUnitId(goodsEx.getPkgUnitId());
            sbd.setSubAmount(0.0);
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            // Gifts carry no pre-order bill reference.
            sbd.setPreOrderBillId(null);
            sbd.setPreOrderBillDetailId(null);
            sbd.setPreOrderBillNo(null);
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getUnitFactor(), false);

        }

        // 中单位赠品
        if (goodsEx.getSize() == 4) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setIsBack(0);
            sbd.setCurrUnitName(goodsEx.getPkgUnitName());
            sbd.setCurrUnitName(goodsEx.getMidUnitName());

            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }

            sbd.setRealPrice(0.0);
            sbd.setOrigPrice(0.0);

            sbd.setBarcode(goodsEx.getBaseBarcode());

            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setRemark(inputMidGivedRemark);
            sbd.setCurrUnitId(goodsEx.getMidUnitId());
            // The mid-unit gift uses the mid unit id and factor, matching the factor passed to the
            // material detail below.
            sbd.setCurrUnitFactor(goodsEx.getMidUnitFactor());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setSubAmount(0.0);
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            sbd.setPreOrderBillId(null);
            sbd.setPreOrderBillDetailId(null);
            sbd.setPreOrderBillNo(null);
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), goodsEx.getMidUnitFactor(), false);

        }


        // 小单位赠品
        if (goodsEx.getSize() == 3) {
            SaleBillDetail sbd = new SaleBillDetail();
            sbd.setGuidePrice(goodsEx.getGuidePrice());
            sbd.setGoodState(goodState.getValue(), billType);
            sbd.setProductionDate(productDateStr);
            sbd.setProductionDateState(goodsEx.getProductionDateState());
            sbd.setGoodsId(goodsEx.getId());
            sbd.setGoodsName(goodsEx.getName());
            sbd.setQuantity(goodsEx.getQuanlity());
            sbd.setCurrUnitName(goodsEx.getBaseUnitName());

            sbd.setPkgUnitName(goodsEx.getPkgUnitName());
            sbd.setBaseUnitName(goodsEx.getBaseUnitName());
            sbd.setTempRealPrice(0.0);
            if(SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())){
                sbd.setSpecifyDateOpt(goodsEx.getSpecifyDateOpt());
                sbd.setSpecifyDateValue(goodsEx.getSpecifyDateValue());
                sbd.setAcceptAdjust(goodsEx.getAcceptAdjust());
            }
            else {
                sbd.setSpecifyDateOpt(null);
                sbd.setSpecifyDateValue(null);
                sbd.setAcceptAdjust(null);
            }
            sbd.setIsBack(0);

            sbd.setRealPrice(0.0);
            sbd.setOrigPrice(0.0);
            sbd.setPkgWholesale(0.0);
            sbd.setBaseWholesale(0.0);
            sbd.setBarcode(goodsEx.getBaseBarcode());

            // The small-unit gift is in base units, so its current factor is 1.
            sbd.setCurrUnitFactor(1.0);

            sbd.setUnitFactor(goodsEx.getUnitFactor());
            sbd.setRemark(mAddGoodsDialog.getGiveRemark().getText().toString());
            sbd.setBaseBarcode(goodsEx.getBaseBarcode());
            sbd.setPkgBarcode(goodsEx.getPkgBarcode());
            sbd.setCurrUnitFactorName(goodsEx.getUnitFactorName());
            sbd.setCurrUnitId(goodsEx.getBaseUnitId());
            sbd.setSubAmount(0.0);
            //成本数据
            sbd.setCostPrice(goodsEx.getCostPrice());
            sbd.setPreOrderBillId(null);
            sbd.setPreOrderBillDetailId(null);
            sbd.setPreOrderBillNo(null);
            sbd.setWarehouseId(Long.valueOf(warehouseId));
            listSaleBillDetails.add(sbd);
            insertOrReplaceSaleBillDetail(sbd);

            //配货单管理 数据插入
            createMaterialSaleBillDetail(goodsEx, goodsEx.getQuanlity(), 1.0, false);
        }


        scrollToBottom();
        // The pre-order amount is only recounted for normal and order bills, and only for lines
        // flagged against a pre-order.
        if (mAddGoodsDialog.getIsBack() == 1 && (billType == Constants.BillType.NORMAL.getValue()||billType == Constants.BillType.ORDER.getValue())) {
            countPreOrderAmount();
        }
        // Totals are recomputed before the bill is saved, so the stored header includes the line
        // just added.
        countAmmount();
        // 保存单据
        insertOrReplaceSaleBill();
        //清理搜索条件
        clearSearchInput();
        // 刷新单据商品总数
        doLoadTotalquantity();
        return true;
    }

    /**
     * Delegates with a null "other" argument and a null trailing argument. It always returns true,
     * whatever the delegate returns.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail mSalePromotionDetail, Goods goods, Double quanlity, String productDate, String maxPrice, Double goodState, Double isBack) {
        doAddGood(mSalePromotionDetail, goods, quanlity, productDate, null, maxPrice, goodState, isBack, null);
        return true;
    }

    /**
     * Delegates with a null trailing argument. It always returns true, whatever the delegate
     * returns.
     */
    @Override
    public boolean doAddGood(SalePromotionDetail mSalePromotionDetail, Goods goods, Double quanlity, String productDate, String other, String maxPrice, Double goodState, Double isBack) {
        doAddGood(mSalePromotionDetail, goods, quanlity, productDate, other, maxPrice, goodState, isBack, null);
        return true;
    }

    @Override
    public boolean doAddGood(final SalePromotionDetail promotionDetail, Goods goods, Double quantity, String memo, String dateRemark, String currUnitId,
                             Double origPrice, Double realPrice, List<GoodsTasteDetail> goodsTasteDetails) {
        Long newDetailAttachmentNum = mPresenter.getNewDetailAttachmentNum();
        // 默认为销售状态
        SaleBillDetail.GoodState goodState = SaleBillDetail.GoodState.SALE;
        String wareHouseId = null;
        if (tvSelectck.getTag() != null) {
            wareHouseId = tvSelectck.getTag().toString();
        }

        saleBillDetailTmp = new SaleBillDetail();
        // 动态设置SaleBillDetail属性
        changeGoodsToSaleBillDetail(goods, saleBillDetailTmp);

        saleBillDetailTmp.setGuidePrice(promotionDetail.getGuidePrice()); // 指导价格

        saleBillDetailTmp.setPriceDiscountRate(promotionDetail.getGoodsDiscount()); // 折扣
        saleBillDetailTmp.setSalePromotionDetail(promotionDetail);
        saleBillDetailTmp.setpDetail(promotionDetail);
        // A warehouse must be selected before this runs, because Long.valueOf on a null or
        // non-numeric tag throws.
        saleBillDetailTmp.setWarehouseId(Long.valueOf(wareHouseId)); // 仓库
        saleBillDetailTmp.setGoodState(goodState.getValue(), billType); // 商品状态

        saleBillDetailTmp.setProductionDateState(goods.getProductionDateState());
        saleBillDetailTmp.setGoodsId(goods.getId());
        saleBillDetailTmp.setGoodsName(goods.getName());
        saleBillDetailTmp.setQuantity(quantity); // 销售数量
        saleBillDetailTmp.setPkgUnitName(goods.getPkgUnitName()); // 单位名
        saleBillDetailTmp.setBaseUnitName(goods.getBaseUnitName()); //小单位


        if (SaleBillService.getInstance().isShowSpecifyDateConfig(billType, getWarehouseId())) {
            // 指定效期
            saleBillDetailTmp.setSpecifyDateOpt(goods.getSpecifyDateOpt()); //指定出货效期方式
            saleBillDetailTmp.setSpecifyDateValue(goods.getSpecifyDateValue()); //指定出货效期值

            saleBillDetailTmp.setAcceptAdjust(goods.getAcceptAdjust());

        } else {
            saleBillDetailTmp.setSpecifyDateOpt(null); //指定出货效期方式
            saleBillDetailTmp.setSpecifyDateValue(null); //指定出货效期值

            saleBillDetailTmp.setAcceptAdjust(null);
        }


        saleBillDetailTmp.setPkgWholesale(goods.getPkgWholesale()); //大单位批发价格
        saleBillDetailTmp.setBaseWholesale(goods.getBaseWholesale()); //小单位批发价格
        saleBillDetailTmp.setBarcode(goods.getBaseBarcode()); //条形码
        saleBillDetailTmp.setUnitFactor(goods.getUnitFactor()); //包装单位
        saleBillDetailTmp.setRemark(memo); //商品明细备注
        saleBillDetailTmp.setDateRemark(dateRemark); //效期注释

        saleBillDetailTmp.setBaseBarcode(goods.getBaseBarcode()); //条形码
        saleBillDetailTmp.setPkgBarcode(goods.getPkgBarcode()); //条形码

        saleBillDetailTmp.setOrigPrice(origPrice); //原始价格

        // The unit id prefix picks the unit: P is package, M is middle, B is base with factor 1.
        // Any other prefix leaves the current factor and name unset. currUnitId must not be null.
        if (currUnitId.startsWith("P")) { // 当前大单位
            saleBillDetailTmp.setCurrUnitFactor(goods.getUnitFactor());
            saleBillDetailTmp.setCurrUnitName(goods.getPkgUnitName());
        } else if (currUnitId.startsWith("M")) { // 当前中单位
            saleBillDetailTmp.setCurrUnitFactor(goods.getMidUnitFactor());
            saleBillDetailTmp.setCurrUnitName(goods.getMidUnitName());
        } else if (currUnitId.startsWith("B")) { // 当前小单位
            saleBillDetailTmp.setCurrUnitFactor(1d);
            saleBillDetailTmp.setCurrUnitName(goods.getBaseUnitName());
        }
        // 选中的单位
        saleBillDetailTmp.setCurrUnitId(currUnitId);
        saleBillDetailTmp.setCurrUnitFactorName(goods.getUnitFactorName()); // 换算

        saleBillDetailTmp.setRealPrice(realPrice); // 单价

        saleBillDetailTmp.setIsBack(0);

        // 金额=数量*单价
        double totalPrice = saleBillDetailTmp.getQuantity() * saleBillDetailTmp.getRealPrice();
        saleBillDetailTmp.setSubAmount(totalPrice);
        saleBillDetailTmp.setCostPrice(goods.getCostPrice()); //成本价格

        if (goodsTasteDetails != null) {
            saleBillDetailTmp.setGoodsTasteDetail(goodsTasteDetails);
        }

        saleBillDetailTmp.setDiscount(CommonService.getDiscount(saleBillDetailTmp.getOrigPrice(), saleBillDetailTmp.getRealPrice()));

        // isBack was just set to 0, so the pre-order links are always cleared for rows added here.
        if (saleBillDetailTmp.getIsBack() == null || saleBillDetailTmp.getIsBack() == 0) {
            saleBillDetailTmp.setPreOrderBillId(null);
            saleBillDetailTmp.setPreOrderBillDetailId(null);
            saleBillDetailTmp.setPreOrderBillNo(null);
        }
        saleBillDetailTmp.setDetailAttachmentNum(newDetailAttachmentNum);
        // The row goes into the in-memory list before it is saved. saleBillDetailTmp stays set so
        // the promotion and production-date callbacks can reach this same row.
        listSaleBillDetails.add(saleBillDetailTmp); // 商品明细
        insertOrReplaceSaleBillDetail(saleBillDetailTmp); // 插入到数据库
        return true;
    }

    @Override
    public boolean doAddSalePromotionDetail(SalePromotionDetail promotionDetail) {
        // This must follow doAddGood, because it reads the row that doAddGood left in
        // saleBillDetailTmp.
        promotionDetail.setDetailAttachmentNum(saleBillDetailTmp.getDetailAttachmentNum());
        promotionDetail.setBillId(saleBillDetailTmp.getId());
        promotionDetail.setBillNo(saleBillDetailTmp.getBillNo());
        insertOrReplaceSalePromotionDetail(promotionDetail);
        saleBill.getPromotionDetails().add(promotionDetail);
        return true;
    }

    @Override
    public boolean doAddGoodAfter(AlertDialog dialog) {
        // Totals are recomputed before the bill is saved, so the saved bill carries the amounts
        // that include the new row.
        scrollToBottom();
        countAmmount();
        dialog.dismiss();

        insertOrReplaceSaleBill();

        clearSearchInput();
        doLoadTotalquantity();
        return true;
    }


    @Override
    public void setProductionDateOnAddPromotion(String productionDate) {
        if (saleBillDetailTmp != null) {
            saleBillDetailTmp.setProductionDate(productionDate);
        }
    }

    @Override
    public void updateProductionDateOnAddPromotion() {

        // Summary bills are not written back. Update failures are ignored, and the in-memory row
        // keeps the date.
        if (isBillSummary()) return;
        try {

            if (saleBillDetailTmp != null) {
                saleBillDetailDao.update(saleBillDetailTmp);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 弹起添加商品框
     */
    private void initAddGoodsDialogForOrder(final List<Goods> goodIds) {
        // 判断是否还有未处理的商品
        if (goodIds == null || goodIds.size() == 0) {
            // 全部处理完毕
            doLoadMaterialGoodsPrice();
            goodsSearch.requestFocus();
            KeyBoardUtils.openKeybord(goodsSearch, this);
            return;
        }
        // 获取第一个未处理的商品信息

        final Goods goods = goodIds.remove(0);
        // A null entry or no customer stops the chain here, and the end-of-list step (price load,
        // search focus) does not run.
        if (goods == null || seCustomer.getTag() == null) {
            return;
        }

        // 如果存在未处理的商品，弹出添加商品框

        Long customerId = Long.valueOf(seCustomer.getTag().toString());
        Consumer consumer = consumerDao.queryById(customerId);
        final AddGoodsDialog addGoodsDialog = new AddGoodsDialog(this, goods, goodsMap, saleBillDetailDao, consumer, goodsPricePlanDao);
        String chuKuId = ""; // 出库
        if (tvSelectck.getTag() != null) {
            chuKuId = tvSelectck.getTag().toString();
        }
        // A warehouse tag of "0" means no stock name is shown.
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            addGoodsDialog.setStockName(tvSelectck.getText().toString());
        }
        addGoodsDialog.isNeedShowDateSource = isNeedShowDateSource();

        addGoodsDialog.setWarehouseId(chuKuId); // 设置出库
        addGoodsDialog.setGoodsId(String.valueOf(goods.getId())); // 商品ID
        addGoodsDialog.setOrderBillId(saleBill.getOrderBillId());
        addGoodsDialog.setPreOrderStock(getGoodsPreOrderStock(goods));
        AlertDialog dialog = addGoodsDialog.initAddGoodsDialog(1, goods.getPkgUnitName(), goods.getBaseUnitName(), goods.getMidUnitName(), billType, intentType, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                // The next dialog opens 500 ms after this one closes, so the dialogs for the
                // queued goods appear one at a time.
                TaskExecutor.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        initAddGoodsDialogForOrder(goodIds);
                        initUnApproveDetailS();
                    }
                }, 500);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {
                // A duplicate only raises a warning; the good can still be added.
                if (SaleBillService.getInstance().isDuplicatedGood(
                        goods.getId(), listSaleBillDetails)) {
                    showToast(R.string.msg_duplicatedGood);
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception e) {
            Log.e("SaleBillActivity", "error = " + e.getMessage());
        }

        // Goods without a package unit can only be entered in base units, so focus goes to the
        // base quantity field.
        if (StringUtils.isEmpty(goods.getPkgUnitName())) {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMinNum(), this);
            addGoodsDialog.getEtMinNum().requestFocus();
        } else {
            KeyBoardUtils.openKeybord(addGoodsDialog.getEtMaxNum(), this);
            addGoodsDialog.getEtMaxNum().requestFocus();
        }
    }

    /**
     * 弹起添加费用合同或促销商品框
     */
    private void initAddGoodsDialogForPresentDialog(final List<Object> goodIds) {
        if (goodIds == null || goodIds.size() == 0) {
            return;
        }
        // 获取第一个未处理的商品信息
        final Object obj = goodIds.remove(0);
        if (obj == null) {
            return;
        }
        String chuKuId = null;
        if (tvSelectck.getTag() != null) {
            chuKuId = tvSelectck.getTag().toString();
        }

        // The class must match exactly. An item of any other class, subclasses included, gets no
        // dialog and no dismiss listener, so the rest of the list is left unprocessed.
        if (obj.getClass().equals(CostAgreementDetail.class)) {
            try {
                CostAgreementDetail costAgreementDetail = (CostAgreementDetail) obj;
                printOpLog("添加费用合同->" + costAgreementDetail.getGoodsName());
                AlertDialog dialog;
                // With no warehouse tag, Long.valueOf throws here. The catch then ends the chain,
                // because no dialog is shown.
                dialog = AddOrModForCostAgreementDetail.getInstance(this).createAddDialog(costAgreementDetail, Long.valueOf(chuKuId), billType, saleBill.getOrderBillId(), intentType);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        TaskExecutor.mainThread(() -> {
                            initAddGoodsDialogForPresentDialog(goodIds);
                            initUnApproveDetailS();
                        }, 500);
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (obj.getClass().equals(PromotionGoods.class)) {
            final PromotionGoods promotionGoods = (PromotionGoods) obj;
            printOpLog("添加促销商品->" + promotionGoods.getName());
            AddGoodsDialogForPromotion addGoodsDialog = new AddGoodsDialogForPromotion(this, promotionGoods, chuKuId, billType, saleBill.getOrderBillId(), intentType);
            AlertDialog dialog = addGoodsDialog.initAddGoodsDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    TaskExecutor.mainThread(() -> {
                        initAddGoodsDialogForPresentDialog(goodIds);
                        initUnApproveDetailS();
                    }, 500);
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 计算总数量
    private void doLoadTotalquantity() {
        doLoadTotalquantity(SaleBillService.getInstance().getTotalQuantity(this.listSaleBillDetails));
    }

    /**
     * 显示合计总数
     */
    private void doLoadTotalquantity(String totalQuantity) {
        if (saleBill == null) return;
        if (listView == null) return;
        // The footer is inflated once and reused. It is added only while the list has no footer,
        // and removed when the list is empty.
        if (footerView == null) {
            footerView = LayoutInflater.from(this).inflate(R.layout.list_salebill_item_footer, null);
        }
        if (mEmptyView == null) {
            this.mEmptyView = (PubEmptyView) findViewById(R.id.pub_empty_view);
        }
        // 绑定totalquantity
        if (this.listSaleBillDetails != null && this.listSaleBillDetails.size() > 0) {
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
            int goodsNum = this.listSaleBillDetails.size();
            StringBuffer temp = new StringBuffer();
            // The label gets the row count and the summed quantity.
            temp.append(getString(R.string.lable_totalquantity, String.valueOf(goodsNum), totalQuantity));
            TextView totalquantity = (TextView) footerView.findViewById(R.id.salebilldetail_totalquantity);
            totalquantity.setText(temp.toString());

            mEmptyView.setVisibility(View.GONE);
        } else {
            listView.removeFooterView(footerView);
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 计算预购单款金额
     */
    private void countPreOrderAmount() {
        if (hhTv.getVisibility() == View.GONE) {
            hhTv.setVisibility(View.VISIBLE);
        }
        if (hh.getVisibility() == View.GONE) {
            hh.setVisibility(View.VISIBLE);
        }

        // 预购单款金额
        hh.setText(null);
        hhTv.setText(null);

        hh.setTag(R.id.PAY_ACCOUNT_ID, null);
        hh.setTag(R.id.PAY_ACCOUNT_TYPE, null);


        // 找中所有预购单
        double preOrderAmount = 0d;
        if (listSaleBillDetails != null && !listSaleBillDetails.isEmpty()) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (saleBillDetail.getSubAmount() != null) {
                    // Only rows with isBack exactly 1 and a non-null subAmount count as pre-order.
                    if (Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                        preOrderAmount += saleBillDetail.getSubAmount();
                    }
                }
            }
        }

        if (preOrderAmount > 0d) {
            // 查询系统的默认预购账户

            initPreOrderName();
            //预购单款 名称
            String typeName = defaultPreOrderAccountName;
            if (StringUtils.isNotEmpty(typeName)) {
                hhTv.setText(typeName + ":");
                hh.setTag(R.id.PAY_ACCOUNT_ID, defaultPreOrderAccountID);
                hh.setTag(R.id.PAY_ACCOUNT_TYPE, defaultPreOrderAccountType);
            }

            // The bill's own pre-order account, when it loads with a name, overrides the default
            // account's label and tags.
            if (saleBill != null) {
                AccountDao newPreDefaultAccountDao = this.accountDao;
                Account account = newPreDefaultAccountDao.load(saleBill.getPreOrderAccountId());

                if (account != null && StringUtils.isNotEmpty(account.getName())) {
                    hhTv.setText(account.getName() + ":");
                    hh.setTag(R.id.PAY_ACCOUNT_ID, saleBill.getPreOrderAccountId());
                    hh.setTag(R.id.PAY_ACCOUNT_TYPE, account.getType());
                    typeName = account.getName();
                }
            }
            // The amount is shown only if some account name was found, either the default or the
            // bill's own.
            if (StringUtils.isNotEmpty(typeName)) {
                hh.setText(Utils.formatMoney(preOrderAmount));
            }

        }
    }

    private void initPreOrderName() {
        // This caches on a non-empty name. When no default account exists the name is set to "",
        // so the lookup runs again on every call.
        if (!StringUtils.isEmpty(defaultPreOrderAccountName)) {
            return;
        }
        AccountDao newPreDefaultAccountDao = accountDao;
        if (newPreDefaultAccountDao == null) {
            return;
        }

        Account account = newPreDefaultAccountDao.getPreOrderDefaultAccount();
        if (account == null) {
            defaultPreOrderAccountName = "";
            defaultPreOrderAccountID = null;
            defaultPreOrderAccountType = null;
        } else {
            defaultPreOrderAccountName = account.getName();
            defaultPreOrderAccountID = account.getId();
            defaultPreOrderAccountType = account.getType();
        }
    }

    private void initCrashName() {
        // Same caching as initPreOrderName. When no cash account is found only the name is reset,
        // and any earlier ID and type stay as they were.
        if (!StringUtils.isEmpty(defaultAccountName)) {
            return;
        }
        AccountDao newDefaultAccountDao = accountDao;
        if (newDefaultAccountDao == null) {
            return;
        }

        Account account = newDefaultAccountDao.getCashDefaultAccount();
        if (account != null) {
            defaultAccountName = account.getName();
            defaultAccountID = account.getId();
            defaultAccountType = account.getType();
        } else {
            defaultAccountName = "";
        }
    }

    /**
     * Returns {net bill amount, pre-order amount}. Rows whose subAmount or quantity is null are
     * skipped. Sums are built from Double.toString so that 0.1 adds as exactly 0.1 rather than its
     * binary expansion.
     */
    private double[] countBillTotal() {
        // 销售总单
        BigDecimal amountTotalSale = new BigDecimal(Double.toString(0));
        // 退货总单
        BigDecimal amountTotalReject = new BigDecimal(Double.toString(0));
        BigDecimal amountTotalPreOrder = new BigDecimal(Double.toString(0));

        // 整单：销售-退货
        BigDecimal amountBill = new BigDecimal(Double.toString(0));
        // 计算总单金额 item的subAmount
        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {
            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                if (saleBillDetail.getSubAmount() != null && saleBillDetail.getQuantity() != null) {
                    BigDecimal unitSumPrice = new BigDecimal(Double.toString(saleBillDetail.getSubAmount()));

                    // Pre-order rows (isBack 1) are also counted as sale or reject below, so they
                    // appear in both totals.
                    if (Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                        // 预处理商品总额

                        amountTotalPreOrder = amountTotalPreOrder.add(unitSumPrice);
                    }

                    BigDecimal qty = new BigDecimal(Double.toString(saleBillDetail.getQuantity()));

                    // Only NORMAL and ORDER bills split out returns: a REJECT row or a negative
                    // quantity adds its absolute amount to the reject total. Every row in other
                    // bill types counts as sale. For example, a sale of 100 and a row of -30 give
                    // sale 100, reject 30 and net 70.
                    if ((billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue()) && (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue() || qty.doubleValue() < 0)) {
                        // 退货总单
                        amountTotalReject = amountTotalReject.add(new BigDecimal(Double.toString(Math.abs(unitSumPrice.doubleValue()))));
                    } else {
                        // 销售总单
                        amountTotalSale = amountTotalSale.add(unitSumPrice);
                    }
                }
            }
        }

        // 整单 = 销售 - 退货
        amountBill = Utils.subtractBigDecimal(amountTotalSale, amountTotalReject);

        // 设置总额
        if (amountTotalReject.doubleValue() > 0) {
            llBilltotal.setVisibility(View.VISIBLE);
            tvTotalSale.setText(getString(R.string.lable_total_sale, Utils.formatMoney(amountTotalSale.doubleValue())));
            tvTotalReject.setText(getString(R.string.lable_total_reject, "-" + Utils.formatMoney(amountTotalReject.doubleValue())));

            saleTotalNumStr = Utils.formatMoney(amountTotalSale.doubleValue());
            rejectTotalNumStr = "-" + Utils.formatMoney(amountTotalReject.doubleValue());
        } else {
            llBilltotal.setVisibility(View.GONE);
            saleTotalNumStr = Utils.formatMoney(amountTotalSale.doubleValue());
            rejectTotalNumStr = "";
        }

        return new double[]{amountBill.doubleValue(), amountTotalPreOrder.doubleValue()};
    }

    /**
     * Clears the settlement fields and pay account info, then lets SaleBillService fill them again
     * from the bill totals, coupon and red envelope. The coupon and red envelope are read from
     * their own views, which are not cleared here.
     */
    private void countAmmount(){
        double couponMoney = NumberUtils.parseDouble(tvCoupon.getText().toString());
        double redEnvelope = NumberUtils.parseDouble(tvRedEnvelope.getText().toString());
        heji.setText(null);
        xianjin.setText(null);
        xianjinTv.setText(null);
        tvPay2Lable.setText(null);
        tvPay2Num.setText(null);

        tvPay2Lable.setVisibility(View.GONE);
        tvPay2Num.setVisibility(View.GONE);
        removeAccountInfo();

        // total[0] is the bill sum and total[1] the pre-order money.
        double[] total = countBillTotal();
        double sumMoney =  total[0];
        double preOrderMoney = total[1];

        initCrashName();

        SaleBillService.PayMoney payMoney = new SaleBillService.PayMoney();
        payMoney.setSumMoney(sumMoney);
        payMoney.setPreOrderMoney(preOrderMoney);
        payMoney.setDiscountMoney(0.0);
        payMoney.setCouponMoney(couponMoney);
        payMoney.setRedEnvelope(redEnvelope);
        SaleBillService.getInstance().countDefaultMoneyOnSettlement(payView, payMoney, getSettleMethod(), billType);

        // Account tags are set only when the service filled xianjin.
        if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            setPayAccountName();
        }

        setPayViewVisible();
    }

    /**
     * For order bills settment 0, 1 and 2 map to PAY, DISCOUNT and DEBT; any other value passes a
     * null type to the service.
     */
    private void changeVal(int settment) {
        if (billType == Constants.BillType.ORDER.getValue()) {
            Constants.MoneyType type = null;
            switch (settment) {
                case CHANAGE_TYPE_0:
                    type = Constants.MoneyType.PAY;
                    break;
                case CHANAGE_TYPE_1:
                    type = Constants.MoneyType.DISCOUNT;
                    break;
                case CHANAGE_TYPE_2:
                    type = Constants.MoneyType.DEBT;
                    break;
                default:
                    break;
            }
            SaleBillService.getInstance().countMoney_saleorder_rejectorder(type, payView);
            if (StringUtils.isEmpty(defaultAccountName)) {
                xianjin.setText(null);
            }else{
                if(StringUtils.isNotEmpty(xianjin.getText().toString())){
                    String xianjinTvText = xianjinTv.getText().toString();
                    if(StringUtils.isEmpty(xianjinTvText)) {
                        xianjinTv.setText(getString(R.string.lable_pay,defaultAccountName));
                    }
                }
            }
        } else {
            changeValInNonOrder(settment);
        }

        setPayViewVisible();
    }

    /**
     * Recomputes one field so the bill still balances, using the numbers the views show now.
     * settment picks which field absorbs the difference: 0 recomputes qk, 1 recomputes xianjin, 2
     * recomputes yh. Unparsable or empty text is read through Utils.parseDouble.
     */
    private void changeValInNonOrder(int settment) {
        double heji_double = Utils.parseDouble(heji.getText().toString());

        double xianjin_double = Utils.parseDouble(xianjin.getText().toString());
        double preOrder_double = Utils.parseDouble(tvPay2Num.getText().toString());
        double discount_double = Utils.parseDouble(yh.getText().toString());
        double debt_double = Utils.parseDouble(qk.getText().toString());
        double curDebt_double = Utils.parseDouble(hh.getText().toString());

        if (settment == CHANAGE_TYPE_0) {
            // qk takes whatever heji leaves after xianjin, tvPay2Num, hh and yh. Example: heji
            // 100, xianjin 60, tvPay2Num 10, hh 5, yh 5 gives qk 20.
            qk.setText(Utils.formatMoney(heji_double - (xianjin_double + preOrder_double
                    + curDebt_double + discount_double)));
        } else if (CHANAGE_TYPE_1 == settment) {
            // Example: heji 100, qk 20, yh 5, hh 5 gives leftMoney 70; with tvPay2Num 10, xianjin
            // becomes 60.
            double leftMoney = heji_double - debt_double - discount_double - curDebt_double;
            // qk and yh already exceed heji, so xianjin and a visible tvPay2Num drop to 0 and qk
            // is reset to heji minus yh and hh.
            if (leftMoney < 0) {
                xianjin.setText(Utils.formatMoney(0D));
                if (tvPay2Num.getVisibility() == View.VISIBLE) {
                    tvPay2Num.setText(Utils.formatMoney(0D));
                }
                qk.setText(Utils.formatMoney(heji_double - discount_double - curDebt_double));
            } else {
                double cashMoney = leftMoney - preOrder_double;
                if (cashMoney > 0) {
                    xianjin.setText(Utils.formatMoney(cashMoney));
                } else {
                    xianjin.setText(Utils.formatMoney(0D));
                    if (tvPay2Num.getVisibility() == View.VISIBLE) {
                        tvPay2Num.setText(Utils.formatMoney(leftMoney));
                    } else {
                        qk.setText(Utils.formatMoney(heji_double - discount_double - curDebt_double));
                    }
                }
            }
        } else if (CHANAGE_TYPE_2 == settment) {
            double leftMoney = heji_double - debt_double;
            // Kept before yh and hh are subtracted, so the fallback branches can rebuild yh as
            // heji minus qk minus hh.
            double leftMoney_no_discount = leftMoney;
            leftMoney = leftMoney - discount_double - curDebt_double;
            if (leftMoney < 0) {
                xianjin.setText(Utils.formatMoney(0D));
                if (tvPay2Num.getVisibility() == View.VISIBLE) {
                    tvPay2Num.setText(Utils.formatMoney(0D));
                }
                yh.setText(Utils.formatMoney(leftMoney_no_discount - curDebt_double));
            } else {
                double cashMoney = leftMoney - preOrder_double;
                if (cashMoney > 0) {
                    xianjin.setText(Utils.formatMoney(cashMoney));
                } else {
                    xianjin.setText(Utils.formatMoney(0D));

                    if (tvPay2Num.getVisibility() == View.VISIBLE) {
                        tvPay2Num.setText(Utils.formatMoney(leftMoney));
                    } else {
                        yh.setText(Utils.formatMoney(leftMoney_no_discount - curDebt_double));
                    }
                }
            }
        }

        // With no default account name, xianjin is always blanked. The pay label is filled only
        // when xianjin has a value and the label is still empty, so a label set elsewhere is kept.
        if (StringUtils.isEmpty(defaultAccountName)) {
            xianjin.setText(null);
        }else{
            if(StringUtils.isNotEmpty(xianjin.getText().toString())){
                String xianjinTvText = xianjinTv.getText().toString();
                if(StringUtils.isEmpty(xianjinTvText)) {
                    xianjinTv.setText(getString(R.string.lable_pay,defaultAccountName));
                }
            }
        }
    }

    /**
     * The qk and yh rows show only when their value is non-zero. xianjin is hidden at 0 only for
     * order bills; other bill types always show it.
     */
    private void setPayViewVisible(){
        double debt = Utils.parseDouble(qk.getText().toString());
        double discount = Utils.parseDouble(yh.getText().toString());
        double cash = Utils.parseDouble(xianjin.getText().toString());

        if (debt == 0) {
            qkTv.setVisibility(View.GONE);
            qk.setVisibility(View.GONE);
        } else {
            qkTv.setVisibility(View.VISIBLE);
            qk.setVisibility(View.VISIBLE);
        }

        if(cash == 0 && billType == Constants.BillType.ORDER.getValue()){
            xianjin.setVisibility(View.GONE);
            xianjinTv.setVisibility(View.GONE);
        } else {
            xianjin.setVisibility(View.VISIBLE);
            xianjinTv.setVisibility(View.VISIBLE);
        }

        if (discount == 0) {
            yhTv.setVisibility(View.GONE);
            yh.setVisibility(View.GONE);
        } else {
            yhTv.setVisibility(View.VISIBLE);
            yh.setVisibility(View.VISIBLE);
        }
    }

    private boolean isNeedShowDateSource() {
        return !isBillSummary() && !isBillDeliver();
    }

    private boolean isOrderBillAndCloudWareHouse() {
        return ChooseGoodsDateBar.isOrderBillAndCloudWareHouse(billType, getWarehouseId());
    }

    /**
     * 是否是销售日当天第一张销售单,或者退货单
     * @return true||false
     */
    private boolean isFirstSaleBill(){
        // Only normal and rejected bills are checked; every other type returns false.
        if(billType ==Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.REJECTED.getValue()){
            // 查询当天所有的销售单
            return saleBillDao.getTodaySaleBillCount() == 0;
        }
        return false;
    }

    private boolean hasPayAccount(){
        return selectedAccounts!= null && !selectedAccounts.isEmpty();
    }

    /**
     * Rebuilds the list in a fixed order: pay1, pay2, then the pre-order account when hh carries
     * an account id tag. pay1 and pay2 are added only when their account type is non-empty. The hh
     * amount is parsed from its text.
     */
    private void setPayAccount(){
        selectedAccounts = new ArrayList<>();
        if(StringUtils.isNotEmpty(saleBill.getPay1AccountType())){
            Account account = new Account();
            account.setId(saleBill.getPay1AccountId());
            account.setName(saleBill.getPay1AccountName());
            account.setType(saleBill.getPay1AccountType());
            account.setAmount(saleBill.getPay1Amount());
            selectedAccounts.add(account);
        }
        if(StringUtils.isNotEmpty(saleBill.getPay2AccountType())){
            Account account = new Account();
            account.setId(saleBill.getPay2AccountId());
            account.setName(saleBill.getPay2AccountName());
            account.setType(saleBill.getPay2AccountType());
            account.setAmount(saleBill.getPay2Amount());
            selectedAccounts.add(account);
        }
        if(hh.getTag(R.id.PAY_ACCOUNT_ID)!=null){
            Account account = new Account();
            account.setId(defaultPreOrderAccountID);
            account.setName(defaultPreOrderAccountName);
            account.setType(defaultPreOrderAccountType);
            account.setAmount(Double.valueOf(hh.getText().toString()));
            selectedAccounts.add(account);
        }
    }

    /**
     * Returns null when there is no bill. The list is built once it has an entry; an empty list is
     * rebuilt on every call.
     */
    private List<Account> getPayAccount(){
        if(saleBill == null){
            return null;
        }
        if(!hasPayAccount()){
            setPayAccount();
        }
        return selectedAccounts;
    }

    private void hideKeyboardOnListScrolling(){
        final EditText searchTextVar = goodsSearch;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll closes the keyboard; a fling or a stop does not.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    KeyBoardUtils.closeKeybord(searchTextVar, SaleBillActivity.this);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取当前客户可用的优惠券
     */
    private void getMayUseCoupon(final int type){
      // With no coupon id or receive id (null or 0), no coupon lookup is made and the flow goes
      // straight to the red envelope check with no coupon change.
      if((saleBill.getCouponId() == null || saleBill.getCouponId() == 0) ||
        (saleBill.getCouponReceiveId() == null || saleBill.getCouponReceiveId() == 0)
        ){
          getRedEnvelope(type, false);
      }else {
          CommonService.getInstance().getMayUseCoupon(saleBill, new AbstractResult(this) {
              @Override
              public void onResponse(ResultRsp rsp) {
                  // On an empty response or a network failure a toast is shown and approve is not
                  // called.
                  if (rsp == null || rsp.getRetData() == null) {
                      SaleBillActivity.this.showToast(R.string.msg_net_iserr);
                      return;
                  }
                  if(rsp.getRetData() != null){
                      JSONObject data = (JSONObject) rsp.getRetData();
                      checkCouponId = JsonUtils.getLong(data, "id");
                      checkCouponName = JsonUtils.getString(data, "name");
                      checkCouponReceiveId = JsonUtils.getLong(data, "couponReceiveId");
                      checkCouponAmount= JsonUtils.getDouble(data, "couponAmount", 0.0d);
                  }

                  // No usable coupon came back, so the bill's coupon counts as changed.
                  if ((checkCouponId == null || checkCouponId<=0) || checkCouponReceiveId == null || checkCouponReceiveId <= 0) {
                      getRedEnvelope(type,true);
                  }else{
                      //最大不能超过results之前的优惠券+计算红包金额
                      double maxCouponRedEnvelope = saleBill.getLeftAmount() + saleBill.getCouponAmount() + saleBill.getUseRedEnvelopeAmount();
                      // The coupon is capped at what is still payable plus what the bill's own
                      // coupon and red envelope already cover. Example: leftAmount 30, coupon 10,
                      // red envelope 5 give a cap of 45.
                      if (checkCouponAmount > maxCouponRedEnvelope) {
                          checkCouponAmount = maxCouponRedEnvelope;
                      }
                      // An update is flagged only when the capped amount differs exactly from the
                      // bill's coupon amount.
                      getRedEnvelope(type, checkCouponAmount != saleBill.getCouponAmount());
                  }
              }

              @Override
              public void inProgress(float progress) {

              }

              @Override
              public void onBefore(Request request) {
                  SaleBillActivity.this.showLoading();
              }

              @Override
              public void onAfter() {
                  SaleBillActivity.this.hideLoading();
              }

              @Override
              public void onFailure(Call call, Exception e) {
                  SaleBillActivity.this.showToast(R.string.msg_net_iserr);
              }
          });
      }

    }

    private void getRedEnvelope(final int type, boolean couponUpdate){
        // With no red envelope used, no lookup is made and 0 is passed on as the red envelope
        // amount.
        if (saleBill.getUseRedEnvelopeAmount() == 0) {
            handleNewCouponAndRedEnvelope(type, couponUpdate, false, 0);
            return;
        }
        PushBillHelper.Coupon coupon = null;
        // The red envelope is computed against the new coupon when it changed, otherwise against
        // the bill's own coupon.
        if (couponUpdate) {
            if (checkCouponId != null && checkCouponReceiveId != null ) {
                coupon = new PushBillHelper.Coupon(checkCouponId, checkCouponName, checkCouponReceiveId, checkCouponAmount);
            }
        }else{
            if (saleBill.getCouponId() != null && saleBill.getCouponReceiveId() != null ) {
                coupon = new PushBillHelper.Coupon(saleBill.getCouponId(), saleBill.getCouponName(), saleBill.getCouponReceiveId(), saleBill.getCouponAmount());
            }
        }
        PushBillHelper.getBillRedEnvelopes(saleBill, coupon, new PushBillHelper.GetDiscountInterface() {
            @Override
            public void onGetDiscountBack(String money, PushBillHelper.Coupon coupon, String redEnvelopeDetail) {
                double redEnvelope = Double.parseDouble(money);
                // The red envelope can only be lowered: a result at or above the bill's current
                // amount keeps the current amount and is not flagged as an update.
                boolean redEnvelopeUpdate = redEnvelope < saleBill.getUseRedEnvelopeAmount();
                redEnvelope = redEnvelopeUpdate ? redEnvelope : saleBill.getUseRedEnvelopeAmount();
                handleNewCouponAndRedEnvelope(type, couponUpdate, redEnvelopeUpdate, redEnvelope);
            }

            @Override
            public void onGetDiscountFail(String msg) {
                // On failure only a toast is shown; approve is not called.
                SaleBillActivity.this.showToast("计算红包金额错误:" + msg);
            }
        });
    }

    private void handleNewCouponAndRedEnvelope(final int type, boolean couponUpdate, boolean redEnvelopeUpdate, double redEnvelope) {
        // A tip id of 0 means nothing needs confirming, so approve runs without a dialog.
        int tipResId = getTipResId(type, couponUpdate, redEnvelopeUpdate);
        if (tipResId == 0) {
            approve(type);
        } else {
            String tip =  getString(tipResId);
            StringBuilder confirmMsg = new StringBuilder(tip);
            // The blank line is added only when amount lines follow the tip.
            if (couponUpdate || redEnvelopeUpdate) {
                confirmMsg.append("\n\n");
            }

            // 更新页面信息，提示用户是否更新
            double resultCoupon = saleBill.getCouponAmount();
            if (couponUpdate) {
                confirmMsg.append("优惠券抵扣：¥");
                resultCoupon = Double.isNaN(checkCouponAmount) ? 0 : checkCouponAmount;
                confirmMsg.append(NumberUtils.formatMax4Min2(resultCoupon));
                confirmMsg.append("\n");
            }
            double resultRed = saleBill.getUseRedEnvelopeAmount();
            if (redEnvelopeUpdate) {
                confirmMsg.append("红包抵扣：¥");
                resultRed = Double.isNaN(redEnvelope) ? 0 : redEnvelope;
                confirmMsg.append(NumberUtils.formatMax4Min2(resultRed));
                confirmMsg.append("\n");
            }
            // 计算剩余的金额
            double resultLeft = saleBill.getLeftAmount();
            // Adds the bill's old coupon and red envelope back, then takes the new ones off.
            // Example: leftAmount 30, old coupon 10, old red envelope 5, new coupon 0, red
            // envelope 5 gives 40.
            resultLeft += saleBill.getCouponAmount() + saleBill.getUseRedEnvelopeAmount() - resultCoupon - resultRed;
            confirmMsg.append("待支付：¥");
            confirmMsg.append(NumberUtils.formatMax4Min2(resultLeft));

            DialogHelper.showDialog(this, confirmMsg.toString(),new DialogChooseView.ClickListener() {
                @Override
                public void onClick(DialogChooseView view) {
                //将之前的优惠抵扣金额赋值
                double tempCouponResult = saleBill.getDiscountAmount() - saleBill.getUseRedEnvelopeAmount() - saleBill.getCouponAmount();

                // 保存之前的优惠券信息
                if (checkCouponId == null || checkCouponId == 0) {
                    // The old coupon ids are recorded as removed only when no new coupon came
                    // back; the ids are overwritten just below.
                    saleBill.setRmCouponId(saleBill.getCouponId());
                    saleBill.setRmCouponReceiveId(saleBill.getCouponReceiveId());
                }

                // 更新saleBill实体
                saleBill.setCouponId(checkCouponId);
                saleBill.setCouponName(checkCouponName);
                saleBill.setCouponReceiveId(checkCouponReceiveId);
                saleBill.setCouponAmount(checkCouponAmount);
                if (redEnvelopeUpdate) {
                    saleBill.setUseRedEnvelopeAmount(redEnvelope);
                }
                // tempCouponResult is the discount left after removing the old red envelope and
                // coupon; the new ones are added back. Example: discount 20, red envelope 5,
                // coupon 10 gives 5; new coupon 8 and red envelope 5 give 18.
                saleBill.setNowDiscountAmount(redEnvelope + tempCouponResult + checkCouponAmount);
                saleBill.setDiscountAmount(tempCouponResult + redEnvelope + checkCouponAmount);

                showDiscountInfo();
                // Recomputes the settlement fields in mode 1, so the changed discount feeds into
                // xianjin.
                changeVal(CHANAGE_TYPE_1);

                // The bill is stored with the new coupon and red envelope values before approve
                // runs.
                insertOrReplaceSaleBill();
                approve(type);
                }
            });
        }

    }

    private void approve(final int type) {
        if (!Utils.checkNetWork(SaleBillActivity.this)) {
            showToast("网络异常，请稍后重试");
            return;
        }
        // Detail edits below (remarks, production dates, promotion moves) act on saleBill's
        // details, which come from Utils.deepCopy of listSaleBillDetails.
        saleBill.setDetails(Utils.deepCopy(listSaleBillDetails));// 向saleBill中加入商品列表明细

        if (saleBill.getDetails() == null || saleBill.getDetails().isEmpty()) {
            showToast("单据明细不能为空");
            return;
        }

        // 非退货单据校验价格
        if (billType != Constants.BillType.REJECTED.getValue()) {
            SaleBillDetail detail = BillService.isUnderCheapestPrice(listSaleBillDetails);
            if (null != detail) {
                showToast(getString(R.string.bill_details_priceUndercheapest, detail.getGoodsName()));
                return;
            }
        }

        // Order bills use the order endpoints and are sent with type 0. Type 2 is a modify, so it
        // uses the add endpoints instead of approve.
        Api.ACTION action = Api.ACTION.APPROVE_SALEBILL;
        if (billType == Constants.BillType.ORDER.getValue()) {
            action = Api.ACTION.APPROVE_ORDERSALEBILL;
            saleBill.setType(0);
        }

        if (type == 2) {
            action = Api.ACTION.ADDSALEBILL;
            if (billType == Constants.BillType.ORDER.getValue()) {
                action = Api.ACTION.ADDORDERSALEBILL;
            }
        }

        if (saleBill.getDetails() != null && !saleBill.getDetails().isEmpty()) {
            for (SaleBillDetail detail : saleBill.getDetails()) {
                if (detail == null) {
                    continue;
                }
                // A zero-amount line is sent with a default remark unless it already has one.
                if (Utils.isZero(detail.getSubAmount())) { // 明细金额为0且无备注时，补充默认备注
                    if (StringUtils.isEmpty(detail.getRemark())) {
                        detail.setRemark(getString(R.string.msg_add_product));
                    }
                }
                //生产日期
                if (detail.isNeedCheckGoodsDate() && StringUtils.isEmpty(detail.getProductionDate())) {
                    //默认时间 1970-01-01
                    detail.setProductionDate("1970-01-01");
                }
                updateDetailHttpParams(detail); // 更新http参数
            }
        }

        //口味校验
        if (!checkTastesInCloud()) return;

        //修改促销赠品的存储方式
        resetPromotionDetails();
        //清理掉促销商品详情的名称
        SaleBillService.getInstance().removePromotionDetailsPropertyValue(saleBill.getPromotionDetails());
        //确认分账账户
        saleBill.setAccounts(getPayAccount());
        //老版本支付方式
        saleBill.setCashAccountId(null);
        saleBill.setCashAmount(null);
        saleBill.setBankAccountId(null);
        saleBill.setBankAmount(null);
        saleBill.setOtherAccountId(null);
        saleBill.setOtherAmount(null);
        saleBill.setPrepayAccountId(null);
        saleBill.setPrepayAmount(null);
        for (Account account : saleBill.getAccounts()) {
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
                default:
                    break;
            }
        }

        HttpUtils.post(action, new AbstractResult(SaleBillActivity.this.getBaseContext()) {

            @Override
            public void onBefore(Request request) {
                SaleBillActivity.this.showProgressDialog();
            }

            @Override
            public void onAfter() {
                SaleBillActivity.this.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call request, Exception ex) {
                SaleBillActivity.this.showToast(R.string.msg_net_iserr);
            }

            @Override
            public void onResponse(ResultRsp response) {

                String info = response.getInfo();
                // On a failed result the server message is shown and stock is checked again. The
                // bill page stays open.
                if (!response.isResult()) {
                    SaleBillActivity.this.showToast(info);
                    preCheckStock();
                } else {
                    // On a successful modify, autoPrintAndFinish runs and then finishThis runs as
                    // well.
                    if (type == 2) {
                        SaleBillActivity.this.showToast("修改成功");
                        // 修改成功，自动打印
                        autoPrintAndFinish();
                    } else {
                        SaleBillActivity.this.showToast("审核成功");
                    }
                    finishThis();
                }

            }

        }, saleBill);
    }

    /**
     * Only details with a non-zero attachment count and a pDetail keep a promotion. Their pDetail
     * is cloned into the bill-level list and cleared on the detail. Every other detail has its
     * attachment count set to null. If a clone fails, the error is logged and the detail's pDetail
     * is still cleared. The bill always gets a list, which is empty when there are no details.
     */
    private void resetPromotionDetails() {
        List<SalePromotionDetail> promotionDetails = new ArrayList<>();
        //赠品列表需要用特殊id作为key
        if (saleBill.getDetails() != null && !saleBill.getDetails().isEmpty()) {
            for (SaleBillDetail detail : saleBill.getDetails()) {
                SalePromotionDetail promotionDetail = detail.getpDetail();
                if (detail.getDetailAttachmentNum() == null
                    || detail.getDetailAttachmentNum() == 0
                    || promotionDetail == null) {
                    detail.setDetailAttachmentNum(null);
                    continue;
                }
                try {
                    promotionDetails.add(promotionDetail.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                detail.setpDetail(null);
            }
            saleBill.setPromotionDetails(promotionDetails);
        } else {
            saleBill.setPromotionDetails(promotionDetails);
        }
    }


    private void clearSearchInput() {
        // The text is only reset when it holds something other than blanks, so an already empty
        // field gets no extra setText call and no text-change callbacks.
        if (!TextUtils.isEmpty(goodsSearch.getText().toString().trim())) {
            goodsSearch.setText("");
        }
    }

    //******************************事件埋点**************************
    /**
     * 新增-单据创建
     */
    private void billCreateTracking(String billNo, String uuid, String startTime) {
        Map<String, String> map = getPublicParams();
        map.put("billno", billNo);
        map.put("uuid", uuid);
        map.put("start_time", startTime);
        eventTracking("单据页_创建单据", map);
    }

    /**
     * 新增-单据提交
     */
    private void billSubmitTracking(String billNo, String uuid, String endTime, int goodsNum) {
        Map<String, String> map = getPublicParams();
        map.put("billno", billNo);
        map.put("uuid", uuid);
        map.put("submit_time", endTime);
        map.put("goods_num", String.valueOf(goodsNum));
        eventTracking("单据页_单据提交", map);
    }

    /**
     * 新增-单据页_分类检索添加商品
     */
    private void addGoodsTracking(String source, String sourceId, String startTime) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("search_starttime", startTime);
        eventTracking("单据页_分类检索添加商品", map);
    }

    /**
     * 新增-单据页_关键词检索添加商品
     */
    private void searchGoodsTracking(String source, String sourceId, String startTime, String keyword) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("search_starttime", startTime);
        map.put("keywords", keyword);
        eventTracking("单据页_关键词检索添加商品", map);
        EventTrackHelper.trackBillClick("商品_关键字检索添加", billType);
    }

    /**
     * 新增-单据页_扫码添加商品
     */
    private void scanGoodsTracking(String source, String sourceId, String startTime, String code) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("scan_starttime", startTime);
        map.put("goods_barcode", code);
        eventTracking("单据页_扫码添加商品", map);
    }

    /**
     * 新增-单据页_添加商品明细
     */
    private void addDetailTracking(String source, String sourceId, String startTime, int goodsNum) {
        Map<String, String> map = getPublicParams();
        map.put("source", source);
        map.put("source_id", sourceId);
        map.put("insert_time", startTime);
        map.put("goods_num", String.valueOf(goodsNum));
        eventTracking("单据页_添加商品明细", map);
        EventTrackHelper.trackAdapter("k_rate_select_goods",
                                      new EventValueSelectGoods(billType).addGoodsNum(goodsNum));

    }

    /**
     * Each call builds a new map, so the keys of one event never leak into another.
     */
    private Map<String, String> getPublicParams() {
        Map<String, String> map = new HashMap<>();
        map.put("bill_type", Constants.getType(billType));
        return map;
    }

    private void eventTracking(String eventName, Map<String, String> map) {
        // The JSON log line needs a non-null map, but the event is sent either way.
        if (map != null) {
            Log.i(eventName + ":" + new JSONObject(map).toString());
        }
        AppCommonManager.getEventLogInterface().addNormalEvent(eventName, map);
    }

    @Override
    public SaleBill getSaleBill() {
        return saleBill;
    }

    @Override
    public List<SaleBillDetail> getSaleBillDetials() {
        return listSaleBillDetails;
    }

    @Override
    public void onStartGetShareInfo() {

    }

    /**
     * An error, a finished share and "no share needed" all lead to the same post-submit step, so
     * sharing never blocks it.
     */
    @Override
    public void onGetShareInfoError() {
        doAfterSubmitOrder();
    }

    @Override
    public void onShared() {
        doAfterSubmitOrder();
    }

    @Override
    public void noNeedShare() {
        doAfterSubmitOrder();
    }


    private boolean isOrderAndHasShareRight() {
        return (billType == Constants.BillType.ORDER.getValue() &&
                RightManger.getInstance().hasShareSaleBillRight());
    }

    /**
     * The push dialog is only offered for normal or order bills that are not deliver-unsigned
     * orders, when the user has push rights and the details can be pushed. Every other case prints
     * and finishes.
     */
    private void doAfterSubmitOrder() {
        if (!isBillDeliverUnSignOrder() && RightManger.getInstance(this).hasPushRight(true)
            && (billType == Constants.BillType.NORMAL.getValue() || billType == Constants.BillType.ORDER.getValue())) {
            if (PushBillManager.getInstance().checkDetailCanPush(saleBill.getDetails())) {
                doWhetherShowPushDialog(saleBill.getConsumerId());
            } else {
                autoPrintAndFinish();
            }
        } else {
            autoPrintAndFinish();
        }
    }

    private Long getSettleConsumerId() {
        if (null != saleBill) {
            return saleBill.getSettleConsumerId();
        }
        return null;
    }

    private String getSettleConsumerName() {
        if (null != saleBill) {
            return saleBill.getSettleConsumerName();
        }
        return null;
    }

    /**
     * Returns 0 when the tag is missing or not a Long, so callers get a number and never null.
     */
    private Long getSettleIdFromTag() {
        if (mSettleCustomerTv.getTag() == null || !(mSettleCustomerTv.getTag() instanceof Long)) {
            return 0l;
        }
        return (Long)mSettleCustomerTv.getTag();
    }

    private void refreshSettleConsumerInfo(Long settleConsumerId, String settleConsumerName) {
        // Text and tag are always updated. The row is only shown when the company allows
        // multi-consumer settlement and there is an id above 0 and a non-empty name.
        mSettleCustomerTv.setText(settleConsumerName);
        mSettleCustomerTv.setTag(settleConsumerId);
        //有多分账, 且有结算客户信息
        if (AppCache.getInstance().getCompanyConfig().isAllowMultiConsumerSettle() &&
            null != settleConsumerId && settleConsumerId > 0 &&
            StringUtils.isNotEmpty(settleConsumerName)) {
            mSettleInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mSettleInfoLayout.setVisibility(View.GONE);
        }
    }

    private Consumer getConsumer(Long consumerId) {
        return consumerDao.load(consumerId);
    }

    private void registerRefreshPreOrderEvent() {
        //event bus
        LiveDataEventBus.with("event_refresh_pre_order").observeForever(object->{
            getConsumerPreOrder();
        });

    }

    private void unRegisterRefreshPreOrderEvent() {
        LiveDataEventBus.removeKey("event_refresh_pre_order");
    }


    /*
     * 根据主商品创建物料商品明细
     *
     * */
    private SaleBillDetail createMaterialSaleBillDetail(Goods goods, Double quantity, Double unitFactor, boolean fromVoice) {
        // Adds one detail per material linked to the main goods and returns the last one created.
        // Returns null when there are no materials or on any exception, including a zero
        // main-goods factor.
        try {
            // Main quantity in base units. For example, quantity 2 with unit factor 12 gives 24.
            double finalQuantity = BigDecimal.valueOf(quantity)
                    .multiply(BigDecimal.valueOf(unitFactor))
                    .doubleValue();
            List<MaterialGoodsWithFactor> materialGoods = goodsDao.queryMaterialGoodWithFactor(goods.getId());
            if (null != materialGoods && !materialGoods.isEmpty()) {
                SaleBillDetail result = null;
                for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoods) {
                    Goods materialGoods2 = materialGoodsWithFactor.getGoodInfo();
                    // Ids pile up here so doLoadMaterialGoodsPrice can price every material added.
                    materialGoodIds.add(materialGoods2.getId());
                    // Material quantity is finalQuantity * materialFactor / mainFactor, divided to
                    // 4 places half-even and then passed through NumberUtils.ceilDouble. For
                    // example, 24 * 1 / 5 gives 4.8 before that step.
                    materialGoods2.setBaseQuantity(NumberUtils.ceilDouble(BigDecimal.valueOf(finalQuantity)
                            .multiply(BigDecimal.valueOf(materialGoodsWithFactor.getMaterialGoodsFactor()))
                            .divide(BigDecimal.valueOf(materialGoodsWithFactor.getMainGoodsFactor()), 4,
                                    BigDecimal.ROUND_HALF_EVEN)
                            .doubleValue()));
                    materialGoods2.setBack(goods.isBack());
                    materialGoods2.isNeedShowDateSource = false;
                    result = createSaleBillDetailForMaterial(materialGoods2, fromVoice);
                }
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Material lines are always in base units (current factor 1, base prices and barcodes). Each
     * one is appended to listSaleBillDetails and persisted at once.
     */
    private SaleBillDetail createSaleBillDetailForMaterial(Goods goods, boolean fromVoice) {
        printOpLog("添加物料商品-确定->" + saleBill.getBillNo() + "," +
                goods.getName() + "," + goods.getId()
                + ", quantity: " + goods.getBaseQuantity() + ",voice:" + fromVoice);

        SaleBillDetail saleBillDetail = new SaleBillDetail();
        saleBillDetail.isNewAdd = true;
        if (fromVoice) {
            saleBillDetail.setSourceId(RecognizedEvent.operatorBaseInfo.getUUID());
            saleBillDetail.setSource(Constants.AddGoodsSource.VOICE.getValue());
        }
        saleBillDetail.setCurrUnitId(goods.getBaseUnitId());
        saleBillDetail.setCurrUnitName(goods.getBaseUnitName());
        changeGoodsToSaleBillDetail(goods, saleBillDetail);

        //按是否退货设置商品状态
        saleBillDetail.setGoodState(goods.isBack() ? SaleBillDetail.GoodState.REJECT.getValue() : SaleBillDetail.GoodState.SALE.getValue(), billType);

        //订单-生产日期设置状态
        if (SaleBillService.isOpenAllBillStrictDate() && null != goods.getProductionDateState()
            && 1 == goods.getProductionDateState() && billType == Constants.BillType.ORDER.getValue()
            && SaleBillService.isReserveStock(billType)
            && SaleBillService.getInstance().isNegativeStock(billType, getWarehouseId())
            && (goods.getParentState() == null || goods.getParentState() != 1)) {
            saleBillDetail.productionDateSource = 1;
        }
        saleBillDetail.setProductionDateState(goods.getProductionDateState());
        saleBillDetail.setGoodsId(goods.getId());
        saleBillDetail.setGoodsName(goods.getName());
        saleBillDetail.setQuantity(goods.getBaseQuantity());
        saleBillDetail.setPkgUnitName(goods.getPkgUnitName());
        saleBillDetail.setBaseUnitName(goods.getBaseUnitName());
        saleBillDetail.setPkgWholesale(goods.getPkgWholesale());
        saleBillDetail.setBaseWholesale(goods.getBaseWholesale());
        saleBillDetail.setBarcode(goods.getBaseBarcode());
        saleBillDetail.setUnitFactor(goods.getUnitFactor());
        saleBillDetail.setRemark(goods.getBaseRemark());
        saleBillDetail.setBaseBarcode(goods.getBaseBarcode());
        saleBillDetail.setPkgBarcode(goods.getPkgBarcode());
        saleBillDetail.setCurrUnitFactor(1d);
        saleBillDetail.setCurrUnitFactorName(goods.getUnitFactorName());
        saleBillDetail.setRealPrice(goods.getBaseRealPrice());
        saleBillDetail.setOrigPrice(goods.getBaseOrigPrice());
        saleBillDetail.setGuidePrice(goods.getBaseGuidePrice());
        saleBillDetail.setIsBack(0);
        saleBillDetail.setMaterial(true);

        // The sub-amount stays null when the goods has no base real price.
        Double subAmount = ((goods.getBaseRealPrice() == null) ? null : Double.valueOf(Utils.multiply(goods.getBaseQuantity(), goods.getBaseRealPrice())));
        saleBillDetail.setSubAmount(subAmount);
        saleBillDetail.setCostPrice(goods.getCostPrice());
        saleBillDetail.setGoodsTasteDetail(new ArrayList<>());

        saleBillDetail.setDiscount(CommonService.getDiscount(saleBillDetail.getOrigPrice(), saleBillDetail.getRealPrice()));
        saleBillDetail.setWarehouseId(getWarehouseId());

        listSaleBillDetails.add(saleBillDetail);
        insertOrReplaceSaleBillDetail(saleBillDetail);

        return saleBillDetail;
    }

    // 获取商品生产日期，无生产日期时为 1970-01-01
    private String getGoodsProductionDate(Goods goods, boolean fromVoice) {
        // In manual entry, null means the bill type or goods has no date status, or no date is
        // shown. A date shown as yyyyMMdd is converted to yyyy-MM-dd. Voice entry takes the shown
        // text as it is, and can return null when nothing is shown.
        String productionDate = "1970-01-01";
        if (!fromVoice) {
            if (SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState()) && StringUtils.isNotEmpty(goods.getDisPlayProductDate())) {
                if (goods.getDisPlayProductDate().equals("无生产日期")) {
                    productionDate = "1970-01-01";
                } else {
                    productionDate = Utils.parseDate(Utils.parseDateFormat(goods.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd");
                }
            } else {
                productionDate = null;
            }
        } else {
            if ("无生产日期".equals(goods.getDisPlayProductDate())) {
                productionDate = "1970-01-01";
            } else {
                productionDate = goods.getDisPlayProductDate();
            }
        }
        return productionDate;
    }

    //*******************************物料商品价格***********************************************

    private void doLoadMaterialGoodsPrice() {
        // Nothing to fetch until some material has been added.
        if (null == materialGoodIds || materialGoodIds.isEmpty()) {
            return;
        }
        BillService.getInstance().getPriceForSelectedGoodsMapOnLine(getConsumerId(), materialGoodIds, getPriceType(), BillService.getInstance().getDocTypeFromBillType(billType), new CommonHandler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A what of 6000 carries a map keyed by goods id as a String.
                if (msg.what == 6000) {
                    Map<String, UnitPrice> map = (Map<String, UnitPrice>) msg.obj;
                    for (SaleBillDetail detail : listSaleBillDetails) {
                        if (detail.isMaterial()) {
                            if (map.containsKey(String.valueOf(detail.getGoodsId()))) {
                                UnitPrice unitPrice = map.get(String.valueOf(detail.getGoodsId()));
                                Double price = null;
                                Double subAmount = null;
                                Double guidePrice = null;
                                if (null != unitPrice) {
                                    // The unit id prefix picks the price tier: B is base, P is
                                    // package, M is middle. Any other prefix leaves the prices
                                    // null.
                                    if (detail.getCurrUnitId().startsWith("B")) {
                                        price = unitPrice.getBaseGoodsPrice();
                                        guidePrice = unitPrice.getBaseGuidePrice();
                                    } else if (detail.getCurrUnitId().startsWith("P")) {
                                        price = unitPrice.getPkgGoodsPrice();
                                        guidePrice = unitPrice.getPkgGuidePrice();
                                    } else if (detail.getCurrUnitId().startsWith("M")) {
                                        price = unitPrice.getMidGoodsPrice();
                                        guidePrice = unitPrice.getMidGuidePrice();
                                    }
                                }
                                // A material found in the map but without a price has its prices
                                // and sub-amount cleared to null.
                                if (price != null) {
                                    subAmount = Utils.multiply(price, detail.getQuantity());
                                }
                                detail.setOrigPrice(price);
                                detail.setRealPrice(price);
                                detail.setGuidePrice(guidePrice);
                                detail.setPriceDiscountRate();
                                detail.setSubAmount(subAmount);
                                insertOrReplaceSaleBillDetail(detail);
                            }
                            adapter.notifyDataSetChanged();
                            countAmmount();
                            insertOrReplaceSaleBill();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取弹窗提示
     *
     * @param type      0 新增修改、1 审核、2 重提
     * @param hasCoupon
     * @return
     */
    private int getTipResId(int type, boolean hasCoupon, boolean hasRedPacket) {
        // Returns 0 when there is neither a coupon nor a red packet, and for any type other than 1
        // (approve) or 2 (resubmit), including 0.
        int resId = 0;
        if (!hasCoupon && !hasRedPacket) {
            return resId;
        }

        if (type == 1) {
            if (hasCoupon && hasRedPacket) {
                resId = R.string.审核_红包_优惠券;
            } else if (hasCoupon) {
                resId = R.string.审核_优惠券;
            } else {
                resId = R.string.审核_红包;
            }
        } else if (type == 2) {
            if (hasCoupon && hasRedPacket) {
                resId = R.string.重提_红包_优惠券;
            } else if (hasCoupon) {
                resId = R.string.重提_优惠券;
            } else {
                resId = R.string.重提_红包;
            }
        }

        return resId;
    }

    @Override
    public void startNewActivity(int type, Object argument) {
    }

    @Override
    public void startNewActivityForResult(Object argument) {
    }

    public interface HandlePice {
        void onHandle();
    }
}
