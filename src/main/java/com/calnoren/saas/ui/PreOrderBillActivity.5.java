package com.calnoren.saas.ui;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.R;
import com.calnoren.saas.adaptor.SaleBillAdaptor;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.commons.BluetoothService;
import com.calnoren.saas.commons.Constants;
import com.calnoren.saas.commons.KeyBoardUtils;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.commons.ViewUtils;
import com.calnoren.saas.pojo.server.Goods;
import com.calnoren.saas.pojo.server.PreOrderStock;
import com.calnoren.saas.pojo.server.SaleBill;
import com.calnoren.saas.pojo.server.SaleBillDetail;
import com.calnoren.saas.right.RightManger;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.CommonService;
import com.calnoren.saas.service.CustomDialogSingleton;
import com.calnoren.saas.service.SaleBillService;
import com.calnoren.saas.view.InputEditText;
import com.calnoren.saas.view.TitlePopup;
import java.util.List;

public class PreOrderBillActivity extends BaseActivity implements View.OnClickListener {
    private Long lidForUpdate;
    private List<SaleBillDetail> listSaleBillDetails;

    TextView tv_all_remark;
    @BindView(R.id.tv_heji)
    TextView heji;
    @BindView(R.id.tv_xianjin)
    TextView xianjin;
    @BindView(R.id.tv_yh)
    TextView yh;
    @BindView(R.id.tv_qk)
    TextView qk;
    @BindView(R.id.hh_tv)
    TextView hhTv;
    @BindView(R.id.tv_hh)
    TextView hh;
    @BindView(R.id.tv_pay2_num)
    TextView tvPay2Num;

    private SaleBillAdaptor adapter;

    private Gson gson;
    private TextView tvTotalSale, tvTotalReject;
    private Long lid4FirstAdd; // 第一次添加 点击的单id
    private String defaultAccountName;

    private TitlePopup titlePopup;
    private View customDialog1View;
    private AlertDialog dialogAddGoods;
    private AlertDialog.Builder builderAddGoods;
    private boolean isSupportModify = true;
    // 标志是单据类型
    private int billType = -1;

    TextView seCustomer;

    @BindView(R.id.et_goods_search)
    EditText goodsSearch;

    TextView tvSelectck; // 仓库

    @BindView(R.id.navbar_back_btn)
    View backUp;
    private LinearLayout llBilltotal;
    private EditText etDiaPrice, etDiaNum;
    private EditText viewNum2;
    private EditText viewNum3;
    private EditText viewNum4;
    private AlertDialog.Builder builderSave;
    private AlertDialog dialogSave;
    private CustomDialogSingleton customDialog2;
    private CustomDialogSingleton customDialog3;
    private CustomDialogSingleton customDialog4;
    BluetoothService mService = null;

    private SaleBill saleBill;
    private boolean isSupportSelectConsumer; // 是否允许选择客户
    private EditText viewNum;
    private EditText etPay2Num;

    /**
     * Recomputes the payment fields after the user edits one of them. Type 0 means paid was
     * edited, 1 means discount, 2 means debt; any other value changes no amount. Every amount is
     * read from the on-screen text, so the caller must write the edited field before calling.
     */
    private void changeVal(int type) {
        double payMoney = Utils.parseDouble(heji.getText().toString()); // 应付
        double payXianJin = Utils.parseDouble(xianjin.getText().toString()); // 实付
        double payXianJin2 = Utils.parseDouble(tvPay2Num.getText().toString()); // 实付
        double payYouhui = Utils.parseDouble(yh.getText().toString()); // 优惠
        double payQianK = Utils.parseDouble(qk.getText().toString()); // 欠款
        double payHonghui = Utils.parseDouble(hh.getText().toString()); // 红冲

        double countTemp = 0;
        if (type == 0) { // 如果填写实付 改变优惠 =应付-实付-红冲
            countTemp = payMoney - (payXianJin + payXianJin2 + payHonghui);
            yh.setText(Utils.formatMoney(Utils.formatMoney(countTemp))); // 应付减实付减红冲
        } else if (1 == type) { // 如果填写优惠，改变实付，=应付-欠款-优惠-红冲
            countTemp = payMoney - payQianK - payYouhui - payHonghui;
            // A negative value means debt, discount and red-offset together exceed the total. Cash
            // and the second payment are then zeroed, and debt is set to total minus discount
            // minus red-offset.
            if (countTemp < 0) {
                xianjin.setText(Utils.formatMoney(Double.valueOf(0)));

                if (tvPay2Num.getVisibility() == View.VISIBLE) {
                    tvPay2Num.setText(Utils.formatMoney(Double.valueOf(0)));
                }

                qk.setText(Utils.formatMoney(Double.valueOf(payMoney - payYouhui - payHonghui)));

            } else {
                // Whatever the second payment does not cover goes to cash. For example, total 100,
                // debt 20, discount 10, red-offset 0 gives 70; with 30 on the second payment, cash
                // becomes 40.
                double remain = countTemp - payXianJin2;
                if (remain > 0) {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(remain)));
                } else {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(0)));

