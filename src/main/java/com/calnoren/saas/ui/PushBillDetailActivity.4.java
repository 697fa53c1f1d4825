package com.calnoren.saas.ui;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.dao.AccountDao;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.DaoSession;
import com.calnoren.saas.dao.GoodsDao;
import com.calnoren.saas.dao.GoodsPricePlanDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.WarehouseDao;
import com.calnoren.saas.mvp.OnIViewClickCallBackListener;
import com.calnoren.saas.mvp.bill.pushbill.PushBillContract;
import com.calnoren.saas.mvp.dialogs.SpecifProductDateDialogHelper;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.OrderGoods;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.service.ModGoodForBillHelper;
import com.calnoren.saas.service.SaleBillService;
import java.util.ArrayList;
import java.util.List;

public class PushBillDetailActivity extends BaseActivity implements View.OnClickListener, PushBillContract.View {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.ll_total)
    LinearLayout llTotal;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_heji)
    TextView heji;
    TextView tvSelectDeliveryman;
    TextView salebillid;
    /**
     * Fixed to the push bill type and passed to the detail and date queries.
     */
    private int billType = Constants.BillType.PUSH.getValue();
    private AccountDao accountDao;
    private GoodsDao goodsDao;
    private DaoSession daoSession;
    private View dialogView;
    private SaleBillDetailDao saleBillDetailDao;
    private WarehouseDao warehouseDao;
    private GoodsPricePlanDao goodsPricePlanDao;
    private ConsumerDao consumerDao;
    /**
     * 默认现金账户名
     */
    private String defaultAccountName;
    /**
     * 默认现金账户id
     */
    private Long defaultAccountID;
    /**
     * 默认现金账户类型
     */
    private String defaultAccountType;
    /**
     * 预订的消费账户名
     */
    private String defaultPreOrderAccountName;
    /**
     * 预订的消费账户id
     */
    private Long defaultPreOrderAccountID;
    /**
     * 预订的消费账户类型
     */
    private String defaultPreOrderAccountType;
    private SaleBill saleBill;
    private List<SaleBillDetail> listSaleBillDetails;
    private SaleBillAdaptor adapter;
    private AlertDialog alertDialog;
    private EditText etDiaPrice, etDiaNum, etSubAmount, eTremark;
    private TextView tvUnifactorLable;
    private TextView tvRemark;
    /**
     * Remaining pre-order quantity in base units, set by getLeftQuantityForPreoder.
     */
    private Double mLeftPreOrderQuantity = 0.0;
    /**
     * Preset remark texts, matched exactly against a detail's remark.
     */
    String[] items = new String[]{"特价", "打折", "陈列", "其它"};
    private com.calnoren.saas.service.SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    private LinearLayout view6;
    private TextView tvPreOrderStockNumText;

    private void doGetAccountMoney() {
        try {
            if (isGetAccountMoney()) {
                SaleBillService.getInstance().getAccountMoney(getConsumerId(), getSettleConsumerId(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            // Integer.MIN_VALUE and 4 share one path. It shows the bill number,
                            // then recomputes available debt from the locally stored consumer
                            // instead of from the message payload.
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
                                    // The literal text "null" from the server counts as no limit,
                                    // the same as an empty string.
                                    if (StringUtils.isEmpty(maxDebtAmount) || maxDebtAmount.toLowerCase().equals("null")) {
                                        SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                        SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                    } else {
                                        try {
                                            double nConsumerMaxDebtAmount = Utils.parseDouble(maxDebtAmount); //最大欠款额
                                            // The negated comparison also catches NaN as well as
                                            // negative limits. A debt equal to Double.MIN_VALUE
                                            // marks debt info that was never fetched. In either
                                            // case both keys are cleared, so no stale limit from
                                            // an earlier consumer is left behind.
                                            if (!(nConsumerMaxDebtAmount >= 0) || Utils.isTwoDoubleEquals(debtAmount, Double.MIN_VALUE)) { // 未获取到欠款信息时,不显示欠款额
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "consumerAvailableDebt");
                                                SharedPreferenceUtil.remove(MainApplication.getContext(), "debtConsumerId");
                                            } else {
                                                // Available debt is the limit minus current debt.
                                                // For example, a limit of 500 and a debt of 120
                                                // store "380.0", and the consumer id is stored next
                                                // to it so the value can be matched to its consumer.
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
                                // Drops any queued copies of this same message so the handler does
                                // not repeat the work.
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
        // The list instance is reused. After setDetails, the bill and the returned list are the
        // same object, so adapter edits show up in the bill. saleBill must not be null here.
        if (listSaleBillDetails == null) {
            listSaleBillDetails = new ArrayList<>();
        }
        listSaleBillDetails.clear();
        listSaleBillDetails.addAll(saleBill.getDetails());
        saleBill.setDetails(listSaleBillDetails);
        return listSaleBillDetails;
    }

    private void initSetDataToForm() {
        // With no bill, only the warehouse and the account money are set up; every other field
        // keeps its layout default.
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
        // The current discount starts out equal to the stored discount.
        saleBill.setNowDiscountAmount(saleBill.getDiscountAmount());

        // In summary mode, pay1 must be copied into pay2 before pay1 is overwritten. Pay1 then
        // becomes the unpaid account holding leftAmount, with id 0. For example, cash 80 with 20
        // left becomes pay2 cash 80 and pay1 unpaid 20.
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
        // The layout switches to vertical whenever either payment line is present.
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

        // The pre-order amount is counted before the bill total.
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
        // Highlights the last row and scrolls to it.
        adapter.setSelectItem(listView.getCount() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount());
    }

    /**
     * 初始化ormdb
     */
    private void initDao() {
        daoSession = DaoSessionUtil.getDaoSession();
        saleBillDetailDao = daoSession.getSaleBillDetailDao();
        warehouseDao = daoSession.getWarehouseDao();
        accountDao = daoSession.getAccountDao();
        goodsDao = daoSession.getGoodsDao();
        //默认现金账户
        Account cmAccount = accountDao.getCashDefaultAccount();
        // If there is no default cash account, the default cash fields stay null.
        if (cmAccount != null) {
            defaultAccountName = cmAccount.getName();
            defaultAccountID = cmAccount.getId();
            defaultAccountType = cmAccount.getType();
        }
        Account poAccount = accountDao.getPreOrderDefaultAccount();
        // If there is no pre-order account, the name becomes empty and the id and type become
        // null.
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

    public void setEditTextReadOnly(TextView view, boolean editTextReadOnly) {
        // Only EditText instances change; other TextViews are left untouched.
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

    private boolean isPreOrder(OrderGoods orderGoods) {
        // A null order, or one with nothing left, is not a pre-order.
        return orderGoods != null && orderGoods.getLeftQuantity() > 0;
    }

    public GoodsDao getGoodsDao() {
        return goodsDao;
    }

    /**
     * 目前是支持订单冲抵时修改选中的基本
     */
    private void initModifyGoodsPreOrderStock(OrderGoods orderGoods, Goods goods, SaleBillDetail saleBillDetail, String currUnitId) {
        // Only pre-order lines with isBack equal to 1 and a known unit take this path. The equals
        // call on a boxed 1 treats a null isBack as not matching.
        if (isPreOrder(orderGoods) && Integer.valueOf(1).equals(saleBillDetail.getIsBack()) && currUnitId != null) {
            view6.setVisibility(View.VISIBLE);
            Double price = 0.0d;

            // The unit id prefix selects the price: B is base, P is package, M is middle. Any
            // other prefix leaves the price at 0.
            if (currUnitId.startsWith("B")) { //基本
                price = orderGoods.getPrice();
            } else if (currUnitId.startsWith("P")) {
                // Double.MIN_VALUE means no package price was set on the order. The price is then
                // derived as base price times unit factor, for example 2.5 × 12 = 30, and it is 0
                // when the factor is missing.
                if (!Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), orderGoods.getPkgPrice())) {
                    price = orderGoods.getPkgPrice();
                } else if (goods.getUnitFactor() == null) {
                    price = 0.0d;
                } else {
                    price = orderGoods.getPrice() * goods.getUnitFactor();
                }
            } else if (currUnitId.startsWith("M")) {
                // Same rule as for the package unit, using the middle price and the middle unit
                // factor.
                if (!Utils.isTwoDoubleEquals(Double.valueOf(Double.MIN_VALUE), orderGoods.getMidPrice())) {
                    price = orderGoods.getMidPrice();
                } else if (goods.getMidUnitFactor() == null) {
                    price = 0.0d;
                } else {
                    price = orderGoods.getPrice() * goods.getMidUnitFactor();
                }
            }
            etDiaPrice.setText(Utils.formatMoneyByCutZero_4Decimal(price));
            // The price comes from the pre-order, so price, amount and remark are locked for this
            // line.
            ViewUtils.setEditTextReadOnly(etDiaPrice, true);
            ViewUtils.setEditTextReadOnly(etSubAmount, true);

            // Unsigned with a decimal point allowed, so the quantity cannot be typed as negative.
            etDiaNum.setKeyListener(new DigitsKeyListener(false, true));
            String sLeft = getLeftQuantityForPreoder(orderGoods, goods, saleBillDetail);
            tvPreOrderStockNumText.setText(sLeft);

            ViewUtils.setEditTextReadOnly(eTremark, true);
        } else {
            view6.setVisibility(View.GONE);
        }
    }

    /**
     * The remaining pre-order quantity is in base units: the order's left quantity minus what
     * unsaved details already draw from the same pre-order line. For example, 10 left and 4
     * pending gives 6, which is shown with the goods' unit factors. The result is also kept in
     * mLeftPreOrderQuantity. The DAO must return a non-null value.
     */
    private String getLeftQuantityForPreoder(OrderGoods orderGoods, Goods goods, SaleBillDetail saleBillDetail) {
        String sLeft;
        Double preOrderQuantity = orderGoods.getLeftQuantity();

        Long excludeGoodsId = goods.getId();
        Long excludeGoodsParentId = goods.getParentId();

        boolean isTasteKryMain = goodsDao.isCalGoodsTasteByChild(excludeGoodsParentId);

        Long bangId;

        // For a flavour child whose parent sums its children, the parent id is used so quantities
        // are summed across all sibling flavours.
        if (isTasteKryMain) {
            bangId = excludeGoodsParentId;
        } else {
            bangId = excludeGoodsId;
        }

        Double approvingQuantityInBase = saleBillDetailDao.getUnsumbitExistSaleBillDetailsQuanlityForPreOrder(isTasteKryMain, bangId, billType, saleBillDetail.getPreOrderBillId(), saleBillDetail.getPreOrderBillDetailId(), saleBillDetail.getLid());
        mLeftPreOrderQuantity = Utils.subtract(preOrderQuantity, Double.valueOf(approvingQuantityInBase.doubleValue()));

        sLeft = Utils.parseQuantityWithUnit(mLeftPreOrderQuantity, goods.getUnitFactor(), goods.getMidUnitFactor(), goods.getBaseUnitName(),
                goods.getPkgUnitName(), goods.getMidUnitName());
        return sLeft;
    }

    /**
     * Returns 0 until a remaining quantity has been computed.
     */
    private double getLeftPreOrderQuantity() {
        double result = 0;
        if (mLeftPreOrderQuantity != null) {
            result = mLeftPreOrderQuantity.doubleValue();
        }
        return result;
    }

    /**
     * Uses the unit currently chosen on the detail.
     */
    private void initModifyGoodsPreOrderStock(OrderGoods orderGoods, Goods goods, SaleBillDetail saleBillDetail) {
        initModifyGoodsPreOrderStock(orderGoods, goods, saleBillDetail, saleBillDetail.getCurrUnitId());
    }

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

            // getGoodState must not be null, because intValue is called on it directly.
            if (saleBillDetailTemp.getGoodState().intValue() == SaleBillDetail.GoodState.REJECT.getValue()) {
                mTvTitle.setText(R.string.lable_modorderbill_rejected_title);
            } else {
                mTvTitle.setText(R.string.lable_modorderbill_title);
            }
            tvRemark.setVisibility(View.VISIBLE);
            eTremark.setVisibility(View.GONE);
            boolean matchItem = false;
            // A remark that exactly matches a preset item is shown as a fixed label. Free text
            // goes into the editable remark field, and an empty remark shows a blank label.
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
            // Quantities can be negative on stored lines, so the dialog always shows the absolute
            // value.
            double abs = Math.abs(saleBillDetailTemp.getQuantity().doubleValue());

            etDiaNum.setText(Utils.formatQuantity(abs));

            // 全选
            etDiaNum.setSelectAllOnFocus(true);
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
            // Focus is requested on a short delay so it lands after the dialog view is shown.
            // Pre-order lines focus the quantity field because their price is locked.
            if (!isPreOrder(orderGoods)) {
                etDiaPrice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Editability is checked again when the delayed task runs, and the price
                        // field is focused only if it can be changed.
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
                    // Clicks are ignored until the dialog exists.
                    if (alertDialog == null) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.navbar_back_btn:
                            alertDialog.cancel();
                            break;

                        case R.id.b_submit:

                            // Checks run in order and stop at the first failure, leaving the
                            // dialog open with a toast. The amount is validated only when it is
                            // not empty.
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
                        case R.id.tv_delete:
                            // Delete closes the dialog whatever the outcome.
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

}
