/*
 * Keeps an EditText holding a decimal quantity of at most seven characters with up to four
 * decimals. On each change the whole text is checked: text that fails loses its last character and
 * is written back, and text that passes gets the cursor moved to its end.
 */
package com.calnoren.saas.commons;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.calnoren.common.utils.StringUtils;

public class QuantityWatcher implements TextWatcher {

	private String regex_length = "(\\d|.){0,7}";
	private String regex_decimal = "(\\d+)(\\.\\d{1,4})?";//可以用小数
    private String regexDotSuffix="\\d+\\.";

	private EditText mEditText;

	public QuantityWatcher(EditText editText) {
		this.mEditText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}
	
	
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String data = mEditText.getText().toString().toString();
		if(StringUtils.isNotEmpty(data)) {
            // A text ending in a dot, such as "12.", is left as typed so that a digit can follow.
            if(data.matches(regexDotSuffix)){//点后面一定要有数字
                return;
            }
            // Both patterns must match; e.g. "1.23456" has five decimals, so it becomes "1.2345".
            if (!data.matches(regex_decimal)||!data.matches(regex_length)) {
                String newData = data
                        .substring(0, data.length() - 1);
                mEditText.setText(newData);
            }else {
                mEditText.setSelection(data.length());
            }
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	
}
