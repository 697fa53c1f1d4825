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

public class SaleBillActivity extends BaseActivity implements View.OnClickListener,
                                                              SaleBillContract.View,
                                                              SaleBillContract.IShareView {
    private static final String TAG = "SaleBillActivity";
    private static final int CHANAGE_TYPE_0 = 0;
    private static final int CHANAGE_TYPE_1 = 1;
    private static final int CHANAGE_TYPE_2 = 2;
    /**
     * 0x00002711 is 10001 in decimal.
     */
    private static final int REQUEST_CODE_PAID_BILL = 0x00002711;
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
    private Long checkCouponId;// 选中的优惠券id
    private Long checkCouponReceiveId;
    View footerView = null;
    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBill saleBill;
    private int billType = -1;
    private int intentType = -1;
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;
    private Long consumerIdFromVisit;
    private String consumerNameFromVisit;
    private Long mBillId;
    private ConfirmAndCheckDialog mSaveDialog;
    private boolean isSupportSelectConsumer;
    private String typeChain;// 判断是那种单据的 字段
    private int billTypeOther = -1;
    private boolean isSupportModify = true;
    private boolean isFirstTip = true;
    private Integer settleMethod;
    private Goods modifyGoods;
    private List<BaseSelectGoods> presentGoods;

    private Map<String, Double> goodsMap = new HashMap<>();
    private boolean existPresentGoods = false;// 判断是否存在赠品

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

    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;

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
    int goodState = SaleBillDetail.GoodState.SALE.getValue();
    SaleBillDetail saleBillDetailTemp = null;
    BluetoothService mService = null;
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
}
