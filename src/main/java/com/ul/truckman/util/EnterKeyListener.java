/*
 * Turns Enter into a single onEnter call for each press, made on key-up.
 */
package com.ul.truckman.util;

import android.view.KeyEvent;
import android.view.View;

/**
 * 软键盘回车监听：按下回车（抬起时）调用 onEnter
 */
public abstract class EnterKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // The key down is consumed too, so the view does not also act on it.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onEnter();
            }
            // Keys other than Enter return false and reach the view as usual.
            return true;
        }
        return false;
    }

    public abstract void onEnter();
}
