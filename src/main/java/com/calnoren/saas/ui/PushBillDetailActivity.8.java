package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.MyHandler;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.pojo.GoodsTasteDetail;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.UnitPrice;
import com.calnoren.saas.pojo.server.Warehouse;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.service.StoreService;
import com.calnoren.saas.view.TitlePopup;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 推单界面
 *
 */
public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {

    private int billType = Constants.BillType.PUSH.getValue(); // 单据类型
    @BindView(R.id.tv_qk) TextView qk; // 欠款
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_yh) TextView yh; // 优惠
    @BindView(R.id.tv_heji) TextView heji; // 合计
    @BindView(R.id.tv_xianjin) TextView xianjin; // 付款
    @BindView(R.id.tv_pay2_num) TextView tvPay2Num; // 付款2
    @BindView(R.id.tv_pay2_lable) TextView tvPay2Lable; // 付款名称2
    @BindView(R.id.qk_tv) TextView qkTv; // 欠款标签
    @BindView(R.id.yh_tv) TextView yhTv;

    @BindView(R.id.xianjing_tv) TextView xianjinTv;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch; // 商品搜索
    private SaleBillDetail mSaleBillDetail;
    private TitlePopup titlePopup; // 标题右侧弹出显示
    private SharedPreferences config;
    private Goods mGoods; // 已选择商品

    private String mCurrUnitId; // 单位ID，首位表示单位类型(P/B/M)
    private SaleBill saleBill;
    private StoreService storeService;
    private ConsumerDao consumerDao;
    private Consumer mConsumer;

    private SaleBillAdaptor adapter;
    TextView seCustomer;//客户
    TextView tvSelectck;//仓库
    private OrderGoods mPreOrderStock;
    private EditText etDiaPrice;
    private EditText etDiaNum;
    private Goods modifyGoods;
    private LinearLayout llSelPrice;
    /**
     * When false, warehouse selection and adding goods do nothing.
     */
    private boolean isSupportModify = true; // 是否支持编辑
    private String selectedCurrUnitId = null;
    // 退货或者推单时 购买商品时的最高/低价
    private Double maxPriceByGetPrice, minPriceByGetPrice, midPriceByGetPrice;
    private Double maxPriceByGetRejectPrice, minPriceByGetRejectPrice,
            midPriceByGetRejectPrice;

    /**
     * The dialog's line state decides whether sale or return pricing is used. REJECT is forced on
     * return bills.
     */
    int goodState = SaleBillDetail.GoodState.SALE.getValue();
    SaleBillDetail saleBillDetailTemp = null;
    private SaleBillService.PayView payView = null;


    /**
     * Both handlers run after getDefaultPrice has filled in the price field.
     */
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

    interface HandlePice {
        void onHandle();
    }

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
     * Checks the price typed in the dialog against the floor for the selected unit (P package, B
     * base, M mid). When it is below, this also writes the floor back into the price field before
     * returning true, so callers see a corrected field as well as the result. Zero or negative
     * prices and a missing unit ID are never flagged.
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
     * Same comparison without touching any view. currUnitId must be non-null, and any prefix other
     * than P, B or M gives false.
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
        // INVISIBLE keeps the layout space. The listener is cleared so that price selection cannot
        // be opened for goods whose price may not be changed.
        if (isModPrice(saleBillDetailTemp, goods)) {
            llSelPrice.setVisibility(View.VISIBLE);
            llSelPrice.setOnClickListener(selPriceListner);
        } else {
            llSelPrice.setVisibility(View.INVISIBLE);
            llSelPrice.setOnClickListener(null);
        }
    }

    /**
     * Prefers the customer shown on screen and falls back to the bill's customer. This returns 0
     * when the ID is not found locally, and it also refreshes mConsumer as a side effect.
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
     * The arguments are kept in fields because the asynchronous price callback reads them later.
     * The customer tag must hold a numeric ID here, or Long.valueOf throws.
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
        String selPriceType = getPriceType();

        int curerentGoodState = goodState;

        // On a return bill, prices are always looked up as returns, whatever goodState holds.
        if (billType == Constants.BillType.REJECTED.getValue()) {
            curerentGoodState = (SaleBillDetail.GoodState.REJECT.getValue());
        }

        String docType = BillService.getInstance().getDocTypeFromGoodSate(curerentGoodState);
        // For doc type "1", goods that do not allow a discount are priced by price structure
        // instead of the chosen price type.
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

                            // Each entry overwrites the field, so with several entries the last
                            // one wins. An unknown unit prefix clears the field.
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
     * Empty input counts as -1, so it passes. Only an explicit zero is rejected, and only on sale
     * lines while promotions are off.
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

    private void getPriceByReject2Sale() {
        initSelPrice(modifyGoods);
        getDefaultPrice(handlePriceByByReject2Sale);
    }

    /**
     * Order matters: the price is first raised to the floor, and setPriceByCompute then caches the
     * corrected value.
     */
    private void doHandlePriceByByReject2Sale() {

        String sprice = etDiaPrice.getText().toString();
        etDiaPrice.setText(getCheapestPriceStr(mGoods, mCurrUnitId, sprice));
        initModifyGoodsPreOrderStock(mPreOrderStock, mGoods, mSaleBillDetail, mCurrUnitId);
        setPriceByCompute(mCurrUnitId);
    }

    /**
     * Caches the field's price per unit: package goes into max, base into min, and mid into mid.
     * An empty field leaves the cached values as they are.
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

    /**
     * Return prices are cached without being raised to the cheapest price.
     */
    private void doHandlePriceBySale2Reject() {
        setRejectPriceByCompute();
    }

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
     * Raises priceStr to the unit's cheapest price when it is below it. Only a positive floor
     * counts. For example, a floor of 5.5 and an input of "4" gives the formatted floor, while an
     * input of "6" comes back unchanged. An empty priceStr is returned as is.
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
     * Unlike getCheapestPriceStr, a price of zero or less passes through unchanged here. The floor
     * is returned through String.valueOf rather than the money formatter.
     */
    private String getAndCompareCheapestPriceStr(Goods mGoods, String currUnitId, String priceStr) {
        Double price = Utils
                .parseDouble(priceStr);
        return currUnitId.startsWith("P") ? (mGoods.getPkgCheapest() != null && price > 0 && price < mGoods.getPkgCheapest()) ? String.valueOf(mGoods.getPkgCheapest()) : (priceStr) :
                currUnitId.startsWith("B") ? (mGoods.getBaseCheapest() != null && price > 0 && price < mGoods.getBaseCheapest()) ? String.valueOf(mGoods.getBaseCheapest()) : (priceStr) : currUnitId.startsWith("M") ? (mGoods.getMidCheapest() != null && price > 0 && price < mGoods.getMidCheapest()) ? String.valueOf(mGoods.getMidCheapest()) : (priceStr) :
                        priceStr;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one message.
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

        // Cloud taste goods, and goods whose stock is counted by taste, must carry at least one
        // taste detail.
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
        // Preorder lines convert the entered quantity to base units before comparing it with what
        // is left. For example, 2 packages with a unit factor of 12 gives 24. An empty or unknown
        // unit leaves the total at 0.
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

            // Only non-preorder sale lines are checked against the floor. This check may rewrite
            // the price field.
            if (saleBillDetail.getGoodState() == SaleBillDetail.GoodState.SALE.getValue() && isLowerThanCheapestPrice(goods, saleBillDetail)) {
                Toast.makeText(PushBillDetailActivity.this, R.string.msg_validate_cheapest_price, Toast.LENGTH_SHORT).show();
                return false;
            }

        }

        return true;
    }

    /**
     * Returns 0 when no warehouse has been chosen.
     */
    private long getWarehouseId() {
        return tvSelectck != null && tvSelectck.getTag() != null ? Utils.parseLong(tvSelectck.getTag().toString()) : 0L;
    }

    /**
     * A null list counts the same as an empty one.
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

    private void finishthis() {
        // The keyboard is closed before finishing so that it does not stay up over the previous
        // screen.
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
        // The usage event is sent before the modify check, so it is recorded even when the bill is
        // read-only.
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
                // Saves the draft only after the list has picked up the new warehouse.
                insertOrReplaceSaleBill();
            }
        });
        storeService.getStoreLocalData(billType);
        // The dialog must be shown before its buttons are fetched, because AlertDialog creates
        // them on show.
        storeService.getStroeAlertDialog().show();
        storeService.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.titleback));
        storeService.getStroeAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.titleback));
    }

    @OnClick(R.id.bt_select_pro)
    public void addGoods() {// 添加商品
        if (!isSupportModify) {
            return;
        }
        // A customer and a warehouse must both be chosen. An empty tag or "0" counts as none.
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

    private void insertOrReplaceSaleBill() {
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

    /**
     * Returns 0 on success and -1 on failure. Without a logged-in user's company ID, or when
     * updatePayInfo does not return 0, nothing after that point is written to the bill.
     */
    private long insertOrReplaceSaleBill(int state) {
        Long uid = AppCache.getInstance().getUser() != null ? AppCache.getInstance().getUser().getCid() : null;
        if (AppCache.getInstance().getUser() != null && uid != null) {
            saleBill.setCid(uid);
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
            // Remembers the warehouse so later bills can preselect it. commit writes
            // synchronously.
            SharedPreferences.Editor editor = config.edit();
            editor.putLong("curent_wroehose_id_order", Utils.parseLong(value));
            editor.commit();
        }

        saleBill.setWarehouseName(tvSelectck.getText().toString());


        updateRemarkState();
        saleBill.setState(state);
        String submitTime = Utils.parseDate2(new Date());
        // An audited bill that cannot be edited keeps its original submit time.
        if (saleBill.getState() != Constants.BillState.AUDIT.getValue() || isSupportModify) {
            saleBill.setSubmitTime(submitTime);
        }
        // For example, a total of 100 with a discount of 5 stores 95.
        double afterDiscountAmount = Utils.parseDouble(heji.getText().toString())
                - Utils.parseDouble(yh.getText().toString());
        saleBill.setAfterDiscountAmount(afterDiscountAmount);
        saleBill.setPriceType(getPriceType());
        saleBill.setSettleMethod(getSettleMethod());

        return 0;
    }
}
