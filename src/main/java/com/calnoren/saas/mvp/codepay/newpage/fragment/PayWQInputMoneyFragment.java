/*
 * Edits the amounts of a QR-code payment held in a WQFPayInfo: a discount field, the online QR
 * amount and, for bill type 1 with prepay accounts, one field per prepaid account. bindData must
 * be called before initParams, which reads the customer funds data (null is handled) and the
 * WQFPayInfo (used without a null check). Every amount field is gathered in mAllInput and gets a
 * TotalCount watcher that redraws the shown sum, while PrePayWatcher keeps only the most recently
 * edited prepay field filled. saveInput validates, writes the fields back into the same
 * WQFPayInfo, closes the page and then calls mListener with true.
 */
package com.calnoren.saas.mvp.codepay.newpage.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.ToastUtils;
import com.calnoren.common.base.BaseAppFragment;
import com.calnoren.common.utils.NumberUtils;
import com.calnoren.common.widget.DecimalTextInputWatcher;
import com.calnoren.saas.R;
import com.calnoren.saas.commons.AppCache;
import com.calnoren.saas.commons.Utils;
import com.calnoren.saas.mvp.codepay.newpage.data.WQFPayInfo;
import com.calnoren.saas.pojo.server.Account;
import com.calnoren.saas.service.BillService;
import com.calnoren.saas.service.SaleBillService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PayWQInputMoneyFragment extends BaseAppFragment {

    private SaleBillService.GetConsumerMoreRetData mPreAccount;//客户资金信息
    private WQFPayInfo mInputData;

    /**
     * Public so the host assigns it directly; it runs after the back press has been requested.
     */
    public Observer<Boolean> mListener;//点击保存后回调

    public void bindData(SaleBillService.GetConsumerMoreRetData data, WQFPayInfo info) {
        this.mPreAccount = data;
        this.mInputData = info;
    }

    /**
     * saveInput and TotalCount read these two fields directly, so both must exist before any text
     * watcher fires.
     */
    private EditText ed_pay_input, ed_discount_input;
    /**
     * Holds every field made by buildPayItem, prepay fields included, so each receives a
     * TotalCount watcher at the end of initParams.
     */
    private List<EditText> mAllInput;
    private TextView tv_pay_sum;

    @Override
    @SuppressLint("SetTextI18n")
    protected void initParams(View view) {

        initTitle("请输入支付金额");
        mAllInput = new ArrayList<>();
        tv_pay_sum = findViewById(R.id.tv_pay_sum);

        TextView tv_debt_info = findViewById(R.id.tv_debt_info);
        TextView tv_pre_pay_money = findViewById(R.id.tv_pre_pay_money);

        // Without funds data both the debt and the prepay labels are hidden.
        if (mPreAccount != null) {
            if (Utils.isTwoDoubleEquals(Double.MIN_VALUE, mPreAccount.getDebtAmount()) || Utils.isZero(mPreAccount.getDebtAmount())) {
                tv_debt_info.setVisibility(View.GONE);
            } else {
                tv_debt_info.setVisibility(View.VISIBLE);
                tv_debt_info.setText("欠款:" + NumberUtils.formatMin2WithSeparator(mPreAccount.getDebtAmount()));
            }
            if (Utils.isTwoDoubleEquals(Double.MIN_VALUE, mPreAccount.getPrePayAmount()) || Utils.isZero(Double.valueOf(mPreAccount.getPrePayAmount()))) {
                tv_pre_pay_money.setVisibility(View.GONE);
            } else {
                tv_pre_pay_money.setVisibility(View.VISIBLE);
                tv_pre_pay_money.setText("预收:" + NumberUtils.formatMin2WithSeparator(Double.valueOf(mPreAccount.getPrePayAmount())));
            }
        } else {
            tv_debt_info.setVisibility(View.GONE);
            tv_pre_pay_money.setVisibility(View.GONE);
        }

        // A null or empty stored total shows as 0.00 instead of being formatted.
        if (TextUtils.isEmpty(mInputData.totalAmount)) {
            tv_pay_sum.setText("合计:0.00");
        } else {
            tv_pay_sum.setText("合计:" + NumberUtils.formatMin2WithSeparator(mInputData.totalAmount));
        }

        //构造输入部分

        Integer billType = mInputData.billType;
        // The discount row is built and added for every bill type so ed_discount_input always
        // exists; for bill type 3 it is only hidden, and its stored value is still saved and
        // summed.
        LinearLayout ll_defaultpay_list = findViewById(R.id.ll_defaultpay_list);
        String label = "优惠";
        String amount = mInputData.discountAmount;
        View item1 = buildPayItem(label, amount);
        ed_discount_input = item1.findViewById(R.id.tv_account_money);

        // When the role's allowdiscounts is not 1 the field cannot take focus and is greyed, but a
        // prefilled discountAmount still shows and is written back on save.
        if (!supportDiscount()) {
            TextView tv_account_name = item1.findViewById(R.id.tv_account_name);
            setEditViewNotSupportInput(tv_account_name, ed_discount_input);
        }
        ll_defaultpay_list.addView(item1);

        //单据类型为3时隐藏优惠
        if (billType.intValue() == 3) {
            item1.setVisibility(View.GONE);
        }

        String label2 = "线上二维码";
        String amount2 = mInputData.amount;
        View item2 = buildPayItem(label2, amount2);
        ed_pay_input = item2.findViewById(R.id.tv_account_money);
        ll_defaultpay_list.addView(item2);

        //构造预收部分
        if (mPreAccount != null && mPreAccount.getAllPrepayList().size() > 0 && billType.intValue() == 1) {
            // Prepay rows appear only for bill type 1 with a non-empty prepay list; otherwise
            // mWatcher stays null.
            loadPreInput();
        }

        findViewById(R.id.b_submit).setOnClickListener(v -> saveInput());

        // Watchers are attached after all fields are prefilled, so the initial text causes no
        // recount and the first sum shown is the stored totalAmount.
        for (EditText item : mAllInput) {
            item.addTextChangedListener(new TotalCount());
        }
    }

    private void saveInput() {

        String newText = ed_pay_input.getText().toString().trim();
        double inputPay = Utils.parseDouble(newText);
        // Checked first, so a zero or negative QR amount leaves mInputData untouched.
        if (inputPay <= 0) {
            showToast("线上二维码金额必须大于0");
            return;
        }

        // With no prepay rows, savePreInfo is skipped and the existing prepayAmount stays in
        // mInputData and is added into the total below.
        if (mWatcher != null) {
            // A failed prepay check aborts before any field of mInputData is overwritten.
            if (!mWatcher.savePreInfo(mInputData)) {
                return;
            }
        }

        mInputData.amount = newText;
        mInputData.discountAmount = ed_discount_input.getText().toString().trim();

        // The total is QR plus discount plus prepay, for example 100 + 5 + 20 = 125, then stored
        // through formatMax2.
        double totalAmount = Utils.parseDouble(mInputData.amount) +
                Utils.parseDouble(mInputData.discountAmount) +
                Utils.parseDouble(mInputData.prepayAmount);
        mInputData.totalAmount = NumberUtils.formatMax2(totalAmount);

        // The page is closed before the listener runs, so the listener sees the already updated
        // mInputData.
        if (null != getActivity())
            getActivity().onBackPressed();

        if (mListener != null) {
            mListener.onChanged(true);
        }
    }

    /**
     * Builds one row per prepaid account from BillService, prefilling only the account whose id
     * matches prepayAccountId, and hands all rows to a single PrePayWatcher.
     */
    private void loadPreInput() {
        LinearLayout ll_prepay_list = findViewById(R.id.ll_prepay_list);
        List<Account> preAccounts = BillService.getInstance().getAccountList_prepay(mPreAccount);
        if (preAccounts == null || preAccounts.isEmpty()) {
            return;
        }
        PrePayWatcher watcher = new PrePayWatcher();
        for (Account account : preAccounts) {
            // The label combines the account name with its balance through a string resource.
            String label = getString(R.string.lable_pay_money, account.getName(), Utils.toPlanString(String.valueOf(account.getAmount())));
            String amount = null;
            // Objects.equals lets a null stored account id simply match nothing.
            if (Objects.equals(account.getId(), mInputData.prepayAccountId)) {
                amount = mInputData.prepayAmount;
            }
            View item = buildPayItem(label, amount);
            ll_prepay_list.addView(item);
            EditText editText = item.findViewById(R.id.tv_account_money);
            // The prefilled row becomes mLastEdit, so TotalCount counts it and savePreInfo keeps
            // it unless the user types into another prepay row.
            if (!TextUtils.isEmpty(amount)) {
                watcher.mLastEdit = editText;
            }
            watcher.addInputView(editText, account);
        }
        // Listening starts only after prefilling, so setting the initial text does not clear any
        // row.
        watcher.startListener();
        // mWatcher is set only when at least one prepay account exists, since the early return
        // above skips this.
        mWatcher = watcher;
    }

    private PrePayWatcher mWatcher;//预收输入辅助

    /**
     * Inflates one label-and-amount row with decimal input and registers its field in mAllInput; a
     * missing or zero amount leaves the field empty, so a stored "0" is not shown.
     */
    private View buildPayItem(String label, String amount) {
        View item1 = View.inflate(getContext(), R.layout.dialog_pay_item, null);
        TextView tv_account_name = item1.findViewById(R.id.tv_account_name);
        tv_account_name.setText(label);
        EditText tv_account_money = item1.findViewById(R.id.tv_account_money);
        tv_account_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        DecimalTextInputWatcher mTextWatcher = new DecimalTextInputWatcher();
        tv_account_money.addTextChangedListener(mTextWatcher);
        mAllInput.add(tv_account_money);
        //赋值
        if (amount != null && Utils.isNotZero(Utils.parseDouble(amount))) {
            tv_account_money.setText(amount);
        }
        return item1;
    }

    /**
     * The field keeps its text and is still read on save; it only stops taking focus and is
     * greyed.
     */
    private void setEditViewNotSupportInput(TextView textView, EditText view) {

        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        view.setTextColor(Color.parseColor("#8C8C8C"));
        textView.setTextColor(Color.parseColor("#8C8C8C"));
    }

    private boolean supportDiscount() {
        // AppCache.getRole() is used without a null check, and a null allowdiscounts counts as not
        // allowed.
        Integer allowdiscounts = AppCache.getRole().getAllowdiscounts();
        return allowdiscounts != null && allowdiscounts.intValue() == 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_code_pay_wqf_input_money;
    }

    @Override
    protected String getPageName() {
        return "微企付金额录入";
    }

    /**
     * Ignores the changed Editable and resums discount, QR and the one prepay field in mLastEdit,
     * for example 5 + 100 + 20 shows a total of 125.
     */
    private class TotalCount implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String S1 = ed_discount_input.getText().toString().trim();
            double totalSum = 0.00;
            totalSum += Utils.parseDouble(S1);
            String S2 = ed_pay_input.getText().toString().trim();
            totalSum += Utils.parseDouble(S2);
            // Only mLastEdit is added, because PrePayWatcher empties any other prepay field when a
            // new one is edited.
            if (mWatcher != null && mWatcher.mLastEdit != null) {
                String amount = mWatcher.mLastEdit.getText().toString().trim();
                double price = Utils.parseDouble(amount);
                totalSum += price;
            }
            String content = "合计:" + NumberUtils.formatMin2WithSeparator(Double.valueOf(totalSum));
            tv_pay_sum.setText(content);
        }
    }

    /**
     * One instance listens on all prepay fields and tags each field with its Account, so
     * savePreInfo can find the account behind the edited field.
     */
    private static class PrePayWatcher implements TextWatcher {

        private final List<EditText> inputs = new ArrayList<>();
        private EditText mLastEdit;//输入过的
        /**
         * Set while the old field is emptied, so the resulting afterTextChanged call on this
         * watcher is ignored.
         */
        private boolean mClearing;

        public void addInputView(EditText editText, Account account) {
            inputs.add(editText);
            editText.setTag(account);
        }

        /**
         * Copies the last edited field's text and account id into the payment, or clears both when
         * no prepay field was used; returns false to block saving.
         */
        public boolean savePreInfo(WQFPayInfo bindData) {
            if (mLastEdit != null) {
                String text = mLastEdit.getText().toString().trim();
                Account account = (Account) mLastEdit.getTag();
                boolean allowNegativePrepayment = BillService.getInstance().isAllowNegativePrepayment();
                //配置可以超可用金额
                if (!allowNegativePrepayment && Utils.parseDouble(text) > account.getAmount()) {
                    ToastUtils.showShort(R.string.msg_prepay_money_error);
                    return false;
                }
                bindData.prepayAmount = text;
                bindData.prepayAccountId = account.getId();
            } else {
                bindData.prepayAmount = null;
                bindData.prepayAccountId = null;
            }
            return true;
        }

        public void startListener() {
            for (EditText editText : inputs) {
                editText.addTextChangedListener(this);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Finds the changed field by identity of its Editable and returns null when no field
         * matches.
         */
        private EditText getViewBind(Editable s) {
            EditText editText = null;
            for (EditText edit : inputs) {
                if (edit.getEditableText() == s) {
                    editText = edit;
                    break;
                }
            }
            return editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mClearing) {
                return;
            }
            EditText current = getViewBind(s);

            // Guarded while clearing, so this handler does not act again for the old field. The
            // total watcher still fires on it.
            if (mLastEdit != null && current != mLastEdit) {
                mClearing = true;
                mLastEdit.setText(null);
                mClearing = false;
            }
            // The edited field becomes mLastEdit even when it was emptied, so savePreInfo may then
            // store an empty prepay amount.
            mLastEdit = current;
        }

    }
}