                    // When the second payment alone covers the amount, it is reset to exactly that
                    // amount. If it is hidden, debt absorbs the change instead.
                    if (tvPay2Num.getVisibility() == View.VISIBLE) {
                        tvPay2Num.setText(Utils.formatMoney(Double.valueOf(countTemp)));
                    } else {
                        qk.setText(Utils.formatMoney(Double.valueOf(payMoney - payYouhui - payHonghui)));
                    }
                }
            }
        } else if (2 == type) { // 如果填写欠款，改变实付或优惠。应付-欠款-优惠-红冲
            countTemp = payMoney - payQianK;
            countTemp = countTemp - payYouhui - payHonghui;
            // Debt alone exceeds what remains after discount and red-offset. Payments are zeroed
            // and discount becomes total minus debt minus red-offset.
            if (countTemp < 0) {
                xianjin.setText(Utils.formatMoney(Double.valueOf(0)));
                if (tvPay2Num.getVisibility() == View.VISIBLE) {
                    tvPay2Num.setText(Utils.formatMoney(Double.valueOf(0)));
                }
                yh.setText(Utils.formatMoney(Double.valueOf(payMoney - payQianK - payHonghui)));
            } else {
                double remain = countTemp - payXianJin2;
                if (remain > 0) {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(remain)));
                } else {
                    xianjin.setText(Utils.formatMoney(Double.valueOf(0)));

                    if (tvPay2Num.getVisibility() == View.VISIBLE) {
                        tvPay2Num.setText(Utils.formatMoney(Double.valueOf(countTemp)));
                    } else {
                        yh.setText(Utils.formatMoney(Double.valueOf(payMoney - payQianK - payHonghui)));
                    }
                }
            }
        }

        // Without a default account no cash amount is kept, whichever branch ran above.
        if (StringUtils.isEmpty(defaultAccountName)) {
            xianjin.setText(null);
        }

        setPayViewVisible();
    }

    /**
     * Clears the account id and type on both payment fields. After this, getPrePayAmount returns
     * 0, because neither type matches "pg".
     */
    private void removeAccountInfo() {
        xianjin.setTag(R.id.PAY_ACCOUNT_ID, null);
        xianjin.setTag(R.id.PAY_ACCOUNT_TYPE, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_ID, null);
        tvPay2Num.setTag(R.id.PAY_ACCOUNT_TYPE, null);
    }

    private String saleTotalNumStr = "";
    private String rejectTotalNumStr = "";

    /**
     * Needs a selected customer. The bill is created before the goods search so that picked goods
     * have a bill to join.
     */
    @OnClick({R.id.tv_tj})
    public void addGoods() {
        // A customer tag that is null, empty or "0" means no customer is selected. The dialogs
        // below apply the same test.
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        createSaleBill();
        processSearch(goodsSearch.getText().toString()); // 显示商品
    }

    /**
     * Builds the debt-entry dialog. The entered debt may not exceed total minus red-offset.
     */
    private void initDebtDialog() {
        View customDialog2View = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum2 = (EditText) customDialog2View.findViewById(R.id.et_num);
        ViewUtils.setAmountRange(viewNum2);
        viewNum2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        final TextView tvAvailableDebt = (TextView) customDialog2View.findViewById(R.id.tv_available_debt);

        customDialog2 = new CustomDialogSingleton(PreOrderBillActivity.this, R.string.text_input_balance_amount,
                customDialog2View, new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View view, AlertDialog customDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer
                        .getTag()
                        .toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                // Checks run in this order: empty input, then debt permission, then the upper
                // limit. Only input that passes all three is applied.
                if (TextUtils.isEmpty(viewNum2.getText())) {
                    showToast(R.string.text_input_amount);
                } else if (!isValidDebtSale()) {
                    return;
                } else if (Utils.parseDouble(viewNum2.getText().toString()) > Utils.parseDouble(heji.getText()
                        .toString())
                        - Utils.parseDouble(hh.getText().toString())) {
                    showToast(R.string.text_input_not2);
                } else {
                    // The debt is written first because changeVal(2) reads it back from qk.
                    qk.setText(Utils.formatMoney(Double.valueOf(Utils.parseDouble(viewNum2.getText().toString()))));
                    changeVal(2);
                    customDialog.dismiss();
                    // Each accepted edit is stored right away as a draft.
                    insertOrReplaceSaleBill();
                }
            }
        });

        customDialog2.initCustomDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The customer's available debt is looked up each time the dialog opens, so the
                // hint follows a changed customer. A null result leaves the hint blank.
                if (seCustomer.getTag() == null) {
                    return;
                }

                String customerId = seCustomer.getTag().toString();

                Double availableDebt = SaleBillService.getInstance().getAvailableDebt(customerId);
                if (availableDebt != null) {
                    tvAvailableDebt.setText(getString(R.string.text_consumer_debt_validate,
                            String.valueOf(availableDebt)));
                } else {
                    tvAvailableDebt.setText("");
                }
            }
        });
    }

    /**
     * Builds the payment, debt, discount and remark dialogs, plus the add-goods prompt.
     */
    private void initDialog() {
        customDialog1View = LayoutInflater.from(this).inflate(R.layout.salebill_pay, null);
        viewNum = (EditText) customDialog1View.findViewById(R.id.et_num);
        etPay2Num = (EditText) customDialog1View.findViewById(R.id.et_pay2_num);
        ViewUtils.setAmountRange(viewNum);
        ViewUtils.setAmountRange(etPay2Num);

        LinearLayout ll_pay1 = (LinearLayout) customDialog1View.findViewById(R.id.ll_pay1);
        LinearLayout ll_pay2 = (LinearLayout) customDialog1View.findViewById(R.id.ll_pay2);

        TextView tvPay1Label = (TextView) customDialog1View.findViewById(R.id.tv_pay1_label);
        TextView tvPay2Label = (TextView) customDialog1View.findViewById(R.id.tv_pay2_label);

        initDebtDialog();

        View customDialog3View = LayoutInflater.from(this).inflate(R.layout.list_input_one_item, null);
        viewNum3 = (EditText) customDialog3View.findViewById(R.id.et_num);
        ViewUtils.setAmountRange(viewNum3);
        viewNum3.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        customDialog3 = new CustomDialogSingleton(PreOrderBillActivity.this, R.string.text_input_youhui_amount,
                customDialog3View, new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View view, AlertDialog customDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer
                        .getTag()
                        .toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                // A discount larger than total minus red-offset is rejected.
                if (TextUtils.isEmpty(viewNum3.getText())) {
                    showToast(R.string.text_input_amount);
                } else if (Utils.parseDouble(viewNum3.getText().toString()) > Utils.parseDouble(heji.getText()
                        .toString())
                        - Utils.parseDouble(hh.getText().toString())) {
                    showToast(R.string.text_input_not3);
                } else {
                    // The discount is written before changeVal(1), which reads it from yh.
                    yh.setText(Utils.formatMoney(viewNum3.getText().toString()));
                    changeVal(1);
                    customDialog.dismiss();
                    insertOrReplaceSaleBill();
                }
            }
        });
        customDialog3.initCustomDialog();

        View customDialog4View = LayoutInflater.from(this).inflate(R.layout.list_input_one_item2, null);
        viewNum4 = (InputEditText) customDialog4View.findViewById(R.id.et_num);
        // Remarks are capped at 50 characters. An empty remark is rejected, not stored as a blank
        // one.
        viewNum4.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

        customDialog4 = new CustomDialogSingleton(PreOrderBillActivity.this, R.string.text_input_remark,
                customDialog4View, new CustomDialogSingleton.OnClickclistener() {

            @Override
            public void onClick(View view, AlertDialog customDialog) {
                if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer
                        .getTag()
                        .toString())) {
                    showToast(R.string.msg_salebill_error1);
                    return;
                }

                if (TextUtils.isEmpty(viewNum4.getText())) {
                    showToast(R.string.text_input_remark);
                } else {
                    tv_all_remark.setText(viewNum4.getText());
                    insertOrReplaceSaleBill();
                    customDialog.dismiss();
                }
            }
        });
        customDialog4.initCustomDialog();

        // Choosing the positive button opens the goods file screen. Cancel only closes the prompt.
        builderAddGoods = new AlertDialog.Builder(this);
        builderAddGoods.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogAddGoods.dismiss();
            }
        });
        builderAddGoods.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(PreOrderBillActivity.this,
                        ViewGoodsFilesActivity.class);
                startActivity(mIntent);
            }
        });
    }

    /**
     * Printing goes ahead only when the Bluetooth service reports a printer is available.
     */
    private void print() {
        if (!isPrintAvailable()) {
            return;
        }
        doPrint();
    }

    private void doPrint() {
        Intent intent = new Intent(this, PrintActivity.class);
        intent.putExtra("billType", billType);
        // -1 means the screen is not editing an existing bill. Any other value replaces the id
        // from the first add.
        if (lidForUpdate.longValue() != -1L) {
            lid4FirstAdd = lidForUpdate;
        }
        intent.putExtra("id", lid4FirstAdd);
        intent.putExtra("saleTotalNumStr", saleTotalNumStr);
        intent.putExtra("rejectTotalNumStr", rejectTotalNumStr);
        // Details are attached before serializing, so the JSON sent to the print screen holds the
        // current lines.
        saleBill.setDetails(listSaleBillDetails);
        intent.putExtra("saleBillJson", Utils.objToJson(saleBill));
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * The Bluetooth service is created once and reused on later prints.
     */
    private boolean isPrintAvailable() {
        if (mService == null) {
            mService = new BluetoothService(this, null);
        }
        return mService.isPrintAvailable();
    }

    private void remark() {
        // The dialog is shown first, then filled with the stored remark when a bill exists.
        customDialog4.show();
        if (saleBill != null) {
            viewNum4.setText(saleBill.getRemark());
        }
    }

    /**
     * Needs a selected customer. Each detail row is deleted by its id before the list is emptied,
     * because the loop walks that list.
     */
    private void doClear() {
        if (seCustomer.getTag() == null || StringUtils.isEmpty(seCustomer.getTag().toString()) || "0".equals(seCustomer.getTag().toString())) {
            showToast(R.string.msg_salebill_error1);
            return;
        }

        if (listSaleBillDetails != null) {
            for (SaleBillDetail detail : listSaleBillDetails) {
                deleteSaleBillDetail(detail.getLid());
            }
            listSaleBillDetails.clear();
            adapter.notifyDataSetChanged();
        }
        // Totals are recounted and the bill saved even when the list is null, so the stored
        // amounts match an empty bill.
        countPreOrderAmount();
        countAmmount();
        insertOrReplaceSaleBill();
        doLoadTotalquantity();
    }

    private void initView() {
        setNavTitle(R.string.menu_preorder_title);
        gson = new Gson();
        titlePopup = new TitlePopup(this, -2, -2);
        backUp.setVisibility(View.VISIBLE);
        backUp.setOnClickListener(this);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(R.string.text_submit);
        rightMore.setVisibility(View.VISIBLE);
        rightMore.setOnClickListener(this);
        // Pre-orders and rejected bills have no red-offset field. billType must be set before this
        // runs.
        if (billType == Constants.BillType.PRE_ORDER.getValue()) {
            hh.setVisibility(View.GONE);
            hhTv.setVisibility(View.GONE);
        }
        if (billType == Constants.BillType.REJECTED.getValue()) {
            hh.setVisibility(View.GONE);
            hhTv.setVisibility(View.GONE);
        }
        llBilltotal = (LinearLayout) findViewById(R.id.ll_billtotal);
        tvTotalReject = (TextView) findViewById(R.id.tv_total_reject);
        tvTotalSale = (TextView) findViewById(R.id.tv_total_sale);
    }

    /**
     * Checks the item edit dialog: price and quantity are required, and quantity may not be zero.
     */
    private boolean validateMod(SaleBillDetail detail, Goods goods, PreOrderStock stock) {
        if (StringUtils.isEmpty(etDiaPrice.getText().toString())) {
            showToast(R.string.msg_salebill_dia_price);
            return false;
        }
        if (StringUtils.isEmpty(etDiaNum.getText().toString())) {
            showToast(R.string.msg_salebill_dia_num);
            return false;
        }
        // An unparsable quantity presumably also counts as zero here.
        if (Utils.parseDouble(etDiaNum.getText().toString()) == 0) {
            showToast(R.string.msg_input_not_zero);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navbar_back_btn) {
            finishthis();
        } else if (id == R.id.navbar_right_more) {
            titlePopup.show(v, 10);
        }
    }

    private void finishthis() {
        if (goodsSearch != null) {
            KeyBoardUtils.closeKeybord(goodsSearch, this);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void selectCoustom() {
        UMonEventValue("order_goods_bill_consumer", 44);
        // A bill that cannot be modified ignores the tap without a message. A fixed customer shows
        // a toast.
        if (!isSupportModify) {
            return;
        }
        if (!isSupportSelectConsumer) {
            showToast(R.string.cannt_select_customer);
            return;
        }
        Intent intent = new Intent(this, SelectCustomerActivity.class);
        // The current customer id is passed on so the picker can mark it. 1001 identifies this
        // request in the result callback.
        Long currConsumerId = seCustomer.getTag() != null ? Long.valueOf(seCustomer.getTag().toString()) : null;
        intent.putExtra("from", "salebill");
        intent.putExtra("isShowChoiceDialog", false);
        intent.putExtra("currConsumerId", currConsumerId);
        startActivityForResult(intent, 1001);
    }

    /**
     * Checks run in order: debt permission, negative debt, sale price, then the network-dependent
     * prepay check, before the confirm dialog appears.
     */
    @OnClick(R.id.button_save)
    public void submit() {
        // Users without the debt right may only submit bills whose debt is zero.
        if (!RightManger.isButtonRight_debt(billType) && Utils.isNotZero(Utils.parseDouble(qk.getText().toString()))) {
            showToast(R.string.msg_bill_nodebt_right);
            return;
        }

        if (Utils.isNegativeNumber(Utils.parseDouble(qk.getText().toString()))) { // 欠款不能为负
            showToast(R.string.msg_bill_nodebt_not_negative);
            return;
        }

        builderSave = new AlertDialog.Builder(this);
        builderSave.setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builderSave.setPositiveButton(R.string.text_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });

        // 检批价
        if (StringUtils.isNotEmpty(CommonService.isValidSalePrice(saleBill))) {
            showToast(CommonService.isValidSalePrice(saleBill));
            return;
        }

        // 仓库
        String stockName = "";
        // A stock tag of null or "0" means no warehouse is chosen, so no warehouse name appears in
        // the message.
        if (tvSelectck.getTag() != null && !"0".equals(tvSelectck.getTag().toString())) {
            stockName = tvSelectck.getText().toString();
        }

        if (isFirstSaleBill() && StringUtils.isNotEmpty(stockName)) {
            builderSave.setMessage(getString(R.string.msg_mess_save_firstremind, stockName));
        } else {
            builderSave.setMessage(R.string.msg_mess_save);
        }

        dialogSave = builderSave.create();

        // Online, the account balance is fetched before confirming whenever a prepayment amount
        // must be checked. Offline, showSaveDialog refuses such bills.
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

    /**
     * The check applies only when negative prepayment is not allowed and some amount is paid from
     * a "pg" account.
     */
    private boolean needCheckPrePayAmount() {
        return !BillService.getInstance().isAllowNegativePrepayment() && getPrePayAmount() > 0;
    }

    /**
     * Returns the amount paid through a "pg" account. The second payment wins when it is
     * non-empty, non-zero and of that type; otherwise the first payment counts only if it is of
     * that type.
     */
    private double getPrePayAmount() {
        double payXianJin = Utils.parseDouble(xianjin.getText().toString()); // 实付
        String xinjinAccountType = (String) xianjin.getTag(R.id.PAY_ACCOUNT_TYPE);
        double ret1 = StringUtils.isNotEmpty(xianjin.getText().toString()) && "pg".equals(xinjinAccountType)
                ? payXianJin
                : 0;

        double payXianJin2 = Utils.parseDouble(tvPay2Num.getText().toString()); // 实付
        String xinjinAccountType2 = (String) tvPay2Num.getTag(R.id.PAY_ACCOUNT_TYPE);
        // 第二支付方式金额有效时优先取之
        return StringUtils.isNotEmpty(tvPay2Num.getText().toString()) && !Utils.isZero(payXianJin2)
                && "pg".equals(xinjinAccountType2) ? payXianJin2 : ret1;
    }

    /**
     * Offline there is no balance to check against, so bills that need the prepay check are
     * refused.
     */
    private void showSaveDialog(boolean isOffline) {
        if (isOffline && needCheckPrePayAmount()) {
            showToast(R.string.offline_preamount_not_nagetive);
            return;
        }

        // Avoids showing the dialog twice or on a finishing activity.
        if (dialogSave != null && dialogSave.isShowing() || this.isFinishing()) {
            return;
        }

        dialogSave.show();
    }

    /**
     * 储存单据
     */
    private void insertOrReplaceSaleBill() {
        // Edits saved through this method keep the bill in the DRAFT state.
        insertOrReplaceSaleBill(Constants.BillState.DRAFT.getValue());
    }

}
