/*
 * TextWatcher with empty bodies for all three callbacks, so anonymous subclasses override only the
 * ones they need; it is abstract even though it declares no abstract method.
 */
package com.calnoren.saas.mvp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 基类，按需重写
 */
public abstract class OnIBaseTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
