package com.calnoren.saas.ui;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.bill.salebill.SaleBillLocalPresenter;
import com.calnoren.saas.mvp.bill.salebill.SaleBillServerPresenter;
import com.calnoren.saas.mvp.bill.salebill.ShareOrderPresenter;
import com.calnoren.saas.pojo.server.BaseSelectGoods;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.AddOrModForCostAgreementDetail;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {
    @BindView(R.id.try_voice_img)
    ImageView mTryImg;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.rl_bottom)
    View rlBottom;
    @BindView(R.id.speech_btn)
    ImageView speech_btn;
    @BindView(R.id.navbar_left_btn)
    TextView navbar_left_btn;

    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBillAdaptor adapter;
    private Long mBillId;
    private Long consumerIdFromVisit;
    private String consumerNameFromVisit;
    private boolean isSupportSelectConsumer;
    private SharedPreferences mSharePreference;
    private GoodsDao goodsDao;
    private String billNo4FirstAdd;
    private Long lid4FirstAdd;

    private SaleBillDetailDao saleBillDetailDao;
    private SaleBillDao saleBillDao;
    private WarehouseDao warehouseDao;
    private ConsumerDao consumerDao;
    private StoreService storeService;
    private SaleBill saleBill;
    private SaleBillContract.PresenterInterface mPresenter;
    private int billType = -1;
    private int intentType = -1;
    private int billTypeOther = -1;
    private List<BaseSelectGoods> presentGoods;
    private Goods modifyGoods;
    private boolean isSupportModify = true;
    private Map billStatus = new HashMap();
    private ShareOrderPresenter mSharePresenter;

    private int curModifyPosition = -1;

    TextView tvDeptAmount;
    TextView tvPrepayAmount;
    TextView tvNoBackAmount;
    TextView tvSettle;
    TextView salebillid;
    TextView salebilldate;
    TextView seCustomer;
    LinearLayout mSettleInfoLayout;
    TextView mSettleCustomerTv;
    View selectcm;
    View selectck;
    TextView tv_all_remark;
    private View rl_00012;

    TextView tvSelectDeliveryman;
    TextView tvSelectck;
    TextView tvCK;
    RelativeLayout rlDeliveryman;

    LinearLayout headerFirstRow;
    //当前编辑商品的状态
    int goodState = SaleBillDetail.GoodState.SALE.getValue();

    SaleBillDetail saleBillDetailTemp = null;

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
                        modifyGoods = (Goods) goodsDao.load(saleBillDetailTemp.getGoodsId());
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

}
