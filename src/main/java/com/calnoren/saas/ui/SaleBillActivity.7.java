package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.JsonUtils;
import com.calnoren.saas.commons.ResultRsp;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.commons.okhttp.AbstractResult;
import com.calnoren.saas.commons.okhttp.Api;
import com.calnoren.saas.commons.okhttp.HttpUtils;
import com.calnoren.saas.dao.SaleBillDao;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;
import com.calnoren.saas.mvp.paymethod.SelectPayAccountsActivity;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import org.json.JSONObject;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    private SaleBillAdaptor adapter;
    private CustomDialogSingleton customDialog1;
    private View customDialog1View;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    private CustomDialogSingleton customDialog5;
    private SaleBillService.GetConsumerMoreRetData getConsumerMoreRetData;
    private EditText viewNum;
    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    private EditText viewNum5;
    private AlertDialog mAddGoodsDialog;
    private AlertDialog.Builder mAddGoodsDialogBuilder;
    private Gson gson;
    private View rl_00012;
    TextView seCustomer;
    TextView tvSelectck;
    TextView tv_all_remark;

    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_pay2_lable)
    TextView tvPay2Lable;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;
    @BindView(R.id.xianjing_tv)
    TextView xianjinTv;
    private EditText etPay2Num;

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

    /**************************************************begin 支付******************************************************************/
    private SaleBillService.PayView payView = null;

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
                changeVal(0);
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
                changeVal(2);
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

                changeVal(1);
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


    /**************************************************end 优惠******************************************************************/

    private SaleBillDao saleBillDao;
    private SaleBill saleBill;

    private int billType = -1;

    private void gotoSelectPayAccountActivity() {
        // 29999: 选择支付账号的请求码
        startActivityForResult(SelectPayAccountsActivity.getSelectaPayAccountIntent(this, "", getConsumerMoreRetData != null ? gson.toJson(getConsumerMoreRetData.getAllPrepayList()) : ""), 29999);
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
}
