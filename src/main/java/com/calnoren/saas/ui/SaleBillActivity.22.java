package com.calnoren.saas.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import com.calnoren.common.utils.StringUtils;
import com.calnoren.saas.base.BaseActivity;
import com.calnoren.saas.mvp.bill.salebill.SaleBillContract;

public class SaleBillActivity extends BaseActivity implements View.OnClickListener, SaleBillContract.View, SaleBillContract.IShareView {

    @Override
    public void startNewActivity(int type, Object argument) {
    }

    @Override
    public void startNewActivityForResult(Object argument) {
    }

    public interface HandlePice {
        void onHandle();
    }

    /**
     * Keeps a price input limited to valid negative or positive numbers.
     */
    private static class NegativePriceWatcher implements TextWatcher {
        private EditText mEditText;
        /**
         * Accepts digits with at most one dot and an optional leading minus, e.g. "-12." or "3.5".
         */
        private String regex = "^(\\-\\d+\\.?\\d*)|(\\d+\\.?\\d*)$";// 负数或正数
        private String start_regex = "^\\-|\\d$";

        public NegativePriceWatcher(EditText editText) {
            this.mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String price_str = mEditText.getText().toString().toString();
            if (StringUtils.isNotEmpty(price_str) && StringUtils.isNotEmpty(price_str)) {
                // A lone "-" or a single digit passes here because matches() needs the whole text
                // to fit one branch, so a negative number can be started.
                if (price_str.matches(start_regex)) {
                    return;
                }
                // drop the last typed character when the text is no valid number
                if (!price_str.matches(regex)) {
                    // Removes the final character, e.g. "12.3." becomes "12.3". setText fires this
                    // watcher again, so trimming repeats until the text matches or is empty.
                    String pri = price_str.substring(0, price_str.length() - 1);
                    mEditText.setText(pri);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
