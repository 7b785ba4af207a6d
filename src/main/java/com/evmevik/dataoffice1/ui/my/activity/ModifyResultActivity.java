/*
 * Shows the outcome of an account change, chosen by the integer extra "phone, email or pwd
 * result", and decides where the user goes next. Codes 1 and 0 hide the back icon and start a
 * ten-second countdown; when it ends, or when the confirm button is tapped, back sends the user to
 * login. Code 2 hides the tip row, and the back icon or button broadcasts "finish_activity" and
 * then finishes this screen. mTimer links countDownTimer with onDestroy, which cancels it.
 */
package com.evmevik.dataoffice1.ui.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmevik.dataoffice1.BaseActivity;
import com.evmevik.dataoffice1.R;
import com.evmevik.dataoffice1.ui.login.LoginActivity;
import com.evmevik.dataoffice1.util.SharedPreferencesUtils;

/**
 * 修改结果页面
 */
public class ModifyResultActivity extends BaseActivity {

    private CountDownTimer mTimer;
    private TextView mTvTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_result);
        initView();
    }

    private void initView() {
        TextView tvSure = findViewById(R.id.tv_return);
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView ivBack = findViewById(R.id.iv_back);
        TextView tvResult = findViewById(R.id.tv_result);
        LinearLayout llTip = findViewById(R.id.ll_tip);
        mTvTip = findViewById(R.id.tv_tip);
        tvTitle.setText("修改结果");
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getInt returns 0 when the key is absent, so a bundle without it takes the
            // phone-changed branch. Any code other than 0, 1 or 2 keeps the layout defaults and
            // sets no click handlers.
            int nSign = bundle.getInt("phone, email or pwd result");
            if (nSign == 1) {
                tvResult.setText("恭喜您，密码修改成功！");
                ivBack.setVisibility(View.GONE);
                countDownTimer();
                tvSure.setOnClickListener(v -> back());
            } else if (nSign == 0) {
                tvResult.setText("恭喜您，手机号修改成功！");
                ivBack.setVisibility(View.GONE);
                countDownTimer();
                tvSure.setOnClickListener(v -> back());
            }else if (nSign == 2){
                llTip.setVisibility(View.GONE);
                tvSure.setText("返回");
                tvResult.setText("恭喜您，修改成功！");
                ivBack.setOnClickListener(v -> finishThisAndModifyAccount());
                tvSure.setOnClickListener(v -> finishThisAndModifyAccount());
            }
        }
    }

    /**
     * 修改结果 - 倒计时
     */
    private void countDownTimer() {
        mTimer = null;
        // Ten one-second ticks show whole seconds left in the tip, e.g. 3,400 ms shows "3s". At
        // zero onFinish calls back, so the user reaches login even without tapping.
        mTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvTip.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                back();
            }
        };
        mTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps onFinish from opening login after this screen is gone.
        cancelCountDown();
        super.onDestroy();
    }

    /**
     * 取消之前的倒计时
     */
    private void cancelCountDown(){
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 返回登录页
     */
    private void back(){
        SharedPreferencesUtils.remove(this,"token");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so this screen and all those
        // below it are removed and login is left alone. That is why back() never calls finish().
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void finishThisAndModifyAccount(){
        // Every receiver registered for the "finish_activity" action is notified, and then only
        // this screen finishes itself.
        Intent intent = new Intent("finish_activity");
        sendBroadcast(intent);
        finish();
    }
}
