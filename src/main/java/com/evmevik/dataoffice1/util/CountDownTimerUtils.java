/*
 * Countdown for a "get code" button: while it ticks the button is disabled and shows the seconds
 * left, and when it ends the button is re-enabled with retry text.
 */
package com.evmevik.dataoffice1.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮倒计时：计时中按钮不可点击并显示剩余秒数
 */
public class CountDownTimerUtils extends CountDownTimer {
    /**
     * Held strongly until the timer ends, so callers should cancel the timer when the screen goes
     * away.
     */
    private final Button mButton;

    public CountDownTimerUtils(Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mButton = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mButton.setEnabled(false);
        // Adding 999 rounds up to whole seconds: 4500 ms shows 5, and 1 ms still shows 1 rather
        // than 0.
        mButton.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        mButton.setEnabled(true);
        mButton.setText("重新获取验证码");
    }
}
