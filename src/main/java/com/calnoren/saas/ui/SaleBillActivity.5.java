package com.calnoren.saas.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import com.blankj.utilcode.util.SpanUtils;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.MainApplication;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.billsummary.BillSummaryActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.DaoSessionUtil;
import com.calnoren.saas.commons.DateUtils;
import com.calnoren.saas.commons.Log;
import com.calnoren.saas.commons.SharedPreferenceUtil;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.dao.ConsumerDao;
import com.calnoren.saas.dao.SaleBillDetailDao;
import com.calnoren.saas.dao.SalePromotionDetailDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.visit.details.PreRecBalanceDetailActivity;
import com.calnoren.saas.pojo.server.Consumer;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.pojo.server.SalePromotionDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.ClickLineSpan;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sale bill entry screen. It handles goods search, customer balance lines and loading of bill
 * details.
 */
public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    private SaleBill saleBill;

    private List<SaleBillDetail> listSaleBillDetails;

    private SalePromotionDetailDao salePromotionDetailDao;

    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;

    private SaleBillDetailDao saleBillDetailDao;

    private ConsumerDao consumerDao;

    /**
     * -1 means no bill type has been set yet.
     */
    private int billType = -1;

    private boolean isSupportModify = true; //票据是否支持修改。

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    TextView tvPrepayAmount;

    TextView tvNoBackAmount;

    TextView tvSelectck;

    TextView tvDeptAmount;

    TextView salebillid;

    TextView salebilldate;

    TextView seCustomer;

    LinearLayout headerFirstRow;

    private String searchInputTime = null;// 搜索框获得焦点的时间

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
                                    startActivityForResult(intent, 10001);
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

}
