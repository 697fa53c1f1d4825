package com.calnoren.saas.ui;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.CommonHandler;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.mvp.bill.InterfaceSaleBillPresenter;
import com.calnoren.saas.mvp.bill.rejectOrderbill.RejectOrderBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 接单退货单据
 */

public class RejectedOrderBillActivity extends BaseActivity implements View.OnClickListener,
        RejectOrderBillContract.View {
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    @BindView(R.id.id_img_state)
    ImageView imgState;

    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBill saleBill;
    private List<Account> selectedAccounts = null;
    private int billType = Constants.BillType.REJECTED_ORDER.getValue();
    private SaleBillDao saleBillDao;
    private SaleBillAdaptor adapter;
    private ConsumerDao consumerDao;
    private GoodsDao goodsDao;
    /**
     * Returns {billAmount, sumPreOrderMoney}. Lines with a null detail, subAmount or quantity are
     * skipped and add nothing to either total.
     */
    private double[] countBillTotal() {
        // Built from Double.toString so the BigDecimal keeps the short decimal form, e.g. "0.1",
        // instead of the exact binary expansion of the double.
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
                // Lines with isBack == 1 are also summed as pre-order money, on top of the
                // sale/reject split.
                if (saleBillDetail.getIsBack() != null && Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                    sumPreOrderMoney = sumPreOrderMoney.add(money);
                }
                // Only NORMAL and ORDER bills split lines into sale and reject totals. A line
                // counts as reject when its state is REJECT or its quantity is negative, and its
                // amount is added as an absolute value. With billType at REJECTED_ORDER, every
                // line goes to expense.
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
        // The sale/reject summary row shows only when some reject amount exists. Otherwise the
        // cached strings are reset to "" so values from an earlier pass do not survive.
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

    private LinearLayout llBilltotal;
    private TextView tvTotalSale;
    private TextView tvTotalReject;

    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";

    private SaleBillService.PayView payView = null;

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
        SaleBillService.getInstance().countDefaultMoneyOnSettlement(payView, payMoney, getSettleMethod(), billType);

        // The default account is attached as tags only when settlement put a cash amount into
        // xianjin.
        if (StringUtils.isNotEmpty(xianjin.getText().toString())) {
            xianjinTv.setText(getString(R.string.lable_pay, defaultAccountName));
            xianjin.setTag(R.id.PAY_ACCOUNT_ID, defaultAccountID);
            xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, defaultAccountType);
            setPayAccountName();
        }

        setPayViewVisible();
    }

    private Long defaultAccountID;
    private String defaultAccountType;
    private String defaultAccountName;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;

    /**
     * 今天是否还没有提交过单据,仅正常单和退货单判断,其它单据类型返回false
     */
    private boolean isFirstSaleBill() {
        // Only NORMAL and REJECTED bills query today's count. Every other type reports false.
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
        // Rebuilds the list from the bill's two pay accounts plus the pre-order account, giving at
        // most three entries, each added only if its name or tag is present.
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
            account.setType(defaultAccountType);
            // Whenever this tag is set, hh must hold a plain number, because Double.valueOf throws
            // NumberFormatException otherwise.
            account.setAmount(Double.valueOf(hh.getText().toString()));
            selectedAccounts.add(account);
        }
    }

    private List<Account> getPayAccount() {
        // Without a bill there are no accounts, and null is returned.
        if (null == saleBill) {
            return null;
        }
        // A non-empty list is reused as is. An empty or null one is rebuilt on every call.
        if (!hasPayAccount()) {
            setPayAccount();
        }
        return selectedAccounts;
    }

    private void hideKeyboardOnListScrolling() {
        final EditText searchTextVar = goodsSearch;
        //监听listView的滑动，开始触摸滑动时隐藏键盘
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll hides the keyboard. A fling or settling scroll does
                // not.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    KeyBoardUtils.closeKeybord(searchTextVar, mContext);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }


    private List<Long> materialGoodIds = new ArrayList<>();

    /**
     * 审核。修改单据
     *
     * @param optType 2=修改;其它=审核
     */
    private void approve(final int optType) {
        // Network is checked before any validation, so an offline approve does no work at all.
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
            // All account fields are cleared before mapping, so an account dropped from the list
            // is not sent with an old amount.
            saleBill.setCashAccountId(null);
            saleBill.setCashAmount(null);
            saleBill.setBankAccountId(null);
            saleBill.setBankAmount(null);
            saleBill.setOtherAccountId(null);
            saleBill.setOtherAmount(null);
            saleBill.setPrepayAccountId(null);
            saleBill.setPrepayAmount(null);
            // Type codes map c to cash, b to bank, o to other and pg to prepay. Unknown or empty
            // types are ignored, and if two accounts share a type the later one wins.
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
            // Approval sends type 1. A modification (optType 2) resubmits through the add action
            // with the bill's own type.
            saleBill.setType(1);
            Api.ACTION action = Api.ACTION.APPROVE_ORDERSALEBILL;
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
                            // Auto-print happens only after a successful modification, and only
                            // when print info exists and auto-print is on for this bill type.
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

                }
            }, saleBill);
        }

    }

    LinearLayout mSettCustomerInfoLayout;
    TextView mSettleCustomerTv;

    private Long getSettleConsumerId() {
        return null != saleBill ? saleBill.getSettleConsumerId() : null;
    }

    private String getSettleConsumerName() {
        return null != saleBill ? saleBill.getSettleConsumerName() : null;
    }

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

    private SaleBillDetail createMaterialSaleBillDetail(Goods goods, Double baseGoodPrice, Double baseGoodsQuantity) {
        Double goodSubAmount = BigDecimal.valueOf(baseGoodPrice.doubleValue())
                .multiply(BigDecimal.valueOf(baseGoodsQuantity.doubleValue())).doubleValue();

        List<MaterialGoodsWithFactor> materialGoodsWithFactors = goodsDao.queryMaterialGoodWithFactor(goods.getId());
        // Each material goods gets its own detail, which is appended to the list and persisted.
        // Only the last one is returned, and null comes back when the goods has no materials.
        SaleBillDetail detail = null;
        if (null != materialGoodsWithFactors && !materialGoodsWithFactors.isEmpty()) {
            for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoodsWithFactors) {
                Goods materialGood = materialGoodsWithFactor.getGoodInfo();
                // Ids build up across calls and are used later to fetch material prices in one
                // request.
                materialGoodIds.add(materialGood.getId());
                //按物料系数与主商品系数换算出物料数量,向上取整
                materialGood.setBaseQuantity((double) NumberUtils.ceilDouble(BigDecimal.valueOf(goodSubAmount)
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

    private SaleBillDetail createSaleBillDetailForMaterial(Goods good) {
        SaleBillDetail billDetail = new SaleBillDetail();
        billDetail.isNewAdd = true;
        billDetail.setCurrUnitId(good.getBaseUnitId());
        billDetail.setCurrUnitName(good.getBaseUnitName());
        changeGoodsToSaleBillDetail(good, billDetail, null, null, good.getBaseQuantity());
        int goodState = SaleBillDetail.GoodState.SALE.getValue();
        // A material of returned goods becomes a REJECT line. setGoodState also takes the bill
        // type into account.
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
        // Material lines always use the base unit, so the current unit factor is 1.
        billDetail.setCurrUnitFactor(1.0);
        billDetail.setCurrUnitFactorName(good.getUnitFactorName());
        billDetail.setRealPrice(good.getBaseRealPrice());
        billDetail.setOrigPrice(good.getBaseOrigPrice());
        billDetail.setIsBack(0);
        billDetail.setMaterial(true);
        // The line amount stays null when there is no base price. The later price load fills it
        // in.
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

    private String getGoodsProductionDate(Goods good) {
        String productDate = null;
        // The result is null when this bill type and date state carry no production date, or when
        // the goods shows no date.
        if (SaleBillService.getInstance().hasProductDateStatus(billType, good.getProductionDateState())) {
            if (StringUtils.isNotEmpty(good.getDisPlayProductDate())) {
                // The "无生产日期" label is stored as the fixed date 1970-01-01. Other dates are read
                // as yyyyMMdd and written as yyyy-MM-dd.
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
     * Runs only when some material id was collected.
     */
    private void doLoadMaterialGoodsPrice() {
        if (materialGoodIds != null && !materialGoodIds.isEmpty()) {
            BillService.getInstance().getPriceForSelectedGoodsMapOnLine(getConsumerId(), materialGoodIds, getPriceType(),
                    BillService.getInstance().getDocTypeFromBillType(billType), new CommonHandler() {
                        @Override
                        public void handleMessage(Message message) {
                            super.handleMessage(message);
                            // A 6000 message carries a price map keyed by goods id as a string.
                            if (message.what == 6000) {
                                @SuppressWarnings("unchecked")
                                Map<String, UnitPrice> priceMap = (Map<String, UnitPrice>) message.obj;
                                for (SaleBillDetail billDetails : listSaleBillDetails) {
                                    // Only material lines are repriced. A material whose id is
                                    // absent from the map keeps its current prices.
                                    if (!billDetails.isMaterial()) {
                                        continue;
                                    }
                                    Double origPrice = null;
                                    Double realPrice = null, guidePrice = null;
                                    Double subAmount = null;
                                    if (priceMap.containsKey(String.valueOf(billDetails.getGoodsId()))) {
                                        UnitPrice unitPrice = priceMap.get(String.valueOf(billDetails.getGoodsId()));
                                        if (null != unitPrice) {
                                            // The unit id prefix picks the price column: B for
                                            // base, P for package, M for middle. Any other prefix
                                            // leaves the prices null.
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
                                        // The original price is set equal to the fetched price, so
                                        // the discount rate computed from them starts without a
                                        // discount.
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
     * This screen adds no goods. Every add hook returns false, and the navigation and tip hooks do
     * nothing.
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

    /**
     * There is no presenter behind this screen, so null is returned.
     */
    @Override
    public InterfaceSaleBillPresenter getmPresenter() {
        return null;
    }

    interface HandlePice {
        void onHandle();
    }

}
