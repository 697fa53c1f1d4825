package com.calnoren.saas.ui;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import com.sum.library.view.sheet.DialogChooseView;
import com.calnoren.common.utils.DialogHelper;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.mvp.bill.bar.ChooseGoodsDateBar;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.push.PushBillHelper;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.SaleBillService;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import org.json.JSONObject;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener , SaleBillContract.View, SaleBillContract.IShareView {
    @BindView(R.id.et_goods_search) EditText goodsSearch;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.tv_xianjin) TextView xianjin;
    @BindView(R.id.tv_pay2_lable) TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num) TextView tvPay2Num;
    @BindView(R.id.xianjing_tv) TextView xianjinTv;
    @BindView(R.id.tv_yh) TextView yh;
    @BindView(R.id.yh_tv) TextView yhTv;
    @BindView(R.id.tv_qk) TextView qk;
    @BindView(R.id.qk_tv) TextView qkTv;
    @BindView(R.id.tv_heji) TextView heji;
    @BindView(R.id.tv_hh) TextView hh;
    @BindView(R.id.tv_coupon) TextView tvCoupon;
    @BindView(R.id.tv_red_envelope) TextView tvRedEnvelope;

    private SaleBill saleBill;
    private SaleBillDao saleBillDao;
    private Long defaultAccountID;
    private String defaultAccountName;
    private String defaultAccountType;
    private String defaultPreOrderAccountType;
    private String defaultPreOrderAccountName;
    private Long defaultPreOrderAccountID;
    private List<Account> selectedAccounts = null;
    private int billType = -1;
    private SaleBillService.PayView payView = null;

    // 用于记录优惠券改变时的数据
    private Long       checkCouponId;
    private Long       checkCouponReceiveId;
    private double     checkCouponAmount;
    private String     checkCouponName;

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
                case 0:
                    type = Constants.MoneyType.PAY;
                    break;
                case 1:
                    type = Constants.MoneyType.DISCOUNT;
                    break;
                case 2:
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

        if (settment == 0) {
            // qk takes whatever heji leaves after xianjin, tvPay2Num, hh and yh. Example: heji
            // 100, xianjin 60, tvPay2Num 10, hh 5, yh 5 gives qk 20.
            qk.setText(Utils.formatMoney(heji_double - (xianjin_double + preOrder_double
                    + curDebt_double + discount_double)));
        } else if (1 == settment) {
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
        } else if (2 == settment) {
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
                changeVal(1);

                // The bill is stored with the new coupon and red envelope values before approve
                // runs.
                insertOrReplaceSaleBill();
                approve(type);
                }
            });
        }

    }
}
