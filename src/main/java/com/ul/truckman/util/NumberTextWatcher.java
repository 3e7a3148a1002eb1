/*
 * Reduces TextWatcher to one abstract run method, which onTextChanged calls with the text as it is
 * after each change.
 */
package com.ul.truckman.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 号码输入监听：文字每次改变后把当前内容交给 run
 */
public abstract class NumberTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the whole text, not just the part that changed, and run fires for every change,
        // deletions and setText calls included.
        run(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public abstract void run(CharSequence s);
}
