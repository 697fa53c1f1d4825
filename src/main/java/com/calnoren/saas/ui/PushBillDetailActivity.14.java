package com.calnoren.saas.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.StockInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.MaterialGoodsWithFactor;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {

    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private Long defaultPreOrderAccountID;
    private String defaultPreOrderAccountName;
    private String defaultPreOrderAccountType;
    private GoodsDao goodsDao;
    private ConsumerDao consumerDao;
    private List<Long> materialGoodIds = new ArrayList<>();
    private List<SaleBillDetail> listSaleBillDetails;
    private LinearLayout llBilltotal;
    private TextView tvTotalSale;
    private TextView tvTotalReject;
    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";
    List<StockInfo> stockForProductDateMod = null;
    private EditText etDiaNum;
    private TextView tvAvailableStockNum;
    private TextView tvStockNum;
    private TextView tvStockTip;
    private TextView tvRealStockTip;

    private boolean hasAllBillProductDate;
    LinearLayout llProductDate;
    TextView tvProductdateStockText;
    TextView tvProductdateStockNum;
    TextView tvProductdateStockTip;
    ImageView ivProductDate;
    EditText etProductDate;
    double stockNumForProductDate;
    double leftAvalibleStockNum;


    @BindView(R.id.et_goods_search)
    EditText goodsSearch;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;

    @BindView(R.id.qk_tv)
    TextView qkTv;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    @BindView(R.id.yh_tv)
    TextView yhTv;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;

    TextView settleCustomerTv;
    private LinearLayout settleConsumerInfoLayout;
    private SaleBill saleBill;

    @BindView(R.id.tv_yh)
    TextView yh;


    private void updateProductdateStock(String billDate, Goods goodsInfo) {
        Date productionDate = Utils.parseDateFormat(billDate, "yyyyMMdd");
        String tempDate = Utils.parseDate(productionDate, "yyyy-MM-dd");
        // The epoch date marks goods with no production date and is shown with the no-date label
        // instead.
        if ("1970-01-01".equals(tempDate)) {
            tempDate = getString(R.string.lable_productdate_item);
        }
        tvProductdateStockText.setText(tempDate + "批次:");
        // With no batch stock loaded, only the batch label is refreshed and the stock number stays
        // unchanged.
        if (stockForProductDateMod == null) {
            return;
        }
        // The loop does not break, so if several entries share the date, the last one wins. With
        // no match, stockNumForProductDate keeps its earlier value.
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

    private List<Account> selectedAccounts = null;
    private int billType = Constants.BillType.PUSH.getValue();
    private SaleBillService.PayView payView = null;


    /***
     * 计算订单的总额和返货品额
     */
    private double[] countBillTotal() {
        // The BigDecimals are built from Double.toString so decimal amounts add without binary
        // fraction noise.
        BigDecimal sumMoney = new BigDecimal(Double.toString(0));
        BigDecimal rejectSumMoney = new BigDecimal(Double.toString(0));
        BigDecimal pay2Money = new BigDecimal(Double.toString(0));
        BigDecimal preOrderMoney = new BigDecimal(Double.toString(0));

        if (listSaleBillDetails != null && listSaleBillDetails.size() > 0) {

            for (SaleBillDetail saleBillDetail : listSaleBillDetails) {
                // Lines missing an amount or quantity count toward no total. Material lines built
                // without a base price have a null amount, so they are skipped here.
                if (saleBillDetail.getSubAmount() == null || saleBillDetail.getQuantity() == null) {
                    continue;
                }
                BigDecimal subAmount = new BigDecimal(Double.toString(saleBillDetail.getSubAmount()));
                BigDecimal quantity = new BigDecimal(Double.toString(saleBillDetail.getQuantity()));
                // A line with isBack equal to 1 adds to the pre-order money and also to the sale
                // or reject sum below.
                if (Integer.valueOf(1).equals(saleBillDetail.getIsBack())) {
                    preOrderMoney = preOrderMoney.add(subAmount);
                }
                // A line counts as a reject when its state is REJECT or its quantity is negative,
                // and its amount is added as an absolute value. Example: sales of 100 and 50 with
                // a reject of -30 give sum 150, reject 30 and total 120.
                if (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.REJECT.getValue() || quantity.doubleValue() < 0) {
                    rejectSumMoney = rejectSumMoney.add(new BigDecimal(Double.toString(Math.abs(subAmount.doubleValue()))));
                } else {
                    sumMoney = sumMoney.add(subAmount);
                }
            }
        }

        BigDecimal totalMoney = Utils.subtractBigDecimal(sumMoney, rejectSumMoney);
        // The sale and reject breakdown is shown only when some rejects exist. Otherwise both
        // summary strings are reset to empty.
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
        // Old amounts and the pay 2 row are cleared first so values from an earlier calculation do
        // not remain.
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
        this.changeValInOrder(type);
    }

    /**
     * 改变应付
     */
    private void changeValInOrder(int type) {
        // 0: 实付, 1: 优惠, 2: 欠款
        Constants.MoneyType moneyType = null;
        // Any type other than 0, 1 or 2 passes a null money type to the service.
        switch (type) {
            case 0:
                moneyType = Constants.MoneyType.PAY;
                break;
            case 1:
                moneyType = Constants.MoneyType.DISCOUNT;
                break;
            case 2:
                moneyType = Constants.MoneyType.DEBT;
                break;
        }

        SaleBillService.getInstance().countMoney_saleorder_rejectorder(moneyType, this.payView);

        // Without a default account the cash amount is cleared. With one, the cash label is filled
        // only when cash exists and no label is set yet.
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
        // Each amount and its label are hidden together when the parsed value is zero.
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
        int useProductDateType = getProductDateStatus(billDetail.getProductionDateState());
        ivProductDate.setVisibility(View.GONE);
        // Product-date status 1 or 2 shows the production date row; any other status hides it.
        if (useProductDateType == 2 || useProductDateType == 1) {

            llProductDate.setVisibility(View.VISIBLE);
            // The tag keeps the yyyyMMdd form that handleUnitNumTextChanged reads back, while the
            // text may show the no-date label.
            String strProductDate = Utils.parseDate(Utils.parseDateFormat(billDetail.getProductionDate(), "yyyy-MM-dd"), "yyyyMMdd");

            etProductDate.setTag(strProductDate);

            if (strProductDate.equals("19700101")) {
                etProductDate.setText(MainApplication.getContext().getString(R.string.lable_productdate_item));
            } else {
                etProductDate.setText(strProductDate);
            }
            etProductDate.addTextChangedListener(productDateWatcher);
        } else {
            llProductDate.setVisibility(View.GONE);
        }
    }

    /**
     * 设置带**的库存数
     */
    private void setStockNumWithStar() {
        // The masking overwrites values already written, so it has to run after every stock text
        // update. The null checks cover views that may not be set.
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

    private void handleUnitNumTextChanged(EditText editText, SaleBillDetail billDetail, Goods goods) {
        double quantity = 0;
        if (editText != null) {
            double diaNum = Utils.parseDouble(editText.getText().toString());
            // The entered amount is converted to base units before it is compared with stock.
            // Example: 2 packages at unit factor 12 give 24, which exceeds a stock of 20 and shows
            // the warning. With no edit text the quantity stays 0.
            quantity = Utils.toBaseUnitQuantityByUnitId(
                    billDetail.getCurrUnitId(), diaNum,
                    goods.getUnitFactor(), goods.getMidUnitFactor());
        }

        // When the bill tracks production dates, the check uses the chosen batch's stock.
        // Otherwise it uses the left available stock.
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

            // Masking must come after the stock text is set, or the real number would stay
            // visible.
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
        double unitFactor = 0;
        if (StringUtils.isEmpty(selectUnitId)) {
            unitFactor = 0;
        } else {
            // Unit ids are matched by prefix: B means base with factor 1, P means package with
            // unitFactor, and M means middle with midUnitFactor. An empty id or any other prefix
            // yields 0.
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
        // The list is rebuilt on every call in a fixed order: pay 1, pay 2, then the pre-order
        // account. An account is added only when its name is set or, for pre-order, when hh
        // carries an account id tag.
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
            // Double.valueOf throws NumberFormatException unless hh holds a plain number.
            acc.setAmount(Double.valueOf(hh.getText().toString()));
            selectedAccounts.add(acc);
        }
    }

    /**
     * 滑动商品列表时隐藏软键盘
     */
    private void hideKeyboardOnListScrolling() {
        final EditText searchText = goodsSearch;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard closes only when the user starts dragging the list, not during a
                // fling.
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
        String consumerName = null;
        if (settleConsumerId != null && settleConsumerId > 0) {
            Consumer consumer = consumerDao.load(settleConsumerId);
            if (consumer != null) {
                consumerName = consumer.getName();
            }
        }
        settleCustomerTv.setText(consumerName);
        // The id is kept on the tag even when no consumer record is found.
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
        // Material quantity is derived from the parent's quantity times its real price, then
        // scaled by each material's factor ratio. Example: quantity 2 at price 5 gives 10; with
        // material factor 3 and main factor 4, base quantity is 10 × 3 / 4 = 7.5. The division
        // keeps 4 decimals with rounding mode 6 (HALF_EVEN), and a main factor of zero throws
        // ArithmeticException.
        Double amount = BigDecimal.valueOf(parentQuantity).multiply(BigDecimal.valueOf(parentRealPrice)).doubleValue();
        List<MaterialGoodsWithFactor> materialGoodsWithFactorList = goodsDao.queryMaterialGoodWithFactor(goods.getId());
        SaleBillDetail materialSaleBillDetail = null;
        if (materialGoodsWithFactorList != null && !materialGoodsWithFactorList.isEmpty()) {
            // Every material gets its own detail appended to the list, but only the detail for the
            // last material is returned. Null is returned when the goods has no materials.
            for (MaterialGoodsWithFactor materialGoodsWithFactor : materialGoodsWithFactorList) {
                Goods materialGoods = materialGoodsWithFactor.getGoodInfo();
                {
                    // Ids are only ever appended here and never cleared, so repeated calls add
                    // duplicate ids.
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

            // Material lines are always in the base unit, so the current unit factor is 1. isBack
            // is always 0 here even when the state is REJECT.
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
        // Returns null when this bill type or goods has no production date status, or when no
        // display date is set. The no-date text maps to the epoch sentinel that the other date
        // methods check for. Any other date is turned from yyyyMMdd into yyyy-MM-dd.
        return SaleBillService.getInstance().hasProductDateStatus(billType, goods.getProductionDateState()) &&
                StringUtils.isNotEmpty(goods.getDisPlayProductDate()) ? (goods.getDisPlayProductDate().equals("无生产日期") ? "1970-01-01" :
                Utils.parseDate(Utils.parseDateFormat(goods.getDisPlayProductDate(), "yyyyMMdd"), "yyyy-MM-dd")) : null;
    }
}
